// Stand-in for the Tencent QQ Open SDK (com.tencent.connect), which no package registry serves:
// the one answer its open-API calls get here, where no QQ service is reachable.
package com.tencent.connect;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.UiError;

final class OpenApi {
    static final int ERROR_TOKEN_INVALID = -1;
    static final int ERROR_NO_SERVICE = -2;

    private OpenApi() {
    }

    static UiError unavailable(QQToken token) {
        if (token == null || !token.isSessionValid()) {
            return new UiError(ERROR_TOKEN_INVALID, "no valid QQ session", "nobody is signed in to QQ");
        }
        return new UiError(ERROR_NO_SERVICE, "QQ open API unreachable", "no QQ open-API service is reachable here");
    }
}
