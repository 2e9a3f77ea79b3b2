/*
 * Renders a clue from optional modifier text and a formatted clue line, and appends note texts
 * chosen by flag bits 16 and 32. It then hashes the clue line into ctx.resultCode and sets
 * wordFound and dirty when they apply.
 */
package app.clues;

import app.bytes.ShortHash;
import app.dictionary.Dictionary;
import app.keyboard2.ArticleKinds;

public class LinkedClue extends AcrossCell {
    @Override
    public int getKind(int renderMode) {
        int kind;
        // Render mode 20 selects kindThree; any other mode selects kindTwo.
        if (renderMode == 20) {
            kind = ArticleKinds.kindThree;
        } else {
            kind = ArticleKinds.kindTwo;
        }
        return kind;
    }
    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
    	String mod = null;
    	
		if (modifier != null) {
			mod = modifier.buildText(dictionary, 4, ctx);
			
			// Flag bit 16 appends note 1 to the modifier text, but only when that text is
			// non-null.
			if (mod != null && (flags & 16) != 0 ) {
				String s = dictionary.getNoteText(1);
				mod =mod + " (" + s + ")";
			}

		}

        // The clue line is built only when genreName exists and either there is no modifier text
        // or showHints, fullRender or dirty is set. Otherwise the modifier text, possibly null, is
        // what gets checked and returned.
        if (genreName != null && (mod == null || ctx.showHints || ctx.fullRender || ctx.dirty)) {
            String heading = this.formatPartial(dictionary, ctx.slot);
                                    
            String d = ctx.renderer.formatClue(this, countryId, genreName, ctx);
            
            // When `formatClue` returns nothing, the modifier text is returned unchanged, with no
            // hash or `span` update.
            if (d == null) {
            	return mod;
            }
            
            ctx.cellState.span = (short) fameRanking;
                        
            if (extraLabel != null) {
                d = d + " (" + extraLabel + ")";
            }
            
            // When both bits are set, they give one combined "(n1,n2)" suffix rather than two
            // separate ones.
            if ((flags & 16) != 0 && (flags & 32) != 0) {
            	String s1 = dictionary.getNoteText(1);
            	String s2 = dictionary.getNoteText(2);
  
            	d = d + " (" + s1 + "," + s2 + ")";
            }
            else
            if ((flags & 16) != 0) {
            	String s1 = dictionary.getNoteText(1);
            	d = d + " (" + s1 + ")";
            }
            else
            if ((flags & 32) != 0) {
            	String s2 = dictionary.getNoteText(2);
            	d = d + " (" + s2 + ")";
            }
            
     
            if (heading != null) {
                mod = heading + ", " + d;
            }
            else {
                mod = d;
            }
            
            // The hash covers the clue line with its label and notes but not the heading, encoded
            // in the default charset.
            byte[] bytes = d.getBytes();
            ctx.resultCode = ShortHash.hash(bytes, 0, bytes.length);
            
            if (Clue.matchesSet(ctx, ctx.resultCode)) {
            	ctx.wordFound = true;
            }
        }

        if ((mod != null) && Clue.sharesWord(ctx.cellState.getWord(false), mod)) {
            ctx.dirty = true;
        }
        return mod;
    }
}
