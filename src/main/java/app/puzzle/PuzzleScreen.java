/*
 * Puzzle screen that customises the shared puzzle activity. On construction it selects a catalog
 * app. It supplies a theme with portrait and landscape background images, a single column and a
 * list-item secondary style. It sets up the message constants before the base puzzle
 * initialisation runs.
 */
package app.puzzle;

import app.catalog.GameCatalog;
import app.core.StringIds;
import app.crossword.GamePreferences;
import app.crossword2.BasePuzzleActivity;
import app.lists.AppTitleProvider;
import app.lists.PuzzleSession;
import app.lists.WordStore;
import app.shop.ThemeConfig;
import config.ConfigIds;
import constants.MessageConstants;
import dimension.DimensionIds;
import game.offer.ListItem;

public class PuzzleScreen extends BasePuzzleActivity {
	
	public PuzzleScreen(PuzzleSession session, WordStore store, boolean secondary) {
		super(session, store, secondary);
		// Runs only after the superclass constructor has returned, so the base activity state
		// exists before the catalog selection changes.
		GameCatalog.selectAppById(29);
	}

	@Override
	public ThemeConfig getThemeConfig(GamePreferences preferences) {
		// A fresh config is built on every call, so changes a caller makes to one result do not
		// carry over to the next.
		ThemeConfig themeConfig = new ThemeConfig(null, null, null, null);
		themeConfig.setBackground("uscrossword/us_portrait.jpg");
		themeConfig.setBackgroundOverride("uscrossword/us_landscape.jpg");
        themeConfig.setColumns(1);
        int titleId = StringIds.gameSourceTitle;
        int priceId = ConfigIds.priceId;
        String priceQual = "preferences.gameSource";
        int image = DimensionIds.imageId;
        // The secondary style is a list item titled by the game source string, with the price and
        // image ids as its id array and the qualifier string passed alongside.
        themeConfig.setSecondaryStyle(new ListItem(titleId, new int[]{priceId, image}, priceQual, 1, new AppTitleProvider()));
        return themeConfig;
	}
	
	@Override
	public void initPuzzle() {
		// Message constants are initialised first, and the base puzzle setup runs after them on
		// every call.
		MessageConstants.initConstants();
		super.initPuzzle();
	}
	
}
