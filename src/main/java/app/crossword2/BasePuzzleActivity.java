package app.crossword2;

import app.catalog.GameCatalog;
import app.crossword.GamePreferences;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryPresenter;
import app.generator.GridBridge;
import app.lists.ProgressListener;
import app.lists.PuzzleSession;
import app.lists.WordStore;
import app.screen.MainScreen;
import app.settings.PreferenceBase;
import app.shop.ThemeConfig;
import dictionary.DictionaryListView;

/**
 * The controller of a crossword app: once the start screen is shown it builds the settings and the
 * crossword view, which the start screen then opens.
 */
public abstract class BasePuzzleActivity extends MainScreen implements ProgressListener {
  private final PuzzleSession session;
  private final WordStore store;
  private GamePreferences settings;
  /** The dictionary chooser: the crossword view's word store unless one is handed in. */
  private DictionaryListView chooser;
  private CrosswordScreen view;

  /**
   * @param session  generates, saves and loads the puzzles
   * @param store    the word source of the matches panel
   * @param filtered the free edition: ads on, supporter purchase offered
   */
  public BasePuzzleActivity(PuzzleSession session, WordStore store, boolean filtered) {
    super(session, filtered);
    this.session = session;
    this.store = store;
  }

  /** The start screen's look for this app. */
  public abstract ThemeConfig getThemeConfig(GamePreferences preferences);

  /** The game settings, built on first use: the consent check reads them before initPuzzle. */
  @Override
  public PreferenceBase getGameContext() {
    if (settings == null)
      settings = new GamePreferences(PreferenceBase.getDefaultText());
    return settings;
  }

  @Override
  public void onStartScreenShown() {
    initPuzzle();
  }

  /**
   * Builds the settings and the crossword view, hands the view to the start screen, offers the
   * tutorial on a first run and starts loading the dictionary.
   */
  public void initPuzzle() {
    getGameContext();
    view = new CrosswordScreen(GameCatalog.getSelectedApp().categoryId, "Crossword", settings);
    chooser = new DictionaryListView(view, this);
    view.setupViews(session, store != null ? store : chooser);
    setTutorialLayer(view, getThemeConfig(settings));
    checkTutorialStart();
    new DictionaryPresenter(view, this).start(null);
  }

  /**
   * A dictionary has loaded: the session makes its puzzles from it, the chooser lists it, and the
   * view may start one.
   */
  @Override
  public void onProgress(Object item, boolean done) {
    if (session instanceof GridBridge) {
      ((GridBridge) session).setPuzzle((Dictionary) item);
    }
    chooser.reload();
    view.onRefresh(false, false);
  }

  @Override
  public void onStarted() {
  }

  @Override
  public void onFinished() {
  }
}
