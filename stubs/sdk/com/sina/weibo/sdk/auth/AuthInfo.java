// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's Weibo registration: app key, redirect URL and the scope it asks for. */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    @Override
    public String toString() {
        return "AuthInfo{appKey=" + appKey + ", redirectUrl=" + redirectUrl + ", scope=" + scope + "}";
    }
}
