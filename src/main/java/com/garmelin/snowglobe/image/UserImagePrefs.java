/*
 * Stores the path of the user's chosen image under one key in default shared preferences; each
 * write uses commit, so it is stored when the method returns.
 */
package com.garmelin.snowglobe.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class UserImagePrefs {

    private SharedPreferences prefs;

    public UserImagePrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public final void setUserImagePath(String path) {
        prefs.edit().putString("user_image_pref", path).commit();
    }

    public final boolean hasUserImage() {
        // Null, when never set or cleared, and an empty string both count as no image.
        return !TextUtils.isEmpty(getUserImagePath());
    }

    public final String getUserImagePath() {
        return prefs.getString("user_image_pref", null);
    }

    public final void clearUserImage() {
        prefs.edit().remove("user_image_pref").commit();
    }
}
