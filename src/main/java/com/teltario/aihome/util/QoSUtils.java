package com.teltario.aihome.util;

import android.content.Context;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;

/**
 * QoS rules shared by the QoS, bandwidth limiter and QoE pages. QoS types as the router reports
 * them in qosType: 0 traditional, 1 adaptive, 2 bandwidth limiter; QoE is 4 here.
 */
public class QoSUtils {
    /** The adaptive QoS custom priority category of games, shown as row 20 of the QoS list. */
    public static final int CATEGORY_GAMING = 5;
    public static final int QOS_GAMING = 20;

    /**
     * The message to confirm before turning on QoS of the given type with the given title: it
     * tells that the QoS type now on is turned off, and that the router reboots. "" when there is
     * nothing to confirm.
     */
    public static String buildQosMessage(Context context, ASDevice device, boolean needReboot, int type, String title) {
        StringBuilder message = new StringBuilder();
        if (device.qosEnable == 1 && device.qosType != type) {
            message.append(context.getString(R.string.qos_type_change_message, title));
        }
        if (needReboot) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append(context.getString(R.string.qos_reboot_message, title));
        }
        return message.toString();
    }

    /**
     * The QoS list row of the first category of the adaptive custom priority: games are row 20,
     * categories 0 to 4 are the rows of the same number, others -1.
     */
    public static int toQosValue(int category) {
        if (category == CATEGORY_GAMING) {
            return QOS_GAMING;
        }
        if (category >= 0 && category <= 4) {
            return category;
        }
        return -1;
    }
}
