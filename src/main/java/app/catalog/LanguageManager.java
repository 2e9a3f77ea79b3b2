/*
 * Builds the list of interface languages an app offers and reacts when the user picks a new
 * interface language, country or backup language. getInstance lazily creates one shared object,
 * whose constructor filters the fixed code list against the selected app's exclusions. The locale
 * and country choice settings are built once, cached in static fields, and register this object as
 * their change listener. onChanged stores the choice, updates the shared GameCatalog fields
 * (defaultLocale, currentLanguage, sortOrder, session), reloads the catalog entries and logs the
 * change. The previous locale can be kept in pendingLanguage so that restoreLanguage can later
 * reapply it.
 */
package app.catalog;

import app.core.AnalyticsBase;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.core2.LanguageBundle;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.ParentScreen;
import app.settings.ChangeListener;
import app.settings.ChoiceList;
import app.settings.ChoiceSetting;
import app.settings.MenuProvider;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import app.settings.SettingsValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LanguageManager implements ChangeListener {
  /**
   * Created by getInterfaceLocaleSetting; onChanged recognizes this setting by comparing the
   * changed provider with its type by identity.
   */
  public static SettingsValue interfaceLocaleSetting;
  public static SettingsValue backupLanguageSetting;  
  private String[] availableLanguages;
  /**
   * Master list of interface codes. Its order fixes the order of the names in availableLanguages,
   * which getInterfaceLocaleSetting relies on, and detectDefaultLanguage accepts only codes found
   * here.
   */
  private static String[] languageCodes = { "en", "af", "ar", "az", "be", "bg", "bs", "ca", "cs", "da", "de", "el", "es",
      "et", "fi", "fa", "fr", "gl", "he", "hi", "hr", "hu", "hy", "id", "it", "ka", "lt", "lv", "ms", "nl", "no", "pl",
      "pt", "ro", "ru", "sh", "sk", "sl", "sq", "sr", "sv", "th", "tl", "tr", "uk", "ur", "vi"
  };
  /**
   * Filled in the constructor with the codes whose backup is ru; getFallbackLanguage returns en
   * for any code not in this map.
   */
  private HashMap<String, String> fallbackLanguages = new HashMap<String, String>();
  private HashSet<String> supportedLanguages = new HashSet<String>();
  private ArrayList<String> supportedLanguageList = new ArrayList<String>();
  /**
   * Stays null when the app has no exclusion list, and every check treats null as nothing
   * excluded.
   */
  private HashSet<String> excludedLanguages;
  private LanguageBundle languageBundle = new LanguageBundle();
  private LanguageNames stringTable = new LanguageNames();

  /**
   * Set through setListener; while it is null, onChanged always takes the path that logs the
   * language and leaves the current screen.
   */
  private StringMatcher listener;
  
  private static LanguageManager instance;

  /**
   * The locale that was active before a switch the matcher accepted; restoreLanguage reapplies it
   * and then clears it.
   */
  private String pendingLanguage;
  public static SettingsValue countrySetting;

  /**
   * Assigns GameCatalog.defaultLocale before reading it, because the dictionary lookup and
   * setEntries both use the new value. The catalog is then reloaded with the current sortOrder,
   * and the platform mode is reset for the selected app's category.
   */
  private void applyLanguage(PreferenceStore prefs, String locale) {
    prefs.setString(PreferenceBase.getDefaultText() + "uiLanguage.mainCode", locale);

    GameCatalog.defaultLocale= locale;
    Dictionary instance = AppContext.getInstance().getDictionary(GameCatalog.defaultLocale);
    
    GameCatalog.session = instance;    
    GameCatalog.listener.setEntries(GameCatalog.defaultLocale, GameCatalog.sortOrder);
    GlobalContext.platform.setMode(GameCatalog.getSelectedApp().categoryId);
  }

  /**
   * Example: a platform language of nb normalizes to no, which is in languageCodes, so no is
   * returned; la normalizes to la, which is not in the list, so en is returned.
   */
  private String detectDefaultLanguage() {
    String str = GlobalContext.platform.getLanguage();
    String locale = normalizeLanguage(str);
    for (String code : languageCodes) {
      if (code.equals(locale))
        return locale;
    }
    return "en";
  }

  /**
   * The exclusion set comes from the app selected at the first call and is not recomputed if a
   * different app is selected later.
   */
  public static LanguageManager getInstance() {
    if (instance == null) {
      AppInfo appInfo = GameCatalog.getSelectedApp();
      instance = new LanguageManager(appInfo);
    }
    return instance;
  }

  /**
   * Exclusions exist only when an app is given and has a list. On iOS, apps outside the quiz
   * category also drop ar and lv. The supported set and list then keep the non-excluded codes in
   * languageCodes order.
   */
  private LanguageManager(AppInfo appInfo) {
    fallbackLanguages.put("bg", "ru");
    fallbackLanguages.put("sr", "ru");
    fallbackLanguages.put("uk", "ru");

    if (appInfo != null && appInfo.localeExclusions != null) {
      excludedLanguages = new HashSet<String>();
      for (String langCode : appInfo.localeExclusions) {
        excludedLanguages.add(langCode);
      }
      int categoryId = appInfo.categoryId;
      if (GlobalContext.platform != null && GlobalContext.platform.getPlatform() == Platform.IOS && categoryId != GameCatalog.APP_QUIZ) {
        if (!excludedLanguages.contains("ar")) {
          excludedLanguages.add("ar");
        }
        if (!excludedLanguages.contains("lv")) {
          excludedLanguages.add("lv");
        }
      }
    }

    for (String langCode : languageCodes) {
      if ((excludedLanguages == null) || !excludedLanguages.contains(langCode)) {
        supportedLanguages.add(langCode);
        supportedLanguageList.add(langCode);
      }
    }
  }

  /**
   * Sizes the result as input length minus the exclusion count, so it expects each excluded code
   * to occur exactly once in langCodes.
   */
  private String[] filterLanguages(String[] langCodes) {
    // keeps the names of the languages that are not excluded
    String[] languages = new String[langCodes.length - (excludedLanguages == null ? 0 : excludedLanguages.size())];
    int index = 0;
    for (int i = 0; i < langCodes.length; ++i) {
      if ((excludedLanguages == null) || !excludedLanguages.contains(langCodes[i])) {
        languages[index++] = lookupString(langCodes[i]);
      }
    }
    return languages;
  }

  public static String[] getLanguageCodes() {
    return languageCodes;
  }

  /**
   * Creates a fresh analytics tracker, attaches key=value as an event, then logs it with the first
   * argument as the screen name; callers pass h_ctry, h_lang or try_lang.
   */
  private void saveSetting(String locale, String key, String value) {
    AnalyticsBase prefs = GlobalContext.platform.getPreferences();
    Object tracker = prefs.createTracker();
    prefs.logEvent(tracker, key, value);
    prefs.logScreen(tracker, locale);
  }

  /**
   * Checks which cached setting p belongs to by comparing p with each setting's type in turn, so
   * interfaceLocaleSetting must already be built, and each later setting must exist before a
   * provider that did not match the earlier ones reaches its check.
   */
  @Override
  public void onChanged(MenuProvider p) {
    System.out.println("Language settings have changed");
    ChoiceList setting = (ChoiceList) p;

    if (p == interfaceLocaleSetting.getType()) {
      PreferenceStore prefs = PreferenceManager.getInstance().getDefaultPrefs();
      String locale = setting.getStoredValue(PreferenceBase.getDefaultText() + "interface.locale");
      // Values longer than two characters carry a country. Example: en_GB gives country GB and
      // locale en, and sortOrder becomes that country's id. A value of three or four characters
      // stores a null country.
      boolean countryOnly = locale.length() > 2;
      if (countryOnly) {
        String country = null;
        if (locale.length() == 5) {
          country = locale.substring(3, 5);
        }
        locale = locale.substring(0, 2);
        prefs.setString(PreferenceBase.getDefaultText() + "ui.country_code", country);
        GameCatalog.currentLanguage= country;
        GameCatalog.sortOrder= CountryRegistry.idOfCountry(country);
      }
      // Captured before applyLanguage overwrites defaultLocale, so it can be kept as the language
      // to restore.
      String oldLocale = GameCatalog.defaultLocale;
      applyLanguage(prefs, locale);

      Dictionary instance = AppContext.getInstance().getDictionary(locale);
      int categoryId = GameCatalog.getSelectedApp().categoryId;
      // The switch is kept open only if a matcher is set, the new dictionary accepts the selected
      // app's category and the matcher accepts the locale. Otherwise the language is logged at
      // once and the UI moves up one screen: special categories go to the parent of the tutorial
      // layer's settings screen, others go to the parent of the current screen if it has one.
      boolean supported = listener != null && instance.acceptsCategory(categoryId);
      if (supported && listener.matches(locale)) {
        pendingLanguage = oldLocale;
      } else {
        saveLanguage(null);
        if (CategoryChecks.isSpecialCategory(GameCatalog.getCurrentApp().categoryId)) {
          BaseScreen optionsScreen = AdRequestHelper.instance.getTutorialLayer().getSettingsScreen().getParentScreen();
          AdRequestHelper.instance.switchScreen(optionsScreen);
        } else {
          BaseScreen screen = AdRequestHelper.instance.getCurrentScreen();
          if (screen instanceof ParentScreen) {
            BaseScreen parentScreen = ((ParentScreen) screen).getParentScreen();
            AdRequestHelper.instance.switchScreen(parentScreen);
          }
        }
      }
      // Runs on both branches, so the bundle always follows the newly chosen locale.
      languageBundle.setLanguage(locale);
    } else if (p == countrySetting.getType()) {
      // The country is stored as the h_country user property, sortOrder is recomputed and the
      // entries are reloaded with the unchanged locale, then the choice is logged under h_ctry.
      String country = setting.getStoredValue(PreferenceBase.getDefaultText() + "ui.country_code");
      GameCatalog.currentLanguage = country;
      GlobalContext.platform.getPreferences().setUserId("h_country", country);
      GameCatalog.sortOrder = (CountryRegistry.idOfCountry(GameCatalog.currentLanguage));
      GameCatalog.listener.setEntries(GameCatalog.defaultLocale, GameCatalog.sortOrder);

      saveSetting("h_ctry", "country_code", country);
    }

    else if (p == backupLanguageSetting.getType()) {
      // Changing the backup code only updates defaultLanguage and the platform mode; the catalog
      // entries are not reloaded.
      GameCatalog.defaultLanguage = setting.getStoredValue(PreferenceBase.getDefaultText() + "uiLanguage.backupCode");
      GlobalContext.platform.setMode(GameCatalog.getSelectedApp().categoryId);
    }
  }

  /**
   * Built only once. Each registry country becomes a choice with its native name, its code as the
   * stored value and a flag image path made from the code, under the same key that onChanged
   * reads.
   */
  public SettingsValue getCountrySetting(PreferenceBase pb) {
    if (countrySetting != null) {
      return countrySetting;
    }

    ArrayList<CountryEntry> toAdd = CountryRegistry.countries;
    ChoiceSetting setting = new ChoiceSetting();
    setting.setListener(this);
    setting.setScale(1.5);
    for (CountryEntry entry : toAdd) {
      setting.addTitledTextChoice(entry.nativeName, entry.code, "flag/" + entry.code + ".png");
    }
    return countrySetting = new SettingsValue(StringIds.stringIdV, PreferenceBase.getDefaultText() + "ui.country_code", setting);
  }

  /**
   * Example: uk gives ru, fr gives en, and any unmapped code, null included, gives en.
   */
  public String getFallbackLanguage(String language) {
    String result = fallbackLanguages.get(language);
    if (result == null)
      result = "en";
    return result;
  }

  /**
   * Walks languageCodes with two counters: index covers every code, and code_index covers only the
   * non-excluded ones, so it lines up with the names array, which filterLanguages built by
   * skipping the same codes in the same order. In the legacy group, en is replaced by two fixed
   * en_GB and en_US choices while code_index still advances by one, keeping later names aligned.
   * After sorting, moving en_US and then en_GB to the front leaves en_GB first and en_US second.
   * applyScreenSettings runs only after the static field is set, because it reads that field.
   */
  public SettingsValue getInterfaceLocaleSetting(PreferenceBase pb) {
    if (interfaceLocaleSetting != null) {
      return interfaceLocaleSetting;
    }
    String[] languages = getAvailableLanguages();
    ChoiceSetting setting = new ChoiceSetting();
    setting.setListener(this);
    setting.setScale(1.5);

    boolean layerd = false;
    int categoryId = GameCatalog.getSelectedApp().categoryId;
    for (int index = 0, code_index = 0; index < languageCodes.length; ++index) {
      if ((excludedLanguages == null) || !excludedLanguages.contains(languageCodes[index])) {
        int flagId = CountryRegistry.languageId(languageCodes[index]);
        if (flagId == 12) {
          flagId = 4;
        }
        CountryEntry entry = CountryRegistry.countryById(flagId);
        String flag = "flag/" + entry.code + ".png";
        if (languageCodes[index].equals("en") && CategoryChecks.isLegacyGroup(categoryId)) {
          layerd = true;
          setting.addTitledTextChoice("British English", "en_GB", "flag/GB.png");
          setting.addTitledTextChoice("US English", "en_US", "flag/US.png");
          ++code_index;
        } else {
          setting.addTitledTextChoice(languages[code_index], languageCodes[index], flag);
          ++code_index;
        }
      }
    }
    setting.sortChoices();

    if (layerd) {
      setting.moveToFront("en_US");
      setting.moveToFront("en_GB");
    }
    interfaceLocaleSetting = new SettingsValue(StringIds.stringIdJ1, PreferenceBase.getDefaultText() + "interface.locale", setting);   
    applyScreenSettings(GlobalContext.platform.getScreenMetrics());
    return interfaceLocaleSetting;
  }

  public String lookupString(String code) {
    return stringTable.names.get(code);
  }



  /**
   * Checks run in this order. in always becomes id, and jv becomes id. ms and bs (to id and hr)
   * and be (to ru) are remapped only when an app is selected and it is not the quiz. nb and nn
   * become no, and la is returned as is even though it is not supported. Any other code must be in
   * supportedLanguages or else becomes en. Example: ms in the quiz passes through to the final
   * check and stays ms unless it is excluded.
   */
  public String normalizeLanguage(String detectedLang) {
    if (detectedLang == null)
      return "en";
    AppInfo appInfo = GameCatalog.getSelectedApp();
    if (detectedLang.equals("in")) {
      return "id";
    }
    if (appInfo != null && appInfo.categoryId != GameCatalog.APP_QUIZ) {
      if (detectedLang.equals("ms")) {
        return "id";
      }
      if (detectedLang.equals("bs")) {
        return "hr";
      }
    }
    if (detectedLang.equals("jv")) {
      return "id";
    }
    if (appInfo != null && appInfo.categoryId != GameCatalog.APP_QUIZ && detectedLang.equals("be")) { // belarussian
      return "ru";
    }
    if (detectedLang.equals("nb") || detectedLang.equals("nn")) {
      return "no";
    }
    if (detectedLang.equals("la")) {
      return "la";
    }
    if (!supportedLanguages.contains(detectedLang)) { // default
      return "en";
    }
    return detectedLang;
  }

  public LanguageBundle getLanguageBundle() {
    return languageBundle;
  }

  

  /**
   * Uses the platform language only when no locale has been chosen yet; either value is
   * normalized.
   */
  public String getCurrentLanguage() {
    String language = GameCatalog.defaultLocale;
    if (language == null)
      language = GlobalContext.platform.getLanguage();
    return normalizeLanguage(language);
  }

  /**
   * Cached on the first call; the exclusions never change after construction, so the cache matches
   * them.
   */
  public String[] getAvailableLanguages() {
    if (availableLanguages == null) {
      availableLanguages = filterLanguages(languageCodes);
    }
    return availableLanguages;
  }

  /**
   * With cleanup set or nothing pending, this only logs the current language. Otherwise the
   * pending code is written back as interface.locale; in the legacy group, en expands to en_US
   * when the current country is US and to en_GB otherwise, matching the choice values offered, and
   * is then reapplied. pendingLanguage is cleared on every path.
   */
  public void restoreLanguage(boolean cleanup) {
    if (cleanup || pendingLanguage == null) {
      saveLanguage(null);
    } else {
      PreferenceStore prefs = PreferenceManager.getInstance().getDefaultPrefs();
      if (pendingLanguage.equals("en") && CategoryChecks.isLegacyGroup(GameCatalog.getSelectedApp().categoryId)) {
        String country = GameCatalog.currentLanguage;
        if (country != null && country.equals("US")) {
          prefs.setString(PreferenceBase.getDefaultText() + "interface.locale", "en_US");
        } else {
          prefs.setString(PreferenceBase.getDefaultText() + "interface.locale", "en_GB");
        }
      } else {
        prefs.setString(PreferenceBase.getDefaultText() + "interface.locale", pendingLanguage);
      }
      applyLanguage(prefs, pendingLanguage);
    }
    pendingLanguage = null;
  }

  public boolean isSupported(String langCode) {
    return supportedLanguages.contains(langCode);
  }

  // logs the UI language in use
  public void saveLanguage(String tryInst) {
    AppInfo appInfo = GameCatalog.getSelectedApp();
    String lang = null;
    // Without UI tracking, the current locale is logged. With tracking, the logged value is
    // tryInst or the AppContext default language, with the UI locale appended when they differ.
    // Example: de with UI locale en logs de/UI:en. The screen is try_lang when tryInst is given,
    // otherwise h_lang.
    if (!appInfo.trackUiLanguage) {
      lang = GameCatalog.defaultLocale;
    } else {
      lang = tryInst != null ? tryInst : AppContext.getDefaultLanguage();
      if (!GameCatalog.defaultLocale.equals(lang)) {
        lang = lang + "/UI:" + GameCatalog.defaultLocale;
      }
    }
    String screen = tryInst != null ? "try_lang" : "h_lang";
    saveSetting(screen, "lang_code", lang);
  }

  /**
   * Only the first run, when no main code is stored yet, writes the main code and
   * interface.locale. The backup code is rewritten on every call from the detected platform
   * language, not from the stored main code. Example: a platform language of uk gives backup ru.
   */
  public void initDefaults() {
    PreferenceStore prefs = PreferenceManager.getInstance().getDefaultPrefs();
    String prefix = PreferenceBase.getDefaultText();
    String mainCode = detectDefaultLanguage();
    String oldCode = prefs.getString(prefix + "uiLanguage.mainCode", null);
    if (oldCode == null) {
      prefs.setString(prefix + "uiLanguage.mainCode", mainCode);
      int categoryId = GameCatalog.getSelectedApp().categoryId;
      if (mainCode.equals("en") && CategoryChecks.isLegacyGroup(categoryId)) {
        String country = GameCatalog.currentLanguage;
        if (country != null && country.equals("US")) {
          prefs.setString(prefix + "interface.locale", "en_US");
        } else {
          prefs.setString(prefix + "interface.locale", "en_GB");
        }
      } else {
        prefs.setString(prefix + "interface.locale", mainCode);
      }
    }
    String backupCode = getFallbackLanguage(mainCode);
    prefs.setString(prefix + "uiLanguage.backupCode", backupCode);
  }

  public void setListener(StringMatcher matcher) {
    this.listener = matcher;
  }

  /**
   * Unlike applyLanguage, this writes no preferences and does not reload the catalog entries.
   */
  public void setLanguage(String lang) {
    GameCatalog.defaultLocale = lang;
    languageBundle.setLanguage(lang);
  }

  /**
   * Requires interfaceLocaleSetting to be built already. The primary count is always 2; the
   * secondary count is 3 on small phones and 4 otherwise.
   */
  public void applyScreenSettings(ScreenMetrics metrics) {
    ChoiceSetting setting = (ChoiceSetting) interfaceLocaleSetting.getType(); 
    setting.setPrimaryCount(2);
    setting.setSecondaryCount(metrics.screenType == ScreenMetrics.ScreenType.SMALL_PHONE ? 3 : 4);
  }
}
