/*
 * Tracks when a reminder prompt, such as a rating request, may be shown, using preference keys
 * that begin with a per-reminder prefix. The constructor records a first launch time if none is
 * stored, and isDue turns true one day after it. postpone pushes the stored time a day ahead,
 * while rateNow and dismiss set the flag that shouldShowReminder checks.
 */
package app.settings;

import app.core.GlobalContext;
import app.core.StringIds;

public class LaunchReminder
{
	private static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
	private String title;
	private int titleRes;
	private int messageRes;
	private PromoCallback action;
	private long firstLaunchTime;
	private String storeId;
	private String prefix;

	public LaunchReminder(String id, String storeId, String title, int titleRes, int messageRes, PromoCallback action,
			PreferenceStore prefs)
	{
		this.storeId = storeId;
		this.title = title;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
		this.action = action;
		// The id "Rate" uses the bare default prefix; any other id appends "id_", so each reminder
		// keeps separate keys.
		prefix = PreferenceBase.getDefaultText() + (id.equals("Rate") ? "" : id + "_");
		firstLaunchTime = prefs.getLong(prefix + "date_firstlaunch", 0);
		if (firstLaunchTime == 0)
		{
			firstLaunchTime = System.currentTimeMillis();
			prefs.setLong(prefix + "date_firstlaunch", firstLaunchTime);
		}
	}

	public static boolean shouldShowReminder(String id, PreferenceStore prefs)
	{
		// The key here is built the same way as in the constructor.
		String lowerCasePrefix = PreferenceBase.getDefaultText() + (id.equals("Rate") ? "" : id + "_");
		return !prefs.getBoolean(lowerCasePrefix + "dont_show_again", false);
	}

	public void postpone(PreferenceStore prefs)
	{
		prefs.setLong(prefix + "date_firstlaunch", System.currentTimeMillis() + MILLIS_PER_DAY);
		prefs.commit();
	}

	public void rateNow(PreferenceStore prefs)
	{
		GlobalContext.platform.getPreferences().trackEvent(storeId, title);
		action.run();
		prefs.putBoolean(prefix + "dont_show_again", true);
	}

	/**
	 * Compares against the time read when this object was built, so a postpone takes effect for
	 * the next LaunchReminder built from the same store.
	 */
	public boolean isDue(PreferenceStore prefs)
	{
		return System.currentTimeMillis() >= (firstLaunchTime + MILLIS_PER_DAY);
	}

	public String getTitle()
	{
		return title;
	}

	public String getMessage()
	{
		// Message id 0 shows only the title text, and the emphasized id joins both as "Title.
		// Message!". Any other id joins them with a space.
		if (messageRes == 0)
		{
			return GlobalContext.platform.getString(titleRes);
		}
		else if (messageRes == StringIds.stringIdEmphasizedMessage)
		{
			return GlobalContext.platform.getString(titleRes) + ". " +
					GlobalContext.platform.getString(messageRes) + "!";
		}
		return GlobalContext.platform.getString(titleRes) + " " + GlobalContext.platform.getString(messageRes);
	}

	public void dismiss(PreferenceStore prefs)
	{
		prefs.putBoolean(prefix + "dont_show_again", true);
	}
}
