/*
 * Renders a plain clue from the renderer's formatted text with an optional heading. It records a
 * span level, the counter, a hash and the match flags in the context.
 */
package app.clues;

import app.bytes.ShortHash;
import app.dictionary.Dictionary;
import app.keyboard2.ArticleKinds;

public class PlainClue extends AcrossCell {
    @Override
    public int getKind(int renderMode) {
        int kind;
        // Mode 20 selects kindOne; other modes select kindTwo.
        if (renderMode == 20) {
            kind = ArticleKinds.kindOne;
        } else {
            kind =ArticleKinds.kindTwo;
        }
        return kind;
     }

    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
        String heading = this.formatPartial(dictionary, ctx.slot);
        String text = ctx.renderer.formatClue(this, countryId, genreName, ctx);

        // The level is the byte at thingIndex in the cached levels for ctx.clueOffset, so
        // thingIndex must lie inside that array.
        byte level = dictionary.getReader().getCachedLevels(ctx.clueOffset)[thingIndex];
        ctx.cellState.span = (short) level;

        // The counter check reads `cellState.span` after `updateFlags` runs, not the local byte.
        updateFlags(ctx);
        
        if (ctx.cellState.span <= ctx.depth + 3) {
            ++ctx.counter;
        }

        String result;
        if (heading != null) {
            result = heading + ", " + text;
        } else {
            result = text;
        }
        
        // Only the formatted text is hashed; the heading is left out.
        byte[] bytes = text.getBytes();
        ctx.resultCode = ShortHash.hash(bytes, 0, bytes.length);
        
        if (Clue.matchesSet(ctx, ctx.resultCode)) {
        	ctx.wordFound = true;
        }
        
        if (Clue.sharesWord(ctx.cellState.getWord(false), result)) {
            ctx.dirty = true;
        }

        return result;
    }     
}
