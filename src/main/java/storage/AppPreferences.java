/*
 * An eager singleton over one private SharedPreferences file. Every get and put resolves the file
 * again through the static AppContext.context, so that field must be set before any call. Writes
 * use apply, which updates the in-memory values at once and saves to disk in the background.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import common.AppContext;

/**
 * Small key-value store of the app (SharedPreferences "app_log").
 */
public class AppPreferences {
    private static final String PREFS_NAME = "app_log";
    /**
     * Created when the class loads; it holds no state of its own, so one instance serves every
     * context.
     */
    private static final AppPreferences INSTANCE = new AppPreferences();

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    /** Looked up on each use, so a new application context (a new test) gets its own store. */
    private SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored string, or "" when there is none. */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply reports no failure, but a getString right after already returns the new value.
        prefs().edit().putString(key, value).apply();
    }

    /** The stored flag, or false when there is none. */
    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
