/*
 * Takes a push token from the incoming intent and reports it, with the current device's key, to a
 * push server through TokenReporter. It then subscribes the token to each topic in a fixed list
 * through GcmPubSub, and records in the default shared preferences whether the report succeeded.
 * An exception from either step is caught and stores false instead.
 */
package com.teltario.aihome.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ASDevice;

import com.google.android.gms.gcm.GcmPubSub;
import cloud.push.client.TokenReporter;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    /**
     * Each name becomes a "/topics/<name>" path in subscribeTopics. There is one entry here, so
     * one subscription is made per token.
     */
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * The key comes from the engine's current device at call time. The reporter's boolean is
     * returned unchanged and ends up as the stored flag.
     */
    private boolean sendTokenToServer(String token) {
        ASDevice rDevice = AiHomeEngine.getInstance().currentDevice;
        String key  = rDevice.deviceKey;

        TokenReporter reporter =  TokenReporter.getInstance();
        boolean sendResult =  reporter.sendToken(key, token, "Android_HomeRouter_2.0.0.6.28");

        Log.d(TAG, "Send token status : " + sendResult);
        return sendResult;
    }

    /**
     * The first IOException stops the loop, so any later topics are skipped. It propagates to
     * onHandleIntent, whose catch stores false.
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            String topicPath = "/topics/" + topic;
            pubSub.subscribe(token, topicPath, null);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            String token = intent.getStringExtra("token");
            Log.i(TAG, "GCM Registration Token received");

            boolean sent = sendTokenToServer(token);
            subscribeTopics(token);

            // This is reached whenever neither step throws. The topics are subscribed whatever the
            // send returned, and the flag stores whether the push server took the token.
            sharedPreferences.edit().putBoolean("sentTokenToServer", sent).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

    }
}
