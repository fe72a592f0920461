// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no package registry serves.
package com.sina.weibo.sdk.auth;

/** The token a Weibo sign-in yields. */
public class Oauth2AccessToken {
    private String uid;
    private String accessToken;
    private String refreshToken;
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
