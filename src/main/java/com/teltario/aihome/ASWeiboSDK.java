/*
 * Wraps Weibo SDK sign-in behind one shared instance. init registers the app and creates the API
 * object, and login starts authorization. handleActivityResult passes the returning activity
 * result back to the SDK so the authorize listener can fire. Every outcome goes to the one
 * WeiboSDKCallback given to setCallback. If init has not yet created the API object, login and
 * handleActivityResult report onError2 and do nothing else.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

public class ASWeiboSDK {
    
    /**
     * Each call site checks for a null callback first, so any event raised before setCallback is
     * dropped.
     */
    public interface WeiboSDKCallback {
        void onError2(String error);
        void onUserQueryFailed(String error);
        void onScreenName(String screenName);
        void onLoginSuccess(String userId, String refreshToken, String accessToken, long expiresIn);
    }
    
    private static ASWeiboSDK instance = new ASWeiboSDK();
    private static final String TAG = "ASWeiboSDK";
    /**
     * Static, so it is shared across the single instance, and it stays null until init runs.
     */
    private static IWBAPI wbApi;
    private Activity activity;
    private WeiboSDKCallback callback = null;
    private String appKey = "YOUR_WEIBO_APP_KEY";
    private String redirectUrl = "https://auth.example/";
    private String scope = "";
    
    public static ASWeiboSDK getInstance() {
        return instance;
    }
    
    private ASWeiboSDK() {
        
    }
    
    /**
     * Package-level accessor that lets WeiboUserInfoThread reach the callback without a public
     * getter.
     */
    static WeiboSDKCallback getCallback(ASWeiboSDK sdk) {
        return sdk.callback;
    }
    
    /**
     * Must run before login. Registration uses the application context, while the activity stored
     * here is the one passed to authorize and authorizeCallback.
     */
    public void init(Activity activity) {
        this.activity = activity;
        
        appKey = "YOUR_WEIBO_APP_KEY";
        redirectUrl = "https://auth.example/";
        
        AuthInfo authInfo = new AuthInfo(this.activity.getApplicationContext(), appKey, redirectUrl, scope);
        wbApi = WBAPIFactory.createWBAPI(this.activity.getApplicationContext());
        wbApi.registerApp(this.activity.getApplicationContext(), authInfo);
    }
    
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (wbApi == null) {
            if (callback != null) {
                callback.onError2("Weibo SDK instance is null");
            }
            
            return;
        }
        
        // Without this forward, the listener that login gave to authorize never receives its
        // result.
        wbApi.authorizeCallback(activity, requestCode, resultCode, data);
    }
    
    public void setCallback(WeiboSDKCallback callback) {
        this.callback = callback;
    }
    
    public void login() {
        if (wbApi == null) {
            if (callback != null) {
                callback.onError2("Weibo SDK instance is null");
            }
            
            return;
        }
        
        wbApi.authorize(activity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                String userId = token.getUid();
                String accessToken = token.getAccessToken();
                String refreshToken = token.getRefreshToken();
                long expiresTime = token.getExpiresTime();
                
                if (callback != null) {
                    callback.onLoginSuccess(userId, refreshToken, accessToken, expiresTime);
                }
            }
            
            @Override
            public void onError(UiError error) {
                if (callback != null) {
                    callback.onError2("Login error " + error.errorMessage);
                }
            }
            
            @Override
            public void onCancel() {
                // Cancellation is reported through onError2, just like a failure, so callers can
                // tell the two apart only by the message text.
                if (callback != null) {
                    callback.onError2("Login cancel");
                }
            }
        });
        
    }
}
