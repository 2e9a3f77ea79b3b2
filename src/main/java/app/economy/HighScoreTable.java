package app.economy;

/**
 * The high scores of each difficulty level, one SlotTable per level (0 to 9). GameSettings keeps
 * them in the preferences.
 */
public class HighScoreTable {

    public static final int LEVEL_COUNT = 10;

    private static HighScoreTable instance;

    private SlotTable[] tables = new SlotTable[LEVEL_COUNT];

    private HighScoreTable() {
        for (int i = 0; i < LEVEL_COUNT; i++) {
            tables[i] = new SlotTable(SlotTable.defaultCapacity);
        }
    }

    public static HighScoreTable getInstance() {
        if (instance == null) {
            instance = new HighScoreTable();
        }
        return instance;
    }

    public SlotTable[] getTables() {
        return tables;
    }

    public SlotTable getTable(int level) {
        return tables[level];
    }

    /**
     * Returns the slot the score took in its level's table, or -1 when the table is full of
     * better scores.
     */
    public int addScore(int level, int score) {
        return tables[level].insert(score);
    }

    /**
     * The number of games scored, over all levels.
     */
    public int getCount() {
        int count = 0;
        for (SlotTable table : tables) {
            count += table.getInsertions();
        }
        return count;
    }
}
