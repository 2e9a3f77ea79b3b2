package app.clues;

import app.dictionary.Dictionary;

/**
 * A record's own clue phrasings: value references (uint24, in the row data after the common
 * header) to the texts or records that describe it, and the phrase template (aByte, 0 for none)
 * they are put in.
 */
public class ClueModifier {
    private final Clue clue;
    private int[] refs;
    private int template;

    public ClueModifier(Clue clue) {
        this.clue = clue;
    }

    public void load(Dictionary dictionary, int value, int aByte) {
        refs = new int[value];
        for (int i = 0; i < value; i++) {
            refs[i] = clue.readUint24();
        }
        template = aByte;
    }

    public int[] getBonusIndices() {
        return refs;
    }

    /**
     * One of the phrasings, from a random start, that neither gives the answer away nor was used
     * in a recent grid; null when none is left. Mode 4 shows a record's name in italics.
     */
    public String buildText(Dictionary dictionary, int mode, ClueContext ctx) {
        String answer = ctx.cellState.getWord(false);
        int start = refs.length > 0 ? ctx.random.nextInt(refs.length) : 0;
        for (int i = 0; i < refs.length; i++) {
            int ref = refs[(start + i) % refs.length];
            String text;
            if (Clue.isRealIndex(ref)) {
                Clue record = dictionary.getReader().getRecord(dictionary, ref);
                text = mode == 4 ? record.getStyledName() : record.getName();
            } else {
                text = dictionary.resolveText(ref, -1, true);
            }
            short score = dictionary.getReader().getScore(ref);
            if (text == null || Clue.sharesWord(answer, text) || Clue.isInHistory(ctx, score)) {
                continue;
            }
            ctx.resultCode = score;
            if (template > 0) {
                text = ctx.renderer.formatWithText(template, text, ctx);
            }
            return text;
        }
        return null;
    }
}
