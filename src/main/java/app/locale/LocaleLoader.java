package app.locale;

import java.io.IOException;

import app.catalog.CategoryChecks;
import app.catalog.CountryRegistry;
import app.catalog.EntryList;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.GlobalContext;
import app.keyboard2.AppContext;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;

/**
 * Picks the UI language and country from preferences or the platform, and loads the matching
 * string tables.
 */
public class LocaleLoader {

    BinaryStreamReader helper = new BinaryStreamReader();

    /**
     * Reads "<baseName>_strings" with extension "strings": an unsigned 16-bit count, then that
     * many wide strings. Returns null if reading fails.
     */
    private String[] loadStrings( String baseName, int groupId ) {
        try {

            final String FILE_EXT = "strings";
            final String FILE_PREFIX = "_strings";

            DataSource source = PlatformHolder.platform.openPack( baseName + FILE_PREFIX, FILE_EXT, groupId );
            if ( source == null )
                return null;
            try {
                int numStrings = helper.readUnsignedShort(source);
                String[] data = helper.readWideStringArray( numStrings, source );
                return data;
            } finally {
                source.close();
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * False for a null array or any null entry; an empty array counts as complete.
     */
    private boolean allNonNull( String[] strings ) {
        if (strings == null) {
            return false;
        }
        for ( int i = 0; i < strings.length; i++ ) {
            if ( strings[i] == null )
                return false;
        }
        return true;
    }

    /**
     * Fills null entries in place from defaultStrings where it has an entry; others stay null. A null
     * table yields defaultStrings itself.
     */
    private String[] fillMissing( String[] strings, String[] defaultStrings ) {
        if ( strings == null ) {
            return defaultStrings;
        }
        for ( int i = 0; i < strings.length; i++ ) {
            if ( strings[i] == null && defaultStrings != null && i < defaultStrings.length ) {
                strings[i] = defaultStrings[i];
            }
        }
        return strings;
    }

    /**
     * Selects the UI language and country, stores them in the preferences,
     * sets up the entry list and loads the string table.
     * @return the strings for the selected language, gaps filled from fallback languages
     */

    public String[] selectLanguage( int groupId ) {
        int appID = GameCatalog.getSelectedApp().categoryId;
        // Every preference key below gets the prefix "aa." for app 33 and no prefix otherwise.
        String pref_code_prefix = "";
        if ( appID == 33 ) {
            pref_code_prefix = "aa.";
        }

        if ( appID == 3 || appID == 1 || appID == 19 || appID == 15 || appID == 9 ) {
            PreferenceStore pm = PreferenceManager.getInstance().getDefaultPrefs();
            // For these apps, the initial defaults are marked as set once a main language code
            // exists.
            if ( !pm.getBoolean(pref_code_prefix + "initialDefaultParamsSet", false) && pm.getString( pref_code_prefix + "uiLanguage.mainCode",null) != null ) {
                pm.putBoolean(pref_code_prefix + "initialDefaultParamsSet", true);
            }
        }

        PreferenceStore pm = PreferenceManager.getInstance().getDefaultPrefs();
        String code = pm.getString(  pref_code_prefix + "uiLanguage.mainCode", null );

        String country_code;

        // check if older 5ch style iso language + country code
        if ( code != null && code.length() > 2 && !code.equals("phone") ) {

            // characters 4 and 5 are the country code
            if ( code.length() >= 5 ) {
                // For "en_GB", characters 3 and 4 give country "GB" and the first two give
                // language "en".
                country_code = code.substring(3,5);
            } else {
                country_code = null;
            }

            // check if it is a valid country code
            // if yes, store it in the country preference
            if ( country_code != null && CountryRegistry.countryByCode( country_code ) != null ) {
                pm.putString( pref_code_prefix + "ui.country_code", country_code );
            }

            // 1st two characters are the iso language code
            code = code.substring(0,2);
            // Storing the two-letter code means later calls skip this branch, since its length is
            // no longer above 2.
            pm.putString( pref_code_prefix + "uiLanguage.mainCode", code);
        }

        String backupCode = null;
        // if language already selected
        if ( code != null && !code.equals("phone") ) {
            // if the code is not a normalized language code,
            // fall back to English
            String normalizeLanguage = LanguageManager.getInstance().normalizeLanguage(code);
            if ( !normalizeLanguage.equals(code) ) {
                // The locale is also reset, to en_GB.
                pm.setString( pref_code_prefix + "interface.locale", "en" + "_" + "GB");
                pm.putString( pref_code_prefix + "uiLanguage.mainCode", "en");
                code = "en";
                // backupCode stays null when a valid code was already stored; it is looked up
                // again further down if needed.
                backupCode = LanguageManager.getInstance().getFallbackLanguage(code);
                pm.putString( pref_code_prefix + "uiLanguage.backupCode", backupCode );
            }
        } else {
            // no language selected
            // get phones current language
            code = GlobalContext.platform.getLanguage();

            // look up normalized language
            code = LanguageManager.getInstance().normalizeLanguage(code);
            pm.putString( pref_code_prefix + "uiLanguage.mainCode", code );

            // look up its fallback language
            backupCode = LanguageManager.getInstance().getFallbackLanguage(code);
            pm.putString( pref_code_prefix + "uiLanguage.backupCode", backupCode );
        }

        // make this the active language
        LanguageManager.getInstance().setLanguage(code);
        GlobalContext.platform.getPreferences().setUserId("h_language", code);

        GameCatalog.session = AppContext.getInstance().getDictionary( GameCatalog.defaultLocale );

        // read in string dictionary for this language.
        String[] strings = loadStrings( code, groupId );

        // A country saved earlier, including one split from a five-character code, takes
        // precedence over the platform country.
        String stringValue = pm.getString( pref_code_prefix + "ui.country_code", null);

        if ( stringValue == null ) {
            GameCatalog.currentLanguage = CountryRegistry.countryCodeFor(code, GlobalContext.platform.getCountryCode() );
            pm.putString( pref_code_prefix + "ui.country_code", GameCatalog.currentLanguage );
            // Only English in a legacy group gets a regional locale: en_US for country US, en_GB
            // for any other country.
            if ( code.equals("en") && CategoryChecks.isLegacyGroup(groupId) ) {
                if ( GameCatalog.currentLanguage.equals("US") ) {
                    pm.setString( pref_code_prefix + "interface.locale", code + "_US");
                } else {
                    pm.setString( pref_code_prefix + "interface.locale", code + "_GB");
                }
            } else {
                pm.setString( pref_code_prefix + "interface.locale", code);
            }
        } else {
            GameCatalog.currentLanguage  = stringValue;
        }

        // changed country
        GlobalContext.platform.getPreferences().setUserId("h_country", GameCatalog.currentLanguage );
        // Must run before setEntries below, which reads sortOrder.
        GameCatalog.sortOrder = CountryRegistry.idOfCountry( GameCatalog.currentLanguage);

        // Each call replaces the listener with a fresh EntryList.
        GameCatalog.listener = new EntryList();

        // set entry list based on group and country
        GameCatalog.listener.setEntries(GameCatalog.defaultLocale, GameCatalog.sortOrder);

        // English tables are returned as loaded; other languages fill gaps from the backup
        // language, then from English unless the backup is already English.
        if ( !code.equals("en") && !allNonNull(strings) ) {

            // get back off language
            // if there is one
            GameCatalog.defaultLanguage =  backupCode;

            if ( backupCode == null ) {
                GameCatalog.defaultLanguage = LanguageManager.getInstance().getFallbackLanguage(code);
                // The backup preference is written only when a provider exists.
                if ( PreferenceManager.getInstance().getProvider() != null ) {
                    pm.putString( pref_code_prefix + "uiLanguage.backupCode", LanguageManager.getInstance().getFallbackLanguage(code));
                }
            }

            String[] back_up_string = loadStrings( GameCatalog.defaultLanguage, groupId );

            // fill strings missing in this language from the fallback language
            strings = fillMissing( strings, back_up_string );

            // If both tables were null, fillMissing returned null, so allNonNull fails and English
            // is loaded as the whole table.
            if ( !GameCatalog.defaultLanguage.equals("en") && !allNonNull(strings) ) {
                back_up_string = loadStrings( "en", groupId );

                // Entries still missing in English stay null.
                return fillMissing( strings, back_up_string );
            }
        }
        return strings;
    }
}
