/*
 * Holds a static registry of per-game descriptors keyed by integer id, together with selection and
 * theme state shared by every caller. initCatalog fills appsById by calling one build method per
 * id. It must run before selectAppById, isAppMarked, findByCode or isUnlocked, because they read
 * the map without a null check; getAppById alone tolerates an empty registry. appIdOrder gives
 * each listed id a position, which indexOfId and positionOfId report. selectAppById and
 * setCurrentApp write the private current and last-clicked descriptors that the getters return,
 * and applyColorScheme turns the colorScheme field into a fresh themeConfig for getThemeConfig.
 */
package app.catalog;

import app.core.ColorPalette;
import app.core.ColorScheme;
import app.iap.message.MessageType;
import app.graphics.FontStyle;
import app.keyboard2.Dictionary;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Every member is static, so an instance made by the empty constructor carries no state of its
 * own; all of it lives in the class fields and is shared by every caller.
 */
public class GameCatalog
{
   /* Defines */
   public static final int APP_TEST_APP           = 13;

   /**
    * Each id serves as the appsById key and as the categoryId that its builder writes into the
    * descriptor, because the builders assign these constants rather than literals, so changing a
    * value here moves both together.
    */
   public static final int APP_CODEWORD           = 3;
   public static final int APP_CROSSWORD_HELP     = 1;
   public static final int APP_CROSSWORD          = 7;
   public static final int APP_WORD_SEARCH        = 9;
   public static final int APP_WORD_PUZZLE        = 15;
   public static final int APP_NUMBER_PUZZLE      = 19;
   public static final int APP_JIGSAW             = 21;
   public static final int APP_COMPACT_CROSSWORD  = 25;
   public static final int APP_ARROW_CROSSWORD    = 27;
   public static final int APP_US_CROSSWORD       = 29;

   public static final int APP_QUIZ               = 31;
   /**
    * Eleven of the builders store this id in their descriptor's androidId; buildTestApp stores 27
    * instead, and buildHangman, buildKnowledgeQuiz and buildWordConnect leave androidId unset.
    */
   public static final int APP_ALL_APPS           = 33;

   public static final int APP_WORD_CONNECT       = 35;
   public static final int APP_HANGMAN            = 37;
   public static final int APP_KNOWLEDGE_QUIZ     = 39;

   /**
    * Holds fifteen ids, and an id's index here is what indexOfId and positionOfId return.
    * APP_TEST_APP is built into appsById but is not listed, so indexOfId(13) gives -1 and
    * positionOfId(13) gives 0. For example, indexOfId(APP_CROSSWORD) stops at index 3, after
    * ALL_APPS, QUIZ and US_CROSSWORD. The array is public and not final, so callers can reorder or
    * replace it.
    */
   public static int[] appIdOrder = {
      APP_ALL_APPS,
      APP_QUIZ,
      APP_US_CROSSWORD,
      APP_CROSSWORD,
      APP_ARROW_CROSSWORD,
      APP_COMPACT_CROSSWORD,
      APP_WORD_PUZZLE,
      APP_CODEWORD,
      APP_WORD_SEARCH,
      APP_JIGSAW,
      APP_NUMBER_PUZZLE,
      APP_CROSSWORD_HELP,
      APP_WORD_CONNECT,
      APP_HANGMAN,
      APP_KNOWLEDGE_QUIZ,
   };

   /**
    * Null until initCatalog runs; after that it maps sixteen ids to descriptors. Every call to
    * initCatalog replaces it with a new map of newly built descriptors, so isSelected flags and
    * other changes made to the earlier ones are not carried over.
    */
   public static HashMap<Integer,AppInfo> appsById;

   public static String defaultLocale;
   public static String defaultLanguage;
   public static Dictionary session;
   public static String currentLanguage;
   public static HashMap<String, String> titleByLocale = new HashMap<String, String>();

   public static boolean isTablet;
   public static boolean isPremium;
   public static boolean isFreeEdition;

   /* Application Info */
   public static int sortOrder;
   /**
    * When false, isUnlocked returns true without consulting any descriptor; only when true does
    * that method read the US crossword entry.
    */
   public static boolean filtered;
   public static boolean locked;
   public static int launchCount;

   /* Catalog status */
   public static EntryList listener;
   public static boolean loaded;
   public static StoreType loadState;
   public static boolean isInitialized = false;

   /**
    * Changing this field alone does not change themeConfig; applyColorScheme must be called
    * afterwards to rebuild the style from it.
    */
   public static ColorScheme colorScheme = ColorScheme.COLOR_SCHEME_SOLID_BACKGROUND;
   /**
    * Starts as a default-constructed StyleDefaults rather than the solid-background settings
    * matching the initial colorScheme, and stays that way until applyColorScheme runs.
    */
   public static StyleDefaults themeConfig = new StyleDefaults();

   /**
    * Written by selectAppById and by setCurrentApp, and read by getCurrentApp.
    */
   private static AppInfo currentApp;
   /**
    * Written only by selectAppById, so a later setCurrentApp can leave it pointing at a different
    * descriptor than currentApp; read by getSelectedApp.
    */
   private static AppInfo lastClicked;

   /* Methods */
   public GameCatalog()
   {
   }

   /**
    * Looks up the id once and records the result as both the current and the last-clicked
    * descriptor. An unknown id sets both to null and marks nothing. This class only ever sets
    * isSelected to true, so after selectAppById(7) then selectAppById(9), isAppMarked returns true
    * for both ids. Throws if initCatalog has not run, since appsById is dereferenced directly.
    */
   public static void selectAppById(int appId)
   {
      currentApp = appsById.get(appId);
      lastClicked = currentApp;

      // The null check covers ids missing from the map, which would otherwise throw when the flag
      // is set.
      if (currentApp != null)
         currentApp.isSelected = true;
   }

   /**
    * Maps colorScheme onto a newly constructed StyleDefaults each time, so no font value from an
    * earlier scheme survives a switch. The three bitmap variants give a white primary font, a
    * black secondary font and bold weight. Solid background gives a black primary font, no
    * secondary font and normal weight. Bitmap-light gives the same fonts as solid background but
    * bold. Any other scheme value leaves themeConfig as it was.
    */
   public static void applyColorScheme()
   {
      if ((colorScheme == ColorScheme.COLOR_SCHEME_BITMAP)      ||
          (colorScheme == ColorScheme.COLOR_SCHEME_BITMAP_DARK) ||
          (colorScheme == ColorScheme.COLOR_SCHEME_BITMAP_FULL))
      {
         themeConfig = new StyleDefaults();
         themeConfig.primaryFont   = ColorPalette.colorWhite;
         themeConfig.secondaryFont = ColorPalette.colorBlack;
         themeConfig.fontStyle     = FontStyle.BOLD;
      }
      else if (colorScheme == ColorScheme.COLOR_SCHEME_SOLID_BACKGROUND)
      {
         themeConfig = new StyleDefaults();
         themeConfig.primaryFont   = ColorPalette.colorBlack;
         // Here a null secondaryFont stands for the absence of a second font color, so callers of
         // getThemeConfig receive null in this field for solid-background and bitmap-light.
         themeConfig.secondaryFont = null;
         themeConfig.fontStyle     = FontStyle.NORMAL;
      }
      else if (colorScheme == ColorScheme.COLOR_SCHEME_BITMAP_LIGHT)
      {
         themeConfig = new StyleDefaults();
         themeConfig.primaryFont   = ColorPalette.colorBlack;
         themeConfig.secondaryFont = null;
         themeConfig.fontStyle     = FontStyle.BOLD;
      }
   }

   /**
    * Returns true whenever filtered is false. Otherwise it returns the requiresUnlock flag of the
    * APP_US_CROSSWORD descriptor, whatever app is current. buildUsCrossword never sets
    * requiresUnlock, so the value is the AppInfo default unless something changes it after the
    * build. With filtered set and the catalog not built, getAppById returns null and the field
    * read throws.
    */
   public static boolean isUnlocked()
   {
      AppInfo allAppsInfo = GameCatalog.getAppById(GameCatalog.APP_US_CROSSWORD);
      return (filtered ? allAppsInfo.requiresUnlock : true);
   }

   /**
    * Creates a fresh map and one new descriptor per id through the build methods. The sixteen keys
    * are distinct, so no put overwrites another, and insertion order has no effect on a HashMap.
    */
   public static void initCatalog()
   {
      /* Game Types */
      appsById = new HashMap<Integer,AppInfo>();
      appsById.put(APP_CODEWORD          , buildCodeword());
      appsById.put(APP_CROSSWORD         , buildCrossword());
      appsById.put(APP_CROSSWORD_HELP    , buildCrosswordHelp());
      appsById.put(APP_JIGSAW            , buildJigsaw());
      appsById.put(APP_WORD_PUZZLE       , buildWordPuzzle());
      appsById.put(APP_WORD_SEARCH       , buildWordSearch());
      appsById.put(APP_NUMBER_PUZZLE     , buildNumberPuzzle());
      appsById.put(APP_COMPACT_CROSSWORD , buildCompactCrossword());
      appsById.put(APP_ARROW_CROSSWORD   , buildArrowCrossword());
      appsById.put(APP_US_CROSSWORD      , buildUsCrossword());
      appsById.put(APP_QUIZ              , buildQuiz());
      appsById.put(APP_ALL_APPS          , buildAllApps());
      appsById.put(APP_WORD_CONNECT      , buildWordConnect());
      appsById.put(APP_HANGMAN           , buildHangman());
      appsById.put(APP_KNOWLEDGE_QUIZ    , buildKnowledgeQuiz());
      // The test app is registered here even though appIdOrder omits it, so getAppById and
      // findByCode can reach it but indexOfId cannot.
      appsById.put(APP_TEST_APP          , buildTestApp());
   }

   /**
    * Each builder returns a new AppInfo with only the fields it names assigned; every other field
    * keeps whatever AppInfo initializes it to. This entry has showInMenu false but enabled true,
    * and it sets a minimum score, a daily limit and reward figures shared with buildQuiz, apart
    * from minScore.
    */
   public static AppInfo buildAllApps()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_ALL_APPS;
      appInfo.packageSuffix = "allapps";
      appInfo.abbreviation = "AA";
      appInfo.code = "AA";

      /* Store Information */
      appInfo.version = "3.2.2";
      appInfo.sortKey = 23;

      /* Application IDs */
      appInfo.interstitialAdId = "ALLAPPS_INTERSTITIAL_ID";
      appInfo.bannerAdId = "";
      appInfo.rewardAdId = "TBD";
      appInfo.nativeAdId = "ALLAPPS_NATIVE_ID";

      appInfo.analyticsId = "EXAMPLE_WORD_GAMES";
      appInfo.analyticsIdFull = "TBD";

      appInfo.freePackage  = "com.example.wordgames";
      appInfo.appleUrl     = "APP_STORE_ID_ALLAPPS";
      appInfo.appleUrlPlus = "TBS";

      appInfo.showInMenu   = false;
      appInfo.enabled    = true;
      appInfo.tier         = 2;

      appInfo.hidden       = false;
      appInfo.hasLeaderboard = true;
      appInfo.hasLevels      = true;

      appInfo.hasRanking     = true;
      appInfo.hasAchievements = true;

      appInfo.minScore       = 500;
      appInfo.rewardCount    = 20;
      appInfo.rewardAmount   = 25;
      appInfo.dailyLimit     = 40;

      appInfo.layoutId = 15;
      // languages, voiceLanguages and locales are each one comma-separated string of codes, while
      // localeExclusions is a String array. Any code that splits or compares these lists must
      // treat the two forms differently.
      appInfo.languages = "en,id,pt";
      appInfo.voiceLanguages = "en,es,fr,pt";
      appInfo.localeExclusions = new String[]{ "be", "bs", "fa", "hi", "he", "hy", "ka", "ms", "th", "ur", "vi" };
      appInfo.locales = "";

      return appInfo;
   }

   /**
    * Shares layoutId, languages, locales and the long exclusion array with buildCompactCrossword
    * and buildCrossword. Unlike buildCrossword, it leaves both store package fields that
    * buildCrossword fills at their AppInfo defaults.
    */
   public static AppInfo buildArrowCrossword()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId   = APP_ARROW_CROSSWORD;
      appInfo.packageSuffix = "arrowcrossword";
      appInfo.abbreviation = "CB";
      // The abbreviation CB is also used by the compact, standard and US crossword entries, so
      // only code, which findByCode matches on, tells these four apart.
      appInfo.code         = "AC";

      /* Store Information */
      appInfo.version      = "3.2.1";
      // Equal to the sortKey in buildCrossword, so any ordering by sortKey alone cannot separate
      // these two entries.
      appInfo.sortKey      = 26;

      /* Application IDs */
      appInfo.bannerAdId       = "ARROWCROSSWORD_BANNER_ID";
      appInfo.interstitialAdId = "ARROWCROSSWORD_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "ARROWCROSSWORD_REWARD_ID";
      appInfo.nativeAdId       = "ARROWCROSSWORD_NATIVE_ID";

      appInfo.isNew            = true;
      appInfo.tier             = 2;
      appInfo.hidden         = false;

      appInfo.freePackage      = "com.example.arrowcrosswordfree";
      appInfo.analyticsId      = "EXAMPLE_ARROW_CROSSWORD_FREE";
      appInfo.analyticsIdFull  = "EXAMPLE_ARROW_CROSSWORD";
      appInfo.appleUrl         = "APP_STORE_ID_ARROWCROSSWORD";
      appInfo.appleUrlPlus     = "APP_STORE_ID_CROSSWORD_PLUS";

      appInfo.androidId        = APP_ALL_APPS;
      appInfo.otherId          = 27;

      appInfo.maxLevel         = 13;
      // Zero here, while the compact crossword built just below costs 1000, even though the two
      // share most other settings.
      appInfo.unlockCost       = 0;

      appInfo.layoutId         = 15;
      appInfo.languages        = "en,de,fr,es,it,pt,da,sv,no,cs,pl,hu";
      appInfo.voiceLanguages   = "en,fr,nl,es,pt";
      appInfo.locales          = "en";
      appInfo.localeExclusions = new String[]{ "ar", "bg", "bs", "el", "fa", "hi", "hr", "id", "ro", "sh", "sk", "sl", "sr", "th", "tl", "tr", "uk", "vi", "af", "az", "be", "ca", "et", "gl", "he", "hy", "ka", "lt", "lv", "ms", "sq", "ur" };

      return appInfo;
   }

   /**
    * Codeword sets both store package fields and has the widest locales list after
    * buildCrosswordHelp. Its languages and voiceLanguages lists differ from those of the crossword
    * family.
    */
   public static AppInfo buildCodeword()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_CODEWORD;
      appInfo.packageSuffix = "codeword";
      appInfo.abbreviation = "CU";
      appInfo.code = "CU";

      /* Store Information */
      appInfo.version = "6.1.3";
      appInfo.sortKey = 56;

      /* Application IDs */
      appInfo.bannerAdId       = "CODEWORD_BANNER_ID";
      appInfo.interstitialAdId = "CODEWORD_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "CODEWORD_REWARD_ID";
      appInfo.nativeAdId       = "CODEWORD_NATIVE_ID";

      appInfo.isNew            = true;
      appInfo.tier             = 2;

      appInfo.analyticsId      = "EXAMPLE_CODEWORD_FREE";
      appInfo.analyticsIdFull  = "EXAMPLE_CODEWORD";

      appInfo.googlePackage    = "com.example.codewordunlimited";
      appInfo.amazonPackage    = "com.example.codewordunlimitedplus";
      appInfo.freePackage      = "com.example.codewordfree";
      appInfo.appleUrl         = "APP_STORE_ID_CODEWORD";
      appInfo.appleUrlPlus     = "APP_STORE_ID_CODEWORD_PLUS";

      appInfo.androidId        = APP_ALL_APPS;
      appInfo.otherId          = 27;

      appInfo.maxLevel         = 12;
      appInfo.unlockCost       = 0;

      appInfo.layoutId         = 14;
      appInfo.languages        = "en,de,fr,nl,ru,pt";
      appInfo.voiceLanguages   = "en,fr";
      appInfo.locales          = "en,de,es,fr,it,nl,pl,pt,ru";
      appInfo.localeExclusions = new String[]{ "be", "bs", "fa", "hi", "he", "hy", "ka", "ms", "th", "ur", "vi" };

      return appInfo;
   }

   /**
    * Identical to buildArrowCrossword in languages, voice languages, locales, exclusions, layout
    * and maxLevel. It differs in version, sortKey, ad and analytics ids, packages and the 1000
    * unlock cost.
    */
   public static AppInfo buildCompactCrossword()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId   = APP_COMPACT_CROSSWORD;
      appInfo.packageSuffix = "compactcrossword";
      appInfo.abbreviation = "CB";
      appInfo.code         = "CC";

      /* Store Information */
      appInfo.version      = "3.1.1";
      appInfo.sortKey      = 28;

      /* Application IDs */
      appInfo.bannerAdId       = "COMPACTCROSSWORD_BANNER_ID";
      appInfo.interstitialAdId = "COMPACTCROSSWORD_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "COMPACTCROSSWORD_REWARD_ID";
      appInfo.nativeAdId       = "COMPACTCROSSWORD_NATIVE_ID";

      appInfo.isNew            = true;
      appInfo.tier             = 2;
      appInfo.hidden         = false;

      appInfo.freePackage      = "com.example.compactcrosswordfree";
      appInfo.analyticsId      = "EXAMPLE_COMPACT_CROSSWORD_FREE";
      appInfo.analyticsIdFull  = "EXAMPLE_COMPACT_CROSSWORD";
      appInfo.appleUrl         = "APP_STORE_ID_COMPACTCROSSWORD";
      appInfo.appleUrlPlus     = "APP_STORE_ID_CROSSWORD_PLUS";

      appInfo.androidId        = APP_ALL_APPS;
      appInfo.otherId          = 27;

      appInfo.maxLevel         = 13;
      appInfo.unlockCost       = 1000;

      appInfo.layoutId         = 15;
      appInfo.languages        = "en,de,fr,es,it,pt,da,sv,no,cs,pl,hu";
      appInfo.voiceLanguages   = "en,fr,nl,es,pt";
      appInfo.locales          = "en";
      appInfo.localeExclusions = new String[]{ "ar", "bg", "bs", "el", "fa", "hi", "hr", "id", "ro", "sh", "sk", "sl", "sr", "th", "tl", "tr", "uk", "vi", "af", "az", "be", "ca", "et", "gl", "he", "hy", "ka", "lt", "lv", "ms", "sq", "ur" };

      return appInfo;
   }

   /**
    * The standard crossword adds it to the voiceLanguages list used by its arrow and compact
    * siblings, and fills the two store package fields that they leave unset.
    */
   public static AppInfo buildCrossword()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_CROSSWORD;
      appInfo.packageSuffix = "crossword";
      appInfo.abbreviation = "CB";
      appInfo.code = "CW";

      /* Store Information */
      appInfo.version = "4.1.1";
      appInfo.sortKey = 26;

      /* Application IDs */
      appInfo.bannerAdId = "CROSSWORD_BANNER_ID";
      appInfo.interstitialAdId = "CROSSWORD_INTERSTITIAL_ID";
      appInfo.rewardAdId = "CROSSWORD_REWARD_ID";
      appInfo.nativeAdId = "CROSSWORD_NATIVE_ID";

      appInfo.isNew = true;
      appInfo.tier  = 2;

      appInfo.analyticsId = "EXAMPLE_CROSSWORD_FREE";
      appInfo.analyticsIdFull = "EXAMPLE_CROSSWORD";

      appInfo.googlePackage = "com.example.crossword";
      appInfo.amazonPackage = "com.example.crosswordplus";
      appInfo.freePackage = "com.example.crosswordfree";
      appInfo.appleUrl = "APP_STORE_ID_CROSSWORD";
      appInfo.appleUrlPlus = "APP_STORE_ID_CROSSWORD_PLUS";

      appInfo.androidId = APP_ALL_APPS;
      appInfo.otherId = 27;

      appInfo.maxLevel = 13;
      appInfo.unlockCost = 0;

      appInfo.layoutId = 15;
      appInfo.languages = "en,de,fr,es,it,pt,da,sv,no,cs,pl,hu";
      appInfo.voiceLanguages = "en,fr,nl,es,it,pt";
      appInfo.locales = "en";
      appInfo.localeExclusions = new String[]{ "ar", "bg", "bs", "el", "fa", "hi", "hr", "id", "ro", "sh", "sk", "sl", "sr", "th", "tl", "tr", "uk", "vi", "af", "az", "be", "ca", "et", "gl", "he", "hy", "ka", "lt", "lv", "ms", "sq", "ur" };

      return appInfo;
   }

   /**
    * Crossword help sets no maxLevel or unlockCost, turns hasAds off and uses layoutId 16, the
    * only builder with that layout. It is also the only one that assigns edition.
    */
   public static AppInfo buildCrosswordHelp()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_CROSSWORD_HELP;
      appInfo.packageSuffix = "crosswordhelp";

      appInfo.version = "5.3.1";
      appInfo.sortKey = 32;

      appInfo.bannerAdId       = "CROSSWORDHELP_BANNER_ID";
      appInfo.interstitialAdId = "CROSSWORDHELP_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "CROSSWORDHELP_REWARD_ID";
      appInfo.nativeAdId       = "CROSSWORDHELP_NATIVE_ID";

      appInfo.analyticsId = "EXAMPLE_CROSSWORD_HELP_FREE";
      appInfo.analyticsIdFull = "EXAMPLE_CROSSWORD_HELP";

      appInfo.abbreviation = "CH";
      appInfo.code = "CH";
      // The edition whose searches read the stored extra filters and whose dictionary files are
      // <lang>_1_<build>.zip.
      appInfo.edition = 1;

      // The same package string is assigned to googlePackage and freePackage here, unlike the
      // other builders, where the free package differs from the paid ones.
      appInfo.googlePackage = "com.example.crosswordhelpfree";
      appInfo.amazonPackage = "com.example.crosswordsolverplus";
      appInfo.freePackage = "com.example.crosswordhelpfree";
      appInfo.appleUrl = "APP_STORE_ID_CROSSWORDHELP";
      appInfo.appleUrlPlus = "APP_STORE_ID_CROSSWORDHELP_PLUS";

      appInfo.hasAds    = false;
      appInfo.tier       = 2;
      appInfo.layoutId   = 16;

      appInfo.androidId  = APP_ALL_APPS;
      appInfo.otherId    = 27;
      appInfo.languages  = "en,fr";
      appInfo.voiceLanguages = "en,fr";
      appInfo.locales    = "en,de,fr";
      appInfo.showInMenu = false;
      appInfo.localeExclusions = new String[]{ "be", "bs", "fa", "hi", "he", "hy", "ka", "ms", "th", "ur", "vi" };

      return appInfo;
   }

   /**
    * Hangman sets no version, sortKey, ad ids, analytics ids, packages, androidId or language
    * lists, so all of those keep their AppInfo defaults; it does set hasHighScore false
    * explicitly.
    */
   public static AppInfo buildHangman()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_HANGMAN;
      appInfo.packageSuffix = "hangman";

      appInfo.abbreviation = "HM";
      appInfo.code = "HM";
      appInfo.unlockCost = 50;

      appInfo.showInMenu = false;

      /* Features */
      appInfo.hasLeaderboard = true;
      appInfo.hasLevels      = true;
      appInfo.enabled      = true;
      appInfo.hasHighScore   = false;
      appInfo.beta         = false;

      appInfo.locales          = "";
      appInfo.localeExclusions = new String[]{ "be", "bs", "fa", "hi", "he", "hy", "ka", "ms", "th", "ur", "vi" };

      return appInfo;
   }

   /**
    * Jigsaw uses the 500 unlock cost shared with buildNumberPuzzle and has the single voice
    * language en.
    */
   public static AppInfo buildJigsaw()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_JIGSAW;
      appInfo.packageSuffix = "jigsaw";

      appInfo.version = "3.1.3";
      appInfo.sortKey = 31;

      appInfo.bannerAdId       = "JIGSAW_BANNER_ID";
      appInfo.interstitialAdId = "JIGSAW_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "JIGSAW_REWARD_ID";
      appInfo.nativeAdId       = "JIGSAW_NATIVE_ID";

      appInfo.abbreviation = "JS";
      appInfo.code = "JS";
      appInfo.isNew = true;

      appInfo.tier = 2;
      appInfo.analyticsId = "EXAMPLE_JIGSAW_FREE";
      appInfo.analyticsIdFull = "EXAMPLE_JIGSAW";

      appInfo.freePackage = "com.example.jigsawfree";
      appInfo.appleUrl = "APP_STORE_ID_JIGSAW";
      appInfo.appleUrlPlus = "APP_STORE_ID_JIGSAW_PLUS";

      appInfo.maxLevel = 16;
      appInfo.unlockCost = 500;

      appInfo.androidId = APP_ALL_APPS;
      appInfo.otherId = 27;

      appInfo.layoutId = 14;
      appInfo.languages = "en,es,fr,id,hu,ru";
      appInfo.voiceLanguages = "en";
      appInfo.locales = "en";
      appInfo.localeExclusions = new String[]{ "be", "bs", "fa", "hi", "he", "hy", "ka", "ms", "th", "ur", "vi" };

      return appInfo;
   }

   /**
    * Shares abbreviation QZ with buildQuiz but has code KQ. It assigns no localeExclusions at all,
    * unlike buildQuiz's empty array, so this field keeps the AppInfo default.
    */
   public static AppInfo buildKnowledgeQuiz()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_KNOWLEDGE_QUIZ;
      appInfo.packageSuffix = "knowledgequiz";

      appInfo.abbreviation  = "QZ";
      appInfo.code          = "KQ";
      appInfo.unlockCost    = 50;

      /* Features */
      appInfo.hasLeaderboard   = true;
      appInfo.hasLevels        = true;
      appInfo.showInMenu       = false;
      appInfo.enabled       = true;
      appInfo.hasHighScore     = false;
      appInfo.beta           = false;

      appInfo.locales          = "";

      return appInfo;
   }

   /**
    * The number puzzle is the only builder that sets beta to true. Its abbreviation FI is shared
    * with buildWordPuzzle, and its code NP is what distinguishes it.
    */
   public static AppInfo buildNumberPuzzle()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_NUMBER_PUZZLE;
      appInfo.packageSuffix = "numberpuzzle";
      appInfo.abbreviation = "FI";
      appInfo.code = "NP";

      appInfo.version = "3.1.3";
      appInfo.sortKey = 34;

      appInfo.bannerAdId       = "NUMBERPUZZLE_BANNER_ID";
      appInfo.interstitialAdId = "NUMBERPUZZLE_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "NUMBERPUZZLE_REWARD_ID";
      appInfo.nativeAdId       = "NUMBERPUZZLE_NATIVE_ID";

      appInfo.isNew = true;
      appInfo.beta = true;
      appInfo.tier = 2;

      appInfo.googlePackage = "com.example.numberpuzzle";
      appInfo.amazonPackage = "com.example.numberpuzzleplus";
      appInfo.analyticsId = "EXAMPLE_NUMBER_PUZZLE_FREE";
      appInfo.analyticsIdFull = "EXAMPLE_NUMBER_PUZZLE";
      appInfo.freePackage = "com.example.numberpuzzlefree";
      appInfo.appleUrl = "APP_STORE_ID_NUMBERPUZZLE";
      appInfo.appleUrlPlus = "APP_STORE_ID_NUMBERPUZZLE_PLUS";

      appInfo.unlockCost = 500;
      appInfo.androidId = APP_ALL_APPS;
      appInfo.otherId = 27;
      appInfo.maxLevel = 19;

      appInfo.layoutId = 14;
      appInfo.localeExclusions = new String[]{ "be", "bs", "fa", "hi", "he", "hy", "ka", "ms", "th", "ur", "vi" };

      appInfo.languages = "en,es,fr,id,pt,ru";
      appInfo.voiceLanguages = "en";
      appInfo.locales = "en";
      return appInfo;
   }

   /**
    * The quiz uses messageType TYPE_ONE and minScore 600. It leaves analyticsIdFull and
    * appleUrlPlus unset, and its locales string is empty rather than absent.
    */
   public static AppInfo buildQuiz()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_QUIZ;
      appInfo.packageSuffix = "quiz";

      appInfo.abbreviation  = "QZ";
      appInfo.code          = "QZ";

      appInfo.bannerAdId       = "";
      appInfo.interstitialAdId = "QUIZ_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "";
      appInfo.nativeAdId       = "QUIZ_NATIVE_ID";

      appInfo.version      = "1.12.2";
      appInfo.sortKey      = 29;

      appInfo.isNew        = false;
      appInfo.tier         = 2;
      appInfo.beta          = false;
      appInfo.hasAchievements = true;
      appInfo.hasLeaderboard  = true;
      appInfo.hasLevels       = true;
      appInfo.hasRanking      = true;

      appInfo.messageType   = MessageType.TYPE_ONE;
      appInfo.showInMenu    = false;
      appInfo.enabled     = true;
      appInfo.hidden      = false;
      appInfo.minScore      = 600;

      appInfo.dailyLimit    = 40;
      appInfo.rewardCount   = 20;
      appInfo.rewardAmount  = 25;

      // A non-null, zero-length array: it excludes no locale, yet code that checks the field for
      // null will see a value, unlike buildKnowledgeQuiz.
      appInfo.localeExclusions = new String[]{ };
      appInfo.analyticsId = "EXAMPLE_QUIZ";
      appInfo.unlockCost = 0;

      appInfo.freePackage  = "com.example.quiz";
      appInfo.appleUrl     = "APP_STORE_ID_QUIZ";

      appInfo.androidId = APP_ALL_APPS;
      appInfo.otherId   = 27;
      appInfo.locales   = "";

      return appInfo;
   }

   /**
    * The test app sets no languages or layout. Its androidId is the literal 27 instead of
    * APP_ALL_APPS, and its exclusion array lists most non-English codes.
    */
   public static AppInfo buildTestApp()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_TEST_APP;
      appInfo.packageSuffix = "testapp";

      appInfo.abbreviation = "TA";
      appInfo.code = "TA";
      appInfo.version = "1.3";
      appInfo.sortKey = 2;

      appInfo.beta   = false;
      appInfo.isNew    = true;

      appInfo.hasLeaderboard = true;
      appInfo.hidden     = false;

      appInfo.androidId = 27;
      appInfo.otherId = 27;
      appInfo.showInMenu   = false;
      appInfo.localeExclusions = new String[]{ "ar", "bg", "bs", "cs", "da", "el", "es", "fi", "fa", "hi", "hr", "hu", "id", "it", "no", "pl", "pt", "ro", "ru", "sh", "sk", "sl", "sr", "sv", "th", "tl", "tr", "uk", "vi", "af", "az", "be", "ca", "et", "he", "hy", "ka", "lt", "ms", "ur" };

      return appInfo;
   }

   /**
    * The US crossword is the only builder that assigns hasHints, canStartNew, hasCurrency,
    * coinMode, hasPackList, hasNextGame, hasBackButton and source. It uses maxLevel 0 and a
    * unlockCost of 1000, and isUnlocked reads its requiresUnlock flag.
    */
   public static AppInfo buildUsCrossword()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_US_CROSSWORD;
      appInfo.packageSuffix = "uscrossword";
      appInfo.abbreviation = "CB";
      appInfo.code = "UC";

      /* Store Information */
      appInfo.version = "3.1.1";
      appInfo.sortKey = 17;

      /* Application IDs */
      appInfo.bannerAdId       = "";
      appInfo.interstitialAdId = "USCROSSWORD_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "USCROSSWORD_REWARD_ID";
      appInfo.nativeAdId       = "USCROSSWORD_NATIVE_ID";

      appInfo.isNew = false;
      appInfo.tier  = 2;

      appInfo.analyticsId      = "EXAMPLE_US_CROSSWORD";
      appInfo.analyticsIdFull  = "N/A";

      appInfo.freePackage = "com.example.uscrossword";
      appInfo.appleUrl    = "APP_STORE_ID_USCROSSWORD";
      appInfo.appleUrlPlus = "N/A";

      appInfo.androidId = APP_ALL_APPS;
      appInfo.otherId = 27;

      appInfo.maxLevel = 0;

      appInfo.layoutId = 15;
      appInfo.hasLeaderboard = true;
      appInfo.hasLevels    = true;
      appInfo.hasHints     = true;
      appInfo.canStartNew  = true;
      appInfo.hasCurrency  = true;
      appInfo.coinMode     = true;
      appInfo.hasPackList  = true;
      appInfo.hasNextGame  = true;
      appInfo.source       = "*";
      appInfo.hasBackButton = true;
      appInfo.messageType = MessageType.NONE;
      appInfo.hidden = false;

      appInfo.unlockCost = 1000;

      appInfo.languages = "en,fr,de,nl";
      appInfo.voiceLanguages = "en,fr,de,nl";
      appInfo.locales          = "en";
      appInfo.minScore        = 200;

      // Daily limit, reward count and reward amount are all 10 here, against 40, 20 and 25 in
      // buildQuiz and buildAllApps.
      appInfo.dailyLimit    = 10;
      appInfo.rewardCount   = 10;
      appInfo.rewardAmount   = 10;

      appInfo.localeExclusions = new String[]{ "ar", "bg", "bs", "cs", "da", "el", "es", "fi", "fa", "hi", "hr", "hu", "id", "it", "no", "pl", "pt", "ro", "ru", "sh", "sk", "sl", "sr", "sv", "th", "tl", "tr", "uk", "vi", "af", "az", "be", "ca", "et", "gl", "he", "hy", "ka", "lt", "lv", "ms", "sq", "ur" };
      return appInfo;
   }

   /**
    * Word connect has sortKey 1, the lowest value any builder assigns; it supports only en and
    * leaves ad ids and packages unset.
    */
   public static AppInfo buildWordConnect()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_WORD_CONNECT;
      appInfo.packageSuffix = "wordconnect";

      appInfo.abbreviation = "WC";
      appInfo.code = "WC";

      appInfo.version = "1.1";
      appInfo.sortKey = 1;

      appInfo.languages = "en";
      appInfo.voiceLanguages = "en";

      appInfo.hasLeaderboard   = true;
      appInfo.hasLevels        = true;
      appInfo.showInMenu    = false;
      appInfo.enabled     = true;
      appInfo.hidden      = false;
      appInfo.hasHighScore  = false;
      appInfo.beta        = false;

      appInfo.unlockCost    = 100;

      appInfo.locales          = "";
      appInfo.localeExclusions = new String[]{ "be", "bs", "fa", "hi", "he", "hy", "ka", "ms", "th", "ur", "vi" };

      return appInfo;
   }

   /**
    * Word puzzle and number puzzle share abbreviation FI, maxLevel 19 and layoutId 14.
    */
   public static AppInfo buildWordPuzzle()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_WORD_PUZZLE;
      appInfo.packageSuffix = "wordpuzzle";
      appInfo.abbreviation = "FI";
      appInfo.code = "WP";

      appInfo.version = "3.1.3";
      appInfo.sortKey = 38;

      appInfo.bannerAdId       = "WORDPUZZLE_BANNER_ID";
      appInfo.interstitialAdId = "WORDPUZZLE_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "WORDPUZZLE_REWARD_ID";
      appInfo.nativeAdId       = "WORDPUZZLE_NATIVE_ID";

      appInfo.isNew = true;
      appInfo.tier = 2;

      appInfo.freePackage = "com.example.wordpuzzlefree";

      appInfo.googlePackage = "com.example.wordpuzzle";
      appInfo.amazonPackage = "com.example.wordpuzzleplus";
      appInfo.analyticsId = "EXAMPLE_WORD_PUZZLE_FREE";
      appInfo.analyticsIdFull = "EXAMPLE_WORD_PUZZLE";
      appInfo.appleUrl = "APP_STORE_ID_WORDPUZZLE";
      appInfo.appleUrlPlus = "APP_STORE_ID_WORDPUZZLE_PLUS";

      appInfo.androidId = APP_ALL_APPS;
      appInfo.otherId = 27;

      appInfo.maxLevel = 19;
      appInfo.unlockCost = 0;

      appInfo.layoutId = 14;
      appInfo.languages = "en,de,fr,es,pt,id";
      appInfo.voiceLanguages = "en,fr,pt";
      appInfo.localeExclusions = new String[]{ "be", "bs", "fa", "hi", "he", "hy", "ka", "ms", "th", "ur", "vi" };
      appInfo.locales = "en";

      return appInfo;
   }

   /**
    * Word search has the highest maxLevel of any builder, 20, and is the only one listing bg in
    * both languages and locales.
    */
   public static AppInfo buildWordSearch()
   {
      AppInfo appInfo = new AppInfo();

      /* App description */
      appInfo.categoryId = APP_WORD_SEARCH;
      appInfo.packageSuffix = "wordsearch";
      appInfo.abbreviation = "WS";
      appInfo.code = "WS";

      appInfo.version = "3.1.3";
      appInfo.sortKey = 45;

      appInfo.bannerAdId       = "WORDSEARCH_BANNER_ID";
      appInfo.interstitialAdId = "WORDSEARCH_INTERSTITIAL_ID";
      appInfo.rewardAdId       = "WORDSEARCH_REWARD_ID";
      appInfo.nativeAdId       = "WORDSEARCH_NATIVE_ID";

      appInfo.isNew = true;
      appInfo.tier = 2;

      appInfo.freePackage = "com.example.wordsearchfree";

      appInfo.googlePackage = "com.example.wordsearch";
      appInfo.amazonPackage = "com.example.wordsearchplus";
      appInfo.analyticsId = "WORDSEARCH_ULTIMATE_FREE";
      appInfo.analyticsIdFull = "EXAMPLE_WORDSEARCH";
      appInfo.appleUrl = "APP_STORE_ID_WORDSEARCH";
      appInfo.appleUrlPlus = "APP_STORE_ID_WORDSEARCH_PLUS";

      appInfo.androidId = APP_ALL_APPS;
      appInfo.otherId = 27;
      appInfo.maxLevel = 20;
      appInfo.unlockCost = 0;

      appInfo.layoutId = 14;
      appInfo.languages = "en,bg,id,ro,pt";
      appInfo.voiceLanguages = "en,es,fr,nl";
      appInfo.locales = "en,bg";
      appInfo.localeExclusions = new String[]{ "be", "bs", "fa", "hi", "he", "hy", "ka", "ms", "th", "ur", "vi" };

      return appInfo;
   }

   /**
    * Linear scan that returns the first matching index, or -1 when the id is not listed. For
    * example, APP_KNOWLEDGE_QUIZ (39) returns 14, the last slot, and APP_TEST_APP (13) returns -1,
    * so callers must check for -1 before indexing.
    */
   public static int indexOfId(int appId)
   {
      for (int index = 0; index < appIdOrder.length; index++)
      {
         if (appIdOrder[index] == appId)
            return index;
      }

      return -1;
   }

   /**
    * Walks the map's values in HashMap order, which is unspecified, and returns the first
    * descriptor whose code equals keyValue. The sixteen builders assign distinct codes, so the
    * iteration order does not change the result for them. A null or unmatched keyValue returns
    * null. Throws if initCatalog has not run.
    */
   public static AppInfo findByCode(String keyValue)
   {
      Collection<AppInfo> values = appsById.values();

      Iterator<AppInfo> iterator = values.iterator();
      AppInfo appInfo = null;

      while (iterator.hasNext())
      {
         appInfo = iterator.next();

         if (appInfo.code.equals(keyValue))
            return appInfo;
      }

      return null;
   }

   /* Like indexOfId, but falls back to the first position when the id is not listed. */
   public static int positionOfId(int appId)
   {
      for (int index = 0; index < appIdOrder.length; index++)
         if (appIdOrder[index] == appId)
            return index;

      // Because APP_ALL_APPS really occupies position 0, an unlisted id is indistinguishable from
      // it here: positionOfId(13) and positionOfId(33) both return 0.
      return 0;
   }

   /**
    * Return the localized title for the given language code.
    */
   public static String getLocalizedTitle(String country)
   {
      // Each test is an exact, case-sensitive match on the whole string, so inputs such as EN or
      // en-US fall through to the final else and get the English title. A null argument throws at
      // this first equals call. The codes id and ms share one title.
      if (country.equals("en"))
         return "Arrow Crossword and Other Word Games";
      else if (country.equals("cs"))
         return "Slovní Hry";
      else if (country.equals("da"))
         return "Ordspil";
      else if (country.equals("de"))
         return "Wortspiele";
      else if (country.equals("es"))
         return "Autodefinido y otros juegos de palabras";
      else if (country.equals("fi"))
         return "Kuvaristikko ja muut sanapelit";
      else if (country.equals("fr"))
         return "Mots Fléchés et autres jeux de mots";
      else if (country.equals("hu"))
         return "Szójátékok";
      else if (country.equals("it"))
         return "Cruciverba Freccia e altri giochi di parole";
      else if (country.equals("nl"))
         return "Zweeds Raadsel en andere woordspelletjes";
      else if (country.equals("no"))
         return "Norske Kryssord og andre ordspill";
      else if (country.equals("pl"))
         return "Panoramiczna i inne gry słowne";
      else if (country.equals("pt"))
         return "Cruzadas Diretas e outros jogos de palavras";
      else if (country.equals("ru"))
         return "Скандинавский и другие словесные игры";
      else if (country.equals("sv"))
         return "Svenska Korsord och andra ordspel";
      else if (country.equals("ar"))
         return "ألعاب كلمة";
      else if (country.equals("el"))
         return "Παιχνίδια με λέξεις";
      else if (country.equals("hr"))
         return "Riječi Igre";
      else if (country.equals("ro"))
         return "Jocuri de Cuvinte";
      else if (country.equals("tr"))
         return "Kelime Oyunları";
      else if (country.equals("uk"))
         return "Слово Ігор";
      else if (country.equals("bg"))
         return "Игри на Думи";
      else if ((country.equals("id") || (country.equals("ms"))))
         return "Permainan Kata";
      else if (country.equals("af"))
         return "Woordspeletjies";
      else if (country.equals("az"))
         return "Söz Oyunları";
      else if (country.equals("ca"))
         return "Molts jocs de paraules";
      else if (country.equals("et"))
         return "Sõnamängud";
      else if (country.equals("gl"))
         return "Xogos de palabras";
      else if (country.equals("lt"))
         return "Žodžių žaidimai";
      else if (country.equals("lv"))
         return "Vārdu spēles";
      else if (country.equals("sq"))
         return "Lojëra me fjalë";
      else if (country.equals("tl"))
         return "Mga Larong Salita";
      else
         return "Arrow Crossword and Other Word Games";
   }

   /**
    * Null-safe for ids missing from the map, which yield false, but appsById itself must already
    * exist.
    */
   public static boolean isAppMarked(int appId)
   {
      AppInfo appInfo = appsById.get(appId);
      return ((appInfo != null) ? appInfo.isSelected : false);
   }

   /**
    * Changes only currentApp: it neither sets isSelected nor updates lastClicked, and it accepts
    * null.
    */
   public static void setCurrentApp(AppInfo appInfo)
   {
      currentApp = appInfo;
   }

   public static AppInfo getCurrentApp()
   {
      return currentApp;
   }

   /**
    * The only accessor that checks appsById for null, so it returns null rather than throwing when
    * called before initCatalog.
    */
   public static AppInfo getAppById(int appId)
   {
      return (appsById != null ? appsById.get(appId) : null);
   }

   /**
    * Returns the descriptor most recently chosen by selectAppById, which may be null and may
    * differ from getCurrentApp after setCurrentApp.
    */
   public static AppInfo getSelectedApp()
   {
      return lastClicked;
   }

   /**
    * Returns the field's reference itself, so a caller's changes to it are seen by every other
    * caller until applyColorScheme assigns a new instance.
    */
   public static StyleDefaults getThemeConfig()
   {
      return themeConfig;
   }
}
