/*
 * Abstract game screen that links a puzzle controller and a word store to a save flow shown on a
 * WikiPage. setupPuzzle must run first: it stores the controller and store and registers this
 * screen as the controller's callbacks. startSave checks the network, brings up the loading page
 * and calls savePuzzle. savePuzzle either asks the word store to load a missing puzzle or passes
 * the title and language to the controller. The combined name kept in pendingName is later sent
 * together with the entered name by onNameEntered.
 */
package app.lists;

import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.catalog.StringMatcher;
import app.core.GlobalContext;
import app.generator.GridBridge;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.MainScreen;
import app.loader.PuzzleLoader;
import dimension.DimensionIds;
import app.settings.GameSettings;
import formatting.TextFormatter;
import wiki.SearchLinkListener;
import wiki.WikiPage;

public abstract class BasePuzzleScreen extends BaseGameView implements GameCallbacks, StringMatcher, RefreshListener {

   /**
    * Starts at 0 and becomes 2 when savePuzzle hands loading over to the word store.
    */
   protected int state;
   protected PuzzleController puzzleView;
   protected WordStore wordStore;
   /**
    * Created lazily by getSaveManager; onNameEntered reads the field directly, so a save must have
    * created it first.
    */
   private WikiPage saveManager;
   private GameSettings gameSettings;
   /**
    * Holds the title, plus the language name in parentheses for a non-default language, as built
    * by savePuzzle; it is passed to loadUrl with the entered name.
    */
   private String pendingName;


   public BasePuzzleScreen(String name, GameSettings settings, boolean flag) {
      super(name, settings, flag);
      this.state = 0;
      this.gameSettings = settings;
   }

   /**
    * A null name returns the user to this screen with a no-name notice; otherwise the pending
    * title and the name go to the save page, which then shows its loading state.
    */
   public void onNameEntered(String name) {
      if(name == null) {
         AdRequestHelper.instance.switchScreen(this);
         AdRequestHelper.instance.showNotice(GlobalContext.platform.getString(DimensionIds.noNameEntered));
      } else {
         this.saveManager.loadUrl(this.pendingName, name);
         this.saveManager.showLoading();
      }
   }

   /**
    * Every refresh autosaves before the transition begins, whatever the two flags are.
    */
   public void onRefresh(boolean first, boolean second) {
      this.autoSave();
      AdRequestHelper.instance.beginTransition();
   }

   public void onWordListReady(PuzzleList list) {}

   /**
    * There are two paths. With no puzzle yet and a connection, the word store (which must be a
    * PuzzleLoader) loads it and state becomes 2. Otherwise the save page is brought forward and
    * the controller is told of the save.
    */
   public void savePuzzle(String title, boolean isPrimary, String language, String languageName) {
      WikiPage wikipage = this.getSaveManager();
      // The controller must also be a GridBridge, or this cast throws.
      GridBridge gridbridge = (GridBridge)this.puzzleView;
      if(gridbridge.getPuzzle() == null && Connectivity.isOnline()) {
         ((PuzzleLoader)this.wordStore).load(this, gridbridge);
         this.state = 2;
      } else {
         // Switches only while this screen is in front; when startSave has already switched to the
         // save page, this step is skipped.
         if(AdRequestHelper.instance.getCurrentScreen() == this) {
            wikipage.clearTitle();
            wikipage.showLoading();
            AdRequestHelper.instance.switchScreen(wikipage);
         }

         // Continues only if the save page is in front; a null title returns to this screen
         // without saving.
         if(AdRequestHelper.instance.getCurrentScreen() == wikipage) {
            if(title == null) {
               AdRequestHelper.instance.switchScreen(this);
               return;
            }

            boolean otherLanguage = !language.equals(GameCatalog.defaultLocale);
            Dictionary dictionary = AppContext.getInstance().getDictionary(language);
            // Without a supplied name, the dictionary's own name resource is used.
            if(languageName == null) {
               languageName = GlobalContext.platform.getString(dictionary.getNameResId());
            }

            // Only the first character is upper-cased, using the default locale's dictionary, so
            // the name must be non-empty; for example "deutsch" becomes "Deutsch".
            String displayName = AppContext.getInstance().getDictionary(GameCatalog.defaultLocale).toUpperChar(languageName.charAt(0)) + languageName.substring(1);
            // For example, title "Cats" in another language gives "Cats (Deutsch)"; in the default
            // locale it stays "Cats".
            this.pendingName = title + (otherLanguage?" (" + displayName + ")":"");
            this.puzzleView.onPuzzleSaved(Connectivity.userId, title, isPrimary, GameCatalog.defaultLocale, displayName, language);
         }
      }

   }

   /**
    * The link listener is attached once, when the page is first created.
    */
   public WikiPage getSaveManager() {
      if(this.saveManager == null) {
         this.saveManager = new WikiPage(this);
         this.saveManager.setLinkListener(new SearchLinkListener(this.saveManager));
      }

      return this.saveManager;
   }

   /**
    * Callbacks are always wired. The language listener is set only when register is set and the
    * selected app is the current one.
    */
   public void setupPuzzle(PuzzleController controller, WordStore store, int index, boolean register) {
      super.initialize(controller, index);
      this.puzzleView = controller;
      this.wordStore = store;
      this.puzzleView.setCallbacks(this);
      if(register) {
         if(GameCatalog.getSelectedApp() == GameCatalog.getCurrentApp()) {
            LanguageManager.getInstance().setListener(this);
         }
      }

   }

   protected void startSave(String first, String second, String language, String languageName) {
      // Does nothing when both texts are null; with no network, only a notice is shown.
      if(first != null || second != null) {
         if(!GlobalContext.platform.isNetworkAvailable()) {
            AdRequestHelper.instance.showNotice(GlobalContext.platform.getString(DimensionIds.errorNoNetwork));
         } else {
            WikiPage wikipage = this.getSaveManager();
            wikipage.clearTitle();
            wikipage.showLoading();
            AdRequestHelper.instance.switchScreen(wikipage);
            // The first text is used when present; isPrimary is true only when there is no second
            // text.
            if(first == null) {
               first = second;
            }

            this.savePuzzle(TextFormatter.formatTitle(first), second == null, language, languageName);
         }
      }

   }

   /**
    * Returns false without acting unless language and dictionary are combined in the settings;
    * otherwise it acts and returns true.
    */
   public boolean matches(String name) {
      if(!this.gameSettings.isLangDictCombined()) {
         return false;
      } else {
         // If the name matches the current language, the tutorial layer opens instead of reloading
         // the same dictionary.
         if(AppContext.getLanguage().equals(name)) {
            MainScreen mainscreen = AdRequestHelper.instance;
            mainscreen.switchScreen(mainscreen.getTutorialLayer());
         } else {
            System.out.println("Switching dictionary to " + name);
            this.wordStore.selectDictionary(name);
         }

         return true;
      }
   }


}
