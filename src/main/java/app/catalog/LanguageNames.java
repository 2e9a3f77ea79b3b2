/*
 * Holds a fixed map from two-letter language codes to each language's own name, built fresh by
 * every instance's constructor.
 */
package app.catalog;

import java.util.HashMap;

/**
 * Maps language codes to their native names (autonyms).
 */
class LanguageNames {
  /**
   * Package-visible and mutable; get returns null for a code without a name, and "ja", "ko" and
   * "zh" have ids in CountryRegistry.languageIds but no entry here.
   */
  HashMap<String, String> names = new HashMap<String, String>();

  /**
   * One put per language; "sh" and "sr" get separate names, one in Latin and one in Cyrillic
   * script.
   */
  LanguageNames() {
    names.put("en", "English");
    names.put("af", "Afrikaans");
    names.put("ar", "العربية");
    names.put("az", "Azəri");
    names.put("be", "Беларуская");
    names.put("bg", "Български");
    names.put("bs", "Bosanski");
    names.put("ca", "Català");
    names.put("cs", "Čeština");
    names.put("da", "Dansk");
    names.put("de", "Deutsch");
    names.put("el", "Ελληνικά");
    names.put("es", "Español");
    names.put("et", "Eesti");
    names.put("fi", "Suomi");
    names.put("fa", "فارسی");
    names.put("fr", "Français");
    names.put("gl", "Galego");
    names.put("he", "עברית");
    names.put("hi", "हिन्दी");
    names.put("hr", "Hrvatski");
    names.put("hu", "Magyar");
    names.put("hy", "Հայերեն");
    names.put("id", "Indonesia");
    names.put("it", "Italiano");
    names.put("ka", "ქართული");
    names.put("lt", "Lietuvių");
    names.put("lv", "Latviešu");
    names.put("ms", "Melayu");
    names.put("nl", "Nederlands");
    names.put("no", "Norsk");
    names.put("pl", "Polski");
    names.put("pt", "Português");
    names.put("ro", "Română");
    names.put("ru", "Русский");
    names.put("sh", "Srpski");
    names.put("sk", "Slovenčina");
    names.put("sl", "Slovenščina");
    names.put("sq", "Shqip");
    names.put("sr", "Српски");
    names.put("sv", "Svenska");
    names.put("th", "ไทย");
    names.put("tl", "Tagalog");
    names.put("tr", "Türkçe");
    names.put("uk", "Українська");
    names.put("ur", "اردو");
    names.put("vi", "Việt");
  }
}
