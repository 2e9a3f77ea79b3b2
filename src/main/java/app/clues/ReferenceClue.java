/*
 * Renders a reference clue through one renderer template chosen by subtype. The template is filled
 * with a text resolved at read time, a country id or a stored number. It then records span, the
 * counter, a hash and the match flags in the context.
 */
package app.clues;

import app.bytes.ShortHash;
import app.dictionary.Dictionary;
import app.keyboard2.ArticleKinds;

public class ReferenceClue extends AcrossCell {
    /**
     * Subtypes 1, 2, 4, 7, 8 and 9 carry a resolved text and use formatWithText. Subtypes 3, 5 and
     * 6 use countryId, and 10 uses number.
     */
    public static boolean isSpecialType(int type) {
        return type == 9 || type == 2 || type == 1 || type ==  4 || type ==  7 || type ==  8;
    }

    @Override
    public void dump(Dictionary dictionary) {
    	super.dump(dictionary);
    }

    @Override
    public int getKind(int renderMode) {
        return ArticleKinds.kindOne;
    }

    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
        String string;

        // Each subtype maps to one fixed template code between 104 and 118.
        switch(subtype) {
            case 1: {
                string = ctx.renderer.formatWithText(111, text, ctx);
                break;
            }
            case 2: {
                string = ctx.renderer.formatWithText(108, text, ctx);
                break;
            }
            case 3: {
            	int cid = countryId;
            	// For subtype 3, a countryId of 224 is replaced by one of the eight choices,
            	// picked uniformly with ctx.random.
            	if (cid == 224) {
            		cid = choices[ctx.random.nextInt(choices.length)];
            	}
				string = ctx.renderer.formatWithNumber(104, cid, ctx);
                break;
            }
            case 4: {
                string = ctx.renderer.formatWithText(109, text, ctx);
                break;
            }
            case 5: {
                string = ctx.renderer.formatWithNumber(105, countryId, ctx);
                break;
            }
            case 6: {
                string =ctx.renderer.formatWithNumber(106, countryId, ctx);
                break;
            }
            case 7: {
                string = ctx.renderer.formatWithText(117, text, ctx);
                break;
            }
            case 8: {
                string =ctx.renderer.formatWithText(118, text, ctx);
                break;
            }
            case 9: {
                string = ctx.renderer.formatWithText(107, text, ctx);
                break;
            }
            case 10: {
                string =ctx.renderer.formatWithText(113, Integer.toString(number), ctx);
                break;
            }
            default: {
                // An unknown subtype still goes through the level, dirty and hash steps with this
                // literal text.
                string = "UNKNOWN CLUE";
            }
        }

        // The byte at `thingIndex` of the raw record at `ctx.clueOffset` becomes `span`. It is
        // counted when it is at most depth + 3; for example, depth 2 counts any value up to 5.
        byte level = dictionary.getReader().getCachedLevels(ctx.clueOffset)[thingIndex];
        ctx.cellState.span = (short) level;
        
        if (level <= ctx.depth + 3) {
            ++ctx.counter;
        }

        if (Clue.sharesWord(ctx.cellState.getWord(false), string)) {
            ctx.dirty = true;
        }
        
        // The whole rendered string is hashed; this clue has no heading.
        byte[] bytes = string.getBytes();
        ctx.resultCode = ShortHash.hash(bytes, 0, bytes.length);
        
        if (Clue.matchesSet(ctx, ctx.resultCode)) {
        	ctx.wordFound = true;
        }
        
        return string;
    }

	@Override
	public void readFields(Dictionary dictionary, int offset) {
		super.readFields(dictionary, offset);
		
		// After the base fields, the text subtypes read a 24-bit text index and subtype 10 reads a
		// short. Other subtypes read nothing more and keep text null.
		if (isSpecialType(subtype)) {
	        int index = readUint24();
	        text = dictionary.resolveText(index, -1, true);
		}
		
		if (subtype == 10) {
			number = readShort();  
		}
	}
	
	public int getNumber() {
		return number;
	}

	public String getText() {
		return text;
	}

	private static int[] choices = {
			6,
			5,
			8,
			63,
			14,
			31,
			36,
	        20 
	};
	
	private String text;
	private int number;
}
