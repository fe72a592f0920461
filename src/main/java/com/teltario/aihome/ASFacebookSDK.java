/*
 * Singleton wrapper over the Facebook Android SDK that runs a login with public_profile and email
 * read permissions and fetches the user's profile from the Graph API. initialize must be called
 * first: it creates the LoginManager and CallbackManager, and each public action calls callback.a
 * and returns while the LoginManager is still null. The host activity must route its results
 * through handleActivityResult so the login callbacks fire. Each profile fetch runs on its own new
 * thread and reports to the single FacebookSDKCallback from that thread, not the caller's.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltario.natnl.ParseFunction;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class ASFacebookSDK {

    private static ASFacebookSDK instance = new ASFacebookSDK();

    private static String logTag = "ASFacebookSDK";

    /**
     * login casts this to Activity, so initialize needs an Activity context before login is
     * called.
     */
    private Context context = null;

    private LoginManager loginManager;
    private CallbackManager callbackManager;

    public interface FacebookSDKCallback {

        void a(String message);
        void b(String user_id, String access_token, String email);
        void c(String user_id, String access_token);
        void d(String message);
        void e(String message);
        void f(String user_id, String access_token, String name, String email);
    }

    /**
     * Only one listener; setCallback replaces it, and every path checks it for null, so with none
     * set results are dropped.
     */
    private FacebookSDKCallback callback = null;

    public static ASFacebookSDK getInstance() {
        return instance;
    }

    private ASFacebookSDK() {}

    public void initialize(Context context) {
        this.context = context;
        FacebookSdk.fullyInitialize();
        loginManager = LoginManager.getInstance();

        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Results with any other request code are ignored; callbackManager is non-null whenever
     * loginManager is, since initialize sets both.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginManager != null) {
            if (requestCode == 64206) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * On success calls callback.b with the email, falling back to user_id when the profile has no
     * email or an empty one; on any request failure calls callback.e. Example: a profile holding
     * only id and name yields b(user_id, access_token, user_id).
     */
    public void fetchEmail(String user_id, String access_token) {
        if (loginManager == null) {
            if (callback != null) callback.a("Facebook SDK instance is null");
            return ;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                // A fresh map per thread, so concurrent fetches never share parsed data.
                HashMap parsedData = new HashMap();
                if (requestProfile(user_id, access_token, parsedData)) {
                    String email = null;
                    if (parsedData.get("email") != null && ((String) parsedData.get("email")).isEmpty() == false)
                        email = (String) parsedData.get("email");
                    else
                        email = user_id;
                    parsedData.clear();

                    if (callback != null) callback.b(user_id, access_token, email);
                }
                else {
                    if (callback != null) callback.e("Fail to query query facebook email by accesss token!");
                }
            }
        };

        thread.start();
    }

    /**
     * Same flow as fetchEmail, but success passes the name too through callback.f and failure goes
     * to callback.d; name is null when the profile has no name field.
     */
    public void fetchAccountName(String user_id, String access_token) {
        if (loginManager == null) {
            if (callback != null) callback.a("Facebook SDK instance is null");
            return ;
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                HashMap parsedData = new HashMap();
                if (requestProfile(user_id, access_token, parsedData)) {

                    String name = (String) parsedData.get("name");
                    String email = null;
                    if (parsedData.get("email") != null && ((String) parsedData.get("email")).isEmpty() == false)
                        email = (String) parsedData.get("email");
                    else
                        email = user_id;
                    parsedData.clear();

                    if (callback != null) callback.f(user_id, access_token, name, email);
                }
                else {
                    if (callback != null) callback.d("Fail to query query facebook account name by accesss token!");
                }
            }
        };

        thread.start();
    }

    public void setCallback(FacebookSDKCallback callback) {
        this.callback = callback;
    }

    /**
     * Logs out first so each call starts a fresh login. The outcome arrives later through
     * handleActivityResult: success goes to callback.c with the token's user id and token string,
     * errors and cancellation to callback.a.
     */
    public void login() {
        if (loginManager == null) {
            if (callback != null) callback.a("Facebook SDK instance is null");
            return ;
        }

        loginManager.logOut();
        // Uses the installed Facebook app when present and falls back to the web login dialog
        // otherwise.
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        List permissionNeeds = new ArrayList();
        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");
        loginManager.logInWithReadPermissions((Activity) this.context, permissionNeeds);

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onError(FacebookException exception) {
                if (callback != null) callback.a("Facebook onError(" + exception.toString() + ")!");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                String user_id = loginResult.getAccessToken().getUserId();
                String access_token = loginResult.getAccessToken().getToken();
                if (callback != null) callback.c(user_id, access_token);
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.a("Facebook onCancel!");
            }
        });
    }

    /**
     * Returns true only for an HTTP 200 whose body parses as a JSON object, storing each top-level
     * value in parsedData as its string form. A non-200 code, a null parsedData or any exception,
     * including either 20 s timeout, returns false.
     */
    private boolean requestProfile(String user_id, String access_token, HashMap parsedData) {

        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        HttpsURLConnection urlConnection = null;

        try {
            // user_id and access_token are concatenated without encoding into the path and query,
            // so they must already be URL-safe.
            URL url = new URL("https://graph.facebook.com" + "/v19.0/" + user_id + "?fields=id,name,email" + "&access_token=" + access_token);

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setReadTimeout(20 * 1000);
            urlConnection.setConnectTimeout(20 * 1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpsURLConnection.HTTP_OK) {

                stringBuffer.setLength(0);
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

                String inputLine;
                while ((inputLine = bufferedReader.readLine()) != null) {
                    // readLine strips line terminators, so a newline is re-added per line; the
                    // JSON parser ignores them.
                    stringBuffer.append(inputLine).append("\n");
                }
                bufferedReader.close();

                JSONObject jsonObject = new JSONObject(stringBuffer.toString());
                Map<String, Object> retMap = ParseFunction.jsonToMap(jsonObject);

                if (parsedData != null) {
                    for (Map.Entry<String, Object> entry : retMap.entrySet()) {
                        // Values are stored via toString, which is why callers cast map entries to
                        // String.
                        parsedData.put(entry.getKey(), entry.getValue().toString());
                    }
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            // Runs on every path, including the early false returns and exceptions.
            if (urlConnection != null) {
              urlConnection.disconnect();
            }
        }
        return true;
    }
}
