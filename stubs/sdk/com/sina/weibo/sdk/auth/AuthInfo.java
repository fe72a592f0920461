// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo registration (app key, redirect URL, scope): registerApp needs it given; as nobody
 * signs in here, its parts are not kept.
 */
public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
