/*
 * Keeps the default SharedPreferences in a static field that init must fill before putString or
 * getString is called; until then the field is null.
 */
package beltaza.notification.lockscreen.ultils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's string settings. A key that was never written reads "0".
 */
public class PreferenceHelper {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return preferences.getString(key, "0");
    }
}
