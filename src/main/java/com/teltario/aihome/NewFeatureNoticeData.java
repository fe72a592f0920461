package com.teltario.aihome;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which "new feature" notices (badges, dots) the user has already seen. Each notice key stores the
 * version of the notice last seen, in the "NewFeatureNoticeData" preferences; a notice shows again
 * when its version is raised. The drawer notice is at drawerVersion, every other notice at 1.
 */
public class NewFeatureNoticeData {
    public static int drawerVersion = 1;
    private static final String KEY_DRAWER = "new_feature_drawer";
    private static NewFeatureNoticeData instance;

    private final SharedPreferences preferences;

    private NewFeatureNoticeData(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("NewFeatureNoticeData", Context.MODE_PRIVATE);
    }

    public static synchronized NewFeatureNoticeData getInstance(Context context) {
        if (instance == null) {
            instance = new NewFeatureNoticeData(context);
        }
        return instance;
    }

    private static int versionOf(String key) {
        return KEY_DRAWER.equals(key) ? drawerVersion : 1;
    }

    public boolean isNoticeDismissed(String key) {
        return preferences.getInt(key, 0) >= versionOf(key);
    }

    public void markNoticeSeen(String key) {
        preferences.edit().putInt(key, versionOf(key)).apply();
    }
}
