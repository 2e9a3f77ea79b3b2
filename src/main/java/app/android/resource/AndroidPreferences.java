package app.android.resource;

import android.content.Context;
import android.content.SharedPreferences;

import app.settings.PreferenceProvider;
import app.settings.PreferenceStore;

/**
 * Preferences kept in the activity's SharedPreferences: the default store under the package name,
 * a named store under its own name.
 */
public class AndroidPreferences implements PreferenceProvider {
  private final Context context;

  public AndroidPreferences(Context context) {
    this.context = context;
  }

  @Override
  public PreferenceStore getPreferences() {
    return new Store(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE));
  }

  @Override
  public PreferenceStore getPreferencesNamed(String name) {
    return new Store(context.getSharedPreferences(name, Context.MODE_PRIVATE));
  }

  /**
   * Each write takes effect at once (set and put alike); commit writes the store to disk.
   */
  private static class Store implements PreferenceStore {
    private final SharedPreferences prefs;

    Store(SharedPreferences prefs) {
      this.prefs = prefs;
    }

    @Override
    public void setBoolean(String key, boolean value) {
      prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
      setBoolean(key, value);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
      return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public void setString(String key, String value) {
      prefs.edit().putString(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
      setString(key, value);
    }

    @Override
    public String getString(String key, String defaultValue) {
      return prefs.getString(key, defaultValue);
    }

    @Override
    public void setInt(String key, int value) {
      prefs.edit().putInt(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
      setInt(key, value);
    }

    @Override
    public int getInt(String key, int defaultValue) {
      return prefs.getInt(key, defaultValue);
    }

    /**
     * Reads an int stored as a number or as text (choice lists store their values as text); the
     * default when it is absent or not a number.
     */
    @Override
    public int getIntOrDefault(String key, int defaultValue) {
      Object value = prefs.getAll().get(key);
      if (value instanceof Integer)
        return (Integer) value;
      try {
        return value instanceof String ? Integer.parseInt((String) value) : defaultValue;
      } catch (NumberFormatException e) {
        return defaultValue;
      }
    }

    @Override
    public void setLong(String key, long value) {
      prefs.edit().putLong(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
      setLong(key, value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
      return prefs.getLong(key, defaultValue);
    }

    /** Stored as the double's bits in a long. */
    @Override
    public void putDouble(String key, double value) {
      setLong(key, Double.doubleToRawLongBits(value));
    }

    @Override
    public double getDouble(String key, double valueIfNotFound) {
      return prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(key, 0)) : valueIfNotFound;
    }

    @Override
    public void commit() {
      prefs.edit().commit();
    }

    @Override
    public void clear() {
      prefs.edit().clear().apply();
    }
  }
}
