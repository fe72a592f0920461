/*
 * Static helpers around notifications: adding and removing entries by key in the NotificationData
 * store, and building the list of event codes the current router may report. The event-code list
 * reads AiHomeEngine's singleton state each time it is called, so its result follows the selected
 * device and the engine's flags.
 */
package com.teltario.aihome.notification;

import android.content.Context;

import com.teltario.aihome.util.AfcUtil;
import com.teltario.aihome.wizard.AiProtectionFeature;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

public class NotificationUtil {

    /**
     * Mutable static; the adapter's title and message lookups also match against its current
     * value.
     */
    public static String eventCodeDefault = "10031";

    public static String actionDeny = "Deny";
    public static String actionAssignFamily = "AssignFamily";
    public static String actionDisableUsbBackup = "DisableAutoUsbBackupWan";

    public static class DMMessage {
    }

    /**
     * Removes the entry only when present, so an unknown key does nothing.
     */
    public static void removeNotification(Context context, String key) {
        NotificationData data = NotificationData.getInstance(context);
        if (data.hasEntry(key)) {
            data.removeEntry(key);
        }
    }

    /**
     * Returns a raw list of strings: three codes always, then others only when the current
     * device's support flags and engine settings allow them, e.g. 10026 and 10027 need both
     * autoConnect and supportsExtendedEvents. The order follows the checks below and no code is
     * added twice.
     */
    public static ArrayList getEnabledEventCodes() {
        ArrayList<String> eventCodes = new ArrayList<>();
        eventCodes.add("10010");
        eventCodes.add("10011");
        eventCodes.add(NotificationUtil.eventCodeDefault);
        if (AiHomeEngine.getInstance().currentDevice.supportsProtectionEvents)
            eventCodes.add("1001F");
        if (AiHomeEngine.getInstance().currentDevice.supportsProtectionEvents && AiHomeEngine.getInstance().currentDevice.supportsWebHistory)
            eventCodes.add("30010");
        if (AiHomeEngine.getInstance().currentDevice.supportsAiEvents && AiProtectionFeature.isAiProtectionAvailable(AiHomeEngine.getInstance().currentDevice))
            eventCodes.add("60006");
        if (AiHomeEngine.getInstance().currentDevice.supportsParentalEvents && AiHomeEngine.getInstance().currentDevice.supportsParentalControl)
            eventCodes.add("80001");
        if (AiHomeEngine.getInstance().autoConnect) {
            if (AiHomeEngine.getInstance().currentDevice.supportsExtendedEvents) {
                eventCodes.add("10026");
                eventCodes.add("10027");
            }
        }
        if (AfcUtil.isAfcActive(AiHomeEngine.getInstance(), AiHomeEngine.getInstance().currentDevice))
            eventCodes.add("10029");

        if (AiHomeEngine.getInstance().autoConnect2) {
            if (AiHomeEngine.getInstance().currentDevice.supportsExtendedEvents && AiHomeEngine.getInstance().currentDevice.supportsNewWebHistory)
                eventCodes.add("30008");
        }
        if (AiHomeEngine.getInstance().isCacheEnabled) {
            if (AiHomeEngine.getInstance().currentDevice.supportsExtendedEvents) {
                eventCodes.add("2000A");
                eventCodes.add("20008");
                eventCodes.add("20009");
            }
        }

        return eventCodes;
    }

    /**
     * Inserts only when the key is new, so repeated calls keep the first title, message and
     * timestamp; the entry gets 0 as its second argument and the current time in milliseconds.
     */
    public static void addNotification(Context context, String key, String title, String message) {
        NotificationData data = NotificationData.getInstance(context);
        if (!data.hasEntry(key)) {
            data.insertEntry(new NotificationData.Entry(key, 0, title, message, System.currentTimeMillis()));
        }

    }

}
