/*
 * Small replacement for the maker's preference helper (not served by any registry; see README.md):
 * reads and writes the app's default SharedPreferences.
 */
package com.utility;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPreference {
    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
