/*
 * Source of preference stores: the default one and others looked up by name.
 */
package app.settings;

public interface PreferenceProvider
{
	public PreferenceStore getPreferences();
	public PreferenceStore getPreferencesNamed(String name);
}
