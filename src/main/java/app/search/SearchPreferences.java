/*
 * Keeps the word-search filter settings in one SearchCriteria object, loaded from the default
 * preference store at construction and written back on each change. Once a PuzzleList is attached,
 * the three text filters are resolved to indices through it and a one-line summary of the active
 * filters can be built. refresh rereads the stored values; in any edition other than 1 it instead
 * resets the rank, text filters and language in memory.
 */
package app.search;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.keyboard2.AppContext;
import app.lists.PuzzleKind;
import app.lists.PuzzleList;
import app.lists.SearchCategory;
import app.lists.SearchCriteria;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import dimension.DimensionIds;
import status.StatusCodes;

public class SearchPreferences {
  /**
   * This is the live criteria object handed out by getSettings, and every load and setter writes
   * into it, so holders of the reference see changes without fetching it again.
   */
  private SearchCriteria settings;
  protected PreferenceStore preferences;
  private String summary;
  private PuzzleList indexSource;

  public SearchPreferences() {
    settings = new SearchCriteria();
    preferences = PreferenceManager.getInstance().getDefaultPrefs();
    loadSettings();
  }

  /**
   * Builds a label by replacing %,d in the word-count format with the limit in thousands plus K,
   * adding .5 when there is any remainder; for example, a limit of 2500 gives 2.5K and 3000 gives
   * 3K. rank must be a valid index into frequencyLimits.
   */
  private String formatWordRank(int rank) {
    String format = GlobalContext.platform.getString(StatusCodes.wordCountFormat);
    int[] rankCount = AppContext.getInstance().getDictionary().frequencyLimits();
    String suffix = rankCount[rank] % 1000 != 0 ? ".5" : "";
    String title = format.replace("%,d", Integer.toString(rankCount[rank] / 1000) + suffix + "K");
    return title;
  }

  public void updateSummary() {
    if (indexSource == null) {
      return;
    }
    // With no text filter set, the summary is only the rank label. It is null when standard words
    // are off or when the rank is 10, the all-words default used by loadSettings and refresh.
    if (settings.endsWith == null && settings.containsText == null &&
        settings.startsWith == null) {
      if (settings.includeCommon && settings.resultLimit != 10) {
        summary = formatWordRank(settings.resultLimit);
      } else {
        summary = null;
      }
      return;
    }
    // This local StringBuffer shadows the summary field, which is assigned at the end. Parts are
    // separated by two spaces: a rank label, two spaces, then a title, a colon and the filter
    // text.
    StringBuffer summary = new StringBuffer();
    if (settings.includeCommon && settings.resultLimit != 10) {
      summary.append(formatWordRank(settings.resultLimit));
    }
    // containsText and endsWith are shown only while includeRare is on, and startsWith only while
    // includeProper is on. A filter that is set while its category is off adds no text.
    if (settings.containsText != null && settings.includeRare) {
      if (summary.length() != 0) {
        summary.append("  ");
      }
      summary.append(GlobalContext.platform.getString(DimensionIds.nationalityTitle));
      summary.append(": ");
      summary.append(settings.containsText);
    }
    if (settings.endsWith != null && settings.includeRare) {
      if (summary.length() != 0) {
        summary.append("  ");
      }
      summary.append(GlobalContext.platform.getString(DimensionIds.professionTitle));
      summary.append(": ");
      summary.append(settings.endsWith);
    }
    if (settings.startsWith != null && settings.includeProper) {
      if (summary.length() != 0) {
        summary.append("  ");
      }
      summary.append(GlobalContext.platform.getString(DimensionIds.placeTypeTitle));
      summary.append(": ");
      summary.append(settings.startsWith);
    }
    this.summary = summary.toString();
  }

  public String getSummary() {
    if (indexSource == null) {
      return null;
    }
    return summary;
  }

  /**
   * Each key is prefixed with PreferenceBase.defaultText. Empty strings for the three text filters
   * become null, so the rest of the class tests filters with null checks only.
   */
  public void loadSettings() {
    String defaultText = PreferenceBase.defaultText;

    // The stored int is used as an index into PuzzleKind.values(), so a stored value outside that
    // range throws ArrayIndexOutOfBoundsException.
    settings.puzzleType = PuzzleKind.values()[preferences.getInt(
        defaultText + SearchCategory.WORD_SEARCH_MODE.name() + ".selectedItem",
        PuzzleKind.CROSSWORD.ordinal())];
    settings.resultLimit = preferences.getIntOrDefault(defaultText + "preferences.standardWordRank",
        10);

    settings.includeCommon =
        preferences.getBoolean(defaultText + SearchCategory.STANDARD.name() + ".enabled", true);
    settings.includeRare =
        preferences.getBoolean(defaultText + SearchCategory.PEOPLE.name() + ".enabled", true);
    settings.includeProper =
        preferences.getBoolean(defaultText + SearchCategory.PLACES.name() + ".enabled", true);
    settings.includeForeign =
        preferences.getBoolean(defaultText + SearchCategory.OTHER.name() + ".enabled", true);
    // Unlike the other category flags, RARE defaults to false.
    settings.excludeUsed =
        preferences.getBoolean(defaultText + SearchCategory.RARE.name() + ".enabled", false);

    settings.endsWith = preferences.getString(defaultText + "preferences.selectedLocalProfession"
        , "");
    settings.endsWith = settings.endsWith.length() == 0 ? null : settings.endsWith;
    settings.containsText =
        preferences.getString(defaultText + "preferences.selectedLocalNationality",
            "");
    settings.containsText = settings.containsText.length() == 0 ? null : settings.containsText;
    settings.startsWith =
        preferences.getString(defaultText + "preferences.selectedLocalPlaceType"
            , "");
    settings.startsWith = settings.startsWith.length() == 0 ? null : settings.startsWith;
    settings.lengthFilter = preferences.getIntOrDefault(defaultText + "preferences.selectedLanguage"
        , 99);
    // useRegex is forced true in any edition other than 1, whatever the stored flag says.
    settings.useRegex =
        preferences.getBoolean(defaultText + "preferences.knownMultiWordOnly",
            false) ||
            GameCatalog.getSelectedApp().edition != 1;
  }

  /**
   * Until attach runs, indexSource is null, so updateSummary does nothing and getSummary returns
   * null. attach resolves the filters against the new list and then lets refresh reload from
   * preferences and resolve them again.
   */
  public void attach(PuzzleList savedLists) {
    indexSource = savedLists;
    updateIndices();
    refresh();
  }

  /**
   * Each text filter is resolved through the attached list, with endsWith going to maxLength,
   * containsText to minWords and startsWith to minLength, or -1 when the filter is null. A set
   * filter needs indexSource to be non-null.
   */
  public void updateIndices() {
    if (settings.endsWith != null) {
      settings.maxLength = indexSource.getPuzzleValueFor(settings.endsWith);
    } else {
      settings.maxLength = -1;
    }
    if (settings.containsText != null) {
      settings.minWords = indexSource.getLevelByTitle(settings.containsText);
    } else {
      settings.minWords = -1;
    }
    if (settings.startsWith != null) {
      settings.minLength = indexSource.getWordCountFor(settings.startsWith);
    } else {
      settings.minLength = -1;
    }
  }

  /**
   * Memory is always updated, but the rank is persisted only when asked, and it is saved as text
   * in the same way saveDefaults in the settings screen writes it.
   */
  public final void setWordRank(int paramInt, boolean paramBoolean) {
    settings.resultLimit = paramInt;
    if (paramBoolean) {
      preferences.setString(PreferenceBase.defaultText + "preferences.standardWordRank",
          Integer.toString(paramInt));
    }
  }

  /**
   * Each category setter updates memory and persists at once, unlike setWordRank and
   * setSearchMode, which persist only on request.
   */
  public final void setOtherEnabled(boolean paramBoolean) {
    settings.includeForeign = paramBoolean;
    preferences.putBoolean(PreferenceBase.defaultText + SearchCategory.OTHER.name() +
        ".enabled", paramBoolean);
  }

  public final void setPeopleEnabled(boolean paramBoolean) {
    settings.includeRare = paramBoolean;
    preferences.putBoolean(PreferenceBase.defaultText + SearchCategory.PEOPLE.name() +
            ".enabled",
        paramBoolean);
  }

  public final void setPlacesEnabled(boolean paramBoolean) {
    settings.includeProper = paramBoolean;
    preferences.putBoolean(PreferenceBase.defaultText + SearchCategory.PLACES.name() +
            ".enabled",
        paramBoolean);
  }

  public final void setRareEnabled(boolean paramBoolean) {
    settings.excludeUsed = paramBoolean;
    preferences.putBoolean(PreferenceBase.defaultText + SearchCategory.RARE.name() +
            ".enabled", paramBoolean);
  }

  public final void setStandardEnabled(boolean paramBoolean) {
    settings.includeCommon = paramBoolean;
    preferences.putBoolean(PreferenceBase.defaultText + SearchCategory.STANDARD.name() +
        ".enabled", paramBoolean);
  }

  /**
   * The mode is persisted as its ordinal, which loadSettings maps back through
   * PuzzleKind.values(), so reordering PuzzleKind changes the meaning of stored values.
   */
  public final void setSearchMode(PuzzleKind paramPuzzleKind, boolean paramBoolean) {
    settings.puzzleType = paramPuzzleKind;
    if (paramBoolean) {
      preferences.putInt(
          PreferenceBase.defaultText + SearchCategory.WORD_SEARCH_MODE.name() +
              ".selectedItem",
          paramPuzzleKind.ordinal());
    }
  }

  /**
   * Other editions reset filters in memory only, so the three indices all become -1 before
   * returning.
   */
  public void refresh() {
    String language = PreferenceBase.defaultText;

    // Other editions ignore the stored filters and use the defaults
    if (GameCatalog.getSelectedApp().edition != 1) {
      // The category flags and the search mode keep their loaded values on this path.
      settings.resultLimit = 10;
      settings.endsWith = null;
      settings.containsText = null;
      settings.startsWith = null;
      settings.lengthFilter = 99;
      settings.useRegex = true;
      updateIndices();
      return;
    }
    // The rank is reloaded through setWordRank with persisting off, so the stored value is not
    // written back.
    if (settings.resultLimit != preferences.getIntOrDefault(
        language + "preferences.standardWordRank", 10)) {
      setWordRank(preferences.getIntOrDefault(language + "preferences.standardWordRank", 10),
          false);
    }

    String endsWith = preferences.getString(language + "preferences.selectedLocalProfession"
        , "");
    if (endsWith.length() == 0) {
      endsWith = null;
    }
    // The stored value is taken whenever it differs from memory, including a change to or from
    // null, so settings.endsWith always ends up equal to the stored value, with empty stored text
    // read as null. The two blocks below follow the same pattern.
    if ((settings.endsWith == null && endsWith != null) ||
        (settings.endsWith != null && endsWith == null)) {
      settings.endsWith = endsWith;
    } else if (settings.endsWith != null && endsWith != null) {
      if (!settings.endsWith.equals(endsWith)) {
        settings.endsWith = endsWith;
      }
    }

    String containsText = preferences.getString(language + "preferences.selectedLocalNationality"
        , "");
    if (containsText.length() == 0) {
      containsText = null;
    }
    if ((settings.containsText == null && containsText != null) ||
        (settings.containsText != null && containsText == null)) {
      settings.containsText = containsText;
    } else if (settings.containsText != null && containsText != null) {
      if (!settings.containsText.equals(containsText)) {
        settings.containsText = containsText;
      }
    }

    String startsWith = preferences.getString(language + "preferences.selectedLocalPlaceType"
        , "");
    if (startsWith.length() == 0) {
      startsWith = null;
    }
    if ((settings.startsWith == null && startsWith != null) ||
        (settings.startsWith != null && startsWith == null)) {
      settings.startsWith = startsWith;
    } else if (settings.startsWith != null && startsWith != null) {
      if (!settings.startsWith.equals(startsWith)) {
        settings.startsWith = startsWith;
      }
    }

    if (settings.lengthFilter != preferences.getIntOrDefault(
        language + "preferences.selectedLanguage", 99)) {
      settings.lengthFilter = preferences.getIntOrDefault(
          language + "preferences.selectedLanguage", 99);
    }
    // Unlike loadSettings, this line reads the stored flag alone, because this path is reached
    // only in edition 1.
    settings.useRegex = preferences.getBoolean(language + "preferences.knownMultiWordOnly", false);
    updateIndices();
  }

  /**
   * Returns the live object, not a copy, so changes made by the caller change this class's state.
   */
  public final SearchCriteria getSettings() {
    return settings;
  }

  public final int getWordRank() {
    return settings.resultLimit;
  }

  public final PuzzleKind getSearchMode() {
    return settings.puzzleType;
  }

  public final boolean isOtherEnabled() {
    return settings.includeForeign;
  }

  public final boolean isPeopleEnabled() {
    return settings.includeRare;
  }

  public final boolean isPlacesEnabled() {
    return settings.includeProper;
  }

  public final boolean isRareEnabled() {
    return settings.excludeUsed;
  }

  public final boolean isStandardEnabled() {
    return settings.includeCommon;
  }
}
