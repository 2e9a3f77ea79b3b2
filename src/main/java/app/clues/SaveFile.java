package app.clues;

import app.dictionary.Dictionary;

/**
 * An entry of the dictionary's name table (countries and other names that records refer to by
 * number).
 */
public class SaveFile extends Clue {

    public String getName(Dictionary dictionary) {
        return name;
    }

    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
        return ctx.renderer.formatClue(this, 0, genreName, ctx);
    }
}
