/*
 * Stores the settings and progress of one grid puzzle game: grid size, level, hint limits, time
 * limit, word list and language, plus a score and the solved and finished flags. The PuzzleType
 * constructor sets the mode and marks the config free unless the selected app is a special
 * edition. write and read exchange the persisted fields in one fixed order after the superclass
 * data. equals decides whether two configs describe the same game by comparing class, solved
 * state, title, size, level, time limit, word list and language.
 */
package puzzle;

import app.catalog.GameCatalog;
import app.economy.StatusRecord;
import app.settings.DataBuffer;

/** A game instance configuration for grid-based puzzles */
public abstract class PuzzleConfig extends StatusRecord {

    /***************************** METHODS ********************************/

    public PuzzleConfig(PuzzleType mode) {
        this.mode = mode;
        // Computed once from the selected app at construction; it is not serialized, and the
        // no-argument constructor leaves it false.
        free = !GameCatalog.getSelectedApp().isSpecialEdition();
    }

    /***************************** VARIABLES ********************************/

    private int rows; // size
    private int columns; // size
    private int level;
    private int timeLimit;
    /**
     * wrongCount, sourceName, stats and autoCheck are not part of write and read, so a config
     * filled by read keeps their earlier values.
     */
    private int wrongCount;
    private String wordList;
    private String sourceName;
    private ShortArrayTriple stats;
    private boolean autoCheck;
    /**
     * Only read assigns this private field; the class has no setter for it.
     */
    private boolean finished;
    private boolean solved;
    /**
     * Compared in equals only when solved, and not serialized by write.
     */
    protected int score;
    private PuzzleType mode;
    private boolean free;
    /**
     * These defaults hold until setters or read replace them; minWordLength and maxWordLength are
     * never serialized.
     */
    private int hintDelay = 20;
    private int maxHints = 3;
    private GridGenerationType language = GridGenerationType.ENGLISH;
    private int minWordLength = 3;
    private int maxWordLength = 13;

    /******************************* DEFAULT CONSTRUCTOR *************************************/

    public PuzzleConfig() {
    }

    /**
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isAutoCheck() {
        return autoCheck;
    }

    /** @param solved the solved to set */
    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    /** @param wordList the wordList to set */
    public final void setWordList(String wordList) {
        this.wordList = wordList;
    }

    public final void setTimeLimit(int limit) {
        this.timeLimit = limit;
    }

    public final void setLanguage(GridGenerationType language) {
        this.language = language;
    }

    /** @param stats the stats to set */
    public final void setStats(ShortArrayTriple stats) {
        this.stats = stats;
    }

    /** @param checkEnabled the checkEnabled to set */
    public void setAutoCheck(boolean checkEnabled) {
        this.autoCheck = checkEnabled;
    }

    /** @param hintDelay the hintDelay to set */
    public final void setHintDelay(int hintDelay) {
        this.hintDelay = hintDelay;
    }

    /** @param hints the hints to set */
    public final void setMaxHints(int hints) {
        this.maxHints = hints;
    }

    /** @param columns the columns to set */
    public final void setColumns(int columns) {
        this.columns = columns;
    }

    public void setWrongCount(int mistakes) {
        this.wrongCount = mistakes;
    }

    /** @param rows the rows to set */
    public final void setRows(int rows) {
        this.rows = rows;
    }

    /** @param sourceName the sourceName to set */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /** @param score */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /** @return the finished */
    public final boolean isFinished() {
        return finished;
    }

    /** {@inheritDoc} */

    @Override
    public boolean isValid() {
        // A config counts as valid only once it is marked solved.
        return solved;
    }

    /******************************** ACCESSORS ******************************************************/

    /** {@inheritDoc} */

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PuzzleConfig other = (PuzzleConfig) obj;
        if (solved != other.solved) {
            return false;
        }
        // Only two different non-null titles make the configs unequal; a null title on either side
        // passes this check.
        if (title != other.title && title != null && other.title != null
                && !title.equals(other.title)) {
            return false;
        }
        // The solved flags already matched, so scores are compared only when both sides are
        // solved.
        if (solved && score != other.score) {
            return false;
        }
        if (columns != other.columns) {
            return false;
        }
        if (this.rows != other.rows) {
            return false;
        }
        if (this.level != other.level) {
            return false;
        }
        if (this.timeLimit != other.timeLimit) {
            return false;
        }
        // If exactly one side has a word list, the configs are unequal.
        if (this.wordList == null && other.wordList != null || this.wordList != null
                && other.wordList == null) {
            return false;
        }
        // Different word lists are still accepted when either side's sourceName is Random, for
        // example two Random games of the same size and level.
        if (wordList != null && other.wordList != null && !wordList.equals(other.wordList)
                && !(sourceName != null && sourceName.equals("Random"))
                && !(other.sourceName != null && other.sourceName.equals("Random"))) {
            return false;
        }
        if (language != other.language) {
            return false;
        }

        return true;
    }

    /** {@inheritDoc} */

    @Override
    public void write(DataBuffer buffer) {
        super.write(buffer);
        // Each int goes out as one signed byte, so it must lie in -128..127 to round-trip; a
        // timeLimit of 200 would read back as -56. This order must match read exactly.
        buffer.writeByte((byte) columns);
        buffer.writeByte((byte) rows);
        buffer.writeByte((byte) level);
        buffer.writeByte((byte) maxHints);
        buffer.writeByte((byte) hintDelay);
        buffer.writeByte((byte) timeLimit);
        buffer.writeString(wordList); // Write string
        buffer.writeBoolean(finished);
        // The language is stored as its ordinal, so reordering GridGenerationType changes what
        // read restores.
        buffer.writeByte((byte) language.ordinal());

        // Unused string slot
        buffer.writeString(null);

        // Write game mode
        buffer.writeInt(mode.ordinal());

        // Write 'solved' flag
        buffer.writeInt(solved ? 1 : 0);
    }

    /** {@inheritDoc} */

    @Override
    public void read(DataBuffer in) {

        // Mirrors write step for step after the superclass data; a field added to one must be
        // added at the same position in the other.
        super.read(in);
        this.columns = in.readByte();
        this.rows = in.readByte();
        this.level = in.readByte();
        this.maxHints = in.readByte();
        this.hintDelay = in.readByte();
        this.timeLimit = in.readByte();
        this.wordList = in.readString();
        this.finished = in.readBoolean();
        // A stored ordinal outside GridGenerationType.values() throws
        // ArrayIndexOutOfBoundsException.
        this.language = GridGenerationType.values()[in.readByte()];

        // Ignored
        in.readString();

        // Get game mode
        int ordinal = in.readInt();
        // A stored ordinal of 0 leaves mode unchanged, so the first PuzzleType is never applied
        // from the stream, and a config built with the no-argument constructor keeps a null mode.
        if (ordinal != 0) {
            this.mode = PuzzleType.values()[ordinal];
        }

        // Get 'solved' flag
        this.solved = in.readInt() == 1;

    }

    public int getMinWordLength() {
        return minWordLength;
    }

    public void setMinWordLength(int length) {
        minWordLength = length;
    }

    public int getMaxWordLength() {
        return maxWordLength;
    }

    public void setMaxWordLength(int length) {
        maxWordLength = length;
    }

    public String getSourceName() {
        return sourceName;
    }

    /** @return wordList */
    public final String getWordList() {
        return wordList;
    }

    /** @return the timeLimit */
    public final int getTimeLimit() {
        return timeLimit;
    }

    /** @return the gameMode */
    public PuzzleType getMode() {
        return mode;
    }

    /** @return the language */
    public final GridGenerationType getLanguage() {
        return language;
    }

    /** @return the stats */
    public final ShortArrayTriple getStats() {
        return stats;
    }

    /** @return the hintDelay */
    public final int getHintDelay() {
        return hintDelay;
    }

    /** @return the maxHints */
    public final int getMaxHints() {
        return maxHints;
    }

    /** @return the columns */
    public final int getColumns() {
        return columns;
    }

    /** @return the wrongCount */
    public int getWrongCount() {
        return wrongCount;
    }

    /** @return the rows */
    public final int getRows() {
        return rows;
    }

    public int getTimeLimitDefault() {
        return -1;
    }

    /**
     * @return the score
     */

    public int getScore() {
        return score;
    }
}
