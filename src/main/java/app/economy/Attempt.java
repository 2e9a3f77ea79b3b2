/*
 * Holds the progress of one play of a word set: counts of correct and total items, play time,
 * penalties, aids, coins and a status, and copies most changes into GameSettings as they happen.
 * The constructor restores these fields from the settings store only for an idle word set with a
 * nonzero game id; otherwise the attempt starts from its defaults. A snapshot is two byte arrays:
 * the common state from writeState and the subclass data from writeExtra. readBaseState and
 * readState read the common fields back. The lesson product is loaded lazily through loadLevel and
 * cached in level, and setCorrect reports progress to it; the text helpers build a bold-tagged
 * details view and paired label and value lists.
 */
package app.economy;

import app.catalog.AppInfo;
import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.GlobalContext;
import app.core.StringIds;
import app.iap.message.ProductBase;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.settings.DataBuffer;
import app.settings.GameSettings;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public abstract class Attempt {
    /**
     * Penalty scale for speed rounds, indexed by difficulty level; recordAnswer clamps higher
     * levels to the last entry, so level 9 and above use 2.0.
     */
    private static float[] speedMultipliers = new float[]{1.0f / 3.0f, 1.0f / 2.0f, 1.0f, 1.0f, 4.0f / 3.0f, 4.0f / 3.0f, 1.5f, 1.5f, 2.0f, 2.0f};

    protected String word;
    /**
     * Public and mutable; getBaseScore returns it, so changing it alters computeScore for every
     * attempt that does not override getBaseScore.
     */
    public static int baseScore = 10;
    private StatusRecord wordSet;
    protected int levelId = -1;
    private int lessonId;
    private long elapsedTime;
    private int wordIndex;
    protected int total;
    private int attempts;
    protected int correct;
    private int streak;
    private int mistakes;
    private long lastPlayed;
    private boolean marked;
    private boolean complete;
    protected int points;
    private ScoreRecord savedState;
    protected double ratio;
    /**
     * 1 is active, 2 pending and 3 locked, as read by isActive, isPending and isLocked; only
     * readState sets 3, when the stored status string is null.
     */
    private int status = 1;
    /**
     * Turned off for apps with currency, which makes recordAnswer ignore penalties.
     */
    private boolean tracking = true;
    private String progressText = "0/0";
    protected Random random = new Random();
    protected AppInfo settings;
    protected PreferenceStore prefs;
    private ProductBase level;
    private int lastIncrement;
    protected CurrencyWallet wallet;
    private GameSettings store;

    public Attempt(GameSettings gameSettings, StatusRecord wordSet) {
        this.store = gameSettings;
        this.wordSet = wordSet;
        this.word = wordSet.getTitle();
        prefs = PreferenceManager.getInstance().getDefaultPrefs();
        settings = GameCatalog.getSelectedApp();
        if (settings.hasCurrency) {
            wallet = CurrencyWallet.getInstance();
            tracking = false;
        }
        // Only an idle word set with a real game id restores its counters from the store; any
        // other keeps the defaults and stamps lastPlayed only when the set is running.
        if (!wordSet.isIdle() || gameSettings.getGameId() == 0) {
            if (wordSet.isRunning()) {
                lastPlayed = System.currentTimeMillis();
            }
            return;
        }
        elapsedTime = store.getCreationTime();
        this.marked = store.isGameStarted();
        this.lessonId = store.getPackId();
        // A stored pack id of -1 becomes 0, the value that hasLesson and loadLevel treat as no
        // lesson.
        if (lessonId == -1) {
            lessonId = 0;
        }
        // Loaded here so level is already cached when setCorrect runs, since setCorrect only
        // reports to a loaded product and does not load one itself.
        loadLevel();
        this.wordIndex = store.getGameNumInPack();
        this.attempts = store.getGameTime();
        this.ratio = store.getParTime();
        levelId = store.getGameDifficulty();
        streak = store.getAidsUsed();
        mistakes = store.getPenaltyTimeAdded();
        lastPlayed = store.getLastPlayedTime();
        points = store.getCoinsEarned();
    }

    /**
     * Appends the resource label, a colon, then the value in bold with a trailing space, e.g.
     * "Label: <B>12</B> ", preceded by a newline when newline is true.
     */
    public static void appendLabelInt(StringBuilder builder, int resourceId, int value, boolean newline) {
        appendResourceLabel(builder, resourceId, newline);
        builder.append("<B>");
        builder.append(value);
        builder.append("</B> ");
    }

    /**
     * Unlike appendLabelInt, places the label inside the bold tags and translates it through the
     * dictionary of the default locale.
     */
    public static void appendKeyedInt(StringBuilder builder, int resourceId, int value, boolean newline) {
        if (newline) {
            builder.append("\n");
        }
        builder.append("<B>");
        builder.append(AppContext.getInstance().getDictionary(GameCatalog.defaultLocale).translate(GlobalContext.platform.getString(resourceId)));
        builder.append(": ");
        builder.append(value);
        builder.append("</B> ");
    }

    public static void appendLabelString(StringBuilder builder, int resourceId, String value, boolean newline) {
        appendResourceLabel(builder, resourceId, newline);
        builder.append("<B>");
        builder.append(value);
        builder.append("</B> ");
    }

    /**
     * Same layout as appendLabelString, but with a literal label instead of a resource id.
     */
    public static void appendNamedString(StringBuilder builder, String label, String value, boolean newline) {
        appendLiteralLabel(builder, label, newline);
        builder.append("<B>");
        builder.append(value);
        builder.append("</B> ");
    }

    private static void appendResourceLabel(StringBuilder builder, int resourceId, boolean newline) {
        if (newline) {
            builder.append("\n");
        }
        builder.append(GlobalContext.platform.getString(resourceId));
        builder.append(": ");
    }

    private static void appendLiteralLabel(StringBuilder builder, String label, boolean newline) {
        if (newline) {
            builder.append("\n");
        }
        builder.append(label);
        builder.append(": ");
    }

    /**
     * In special categories the count shows the item in progress, one past correct but capped at
     * total: 4 of 10 gives "5/10", while 10 of 10 stays "10/10". Elsewhere the text is plain
     * correct/total.
     */
    private void updateProgressText() {
        String c = Integer.toString(CategoryChecks.isSpecialCategory(GameCatalog.getCurrentApp().categoryId) ? Math.min(correct + 1, total) : correct);
        String t = Integer.toString(total);
        progressText = c + "/" + t;
    }

    /**
     * Reuses one buffer, reset between the two writes, so the second array holds only the subclass
     * data; any exception yields null instead of a partial pair.
     */
    public PrefsAccess[] createSnapshots() {
        try {
            DataBuffer buf = new DataBuffer(200000);
            PrefsAccess[] components = new PrefsAccess[2];
            writeState(buf);
            components[0] = new PrefsAccess(buf.toByteArray());
            buf.reset();
            writeExtra(buf);
            components[1] = new PrefsAccess(buf.toByteArray());
            return components;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Progress is reported only once the high-score table for this level has at least 10
     * insertions.
     */
    public void requestHint(int i) {
        if (this.store.getHighScores().getTable(levelId).getInsertions() >= 10) {
            EventHub.notifyProgress(i, levelId);
        }
    }

    public void incrementAttempts() {
        attempts++;
        store.setGameTime(attempts);
    }

    /**
     * Fetches the lesson product once and caches it. With lessonId 0 nothing is fetched and null
     * is returned, since setLessonId clears the cache on every change.
     */
    public ProductBase loadLevel() {
        if (lessonId != 0 && level == null) {
            level = CatalogSource.getSourceFor(lessonId).getItem(lessonId);
        }
        return level;
    }

    public void addBonusPoints(int i) {
        points += i;
        store.setCoinsEarned(points);
    }

    public final void incrementStreak() {
        streak++;
        store.setAidsUsed(streak);
    }

    /**
     * A lesson whose product holds exactly one item counts as special; getKey applies the same
     * test.
     */
    public boolean isSpecialLevel() {
        if (lessonId == 0) {
            return false;
        }
        loadLevel();
        if (level.getItemCount() == 1) {
            return true;
        }
        return false;
    }

    /**
     * The penalty is added to both the play time and the mistake count. Example at level 8 with
     * i=9 in a speed round: 2.0*9=18, then halved to 9 outside the free edition. At level 0 with i=2: 0.66
     * truncates to 0, and outside the free edition the floor raises it to 1.
     */
    public void recordAnswer(int i, boolean isSpeedRound) {
        if (!tracking) {
            return;
        }
        int level = levelId;
        // Levels past the table use its last multiplier; a negative level skips the scaling but
        // still goes through the halving below.
        if (level >= speedMultipliers.length) {
            level = speedMultipliers.length - 1;
        }
        if (isSpeedRound && level >= 0) {
            i = (int) (speedMultipliers[level] * i);
        }
        // The floor of 1 applies only outside the free edition, so a free edition speed round can add 0.
        if (isSpeedRound && !GameCatalog.isFreeEdition) {
            i /= 2;
            if (i < 1) {
                i = 1;
            }
        }
        // The applied amount is also kept for getStepIncrement, and both totals are written to the
        // store right away.
        attempts += i;
        lastIncrement = i;
        mistakes += i;
        store.setGameTime(attempts);
        store.setPenaltyTimeAdded(mistakes);
    }

    /**
     * Layout read back by readState: a zero int, a timestamp, attempts, marked, correct, streak,
     * mistakes, a status string, points and the lesson multiplier (0 without a lesson). A pending
     * attempt writes its lastPlayed time and "F"; any other attempt writes the current time and
     * the total as text.
     */
    public void writeState(DataBuffer buf) {
        buf.writeInt(0);
        long value = System.currentTimeMillis();
        if (isPending()) {
            value = lastPlayed;
        }
        buf.writeLong(value);
        buf.writeInt(attempts);
        buf.writeBoolean(marked);
        buf.writeInt(correct);
        buf.writeInt(streak);
        buf.writeInt(mistakes);
        if (isPending()) {
            buf.writeString("F");
        } else {
            buf.writeString(Integer.toString(total));
        }
        buf.writeInt(points);
        if (level != null) {
            buf.writeInt(level.getMultiplier());
        } else {
            buf.writeInt(0);
        }
    }

    /**
     * Builds the details text entry by entry with the append helpers.
     */
    protected StringBuilder buildDetailsText(int i) {
        StringBuilder sb = new StringBuilder();
        Attempt.appendKeyedInt(sb, StringIds.difficultyLabel, levelId, false);
        boolean isKnownCategory = CategoryChecks.isKnownCategory(GameCatalog.getCurrentApp().categoryId);
        if (isKnownCategory) {
            int indx = StringIds.invalidText;
            if (wordSet.isValid()) {
                indx = StringIds.validText;
            }
            appendLabelString(sb, StringIds.validityLabel, GlobalContext.platform.getString(indx), true);
        }
        // The number line appears only for a positive i, and a lesson shows its wordIndex instead
        // of i.
        if (i > 0) {
            int indx = i;
            if (hasLesson()) {
                indx = wordIndex;
            }
            appendLabelInt(sb, StringIds.numberLabel, indx, true);
        }
        if (GameCatalog.getSelectedApp().categoryId == 33) {
            // For apps with category id 33, the category name comes from the word set's own kind.
            int categoryIndex = GameCatalog.indexOfId(GameCatalog.findByCode(getWordSet().getKind()).categoryId);
            appendLabelString(sb, StringIds.categoryLabel, GlobalContext.platform.getString((categoryIndex * 2) + 2), true);
        }
        if (hasLesson()) {
            int labelId = StringIds.packLabel;
            ProductBase pack = loadLevel();
            appendLabelInt(sb, labelId, pack.getProductNumber(), true);
        }
        appendLabelString(sb, StringIds.createdLabel, ShortDateFormatter.formatDateTime(elapsedTime), true);
        String str;
        if (lastPlayed > 0) {
            String df = ShortDateFormatter.formatDateTime(lastPlayed);
            str = df + " (" + LanguageManager.getInstance().getLanguageBundle().formatDate(new Date(lastPlayed)) + ")";
        } else {
            str = GlobalContext.platform.getString(StringIds.neverPlayedText);
        }
        appendLabelString(sb, StringIds.lastPlayedLabel, str, true);
        if (GameCatalog.getSelectedApp().hasLocalizedTitle) {
            Dictionary localeData = AppContext.getInstance().getDictionary(wordSet.getTitle());
            Dictionary defLocaleData = AppContext.getInstance().getDictionary(GameCatalog.defaultLocale);
            String pack = GlobalContext.platform.getString(localeData.getNameResId());
            // The language name's first letter is uppercased with the default locale's dictionary
            // when it starts in lowercase.
            if (Character.isLowerCase(pack.charAt(0))) {
                pack = defLocaleData.toUpperChar(pack.charAt(0)) + pack.substring(1);
            }
            appendLabelString(sb, StringIds.languageLabel, pack, true);
        }
        if (CategoryChecks.isPremiumCategory(GameCatalog.getSelectedApp().categoryId)) {
            appendLabelString(sb, StringIds.titleLabel, wordSet.getLabel(), true);
        } else if (wordSet.getTitle().equals("en")) {
            appendNamedString(sb, "Spelling", wordSet.getLabel(), true);
        }
        appendLabelInt(sb, getLabelId(), correct, true);
        appendLabelInt(sb, getTotalLabelId(), total, true);
        if (settings.hasCurrency) {
            appendLabelInt(sb, StringIds.coinsLabel, points, true);
            int score = computeBonus();
            // No bonus is shown while pending, or for a locked attempt that has every item
            // correct.
            if (isPending() || (isLocked() && total == correct)) {
                appendLabelInt(sb, StringIds.bonusLabel, 0, true);
            } else {
                String bonusText = Integer.toString(score);
                int base = getBaseScore();
                if (base > 0) {
                    bonusText = bonusText + ", " + GlobalContext.platform.getString(StringIds.baseBonusText) + " " + base;
                }
                appendLabelString(sb, StringIds.bonusLabel, bonusText, true);
            }
        }
        // Integer percentage, e.g. 7 of 10 gives 70; a complete count reads 99 unless the attempt
        // is pending.
        int percentage = total == 0 ? 0 : (correct * 100) / total;
        if (total == correct && !isPending()) {
            percentage = 99;
        }
        appendLabelString(sb, StringIds.progressLabel, percentage + "%", true);
        if (!settings.hasCurrency) {
            appendLabelInt(sb, StringIds.penaltyLabel, mistakes, true);
            appendLabelInt(sb, StringIds.aidsLabel, streak, true);
        }
        // attempts holds the play time, shown here as minutes and seconds.
        appendLabelString(sb, StringIds.timeLabel, ShortDateFormatter.formatMinutesSeconds(attempts, false), true);
        return sb;
    }

    /**
     * Reads creation time, level id and total, in that order; total is not part of the writeState
     * layout.
     */
    public void readBaseState(DataBuffer buf) {
        elapsedTime = buf.readLong();
        levelId = buf.readInt();
        total = buf.readInt();
    }

    /**
     * Mirrors writeState; the leading int and the trailing multiplier are read only to stay
     * aligned and are then discarded.
     */
    public void readState(DataBuffer buf) {
        buf.readInt();
        lastPlayed = buf.readLong();
        long now = System.currentTimeMillis();
        // discard timestamps in the future or more than 60 years old
        if (lastPlayed < 0 || lastPlayed > now || now - lastPlayed > 60l * 60l * 24l * 1000l * 365l * 60l) {
            lastPlayed = 0;
        }
        attempts = buf.readInt();
        marked = buf.readBoolean();
        correct = buf.readInt();
        // A correct count outside 0 to 200 is reset to 0.
        if (correct < 0 || correct > 200) {
            correct = 0;
        }
        streak = buf.readInt();
        mistakes = buf.readInt();
        String st = buf.readString();
        // A non-null string sets pending for "F" and active for anything else; the total written
        // there is not parsed back.
        if (st != null) {
            setPending(st.equals("F"));
        } else {
            status = 3;
        }
        points = buf.readInt();
        buf.readInt();
    }

    /**
     * Only currency apps pay for hints, and the wallet exists only for them.
     */
    public void showHint(int i, String reason) {
        if (settings.hasCurrency) {
            wallet.spend(i, true, "HINT", reason, true);
        }
    }

    /**
     * Values up to 20 stay unchanged. From 21 to 100 they round to the nearest 5, with remainders
     * of 3 or more going up (22 to 20, 23 to 25). Above 100 they round to the nearest 10, with 5
     * or more going up (104 to 100, 105 to 110).
     */
    public int roundValue(int i) {
        if (i > 20) {
            if (i > 100) {
                int mod = i % 10;
                i = (i / 10) * 10;
                if (mod >= 5) {
                    i += 10;
                }
            } else {
                int mod = i % 5;
                i = (i / 5) * 5;
                if (mod >= 3) {
                    i += 5;
                }
            }
        }
        return i;
    }

    /**
     * Key forms: "P" plus the product number for a one-item lesson, product number "#" wordIndex
     * for other lessons (e.g. "12#3"), and "#" plus getMaxValue without a lesson.
     */
    public String getKey() {
        loadLevel();
        if (level != null) {
            if (level.getItemCount() == 1) {
                return "P" + level.getProductNumber();
            }
            return level.getProductNumber() + "#" + wordIndex;
        }
        return "#" + getMaxValue();
    }

    /**
     * Only apps that use a ratio scale i by d; others return i unchanged.
     */
    public double scaleValue(int i, double d) {
        if (settings.usesRatio) {
            return i * d;
        }
        return i;
    }

    /**
     * Reports the play time and stores it as a high score for the level, returning the store's
     * result; a negative level records nothing and returns -1.
     */
    public int finishAttempt() {
        if (levelId >= 0) {
            EventHub.notifyCount(attempts, levelId);
            return store.saveHighScore(levelId, attempts);
        }
        return -1;
    }

    /**
     * Rounds the tier-scaled value up: in a ratio app with a tier factor of 1.5, 5 gives 7.5 and
     * returns 8.
     */
    public int scaledCeil(int i) {
        return (int) Math.ceil(scaleValue(i, TierConfig.mapTier(levelId)));
    }

    /**
     * Total, level and creation time come from the record only while the word set is unfinished,
     * and a negative i leaves both total and correct alone. setTotal runs before setCorrect so the
     * rating sent to the lesson uses the new total; the rounded score becomes the par time before
     * the game is saved.
     */
    public void applyState(ScoreRecord scoreRecord, int i) {
        if (!wordSet.isFinished()) {
            if (i >= 0) {
                setTotal(i);
            }
            levelId = scoreRecord.getRank();
            elapsedTime = scoreRecord.getTimestamp();
        }
        if (i >= 0) {
            setCorrect(0);
        }
        savedState = scoreRecord;
        ratio = scoreRecord.getScore();
        store.setParTime((int) Math.round(ratio));
        wordSet.setTitle(word);
        store.saveGame(wordSet, this);
        store.setGameDifficulty(levelId);
    }

    /**
     * Average of the level's high-score table, or 0 for levels outside 0 to 9.
     */
    public int getLevelScore() {
        return (levelId < 0 || levelId > 9) ? 0 : store.getHighScores().getTable(levelId).average();
    }

    /**
     * Sets both the flag stored through the settings store and the in-memory complete flag.
     */
    public final void markComplete() {
        marked = true;
        store.markGameStarted();
        complete = true;
    }

    /**
     * When a product is loaded, also sends it the new count and a rating: 3 of 4 rates 0.75, and a
     * full count rates 0.99 unless pending.
     */
    public void setCorrect(int correct) {
        this.correct = correct;
        if (level != null) {
            level.onTransition(wordIndex, correct);
            double ratio = correct * 1.0 / total;
            if (correct == total && !isPending()) {
                ratio = 0.99;
            }
            level.onRatingChange(wordIndex, ratio);
        }
        updateProgressText();
    }

    /**
     * When both values change, set total first, since setCorrect divides by it.
     */
    public void setTotal(int i) {
        total = i;
        updateProgressText();
    }

    /**
     * Tiers 1 and 2 have their own texts; no lesson, or any other tier, gets the default text.
     */
    public String getStatusText() {
        loadLevel();
        if (level == null) {
            return GlobalContext.platform.getString(StringIds.tierDefaultText);
        }
        switch (level.getTier()) {
            case 1:
                return GlobalContext.platform.getString(StringIds.tierOneText);
            case 2:
                return GlobalContext.platform.getString(StringIds.tierTwoText);
            default:
                return GlobalContext.platform.getString(StringIds.tierDefaultText);
        }
    }

    /**
     * Clears the cached product so loadLevel fetches the one for the new id.
     */
    public void setLessonId(int productId) {
        lessonId = productId;
        level = null;
        loadLevel();
    }

    public void onLoad() {
    }

    public abstract boolean readExtra(DataBuffer buf);

    /**
     * Each step adds a display label to labels and its matching value to fields, so both lists
     * stay the same length. For currency apps without a lesson the level comes before the
     * last-played date; for other apps it comes after.
     */
    public void fillSummary(ArrayList<String> labels, ArrayList<Object> fields) {
        if (settings.categoryId == 33) {
            labels.add(wordSet.getKind());
            fields.add(wordSet.getKind());
        }
        if (GameCatalog.isTablet) {
            labels.add(wordSet.getTitle());
            fields.add(wordSet.getTitle());
        }
        if (!hasLesson()) {
            if (settings.hasCurrency) {
                Integer lvlInt = levelId;
                labels.add(lvlInt.toString());
                fields.add(lvlInt);
            } else {
                labels.add(ShortDateFormatter.formatDate(elapsedTime));
                fields.add(elapsedTime);
            }
        }
        if (lastPlayed > 0) {
            labels.add(LanguageManager.getInstance().getLanguageBundle().formatDate(new Date(lastPlayed)));
        } else {
            labels.add(GlobalContext.platform.getString(StringIds.neverPlayedText));
        }
        fields.add(lastPlayed);
        if (!hasLesson() && !settings.hasCurrency) {
            Integer lvlInt = levelId;
            labels.add(lvlInt.toString());
            fields.add(lvlInt);
        }
        // Unlike buildDetailsText, only an exact 100 is lowered to 99, and only for an active
        // attempt.
        int percentage = total == 0 ? 0 : (correct * 100) / total;
        if (percentage == 100 && isActive()) {
            percentage = 99;
        }
        labels.add(percentage + "%");
        fields.add(percentage);
        if (hasLesson()) {
            updateProgressText();
            labels.add(getProgressText());
            // The paired value packs total and correct into one number: 7 of 10 gives 10007.
            fields.add((total * 1000) + correct);
        }
        if (settings.hasCurrency) {
            int score = computeBonus();
            labels.add(Integer.toString(score));
            fields.add(score);
        }
    }

    public boolean isAvailable() {
        return true;
    }

    public abstract int getMaxValue();

    public String getProgressText() {
        return progressText;
    }

    public int getOffset() {
        return 0;
    }

    public int getCorrect() {
        return correct;
    }

    public abstract int getLabelId();

    public int getTotal() {
        return total;
    }

    public abstract int getTotalLabelId();

    public final String getWord() {
        return word;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    public void saveLastPlayed() {
        store.setLastPlayedTime(lastPlayed);
    }

    public final int getAttempts() {
        return attempts;
    }

    public int getLessonId() {
        return lessonId;
    }

    public StatusRecord getWordSet() {
        return wordSet;
    }

    public int getStepIncrement() {
        return lastIncrement;
    }

    public int getMistakes() {
        return mistakes;
    }

    public final GameSettings getStore() {
        return store;
    }

    public final boolean isMarked() {
        return marked;
    }

    public boolean isComplete() {
        return complete;
    }

    public final boolean isLocked() {
        return status == 3;
    }

    public final boolean isPending() {
        return status == 2;
    }

    public final boolean isActive() {
        return status == 1;
    }

    public final int getStreak() {
        return streak;
    }

    public abstract boolean isAnswerable();

    public abstract void writeExtra(DataBuffer buf);

    public boolean hasLesson() {
        return lessonId != 0;
    }

    public boolean hasSavedState() {
        return savedState != null;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getPrimaryText() {
        return this.wordSet.getKind();
    }

    public void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
    }

    /**
     * Switches only between active and pending; the locked status comes only from readState.
     */
    public void setPending(boolean b) {
        status = b ? 2 : 1;
    }

    public int getPoints() {
        return points;
    }

    /**
     * Example: total 12, offset 0, 3 levels and base 10 give 12*3+10 = 46.
     */
    public int computeScore() {
        return ((total - getOffset()) * getLevelCount()) + getBaseScore();
    }

    public int getBaseScore() {
        return baseScore;
    }

    public abstract int getLevelCount();

    /**
     * The score still to be earned: a score of 46 with 20 points already taken leaves 26.
     */
    public int computeBonus() {
        return computeScore() - points;
    }

    @Override
    public String toString() {
        return "";
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public final void setWord(String word) {
        this.word = word;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLastPlayed(long l) {
        lastPlayed = l;
    }

    public final void setAttempts(int a) {
        attempts = a;
    }

    public String toDetailText(int i) {
        return buildDetailsText(i).toString();
    }

    public void setStepIncrement(int increment) {
        this.lastIncrement = increment;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
