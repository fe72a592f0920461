/*
 * Logs in through the Tencent QQ SDK and then fetches the user's union id and nickname. login and
 * onActivityResult both route SDK results to the listener set by setListener. A BaseUiListener
 * turns a successful answer into an [access token, openId, expiry] array and stores the session on
 * the shared Tencent instance. getUnionIdFuture and getNickNameFuture each run a blocking fetch on
 * a pool thread that builds its request from tencent.getQQToken(). Each fetch waits up to six
 * seconds for the SDK callback, then returns whatever value the callback left in a field.
 */
package com.teltario.aihome.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONObject;

public class LoginQQ {

    private Tencent tencent;
    private IUiListener listener;
    /**
     * Written by the fetch callbacks and returned by the fetch methods. Each keeps the last value
     * found across calls, and stays "" until one arrives.
     */
    private String nickName = "";
    private String unionId = "";
    private Context context;

    public LoginQQ(Context context) {
        this.context = context;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext(), "com.teltario.aihome.provider");
        // Set once in the constructor, before login or any info request can run on this object.
        Tencent.setIsPermissionGranted(true);
    }

    /**
     * Subclasses override doComplete and onFailed. Every outcome other than a JSON answer with ret
     * 0 ends in exactly one onFailed call.
     */
    public class BaseUiListener implements IUiListener {
        protected void doComplete(String[] values) {
        }

        @Override
        public void onComplete(Object object) {
            if (object instanceof JSONObject) {
                JSONObject jsonObj = (JSONObject) object;
                // A missing "ret" reads as -10, so an answer without it fails rather than passing
                // as success.
                int ret = jsonObj.optInt("ret", -10);
                Log.d("AiHome", "LoginQQ - onComplete ret : " + ret);


                if (ret == 0) {
                    String openId = jsonObj.optString("openid", "");
                    String accessToken = jsonObj.optString("access_token", "");
                    String expires = jsonObj.optString("expires_in", "");

                    // For example, {"ret":0,"openid":"A","access_token":"T"} gives ["T", "A",
                    // "3600"]. The empty expiry is replaced only in this array.
                    String[] finalToken = new String[]{
                            accessToken,
                            openId,
                            expires.isEmpty() ? "3600" : expires,
                    };

                    // Stores the session on the shared Tencent instance. fetchUnionId and
                    // fetchNickName build their requests from tencent.getQQToken(), so they depend
                    // on this step having run.
                    tencent.setOpenId(openId);
                    tencent.setAccessToken(accessToken, expires);

                    doComplete(finalToken);

                } else {
                    onFailed();
                }
            } else {
                Log.d("AiHome", "LoginQQ - onComplete type exception");
                onFailed();
            }
        }


        @Override
        public void onError(UiError uiError) {
            Log.d("AiHome", "LoginQQ - onError");

            Log.d("AiHome", "LoginQQ - Code : " + uiError.errorCode);
            Log.d("AiHome", "LoginQQ - Message : " + uiError.errorMessage);
            Log.d("AiHome", "LoginQQ - Detail : " + uiError.errorDetail);

            onFailed();
        }

        @Override
        public void onCancel() {
            Log.d("AiHome", "LoginQQ - onCancel");
            onFailed();
        }

        /**
         * Not marked as an override. A warning is treated as a failure, like onError and onCancel.
         */
        public void onWarning(int code) {
            Log.d("AiHome", "LoginQQ - onWarning. message : " + code);
            onFailed();
        }

        protected void onFailed() {
        }
    }

    /**
     * Blocks the calling thread until the SDK callback counts down the latch or six seconds pass.
     * On timeout, error or cancel it returns the previous unionId, or "" if none was ever stored.
     */
    private String fetchUnionId() {
        Log.d("AiHome", "LoginQQ - getUnionInfoFuture()");

        CountDownLatch latch = new CountDownLatch(1);

        UnionInfo unionInfo = new UnionInfo(context, tencent.getQQToken());
        unionInfo.getUnionId(new IUiListener() {

            @Override
            public void onComplete(Object object) {
                Log.d("AiHome", "LoginQQ - getUnionInfoFuture - onComplete");
                if (object instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) object;
                    // Stored before countDown, so the waiting thread sees the new value once await
                    // returns through the latch.
                    setUnionId(LoginQQ.this, jsonObj.optString("unionid", ""));
                } else {
                    Log.d("AiHome", "LoginQQ - onComplete object cast error");
                }
                latch.countDown();
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("AiHome", "LoginQQ - getUnionId onError");

                Log.d("AiHome", "LoginQQ - getUnionId - Code : " + uiError.errorCode);
                Log.d("AiHome", "LoginQQ - getUnionId - Message : " + uiError.errorMessage);
                Log.d("AiHome", "LoginQQ - getUnionId - Detail : " + uiError.errorDetail);
                latch.countDown();
            }

            @Override
            public void onCancel() {
                latch.countDown();
            }

        });

        try {
            // The boolean result is ignored: a timeout and an interrupt both fall through to
            // returning the field.
            latch.await(6, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d("AiHome", "LoginQQ - getUnionId signal.await exception: " + e);
        }


        Log.d("AiHome", "LoginQQ - getUnionId - mUnion : " + unionId);
        return unionId;
    }

    /**
     * Same wait pattern as fetchUnionId, but the nickname is stored only when the answer has ret
     * 0.
     */
    private String fetchNickName()
    {
        Log.d("AiHome", "LoginQQ - getUserInfoFuture()");

        CountDownLatch latch = new CountDownLatch(1);


        UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {

            @Override
            public void onComplete(Object object) {
                if (object instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) object;
                    int ret = jsonObj.optInt("ret", -10);
                    Log.d("AiHome", "LoginQQ - getUserInfo onComplete ret : " + ret);
                    if (ret == 0) {
                        String nick_name = jsonObj.optString("nickname", "");
                        setNickName(LoginQQ.this, nick_name);
                    }
                } else {
                    Log.d("AiHome", "LoginQQ - getUserInfo onComplete object cast error");
                }
                latch.countDown();
            }

            @Override
            public void onError(UiError uiError) {
                Log.d("AiHome", "LoginQQ - getUserInfo onError");

                Log.d("AiHome", "LoginQQ - Code : " + uiError.errorCode);
                Log.d("AiHome", "LoginQQ - Message : " + uiError.errorMessage);
                Log.d("AiHome", "LoginQQ - Detail : " + uiError.errorDetail);
                latch.countDown();
            }

            @Override
            public void onCancel() {
                Log.d("AiHome", "LoginQQ - getUserInfo cancel");
                latch.countDown();
            }

        });
        try {
            latch.await(6, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d("AiHome", "LoginQQ - getUserInfo signal.await exception: " + e);
        }

        Log.d("AiHome", "LoginQQ - getUserInfo - mNickName : " + nickName);
        return nickName;
    }

    /**
     * Runs fetchUnionId on the future's default async pool, so its wait of up to six seconds does
     * not block the caller.
     */
    public CompletableFuture getUnionIdFuture() {
        return CompletableFuture.supplyAsync(() -> fetchUnionId());
    }

    public CompletableFuture getNickNameFuture() {
        return CompletableFuture.supplyAsync(() -> fetchNickName());
    }




    /**
     * When tencent.isSessionValid() returns true, no login starts and the listener gets no callback.
     */
    public void login(Activity activity) {
        Log.d("AiHome", "LoginQQ - login");
        Log.d("AiHome", "LoginQQ - isSessionValid() : " + tencent.isSessionValid());

        if (!tencent.isSessionValid()) {
            // listener is whatever setListener last stored. Results from this login reach it
            // through onActivityResult.
            tencent.login(activity, "all", listener);
        }
    }

    /**
     * Must be forwarded from the host activity. It uses the listener current at that moment, which
     * may differ from the one in place when login ran.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("AiHome", "LoginQQ - onActivityResult - resultCode : " + resultCode);
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    /**
     * Must be called before login and onActivityResult, because both read this field.
     */
    public void setListener(IUiListener listener)
    {
        this.listener = listener;
    }

    private static void setNickName(LoginQQ loginQQ, String nickName)
    {
        loginQQ.nickName = nickName;
    }


    private static void setUnionId(LoginQQ loginQQ, String unionId)
    {
        loginQQ.unionId = unionId;
    }
}
