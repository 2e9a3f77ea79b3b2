/*
 * Builds a lazily loaded lookup of countries and region entries, reachable by code and by numeric
 * id, and maps language codes to numeric ids. The first countryById or countryByCode call runs
 * ensureLoaded, which adds primary entries, then hidden ones, then aliases that point extra codes
 * and ids at region entries, then extra id links. countryCodeFor and idOfCountry resolve through
 * those lookups, while defaultCountryCode, normalizeLanguage and the two id tests work on fixed
 * values only. All state sits in public static maps shared by every caller.
 */
package app.catalog;

import java.util.ArrayList;
import java.util.HashMap;

// Static registry mapping country codes and IDs to country entries with lazy-loaded data
public class CountryRegistry {
  /**
   * Filled by languageId on its first call; an empty map is what triggers the fill, so the table
   * is built once and afterwards only read.
   */
  public static HashMap<String, Integer> languageIds = new HashMap<>();
  public static HashMap<String, Integer> languageIdsAlt = new HashMap<>();

  /**
   * Holds primary ids plus alias and extra ids, so several keys can point at one entry, e.g. both
   * 66 and 226 give the Africa entry.
   */
  public static HashMap<Integer, CountryEntry> countriesById = new HashMap<>();
  public static HashMap<String, CountryEntry> countriesByCode = new HashMap<>();
  /**
   * Only entries from addCountry, in insertion order, including the '#' region entries; hidden
   * entries and aliases stay out of it.
   */
  public static ArrayList<CountryEntry> countries = new ArrayList<>();

  /**
   * Returns the id stored on the resolved entry, not the looked-up alias: "NG" resolves to the
   * Africa entry and yields 226, while null or unknown codes give 0.
   */
  public static int idOfCountry(String countryCode) {
    if (countryCode == null) return 0;
    CountryEntry c = CountryRegistry.countryByCode(countryCode);
    return c == null ? 0 : c.id;
  }

  /**
   * Registers one entry under its own code and id and appends it to the list; a later put with the
   * same code or id replaces it in the maps but not in the list.
   */
  private static void addCountry(String code, int id, String name, String nativeName, String language) {
    CountryEntry c = new CountryEntry(code, id, name, nativeName, language);
    countriesByCode.put(code, c);
    countriesById.put(id, c);
    countries.add(c);
  }

  /**
   * Adds extra keys for an existing entry without touching its code or id fields; if the region
   * entry was not loaded yet, c is null and null gets stored.
   */
  private static void mapAlias(CountryEntry c, String code, int id) {
    countriesByCode.put(code, c);
    countriesById.put(id, c);
  }

  private static void addHiddenCountry(String code, int id, String name, String nativeName, String language) {
    // Reachable by code and id like any other entry, but left out of the list, so iterating
    // countries never shows it.
    CountryEntry c = new CountryEntry(code, id, name, nativeName, language);
    countriesByCode.put(code, c);
    countriesById.put(id, c);
    // Not added to the countries list
  }

  // Resolve a specific countryCode or fall back based on language ID. Returns fixed country codes.
  public static String countryCodeFor(String language, String countryCode) {
    // A known code, alias included, wins over the language: ("en", "NG") returns "#AF" because NG
    // maps to the Africa entry.
    if (countryCode != null) {
      CountryEntry entry = countryByCode(countryCode);
      if (entry != null) return entry.code;
    }
    // With no usable code the language id picks the entry; outside the switch cases each table id
    // equals a loaded id, e.g. "de" gives 5, the DE entry, and "ar" gives 281, the Middle East
    // entry.
    int languageId = languageId(language);
    int countryId;
    switch (languageId) {
    case 12: // en
      countryId = 4; // GB
      break;
    case 282: // ca
    case 291: // gl
      countryId = 14; // Spain
      break;
    case 290: // sh
      countryId = 48; // Serbia
      break;
    default:
      // Null or unknown languages give 0 and fall back to 224, so ("xx", null) returns "#EU".
      countryId = languageId == 0 ? 224 /* EU */ : languageId;
    }
    // The result is the entry's own code, so a region yields its '#' code rather than a two-letter
    // one.
    CountryEntry country = countryById(countryId);
    return country.code;
  }

  // Default country code for a language and an optional country code
  public static String defaultCountryCode(int countryId, String language, String countryCode) {
    // language must not be null, since equals is called on it. English keeps GB, US, AU and CA,
    // folds NZ into AU and IE into GB; otherwise ("en", countryId 29, null) returns "US" and any
    // other id returns "GB".
    if (language.equals("en")) {
      if (countryCode != null && (countryCode.equals("GB") || countryCode.equals("US") || countryCode.equals("AU")
        || countryCode.equals("CA"))) return countryCode;
      if (countryCode != null && countryCode.equals("NZ")) return "AU";
      if (countryCode != null && countryCode.equals("IE")) return "GB";
      else return countryId != 29 ? "GB" : "US";
    } else if (language.equals("fr")) {
      // French keeps only CA and otherwise returns FR; German and Dutch ignore countryCode
      // entirely.
      if (countryCode != null && countryCode.equals("CA")) return countryCode;
      return "FR";
    } else if (language.equals("de")) {
      return "DE";
    } else if (language.equals("nl")) {
      return "NL";
    }
    // Every other language, null excluded, uses the same id rule as English: 29 gives "US",
    // anything else "GB".
    return countryId != 29 ? "GB" : "US";
  }

  public static CountryEntry countryById(int id) {
    // Each lookup first ensures the tables are loaded, so callers never call ensureLoaded
    // themselves; a missing id returns null.
    ensureLoaded();
    CountryEntry result = countriesById.get(id);
    return result;
  }

  public static CountryEntry countryByCode(String code) {
    ensureLoaded();
    // Alias codes return their region entry, and a null or unknown code finds nothing and returns
    // null.
    CountryEntry result = countriesByCode.get(code);
    return result;
  }

  // Normalise a language code to one of the supported languages (en, fr, de, nl)
  public static String normalizeLanguage(String language, boolean allowEnglishDefault) {
    // Only these four codes pass through unchanged; matching is case-sensitive, so "EN" counts as
    // unsupported.
    if (language != null) {
      if (language.equals("en") || language.equals("fr") || language.equals("de") || language.equals("nl"))
        return language;
    }
    // Unsupported or null input gives "en" when allowed and null otherwise, so callers passing
    // false must handle null.
    if (allowEnglishDefault) {
      return "en";
    }
    return null;
  }

  // GB and the ids aliased to the GB entry
  public static boolean isEnglishRegion(int id) {
    return id == 4 ||
      id == 12 ||
      id == 43 ||
      id == 128 ||
      id == 190;
  }

  /**
   * Checks only the US and CA ids; the North America region id 222 and the Mexico id 16 are not
   * included.
   */
  public static boolean isNorthAmericanId(int id) {
    return id == 1 || // US
      id == 10; // CA
  }

  // Map a language code to its language ID
  public static int languageId(String languageCode) {
    // Null and unknown codes both give 0, which countryCodeFor turns into the Europe fallback.
    int result = 0;
    if (languageCode == null) return 0;
    // The CountryEntry constructor calls this method, so the very first registered entry already
    // fills the table.
    if (CountryRegistry.languageIds.size() == 0) {
      CountryRegistry.languageIds.put("af", 27);
      CountryRegistry.languageIds.put("ar", 281);
      CountryRegistry.languageIds.put("az", 45);
      CountryRegistry.languageIds.put("be", 97);
      CountryRegistry.languageIds.put("bg", 60);
      CountryRegistry.languageIds.put("bs", 51);
      CountryRegistry.languageIds.put("ca", 282);
      CountryRegistry.languageIds.put("cs", 76);
      CountryRegistry.languageIds.put("da", 46);
      CountryRegistry.languageIds.put("de", 5);
      CountryRegistry.languageIds.put("el", 31);
      CountryRegistry.languageIds.put("en", 12);
      CountryRegistry.languageIds.put("es", 14);
      CountryRegistry.languageIds.put("et", 38);
      CountryRegistry.languageIds.put("fa", 57);
      CountryRegistry.languageIds.put("fi", 30);
      CountryRegistry.languageIds.put("fr", 6);
      CountryRegistry.languageIds.put("gl", 291);
      CountryRegistry.languageIds.put("he", 28);
      CountryRegistry.languageIds.put("hi", 7);
      CountryRegistry.languageIds.put("hr", 39);
      CountryRegistry.languageIds.put("hu", 29);
      CountryRegistry.languageIds.put("hy", 71);
      CountryRegistry.languageIds.put("id", 90);
      CountryRegistry.languageIds.put("it", 8);
      CountryRegistry.languageIds.put("ja", 9);
      CountryRegistry.languageIds.put("ka", 78);
      CountryRegistry.languageIds.put("ko", 15);
      CountryRegistry.languageIds.put("lt", 72);
      CountryRegistry.languageIds.put("lv", 77);
      CountryRegistry.languageIds.put("ms", 65);
      CountryRegistry.languageIds.put("nl", 20);
      CountryRegistry.languageIds.put("no", 37);
      CountryRegistry.languageIds.put("pl", 19);
      CountryRegistry.languageIds.put("pt", 25);
      CountryRegistry.languageIds.put("ro", 23);
      CountryRegistry.languageIds.put("ru", 3);
      CountryRegistry.languageIds.put("sh", 290);
      CountryRegistry.languageIds.put("sk", 64);
      CountryRegistry.languageIds.put("sl", 49);
      CountryRegistry.languageIds.put("sq", 75);
      CountryRegistry.languageIds.put("sr", 48);
      CountryRegistry.languageIds.put("sv", 22);
      CountryRegistry.languageIds.put("th", 89);
      CountryRegistry.languageIds.put("tl", 41);
      CountryRegistry.languageIds.put("tr", 24);
      CountryRegistry.languageIds.put("ur", 35);
      CountryRegistry.languageIds.put("uk", 26);
      CountryRegistry.languageIds.put("vi", 40);
      CountryRegistry.languageIds.put("zh", 2);
    }
    Integer value = CountryRegistry.languageIds.get(languageCode);
    // The null check keeps auto-unboxing from throwing, so an absent code returns result, which is
    // 0.
    return value != null ? value : result;
  }

  /**
   * Needs the Africa entry (226) already added by ensureLoaded; each call below maps a national
   * code and id onto that region entry.
   */
  private static void registerAfricanCountries() {
    CountryEntry africa = countriesById.get(226);

    mapAlias(africa, "NG", 66);
    mapAlias(africa, "MA", 73);
    mapAlias(africa, "DZ", 59);
    mapAlias(africa, "CI", 126);
    mapAlias(africa, "TN", 104);
    mapAlias(africa, "CM", 132);
    mapAlias(africa, "KE", 79);
  }

  private static void registerAsianCountries() {
    CountryEntry asia = countriesById.get(225);

    mapAlias(asia, "KZ", 87);
    mapAlias(asia, "SG", 68);
    mapAlias(asia, "HK", 207);
    mapAlias(asia, "TW", 17);
    mapAlias(asia, "KG", 112);
    mapAlias(asia, "BN", 140);
    mapAlias(asia, "LK", 80);
    mapAlias(asia, "BD", 91);
  }

  /**
   * Runs after registerCentralAmericanCountries, so its PA alias replaces the Central America one
   * and PA resolves to the Caribbean entry.
   */
  private static void registerCaribbeanCountries() {
    CountryEntry caribbean = countriesById.get(229);

    mapAlias(caribbean, "PR", 210);
    mapAlias(caribbean, "PA", 155);
    mapAlias(caribbean, "DO", 199);
    mapAlias(caribbean, "TT", 145);
    mapAlias(caribbean, "JM", 138);
    mapAlias(caribbean, "BB", 134);
    mapAlias(caribbean, "LC", 201);
    mapAlias(caribbean, "BM", 205);
    mapAlias(caribbean, "HT", 100);
  }

  private static void registerCentralAmericanCountries() {
    CountryEntry centralAmerica = countriesById.get(280);

    mapAlias(centralAmerica, "CR", 163);
    mapAlias(centralAmerica, "PA", 155);
    mapAlias(centralAmerica, "GT", 168);
    mapAlias(centralAmerica, "HN", 173);
    mapAlias(centralAmerica, "SV", 149);
    mapAlias(centralAmerica, "NI", 88);
    mapAlias(centralAmerica, "BZ", 127);
  }

  private static void registerEuropeanCountries() {
    CountryEntry europe = countriesById.get(224);

    mapAlias(europe, "CY", 94);
    mapAlias(europe, "LU", 113);
    mapAlias(europe, "MD", 96);
    mapAlias(europe, "MT", 54);
    mapAlias(europe, "IS", 50);
    mapAlias(europe, "MK", 85);
  }

  private static void registerMiddleEastCountries() {
    CountryEntry region = countriesById.get(281);

    // EG and 33 were first added as Egypt; these puts replace both keys with the Middle East
    // entry, while the Egypt entry stays in the countries list.
    mapAlias(region, "EG", 33);
    mapAlias(region, "AE", 84);
    mapAlias(region, "LB", 95);
    mapAlias(region, "QA", 107);
    mapAlias(region, "KW", 141);
    mapAlias(region, "IQ", 53);
    mapAlias(region, "OM", 110);
    mapAlias(region, "BH", 86);
    mapAlias(region, "JO", 58);
  }

  private static void registerOceanianCountries() {
    CountryEntry oceania = countriesById.get(227);

    mapAlias(oceania, "PF", 211);
    mapAlias(oceania, "FJ", 178);
  }

  private static void registerSouthAmericanCountries() {
    CountryEntry sa = countriesById.get(223);
    mapAlias(sa, "VE", 69);
    mapAlias(sa, "UY", 119);
    mapAlias(sa, "PE", 156);
    mapAlias(sa, "EC", 103);
    mapAlias(sa, "BO", 108);
    mapAlias(sa, "PY", 169);
    mapAlias(sa, "SR", 181);
  }

  private static void ensureLoaded() {
    // Any entry in the code map counts as loaded, so after the first full run this returns at
    // once.
    if (countriesByCode.size() > 0) return;
    addCountry("US", 1, "United States", "United States", "en");
    addCountry("GB", 4, "United Kingdom", "United Kingdom", "en");
    addCountry("AL", 75, "Albania", "Shqipëri", "sq");
    addCountry("AM", 71, "Armenia", "Հայաստան", "hy");
    addCountry("AR", 18, "Argentina", "Argentina", "es");
    addCountry("AT", 36, "Austria", "Österreich", "de");
    addCountry("AU", 13, "Australia", "Australia", "en");
    addCountry("AZ", 45, "Azerbaijan", "Azərbaycan", "az");
    addCountry("BA", 51, "Bosnia and Herzegovina", "Bosna i Hercegovina", "bs");
    addCountry("BE", 47, "Belgium", "Belgique/België", "fr");
    addCountry("BR", 11, "Brazil", "Brasil", "pt");
    addCountry("BG", 60, "Bulgaria", "България", "bg");
    addCountry("BY", 97, "Belarus", "Беларусь", "be");
    addCountry("CA", 10, "Canada", "Canada", "en");
    addCountry("CH", 21, "Switzerland", "Schweiz/Suisse", "de");
    addCountry("CL", 61, "Chile", "Chile", "es");
    addCountry("CN", 2, "China", "中國", "zh");
    addCountry("CO", 44, "Colombia", "Colombia", "es");
    addCountry("CZ", 76, "Czech Republic", "Česko", "cs");
    addCountry("DE", 5, "Germany", "Deutschland", "de");
    addCountry("DK", 46, "Denmark", "Danmark", "da");
    addCountry("EE", 38, "Estonia", "Eesti", "et");
    addCountry("EG", 33, "Egypt", "مصر", "ar");
    addCountry("ES", 14, "Spain", "España", "es");
    addCountry("FR", 6, "France", "France", "fr");
    addCountry("FI", 30, "Finland", "Suomi", "fi");
    addCountry("GE", 78, "Georgia", "საქართველო", "ka");
    addCountry("GR", 31, "Greece", "Ελλάδα", "el");
    addCountry("HR", 39, "Croatia", "Hrvatska", "hr");
    addCountry("HU", 29, "Hungary", "Magyarország", "hu");
    addCountry("ID", 90, "Indonesia", "Indonesia", "id");
    addCountry("IE", 63, "Ireland", "Ireland", "en");
    addCountry("IL", 28, "Israel", "ישראל", "he");
    addCountry("IN", 7, "India", "India", "en");
    addCountry("IR", 57, "Iran", "ایران", "fa");
    addCountry("IT", 8, "Italy", "Italia", "it");
    addCountry("JP", 9, "Japan", "日本", "ja");
    addCountry("KR", 15, "South Korea", "남한", "ko");
    addCountry("LT", 72, "Lithuania", "Lietuva", "lt");
    addCountry("LV", 77, "Latvia", "Latvija", "lv");
    addCountry("MX", 16, "Mexico", "México", "es");
    addCountry("MY", 65, "Malaysia", "Malaysia", "ms");
    addCountry("NL", 20, "Netherlands", "Nederland", "nl");
    addCountry("NO", 37, "Norway", "Norge", "no");
    addCountry("NZ", 34, "New Zealand", "New Zealand", "en");
    addCountry("PH", 41, "Philippines", "Pilipinas", "tl");
    addCountry("PK", 35, "Pakistan", "پاکستان", "ur");
    addCountry("PL", 19, "Poland", "Polska", "pl");
    addCountry("PT", 25, "Portugal", "Portugal", "pt");
    addCountry("RO", 23, "Romania", "România", "ro");
    addCountry("RU", 3, "Russia", "Россия", "ru");
    addCountry("RS", 48, "Serbia", "Србија/Srbija", "sr");
    addCountry("SA", 52, "Saudi Arabia", "السعودية", "ar");
    addCountry("SE", 22, "Sweden", "Sverige", "sv");
    addCountry("SI", 49, "Slovenia", "Slovenija", "sl");
    addCountry("SK", 64, "Slovakia", "Slovensko", "sk");
    addCountry("TH", 89, "Thailand", "ไทย", "th");
    addCountry("TR", 24, "Turkey", "Türkiye", "tr");
    addCountry("UA", 26, "Ukraine", "Україна", "uk");
    addCountry("VN", 40, "Vietnam", "Việt Nam", "vi");
    addCountry("ZA", 27, "South Africa", "South Africa", "en");

    // Region entries use '#' codes and are listed; "xx" is not in the language table, so those
    // entries get languageId 0.
    addCountry("#AF", 226, "Africa", "Africa", "en");
    addCountry("#AS", 225, "Asia", "Asia", "xx");
    addCountry("#EU", 224, "Europe", "Europe", "xx");
    addCountry("#NA", 222, "North America", "North America", "en");
    addCountry("#SA", 223, "Sudamérica", "Sudamérica", "es");
    addCountry("#OC", 227, "Oceania", "Oceania", "xx");
    addCountry("#CA", 280, "Central America", "Centroamérica", "es");
    addCountry("#CB", 229, "Caribbean", "Caribbean", "xx");
    addCountry("#ME", 281, "Middle East", "الشرق_الأوسط", "ar");

    // Hidden countries (not in the countries list)
    addHiddenCountry("#RE", 212, "Roman Empire", "Imperii Romani", "la");
    addHiddenCountry("#CT", 282, "Catalonia", "Catalunya", "ca");
    addHiddenCountry("#RS", 290, "Serbia", "Srbija", "sh");
    addHiddenCountry("#GL", 291, "Galicia", "Galicia", "gl");

    // Must run after the region entries above exist, since each register method fetches its region
    // by id; their order decides which alias wins when a code repeats.
    registerAfricanCountries();
    registerAsianCountries();
    registerEuropeanCountries();
    registerMiddleEastCountries();
    registerCentralAmericanCountries();
    registerSouthAmericanCountries();
    registerCaribbeanCountries();
    registerOceanianCountries();

    // Extra ids that share an existing entry
    countriesById.put(12, countriesById.get(4));
    // These puts run last and override earlier aliases: 210 and 199 were Caribbean ids and 173 a
    // Central America id, now all three give the Mexico entry, while codes PR, DO and HN still
    // give the regions.
    countriesById.put(43, countriesById.get(4));
    countriesById.put(190, countriesById.get(4));
    countriesById.put(128, countriesById.get(4));
    countriesById.put(137, countriesById.get(48));
    countriesById.put(210, countriesById.get(16));
    countriesById.put(92, countriesById.get(16));
    countriesById.put(173, countriesById.get(16));
    countriesById.put(199, countriesById.get(16));
    countriesById.put(42, countriesById.get(3));
    countriesById.put(62, countriesById.get(15));
  }
}
