/*
 * Builds the search settings screen: a header page created with the object and, on request, a page
 * of preference items stored under the same keys that SearchPreferences reads. createPage builds
 * that page from a PuzzleList, filling filter choices from the list's titles and words and
 * building a language choice that also fills languageNames. initDefaults and resetDefaults write
 * default values for those keys and commit them.
 */
package app.search;

import app.catalog.LanguageManager;
import app.core.GlobalContext;
import app.core.StringIds;
import app.economy.StatusRecord;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.lists.AppPreferences;
import app.lists.PuzzleList;
import app.settings.ChoiceSetting;
import app.settings.FilterableChoices;
import app.settings.PreferenceBase;
import app.settings.SettingsGroup;
import app.settings.SettingsPage;
import app.settings.SettingsValue;
import app.settings.ToggleSetting;
import dimension.DimensionIds;
import status.StatusCodes;

public class SearchSettingsScreen extends AppPreferences {
  /**
   * This field is built at construction by HeaderPage, whose constructor also assigns currentPage
   * to itself, and getExtraView returns it.
   */
  private SettingsPage currentPage = new HeaderPage();
  /**
   * Filled only by buildLanguageItem, so getLanguageNames returns null until a page has been built
   * from a non-null list.
   */
  private String[] languageNames;
  /**
   * Set to LanguageManager's current language each time a PreferenceListPage is built, and null
   * before that.
   */
  private String userId;

  public class HeaderPage extends SettingsPage {
    public HeaderPage() {
      SettingsGroup group = new SettingsGroup(StringIds.headerTitle);
      addSettings(group);
      addGroup(group);
      currentPage = this;
    }
  }

  public class PreferenceListPage extends SettingsPage {
    private SettingsValue wordOnlyItem;
    private SettingsValue languageItem;
    private SettingsValue placeTypeItem;
    private SettingsValue professionItem;
    private SettingsValue nationalityItem;

    /**
     * Builds one untitled group holding the rank choice and, only when savedLists is non-null, up
     * to three filter lists and a language choice, followed by the multi-word toggle.
     */
    public PreferenceListPage(PuzzleList savedLists) {
      userId = LanguageManager.getInstance().getCurrentLanguage();
      SettingsGroup group = new SettingsGroup(0);

      ChoiceSetting rankChoice = new ChoiceSetting();
      String format = GlobalContext.platform.getString(StatusCodes.wordCountFormat);
      int[] rankCount = AppContext.getInstance().getDictionary().frequencyLimits();
      // Every limit except the last becomes a choice whose value is its index. Labels use the same
      // rounding as SearchPreferences.formatWordRank, so 1500 gives 1.5K.
      for (int i = 0; i < rankCount.length - 1; i++) {
        String suffix = rankCount[i] % 1000 != 0 ? ".5" : "";
        String title = format.replace("%,d", Integer.toString(rankCount[i] / 1000) + suffix + "K");
        rankChoice.addIntValueChoice(title, i);
      }
      // The value 10 matches the default written by saveDefaults and the fallback
      // SearchPreferences uses when nothing is stored.
      rankChoice.addIntChoice(StatusCodes.allWordsTitle, 10);
      group.addItem(new SettingsValue(StringIds.standardWordRankTitle,
          PreferenceBase.getDefaultText() + "preferences.standardWordRank", rankChoice));

      // Each list item writes to the preference key that SearchPreferences reads for the matching
      // filter, so selections made here feed its refresh.
      if (savedLists != null) {
        if (savedLists.getPuzzleTitles() != null) {
          FilterableChoices choiceList = new FilterableChoices();
          professionItem =
              new SettingsValue(DimensionIds.professionTitle,
                  PreferenceBase.getDefaultText() + "preferences.selectedLocalProfession",
                  choiceList);
          ((FilterableChoices) professionItem.getType()).setValues(savedLists.getPuzzleTitles());
          group.addItem(professionItem);
        }
        if (savedLists.sortedTitles != null) {
          FilterableChoices choiceList = new FilterableChoices();
          nationalityItem =
              new SettingsValue(DimensionIds.nationalityTitle,
                  PreferenceBase.getDefaultText() + "preferences.selectedLocalNationality",
                  choiceList);
          group.addItem(nationalityItem);
          ((FilterableChoices) nationalityItem.getType()).setValues(savedLists.sortedTitles);
        }
        if (savedLists.counts != null) {
          placeTypeItem =
              new SettingsValue(DimensionIds.placeTypeTitle,
                  PreferenceBase.getDefaultText() + "preferences.selectedLocalPlaceType",
                  new FilterableChoices());
          ((FilterableChoices) placeTypeItem.getType()).setValues(savedLists.words);
          group.addItem(placeTypeItem);
        }
        buildLanguageItem(savedLists.title);
        group.addItem(languageItem);
      }
      wordOnlyItem =
          new SettingsValue(StatusCodes.knownMultiWordOnlyTitle,
              PreferenceBase.getDefaultText() + "preferences.knownMultiWordOnly",
              new ToggleSetting());
      group.addItem(wordOnlyItem);
      addGroup(group);
    }

    /**
     * Offers a default entry with value 99, the list's own language with value 0, and each of the
     * six fixed languages except the list's own, valued by its id from ids. codes, ids and
     * languageIds must stay aligned by position.
     */
    private void buildLanguageItem(String language) {
      ChoiceSetting languageChoices = new ChoiceSetting();
      String[] codes = new String[]{"en", "fr", "de", "it", "la", "es"};
      int[] ids = new int[]{3, 5, 4, 6, 7, 8};
      int[] languageIds = new int[]{StringIds.englishTitle, StringIds.frenchTitle,
          StringIds.germanTitle, StringIds.italianTitle, StringIds.latinTitle,
          StringIds.spanishTitle};

      // Keep all languages in array
      languageNames = new String[codes.length];
      languageChoices.addTextChoice(GlobalContext.platform.getString(StringIds.defaultLanguageTitle),
          Integer.toString(99));

      // The dictionary for the list's language supplies its display name and the uppercasing rule
      // applied to the first character of every label.
      Dictionary entry = AppContext.getInstance().getDictionary(language);
      String dictTitle = GlobalContext.platform.getString(entry.getNameResId());
      String title = dictTitle.substring(1);
      char ch = entry.toUpperChar(dictTitle.charAt(0));
      languageChoices.addTextChoice(ch + title, Integer.toString(0));

      for (int i = 0; i < languageNames.length; i++) {
        languageNames[i] = GlobalContext.platform.getString(languageIds[i]);
        title = languageNames[i].substring(1);
        ch = entry.toUpperChar(languageNames[i].charAt(0));
        languageNames[i] = ch + title;
        // The list's own language is skipped here so it is offered only once, as value 0.
        if (!codes[i].equals(language)) {
          languageChoices.addTextChoice(languageNames[i], Integer.toString(ids[i]));
        }
      }

      languageItem = new SettingsValue(StringIds.languageTitle,
          PreferenceBase.getDefaultText() + "preferences.selectedLanguage", languageChoices);
    }
  }

  public SearchSettingsScreen(String key) {
    super(key);
  }

  /**
   * Writes the fallbacks that SearchPreferences uses: rank 10, empty text filters and language 99.
   * Nothing is committed here, and both callers commit afterwards.
   */
  private void saveDefaults() {
    prefs.putString(PreferenceBase.getDefaultText() + "preferences.standardWordRank", "10");
    prefs.putString(PreferenceBase.getDefaultText() + "preferences.selectedLocalProfession", "");
    prefs.putString(PreferenceBase.getDefaultText() + "preferences.selectedLocalNationality", "");
    prefs.putString(PreferenceBase.getDefaultText() + "preferences.selectedLocalPlaceType", "");
    prefs.putString(PreferenceBase.getDefaultText() + "preferences.selectedLanguage",
        "99");
  }

  @Override
  public SettingsPage getExtraView() {
    return this.currentPage;
  }

  @Override
  public void initDefaults() {
    super.initDefaults();
    saveDefaults();
    prefs.commit();
  }

  /** Crossword help keeps no game, so there is nothing to reset or restore. */
  @Override
  public void resetDatabases() {
  }

  @Override
  public StatusRecord getCurrentGame() {
    return null;
  }

  @Override
  public StatusRecord createStatusRecord(boolean flag) {
    return null;
  }

  public SettingsPage createPage(PuzzleList paramSavedLists) {
    return new PreferenceListPage(paramSavedLists);
  }

  public String[] getLanguageNames() {
    return this.languageNames;
  }

  public final String getUserId() {
    return this.userId;
  }

  /**
   * Unlike initDefaults, this leaves the parent defaults untouched and marks the screen changed
   * after committing.
   */
  public void resetDefaults() {
    saveDefaults();
    prefs.commit();
    setChanged(true);
  }
}
