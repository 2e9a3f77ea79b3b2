package app.keyboard2;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.dictionary.DictionaryCatalog;
import app.dictionary.DictionaryData;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * The language registry: one Dictionary per language code, and the language currently selected.
 * Codes without a language class of their own get English's rules, the default.
 */
public class AppContext {
   private static AppContext instance;
   private static String currentCode = "en";

   private final HashMap<String, Dictionary> languages = new HashMap<String, Dictionary>();
   private final Dictionary defaultDictionary = new Dictionary();

   public static AppContext getInstance() {
      if (instance == null) instance = new AppContext();
      return instance;
   }

   private AppContext() {
      Dictionary[] all = {
         defaultDictionary, new GermanLanguage(), new GalicianLanguage(), new GeorgianLanguage(),
         new GreekLanguage(), new ItalianLayout(), new SerbianCyrillicLanguage(),
         new SerbianLatinLanguage(), new SlovakLanguage(), new ThaiLayout(), new TurkishLayout(),
         new ArmenianLayout()
      };
      for (Dictionary language : all)
         languages.put(language.getLanguageCode(), language);
   }

   /** The language of a code; English when the code has no language class. */
   public Dictionary getDictionary(String code) {
      Dictionary language = code == null ? null : languages.get(code);
      return language != null ? language : defaultDictionary;
   }

   /** The selected language. */
   public Dictionary getDictionary() {
      return getDictionary(currentCode);
   }

   public void setLanguage(String code) {
      currentCode = resolveLanguage(code);
   }

   /** The rules of the selected language. */
   public LanguageSettings getSettings() {
      return getDictionary().getSettings();
   }

   /** The code of the selected language. */
   public static String getLanguage() {
      return currentCode;
   }

   /**
    * The code itself when a language class serves it or the selected app has a dictionary in it
    * (its catalog lists it), else English's: a language without a class of its own keeps its
    * code, and so its dictionary, while it takes English's rules.
    */
   public String resolveLanguage(String code) {
      AppInfo app = GameCatalog.getSelectedApp();
      DictionaryData offered = app == null ? null : DictionaryCatalog.dataByAppCode.get(app.code);
      if (offered != null && Arrays.asList(offered.langCodes).contains(code)) return code;
      return getDictionary(code).getLanguageCode();
   }

   /** The device's language. */
   public static String getDefaultLanguage() {
      return Locale.getDefault().getLanguage();
   }

   /** The keyboard of the selected language. */
   public LayoutData getDefaultLayout() {
      return KeyboardLayouts.forLanguage(currentCode);
   }
}
