package app.clues;

/**
 * Which optional fields a record of a kind carries in the row data after its common header.
 */
public class ClueKinds {

    /**
     * Works (albums, songs, books, films, characters) name their genre like people do.
     */
    public static boolean isSameSource(int kind) {
        return Clue.isStandardKind(kind);
    }

    /**
     * The other kinds of mode 4 carry a type label instead.
     */
    public static boolean isTypeOf(int kind) {
        return !Clue.isStandardKind(kind);
    }
}
