/*
 * Decodes a credits record into lists of 24-bit ids, then prints them, renders them or ranks an id
 * against them. readFields must run first, since only it creates the arrays the other methods
 * walk. render pairs each non-empty list with a kind code and hands both to generateText.
 */
package app.clues;

import app.dictionary.Dictionary;
import java.util.ArrayList;
import java.util.Random;

public class CreditsClue extends BaseDescriptionBuilder {
	@Override
    public void dump(Dictionary dictionary) {
    	super.dump(dictionary);
    	for (int i = 0; i < directors.length; ++i) {
    		String s = dictionary.resolveText(directors[i], -1, true);
    		System.out.println("Director: " + s);
    	}
    	for (int i = 0; i < producers.length; ++i) {
    		String s = dictionary.resolveText(producers[i], -1, true);
    		System.out.println("Producer: " + s);
    	}
    	for (int i = 0; i < cast.length; ++i) {
    		String s = dictionary.resolveText(cast[i], -1, true);
    		System.out.println("Cast: " + s);
    	}
    	for (int i = 0; i < writers.length; ++i) {
    		String s = dictionary.resolveText(writers[i], -1, true);
    		System.out.println("Writer: " + s);
    	}
    	for (int i = 0; i < musicians.length; ++i) {
    		String s = dictionary.resolveText(musicians[i], -1, true);
    		System.out.println("Musican: " + s);
    	}
    }
    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
    	ArrayList<int[]> refs = new ArrayList<>();
    	// Seven slots fit the most groups possible: five credit lists plus two related-work
    	// groups. refs and kinds stay index-aligned.
    	int[] kinds = new int[7];
    	int count = 0;
    	Random rand = ctx.random;
    	
    	if (cast.length > 0) {
			refs.add(cast);
			// Cast is checked first, so it writes slot 0 directly: 16 for a lead role, else 15 for
			// subtype 4, else 14.
			kinds[0] = isLeadRole ? 16 : subtype == 4 ? 15 : 14;
			++count;
		}
    	if (directors.length > 0) {
			refs.add(directors);
			kinds[count] = 18;
			++count;
		}
    	if (producers.length > 0) {
			refs.add(producers);
			kinds[count] = 17;
			++count;
		}
    	if (writers.length > 0) {
			refs.add(writers);
			kinds[count] = 20;
			++count;
		}
    	if (musicians.length > 0) {
			refs.add(musicians);
			kinds[count] = 21;
			++count;
		}

		if (relatedWorks.length > 0) {
			ArrayList<Integer> latin = new ArrayList<>();
			ArrayList<Integer> arab = new ArrayList<>();

			// Each related work is loaded as a record. kindCode 88 joins the kind 19 group, 47
			// joins the kind 22 group, and other kinds are dropped from the text.
			for (int i = 0; i < relatedWorks.length; ++i) {
				Clue clue = dictionary.getReader().getRecord(dictionary, relatedWorks[i]);

				int kind = clue.kindCode;

				switch (kind) {
				case 88:
					latin.add(relatedWorks[i]);
					break;

				case 47:
					arab.add(relatedWorks[i]);
					break;

				default:
					break;
				}
			}

			if (latin.size() > 0) {
				int[] array = new int[latin.size()];
				for (int i = 0; i < array.length; ++i) {
					array[i] = latin.get(i);
				}

				refs.add(array);
				kinds[count] = 19;
				++count;
			}

			if (arab.size() > 0) {
				int[] array = new int[arab.size()];
				for (int i = 0; i < array.length; ++i) {
					array[i] = arab.get(i);
				}

				refs.add(array);
				kinds[count] = 22;
				++count;
			}
		}

    	// occasionally move a random group other than the first to the front
    	if (count > 1 && rand.nextInt(3) == 0) {
			// idx runs from 1 to count - 1, for example 1 or 2 when count is 3. Swapping both
			// lists keeps each group with its kind.
			int idx = rand.nextInt(count - 1) + 1;
			int[] swap = refs.get(0);
			int skind = kinds[0];
			refs.set(0, refs.get(idx));
			kinds[0] = kinds[idx];
			
			refs.set(idx, swap);
			kinds[idx] = skind;
		} else if (count == 0) {
			// With no groups, generateText gets null kinds and an empty refs list.
			kinds = null;
		}

    	return this.generateText(this, dictionary, maxWidth == 8192 ? 13 : 8, kinds, refs, ctx);
   	}    
	@Override
	public void readFields(Dictionary dictionary, int offset) {
		super.readFields(dictionary, offset);
		
		int p = 0; 
		int q = 0;
		int r = 0;
		int t = 0;
		int u = 0;
		int v = 0;
		
        // With hasSpecial, flags bits 4-5 and 6-7 give the director and producer counts. rawShort
        // packs cast (bits 0-4), lead role (bit 5), related works (8-10), writers (11-12) and
        // musicians (13-14); for example, rawShort 291 gives 3 cast, lead role and 1 related work.
        // Otherwise only directors (bit 4), producers (bit 5) and cast (bits 6-7) can be
        // non-empty.
        if (hasSpecial) {
            q = flags >> 4 & 3;
            r = flags >> 6 & 3;
            p = rawShort & 31;
            isLeadRole = (rawShort & 32) != 0;
            u = rawShort >> 8 & 7;
            t = rawShort >> 11 & 3;
            v = rawShort >> 13 & 3;
        } else {
            q = flags >> 4 & 1;
            p = flags >> 6 & 3;
            r = flags >> 5 & 1;
        }

        // Reads follow the stream order: directors, producers, cast, writers, musicians, optional
        // maxWidth, then related works. Reordering them misaligns every later field.
        directors = new int[q];
        for (int i = 0; i < q; ++i) {
            directors[i] = readUint24();
        }
        producers = new int[r];
        for (int i = 0; i < r; ++i) {
            producers[i] = readUint24();
        }
        
        System.out.print("");
        
        cast = new int[p];
        for (int i = 0; i < p; ++i) {
            cast[i] = readUint24();
        }
        
        writers = new int[t];
        for (int i = 0; i < t; ++i) {
            writers[i] = readUint24();
        }
        
        musicians = new int[v];
        for (int i = 0; i < v; ++i) {
            musicians[i] = readUint24();
        }

        int i = subtype;
        
        // Only subtypes 2, 3 and 4 store maxWidth; other subtypes keep its prior value.
        if (i == 2 || i == 3 || i == 4) {
            maxWidth = readShort();
        }

        relatedWorks = new int[u];
        for (int j = 0; j < u; ++j) {
        	relatedWorks[j] = readUint24();
        }
        
        extraName= dictionary.getLabelText(subtype);
	}
    @Override
    public int priorityFor(Clue clue, int val, ClueContext ctx) {
    	// A cast match sets 49, 48 or 47 by the same rule render uses. Each later list is searched
    	// when nothing has matched yet or a one-in-three draw succeeds, and a later match
    	// overwrites the earlier one. So an id in both cast and directors returns 50 about a third
    	// of the time. An id in no list gives 0.
    	int res = 0;
    	
    	Random rand = ctx.random;
    	
    	for (int i = 0; i < cast.length; ++i) {
    		if (cast[i] == val) {
    			int kind;
    			if (isLeadRole) {
    				kind = 49;
    			}
    			else if (subtype == 4) {
    				kind = 48;
    			}
    			else {
    				kind = 47;
    			}
    			
    			res =kind;
    			break;
    		}
    	}
    	
    	if (res==0 || rand.nextInt(3) == 0) {
			for (int i = 0; i < directors.length; ++i) {
    			if (directors[i] == val) {
    				res =50;
        			break;
    			}
    		}    		
		}
    	
    	if (res==0 || rand.nextInt(3) == 0) {
			for (int i = 0; i < producers.length; ++i) {
    			if (producers[i] == val) {
    				res =51;
        			break;
    			}
    		}    		
		}
    	
    	if (res==0 || rand.nextInt(3) == 0) {
			for (int i = 0; i < writers.length; ++i) {
    			if (writers[i] == val) {
    				res =52;
        			break;
    			}
    		}    		
		}
    	
    	if (res == 0 || rand.nextInt(3) == 0) {
			for (int i = 0; i < musicians.length; ++i) {
    			if (musicians[i] == val) {
    				res =58;
        			break;
    			}
    		}    		
		}
    	
    	return res;
	}

    private int[] directors;
    private int[] producers;
    private int[] cast;
    private int[] writers;
    private int[] musicians;
    private boolean isLeadRole;
    private int[] relatedWorks;
}
