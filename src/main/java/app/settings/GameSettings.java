/*
 * Reads and writes game state and user preferences through the inherited prefs store, and builds
 * rows for the settings page. Current-game keys are scoped by the prefix field. Most other flags,
 * purchase id lists, transactions and scrambled values sit under defaultText, and high scores use
 * bare high_score keys. saveGame writes a whole Attempt and StatusRecord at once, while single
 * getters and setters read or patch one key each. loadLanguage reloads the shared HighScoreTable
 * before restoring a record's language and country. Integer lists travel as IntArrayCodec strings,
 * and only some writers call commit() themselves.
 */
package app.settings;

import app.bytes.IntArrayCodec;
import app.catalog.CountryRegistry;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.economy.Attempt;
import app.economy.CatalogSource;
import app.economy.CounterSlot;
import app.economy.HighScoreTable;
import app.economy.ItemFactory;
import app.economy.SlotTable;
import app.economy.StatusRecord;
import app.graphics.Color;
import app.iap.message.ProductBase;
import app.screen.AdRequestHelper;
import app.screen.PolicyScreen;
import java.util.ArrayList;

public abstract class GameSettings extends PreferenceBase {
    /**
     * Ascending table of 21 point sizes, from 8 to 60.
     */
    public static final int[] FONT_SIZES = {8, 10, 11, 12, 14, 15, 16, 18, 20, 21, 22, 24, 26, 28, 30, 32, 36, 40, 45, 50, 60};
    /**
     * Null until getButtonColor first needs it, then created there and reused.
     */
    protected ColorChoices themeStore;
    /**
     * Shared HighScoreTable instance; loadHighScores fills it from preferences and saveHighScore
     * writes its tables back.
     */
    protected HighScoreTable highScores = HighScoreTable.getInstance();

    public GameSettings(String name) {
        super(name);
    }

    /**
     * Reads an IntArrayCodec string stored under defaultText + key and logs the decoded ids. A
     * missing key yields an empty array rather than null. It serves the two id lists that
     * saveGameIds writes.
     */
    private int[] loadPurchasedPacks(String key) {
        String data = prefs.getString(defaultText + key, null);
        if (data == null) {
            System.out.println("Persisted Packs Purchased = []");
            return new int[0];
        }
        int[] result = IntArrayCodec.decode(data);
        System.out.print("Persisted Packs Purchased = [");
        boolean start = true;
        for (int i : result) {
            // A comma goes before every element but the first, so ids 3 and 7 print as [3,7].
            if (start) {
                start = false;
            } else {
                System.out.print(',');
            }
            System.out.print(i);
        }
        System.out.println("]");
        return result;
    }

    // The value is stored twice, scrambled differently; readEncodedPair yields 0 if the two disagree.
    private void saveEncodedPair(String keyA, String keyB,
                                 int value, int scale, int multA, int addB, int multB) {
        // With saveWordEncoding's constants, a value v becomes ((v + 237) * 499) XOR the first
        // mask in keyA and ((v + 173) * 283) XOR the second in keyB. The round trip holds only
        // while each product fits in an int; once it wraps, decoding no longer recovers v.
        prefs.putInt(defaultText + keyA, (value + scale) * multA ^ 0x106d643d);
        prefs.putInt(defaultText + keyB, (value + addB) * multB ^ 0x332d3055);
    }

    /**
     * Walks every catalog source and keeps the product id of each item, for the given flag, whose
     * item count is positive. The ids are stored as one IntArrayCodec string. An empty selection
     * is still written, replacing any earlier list under that key.
     */
    private void saveGameIds(String key, boolean flag) {
        ArrayList<Integer> collected = new ArrayList<>();
        for (CatalogSource source : CatalogSource.getAllSources()) {
            for (ProductBase item : source.getItemsFor(flag)) {
                if (item.getItemCount() > 0) {
                    collected.add(item.getProductId());
                }
            }
        }
        int[] ids = new int[collected.size()];
        for (int i = 0; i < collected.size(); i++) {
            ids[i] = collected.get(i);
        }
        String encoded = IntArrayCodec.encode(ids);
        prefs.putString(defaultText + key, encoded);
    }

    /**
     * Writes to prefixed currentGame keys whose names differ from the getters. getMaxValue goes to
     * gameId, getWordIndex to gameNumInPack, getElapsedTime to creationTime and getLessonId to
     * packId. isMarked goes to game_started, getStreak to aids_used, getMistakes to
     * penalty_time_added, getPoints to coins_earned and getAttempts to gameTime. The single
     * getters below read these keys back.
     */
    public void saveGame(StatusRecord record, Attempt attempt) {
        String key = "currentGame.gameId";
        // An empty prefix leaves the key bare, which is the same string plain concatenation gives;
        // setGameId and getGameTime use that shorter form for their keys.
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        // gameId is kept as a long, and getGameIdFor narrows it back to int.
        prefs.putLong(key, attempt.getMaxValue());
        key = "currentGame.gameNumInPack";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, attempt.getWordIndex());
        key = "currentGame.creationTime";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putLong(key, attempt.getElapsedTime());
        key = "currentGame.lastPlayedTime";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putLong(key, attempt.getLastPlayed());
        key = "currentGame.packId";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putLong(key, attempt.getLessonId());
        key = "currentGame.langCode";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        // The record's title is kept under langCode and its label under countryCode, the two keys
        // loadLanguage restores.
        prefs.putString(key, record.getTitle());
        key = "currentGame.countryCode";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        // On the SWING platform a null label is stored as an empty string; on other platforms the
        // label is handed to putString as it is.
        if (record.getLabel() == null && GlobalContext.platform.getPlatform() == Platform.SWING) {
            prefs.putString(key, "");
        } else {
            prefs.putString(key, record.getLabel());
        }
        key = "currentGame.game_started";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putBoolean(key, attempt.isMarked());
        key = "currentGame.aids_used";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, attempt.getStreak());
        key = "currentGame.penalty_time_added";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, attempt.getMistakes());
        key = "currentGame.coins_earned";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, attempt.getPoints());
        // Also records the game source from hasLesson through saveGameSource, partway through the
        // sequence of writes.
        this.saveGameSource(attempt.hasLesson());
        key = "currentGame.gameTime";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, attempt.getAttempts());
    }
    /**
     * Reads the list saveSpecialChecksums writes under the same key.
     */
    public int[] getSpecialChecksums1() {
        return loadPurchasedPacks("specialChecksums");
    }

    /**
     * One-time switch that returns at once when the migrated flag is set. For a selected app whose
     * categoryId is not 33, it sets the flag, turns the old-style preference on and clears
     * GameCatalog.locked, matching how addOldStyleUiSetting derives locked. For category 33
     * nothing is written, so the check repeats on every call.
     */
    public void migrateOldStyleUi() {
        if (prefs.getBoolean(PreferenceBase.getDefaultText() + "preferences.old_style_user_interface_migrated", false))
            return;
        int installedId = GameCatalog.getSelectedApp().categoryId;
        if (installedId != 33) {
            prefs.putBoolean(PreferenceBase.getDefaultText() + "preferences.old_style_user_interface_migrated", true);
            prefs.putBoolean(PreferenceBase.getDefaultText() + "preferences.old_style_user_interface", true);
            GameCatalog.locked = false;
        }
    }

    public boolean isClockHidden() {
        return prefs.getBoolean(PreferenceBase.getDefaultText() + "preferences.hideClock", false);
    }

    public int getNumDailyAwards() {
        String numDailyAwardsKey = prefix.length() > 0 ? prefix + "num_daily_awards" : "num_daily_awards";
        // setNumDailyAwards stores a long, narrowed to int here; an absent key reads as 0.
        return (int) prefs.getLong(numDailyAwardsKey, 0);
    }

    public void setPackZoomView(boolean packZoom) {
        String key = prefix + "pack_zoom_view";
        prefs.putBoolean(key, packZoom);
        // The commit happens before trackZoom reports the choice.
        prefs.commit();
        trackZoom(packZoom);
    }

    protected SettingsValue addLanguageSetting(SettingsGroup group) {
        // Fetches the country setting for these settings and sizes the choice columns of the
        // static LanguageManager.countrySetting for the current screen. Only then is the fetched
        // setting added to the group.
        SettingsValue result = LanguageManager.getInstance().getCountrySetting(this);
        applyScreenSize(GlobalContext.platform.getScreenMetrics());
        group.addItem(result);
        return result;
    }

    /**
     * Adds the page's first group: the interface language, the country when the app offers
     * several, the user-interface style and the hint confirmation.
     */
    public void bindMainOptions(SettingsPage page, boolean withCountry) {
        SettingsGroup main = buildMenu();
        if (withCountry) {
            addLanguageSetting(main);
        }
        addOldStyleUiSetting(main);
        addHintSetting(main);
        page.addGroup(main);
    }

    public void addPrivacySettings(final SettingsPage page) {
        SettingsGroup privacySettings = new SettingsGroup(StringIds.privacySettings);
        // The group is added to the page first and filled afterwards. The consent row appears only
        // when GameCatalog.filtered is set and the consent manager says privacy options are
        // required.
        page.addGroup(privacySettings);

        if (GameCatalog.filtered && GlobalContext.platform.getConsentManager().isPrivacyOptionsRequired()) {
            ConsentManagerSetting consentManager = new ConsentManagerSetting();
            privacySettings.addItem(new SettingsValue(StringIds.privacySettings, "privacySettingsNotUsed", consentManager));
        }

        // The two policy rows differ only in the flag handed to PolicyScreen.showPolicy: false for
        // the privacy policy, true for terms and conditions.
        PrivacyPolicySetting privacyPolicy = new PrivacyPolicySetting(false);
        privacySettings.addItem(new SettingsValue(StringIds.privacyPolicy, "privacyPolicyNotUsed", privacyPolicy));

        PrivacyPolicySetting privacyPolicy2 = new PrivacyPolicySetting(true);
        privacySettings.addItem(new SettingsValue(StringIds.termsAndConditions, "termsAndConditionsNotUsed", privacyPolicy2));
    }

    public void loadLanguage(StatusRecord record) {
        // High scores are reloaded first. Then the title comes from langCode, defaulting to "en",
        // and the country label from countryCode, defaulting to GameCatalog.currentLanguage. The
        // label is also turned into an id through CountryRegistry.idOfCountry.
        loadHighScores();
        String key = "currentGame.langCode";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        record.setTitle(prefs.getString(key, "en"));

        key = "currentGame.countryCode";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        String label = prefs.getString(key, GameCatalog.currentLanguage);
        record.setCodeAndLabel(CountryRegistry.idOfCountry(label), label);
    }

    public String getSelectedFont() {
        String selectedFont = prefs.getString(getDefaultText() + "preferences.selectedFont", null);
        // An absent name and an empty name both map to null, so callers see either a usable name
        // or null.
        return (selectedFont != null && selectedFont.length() != 0) ?
                selectedFont :
                null;
    }

    protected SettingsValue addOldStyleUiSetting(SettingsGroup group) {
        ToggleSetting toggleSetting = new ToggleSetting();
        // GameCatalog.locked is kept as the inverse of the old-style preference: it is set once
        // here, when the row is built, and again on each change.
        GameCatalog.locked = !prefs.getBoolean(defaultText + "preferences.old_style_user_interface", false);
        toggleSetting.setListener(new ChangeListener() {

            @Override
            public void onChanged(MenuProvider provider) {
                // Re-reads the stored preference instead of taking a value from the provider.
                GameCatalog.locked = !prefs.getBoolean(defaultText + "preferences.old_style_user_interface", false);
            }
        });
        SettingsValue value = new SettingsValue(StringIds.oldStyleUserInterface, defaultText + "preferences.old_style_user_interface", toggleSetting);
        group.addItem(value);
        return value;
    }

    /**
     * Restores each table i from three kinds of keys: high_score.i.num_games for the insertion
     * count, high_score.i.num for the slots used, and per-slot high_score.i.j and .when entries.
     * This is the layout saveHighScore writes. num defaults to -1, so a table that was never saved
     * reads no slots.
     */
    public void loadHighScores() {
        SlotTable[] tables = highScores.getTables();
        for (int i = 0; i < tables.length; i++) {
            int insertions = prefs.getInt("high_score." + i + ".num_games", 0);
            int used = prefs.getInt("high_score." + i + ".num", -1);
            SlotTable table = tables[i];
            table.setInsertions(insertions);
            for (int j = 0; j < used; j++) {
                int score = prefs.getInt("high_score." + i + "." + j, -1);
                int time = prefs.getInt("high_score." + i + "." + j + ".when", 0);
                // Reading stops at the first missing or non-positive score, so slots after a gap
                // are never restored; for example, stored scores 50, 0, 30 load only the 50.
                if (score <= 0) break;
                table.setSlot(j, score, time);
            }
        }
    }

    public void applyScreenSize(ScreenMetrics navigationBarState) {
        // The cast to ChoiceSetting throws ClassCastException if the country setting's type is any
        // other kind of choice.
        ChoiceList countryChoice = (ChoiceSetting) LanguageManager.countrySetting.getType();
        countryChoice.setPrimaryCount(2);
        // Two primary entries in every case; three secondary entries on a SMALL_PHONE screen and
        // four on any other.
        countryChoice.setSecondaryCount(navigationBarState.screenType == ScreenMetrics.ScreenType.SMALL_PHONE ? 3 : 4);
    }

    public void reset() {

    }

    public void onReset() {

    }

    public abstract void resetDatabases();

    public StatusRecord applyDefaultLanguage(StatusRecord r) {
        // Sets the record to the catalog's sort order and current language, then returns the same
        // record.
        r.setCodeAndLabel(GameCatalog.sortOrder, GameCatalog.currentLanguage);
        return r;
    }

    public void trackZoom(boolean packZoom) {
        GlobalContext.platform.getPreferences().setUserId("zoom", packZoom ? "big" : "small");
    }

    public String getExtraChecksums1() {
        String key = defaultText + "extraChecksums1";
        return prefs.getString(key, null);
    }

    public boolean[] getSelectedGenres() {
        String key = prefix + "preferences.selectedGenres";
        // The default enables genres 1 to 22 except 14 and 18, and leaves index 0 unset.
        String defaultValue = "1,2,3,4,5,6,7,8,9,10,11,12,13,15,16,17,19,20,21,22";
        String genresString = prefs.getString(key, defaultValue);
        // The result has GENRE_COUNT + 1 entries, indexed by genre number.
        return parseBooleanFlags(genresString, ItemFactory.GENRE_COUNT);
    }

    public void setLastPlayedTime(long lastPlayedTime) {
        String key = "currentGame.lastPlayedTime";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putLong(key, lastPlayedTime);
    }

    public void saveWordEncoding(int wordEncoding) {
        // Stores the value as the scrambled pair that getScale reads back, then commits.
        saveEncodedPair("wordEncoding", "letterList", wordEncoding, 0xED, 499, 0xAD, 0x11B);
        prefs.commit();
    }

    public int getGameDifficulty() {
        String gameDifficultyKey = prefix.length() > 0 ? prefix + "currentGame.gameDifficulty" : "currentGame.gameDifficulty";
        return prefs.getInt(gameDifficultyKey, 0);
    }

    public int getScale() {
        // Uses the same key pair and constants as saveWordEncoding.
        int stored = readEncodedPair("wordEncoding", "letterList", 0xED, 499, 0xAD, 0x11B);
        // With nothing stored, the selected app's defaultScale is used, times 4 when
        // aa.preferences.formerIOSACUser is true. Copies that disagree yield 0 rather than this
        // default.
        if (stored == Integer.MIN_VALUE) {
            stored = GameCatalog.getSelectedApp().defaultScale;
            if (prefs.getBoolean("aa.preferences.formerIOSACUser", false)) {
                stored *= 4;
            }
        }
        return stored;
    }

    public String getExtraChecksums2() {
        String key = defaultText + "extraChecksums2";
        return prefs.getString(key, null);
    }

    public int getGameNumInPack() {
        String key = "currentGame.gameNumInPack";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        return prefs.getInt(key, 0);
    }

    public boolean isGameStarted() {
        String key = "currentGame.game_started";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        // An absent key reads as true, so a game that was never saved counts as started.
        return prefs.getBoolean(key, true);
    }

    public abstract StatusRecord getCurrentGame();

    public abstract StatusRecord createStatusRecord(boolean flag);

    public long getNextVideoOfferTime() {
        String key = defaultText + "do_id";
        return prefs.getLong(key, 0);
    }

    public void setNextVideoOfferTime(long time) {
        String key = defaultText + "do_id";
        prefs.putLong(key, time);
    }

    public void saveGameSource(boolean isOld) {
        String key = "preferences.gameSource";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putString(key, isOld ? "1" : "2");
    }

    public long getBonusTime() {
        String key = defaultText + "ec_id";
        return prefs.getLong(key, 0);
    }

    public void setBonusTime(long time) {
        String key = defaultText + "ec_id";
        prefs.putLong(key, time);
    }

    public void setIosConsentDealtWith(boolean dealtWith) {
        String key = defaultText + "preferences.iosConsentDealtWith";
        prefs.putBoolean(key, dealtWith);
    }

    public void setGameDifficulty(int gameDifficulty) {
        String key = "currentGame.gameDifficulty";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, gameDifficulty);
    }

    public Transaction loadTransaction(String key) {
        // The local prefix hides the field: transaction keys live under defaultText + key + ".",
        // the layout saveTransaction writes.
        String prefix = defaultText + key + ".";
        String transId = prefs.getString(prefix + "trans_id", null);
        // A missing trans_id means there is no transaction; the other fields, when missing, become
        // null or 0.
        if (transId == null) {
            return null;
        }
        String reason = prefs.getString(prefix + "reason", null);
        String pricePaid = prefs.getString(prefix + "price_paid", null);
        long purchaseTime = prefs.getLong(prefix + "purchase_time_stamp", 0);
        return new Transaction(key, transId, reason, pricePaid, purchaseTime);
    }

    public int getPenaltyTimeAdded() {
        String key = "currentGame.penalty_time_added";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        return prefs.getInt(key, 0);
    }

    public int getTutorialRefusals() {
        String key = defaultText + "tutorial_refusals";
        return prefs.getInt(key, 0);
    }

    public int getParTime() {
        String key = "currentGame.parTime";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        return prefs.getInt(key, 0);
    }

    public void ensureButtonColor() {
        // Writes "Green" only when no colour is stored, so an existing choice is kept.
        if (prefs.getString(defaultText + "preferences.buttonColor", null) == null) {
            prefs.putString(defaultText + "preferences.buttonColor", "Green");
        }
    }

    public int getGameId() {
        // Delegates with the field prefix; getGameIdFor also accepts other prefixes.
        return getGameIdFor(this.prefix);
    }

    public int[] getSpecialChecksums2() {
        return loadPurchasedPacks("specialChecksums2");
    }

    public void setNumDailyAwards(int awards) {
        String key = prefix.length() > 0 ? prefix + "num_daily_awards" : "num_daily_awards";
        // Written as a long to match getNumDailyAwards, which reads a long.
        prefs.putLong(key, awards);
    }

    public void setPenaltyTimeAdded(int penaltyTimeAdded) {
        String key = "currentGame.penalty_time_added";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, penaltyTimeAdded);
    }

    public void saveSpecialChecksums2() {
        saveGameIds("specialChecksums2", true);
    }

    public void setGameSource(boolean isNewSource) {
        String key = "preferences.gameSource";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putString(key, isNewSource ? "1" : "2");
    }

    public boolean isIosConsentDealtWith() {
        String key = defaultText + "preferences.iosConsentDealtWith";
        return prefs.getBoolean(key, false);
    }

    public void setPlayerTier(int rating) {
        String key = "player_reit";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, rating);
    }

    public int getPlayerTier() {
        String key = "player_reit";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        return prefs.getInt(key, 0);
    }

    public void saveSpecialChecksums() {
        // Pairs with getSpecialChecksums1; saveSpecialChecksums2 does the same for flag true under
        // specialChecksums2.
        saveGameIds("specialChecksums", false);
    }

    public void setGameId(int id) {
        String key = prefix + "currentGame.gameId";
        // The int is widened to a long, the same type saveGame uses for this key.
        prefs.putLong(key, id);
    }

    public int getCoinsEarned() {
        String key = "currentGame.coins_earned";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        return prefs.getInt(key, 0);
    }

    public void saveReasons(ArrayList<String> reasons) {
        // Joins with commas and no escaping, so a reason that contains a comma reads back from
        // getReasons as several entries. An empty list is stored as an empty string.
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < reasons.size(); i++) {
            if (i != 0) {
                buffer.append(',');
            }
            buffer.append(reasons.get(i));
        }
        prefs.putString(defaultText + "reasons", buffer.toString());
    }

    public ArrayList<String> getReasons() {
        ArrayList<String> reasons = new ArrayList<>();
        String stored = prefs.getString(defaultText + "reasons", null);
        // Absent and empty storage both give an empty list, never a single empty entry.
        if (stored != null && stored.length() != 0) {
            String[] parts = stored.split(",");
            for (String reason : parts) {
                reasons.add(reason);
            }
        }
        return reasons;
    }

    public void markPackMenuOpened() {
        String key = defaultText + "has_opened_pack_menu";
        prefs.putBoolean(key, true);
        prefs.commit();
    }

    public long getCreationTime() {
        String key = "currentGame.creationTime";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        long result = prefs.getLong(key, 0);
        // A stored 0 or an absent key is replaced by the current time.
        if (result == 0) result = System.currentTimeMillis();
        return result;
    }

    public boolean hasOpenedCurrency() {
        String key = defaultText + "has_opened_currency";
        return prefs.getBoolean(key, false);
    }

    public void saveExtraChecksums(String id1, String id2) {
        String key = defaultText + "extraChecksums1";
        prefs.putString(key, id1);
        key = defaultText + "extraChecksums2";
        prefs.putString(key, id2);
        prefs.commit();
    }

    /**
     * Uses the same key layout as loadTransaction and commits straight away.
     */
    public void saveTransaction(Transaction transaction) {
        String prefix = defaultText + transaction.key + ".";
        prefs.putString(prefix + "trans_id", transaction.transactionId);
        prefs.putString(prefix + "reason", transaction.reason);
        prefs.putString(prefix + "price_paid", transaction.pricePaid);
        prefs.putLong(prefix + "purchase_time_stamp", transaction.purchaseTime);
        prefs.commit();
    }

    public boolean isDoNotConfirmHintUse() {
        String key = defaultText + "preferences.doNotConfirmHintUse";
        return prefs.getBoolean(key, false);
    }

    public int getPackViewFilter() {
        // The default 4 is the filter that setPackViewFilter reports as "work".
        return prefs.getInt(prefix + "pack_view_filter", 4);
    }

    public boolean hasOpenedPackMenu() {
        String key = defaultText + "has_opened_pack_menu";
        return prefs.getBoolean(key, false);
    }

    public int[] getWorkingData() {
        String key = defaultText + "workingData1";
        String stored = prefs.getString(key, null);
        // An empty array, not null, is returned when saveWorkingData has never stored anything.
        if (stored == null) {
            return new int[0];
        }
        int[] result = IntArrayCodec.decode(stored);
        return result;
    }

    public int getAidsUsed() {
        String key = "currentGame.aids_used";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        int aidsUsed = prefs.getInt(key, 0);
        return aidsUsed;
    }

    public int saveHighScore(int key, int score) {
        // addScore gives the slot the score took, or a negative value; in the negative case
        // nothing is written and that value is returned.
        int slot = highScores.addScore(key, score);
        if (slot < 0) return slot;
        SlotTable subtable = highScores.getTable(key);
        CounterSlot[] slots = subtable.getSlots();
        int count = 0;
        // Only the run of filled slots starting at index 0 is saved, and num records its length;
        // for example, three filled slots write entries 0 to 2 and num = 3. The insertion count
        // follows, then one commit.
        while (count < slots.length && slots[count] != null) {
            prefs.putInt("high_score." + key + "." + count, slots[count].value);
            prefs.putInt("high_score." + key + "." + count + ".when", slots[count].detail.getPacked());
            count++;
        }
        prefs.putInt("high_score." + key + ".num_games", subtable.getInsertions());
        prefs.putInt("high_score." + key + ".num", count);
        prefs.commit();
        return slot;
    }

    public int getPackId() {
        String key = "currentGame.packId";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        // saveGame stores this as a long; an absent key reads as -1, not 0.
        int lessonId = (int) prefs.getLong(key, -1);
        return lessonId;
    }

    /**
     * Settings row whose refreshView opens the policy screen over the current screen, passing its
     * flag through unchanged.
     */
    private class PrivacyPolicySetting extends SettingItem {
        boolean accepted;

        public PrivacyPolicySetting(boolean accepted) {
            this.accepted = accepted;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public void refreshView() {
            PolicyScreen.showPolicy(AdRequestHelper.instance.getCurrentScreen(), accepted);
        }
    }

    /**
     * Opens the platform consent manager's privacy options when one is available, and otherwise
     * shows the consentUnavailable notice.
     */
    private class ConsentManagerSetting extends SettingItem {
        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public void refreshView() {
            System.out.println("Display Consent Manager Settings");

            if (GlobalContext.platform.isConsentManagerAvailable()) {
                GlobalContext.platform.getConsentManager().showPrivacyOptions();
            } else {
                AdRequestHelper.instance.showNoticeById(StringIds.consentUnavailable);
            }
        }
    }

    public int getGameIdFor(String prefix) {
        String key = "currentGame.gameId";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        // The stored long is narrowed to int; an absent key reads as 0.
        return (int) prefs.getLong(key, 0);
    }

    public int getGameTime() {
        // Concatenates prefix directly, which gives the same key as the length-checked form that
        // saveGame uses.
        String key = prefix + "currentGame.gameTime";
        return prefs.getInt(key, 0);
    }

    public void setGameTime(int gameTime) {
        String key = prefix + "currentGame.gameTime";
        prefs.putInt(key, gameTime);
    }

    /**
     * Returns maxIndex + 1 flags, setting the index of each listed number; for example, "2,5" with
     * maxIndex 6 is true only at 2 and 5. Each part must parse as an int from 0 to maxIndex. An
     * empty input throws NumberFormatException, and a number beyond maxIndex throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean[] parseBooleanFlags(String input, int maxIndex) {
        String[] parts = input.split(",");
        boolean[] numbers = new boolean[maxIndex + 1];
        for (int i = 0; i < parts.length; i++) {
            numbers[Integer.parseInt(parts[i])] = true;
        }
        return numbers;
    }

    public long getDailyAwardTime() {
        // Unlike the do_id and ec_id times, this key is scoped by prefix, not by defaultText.
        String key = prefix + "ex_id";
        return prefs.getLong(key, 0);
    }

    public void setDailyAwardTime(long time) {
        String key = prefix + "ex_id";
        prefs.putLong(key, time);
    }

    public void setCoinsEarned(int coinsEarned) {
        String key = "currentGame.coins_earned";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, coinsEarned);
    }

    public long getLastPlayedTime() {
        String key = "currentGame.lastPlayedTime";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        long result = prefs.getLong(key, 0);
        // Falls back to the current time for 0 or absent, as getCreationTime does.
        if (result == 0) result = System.currentTimeMillis();
        return result;
    }

    /**
     * Spreads each item over four parallel entries at one position. Id and value go into two
     * IntArrayCodec arrays, the flag becomes "A" or "W", and the type becomes its first character,
     * or "P" when it is null or empty.
     */
    public void saveTempChecksums(ArrayList<ArrayGridStrategy> items) {
        int size = items.size();
        int[] values1 = new int[size];
        int[] values2 = new int[items.size()];
        StringBuilder types = new StringBuilder();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            ArrayGridStrategy item = items.get(i);
            values1[i] = item.id;
            values2[i] = item.value;
            types.append(item.flag ? "A" : "W");
            if (item.type == null || item.type.length() <= 0) {
                builder.append("P");
            } else {
                builder.append(item.type.charAt(0));
            }
        }
        String data1 = IntArrayCodec.encode(values1);
        String data2 = IntArrayCodec.encode(values2);
        prefs.putString(defaultText + "tempChecksums1", data1);
        prefs.putString(defaultText + "tempChecksums2", data2);
        prefs.putString(defaultText + "tempChecksums3", types.toString());
        prefs.putString(defaultText + "tempChecksums4", builder.toString());

    }

    public boolean areAnimationsEnabled() {
        return prefs.getBoolean(defaultText + "enableAnimations", true);
    }

    /**
     * Rebuilds items from the four parallel entries; an absent first entry gives an empty list.
     * When the first entry exists, the second and third are read as present with at least as many
     * positions.
     */
    public ArrayList<ArrayGridStrategy> getTempChecksums() {
        ArrayList<ArrayGridStrategy> data = new ArrayList<>();
        String raw1 = prefs.getString(defaultText + "tempChecksums1", null);
        if (raw1 == null) return data;
        int[] values1 = IntArrayCodec.decode(raw1);
        String raw2 = prefs.getString(defaultText + "tempChecksums2", null);
        int[] values2 = IntArrayCodec.decode(raw2);

        String raw3 = prefs.getString(defaultText + "tempChecksums3", null);

        String raw4 = prefs.getString(defaultText + "tempChecksums4", null);

        // Type characters decode 'P' to PACK and 'G' to GAME and anything else to null, so a saved
        // null or empty type comes back as PACK. A missing fourth entry leaves every type null.
        // For example, (7, 3, true, "GAME") is saved as 7, 3, 'A', 'G' and restored unchanged.
        for (int i = 0; i < values1.length; i++) {
            String type = null;
            if (raw4 != null) {
                if (raw4.charAt(i) == 'P') {
                    type = "PACK";
                } else if (raw4.charAt(i) == 'G') {
                    type = "GAME";
                }
            }
            data.add(new ArrayGridStrategy(values1[i], values2[i],
                    raw3.charAt(i) == 'A', type));

        }

        return data;
    }

    public boolean isPackZoomView() {
        String key = prefix + "pack_zoom_view";
        return prefs.getBoolean(key, true);
    }

    public void setAidsUsed(int aidsUsed) {
        String key = "currentGame.aids_used";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, aidsUsed);
    }

    public void setDoNotConfirmHintUse(boolean confirmHintUse) {
        String key = defaultText + "preferences.doNotConfirmHintUse";
        prefs.putBoolean(key, confirmHintUse);
    }

    // Returns Integer.MIN_VALUE when nothing is stored, 0 when the two copies disagree.
    public int readEncodedPair(String keyA, String keyB, int scale, int factorA,
                               int addend, int factorB) {
        int valueA = prefs.getInt(defaultText + keyA, 0);
        int valueB = prefs.getInt(defaultText + keyB, 0);
        // Missing keys read as 0, and only both copies being 0 counts as nothing stored.
        if (valueA == 0 && valueB == 0) return Integer.MIN_VALUE;

        // Undoes saveEncodedPair in reverse: XOR with the same mask, integer division by the
        // factor, then subtract the offset. For example, for v = 3 copy A holds 240 * 499 under
        // the mask, which decodes to 119760 / 499 - 237 = 3.
        int decodedA = (valueA ^ 0x106d643d) / factorA - scale;
        int decodedB = (valueB ^ 0x332d3055) / factorB - addend;
        return decodedA == decodedB ? decodedA : 0;
    }

    public void setParTime(int parTime) {
        String key = "currentGame.parTime";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putInt(key, parTime);
    }

    public void setPackViewFilter(int packViewFilter) {
        String key = prefix + "pack_view_filter";
        prefs.putInt(key, packViewFilter);
        prefs.commit();

        // After the commit, 2 is reported as "shop", 4 as "work" and any other value as "done",
        // under the user id key "filter".
        String filterValue = packViewFilter == 2 ? "shop" :
                (packViewFilter == 4 ? "work" : "done");
        GlobalContext.platform.getPreferences().setUserId("filter", filterValue);

    }

    public void saveWorkingData(int[] data) {
        String dataString = IntArrayCodec.encode(data);
        String key = defaultText + "workingData1";
        prefs.putString(key, dataString);
    }

    public void incrementTutorialRefusals() {
        // Starts from 0 when the key is absent, so the first call stores 1.
        int refusals = getTutorialRefusals();
        String key = defaultText + "tutorial_refusals";
        prefs.putInt(key, refusals + 1);
    }

    public HighScoreTable getHighScores() {
        return highScores;
    }

    public void addHintSetting(SettingsGroup group) {
        ToggleSetting availabilitySetting = new ToggleSetting();
        // The toggle is bound to the key that isDoNotConfirmHintUse and setDoNotConfirmHintUse
        // also use.
        SettingsValue setting = new SettingsValue(StringIds.doNotConfirmHintUse, defaultText + "preferences.doNotConfirmHintUse", availabilitySetting);
        group.addItem(setting);
    }

    public boolean isLangDictCombined() {
        // Inverts the stored lang_dict_country_seperate flag, so an absent key means combined.
        return !prefs.getBoolean(defaultText + "lang_dict_country_seperate", false);
    }

    public void markCurrencyOpened() {
        String key = defaultText + "has_opened_currency";
        prefs.putBoolean(key, true);
        prefs.commit();
    }

    public void markGameStarted() {
        String key = "currentGame.game_started";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        prefs.putBoolean(key, true);
    }

    public boolean isOldGameSource() {
        String key = "preferences.gameSource";
        if (prefix.length() > 0) {
            key = prefix + key;
        }
        // An absent key reads as "2", which gives false; only a stored "1" gives true, and a
        // non-numeric value makes parseInt throw.
        String value = prefs.getString(key, "2");
        return Integer.parseInt(value) == 1;
    }

    public Color getButtonColor() {
        // Builds the default ColorChoices on the first call, then looks up the stored selection
        // under preferences.buttonColor.
        if (themeStore == null) {
            themeStore = ColorChoices.createDefaultChoices();
        }
        return themeStore.getSelectedColor(defaultText + "preferences.buttonColor");
    }

}
