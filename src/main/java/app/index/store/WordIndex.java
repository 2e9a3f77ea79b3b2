/*
 * Answers queries about multi-word entries, stored as lists of pieces in WordStore objects, one
 * store per length, where word index w belongs to store w/100000+1. Pieces from 10000000 up are
 * symbols. Below that, computeHashes and findMatches treat pieces under 2000000 as word ids
 * resolved through the BlockStore sections, and the rest as offsets into the string bytes of the
 * WordIndex2 given by setStore. computeHashes must run after the stores and that store are set,
 * because findMatches filters entries by the 16-bit hashes it leaves in each store. findMatches
 * keeps its results in three lists holding one array per store from 2 to 20.
 */
package app.index.store;

import app.dictionary.Dictionary;
import app.keyboard2.SymbolMapper;

import java.util.ArrayList;

public class WordIndex
{

	
	private ArrayList<int[]> indexLists = new ArrayList<int[]>();
	private ArrayList<int[]> startLists = new ArrayList<int[]>();
	private ArrayList<int[]> countLists = new ArrayList<int[]>();
	
	
	private BlockStore reader;
	private WordIndex2 store;
	private WordStore[] wordStores;
	
	int[] matchIndexes;
	int[] matchStarts;
	int[] matchCounts;
	
	public WordIndex(BlockStore reader)
	{
		this.reader = reader;
	}
	
	/**
	 * Builds each entry's text by concatenating the bytes of its non-symbol pieces into a 200-byte
	 * scratch buffer, then hashes that text.
	 */
	public void computeHashes()
	{
		
		IndexLine[] sections = reader.getSections();
		
		byte[] blockBase = new byte[200];
		
		byte[] stringBytes = store.getStringBytes();
		
		for(int j = 1; j <= 21; j++)
    	{
			WordStore wordStore = wordStores[j];
			
	    	int[] entryStarts = wordStore.entryStarts;
	    	int[] hashes = wordStore.hashes;
	    	
	    	wordStore.hashCodes = new short[wordStore.numberOfEntries];
	    
	    	for(int i = 0; i < wordStore.numberOfEntries; i++)
			{
	    		
	    		int h = entryStarts[i];
	    		
	    		int numPieces = (entryStarts[i+1]-h);
	    		
	    		int p = 0;
	    		
	    		for(int k = 0; k < numPieces; k++)
				{
					int wordPiece = hashes[h+k];
					
					// pieces from 10000000 up are symbols, from 2000000 up inline strings
					if(wordPiece < 10000000)
					{
						int len;
						
						if(wordPiece >= 2000000)
						{
							int index = wordPiece-2000000;
							// An inline string is a length byte followed by that many bytes,
							// starting at the piece's offset.
							len = stringBytes[index]&0xFF;
							
							for(int l = 0; l < len; l++)
							{
								blockBase[p+l] = stringBytes[index+1+l];
							}
						}
						else
						{
							// A word id picks section id/100000+1, whose entries all have that
							// many bytes. Id 300042 uses section 4 and copies 4 bytes starting at
							// (300042 minus startId) times 4.
							int sectionIndex = wordPiece/100000+1;
							
							len = sectionIndex;
							
							IndexLine chain = sections[len];
							
							int actualWordIndex = wordPiece-chain.startId;
							
							int actualSpot = actualWordIndex*sectionIndex;
							
							for(int l = 0; l < sectionIndex; l++)
							{
								blockBase[p+l] = chain.data[actualSpot+l];
							}
						}
						
						p+=len;
					}
				}
	    		
				// This is a 64-bit polynomial hash with multiplier 31 over signed byte values,
				// truncated to its low 16 bits. p restarts at 0 per entry, so scratch bytes left
				// from a longer earlier entry are not hashed.
				long code =1125899906842597L;
	
					
					for(int l = 0; l < p; l++)
					{
						code = ((code*31L)+blockBase[l]);
					}
					
				short hash = (short) (code & 0xFFFF);
					
				wordStore.hashCodes[i] = hash;
			}
			
    	}
	}
	
	/**
	 * Collects, for stores 2 to 20, the entries whose level is within wordLength and that pass
	 * both filters.
	 */
	public void findMatches(Dictionary d, int wordLength, int s, boolean[] foreignFilter)
	{		
		
		byte[] levels = d.getReader().getCachedLevels(s);

		
		// Scratch arrays start at 3000 slots for short lengths and are replaced by 30000-slot
		// arrays once a length of 3 or more is requested.
		if(matchIndexes == null || (matchIndexes.length == 3000 && wordLength >= 3))
		{
			matchIndexes = new int[wordLength >= 3? 30000 :3000];
			matchStarts = new int[wordLength >= 3? 30000 :3000];
			matchCounts = new int[wordLength >= 3? 30000 :3000];
		}
		
		indexLists.clear();
		startLists.clear();
		countLists.clear();
		
		// Setting level 0 to 99 excludes entries whose key is 0 unless wordLength reaches 99.
		levels[0] = 99;
		
    	
    	IndexLine[] sections =reader.getSections();
    	
    	// The level is 0 when unsupported, 1 when supported, and 2 when the collator rejects level
    	// s. Any word piece whose flag equals this level or 10 disqualifies the whole entry.
    	int collationLevel = 0;
		
    	if(d.isSupported())
    	{
    		collationLevel = 1;
    	
			if(!d.getCollator().isValidLevel(s))
			{
				collationLevel = 2;
			}
    	}
    	
    	
    	
		for(int j = 2; j <= 20; j++)
    	{
			WordStore wordStore = wordStores[j];
			
	    	int[] entryKeys = wordStore.keys;
	    	int[] entryStarts = wordStore.entryStarts;
	    	int[] hashes = wordStore.hashes;
	    	short[] hashCodes = wordStore.hashCodes;
	    	
	    	int c = 0;
    	
			for(int i = 0; i < wordStore.numberOfEntries; i++)
			{
				int levelIndex = entryKeys[i];

				if(levels[levelIndex] <= wordLength)
				{
						int s2 = entryStarts[i];
						int len = (entryStarts[i+1]-s2);
						
						boolean foreignCharInKeyword = false;
						
						for(int k = 0; k < len; k++)
						{	
							int keyword = hashes[s2+k];
							
							// Only word id pieces are checked; inline strings and symbols have no
							// flags.
							if(keyword < 2000000)
							{
								
								int r = keyword/100000+1;
								
								IndexLine c1 = sections[r];
								
								int b = c1.startId;
								
								int address = keyword-b;
								
	    						int wordForeignVal = c1.flags[address];
	    					
				    			if(wordForeignVal == collationLevel || wordForeignVal== 10)
				    			{
				    				foreignCharInKeyword = true;
				    				break;
				    			}
								
							 
							}
						}
						
						
						
						
						// foreignFilter is indexed by the unsigned 16-bit hash, so it needs 65536
						// entries.
						if(!foreignCharInKeyword && !foreignFilter[hashCodes[i]&0xFFFF])
						{
						
							matchIndexes[c] = i;
							matchStarts[c] = s2;
							matchCounts[c] = len;
							
							c++;
							
						}
				}
				
			}
			
			// Results are copied into exact-sized arrays so the scratch buffers can be reused;
			// list position 0 holds store 2.
			int[] a1 = new int[c];
			int[] a2 = new int[c];
			int[] a3 = new int[c];
			
			for(int i = 0; i < c; i++)
				{
					a1[i] = matchIndexes[i];
					a2[i] = matchStarts[i];
					a3[i] = matchCounts[i];
					
				}
				
			indexLists.add(a1);
			startLists.add(a2);
			countLists.add(a3);
			
		
			
    	}

	}
	
	
	/**
	 * Copies count bytes of the piece at position start within the entry, using the BlockStore's
	 * copyBlock.
	 */
	public byte[] getWordBytes(int wordIndex, int start, int count)
	{
		
		int wordLen = getStoreId(wordIndex);
		
		WordStore wordStore = wordStores[wordLen];
		
		int relativeIndex = wordIndex-wordStore.startIndex;
		
		int entryStartIndex = wordStore.entryStarts[relativeIndex];
		
		int[] hashes = wordStore.hashes;
		
		byte[] blockBase = new byte[count];

	
	

			{
				int wordPiece = hashes[entryStartIndex+start];
				
				
					reader.copyBlock(blockBase, 0, count, wordPiece);
		

			}
			
			
			return blockBase; 
	}

	
	


	
	/**
	 * Concatenates the bytes of all non-symbol pieces. If byteLengthArray is given, each piece's
	 * byte length is recorded in it in order, so it needs room for one slot per such piece.
	 */
	public byte[] getMultiWordBytes(int wordIndex, int[] byteLengthArray)
	{
		
		int wordLen = getStoreId(wordIndex);
		
		WordStore wordStore = wordStores[wordLen];
		
		int relativeIndex = wordIndex-wordStore.startIndex;
		
		int entryStartIndex = wordStore.entryStarts[relativeIndex];
		
		int numSlices = wordStore.entryStarts[relativeIndex+1]-entryStartIndex;
		
		int[] hashes = wordStore.hashes;
		
		byte[] blockBase = null;
		
		if(wordLen == -1)
		{
			
			int p = 0;
			
			for(int k = 0; k < numSlices; k++)
			{
				int wordPiece = hashes[entryStartIndex+k];
							
				if(wordPiece < 10000000)
				{
					
					int sectionIndex = reader.blockOf(wordPiece);								
					p+=sectionIndex;
				}
							
			}
			
			wordLen = p;
			
		}
		
		 // The store id is used as the byte length, except for store 21, whose entries are
		 // measured piece by piece; the check after the loop reports when the summed piece lengths
		 // differ.
		 if(wordLen == 21)
		{
			wordLen = getWordLength(wordIndex);
		}
		
		blockBase = new byte[wordLen];
		
		
		int p = 0;
		int j = 0;


			for(int k = 0; k < numSlices; k++)
			{
				int wordPiece = hashes[entryStartIndex+k];
				
				if(wordPiece < 10000000)
				{
					int sectionIndex = reader.blockOf(wordPiece);
					p+=sectionIndex;
				
					
					if(byteLengthArray != null)
					{
						byteLengthArray[j] = sectionIndex;
						j++;
						
					}
					
					// Each piece lands right after the previous one; p is advanced first, so p
					// minus the piece length is its start.
					reader.copyBlock(blockBase, p-sectionIndex, sectionIndex, wordPiece);
					
				}
				
			}
		
			
			if(p != blockBase.length)
			{
				System.out.println("SERIOUS BUG overall multiword length does not match cumulative lengths");
			}
			
			
			return blockBase; 
	}
	
	/**
	 * Sums the per-piece lengths from reader.blockOf over the entry's non-symbol pieces.
	 */
	public int getWordLength(int wordIndex)
	{
		
		int wordLen = getStoreId(wordIndex);
		
		WordStore wordStore = wordStores[wordLen];
		
		int relativeIndex = wordIndex-wordStore.startIndex;
		
		int entryStartIndex = wordStore.entryStarts[relativeIndex];
		
		int numSlices = wordStore.entryStarts[relativeIndex+1]-entryStartIndex;
		
		int[] hashes = wordStore.hashes;
		
		int p = 0;
		
		for(int k = 0; k < numSlices; k++)
			{
				int wordPiece = hashes[entryStartIndex+k];
							
				if(wordPiece < 10000000)
				{
					
					int sectionIndex = reader.blockOf(wordPiece);								
					p+=sectionIndex;
				}
							
			}
			
		
		return p;
			
	
	}
	
	/**
	 * Renders an entry as text. Word pieces are separated by a space, symbols from SymbolMapper
	 * are joined without one and reset the spacing, and the piece at itemIndex (symbols counted)
	 * becomes "____". Pieces A, symbol, B, C give A, the symbol and B run together, then a space
	 * and C.
	 */
	public String getPhrase(Dictionary d, int wordIndex, int itemIndex, boolean phraseMode)
	{
		
		int wordLen = getStoreId(wordIndex);
		
		WordStore wordStore = wordStores[wordLen];
		
		int relativeIndex = wordIndex-wordStore.startIndex;
		
		int entryStartIndex = wordStore.entryStarts[relativeIndex];
		
		int numSlices = wordStore.entryStarts[relativeIndex+1]-entryStartIndex;
		
		int[] hashes = wordStore.hashes;
		
		StringBuffer sb = new StringBuffer();
		
		boolean spaced = false;
		
		for(int k = 0; k < numSlices; k++)
		{
			int wordPiece = hashes[entryStartIndex+k];
			
			
			
				if(wordPiece >= 10000000)
				{
					int specialKeySwitch = wordPiece-10000000;
					sb.append(SymbolMapper.symbolAt(specialKeySwitch));
					
					spaced = false;
					
				}
				else
				{
					
						
						
						if(spaced)
							sb.append(" ");
					
						if(k == itemIndex)
						{
						sb.append("____");
					}
					else
						{
							sb.append(d.resolveString(wordPiece, phraseMode));
						}
					
						spaced = true;
				
				}
			
		}
		
		
		return sb.toString();
	}

	
	
	
	
	public void clearStores()
	{
		wordStores = null;
	}

	

	public final ArrayList<int[]> getCountLists() {
		return countLists;
	}

	public final ArrayList<int[]> getIndexLists() {
		return indexLists;
	}

	

	public final ArrayList<int[]> getStartLists() {
		return startLists;
	}



	public WordStore[] getStores() {
		return wordStores;
	}

	/**
	 * 250123 gives 3, matching the 100000-wide ranges the reader assigns to stores.
	 */
	public int getStoreId(int wordIndex)
	{
		return  (wordIndex/100000)+1;
	}
	
	public void setStores(WordStore[] stores) {
		this.wordStores = stores;
	}

	public void setStore(WordIndex2 store) {
		this.store = store;
	}

	

}
