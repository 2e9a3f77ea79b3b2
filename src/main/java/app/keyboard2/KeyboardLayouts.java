/*
 * Maps a language code to a LayoutData holding letter keys, their row sizes, symbol keys and a
 * flag. An if/else chain over the code picks a letter string, a row-size array and a symbol
 * string. It starts from QWERTZ letters, English rows and a default symbol set, and rewrites some
 * codes to a shared one. Both strings are then split into per-character lists. Each character is
 * kept as is or passed through the current dictionary's toLowerChar, depending on the static case
 * flags or a stored preference.
 */
package app.keyboard2;

import app.catalog.GameCatalog;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import java.util.ArrayList;

public class KeyboardLayouts {
  /**
   * Key counts per row, top to bottom, passed with the letter string to LayoutData; they add up to
   * its length, as in 10+9+7 = 26 QWERTY letters.
   */
  private static final int[] rowsEnglish = { 10, 9, 7 };
  private static final int[] rowsFrench = { 10, 10, 6 };
  private static final int[] rowsLatin = { 10, 9, 7 };
  private static final int[] rowsRussian = { 12, 12, 9 };
  private static final int[] rowsBelarusian = { 11, 11, 9 };
  private static final int[] rowsUkrainian = { 11, 11, 9 };
  private static final int[] rowsBulgarian = { 11, 11, 8 };
  private static final int[] rowsSerbian = { 11, 11, 9 };
  private static final int[] rowsGreek = { 8, 9, 7 };
  private static final int[] rowsSpanish = { 10, 10, 7 };
  private static final int[] rowsPortuguese = { 10, 10, 7 };
  private static final int[] rowsDanish = { 11, 11, 7 };
  private static final int[] rowsPolish = { 10, 9, 10, 7 };
  /**
   * Four-row arrays go with the extended letter strings: Czech 11+11+10+9 = 41 matches its
   * 41-letter non-legacy string.
   */
  private static final int[] rowsCzech = { 11, 11, 10, 9 };
  private static final int[] rowsHungarian = { 11, 11, 8, 5 };
  private static final int[] rowsAlbanian = { 11, 10, 7 };
  private static final int[] rowsAzeri = { 12, 11, 9 };
  private static final int[] rowsEstonian = { 11, 11, 8 };
  private static final int[] rowsLatvian = { 12, 11, 9 };
  private static final int[] rowsTurkish = { 12, 12, 8 };
  private static final int[] rowsHebrew = { 11, 10, 9 };
  /**
   * Always passed as the symbol row sizes, whatever the language; 10+10+6 = 26, the length of the
   * default symbol string.
   */
  private static final int[] rowsDefault = { 10, 10, 6 };

  /**
   * When true, fixedUppercase decides the letter case instead of the stored preference.
   */
  public static boolean useFixedCase = false;
  /**
   * Read only when useFixedCase is true; then true gives uppercase keys and false lowercase ones,
   * and the stored preference is skipped.
   */
  public static boolean fixedUppercase = false;

  /**
   * Builds a LayoutData for the given language code.
   * Falls back to English QWERTY for unsupported languages.
   *
   * @param lang language code (e.g., "en", "de", "ru")
   * @return a LayoutData containing letters, row sizes and symbols
   */
  public static LayoutData forLanguage(String lang) {
    ArrayList<Character> letterKeys = new ArrayList<Character>();
    ArrayList<Character> symbolKeys = new ArrayList<Character>();
    // Starting value; the hr/sh/bs, sl and sk branches never reassign letters, so they keep this
    // QWERTZ order.
    String letters = "QWERTZUIOPASDFGHJKLYXCVBNM";
    String langParam = lang;
    // Branches that never set rowSizes, such as it, nl, ro and lt, keep this English 10, 9, 7
    // split.
    int[] rowSizes = rowsEnglish;
    // Set to true only by the de and fr branches and passed unchanged as the last LayoutData
    // argument.
    boolean nonLatin = false;

    // The selected app's categoryId decides legacy mode. A value of 1 makes cs, hu and pl keep the
    // QWERTZ default letters with rowsLatin instead of their extended letters and multi-row sizes.
    int mode = GameCatalog.getSelectedApp().categoryId;
    boolean useLegacy = (mode == 1);

    // Default symbols for codes whose branch sets none, such as ru, be, bg, sr, uk, he and sq, and
    // for the final fallback.
    String symbols = "0123456789-/:;()$&@\".,?!'+";
    if (lang.equals("de")) {
      letters = "QWERTZUIOPASDFGHJKLYXCVBNM";
      rowSizes = rowsLatin;
      symbols = "0123456789-ÄÖÜßÉ/:;()'&@\".";
      nonLatin = true;
    } else if (lang.equals("es")) {
      letters = "QWERTYUIOPASDFGHJKLÑZXCVBNM";
      rowSizes = rowsSpanish;
      symbols = "0123456789-ÁÉÍÓÚÜ/:;()'&@\"";
    } else if (lang.equals("pt")) {
      letters = "QWERTYUIOPASDFGHJKLÇZXCVBNM";
      rowSizes = rowsPortuguese;
      symbols = "0123456789-ÁÂÃÇÉÊÍÓÔÕÚ/:;'";
    } else if (lang.equals("fr")) {
      letters = "AZERTYUIOPQSDFGHJKLMWXCVBN";
      rowSizes = rowsFrench;
      symbols = "0123456789'ÀÂÇÈÉÊËÎÏÔÛÜŸÆŒ";
      nonLatin = true;
    } else if (lang.equals("ru")) {
      letters = "ЙЦУКЕНГШЩЗХЪФЫВАПРОЛДЖЭЁЯЧСМИТЬБЮ";
      rowSizes = rowsRussian;
    } else if (lang.equals("be")) {
      letters = "ЙЦУКЕНГШЎЗХФЫВАПРОЛДЖЭЯЧСМІТЬБЮ";
      rowSizes = rowsBelarusian;
    } else if (lang.equals("bg")) {
      letters = "ЯВЕРТЪУИОПЮАСДФГХЙКЛШЩЗЬЦЖБНМЧ";
      rowSizes = rowsBulgarian;
    } else if (lang.equals("cs")) {
      if (!useLegacy) letters = "QWERTZUIOPÚASDFGHJKLŮĎYXCVBNMÓŇŤĚŠČŘŽÝÁÍÉ";
      rowSizes = useLegacy ? rowsLatin : rowsCzech;
      symbols = "0123456789-ÁČĎÉĚÍŇÓŘŠŤÚŮÝŽ";
    } else if (lang.equals("da") || lang.equals("no") || lang.equals("sv") || lang.equals("fi")) {
      // da and no get Æ and Ø after L, while sv and fi get Ö and Ä. Both strings are 29 letters,
      // matching rowsDanish 11+11+7.
      letters = lang.equals("da") || lang.equals("no") ? "QWERTYUIOPÅASDFGHJKLÆØZXCVBNM" : "QWERTYUIOPÅASDFGHJKLÖÄZXCVBNM";
      rowSizes = rowsDanish;
      symbols = "0123456789-ÅÆØ/:;()'&@\".,?";
    } else if (lang.equals("el")) {
      letters = "ΕΡΤΥΘΙΟΠΑΣΔΦΓΗΞΚΛΖΧΨΩΒΝΜ";
      rowSizes = rowsGreek;
      symbols = "0123456789-ΆΈΉΊΌΎΏΪΫ/:;()'";
    } else if (lang.equals("hr") || lang.equals("sh") || lang.equals("bs")) {
      rowSizes = rowsLatin;
      langParam = "hr";
      symbols = "0123456789-ĆČĐŠŽ/:;()'&@\".";
    } else if (lang.equals("it")) {
      letters = "QWERTYUIOPASDFGHJKLZXCVBNM";
      symbols = "0123456789-ÀÉÍÚ/:;()'&@\".,";
    } else if (lang.equals("hu")) {
      if (!useLegacy) letters = "QWERTZUIOPŐASDFGHJKLÉÁÍYXCVBNMÚÖÜÓŰ";
      rowSizes = useLegacy ? rowsLatin : rowsHungarian;
      symbols = "0123456789-ÁÉÍÓÖŐÚÜ/:;()'&";
    } else if (lang.equals("nl") || lang.equals("af")) {
      letters = "QWERTYUIOPASDFGHJKLZXCVBNM";
      symbols = "0123456789-ËÏÖ/:;()'&@\".,?";
    } else if (lang.equals("pl")) {
      if (!useLegacy) letters = "QWERTYUIOPASDFGHJKLZXCVBNMĄĆĘŁŃOÓŚŹŻ";
      rowSizes = useLegacy ? rowsLatin : rowsPolish;
      symbols = "0123456789-ĄĆĘŁŃÓŚŹŻ/:;()'";
    } else if (lang.equals("ro")) {
      letters = "QWERTYUIOPASDFGHJKLZXCVBNM";
      symbols = "0123456789-ÂĂÎȘȚ/:;()'&@\".";
    } else if (lang.equals("sl")) {
      rowSizes = rowsLatin;
      symbols = "0123456789-ČŠŽ/:;()'&@\".,?";
    } else if (lang.equals("sk")) {
      rowSizes = rowsLatin;
      symbols = "0123456789-ÁÄČĎÉÍĽŇÓÔÚÝŠŤŽ";
    } else if (lang.equals("sr")) {
      letters = "ЉЊЕРТЗУИОПШАСДФГХЈКЛЧЋSЏЦВБНМЂЖ";
      rowSizes = rowsSerbian;
    } else if (lang.equals("sv") || lang.equals("fi")) {
      letters = "QWERTYUIOPASDFGHJKLZXCVBNM";
      symbols = "0123456789-ƏÇĞİÖŞÜ/:;()'&@\".,";
      langParam = "sv";
    } else if (lang.equals("tr")) {
      letters = "QWERTYUIOPĞÜASDFGHJKLÇŞİZXCVBNMÖ";
      rowSizes = rowsTurkish;
      symbols = "0123456789-ÇĞİÖŞÜ/:;()'&@\"";
    } else if (lang.equals("az")) {
      letters = "QÜERTYUIOPÖĞASDFGHJKLİƏZXCVBNMÇŞ";
      rowSizes = rowsAzeri;
      symbols = "0123456789-/:;()$&@\".,?!'W";
    } else if (lang.equals("uk")) {
      letters = "ЙЦУКЕНГШЩЗХФІВАПРОЛДЖЄЯЧСМИТЬБЮ";
      rowSizes = rowsUkrainian;
    } else if (lang.equals("lt")) {
      letters = "QWERTYUIOPASDFGHJKLZXCVBNM";
      symbols = "0123456789-ĄČĘĖĮŠŲŪŽ/:\"?'.";
    } else if (lang.equals("ca") || lang.equals("gl")) {
      letters = "QWERTYUIOPASDFGHJKLZXCVBNM";
      symbols = "0123456789-ÀÉÈÍÏÓÒÚÜÇ:;'&\"";
    } else if (lang.equals("et")) {
      letters = "QWERTYUIOPÜASDFGHJKLÖÄZXCVBNMÕ";
      rowSizes = rowsEstonian;
      symbols = "0123456789-ÄÕÖÜŐŠŽ':\".?()&";
    } else if (lang.equals("lv")) {
      letters = "ŪGJRMVNZĒČŽHŠUSILDATECĶĢŅBĪKPOĀĻ";
      rowSizes = rowsLatvian;
      symbols = "0123456789-ĀČĒĢĪĶĻŅŠŪŽ':\".";
    } else if (lang.equals("he")) {
      letters = "[/'קראטוןםפשדגכעיחלךףזסבהנמצתץ";
      rowSizes = rowsHebrew;
    } else if (lang.equals("sq")) {
      letters = "QWERTZUIOPÇASDFGHJKLËYXCVBNM";
      rowSizes = rowsAlbanian;
    } else {
      letters = "QWERTYUIOPASDFGHJKLZXCVBNM";
      langParam = "en";
    }

    // The stored preference defaults to true, so uppercase keys are shown until it is set to
    // false.
    PreferenceStore prefs = PreferenceManager.getInstance().getDefaultPrefs();
    boolean useUpper = useFixedCase ? fixedUppercase
        : prefs.getBoolean(PreferenceBase.defaultText + "preferences.keyboardUppercase", true);

    Dictionary layout = AppContext.getInstance().getDictionary();
    for (int i = 0; i < letters.length(); i++) {
      if (useUpper)
        letterKeys.add(letters.charAt(i));
      else
        letterKeys.add(layout.toLowerChar(letters.charAt(i)));
    }

    // Symbols follow the same case choice, so with uppercase off each character of the symbol
    // string, accented capitals included, is handed to toLowerChar.
    for (int i = 0; i < symbols.length(); i++) {
      if (useUpper)
        symbolKeys.add(symbols.charAt(i));
      else 
        symbolKeys.add(layout.toLowerChar(symbols.charAt(i)));
    }

    // The letter and symbol lists are new on each call, while the row-size arrays passed are the
    // shared static ones.
    return new LayoutData(langParam, letterKeys, rowSizes, symbolKeys, rowsDefault, nonLatin);
  }
}
