package com.teltario.aihome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Shows notification id 2 built from ASNotificationEngine's title and text. It is driven by the
 * action strings handled in onStartCommand.
 */
public class ASNotificationService extends Service {

    public boolean running;
    public Notification notification;

    public ASNotificationService() {

    }

    public boolean enableService() {
        if (this.running)
            return true;

        this.running = true;
        return true;
    }

    public boolean updateNotification() {
        return true;
    }

    /**
     * Does nothing until enableService has run. With foreground set, id 2 becomes the foreground
     * notification. Otherwise foreground is dropped and id 2 is posted normally, replacing any
     * earlier one.
     */
    public boolean updateNotificationWithMessage() {
        if (this.running == false)
            return true;

        ASNotificationEngine engine = ASNotificationEngine.getInstance();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(2131232536);
        mBuilder.setContentTitle(engine.title);
        mBuilder.setContentText(engine.text);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take this
        // intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();

        if (engine.foreground) {
            // On API 34 and up the foreground service type is passed at start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                startForeground(2, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            else
                startForeground(2, notification);
        } else {
            stopForeground(true);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(2, notification);
        }

        return true;
    }

    /**
     * Cancels all of the app's notifications, not just id 2. It resets running, so updates are
     * ignored until enableService runs again.
     */
    public boolean hideNotification() {
        if (this.running == false)
            return true;

        NotificationManager localNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        localNotificationManager.cancelAll();

        stopForeground(true);

        this.notification = null;
        this.running = false;

        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("AiHome", "ASNotificationService onBind");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("AiHome", "ASNotificationService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        Log.i("AiHome", "ASNotificationService onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i("AiHome", "ASNotificationService onDestory");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("AiHome", "ASNotificationService onStartCommand");
        // Actions match case-insensitively. A null intent, a null action or an unknown action
        // changes nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                Log.i("AiHome", "ASNotificationService onStartCommand action = null");
                return super.onStartCommand(intent, flags, startId);
            }

            Log.i("AiHome", "ASNotificationService onStartCommand action = " + action);

            if (action.equalsIgnoreCase("notificationPowerOn")) {
                enableService();
            }
            else if (action.equalsIgnoreCase("notificationPowerOff")) {
                hideNotification();
            }
            else if (action.equalsIgnoreCase("notificationUpdate")) {
                updateNotification();
            }
            else if (action.equalsIgnoreCase("notificationUpdateWithMessage")) {
                updateNotificationWithMessage();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
