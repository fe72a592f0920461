/*
 * Signs a user in to one of two account services by name and password and turns the outcome into
 * an ASAccount. acquireCnnwToken and acquireNwToken each make two blocking calls through
 * AppGlobalNatnlInstance, one for tokens and one for the profile. Each packs the answer into an
 * ASUSOAuthItem or returns null. loginCnnwAccount and loginNwAccount run one of them inside a
 * CompletableFuture, fail the future when it returns null, and fill the account with an absolute
 * expiry and a nickname. openForgotPassword and openSignUp only hand a web page to an app that
 * views URLs.
 */
package com.teltario.aihome.wizard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.teltario.engine.ASAccount;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;

import java.util.HashMap;

import java9.util.concurrent.CompletableFuture;

public class LoginASUS {
    /**
     * Holds one token answer. Every field except nickname is fixed at construction, and expiresIn
     * stays text until an account is built from it.
     */
    public static class ASUSOAuthItem {
        private String refreshToken;
        private String accessToken;
        private String userId;
        private String expiresIn;
        private String nickname;

        public ASUSOAuthItem(String refreshToken, String accessToken, String userId, String expiresIn) {
            this.refreshToken = refreshToken;
            this.accessToken = accessToken;
            this.userId = userId;
            this.expiresIn = expiresIn;
            // Starts as "" rather than null, so the isEmpty test in the login methods can run even
            // when no nickname was found.
            this.nickname = "";
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public String getUserId() {
            return userId;
        }

        public void setNickname(final String nickname) {
            this.nickname = nickname;
        }
    }

    /**
     * Completes with an ASAccount of type LOGIN_TYPE_ASUS_CN. It completes exceptionally with the
     * RuntimeException below when no token item comes back. The blocking lookups run on the
     * future's async pool, not on the calling thread.
     */
    public static CompletableFuture loginCnnwAccount(final String userName, final String password) {
        return CompletableFuture.supplyAsync(() -> {

                    ASUSOAuthItem asusoAuthItem = acquireCnnwToken(userName, password);

                    if (asusoAuthItem == null) {
                        throw new RuntimeException("Query ASUS token failed!");
                    }

                    ASAccount asAccount = new ASAccount();
                    asAccount.authType = NatnlConfig.LOGIN_TYPE_ASUS_CN;
                    asAccount.refreshToken = asusoAuthItem.getRefreshToken();
                    asAccount.accessToken = asusoAuthItem.getAccessToken();
                    asAccount.userId = asusoAuthItem.getUserId();
                    asAccount.userName = userName;

                    // Fallback of 3600 seconds, kept when expiresIn is not a whole number, for
                    // example "3600.0" or "".
                    long finalExpiresInLong = 3600L;

                    try {
                        finalExpiresInLong = Long.parseLong(asusoAuthItem.getExpiresIn());
                    } catch (NumberFormatException e) {
                        Log.d("k99", "LoginASUS - queryNewASUSRefreshTokenByAccount parse expiresInTime exception", e);
                    }

                    // Converts the relative lifetime to epoch seconds. With 1,000,000,000 ms now
                    // and expiresIn "7200", expireTime is 1,000,000 + 7200 = 1,007,200.
                    asAccount.expireTime = System.currentTimeMillis() / 1000 + finalExpiresInLong;

                    // Falls back to the login name, because the item's nickname stays "" unless a
                    // profile lookup supplied one.
                    asAccount.nickName = !asusoAuthItem.getNickname().isEmpty() ? asusoAuthItem.getNickname() : userName;

                    return asAccount;
                }
        );
    }

    /**
     * Same steps as loginCnnwAccount, but the tokens come from acquireNwToken and the account type
     * is LOGIN_TYPE_ASUS.
     */
    public static CompletableFuture loginNwAccount(final String userName, final String password) {
        return CompletableFuture.supplyAsync(() -> {

                    ASUSOAuthItem asusoAuthItem = acquireNwToken(userName, password);

                    if (asusoAuthItem == null) {
                        throw new RuntimeException("Query ASUS token failed!");
                    }

                    ASAccount asAccount = new ASAccount();
                    asAccount.authType = NatnlConfig.LOGIN_TYPE_ASUS;
                    asAccount.refreshToken = asusoAuthItem.getRefreshToken();
                    asAccount.accessToken = asusoAuthItem.getAccessToken();
                    asAccount.userId = asusoAuthItem.getUserId();
                    asAccount.userName = userName;

                    long finalExpiresInLong = 3600L;

                    try {
                        finalExpiresInLong = Long.parseLong(asusoAuthItem.getExpiresIn());
                    } catch (NumberFormatException e) {
                        Log.d("k99", "LoginASUS - queryNewASUSRefreshTokenByAccount parse expiresInTime exception", e);
                    }

                    asAccount.expireTime = System.currentTimeMillis() / 1000 + finalExpiresInLong;

                    asAccount.nickName = !asusoAuthItem.getNickname().isEmpty() ? asusoAuthItem.getNickname() : userName;

                    return asAccount;
                }
        );
    }

    /**
     * Hands the page to an app that handles ACTION_VIEW for the URI. Nothing is returned and no
     * result is awaited.
     */
    public static void openForgotPassword(final Context context) {
        String url = "https://account.example/forgot.aspx";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    public static void openSignUp(final Context context) {
        String url = "https://account.example/signup.aspx";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Blocking. Returns an item only when the token call returns 0 with both tokens and the
     * profile call returns 0 with a "sub" value; in every other case it returns null.
     */
    public static LoginASUS.ASUSOAuthItem acquireCnnwToken(String userName, String password) {
        String refreshToken = null;
        String accessToken = null;
        String expiresIn = null;

        HashMap<String, String> tokens = new HashMap<>();
        int result = AppGlobalNatnlInstance.getInstance().acquireAsusCnNwToken(userName, password, tokens);
        Log.d("AiHome", "LoginASUS - acquireASUSCNNWToken result : " + result);

        if (result == 0) {
            refreshToken = tokens.get("refresh_token");
            accessToken = tokens.get("access_token");
            expiresIn = tokens.get("expires_in");
        }

        // Both tokens must be present. expires_in alone may be missing, and it later becomes
        // "3600".
        if ((refreshToken != null) && (accessToken != null)) {
            String userId = null;
            String nickName = null;
            // Emptied before reuse, so keys left from the token answer cannot be read as profile
            // data.
            tokens.clear();

            result = AppGlobalNatnlInstance.getInstance().queryAsusCnUserInfo(accessToken, tokens);
            Log.d("AiHome", "LoginASUS - queryASUSCNUserInfo result : " + result);

            if (result == 0) {
                userId = tokens.get("sub");
                nickName = tokens.get("nick_name");
            }

            // Without a user id there is no item, even when tokens were issued. A missing
            // nick_name only leaves the nickname empty.
            if (userId != null) {
                LoginASUS.ASUSOAuthItem asuSoAuthItem = new LoginASUS.ASUSOAuthItem(refreshToken, accessToken, userId, (expiresIn == null) ? "3600" : expiresIn);
                if (nickName != null) {
                    asuSoAuthItem.setNickname(nickName);
                }
                return asuSoAuthItem;
            }
        }
        return null;
    }

    /**
     * Unlike acquireCnnwToken, the user id comes with the tokens under "userid" and the access
     * token under "token". The profile call here only supplies a nickname, so its failure still
     * yields an item.
     */
    public static LoginASUS.ASUSOAuthItem acquireNwToken(String userName, String password) {
        String refreshToken = null;
        String accessToken = null;
        String expiresIn = null;
        String userId = null;

        HashMap<String, String> tokens = new HashMap<>();
        int result = AppGlobalNatnlInstance.getInstance().acquireAsusNwToken(userName, password, tokens);
        Log.d("AiHome", "LoginASUS - acquireASUSNWToken result : " + result);

        if (result == 0) {
            refreshToken = tokens.get("refresh_token");
            accessToken = tokens.get("token");
            expiresIn = tokens.get("expires_in");
            userId = tokens.get("userid");
        }

        // All three values are required, because queryAsusUserInfo takes both the user id and the
        // access token.
        if ((refreshToken != null) && (accessToken != null) && (userId != null)) {
            String nickName = null;
            tokens.clear();

            result = AppGlobalNatnlInstance.getInstance().queryAsusUserInfo(userId, accessToken, tokens);
            Log.d("AiHome", "LoginASUS - queryNicknameByASUSUserID result : " + tokens);

            if (result == 0) {
                nickName = tokens.get("nickname");
                Log.d("k99", "LoginASUS - queryNicknameByASUSUserID nickName : " + nickName);
            }
            LoginASUS.ASUSOAuthItem asuSoAuthItem = new LoginASUS.ASUSOAuthItem(refreshToken, accessToken, userId, (expiresIn == null) ? "3600" : expiresIn);
            if (nickName != null) {
                asuSoAuthItem.setNickname(nickName);
            }
            return asuSoAuthItem;
        }
        return null;
    }
}
