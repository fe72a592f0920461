/*
 * Turns incoming push messages into status-bar notifications that open MainActivity.
 * onMessageReceived logs the sender and text, then routes by sender: topic messages become a fixed
 * new-device notification, and all others go through NotificationEventParser and are shown only if
 * it returns an event. The EVENT_ID and EVENT_MESSAGE extras reach MainActivity only for event
 * 10010, which the topic path always uses.
 */
package com.teltario.aihome.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.google.android.gms.gcm.GcmListenerService;

public class RouterGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // getString returns null when the bundle has no "message" key, and that null is passed on
        // to both notification paths.
        String message = data.getString("message");
        Log.d("GcmListenerService", "From: " + from);
        Log.d("GcmListenerService", "Message: " + message);
        // Topic messages get a fixed notification; direct messages are parsed as router events
        if (from.startsWith("/topics/")) {
            showNewDeviceNotification(message);
        } else {
            showEventNotification(message);
        }
    }

    private void showNewDeviceNotification(String message) {
        Intent intent = new Intent(this, MainActivity.class);
        Bundle newBundle = new Bundle();
        // The hardcoded id 10010 matches the check in showEventNotification, so MainActivity
        // receives a topic message with the same extras as a parsed 10010 event.
        newBundle.putInt("EVENT_ID", 10010);
        newBundle.putString("EVENT_MESSAGE", "New device is connected!");
        intent.putExtras(newBundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is fixed here, and extras do not distinguish PendingIntents. The event
        // path uses the event id as its request code instead.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_asus_router_s)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setColor(getResources().getColor(R.color.common_blue))
                .setContentTitle("GCM Test")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed notification id 0 means each new topic message replaces the previous
        // new-device notification instead of adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void showEventNotification(String message) {
        // A null result from the parser means nothing is shown for this message.
        NotificationEventParser.EventInfo eventInfo = NotificationEventParser.parse(this, message);
        if (eventInfo != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // This string comparison is the same as id == 10010; for any other event, MainActivity
            // opens without extras.
            if (String.valueOf(eventInfo.id).equals("10010")) {
                Bundle newBundle = new Bundle();
                newBundle.putInt("EVENT_ID", eventInfo.id);
                newBundle.putString("EVENT_MESSAGE", eventInfo.message);
                intent.putExtras(newBundle);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Combined with CLEAR_TOP, SINGLE_TOP lets an existing MainActivity at the top get the
            // intent through onNewIntent instead of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code is the event id, so FLAG_UPDATE_CURRENT only rewrites the extras of the
            // PendingIntent belonging to the same event.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, eventInfo.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon_asus_router_s)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setColor(getResources().getColor(R.color.common_blue))
                    .setContentTitle(eventInfo.title)
                    .setContentText(eventInfo.message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(eventInfo.message));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Using the event id as the notification id means a repeat of the same event replaces
            // its notification, while different events stack.
            notificationManager.notify(eventInfo.id, notificationBuilder.build());
        }
    }

}
