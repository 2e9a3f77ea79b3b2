package app.clues;

import app.dictionary.Dictionary;

/**
 * Makes the record of a kind and reads it: its mode is the kind's weight (1 words, codes and
 * titles, 2 people, 3 names and places, 4 things and works). Kinds 1 (people), 3 (name table), 39
 * (albums), 43 (songs), 45/47/57/93 (books, quotations, films, programmes) and 88 (fictional
 * characters) have their own records.
 */
public class GroupEntry {

    public static Clue create(Dictionary dictionary, int kind, int index) {
        kind &= 0xFF;
        Clue clue;
        switch (kind) {
        case 1:
            clue = new PersonClue();
            break;
        case 3:
            clue = new SaveFile();
            break;
        case 39:
            clue = new CollectionItem();
            break;
        case 43:
            clue = new MediaDescriptionBuilder();
            break;
        case 45:
        case 47:
        case 57:
        case 93:
            clue = new CreditsClue();
            break;
        case 88:
            clue = new DescriptionBuilder();
            break;
        case 36:
        case 37:
        case 62:
        case 68:
        case 74:
            clue = new SimpleClue();
            break;
        default:
            int weight = Clue.weightOf(kind);
            if (weight == 3) {
                clue = new ListClue();
            } else if (weight == 1) {
                // a word's own record gives its phrasings in the extended short (flag bit 3)
                clue = kind >= 99 || (dictionary.getReader().getFlagBytes()[index] & 8) != 0 ? new TitledClue() : new ReferenceClue();
            } else {
                // a record with its own phrasings (flag bit 3 or the upper nibble, as load reads
                // them) links through them; the others are described by their kind
                byte flags = dictionary.getReader().getFlagBytes()[index];
                clue = (flags & 8) != 0 || (flags >> 4 & 15) != 0 ? new LinkedClue() : new PlainClue();
            }
        }
        clue.load(dictionary, Clue.weightOf(kind), index);
        clue.readFields(dictionary, index);
        return clue;
    }
}
