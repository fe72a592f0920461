// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

/** Receives the outcome of a Weibo sign-in. */
public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
