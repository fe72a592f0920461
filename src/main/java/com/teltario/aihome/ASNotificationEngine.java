/*
 * Singleton that starts the ASFirebaseNotificationService Android service on powerOn and stops it
 * on powerOff, using the context given at power-on. The running flag makes both calls idempotent:
 * a repeated powerOn keeps the first context, and powerOff when not running does nothing.
 */
package com.teltario.aihome;

import android.content.Context;
import android.content.Intent;

import com.teltario.engine.ASLog;

public class ASNotificationEngine {

    private static final ASNotificationEngine instance = new ASNotificationEngine();

    public Context context = null;
    public boolean running = false;

    public String title = ("");
    public String text = ("");

    public boolean foreground = false;

    public static ASNotificationEngine getInstance() { return instance; };

    private ASNotificationEngine() {

    };

    public boolean powerOn(Context context) {
        if (this.running)
            return true;

        this.context = context;
        // A failed start is only logged; running is still set to true, so a later powerOn will not
        // retry.
        try {
            Intent notificationIntent = new Intent(this.context, ASFirebaseNotificationService.class);
            this.context.startService(notificationIntent);
        } catch (Exception e) {
            ASLog.info("AiHome", "notificationPowerOn exception! " + e.getMessage());
        }

        this.running = true;
        return true;
    }

    public boolean powerOff() {
        if (this.running == false)
            return true;

        // Stopping uses the context stored by powerOn, so that context must still be usable here.
        try {
            Intent notificationIntent = new Intent(this.context, ASFirebaseNotificationService.class);
            this.context.stopService(notificationIntent);
        } catch (Exception e) {
            ASLog.info("AiHome", "notificationPowerOff exception! " + e.getMessage());
        }

        this.context = null;
        this.running = false;

        return true;
    }
}
