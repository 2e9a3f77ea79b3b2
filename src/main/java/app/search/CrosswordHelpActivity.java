package app.search;

import app.core.StringIds;
import app.dictionary.Dictionary;
import app.dictionary.DictionaryPresenter;
import app.generator.GridBridge;
import app.lists.ProgressListener;
import app.screen.MainScreen;
import app.settings.PreferenceBase;
import app.shop.ThemeConfig;

/**
 * The controller of the crossword-help app (id 1): once the start screen is shown it builds the
 * help view in DIRECT mode and loads the dictionary that its searches run on.
 */
public class CrosswordHelpActivity extends MainScreen implements ProgressListener {
  private final GridBridge session;
  private SearchSettingsScreen settings;
  private CrosswordHelpView view;

  /**
   * @param session  runs the searches over the loaded dictionary
   * @param filtered the free edition: ads on, supporter purchase offered
   */
  public CrosswordHelpActivity(GridBridge session, boolean filtered) {
    super(session, filtered);
    this.session = session;
  }

  /** The search settings, built on first use: the consent check reads them before the view. */
  @Override
  public PreferenceBase getGameContext() {
    if (settings == null)
      settings = new SearchSettingsScreen(PreferenceBase.getDefaultText());
    return settings;
  }

  @Override
  public void onStartScreenShown() {
    getGameContext();
    view = new CrosswordHelpView(settings, null, null);
    view.setupPuzzleView(session, null, StringIds.crosswordHelpText);
    setTutorialLayer(view, new ThemeConfig(null, null, null, null));
    new DictionaryPresenter(view, this).start(null);
  }

  /** A dictionary has loaded: the searches run on it, starting with the pattern already typed. */
  @Override
  public void onProgress(Object item, boolean done) {
    session.setPuzzle((Dictionary) item);
    view.onRefresh(false, false);
  }

  @Override
  public void onStarted() {
  }

  @Override
  public void onFinished() {
  }
}
