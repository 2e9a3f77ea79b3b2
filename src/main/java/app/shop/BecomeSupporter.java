/*
 * Keeps one lazily created supporter screen, titled and filled with a SupporterView, and shows it
 * over a given parent screen.
 */
package app.shop;

import app.catalog.GameCatalog;
import app.core.StringIds;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.ParentScreen;
import app.screen.TitledInputScreen;

public class BecomeSupporter extends TitledInputScreen
{
	private SupporterView view;
	private static BecomeSupporter instance;
	
	private BecomeSupporter()
	{
		super("BecomeSupporter", null);
		setTitleSize(StringIds.becomeSupporterTitle);
		view=new SupporterView(this);
		setContent(view);
	}
	
	public static BecomeSupporter getInstance()
	{
		if (instance==null)
		{
			instance=new BecomeSupporter();
		}
		return instance;
	}
	
	public static void show(BaseScreen parent)
	{
		// Nothing happens unless the catalog is filtered; the shared instance then gets the new
		// parent before the switch.
		if (GameCatalog.filtered)
		{
			ParentScreen screen=BecomeSupporter.getInstance();
			screen.setParentScreen(parent);
			AdRequestHelper.instance.switchScreen(screen);
		}
	}

}
