package app.clues;

import app.dictionary.Dictionary;

/**
 * Names one of a person's works, in the phrase the work gives for that person ("starred in %1",
 * "wrote the song %1", ...).
 */
public class WorkListFormatter {

    /**
     * The first work, from a random start, whose phrase neither gives the answer away nor was
     * used in a recent grid; null when there is none.
     */
    public String format(Dictionary dictionary, ClueContext ctx, int[] workIds, Clue person) {
        String answer = ctx.cellState.getWord(false);
        int start = workIds.length > 0 ? ctx.random.nextInt(workIds.length) : 0;
        for (int i = 0; i < workIds.length; i++) {
            int id = workIds[(start + i) % workIds.length];
            if (!Clue.isRealIndex(id)) {
                continue;
            }
            Clue work = dictionary.getReader().getRecord(dictionary, id);
            int code = work.priorityFor(person, person.getThingIndex(), ctx);
            short score = dictionary.getReader().getScore(id);
            if (code == 0 || work.getName() == null || Clue.sharesWord(answer, work.getName()) || Clue.isInHistory(ctx, score)) {
                continue;
            }
            ctx.expanded = true;
            return ctx.renderer.formatWithText(code, work.getStyledName(), ctx);
        }
        return null;
    }
}
