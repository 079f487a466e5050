package com.belnodex.smartnet.helper;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings (connection type, server number, login details), kept as strings in the
 * default shared preferences.
 */
public class PrefUtils {

    public static void saveToPrefs(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void removeAllFromPrefs(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
