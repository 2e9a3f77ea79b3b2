package app.clues;

import app.dictionary.Dictionary;
import app.keyboard2.ArticleKinds;

public class SimpleClue extends AcrossCell {
    @Override
    public void dump(Dictionary dictionary) {
    	super.dump(dictionary);
    }

    @Override
    public int getKind(int counter) {
        int kind;
        if (counter == 20) {
            kind = ArticleKinds.kindThree;
        } else {
            kind = ArticleKinds.kindTwo;
        }
        return kind;
    }

    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
        String heading = this.formatPartial(dictionary, ctx.slot);
        // Unlike `PlainClue`, this computes no hash and no counter, and `span` comes from
        // `fameRanking`, not the raw record bytes.
        String text = dictionary.getDescText(subtype);
        
        ctx.cellState.span = (short) fameRanking;
        
        updateFlags(ctx);

        if (heading != null) {
            text = heading + ", " + text;
        }

        return text;
    }     
}
