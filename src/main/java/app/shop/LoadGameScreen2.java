package app.shop;

import app.catalog.GameCatalog;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import ui.widgets.Component;

/**
 * Load game screen with back and info navigation buttons.
 */
public class LoadGameScreen2 extends TitledInputScreen
{
	/** The load game content shown in this screen. */
	LoadGameScreen gameContent;

	/**
	 * Creates a new menu with back and adaptive right button.
	 *
	 * @param parentScreen      parent screen to be shown on back click
	 */
	public LoadGameScreen2(BaseScreen parentScreen)
	{
		// Only apps of category 33 get the game info button. Others pass a null icon.
		super("LoadGame", parentScreen, GameCatalog.getSelectedApp().categoryId == GameCatalog.APP_ALL_APPS ? "game/game_info.png" : null);
	}

	/**
	 * Shows the archive info when the extra button is pressed.
	 */
	protected void onExtraPressed()
	{
		gameContent.showArchiveInfo();
	}

	public void setContent(Component content)
	{
		super.setContent(content);
		// The content must be a LoadGameScreen. Until this runs gameContent is null, so
		// onExtraPressed and goToParent depend on it.
		gameContent = (LoadGameScreen) content;
	}

	/**
	 * Enables or disables archive info button.
	 *
	 * @param available    true when user has archives
	 */
	public void setAvailable(boolean available)
	{
		setExtraEnabled(available);
	}

	protected void goToParent()
	{
		// Back first closes the info or changed view, then leaves archive mode, and only then
		// returns to the parent screen.
		if (gameContent.isInfoVisible() || gameContent.isChanged())
		{
			gameContent.showMainView();
		}
		else if (gameContent.isArchiveMode())
		{
			gameContent.showNormalFiles();
		}
		else if (parentScreen != null) AdRequestHelper.instance.switchScreen(parentScreen);
	}

}
