// Stand-in for the Tencent QQ Open SDK (com.tencent.connect), which no package registry serves.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

/** Asks QQ's open API for the signed-in user's profile. */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** No QQ open-API service is reachable here, so the answer is always an error. */
    public void getUserInfo(IUiListener listener) {
        listener.onError(OpenApi.unavailable(token));
    }
}
