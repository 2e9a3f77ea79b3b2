/*
 * Reads typed values from a Bundle and falls back to false, 0, an empty string or a zero-length
 * array of the requested type. hasBundle and isNull report whether a bundle was given. Every
 * getter dereferences extras, so a non-null bundle is required before calling them.
 */
package app.ads.util;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * Wrapper around a Bundle that returns default values for missing entries.
 */
public class BundleReader {
    private Bundle extras;

    public BundleReader(Bundle bundle) {
        this.extras = bundle;
    }

    /**
     * The stored value is cast without checking its element type; a missing key returns a new
     * empty array rather than null.
     */
    @SuppressWarnings("unchecked")
    public <T> Class<T>[] getClassArray(String key) {
        Serializable serializable = extras.getSerializable(key);
        if (serializable != null) {
            return (Class<T>[]) serializable;
        }
        return new Class[0];
    }

    @SuppressWarnings("unchecked")
    public <T> T[] getArray(String key, Class<T> type) {
        Serializable serializable = extras.getSerializable(key);
        if (serializable != null) {
            return (T[]) serializable;
        }
        return (T[]) Array.newInstance(type, 0);
    }

    public boolean hasKey(String key) {
        return extras.containsKey(key);
    }

    public boolean getBoolean(String key) {
        return extras.getBoolean(key, false);
    }

    public int getInt(String key) {
        return extras.getInt(key, 0);
    }

    public String getString(String key) {
        // The default is returned only when the key is absent or mapped to null.
        return extras.getString(key, "");
    }

    public boolean hasBundle() {
        return extras != null;
    }

    public boolean isNull() {
        return extras == null;
    }
}
