/*
 * Persists the selected theme index in default shared preferences, committing each write
 * synchronously.
 */
package com.garmelin.snowglobe.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class ThemePrefs {

    private SharedPreferences prefs;

    public ThemePrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final int getThemeIndex() {
        // Index 0 is returned when nothing is stored yet.
        return prefs.getInt("theme_index_pref", 0);
    }

    public final void setThemeIndex(int index) {
        prefs.edit().putInt("theme_index_pref", index).commit();
    }
}
