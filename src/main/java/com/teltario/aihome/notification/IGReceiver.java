/*
 * Receives broadcasts and, when the intent extras carry the boolean IS_FROM_IG set to true, calls
 * the callback registered through setCallback; intents without extras, with the flag false or
 * absent, or arriving before a callback is set are only logged.
 */
package com.teltario.aihome.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class IGReceiver extends BroadcastReceiver {

    public interface IGReceiverCallback {
        void onIgNotification();
    }

    private IGReceiverCallback callback;

    public void setCallback(IGReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AiHome", "IGReceiver - onReceive");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            boolean isFromIG = bundle.getBoolean("IS_FROM_IG");
            Log.d("AiHome", "isFromIG : " + isFromIG);

            if (isFromIG && callback != null) {
                callback.onIgNotification();
            }
        }
    }
}
