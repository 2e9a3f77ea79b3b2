/*
 * Zoom setting row titled from the zoom string, with a phone-specific scale and a refresh step
 * tied to the catalog filter.
 */
package app.settings;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.StringIds;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.shop.BecomeSupporter;

public class ZoomSetting extends SettingItem {

	@Override
	public String getTitle() {
		return GlobalContext.platform.getString(StringIds.zoomSettingTitle);
	}
	
	@Override
	public double getScale() {
		// On phones the scale drops to 0.5 when there is no current screen or that screen has
		// finished; every other case gives 0.65.
		if (GlobalContext.platform.getScreenMetrics().isPhone()) {
			BaseScreen menu = AdRequestHelper.instance.getCurrentScreen();
			if (menu == null || menu.isFinished()) {
				return 0.5;
			}
		} 
		return 0.65;
	}
	
	@Override
	public void refreshView() {
		// Runs on every reported change: when the catalog is filtered it shows the supporter offer
		// on the current screen, otherwise it does nothing.
		if (GameCatalog.filtered == true) {
			BecomeSupporter.show(AdRequestHelper.instance.getCurrentScreen());
		}
	}
	
}
