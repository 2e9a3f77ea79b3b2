/*
 * Parses the binary index files into the dictionary's structures, using the buffered reading of
 * BinaryStreamReader. Each public read method resets position and available to zero, so its first
 * read pulls data from its own source. The multi-word, thing and word loaders take a type: type 0
 * allocates arrays sized for the full data and writes its chunk at their tail. A later read of
 * another type reuses those arrays and fills them from the front, so type 0 must be read first.
 * The num argument sizes the offsets arrays, whose first two slots record where the type 0 chunk
 * sits.
 */
package app.index.store;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.clues.NameResolver;
import app.dictionary.DataType;
import app.dictionary.Dictionary;
import app.dictionary.FieldSpec;
import app.dictionary.FileInfo;
import app.locale.BinaryStreamReader;
import app.locale.DataSource;

import java.io.IOException;
import java.util.ArrayList;

public class WordDataReader extends BinaryStreamReader
{
	
	
	/**
	 * Reads a file header: three wide strings for name, path and code, an int size, then a count
	 * followed by that many int type ids, each used as an ordinal into DataType.values().
	 */
	private FileInfo readRecord(DataSource source, AppInfo appInfo)
			throws IOException
	{
		FileInfo f = new FileInfo();

		f.setName(readWideString(source));

		f.setPath(readWideString(source));

		f.setCode(readWideString(source));

		f.setSize(readInt(source));

		int numberOfTypes = readInt(source);
		
	
		DataType[] types = new DataType[numberOfTypes];
		
		DataType[] typeValues = DataType.values();
		
		for(int i = 0; i < numberOfTypes; i++)
		{
			int typeID = readInt(source);
			// An id at or beyond the number of DataType constants throws
			// ArrayIndexOutOfBoundsException here, unlike readTags, which maps such ids to
			// Unknown.
			types[i] = typeValues[typeID];

		}

		f.setTypes(types);

		return f;
	}
	
	public FileInfo readInfo(DataSource source, AppInfo ai) throws IOException
	{
		position = 0;
		
		available = 0;
		
		FileInfo x =  readRecord(source, ai);
		
		return x;
	}
	
	/**
	 * Reads word modifier pages, then a pair of parallel int arrays stored as the dictionary's
	 * keys and values, then optional templates.
	 */
	public void readModifiers(Dictionary d, DataSource source, String encryptionKey) throws IOException
    {
		position = 0;
		available = 0;
		
		
		// The stored count is one less than the array size because slot 0 stays null and pages
		// start at 1; a stored 3 gives an array of 4 holding pages 1 to 3.
		int totalPages = readUnsignedShort(source)+1;
		RawBlob[] pages = new RawBlob[totalPages];
		
		int c = 1;
		
		while(c < totalPages)	
		{
			// Reading the length byte needs at least one buffered byte.
			if(available < 1)
				refillBuffer(source);
			
			// the length byte is read unsigned
			int modlen = buffer[position] & 0xFF;
			
			position++;
			
			available--;
			
		
			
			// A length byte covers 0 to 255.
			byte[] wordMod = new byte[modlen];
			
			// The refill comes before the copy because the loop below reads buffer directly from
			// position for all modlen bytes.
			if(available < modlen)
				refillBuffer(source);
			
			for(int j = 0; j < modlen; j++)
			{
					wordMod[j] = buffer[position+j];
			}
			
			position+=modlen;
			available-=wordMod.length;
			
			RawBlob blob = new RawBlob();
			blob.data = wordMod;
			pages[c] = blob;
			
			c++;
		}
		
		d.setPages(pages);
		
		// Two int arrays of the same length follow, the first passed to setKeys and the second to
		// setValues, so entry i of one pairs with entry i of the other.
		int numWikiMods = readInt(source);
		System.out.println("Number Of WikiPostfixes: " + numWikiMods);
		
		int[] wikiPost1 = new int[numWikiMods];
		int[] wikiPost2 = new int[numWikiMods];
		
		readIntArrayRange(wikiPost1, 0, numWikiMods, source);
		
		readIntArrayRange(wikiPost2, 0, numWikiMods, source);
		
		d.setKeys(wikiPost1);
		d.setValues(wikiPost2);
		
		int numberOfTemplates = readInt(source);
		System.out.println("Number Of Templates: " + numberOfTemplates);
		
		// Templates are read and applied only when the count is positive.
		if(numberOfTemplates > 0)
		{
			String[] templates = readWideStringArray(numberOfTemplates, source);
			NameResolver.applyTemplates(d, templates);

		
		
		}
		
		System.out.println("Successfully read in Modifier Data, bytes remaining: " + available);
		
    }
	
	
	/**
	 * Reads the piece lists of multi-word entries into one WordStore per total length.
	 */
	public void readMultiWordData(WordIndex wordIndex, DataSource source, int type, int num) throws IOException
    {
		position = 0;
		available = 0;
		
		WordStore[] wordStores;
		
	  	// Type 0 creates 22 slots, leaving slot 0 null, and sizes stores 1 to 21 from two arrays
	  	// of 24-bit counts: entries per store and pieces per store. Store j covers word indexes
	  	// from (j-1)*100000, so store 3 starts at 200000.
	  	if(type == 0)
    	{
	    	wordStores = new WordStore[22];	
	    	
	    	int[] numberOfAllEntriesPerWordLength;

			numberOfAllEntriesPerWordLength = readInt24Array(21, source);
			
			int[] lengths = readInt24Array(21, source);
    		
    		int staticRange = 100000;
    		
    
    		for(int j = 1; j <= numberOfAllEntriesPerWordLength.length; j++)
    		{
    			int i = j-1;
    			int numberOfAllEntriesForWordLengthJ = numberOfAllEntriesPerWordLength[i];
    			
    			int s = i * staticRange;
    			int f = s + numberOfAllEntriesForWordLengthJ;
    			
    			wordStores[j] = new WordStore(j, numberOfAllEntriesForWordLengthJ, s, f);
    			
    			wordStores[j].offsets = new int[num];
	    		wordStores[j].counts = new int[num];
	    		
	    		// The extra slot holds a sentinel, so the piece count of entry i is
	    		// entryStarts[i+1] minus entryStarts[i], the last entry included.
	    		wordStores[j].entryStarts = new int[wordStores[j].numberOfEntries+1];
	    		
	    		int len = lengths[i];
	    		
	    		wordStores[j].hashes = new int[len];
	    		
	    		wordStores[j].hashCount = len;
    		}
    		
    		wordIndex.setStores(wordStores);
    	}
	  	else
	  	{
	  		// Other types reuse the stores already held by WordIndex, so setStores from a type 0
	  		// read must come first.
	  		wordStores = wordIndex.getStores();
	  	}
		
		for(int j = 1; j < wordStores.length; j++)
		{
			WordStore w = wordStores[j];
			
			
			int numberOfEntries = readInt(source);
			
			int numHashes = readInt(source);
			
			int entriesOffset = -1;
			
			int hashOffset = -1;
			
			
			// The type 0 chunk goes at the end of each array: with 500 entries in total and 120 in
			// this chunk, entries land at 380 to 499. Its position and size are kept in offsets
			// and counts, which therefore need num of at least 2.
			if(type == 0)
			{
				entriesOffset = w.numberOfEntries - numberOfEntries;
			
				hashOffset = w.hashCount - numHashes;
				
				w.offsets[0] = entriesOffset;
				w.offsets[1] = numberOfEntries;
				
				w.counts[0] = hashOffset;
				w.counts[1] = numHashes;
				
				// The sentinel equals the full hashes length because the type 0 pieces end at the
				// array's end.
				w.entryStarts[w.entryStarts.length-1] = w.hashes.length;
				
			}
			else if(type == 1)
			{
				// Type 1 data fills the arrays from index 0, in front of the type 0 chunk.
				entriesOffset = 0;
				hashOffset = 0;
				
		
			}
			
			readIntArrayRange(w.entryStarts, entriesOffset, numberOfEntries, source);
			readIntArrayRange(w.hashes, hashOffset, numHashes, source);

		
		}
    	
    			
		System.out.println("Successfully read in All Multiple Word Data, bytes remaining: " + available);
    	
    }
	
	
	/**
	 * Loads thing records into the dictionary's WordIndex2 as parallel arrays indexed from 1.
	 */
	public void readAllThings(Dictionary d, DataSource source, int type, int num) throws IOException
    {
		
		WordIndex2 r = d.getReader();
		
		position = 0;
		
		available = 0;
		
		boolean base = type == 0;
		
		int total = 0;
		
		// Type 0 reads the total count and allocates every per-thing array at total+1, so index 0
		// stays unused. It also allocates the full row and string buffers, whose sizes come next
		// in the stream.
		if(base)
		{
			
			int totalM = readInt(source);
			r.setSectionCount(totalM);
			total = totalM;
			
			System.out.println("Total Number of All Things: " + total);
			
			int[] keyWordCountOffset = new int[num];
			r.setIndexOffsets(keyWordCountOffset);	
			
			byte[] entryKey = new byte[total+1];
			r.setKeyBytes(entryKey);
			
			byte[] entryScore = new byte[total+1];
			r.setScoreBytes(entryScore);
			
			byte[] entryLevel = new byte[total+1];
			r.setLevelBytes(entryLevel);
			
			int[] shortRef = new int[total+1];
			r.setWordBlockIds(shortRef);
			
			byte[] keyWordCount = new byte[total+1];
			r.setFlagBytes(keyWordCount);
            
			int[] wordDataOffset = new int[total+1];
			r.setRowOffsets(wordDataOffset);
			
			
			int wordDataBuffLen = readInt(source);
			
			System.out.println("Size Of All Thing Data: " + wordDataBuffLen);
		
    		 byte[] wordDataBuffer = new byte[wordDataBuffLen];
    		 
    		 r.setRowData(wordDataBuffer);
    		 
    		 
    		 int stringDataBuffLen = readInt(source);
    		 
    		 System.out.println("Size of All UTF8 data: " + stringDataBuffLen);
    		 
    		 byte[] stringBuffer = new byte[stringDataBuffLen];
    		 
    		  r.setStringBytes(stringBuffer);
			
			
		}
		
    	
    	
    
    	// This is the total set by the type 0 read, on which the chunk layout below depends.
    	int total2 = r.getSectionCount();
    	
			
    			int totalSlice = readInt(source);
    			
    			System.out.println("Thing Data Read, Number of things: " + totalSlice);
    			
    			int wordDataBuffLen = readInt(source);
    			
    			System.out.println("Thing Data Read, Size Of Thing Data: " + wordDataBuffLen);
    			
    			int stringDataBuffLen = readInt(source);
    			
    			System.out.println("Size of UTF8 data: " + stringDataBuffLen);
    			
    			
    			// Index in the per-thing arrays where this chunk starts.
    			int morphAdjust = 0;
    			
    			if(base)
    			{
    				r.setVariant(totalSlice);
    				// The base chunk fills the tail: with 1000 things in total and 300 here, range
    				// is 700 and the chunk is written to 701 to 1000. That leaves 1 to 700 for the
    				// type 1 chunk, which starts at 1. In this example the index offsets record
    				// 699 and 300.
    				int range = total2-totalSlice;
    				morphAdjust = range+1;
    				
    				r.getIndexOffsets()[0] = morphAdjust-2;
    				r.getIndexOffsets()[1] = totalSlice;
    				
    			}
    			else
    			{
    				r.setWordCount(totalSlice);
    				
    				morphAdjust = 1;
    			}
    			
    			
    			readBytes(r.getKeyBytes(), morphAdjust, totalSlice, source);
    			
    			readBytes(r.getScoreBytes(), morphAdjust, totalSlice, source);
    			
    			readBytes(r.getLevelBytes(), morphAdjust, totalSlice, source); 
    			
    			
    			// Only type 1 carries a 16-bit value per thing, and, when the selected app has
    			// category 1, an int per thing as well. Both arrays are created here at
    			// totalSlice+1 and filled from index 1.
    			if(type == 1)
    			{
    				short[] lengths = new short[totalSlice+1];
        			r.setShorts(lengths);
        			
        			readShortArrayRange(lengths, 1, totalSlice, source);
        			
        			if(GameCatalog.getSelectedApp().categoryId == 1)
        			{
        				int[] offsets = new int[totalSlice+1];
        				r.setWordVariants(offsets);
        				readIntArrayRange(offsets, 1, totalSlice, source);
        			}
    			
    			}
    			
    			readIntArrayRange(r.getWordBlockIds(), morphAdjust, totalSlice, source);
    			
    			readBytes(r.getFlagBytes(), morphAdjust, totalSlice, source);
    			
    			if(base)
    			{
    				// The base read also carries one rule byte for each thing outside its chunk,
    				// filled from index 1; that is 700 bytes in the example above.
    				int range = total2-totalSlice;
    				
    				byte[] keywords = new byte[range+1];
    				readBytes(keywords, 1, range, source);
    				r.setRuleBytes(keywords);
    			}
    			
    			readIntArrayRange(r.getRowOffsets(), morphAdjust, totalSlice, source);
    			
    			if(base)
    			{
    				// These are pairs of thing index and block id; the base read stores them so
    				// that a later read can reapply them.
    				int numOddMorphs = readInt(source);
    				
    				int[] wordIndex= new int[numOddMorphs];
    				int[] morphRef= new int[numOddMorphs];
    						
    				readIntArrayRange(wordIndex, 0, numOddMorphs, source);
    						
    			
    				readIntArrayRange(morphRef, 0, numOddMorphs, source);
    	
    				r.setClassIndices(wordIndex);
    				r.setClassTargets(morphRef);
    			}
    			else
    			{
    				// restore the block ids from the stored index/target pairs
                   int[] blockRef = r.getClassIndices();
    				
    				int[] offsets = r.getClassTargets();
    				
    				int[] shorts = r.getWordBlockIds();
    				
    				// Each stored target overwrites the block id just read at its index, so this
    				// branch needs the class arrays from a type 0 read.
    				for(int i = 0; i < blockRef.length; i++)
    				{
    					shorts[blockRef[i]] = offsets[i];
    				}
    				
    			}
    			
    			int c = 0;
    			if(type == 0)
    			{
    				// Type 0 row and string data are placed at the end of their buffers, while
    				// other types write from offset 0. For example, a 4000-byte buffer receiving
    				// 2500 bytes of type 0 data starts at 1500.
    				c = r.getRowData().length - wordDataBuffLen;
    			}
    			else
    			{
    				c = 0;
    			}
    			
    			
    			
    			readBytes(r.getRowData(), c, wordDataBuffLen, source); 
    			
    			
    			
    			
    			if(type == 0)
    			{
    				c = r.getStringBytes().length - stringDataBuffLen;
    			}
    			else
    			{
    				c = 0;
    			}
    			
    			
    			readBytes(r.getStringBytes(), c, stringDataBuffLen, source); 
    	
    			
    	
    			if(base)
    			{
    				int totalUTF8Keys = readInt(source);
    				System.out.println("Number of UTF8 Strings: " + totalUTF8Keys);
    				
    				// These are 24-bit offsets into the string data, one per UTF-8 key.
    				int[] indexes = readInt24Array(totalUTF8Keys, source);
    				
    				r.setStringOffsets(indexes);
    				
    			
    			}
    			else
    			{
    				
    				int totalIndexArrays = readInt(source);

    				System.out.println("Thing Data Read, Number Of Mapping Tables: " + totalIndexArrays);

    				for (int i = 0; i < totalIndexArrays; i++) 
    				{
    					// Each mapping table is prefixed by its compressed size, which is passed
    					// to readInt24ArrayOffset, and the table is stored under its position i.
    					int arrayCompressedSize = readInt(source);

    					d.setIndexArray
    					(d, i, readInt24ArrayOffset(arrayCompressedSize, source));
    				}
    				
    			}
    			
    		
				// Each group has an unsigned 16-bit id, eight 24-bit counts, then eight arrays of
				// 24-bit ints with those lengths.
				int numberOfUnknownOffsets = readInt(source);
				
				WordGroup[] offsetLists = new WordGroup[numberOfUnknownOffsets];

				for (int i = 0; i < numberOfUnknownOffsets; i++) 
				{
					
					int id = readUnsignedShort(source);
					
					int[] ints = readInt24Array(8, source);
					
					ArrayList<int[]> list = new ArrayList<int[]>();
					
					for(int j = 0; j < ints.length; j++)
					{
						int[] subs = readInt24Array(ints[j], source);
						
						list.add(subs);
					}
					
					
					offsetLists[i] = new WordGroup(id, list);
				}
				
				
		
				// Groups from type 0 become the primary tables, and those from any other type the
				// secondary ones.
				if(type == 0)
				{
					
					r.setPrimaryTables(offsetLists);
				}
				else
				{
					r.setSecondaryTables(offsetLists);
				}
    		
			if (type == 0)
			{
				// Type 0 ends with a count, that many 24-bit ids and one byte per id, stored as
				// table order and table flags; other types call restoreFlags instead.
				int size = readInt(source);
				System.out.println("Thing Data Read, Number of min diff overrides: " + size);
				int[] higherForeignIds = readInt24Array(size, source);
				byte[] wordVariances = new byte[size];
				readBytes(wordVariances, 0, wordVariances.length, source);
				
				r.setTableOrder(higherForeignIds);
				
				r.setTableFlags(wordVariances);
			}
			else
			{
				r.restoreFlags();
			}
			
    	System.out.println("Successfully read in All Thing Data, bytes remaining: " + available);

    	
			
    }
	
	/**
	 * Loads the fixed-length word sections into the dictionary's BlockStore, where section j
	 * stores each word as exactly j bytes.
	 */
	public void readAllWords(Dictionary d, DataSource source, int type, int num) throws IOException
    {
		
		
		position = 0;
		
		available = 0;
		
		BlockStore reader = d.getIndexHolder();
    	
    
    	boolean level1 = type == 0;
    	
    	boolean useExceptions = false;
    	boolean useKeyFlags = false;
    	
    	// Two leading flags in this stream say whether per-word key flags and exception bytes
    	// follow for each section.
    	useKeyFlags = readBoolean(source);
    	useExceptions = readBoolean(source);
    	
    	boolean supported = d.isSupported();
    	
		
		IndexLine[] container;
    		
    		if(level1)
    		{
        	
    			// Sections 1 to 20 are built and slot 0 stays null. Each section gets start id
    			// (j-1)*100000, a data array of count*j bytes, and an ExceptionTable whose base is
    			// that start id, so positions inside the table are relative.
    			container = new IndexLine[21];  

    			int[] numberOfAllEntriesPerWordLength;

    			numberOfAllEntriesPerWordLength = readInt24Array(20, source);

    			int[] lengths = readInt24Array(20, source);
        		
        		int staticRange = 100000;

    			for(int j = 1; j < 21; j++)
    			{
    				int numberOfAllEntriesForWordLengthJ = numberOfAllEntriesPerWordLength[j-1];
    				
    				int s = (j-1) * staticRange;
    				int f = s + numberOfAllEntriesForWordLengthJ;
    				
    				container[j] = new IndexLine(j, numberOfAllEntriesForWordLengthJ, s, f);  
    				
    				container[j].offsets = new int[num];

    				container[j].data = new byte[numberOfAllEntriesForWordLengthJ * j];
    				
    				// Flag bytes exist only for a supported dictionary and are read in full by the
    				// type 0 pass.
    				if(supported)
        			container[j].flags = new byte[numberOfAllEntriesForWordLengthJ];


    				if(useKeyFlags)
    				{
    					container[j].keyFlags = new byte[numberOfAllEntriesForWordLengthJ];
    				}

    				container[j].exceptions = new ExceptionTable(s);

    				if(useExceptions)
    				{

    					container[j].exceptions.setBytes(new byte[numberOfAllEntriesForWordLengthJ]);
    				}

    				// The second count array sizes each section's exception tables: 16-bit values
    				// and their sorted positions.
    				int len = lengths[j-1];


    					short[] shortValues = new short[len];
    					int[] morphIndexes = new int[len];

    					container[j].exceptions.setShortValues(shortValues);
    					container[j].exceptions.setIndexes(morphIndexes);

    			}
    			
    		
    			reader.setSections(container);
    		

    		}
    		else
    		{
    			container = reader.getSections();
    			
    		}
    		
    		for(int j = 1; j < container.length; j++)
    		{
    			IndexLine c = container[j];
    			
    	
    			
    			int numberOfEntries = readInt(source);
    			
    			
    			
    			// Reads of other types record their entry count in loaded.
    			if(!level1 )
    				c.loaded = numberOfEntries;
    			
    			ExceptionTable a = c.exceptions;
    			
    			int entryStartIndex = 0;
    			
    			if(level1)
    			{
    				// When num is more than 1, the type 0 chunk starts at c.total minus its count,
    				// and its start and size go into offsets; otherwise it starts at 0 and offsets
    				// is not written.
    				if(num > 1)
    				{
    					entryStartIndex = c.total - numberOfEntries;
    					
    					c.offsets[0] = entryStartIndex;
    					c.offsets[1] = numberOfEntries;
    				}
    				
    			}
    			
    			// Byte positions scale by the section length: in section 5, a chunk starting at
    			// entry 600 starts at byte 3000.
    			int bytesLength = numberOfEntries * j;
    			readBytes(c.data, entryStartIndex * j, bytesLength, source);
    			
    			
  		
    			
	    		 if(level1 && supported)
	    		 {
	    			 byte[] foreignBytes = c.flags;
	    			
	    			 readBytes(foreignBytes, 0, foreignBytes.length, source);	
	    		 }
    			
	    		
    			// Key flag arrays are read at their full length on every pass, not at the chunk's
    			// position.
    			if(useKeyFlags)
	    		 {
	    			 byte[] keyFlags = c.keyFlags;
	    			
	    			 readBytes(keyFlags, 0, keyFlags.length, source);	
	    		 }
    			
    			if(useExceptions)
    			{
    				// If no exception byte array exists yet, one is created here, sized to this
    				// chunk.
    				if(c.exceptions.getBytes() == null)
    					c.exceptions.setBytes(new byte[numberOfEntries]);

    				// Exception bytes are per entry, so they use the entry start rather than the
    				// byte start.
    				readBytes(c.exceptions.getBytes(), entryStartIndex, numberOfEntries, source);	
    			}
    		

    			{

	    			int len = readInt(source);

	    			if(len > 0)
	    			{
	    				short[] shorts = a.getShortValues();
	    				int[] ints = a.getIndexes();
	    				
	    				int entryStart = 0;
	    				
	    				// Type 0 exception pairs go to the end of the arrays and others start at
	    				// 0. Both arrays take len values at the same start, so value k pairs with
	    				// position k.
	    				if(type == 0)
	    					entryStart = shorts.length-len;

	    				readShortArrayRange(shorts, entryStart, len , source);	 
	    				readIntArrayRange(ints, entryStart, len , source);
	    			}

    			}
    		}
    	System.out.println("Successfully read in All Word Data, bytes remaining: " + available);

    }
	
	/**
	 * Reads category names followed, for each, by a count and that many 24-bit ints, kept in order
	 * as KeyOffsets.
	 */
	public void readCategories(Dictionary x, DataSource s) throws IOException
    {
		position = 0;
		
		available = 0;
		
		int numberOfCategories = readInt(s);
		
		System.out.println("Total Number of categories: " + numberOfCategories);
		
		
		String[] categories = readStringArray(numberOfCategories, s);
		
		ArrayList<KeyOffsets> offsets = new ArrayList<KeyOffsets>();
		
		
		
		for(int i = 0; i < categories.length; i++)
		{
			int size = readInt(s);
			
			int[] lists = readInt24Array(size, s);
			
			offsets.add(new KeyOffsets(categories[i], lists));
			
		}
		
		x.setIndexes(offsets);
		
		System.out.println("Successfully read in Category Data, bytes remaining: " + available);
    	
    }
    

	/**
	 * Reads field specs: a count, then for each a wide string name, an int index and an int type
	 * ordinal. Ordinals beyond DataType's constants map to DataType.Unknown.
	 */
	public FieldSpec[] readTags(DataSource source) throws IOException
    {
    	int l = readInt(source);
    	
    	FieldSpec[] categories = new FieldSpec[l];
    	
      	 DataType[] values = DataType.values();
      
    	
    	for(int i = 0; i < l; i++)
    	{
    		FieldSpec cd = new FieldSpec();
    		
    		cd.setName(readWideString(source));

    		cd.setIndex(readInt(source));

    		int ordinal = readInt(source);
    		
    	
    		
    		if(ordinal < values.length)
    		cd.setType(values[ordinal]);
    		else
    			cd.setType(DataType.Unknown);
        	categories[i] = cd;
    		
    	}
    	
    	return categories;
    }


	
}
