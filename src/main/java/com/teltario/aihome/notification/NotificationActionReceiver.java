package com.teltario.aihome.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.teltario.aihome.R;

import java.util.concurrent.TimeUnit;

/**
 * Handles taps on notification action buttons. Only event codes containing "80001" are acted on,
 * and the action is matched against localized button labels.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String eventCode = "";
        String action = "";
        if (bundle != null) {
            eventCode = bundle.getString("event");
            action = bundle.getString("action");
        }
        // contains rather than equals, so any event string with 80001 inside it qualifies.
        if (eventCode.contains("80001")) {
            // Deny queues onboarding-topic work for the router/node MAC pair and then dismisses
            // the notification.
            if (action.equalsIgnoreCase(context.getString(R.string.action_noti_deny))) {
                Data.Builder data = new Data.Builder();
                data.putString("dutMac", bundle.getString("dutMac", ""));
                data.putString("reMac", bundle.getString("reMac", ""));
                Data inputData = data.build();

                // The work waits for a network connection. If it asks for a retry, delays grow
                // linearly from 5 seconds (5, 10, 15 ...).
                Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(SendOnboardingTopicWork.class)
                        .setInputData(inputData)
                        .setConstraints(constraints)
                        .setBackoffCriteria(BackoffPolicy.LINEAR, 5, TimeUnit.SECONDS)
                        .build();

                WorkManager.getInstance(context).enqueue(notificationWork);

                // getInt returns 0 when the id extra is missing, so notification 0 would be
                // cancelled.
                int notificationID = bundle.getInt("notificationID");
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationID);
            } else if (action.equalsIgnoreCase(context.getString(R.string.action_noti_dont_depend_on_it))) {
                int notificationID = bundle.getInt("notificationID");
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notificationID);
            }
        }
    }
}
