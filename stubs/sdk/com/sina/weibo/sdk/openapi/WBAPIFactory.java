// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves.
// Its API signs nobody in: no Weibo account exists here, so every authorize ends in onError.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public final class WBAPIFactory {
    public static final int ERROR_NOT_REGISTERED = -1;
    public static final int ERROR_NO_ACCOUNT = -2;

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new Api();
    }

    private static final class Api implements IWBAPI {
        private AuthInfo authInfo;

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public void authorize(Activity activity, WbAuthListener listener) {
            if (authInfo == null) {
                listener.onError(new UiError(ERROR_NOT_REGISTERED, "app not registered", "call registerApp first"));
            } else {
                listener.onError(new UiError(ERROR_NO_ACCOUNT, "Weibo sign-in unavailable", "no Weibo account exists here"));
            }
        }

        /** Hands a sign-in activity's result on; none is started here, so there is none to hand on. */
        @Override
        public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
        }
    }
}
