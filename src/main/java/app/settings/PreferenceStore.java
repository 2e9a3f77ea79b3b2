/*
 * Typed key-value store for settings. Getters take a fallback value for missing keys, each type
 * has paired set and put writers, and commit and clear act on the whole store.
 */
package app.settings;

public interface PreferenceStore
{
	public void setBoolean(String key, boolean value);
	public void putBoolean(String key, boolean value);
	public boolean getBoolean(String key, boolean defaultValue);

	public void setString(String key, String value);
	public void putString(String key, String value);
	public String getString(String key, String defaultValue);

	public void setInt(String key, int value);
	public void putInt(String key, int value);
	public int getInt(String key, int defaultValue);
	public int getIntOrDefault(String key, int defaultValue);

	public void setLong(String key, long value);
	public void putLong(String key, long value);
	public long getLong(String key, long defaultValue);

	public void putDouble(String key, double value);
	public double getDouble(String key, double valueIfNotFound);

	public void commit();
	public void clear();
}
