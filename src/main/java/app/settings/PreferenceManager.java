/*
 * Lazily created single instance that hands out preference stores from a pluggable
 * PreferenceProvider, caching the default store and each named store after first use. setProvider
 * must run before the first store request, since requests call the provider. A default store
 * already cached is kept even if the provider changes later.
 */
package app.settings;

import java.util.HashMap;

public class PreferenceManager
{
	private static PreferenceManager instance;

	private PreferenceProvider provider;
	private PreferenceStore defaultPrefs;
	private HashMap<String, PreferenceStore> prefsCache = new HashMap<String, PreferenceStore>();
	private PreferenceManager()
	{
	}
	public static PreferenceManager getInstance()
	{
		if (instance == null)
		{
			instance = new PreferenceManager();
		}
		return instance;
	}
	public PreferenceStore getDefaultPrefs()
	{
		if (defaultPrefs == null)
		{
			defaultPrefs = provider.getPreferences();
		}
		return defaultPrefs;
	}
	public PreferenceStore getPrefs(String callerPackage)
	{
		PreferenceStore prefs = prefsCache.get(callerPackage);
		if (prefs == null)
		{
			prefs = provider.getPreferencesNamed(callerPackage);
			prefsCache.put(callerPackage, prefs);
		}
		return prefs;
	}
	public PreferenceProvider getProvider()
	{
		return provider;
	}
	public void setProvider(PreferenceProvider provider)
	{
		this.provider = provider;
	}
}
