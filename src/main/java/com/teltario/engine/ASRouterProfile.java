package com.teltario.engine;

import android.content.Context;
import android.net.Uri;

/**
 * The stored router profiles, reached through the app's content provider: one row per router,
 * keyed by macAddress.
 */
public class ASRouterProfile {
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".routerprofile/profile");
    }
}
