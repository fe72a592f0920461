/*
 * Runs the Facebook login flow for a fragment and reports either a three-element string array or a
 * cancel through FacebookLoginCallback. login starts the SDK login with public_profile and email.
 * Its success handler makes a Graph "me" request, and the answer fills the array before the
 * callback fires. The host must pass its activity results to onActivityResult, which feeds the
 * shared CallbackManager so the registered callback runs.
 */
package com.teltario.aihome.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginFacebook {

    /**
     * Shared by login and onActivityResult. Results reach the registered callback only through
     * this instance.
     */
    private CallbackManager callbackManager;

    public interface FacebookLoginCallback {

        /**
         * token holds the access token, then the email (or the Facebook user id when no email came
         * back), then the name or "".
         */
        void onCompleted(String[] token);

        void onCancel();
    }

    /**
     * Initializes the SDK before creating the CallbackManager that every later login on this
     * object uses.
     */
    public LoginFacebook() {
        FacebookSdk.fullyInitialize();
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * True only when there is a current token that has not expired; an expired token counts as
     * logged out.
     */
    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null) && !accessToken.isExpired();
    }

    public void login(Fragment fragment, FacebookLoginCallback callback) {
        LoginManager loginManager = LoginManager.getInstance();

        // An unexpired session is logged out first, so the flow always starts with no current
        // token.
        if (isLoggedIn()) {
            Log.d("k99", "LoginFacebook - login - isLoggedIn");
            loginManager.logOut();
        }

        loginManager.logInWithReadPermissions(fragment, callbackManager, Arrays.asList("public_profile", "email"));

        // Registered after the login is launched. This still works because the result arrives
        // later, when onActivityResult passes it to callbackManager.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("ASUSExpertWiFi", "LoginFacebook - FacebookCallback - onSuccess");

                Log.d("k99", "Facebook loginResult access token received");

                // user id, email (user id until the graph request answers), name
                final String[] tokenArray = new String[] {
                        loginResult.getAccessToken().getToken(),
                        loginResult.getAccessToken().getUserId(),
                            ""
                };

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {
                        Log.i("ASUSExpertWiFi", "LoginFacebook - GraphJSONObjectCallback - onCompleted");

                       if (json == null && response != null) {
                            // fallback: try to get JSON from the GraphResponse itself
                            json = response.getJSONObject();
                            Log.i("ASUSExpertWiFi", "Facebook object was null, trying response.getJSONObject()");
                        }


                        Log.d("ASUSExpertWiFi", "Facebook json : " + json);

                        if (response != null && response.getError() != null) {
                            Log.w("ASUSExpertWiFi", "Facebook response error : " + response.getError());
                        }

                        try {
                            // On any Graph failure, the array keeps the user id in [1] and "" in
                            // [2], and the callback still runs.
                            if (response == null || response.getError() != null || json == null) {
                                Log.w("ASUSExpertWiFi", "Facebook GraphRequest failed, using userId as fallback");
                            } else {
                                // getLong throws when "id" is missing. The catch below then skips
                                // email and name, leaving the same fallback values.
                                final long id = json.getLong("id");
                                final String name = json.optString("name", "");
                                final String email = json.optString("email", "");

                                Log.d("ASUSExpertWiFi", "Facebook id:" + id);
                                Log.d("ASUSExpertWiFi", "Facebook name:" + name);
                                Log.d("ASUSExpertWiFi", "Facebook email:" + email);

                                // update our fields from server data
                                if (!email.isEmpty()) {
                                    tokenArray[1] = email;
                                }
                                tokenArray[2] = name;
                            }
                        } catch (Exception e) {
                            Log.e("ASUSExpertWiFi", "Facebook onCompleted exception", e);
                        }

                        // Called once per Graph answer, whether or not it succeeded, so a
                        // successful login always reaches onCompleted.
                        callback.onCompleted(tokenArray);

                    }

                });

                // Asks for email and name explicitly; the json read above contains only the fields
                // listed here.
                Bundle param = new Bundle();
                param.putString("fields", "id,name,email");
                request.setParameters(param);
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.d("ASUSExpertWiFi", "LoginFacebook - FacebookCallback - onCancel");
                callback.onCancel();
            }

            // Errors are reported as onCancel, so the callback cannot tell an error from a user
            // cancel.
            @Override
            public void onError(FacebookException exception) {
                Log.d("ASUSExpertWiFi", "LoginFacebook - FacebookCallback - onError", exception);
                callback.onCancel();
            }

        });
    }

    /**
     * Must be called from the host's activity result handler. Without it, neither success nor
     * cancel is ever reported.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ASUSExpertWiFi", "LoginFacebook - onActivityResult");
        Log.d("ASUSExpertWiFi", "LoginFacebook - onActivityResult resultCode : " + resultCode);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
