/*
 * Base screen for grid puzzle attempts. It copies the grid size and hint limit from a PuzzleConfig
 * at construction, holds the current Grid and implements the shared hint actions revealHint,
 * revealWord, showWrong and validate. These actions follow a common pattern: they get a count or a
 * permission from an overridable hook, call incrementStreak and markComplete, pass the result to
 * an on* callback and record a trackEvent under the category hint. The hooks shown here return 0
 * or false and the callbacks are empty, so subclasses supply the behaviour.
 */
package puzzle;

import app.bytes.ByteUtil;
import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.StringIds;
import dimension.DimensionIds;
import app.economy.Attempt;
import app.economy.GameMode;
import app.economy.TierConfig;
import app.keyboard2.Alphabet;
import app.keyboard2.AppContext;
import app.lists.PuzzleSession;
import app.screen.AdRequestHelper;
import app.settings.DataBuffer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for grid puzzle games.
 */
public abstract class PuzzleScreen extends Attempt {

    /**
     * Null until setBoard is called. getMaxValue tolerates null, but writeExtra, readExtra and
     * saveState dereference the board.
     */
    protected Grid board;
    /**
     * Holds the answers already recorded, grouped by each word's rawClue; only containsOrAdd reads
     * or fills it.
     */
    private HashMap<String, ArrayList<String>> wordsByKey = new HashMap<String, ArrayList<String>>();

    /******************************* METHODS **********************************/

    public PuzzleScreen(GridGameSettings settings, PuzzleConfig config, PuzzleSession layout) {
        super(settings, config);
        // The alphabet comes from the dictionary that AppContext returns for the config's title.
        dictionary = AppContext.getInstance().getDictionary(config.getTitle()).getAlphabet();
        // Size and hint limit are copied once here, so later changes to the config do not reach
        // these fields.
        columns = config.getColumns();
        rows = config.getRows();
        maxHints = config.getMaxHints();
        this.layout = layout;
    }

    /** {@inheritDoc} */

    @Override
    public int getMaxValue() {
        return board == null ? 0 : board.getAnswerCount();
    }

    /********************************** VARIABLES ********************************/

    protected Alphabet dictionary;

    protected int columns;

    protected int rows;

    protected int maxHints;

    protected PuzzleSession layout;

    /** {@inheritDoc} */

    @Override
    public int getLabelId() {
        return DimensionIds.LABEL_ID;
    }

    public void onValidated(int incorrect) {
    }

    public void onStart() {

    }

    public void onFinish() {

    }

    /** {@inheritDoc} */

    @Override
    public int getTotalLabelId() {
        return DimensionIds.TOTAL_LABEL_ID;
    }

    public void onRefresh() {
    }

    public int scaleForLevel(int duration) {
        // levelId serves as the factor; for example, level 0 halves the duration in apps that use
        // ratios.
        return scaleByFactor(duration, levelId);
    }

    protected String getHelpText() {
        return GlobalContext.platform.getString(StringIds.SHOW_WRONG_HELP) + ". "
                + GlobalContext.platform.getString(StringIds.SHOW_WRONG_HELP_DETAIL);
    }

    /**
     * Scales only in apps that use ratios: factor 0 halves, other factors multiply. The result is halved
     * again unless GameCatalog.filtered. Example: 40 with factor 3 gives 120, then 60 when
     * unfiltered. Integer division truncates, so 5 halved is 2.
     */
    public int scaleByFactor(int duration, int factor) {
        if (GameCatalog.getSelectedApp().usesRatio) {
            if (factor == 0) {
                duration /= 2;
            } else {
                duration *= factor;
            }
        }
        return TierConfig.scaleTime(GameCatalog.filtered ? duration : duration / 2);
    }

    public int getBonusHints() {
        return 0;
    }

    public int getBonusLabelId() {
        return DimensionIds.BONUS_LABEL_ID;
    }

    // Methods to be implemented

    public abstract void setEnabled(boolean enabled);

    public abstract int getPuzzleCount();

    public abstract int getMaxHints();

    public abstract int getHintCost();

    public abstract PuzzleConfig getPuzzleConfig();

    /****************************** ACCESSORS *****************************************/

    /** @return the board */
    public final Grid getBoard() {
        return board;
    }

    public int getHintLabelId() {
        return DimensionIds.HINT_LABEL_ID;
    }

    /** @return the columns */
    public final int getColumns() {
        return columns;
    }

    /** @return the rows */
    public final int getRows() {
        return rows;
    }

    /** @return the word count */
    public abstract int getWordCount();

    /** @return the extra word count */
    public int getExtraWordCount() {
        return 0;
    }

    /**
     * Cost is zero for a free puzzle config. Nothing happens while pending or while canRevealHint is false,
     * and it is false here unless overridden.
     */
    public void revealHint() {

        // The cost is worked out before the checks, and the cast assumes the word set is a
        // PuzzleConfig. onHintRevealed receives the cost but does nothing in this class.
        int cost = ((PuzzleConfig) getWordSet()).isFree() ? 0 : getHintCost();
        if (!isPending() && canRevealHint()) {
            incrementStreak();
            onHintRevealed(cost);
            GlobalContext.platform.getPreferences().trackEvent("hint", "extra_one");
            markComplete();
        }
    }

    /** @return true iff hint can be revealed */
    public boolean canRevealHint() {
        return false;
    }

    /** @return true iff wrong answers can be shown */
    public boolean canShowWrong() {
        return false;
    }

    /**
     * @return true if contains
     */
    public boolean containsOrAdd(GridWord word, String answer, boolean contains) {
        // With contains true this is a pure lookup that never creates or adds; with contains false
        // the answer is recorded unless it is already present. Example: a first call for clue A
        // with CAT and false creates A's list, adds CAT and returns false. Repeating it returns
        // true and adds nothing, and a true call for an unseen clue returns false.
        ArrayList<String> list = wordsByKey.get(word.rawClue);
        if (list == null) {
            if (!contains) {
                list = new ArrayList<String>();
                wordsByKey.put(word.rawClue, list);
            }
        } else if (list.contains(answer)) {
            return true;
        }
        if (!contains) {
            list.add(answer);
        }
        return false;
    }

    public void saveState(int boardLimit, int colLimit, int rowLimit) {
        GridGameSettings gameSettings = (GridGameSettings) getStore();
        // Each checksum goes into a ring of slots, in the slot after the last persisted one: with
        // last index 4 and boardLimit 5, the next slot is 0. All three limits must be positive, or
        // the modulo throws ArithmeticException.
        int index = (gameSettings.getLastIndexPersisted() + 1) % boardLimit;
        gameSettings.saveChecksum(ByteUtil.checksum(board.getBlockLayout()), index);

        // Update the secondary checksum if present
        short columnLayout[] = board.getColumnLayout();
        // Column and row layouts are optional; a null layout leaves its ring untouched.
        if (columnLayout != null) {
            int colIndex = (gameSettings.getLastShortTermIndexPersisted() + 1) % colLimit;

            gameSettings.saveShortTermChecksum(ByteUtil.checksum(columnLayout), colIndex);
        }

        short[] rowLayout = board.getRowLayout();
        if (rowLayout != null) {
            int rowIndex = (gameSettings.getLastGkChecksumIndex() + 1) % rowLimit;
            gameSettings.saveGkChecksum(ByteUtil.checksum(rowLayout), rowIndex);
        }
    }

    public void onHintRevealed(int cost) {
    }

    /** {@inheritDoc} */

    @Override
    public void writeExtra(DataBuffer out) {
        // Board state is written with GameMode.STATE, and readExtra returns whatever
        // board.readEmpty reports.
        board.writeState(out, GameMode.STATE);
    }

    public void onWrongShown(int incorrectCount) {
    }

    public abstract void loadBoard(Grid board);

    public int revealWord() {
        // countRevealable returns 0 here, so nothing happens and 0 is returned unless a subclass
        // overrides it.
        int word = countRevealable();
        if (word > 0) {
            onWordRevealed(word);
            incrementStreak();
            markComplete();
            GlobalContext.platform.getPreferences().trackEvent("hint", "reveal_word");
        }
        return word;
    }

    public int countRevealable() {
        return 0;
    }

    /** {@inheritDoc} */

    @Override
    public boolean readExtra(DataBuffer in) {
        return board.readEmpty(in);
    }

    @Override
    protected StringBuilder buildDetailsText(int decimalPlaces) {
        StringBuilder out = super.buildDetailsText(decimalPlaces);
        // Output grid size

        PuzzleConfig config = (PuzzleConfig) getWordSet();

        // Shown as columns x rows, for example 15 x 13.
        String dimensions = config.getColumns() + " x " + config.getRows();

        appendLabelString(out, StringIds.GRID_SIZE_LABEL, dimensions, true);
        return out;
    }

    public void onWordRevealed(int word) {

    }

    public void setBoard(Grid board) {
        this.board = board;
    }

    public void onAllCorrect(boolean allCorrect) {
    }

    public int showWrong() {
        // countWrong is asked without an account and without marking cells, and it returns 0 here
        // unless overridden.
        int errors = countWrong(false, false);
        if (errors > 0) {
            // The help notice appears only for free configs where the subclass allows showing
            // wrong answers and no modal is already open.
            if (((PuzzleConfig) getWordSet()).isFree() && canShowWrong() && !AdRequestHelper.instance.isModalOpen()) {
                AdRequestHelper.instance.showNotice(getHelpText());
            }
            incrementStreak();
        }
        // markComplete, onWrongShown and the event run even when no errors are found.
        markComplete();
        onWrongShown(errors);
        GlobalContext.platform.getPreferences().trackEvent("hint", "show_wrong");
        return errors;
    }

    public int countWrong(boolean hasAccount, boolean markWrong) {
        return 0;
    }

    public int countErrors() {
        return 0;
    }

    public void clearBoard() {
    }

    public void validateWord() {
    }

    public void resetBoard(boolean restore) {
    }

    public boolean isFinished() {
        return false;
    }

    public int getPenaltyUnit() {
        return 0;
    }

    public int getErrorPenalty() {
        return 0;
    }

    public int getWordScore() {
        return 0;
    }

    public int getMinScore() {
        return 0;
    }

    public int validate() {

        // Despite its name, correct holds the error count. A count of 0 calls setEnabled(true) and
        // logs validate_success. A count of 2, for example, calls incrementStreak, calls
        // setEnabled(false), logs validate_fail and returns 2.
        int correct = countErrors();
        if (correct > 0) {
            incrementStreak();
        }
        markComplete();
        // The word's check (CrosswordGame: locks a right word, marks the wrong letters).
        setEnabled(correct == 0);
        onValidated(correct);
        GlobalContext.platform.getPreferences().trackEvent("hint", (correct == 0 ? "validate_success" : "validate_fail"));
        return correct;
    }

    /** {@inheritDoc} */

    @Override
    public void fillSummary(ArrayList<String> labels, ArrayList<java.lang.Object> values) {
        super.fillSummary(labels, values);

        // The size is added only when there is no lesson: a 15 by 13 grid adds the label 15x13 and
        // the value 195.0.
        if (!hasLesson()) {
            PuzzleConfig config = (PuzzleConfig) getWordSet();
            labels.add(config.getColumns() + "x" + config.getRows());
            values.add(new Double(config.getColumns() * config.getRows()));
        }
    }
}
