/*
 * Chooses a dictionary entry to fill one grid slot whose known letters are given as a byte buffer,
 * either as a single word or as a compound of several words. findWord and solveMultiWord first
 * call the inherited prepare on the buffer, then scan candidates and report the choice through the
 * inherited foundIndex, foundOffset and foundWords fields, with -1 meaning nothing fit. Single
 * words come either from a whole length line scanned from a random start with wraparound
 * (findPlacement) or from precomputed candidate lists (placeFromCandidates). Compounds are
 * assembled, checked and scored by findMultiWordFit, which then picks one of up to 40 accepted
 * fits at random. A per-instance weight table, chosen in the constructor from puzzle type and
 * mode, decides how often words of each difficulty are accepted outright. setChecker has to be
 * called before any crossword or compound search, since those paths call the checker without a
 * null test.
 */
package app.arrow;

import app.dictionary.Dictionary;
import app.index.store.IndexLine;
import app.index.store.WordIndex;
import app.index.store.WordStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import puzzle.Cell;
import puzzle.GridWord;
import puzzle.Orientation;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;
import puzzle.ShortArrayTriple;

public final class GridFiller extends BaseSolver {

    private ArrayList<GridWord> wordList;
    private Selector checker;
    /**
     * Scratch space where findMultiWordFit copies the letters of the compound under test, in slot
     * order, before handing it to the checker as the pattern; targetLength letters must fit in its
     * 20 bytes.
     */
    private byte[] fitBuffer = new byte[20];
    /**
     * Results accepted by the checker in findMultiWordFit, at most 40; fitCounts holds, at the
     * same index, how many real words that result contains.
     */
    private int[] fitPositions = new int[40];
    private int[] fitCounts = new int[40];
    
    /**
     * Each table maps a word's difficulty byte (the array index) to the percent chance that
     * findPlacement takes the word outright: 100 always, 0 never, anything between by a roll.
     * Example: in weightsLevel3 difficulty 3 has 50, so the word is taken when the roll of 1 to
     * 100 is at most 50, half the time, and otherwise it can only become a fallback.
     */
    private int[] defaultWeights = {100,100,100,100,100,100, 75, 50, 50};
    private int[] weightsLevel1 = {100, 20,  0,  0,  0,  0,  0,  0,  0};
    private int[] weightsLevel2 = {100,100, 20,  0,  0,  0,  0,  0,  0};
    private int[] weightsLevel3 = {100,100,100, 50,  0,  0,  0,  0,  0};
    private int[] weightsLevel4 = {100,100,100,100, 50,  0,  0,  0,  0};
    private int[] weightsLevel5 = {100,100,100,100,100, 50,  0,  0,  0};
    private int[] weightsLevel6 = {100,100,100,100,100,100, 50,  0,  0};
    private int[] weightsLevel7 = { 40, 60, 75, 75, 75,100,100, 50,  0};
    private int[] weightsLevel8 = { 30, 35, 40, 50, 60, 75,100,100, 50};
    private int[] weightsLevel9 = { 20, 20, 30, 40, 40, 60, 75,100,100};
    
    /**
     * Points at one of the tables above rather than a copy, so raising its entries to 100 changes
     * that table for this instance; stays null for CROSSWORD, which filters by limit alone, and
     * for other non-word-puzzle types when mode is outside 0 to 9.
     */
    private int[] activeWeights;

    /**
     * One Candidate reused for every check: pattern holds the letter array, hits the offset of the
     * word inside it, misses the word length and total the word id.
     */
    private Candidate probe = new Candidate();
    /**
     * Dictionary cache, read only by findMultiWordFit for the compound store of each length.
     */
    private WordIndex indexTable;
	
	public GridFiller(Dictionary dictionary, PuzzleType type, int mode, PuzzleConfig config, Random random, ShortArrayTriple flags) {
		super(dictionary, config, type, mode, random, config.getScore(), flags);

        // WORD_PUZZLE picks by config level: level 4 and up gets defaultWeights, which allows
        // every difficulty from 0 to 8 at least half the time, while lower levels get
        // weightsLevel4.
        if (type == PuzzleType.WORD_PUZZLE) {
            if (config.getLevel() >= 4) {
                activeWeights = defaultWeights;
            } else {
                activeWeights = weightsLevel4;
            }
        } else if (type != PuzzleType.CROSSWORD) {
        	// Modes 0 and 1 share the easiest table; each higher mode up to 9 shifts acceptance
        	// toward harder difficulties, for example mode 9 takes difficulty 0 only 20 percent of
        	// the time but difficulties 7 and 8 always.
        	switch (mode) {
        	case 0:
        	case 1:
        		activeWeights =  weightsLevel1; break;
        	case 2:
        		activeWeights =  weightsLevel2; break;
        	case 3:
        		activeWeights =  weightsLevel3; break;
        	case 4:
        		activeWeights =  weightsLevel4; break;
        	case 5:
        		activeWeights =  weightsLevel5; break;
        	case 6:
        		activeWeights =  weightsLevel6; break;
        	case 7:
        		activeWeights =  weightsLevel7; break;
        	case 8:
        		activeWeights =  weightsLevel8; break;
        	case 9:
        		activeWeights =  weightsLevel9; break;
        	}
        }

        if (type == PuzzleType.JIGSAW) {
            // force all gradable words to the "often" value
            for (int i = 0; i < activeWeights.length; i++) {
                // Zero entries stay zero, so difficulties that were barred remain barred; only the
                // random roll is removed for the rest.
                if (activeWeights[i] > 0) {
                    activeWeights[i] = 100;
                }
            }
        }
        
		// Kept for findMultiWordFit; single-word searches read the inherited lines instead.
		indexTable = dictionary.getCache();
	}

	/**
	 * Search a line of words for a fit.
	 *
	 * @param line the word set to search
	 * @param length the length of the words in the set
	 */
	private void findPlacement(IndexLine line, int length) {
        // Difficulty of the current fallback; a rejected word only replaces the fallback when
        // strictly easier, so the fallback ends as the easiest rejected word, and starting at 10
        // keeps difficulties of 10 and up out entirely.
        byte back = 10;
        int num_words = line.count;
                
        if (num_words == 0) {
        	return;
        }
        
        // data holds the words back to back, word i starting at byte i * length; flags, minLevels
        // and hashes are per-word arrays indexed by i.
        byte[] array = line.data;
        byte[] cache = line.flags;
        byte[] weights = line.minLevels;
        short[] indexes = line.hashes;
        
        // A random start spreads choices over the line instead of always favouring its first
        // words.
        int startBase = random.nextInt(num_words);
        int base = startBase * length;
        // fallback is a global id (startId + i) and fallbackBase its byte offset in data.
        int fallback = -1;
        int fallbackBase = -1;
        boolean cycled = false;
        int bestScore = -1;
        int bestFreeerScore = -1;
        
        // Highest difficulty allowed; extra widens it when useExtra is set.
        int limiter = limit;
        if (useExtra) {
        	limiter += extra;
        }

        // The first constraint is tested alone as a cheap early reject; when allowedLetters is in
        // use its position is taken as 0.
        final byte firstLetter = this.constraintCount == 0 ? 0 : constraintLetters[0];
        final int firstPosition = this.constraintCount == 0 || allowedLetters != null ? 0 : constraintPositions[0];
        // Visits every word once from the random start: with 5 words and start 3 the order is 3,
        // 4, 0, 1, 2, ending when i returns to 3 after the wrap.
        for (int i = startBase; !(i == startBase && cycled); i++, base += length) {
            if (i == num_words) {
                // Set to -length and -1 so the loop increment lands both on word 0.
                base = -length;
                i = -1;
                cycled = true;
                continue;
            }
            
            // if first constraint fails to match fail
            if (this.constraintCount > 0 && array[base + firstPosition] != firstLetter) {
            	continue;
            }

            boolean match = true;
            if (allowedLetters != null) {
            	// check for any possible words based on exact positions first
            	for (int j = 0; j < length; j++) {
	            	// A count of -1 leaves position j open; otherwise the permitted bytes are the
	            	// count entries of allowedLetters starting at allowedStarts[j].
	            	int numStr = allowedCounts[j];
	                if (numStr != -1) {
	                	int lblock = allowedStarts[j];
	                	byte curChar = array[base + j];
	                	boolean matchThis = false;
	        			for (int k = 0; k < numStr; k++) {
	        				if (curChar == allowedLetters[lblock + k]) {
	        					matchThis = true;
	        					break;
	        				}
	        			}
	        			if (!matchThis) {
	        				match = false;
	        				break;
	        			}
	                }
        		}
            } else {
	            // check any additional constraints from intersections
	            for (int j = 1; j < this.constraintCount; j++) {
	                if (array[constraintPositions[j] + base] != constraintLetters[j]) {
	                    match = false;
	                    break;
	                }
	            }
            }
            
            if (match) {
            	// Without difficulty data every word goes straight to the filters below.
            	if (weights != null) {
            		byte difficulty = weights[i];
            		// Difficulty 99 excludes the word in every puzzle type.
            		if (difficulty == 99) {
            			continue;
            		}
            		// CROSSWORD and JIGSAW skip the weight roll and reject only words harder than
            		// limiter.
            		if (type == PuzzleType.CROSSWORD) {
            			// only use limiter
            			if (difficulty > limiter) {
                            continue;
                        }
            		} else if (type == PuzzleType.JIGSAW) {
                        if (difficulty > limiter) {
                            continue;
                        }
                    } else {
            			// Difficulties past the end of the table get weight 0.
            			int weight = difficulty < activeWeights.length ? activeWeights[difficulty] : 0;
                        // words that lose the weight roll are at most kept as a fallback
                        if (weight < 100 && (weight == 0 || weight < random.nextInt(100) + 1)) {
                            // Reads as (too hard and overflow not allowed) or not easier than the
                            // current fallback.
                            if (difficulty > limiter && !allowOverflow || back <= difficulty) {
                                continue;
                            }
                            // Hang on to a harder one in case none are better
                            short wordIndex = indexes[i];
                            // Arrays.binarySearch needs restrictions.restricted sorted ascending
                            // to find its entries.
                            if (!ignoreList && Arrays.binarySearch(restrictions.restricted, wordIndex) >= 0) {
                            	continue;
                            }
                            match = true;
                            for (int k = 0; k < excludedCount; k++) {
								if (wordIndex == excluded[k]) {
									match = false;
									break;
								}
                            }
                            // A flag equal to markValue marks the word to be skipped in this
                            // search.
                            if (!match || cache != null && cache[i] == markValue) {
                            	continue;
                            }
                            // The listener is told of each word kept as fallback, but is not asked
                            // whether it fits.
                            if (listener != null) {
                            	// fake a candidate entry for the listener
                            	probe.pattern = array;
                            	probe.hits = base;
                            	probe.misses = length;
                            	probe.total = line.startId + i;
                            	listener.trackLetter(probe);
                            }
                            fallbackBase = base;
                            fallback = i + line.startId;
                            back = difficulty;
                            // A fallback never ends the search; any word accepted later takes
                            // precedence over it.
                            continue;
                        }
                    }
            	}
            	// Same mark, restriction and exclusion filters as the fallback path above.
            	if (cache != null && cache[i] == markValue) {
            		continue;
            	}
                short wordIndex = indexes[i];
                if (!ignoreList && Arrays.binarySearch(restrictions.restricted, wordIndex) >= 0) {
                	continue;
                }
                match = true;
                for (int k = 0; k < excludedCount; k++) {
					if (wordIndex == excluded[k]) {
						match = false;
						break;
					}
				}
                if (match) {
                	int index = line.startId + i;
                    probe.pattern = array;
                    probe.hits = base;
                    probe.misses = length;
                    probe.total = index;
                    // With a listener present its verdict is final: accepted words end the search,
                    // rejected ones are skipped without scoring.
                    if (listener != null) {
                        if (listener.checkWordFit(probe, -1, -1, 1)) {
                            foundIndex = index;
                            foundOffset = base;
                            return;
                        }
                        continue;
                    }
                	if (letters != null) {
						// build a score based on how many letters present, but only if are required
                    	// one matching letter per word
						byte count = 0;
						// Example: a word containing letters[1] and letters[6] scores 5 + 1 = 6;
						// each required letter counts once per word however often it appears,
						// because of the break.
						for (int k = 0; k < letterCount; k++) {
							byte letter = letters[k];
							for (int j = 0; j < length; j++) {
								if (array[base + j] == letter) {
									// reduced value of letter adds to value of word, so first letters have
									// much higher priority
									if (k < 3) { count += 5; }
									else if (k < 5) { count += 2; }
									else { count ++; }
									break;
								}
							}
						}
						// Meeting targetScore ends the search at once; otherwise the best so far
						// stays in foundIndex while the scan continues, and ties keep the earlier
						// word.
						if (count >= targetScore) {
							foundIndex = index;
							foundOffset = base;
							return;
						}
						if (count > bestScore) {
							bestScore = count;
							foundIndex = index;
							foundOffset = base;
						}
					} else if (type == PuzzleType.WORD_PUZZLE && wordList != null) {
                        // count how many verticals intersect horizontals
                        int count = 0;
                        // Compares this word position by position against every placed grid word
                        // of the same length.
                        for (GridWord word : wordList) {
                            byte[] wordLetters = word.wordBytes;
                            if (wordLetters.length != length) {
                                continue;
                            }
                            for (int k = 0; k < wordLetters.length; k++) {
                                if (wordLetters[k] == array[base + k]) {
                                    Cell square = word.squares[k];
                                    if ((word.orientation == Orientation.VERTICAL && square.getHorizontalWord() != null)
                                            || (word.orientation == Orientation.HORIZONTAL && square.getVerticalWord() != null)) {
                                        // intersecting letters score double
                                        count += 2;
                                    } else {
                                        count++;
                                    }
                                }
                            }
                        }
                        // Strictly greater, so on a tie the earlier visited word is kept.
                        if (count > bestFreeerScore) {
                            bestFreeerScore = count;
                            foundIndex = index;
                            foundOffset = base;
                        }
                    } else if (type == PuzzleType.CROSSWORD) {
                        // The checker gets the index within the line rather than the global id,
                        // and its result goes into foundIndex directly without setting
                        // foundOffset.
                        probe.total = i;
                        int result = checker.pick(probe);
                        if (result != -1) {
                        	foundIndex = result;
                        	return;
                        }
                    } else {
                        // otherwise choose first permitted word found
                        foundIndex = index;
                        foundOffset = base;
                        return;
                    }
				}
            }
        }
        
        // foundIndex is still -1 here only if nothing was accepted, because findWord resets it
        // before searching.
        if (foundIndex == -1 && fallback != -1) {
        	// the listener may ask to back out instead of taking the fallback
            if (listener != null && listener.hasMatch()) {
                return;
            }
            foundIndex = fallback;
            foundOffset = fallbackBase;
        }
    }

	/**
	 * Same matching as findPlacement but over a precomputed list: candidateIndices holds indices
	 * within lines[length] and localOffsets the matching byte offsets, both read at position i.
	 * Only the excluded list filters words here; difficulty, restriction and mark checks are not
	 * applied, and the crossword checker is consulted before any listener.
	 */
	private void placeFromCandidates(int length, int[] candidateIndices, int[] localOffsets) {
		int candidateCount = candidateIndices.length;
		if (candidateCount == 0) {
			// no indexes of this word length available
			return;
		}
		
		IndexLine line = lines[length];
		byte[] lineIndex = line.data;
		short[] indexes = line.hashes;

		int startingCand = random.nextInt(candidateCount);
		
		final byte firstLetter = this.constraintCount == 0 ? 0 : constraintLetters[0];
		final int firstPosition = this.constraintCount == 0 || allowedLetters != null ? 0 : constraintPositions[0];
        int bestScore = -1;
        int bestFreeerScore = -1;
        boolean cycled = false;

        // loop through candidates from starting point,
		// one iteration at a time
		for (int i = startingCand; !(i == startingCand && cycled); i++) {
			if (i == candidateCount) {
				// roll over when at end
				cycled = true;
				// Only i needs resetting, since offsets come from localOffsets rather than being
				// stepped.
				i = -1;
				continue;
			}

			int index = candidateIndices[i];
			int base = localOffsets[i];
            
            // if first constraint fails to match, fail
            if (this.constraintCount > 0 && lineIndex[base + firstPosition] != firstLetter) {
            	continue;
            }
            
            boolean match = true;
            if (allowedLetters != null) {
            	// check for any possible words based on exact positions first
            	for (int j = 0; j < length; j++) {
	            	int numStr = allowedCounts[j];
	                if (numStr != -1) {
	                	int lblock = allowedStarts[j];
	                	byte curChar = lineIndex[base + j];
	                	boolean matchThis = false;
	        			for (int k = 0; k < numStr; k++) {
	        				if (curChar == allowedLetters[lblock + k]) {
	        					matchThis = true;
	        					break;
	        				}
	        			}
	        			if (!matchThis) {
	        				match = false;
	        				break;
	        			}
	                }
        		}
            } else {
	            // check all other constraints
	            for (int j = 1; j < this.constraintCount; j++) {
	                if (lineIndex[constraintPositions[j] + base] != constraintLetters[j]) {
	                    match = false;
	                    break;
	                }
	            }
            }
            
            if (match) {
                // hashes is indexed by the in-line index, while the byte offset comes from
                // localOffsets.
                short wordIndex = indexes[index];
				for (int k = 0; k < excludedCount; k++) {
					if (wordIndex == excluded[k]) {
						match = false;
						break;
					}
				}
				if (match) {
					probe.pattern = lineIndex;
                    probe.hits = base;
                    probe.misses = length;
                    // Unlike findPlacement, the crossword checker here receives the global id.
                    probe.total = index + line.startId;
                    if (type == PuzzleType.CROSSWORD) {
                        int result = checker.pick(probe);
                        if (result != -1) {
	                        foundIndex = result;
	                        return;
                        }
                    } else if (listener != null) {
						if (listener.checkWordFit(probe, -1, -1, 1)) {
                            foundIndex = index + line.startId;
                            foundOffset = base;
                            return;
						}
					} else if (letters != null) {
						// build a score based on how many letters present, but only if are required
						byte count = 0;
						for (int k = 0; k < letterCount; k++) {
							byte letter = letters[k];
							for (int j = 0; j < length; j++) {
								if (lineIndex[base + j] == letter) {
									// reduced value of letter adds to value of word, so first letters have
									// much higher priority
									if (k < 3) { count += 5; }
									else if (k < 5) { count += 2; }
									else { count ++; }
									break;
								}
								
							}
						}
						if (count >= targetScore) {
							foundIndex = index + line.startId;
							foundOffset = base;
							return;
						}
						if (count > bestScore) {
							bestScore = count;
							foundIndex = index + line.startId;
							foundOffset = base;
						}
					} else if (type == PuzzleType.WORD_PUZZLE && wordList != null) {
                        // count how many verticals intersect horizontals
                        int count = 0;
                        for (GridWord word : wordList) {
                            byte[] wordLetters = word.wordBytes;
                            if (wordLetters.length != length) {
                                continue;
                            }
                            for (int k = 0; k < wordLetters.length; k++) {
                                if (wordLetters[k] == lineIndex[base + k]) {
                                    Cell square = word.squares[k];
                                    if ((word.orientation == Orientation.VERTICAL && square.getHorizontalWord() != null)
                                            || (word.orientation == Orientation.HORIZONTAL && square.getVerticalWord() != null)) {
                                        // intersecting letters score double
                                        count += 2;
                                    } else {
                                        count++;
                                    }
                                }
                            }
                        }
                        if (count > bestFreeerScore) {
                            bestFreeerScore = count;
                            foundIndex = index + line.startId;
                            foundOffset = base;
                        }
                    } else {
                        // otherwise first permitted match wins
                        foundIndex = index + line.startId;
                        foundOffset = base;
                        return;
                    }
				}

            }
        }
	}
	
	/**
	 * Looks for a compound of at least two real words filling targetLength letters. Candidate i's
	 * word ids start at table.hashes[localOffsets[i]] and run for wordCounts[i] entries, and
	 * candidateLineIndices[i] is the compound's own index in the store. Returns the chosen checker
	 * result, also stored in foundIndex with its word count in foundWords, or -1.
	 */
	public final int findMultiWordFit(int targetLength, int[] candidateLineIndices, int[] localOffsets, int[] wordCounts) {
		int numCandidates = localOffsets.length;
		if (numCandidates == 0) {
			// no indexes of this word length available for compound matches
			return -1;
		}
		int size = 0;
		// Random start with the same wraparound scan as the single-word searches.
		int startingPosition = random.nextInt(numCandidates);
		WordStore table = indexTable.getStores()[targetLength];
		int[] lineIndex = table.hashes;
		short[] indexes = table.hashCodes;
		
		boolean cycled = false;

		for (int i = startingPosition; !(i == startingPosition && cycled); i++) {
			if (i == numCandidates) {
				// roll over when at end
				cycled = true;
				i = -1;
				continue;
			}
            
			int position = localOffsets[i];
			int wordCount = wordCounts[i];
	        
			// totalLetters is both the number of letters assembled so far and the slot position
			// where the next word begins.
			int totalLetters = 0;
			boolean match = true;
			int actualCount = 0;
			
			for (int w = 0; w < wordCount; w++) {
				int wordIndex = lineIndex[position + w];
				// values from 10000000 up are not counted as words
				if (wordIndex >= 10000000) {
					continue;
				}
				actualCount++;
				int wordLength = 0;
				// Lengths of inner words are recovered from the id range the id falls in, scanning
				// lengths 1 to 20; the last word takes whatever letters remain.
				if (w != wordCount - 1) {
					// find the first line whose range holds this wordIndex
					for (int j = 1; j <= 20; j++) {
						if (wordIndex < lines[j].endId) {
							wordLength = j;
							break;
						}
					}
				} else {
					// find last word length
					wordLength = targetLength - totalLetters;
				}
				int base = lines[wordLength].startId;
				// Converts the global id into a byte offset in that line: with startId 1000,
				// length 4 and id 1003 the word begins at byte 12.
				int realIndex = (wordIndex - base) * wordLength;
				byte[] wordLetters = lines[wordLength].data; 
				
				if (allowedLetters != null) {
					// check for any possible words based on exact positions first
	            	for (int j = totalLetters; j < totalLetters + wordLength; j++) {
		            	int numStr = allowedCounts[j];
		                if (numStr != -1) {
		                	int lblock = allowedStarts[j];
		                	byte curChar = wordLetters[realIndex + j - totalLetters];
		                	boolean matchThis = false;
		        			for (int k = 0; k < numStr; k++) {
		        				if (curChar == allowedLetters[lblock + k]) {
		        					matchThis = true;
		        					break;
		        				}
		        			}
		        			if (!matchThis) {
		        				match = false;
		        				break;
		        			}
		                }
	            	}
	            	if (!match) {
	            		break;
	            	}
				} else {
					// check constraints that fall inside this word
					match = true;
					// The early break treats constraintPositions as ascending; positions before
					// this word were checked with earlier words.
					for (int j = 0; j < constraintCount; j++) {
						if (constraintPositions[j] >= totalLetters + wordLength) {
							break;
						}
						if (constraintPositions[j] >= totalLetters && wordLetters[constraintPositions[j] + realIndex - totalLetters] != constraintLetters[j]) {
							match = false;
							break;
						}
					}
					if (!match) {
						break;
					}
				}
				// Only real words reach here, so skipped ids add no letters and do not advance
				// totalLetters.
				for (int l = 0; l < wordLength; l++) {
					fitBuffer[totalLetters++] = wordLetters[realIndex + l];
				}
			}
			
			// Fewer than two real words is rejected as not a compound.
			if (!match || actualCount < 2) {
				continue;
			}
			
            int wordIndex = candidateLineIndices[i];
            short parentIndex = indexes[wordIndex];
			for (int k = 0; k < excludedCount; k++) {
				if (parentIndex == excluded[k]) {
					match = false;
					break;
				}
			}
			
			if (!match) {
				continue;
			}
			
			// The checker sees the whole assembled pattern from offset 0, along with how many
			// words it holds.
			probe.pattern = fitBuffer;  
            probe.hits = 0;
            probe.misses = targetLength;
            probe.total = wordIndex + table.startIndex;

            int result = checker.scoreCandidate(probe, actualCount);
            if (result != -1) {
	            if (result == 0) {
	            	System.out.println("SERIOUS Problem thing index is 0");
	            }
	            if (actualCount < 2) {
	            	System.out.println("SERIOUS Problem number of words is less than 2: " + actualCount);
	            }
            	// Collection stops at 40 accepted fits, the size of fitPositions, so on a long
            	// list the pick is among the first 40 reached from the random start.
            	if (size < 40) {
					fitPositions[size] = result;
        			fitCounts[size] = actualCount;
            	
            		size++;
            	}
            	if (size == 40) {
            		break;
            	}
            }
		}
		
		if (size == 0 ) {
			return -1;
		}
		// Random choice among the collected fits; fitCounts gives the word count of the chosen
		// one.
		int idx = size == 1 ? 0 : random.nextInt(size);
		int actual = fitPositions[idx];
		foundWords = fitCounts[idx];
		foundIndex = actual;
		return foundIndex;
	}
	
	/** 
	 * Calculate an array entry position of a randomly chosen valid position in a given dictionary.
	 */
	public final int solveMultiWord(byte[] buffer) {
		// foundIndex is reset so a value from an earlier search cannot be returned; currentLength
		// is set to the buffer length only after prepare has run.
		currentLength = 0;
        foundIndex = -1;
        
        prepare(buffer);
        currentLength = buffer.length;
        
        // Without multi-word indexes no compound can be built, so -1 is returned.
        if (hasMulti) {
        	// candidate lists are indexed by length - 2
        	return findMultiWordFit(currentLength, idListsMulti.get(currentLength - 2), offsetListsMulti.get(currentLength - 2), countLists.get(currentLength - 2));
        		
        } else {
            System.out.println("BIG PROBLEM: No available multiple word indexes");
		}
		
		return -1;
	}

    /**
     * Needed before crossword searches and any findMultiWordFit call, which call the checker
     * directly.
     */
    public final void setChecker(Selector checker) {
        this.checker = checker;
    }

	@Override
	public final void setLetters(byte[] letters, int max) {
		// letters lists required letters in priority order; max is how many of them the scoring
		// loops read.
		this.letters = letters;
		letterCount = max;
	}

    @Override
    public final void setWordList(ArrayList<GridWord> list) {
        // A non-null list also turns on intersection scoring for WORD_PUZZLE; the raised weights
        // stay raised even if null is passed later.
        wordList = list;
        if (list != null) {
            for (int i = 0; i < activeWeights.length; i++) {
                // force all gradable words up to "Often" value
                if (activeWeights[i] > 0) {
                    activeWeights[i] = 100;
                }
            }
        }
    }

    @Override
    public final double getCompletion() {
		return 0;
	}
	
	@Override
	public final int findWord(byte[] buffer) {
        // A single-word search always reports one word.
        foundWords = 1;
		prepare(buffer);
        currentLength = buffer.length;
		foundIndex = -1;
		// With multi-word indexes present the candidate lists are scanned, otherwise the whole
		// line for that length.
		if (hasMulti) {
			// candidate lists are indexed by length - 2
			placeFromCandidates(currentLength, idLists.get(currentLength - 2), offsetLists.get(currentLength - 2));
		} else {
			findPlacement(lines[currentLength], currentLength);
		}
        // Global id of the chosen word, or -1; crossword searches return the checker's result
        // instead.
        return foundIndex;
	}
}
