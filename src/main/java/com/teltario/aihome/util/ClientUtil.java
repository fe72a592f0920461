/*
 * Derives display values from engine records: a client's label, falling back to a localized
 * unknown-device string, and whether a device counts as active from its status code and primary or
 * secondary link flags.
 */
package com.teltario.aihome.util;

import android.content.Context;

import com.teltario.aihome.R;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;

public class ClientUtil {
    public static String getClientDisplayName(Context context, ASClient client) {
        if(context == null || client == null)
            return "";

        String displayName = "";

        if(!client.deviceName.isEmpty())
            displayName = client.deviceName;
        else
            displayName = context.getString(R.string.unknown_device);

        return displayName;
    }

    public static boolean isDeviceActive(ASDevice device){
        if(device == null)
            return false;

        // An empty status code passes like "0"; any other code marks the device inactive before
        // link flags are read.
        if(!device.statusCode.isEmpty() && !device.statusCode.equals("0")){
            return false;
        }

        if(device.primaryEnabled && device.primaryActive){
            return true;
        }else if(device.secondaryEnabled && device.secondaryActiveCount > 0){
            return true;
        }

        return false;
    }
}
