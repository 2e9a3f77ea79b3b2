/*
 * Carries one clue report as a server message of type BAD_CLUE; the caller fills in the puzzle,
 * grid, word and clue details through the setters.
 */
package app.economy;

import app.protocol.MessageType;
import app.protocol.ServerMessage;

/**
 * The user's report on a clue of a crossword (wrong clue or answer), sent to the game server.
 */
public class CrosswordReport extends ServerMessage {

    private String locale;

    private int puzzleId;

    private String appName;

    private String gridType;

    private String resultCode;

    private int wordOrder;

    private int spanIndex;

    private String answer;

    private String clue;

    /**
     * Takes no arguments, so each String field stays null and each int field stays 0 until its
     * setter is called.
     */
    public CrosswordReport() {
        // The message type is fixed here, so every report built by this class carries BAD_CLUE.
        super(MessageType.BAD_CLUE);
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setPuzzleId(int puzzleId) {
        this.puzzleId = puzzleId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setGridType(String gridType) {
        this.gridType = gridType;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setWordOrder(int wordOrder) {
        this.wordOrder = wordOrder;
    }

    public void setSpanIndex(int spanIndex) {
        this.spanIndex = spanIndex;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setClue(String clue) {
        this.clue = clue;
    }
}
