/*
 * Holds one catalog entry's settings as public fields, mostly filled in by outside builders, and
 * derives store identifiers from them. getStoreLink dispatches by StoreType: APPLE reads the two
 * Apple URL fields, HAVOS joins packageSuffix with a language code, and the other stores go
 * through getPackageName. getPackageName tries the explicit package fields first, then a fixed
 * crossword package, then a name built from StoreCodes. getLabel and getPlatformId read the shared
 * GlobalContext.platform, so it must be set before they are called.
 */
package app.catalog;

import app.core.GlobalContext;
import app.core.Platform;
import app.iap.message.MessageType;

public class AppInfo
{
    public boolean ready;
    public boolean visible;
    public boolean hasAds;
    public boolean isNew;
    public boolean enabled;
    public int rank;
    public int position;
    public boolean hidden;
    public boolean showInMenu;
    public boolean supportsTablet;
    public int gridWidth;
    public int gridHeight;
    public String[] words;
    public String solution;
    public int difficulty;
    public boolean featured;
    public int maxHints;
    public int minHints;
    public int score;
    /**
     * Category id that getPackageName and isSpecialEdition compare with GameCatalog constants, and
     * that getLabel maps to a catalog position.
     */
    public int categoryId;
    /**
     * Used in the built package name and as the left part of getDirectId.
     */
    public String packageSuffix;
    public String titleKey;
    public String iconName;
    public String shortName;
    public int sortIndex;
    /**
     * Package-private; getPackageName reads it for GOOGLE or AMAZON when its flag is true, and
     * null passes on to the later rules.
     */
    String googlePackage;
    /**
     * Read by getPackageName for GOOGLE or AMAZON when its flag is false; null likewise passes on
     * to the later rules.
     */
    String amazonPackage;
    public String appleUrl;
    public String appleUrlPlus;
    public String appleId;
    public String directUrl;
    public String webUrl;
    public String helpUrl;
    public String shareText;
    public String description;
    public String iconUrl;
    public String imageUrl;
    public String videoUrl;
    /**
     * Returned by getPlatformId on Android; otherId is returned on any other platform.
     */
    public int androidId;
    public int otherId;
    public boolean paid;
    public int priceTier;
    public boolean showStore;
    public boolean hasLogo;
    public boolean beta;
    public boolean showBanner;
    public int messageType;

    /* Set by the GameCatalog builders */
    public String abbreviation;
    public String code;
    public String version;
    public int sortKey;
    public String interstitialAdId;
    public String bannerAdId;
    public String rewardAdId;
    public String nativeAdId;
    public String analyticsId;
    public String analyticsIdFull;
    public String freePackage;
    public int tier;
    public boolean hasLeaderboard;
    public boolean hasLevels;
    public boolean hasRanking;
    public boolean hasAchievements;
    public boolean hasHighScore;
    public int minScore;
    public int rewardCount;
    public int rewardAmount;
    public int dailyLimit;
    public int layoutId;
    /** Comma-separated language codes, e.g. "en,de,fr". */
    public String languages;
    public String voiceLanguages;
    public String locales;
    /** Language codes this app is not offered in. */
    public String[] localeExclusions;
    public int maxLevel;
    public int unlockCost;
    public boolean requiresUnlock;
    /** Set by GameCatalog.selectAppById. */
    public boolean isSelected;

    /* Read by the platform, ads and analytics */
    /** Files go to the app's own storage, which needs no storage permission. */
    public boolean useAppStorage;
    public boolean useCachePathForDictionaries;
    /** Short-link ids of the store and web pages named in the share text; empty for none. */
    public String googleLinkId;
    public String amazonLinkId;
    public String webLinkId;
    /** Subfolder of the csv assets for category 33 apps. */
    public String dataFolder;
    public String gameName;
    public boolean tapjoyEnabled;
    public boolean trackUiLanguage;

    /* Read by the screens, shop, storage and dictionaries */
    public boolean isPaid;
    public boolean hasBackButton;
    public boolean hasCurrency;
    public boolean hasLocalizedTitle;
    public boolean usesRatio;
    public boolean isDemo;
    public boolean hasHints;
    public boolean hasNextGame;
    public boolean canStartNew;
    public boolean coinMode;
    public boolean extraNewGame;
    public boolean grouped;
    public boolean externalStorage;
    public boolean premiumEdition;
    public boolean fullVersion;
    public boolean hasPackList;
    public boolean usesGamesDir;
    public int edition;
    public int build;
    public int defaultScale;
    public int dataVersion;
    public int dictionaryVersion;
    public int achievementCount;
    public String appName;
    public String source;
    public String promoIconName;
    public String dictionary;
    public String language;
    public String iosLanguages;
    
    /**
     * New entries start paid, enabled and ready, with ads, store link, logo and banner shown, not
     * beta, and message type TYPE_TWO; their files go to app storage and they name no short links.
     */
    public AppInfo() {
        this.paid = true;
        this.priceTier = 0;
        this.showStore = true;
        this.hasLogo = true;
        this.beta = false;
        this.showBanner = true;
        this.messageType = MessageType.TYPE_TWO;
        this.hasAds = true;
        this.enabled = true;
        this.ready = true;
        this.useAppStorage = true;
        this.googleLinkId = "";
        this.amazonLinkId = "";
        this.webLinkId = "";
    }
    
    /**
     * Resolves a package name in three steps and returns the first that gives a value. Only GOOGLE
     * and AMAZON consult the stored fields: b true reads googlePackage and false reads
     * amazonPackage. Example: store GOOGLE, googlePackage null, b false, a category other than the
     * two crossword ones, and suffix "x" give the fixed prefix followed by ".g.x" and "plus".
     */
    public String getPackageName(final StoreType loadState, final boolean b) {
        String s;
        if (loadState == StoreType.GOOGLE || loadState == StoreType.AMAZON) {
            s = (b ? this.googlePackage : this.amazonPackage);
        }
        else {
            s = null;
        }
        // On AMAZON one specific stored package is swapped for another; buildStoreUrl makes the
        // same swap in its AMAZON links.
        if (loadState == StoreType.AMAZON && s != null && s.equals("com.puzzlesite.crosswordsolverplus")) {
            s = "com.puzzlesite.crosswordhelp";
        }
        if (s != null) {
            return s;
        }
        // When no field matched and b is false, the compact and arrow crossword categories share
        // one fixed package.
        if (!b && (this.categoryId == GameCatalog.APP_COMPACT_CROSSWORD || this.categoryId == GameCatalog.APP_ARROW_CROSSWORD)) {
            return "com.puzzlesite.crosswordplus";
        }
        // Fallback: package built from the store code and the app's suffix
        return "com.puzzlesite." + StoreCodes.codeFor(loadState) + "." + this.packageSuffix + (b ? "" : "plus");
    }
    
    /**
     * The string index is twice the catalog position plus two, so position 0 reads string 2 and
     * position 3 reads string 8; consecutive positions sit two ids apart.
     */
    public String getLabel() {
        final int positionOfId = GameCatalog.positionOfId(this.categoryId);
        return GlobalContext.platform.getString(positionOfId * 2 + 2);
    }
    
    /**
     * s is used only for HAVOS, where it becomes the right part of getDirectId; b goes to the
     * Apple URL choice or to getPackageName. OTHER also goes to getPackageName, which builds its
     * name with store code "o" unless b is false in one of the two crossword categories.
     */
    public String getStoreLink(final StoreType storeType, final String s, final boolean b) {
        if (storeType == StoreType.APPLE) {
            return this.getAppleUrl(b);
        }
        if (storeType == StoreType.HAVOS) {
            return this.getDirectId(s);
        }
        return this.getPackageName(storeType, b);
    }
    
    public int getPlatformId() {
        if (GlobalContext.platform.getPlatform() == Platform.ANDROID) {
            return this.androidId;
        }
        return this.otherId;
    }
    
    /**
     * b true gives appleUrl and false gives appleUrlPlus; either is null until a builder assigns
     * it.
     */
    public String getAppleUrl(final boolean b) {
        if (b) {
            return this.appleUrl;
        }
        return this.appleUrlPlus;
    }
    
    /**
     * Supplies the current language from LanguageManager as the language argument, which only the
     * HAVOS case uses.
     */
    public String getStoreLinkForCurrent(final StoreType storeType, final boolean b) {
        return this.getStoreLink(storeType, LanguageManager.getInstance().getCurrentLanguage(), b);
    }
    
    /**
     * Example: suffix "x" and language "en" give "x-en".
     */
    public String getDirectId(final String s) {
        return this.packageSuffix + "-" + s;
    }
    
    /**
     * True only for the GameCatalog.APP_ALL_APPS category.
     */
    public boolean isSpecialEdition() {
        return this.categoryId == GameCatalog.APP_ALL_APPS;
    }
}
