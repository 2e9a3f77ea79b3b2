/*
 * Holds a crossword's settings on top of the shared puzzle configuration and stores them through a
 * DataBuffer. After the base class's fields, write and read must keep the same order: clue mode
 * ordinal, note, a string slot written as null and skipped on read, the auto-check flag as an int,
 * then the score. Reading also rebuilds the solved-cell flags from the note, and isSolved then
 * scans those flags.
 */
package app.crossword;

import app.settings.DataBuffer;
import puzzle.GridGenerationType;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;

import java.util.Objects;

public class CrosswordPuzzle extends PuzzleConfig {

    private PuzzleMode clueType;
    private String note;
    private boolean solvedCells[];
    private int[] numbers;
    private boolean autoCheck2;

    public final PuzzleMode getClueType() {
        return this.clueType;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show up in this puzzle.
     */
    public final boolean[] getSolvedCells() {
        return this.solvedCells;
    }

    public String getNote() {
        return note;
    }

    public int[] getNumbers() {
        return numbers;
    }

    public boolean isSolved() {
        // Starts at index 1: the flags are genres 1 to 22 and index 0 is no genre (as in
        // CrosswordGame.getRevealedList), so an empty or one-element array counts as solved.
        for (int i = 1; i < solvedCells.length; ++i) {
            if (!solvedCells[i]) {
                return false;
            }
        }
        return true;
    }

    public boolean isAutoCheck2() {
        return autoCheck2;
    }

    @Override
    public boolean equals(Object o)
    {
        // Beyond the base fields, only clue mode, note and auto-check flag are compared; solved
        // cells and numbers do not affect equality.
        if (!super.equals(o))
            return false;

        CrosswordPuzzle puzzle2 = (CrosswordPuzzle)o;

        if (clueType != puzzle2.clueType)
            return false;

        // Notes are compared null-safely.
        if (!Objects.equals(note, puzzle2.note))
            return false;

        if (autoCheck2 != puzzle2.autoCheck2)
            return false;

        return true;
    }

    public final void setClueType(PuzzleMode value) {
        this.clueType = value;
    }

    public final void setSolvedCells(boolean[] value) {
        this.solvedCells = value;
    }

    public CrosswordPuzzle() {
        super(PuzzleType.CROSSWORD);
    }

    @Override
    public int getTimeLimitDefault() {
        return -1;
    }

    @Override
    public String getKind() {
        return GridGenerationType.getCode(getLanguage());
    }

    public void setNote(String value) {
        note = value;
    }

    public void setNumbers(int[] value) {
        numbers = value;
    }

    public void setAutoCheck(boolean value) {
        autoCheck2 = value;
    }

    @Override
    public void write(DataBuffer b) {
        super.write(b);
        // A null clue mode throws NullPointerException here, because ordinal needs an instance.
        b.writeInt(clueType.ordinal());
        b.writeString(note);
        b.writeString(null);
        b.writeInt(autoCheck2 ? 1 : 0);
        b.writeInt(score);
    }

    @Override
    public void read(DataBuffer b) {
        super.read(b);
        // A stored ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        clueType = PuzzleMode.values()[b.readInt()];
        note = b.readString();
        // The solved-cell flags are decoded from the stored string
        solvedCells = parseFlags(note, 23);
        // Consumes the string slot that write fills with null, so the ints that follow line up.
        b.readString();
        autoCheck2 = b.readInt() == 1;
        score = b.readInt();
    }
}
