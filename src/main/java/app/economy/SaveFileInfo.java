package app.economy;

/**
 * One saved game as read from storage. primary holds the pieces of the game file and secondary
 * those of its state file; either is null when the file is missing or corrupt. Saves sort by id.
 */
public class SaveFileInfo implements Comparable<SaveFileInfo> {

    public int id;

    public int lessonId;

    public String packName;

    /**
     * Position of the game in its pack, or -1 when the game could not be loaded.
     */
    public int wordIndex;

    public PrefsAccess[] primary;

    public PrefsAccess[] secondary;

    /**
     * Set when the game was brought back from the archive to be played.
     */
    public boolean recordHistory;

    public long score;

    public int kind;

    public int limitLow;

    public int limitHigh;

    public SaveFileInfo(int id, int lessonId, String packName, int wordIndex, PrefsAccess[] primary,
                        PrefsAccess[] secondary, boolean recordHistory) {
        this.id = id;
        this.lessonId = lessonId;
        this.packName = packName;
        this.wordIndex = wordIndex;
        this.primary = primary;
        this.secondary = secondary;
        this.recordHistory = recordHistory;
    }

    public SaveFileInfo(int id, String packName) {
        this.id = id;
        this.packName = packName;
    }

    @Override
    public int compareTo(SaveFileInfo other) {
        return Integer.compare(id, other.id);
    }
}
