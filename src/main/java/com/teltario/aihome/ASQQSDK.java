/*
 * Wraps the Tencent QQ SDK behind one process-wide instance. init creates the shared Tencent
 * object, and login starts the QQ authorization flow. onActivityResult hands the returned data to
 * uiListener, whose LoginUiListener turns it into callback events. With the resulting token,
 * queryUserInfo and queryUnionId each run one request on a new background thread and report
 * through the same callback. login, onActivityResult and both queries first check that init has
 * run; if it has not, they report an error through the callback when one is set.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltario.engine.ASLog;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ASQQSDK
{
    /**
     * Static, so it is shared by every ASQQSDK object; it stays null until init runs, and each
     * null check below relies on that.
     */
    private static Tencent tencent;

    /**
     * Created eagerly when the class loads, so the uiListener field initializer runs at the same
     * moment and binds the listener to this single instance.
     */
    private static ASQQSDK instance = new ASQQSDK();
    private static String logTag    = "ASQQSDK";
    /**
     * Kept from init for login, which casts it to Activity and also passes it to logout, so init
     * must receive an Activity if login will be used.
     */
    private Context context         = null;

    /**
     * Holds only one receiver at a time; the worker threads read this field when they finish, so
     * whichever callback is set at that moment gets the result.
     */
    private QQSDKCallback callback = null;

    /*
     * Constructor
     */
    private ASQQSDK()
    {

    }

    /*
     * Gives the login listener access to the registered callback
     */
    static QQSDKCallback getCallback(ASQQSDK sdk)
    {
        // Lets LoginUiListener, which lives in its own file, read the private callback at the
        // moment an event arrives instead of keeping its own copy.
        return sdk.callback;
    }

    /*
     * Initial
     */
    public void init(Context context)
    {
        this.context = context;
        // Replaces any earlier Tencent object, so a second init rebinds the shared instance to the
        // newer context.
        tencent      = Tencent.createInstance("YOUR_QQ_APP_ID", context, "com.teltario.aihome.provider");
        tencent.setIsPermissionGranted(true);
    }

    /*
     * Callback from QQ SDK
     */
    IUiListener uiListener = new LoginUiListener(this);

    /**
     * queryUserInfo and queryUnionId call these methods from their worker thread, so an
     * implementation that touches views must switch to the main thread itself.
     */
    public interface QQSDKCallback
    {
        void onLoginSuccess(String openId, String accessToken, long expireTimeMillis);
        void onLoginError(String msg);
        void onNickname(String nickname);
        void onUserInfoError(String msg);
        void onUnionId(String unionId);
        void onUnionIdError(String msg);
    }

    public static ASQQSDK getInstance()
    {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (tencent == null)
        {
            if (callback != null)
            {
                callback.onLoginError("QQ SDK instance is null");
            }
            return;
        }

        // Login outcomes reach LoginUiListener through this call, with Tencent decoding the intent
        // data before invoking uiListener.
        tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    public void queryUnionId(String accessToken)
    {
        if (tencent == null)
        {
            if (callback != null)
            {
                callback.onUnionIdError("QQ SDK instance is null");
            }
            return;
        }

        // The request runs off the calling thread, so the method returns at once and the result
        // arrives later through the callback.
        new Thread()
        {
            @Override
            public void run()
            {
                String queryUrl = "https://graph.qq.com/oauth2.0/me?access_token=" + accessToken + "&unionid=1&fmt=json";

                HttpsURLConnection urlConnection = null;
                try
                {
                    URL url = new URL(queryUrl);
                    urlConnection = (HttpsURLConnection)url.openConnection();
                    // Both limits are 20 seconds, so a stalled connection ends in an exception and
                    // then in the error callback below.
                    urlConnection.setReadTimeout(20000);
                    urlConnection.setConnectTimeout(20000);
                    urlConnection.setRequestMethod("GET");

                    int responseCode = urlConnection.getResponseCode();
                    // Any status other than 200 skips the body and falls through to the error
                    // callback after the finally block.
                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        StringBuilder sb = new StringBuilder();
                        
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                        String line = br.readLine();
                        while (line != null)
                        {
                            sb.append(line).append("\n");
                            line = br.readLine();
                        }
                        br.close();

                        // getString throws if the body has no unionid key; that lands in the catch
                        // and ends as onUnionIdError.
                        JSONObject jsonObject = new JSONObject(sb.toString());
                        String unionId = jsonObject.getString("unionid");
                        if (callback != null)
                        {
                            callback.onUnionId(unionId);
                        }

                        // Returning here still runs the finally block that disconnects, and it
                        // skips the error callback below.
                        return;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                }

                // Reached on a non-200 status or after any exception caught above.
                if (callback != null)
                {
                    callback.onUnionIdError("Query QQ union id fail");
                }
            }
        }.start();
    }

    public void queryUserInfo(String openId, String accessToken)
    {
        if (tencent == null)
        {
            if (callback != null)
            {
                // Reports a missing init through onLoginError, not onUserInfoError.
                callback.onLoginError("QQ SDK instance is null");
            }
            return;
        }
        
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    String queryUrl = "https://graph.qq.com/user/get_user_info?access_token=" + accessToken + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + openId;
                    // tencent.request returns the parsed body directly, so the call blocks this
                    // worker thread; a response with no keys is treated below as no response.
                    JSONObject jsonObject = tencent.request(queryUrl, null, "GET");
                    if (jsonObject.length() == 0)
                    {
                        if (callback != null)
                        {
                            callback.onUserInfoError("Fail to query QQ user info[response is null]!");
                        }
                        return;
                    }

                    // ret 0 marks success; any other value is reported with its number, for
                    // example ret 100 gives "Fail to query QQ user info[100]!".
                    int ret = jsonObject.getInt("ret");
                    if (ret == 0)
                    {
                        String nickname = jsonObject.getString("nickname");

                        if (callback != null)
                        {
                            callback.onNickname(nickname);
                        }
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onUserInfoError("Fail to query QQ user info[" + ret + "]!");
                        }
                    }
                }
                catch (Exception e)
                {
                    if (callback != null)
                    {
                        callback.onUserInfoError("Fail to query QQ user info[exception=" + e.toString() + "]!");
                    }
                }
            }
        }.start();
    }

    public void setCallback(QQSDKCallback callback)
    {
        this.callback = callback;
    }
    
    public void login()
    {
        if (tencent == null)
        {
            if (callback != null)
            {
                callback.onLoginError("QQ SDK instance is null");
            }
            return;
        }

        // A new login starts only when no valid session exists, and logout runs first so the
        // authorization begins from a signed-out state.
        if (!tencent.isSessionValid())
        {
            HashMap<String, Object> loginParams = new HashMap<>();
            tencent.logout(context);
            loginParams.put(Constants.KEY_SCOPE, "all");
            tencent.login((Activity)context, uiListener, loginParams);
        }
        else
        {
            // A still-valid session is reported through onLoginError with the message below, so
            // callers receive it as an error event.
            if (callback != null)
            {
                callback.onLoginError("QQ session is valid");
            }
        }
    }

    /*
     * Class UiListener
     */
    class BaseUiListener extends DefaultUiListener
    {
        /**
         * Hook for subclasses; the default ignores the response, so this base class alone produces
         * no callback for a completed login.
         */
        protected void handleResponse(JSONObject jsonObject)
        {

        }
        
        @Override
        public void onComplete(Object obj)
        {
            // A null result passes the cast as null, which is why LoginUiListener tests for null
            // first; a non-JSONObject result would throw ClassCastException here.
            handleResponse((JSONObject)obj);
        }

        @Override
        public void onError(UiError e)
        {
            // Only logs; LoginUiListener overrides this method and onCancel to report through the
            // callback instead.
            ASLog.d(logTag, "DefaultUiListener, Login error " + e.errorDetail);
        }

        @Override
        public void onCancel()
        {
            ASLog.d(logTag, "DefaultUiListener, Login cancel");
        }
    }
}
