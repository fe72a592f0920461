package com.teltario.aihome;

import android.content.Context;

import com.teltario.engine.ASLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Process-wide singleton around the WeChat SDK. requestAuth asks the WeChat app for an auth code,
 * which WXEntryActivity broadcasts as "WX_ENTRY_RESULT"; requestAccessToken trades that code for
 * the user's access token and fetchUserInfo reads the nickname. Each outcome reaches the callback
 * from a worker thread.
 */
public class ASWeChatSDK {

    public interface WeChatSDKCallback {
        void onSignInError(String errorMsg);
        void onRefreshError(String errorMsg);
        void onNicknameReceived(String nickname);
        void onSignInSuccess(String cusId, String email, String userId, String accessToken, long expiresIn);
        void onNicknameError(String errorMsg);
        void onRefreshSuccess(String newToken, long expiresIn);
    }

    private static final String TAG = "ASWeChatSDK";
    private static final ASWeChatSDK instance = new ASWeChatSDK();
    private final String appId = "YOUR_WECHAT_APP_ID";
    private final String appSecret = "YOUR_WECHAT_APP_SECRET";
    private IWXAPI api;
    private WeChatSDKCallback callback;

    public static ASWeChatSDK getInstance() {
        return instance;
    }

    private ASWeChatSDK() {
    }

    public void init(Context context) {
        api = WXAPIFactory.createWXAPI(context, appId, false);
        api.registerApp(appId);
    }

    public void setCallback(WeChatSDKCallback callback) {
        this.callback = callback;
    }

    public void requestAuth() {
        if (api == null) {
            if (callback != null) callback.onSignInError("WeChat SDK instance is null");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "aihome_login";
        api.sendReq(req);
    }

    /** Trades the auth code for the access token; the union id stands for the cloud customer. */
    public void requestAccessToken(String authCode) {
        new Thread(() -> {
            JSONObject json = get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appId
                    + "&secret=" + appSecret + "&code=" + authCode + "&grant_type=authorization_code");
            if (json == null || !json.has("access_token")) {
                if (callback != null) callback.onSignInError(json != null ? json.optString("errmsg", "no token") : "no answer");
                return;
            }
            String openId = json.optString("openid", "");
            if (callback != null) {
                callback.onSignInSuccess(json.optString("unionid", ""), openId, openId,
                        json.optString("access_token", ""), json.optLong("expires_in", 7200L));
            }
        }).start();
    }

    public void fetchUserInfo(String account, String token) {
        new Thread(() -> {
            JSONObject json = get("https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + account);
            if (json == null || !json.has("nickname")) {
                if (callback != null) callback.onRefreshError(json != null ? json.optString("errmsg", "no user info") : "no answer");
                return;
            }
            if (callback != null) callback.onNicknameReceived(json.optString("nickname", ""));
        }).start();
    }

    private JSONObject get(String address) {
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
            }
            return new JSONObject(text.toString());
        } catch (Exception e) {
            ASLog.e(TAG, "request failed", e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
