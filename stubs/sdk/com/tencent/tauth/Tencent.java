// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth), which no package registry serves.
// It keeps the app's QQ session (open id, access token, expiry) as the SDK does, and signs nobody
// in: no QQ account exists here, so every login ends in the listener's onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {
    public static final int ERROR_PERMISSION_NOT_GRANTED = -1;
    public static final int ERROR_NO_ACCOUNT = -2;

    private static boolean permissionGranted;

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    /** The user's consent to the SDK's privacy terms; until it is given, no login starts. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return signIn(listener);
    }

    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        return signIn(listener);
    }

    private int signIn(IUiListener listener) {
        UiError error = permissionGranted
                ? new UiError(ERROR_NO_ACCOUNT, "QQ login unavailable", "no QQ account exists here")
                : new UiError(ERROR_PERMISSION_NOT_GRANTED, "permission not granted", "call setIsPermissionGranted(true) first");
        if (listener != null) {
            listener.onError(error);
        }
        return -1;
    }

    /**
     * Hands a login activity's result to the listener. This stand-in starts no login activity, so no
     * result is its own: it returns false and leaves the listener alone.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Calls QQ's open API; no QQ service is reachable here, so it fails as a dropped connection does. */
    public JSONObject request(String graphPath, Bundle params, String httpMethod) throws IOException {
        throw new IOException("QQ open API unreachable: " + graphPath);
    }
}
