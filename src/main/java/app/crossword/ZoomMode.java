/*
 * Lists the three grid zoom modes and builds their settings choice list with one-based values,
 * ordinal plus one, so "1" means ExpandAndPinch and getGridZoomMode subtracts one.
 */
package app.crossword;

import config.ConfigIds;
import app.settings.ChoiceList;
import app.settings.ChoiceSetting;

public enum ZoomMode 
{
	ExpandAndPinch, DisplayAll, ExpandFullWidth;
	
	static public ChoiceList zoomModeIds = createZoomModeIds();
	
	static private ChoiceList createZoomModeIds()
	{
		ChoiceSetting setting = new ChoiceSetting();
		setting.addIntChoice(ConfigIds.zoomExpandAndPinchId, ExpandAndPinch.ordinal() + 1);
		setting.addIntChoice(ConfigIds.zoomDisplayAllId, DisplayAll.ordinal() + 1);
		setting.addIntChoice(ConfigIds.zoomExpandFullWidthId, ExpandFullWidth.ordinal() + 1);
		return setting;
	}
}
