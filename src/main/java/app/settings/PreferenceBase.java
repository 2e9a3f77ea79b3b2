package app.settings;

import app.catalog.GameCatalog;
import app.catalog.LanguageManager;

/**
 * Base for a settings set. Its keys start with prefix, so several sets can share one store.
 */
public abstract class PreferenceBase
{
	public static String defaultText = "";
	private boolean loaded;
	/**
	 * Raised when a stored setting changes; the screens that depend on settings read and clear it.
	 */
	private boolean changed;
	protected String prefix = "";
	/**
	 * The store is fetched once, here, so the PreferenceManager provider must already be set.
	 */
	protected PreferenceStore prefs;

	public PreferenceBase(String prefix)
	{
		// null becomes "", so keys are just the bare names.
		this.prefix = (prefix == null) ? "" : prefix;
		this.prefs = PreferenceManager.getInstance().getDefaultPrefs();
	}

	public SettingsGroup buildMenu()
	{
		SettingsGroup m = new SettingsGroup(0);
		m.addItem(LanguageManager.getInstance().getInterfaceLocaleSetting(this));
		return m;
	}

	public void addFeedbackItem(SettingsGroup m)
	{
		MenuProvider f = new DefaultAction();
		SettingsValue item = new SettingsValue(app.core.StringIds.stringIdRecoverStorage, "", f);
		m.addItem(item);
	}

	public void addDebugItem(SettingsGroup m)
	{
		// The zoom item is added only when GameCatalog.filtered is true.
		if (!GameCatalog.filtered)
		{
			return;
		}
		ZoomSetting zoom = new ZoomSetting();
		SettingsValue item = new SettingsValue(app.core.StringIds.stringIdZoom, "", zoom);
		m.addItem(item);
	}

	/**
	 * Runs once the settings are built: the first-run values on the first start only, then the
	 * migrations on every start.
	 */
	public void load()
	{
		if (!areDefaultsSet())
		{
			initDefaults();
			markDefaultsApplied();
		}
		runMigrations();
		setLoaded(true);
	}

	/**
	 * Writes the values a first start needs; subclasses add their own.
	 */
	public void initDefaults()
	{
	}

	/**
	 * Brings values stored by an earlier version up to date; subclasses add their own.
	 */
	public void runMigrations()
	{
	}

	/**
	 * Uses put without commit, unlike markMainMenuOpened.
	 */
	public void markDefaultsApplied()
	{
		prefs.putBoolean(prefix + "initialDefaultParamsSet", true);
		prefs.putBoolean(prefix + "preferences.old_style_user_interface_migrated", true);
	}

	public void markMainMenuOpened()
	{
		prefs.putBoolean(prefix + "has_opened_main_menu", true);
		prefs.commit();
	}

	public static final String getDefaultText()
	{
		return defaultText;
	}

	public final String getPrefix()
	{
		return prefix;
	}

	public SettingsPage getExtraView()
	{
		return null;
	}

	public boolean hasOpenedMainMenu()
	{
		return prefs.getBoolean(prefix + "has_opened_main_menu", false);
	}

	public boolean areDefaultsSet()
	{
		return prefs.getBoolean(prefix + "initialDefaultParamsSet", false);
	}

	public final boolean isLoaded()
	{
		return loaded;
	}

	public final void setPrefix(String prefix)
	{
		// Unlike the constructor, null is kept as is. String concatenation then makes keys that
		// start with "null".
		this.prefix = prefix;
	}

	public final void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public boolean hasChanged()
	{
		return changed;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}
}
