/*
 * Every getter and setter works on the single SharedPreferences that init opens, so a call made
 * before init throws a NullPointerException.
 */
package cn.garvevel.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file; init must run first (AppInitializer does it at start).
 */
public class PrefUtil {

    private static SharedPreferences prefs;

    public static void init(Context context, String name) {
        // A later init with another name moves every method over to that file.
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        // defValue comes back when the key has never been written or was removed.
        return prefs.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the new value can be read back through prefs
        // at once.
        prefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
