/*
 * Static helpers for feedback reports: a transaction id made from part of a device uuid plus the
 * current time, a random number with a set count of digits, and a multi-line text summary of an
 * ASDevice.
 */
package com.teltario.aihome.feedback;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class FeedbackUtils {

    public static String genTransId(String uuid) {
        String transId;
        try {
            // Takes characters 12–13 and 15–16 of the uuid; a string shorter than 17 makes
            // substring throw, and the prefix falls back to "0000".
            transId = uuid.substring(12, 14) + uuid.substring(15, 17);
        } catch (Exception exception) {
            ASLog.d("AiHome", "genTransId exception length = " + uuid.length());
            transId = "0000";
        }
        // Stripping spaces, slashes and colons leaves a 12-digit yyMMddHHmmss stamp, so a long
        // enough uuid yields a 16-character id. Two calls in the same second with the same uuid
        // return the same id.
        String s = new SimpleDateFormat("yy/MM/dd HH:mm:ss").format(new Date());
        s = s.replaceAll("\\s", "");
        s = s.replaceAll("/", "");
        s = s.replaceAll(":", "");
        transId = transId + s;
        return transId;
    }

    public static int randomDigits(int digits) {
        // For digits = 4, i = 1000 and nextInt(9000) gives a value from 1000 to 9999. Zero makes i
        // zero, and nextInt(0) throws. From 10 digits on, the int arithmetic overflows.
        int i = (int) Math.pow(10D, digits - 1);
        return i + (new Random()).nextInt(i * 9);
    }

    public static String describeDevice(ASDevice device, boolean isAPP) {
        // A null device gives an empty string rather than any header lines.
        if (device == null) {
            return "";
        }
        String deviceDescription = "";
        // The text opens with two newlines; every field line ends in a newline except the final
        // Mode line.
        deviceDescription = deviceDescription + "\n";
        deviceDescription = deviceDescription + "\n";

        // With isAPP set, each of the eight lines starts with "RE-", giving for example "RE-Model:
        // " followed by the model name.
        if (isAPP) {
            deviceDescription = deviceDescription + "RE-";
        }
        deviceDescription = deviceDescription + "Model: " + device.modelName;
        deviceDescription = deviceDescription + "\n";
        if (isAPP) {
            deviceDescription = deviceDescription + "RE-";
        }
        deviceDescription = deviceDescription + "Product Id: " + device.productId;
        deviceDescription = deviceDescription + "\n";
        if (isAPP) {
            deviceDescription = deviceDescription + "RE-";
        }
        deviceDescription = deviceDescription + "Firmware Version: " + device.firmwareVersion;
        deviceDescription = deviceDescription + "\n";
        if (isAPP) {
            deviceDescription = deviceDescription + "RE-";
        }
        deviceDescription = deviceDescription + "MAC Address: " + device.macAddress;
        deviceDescription = deviceDescription + "\n";
        if (isAPP) {
            deviceDescription = deviceDescription + "RE-";
        }
        // The header names three codes, but the line appends countryCodes and territoryCode as
        // they are, joined by one slash.
        deviceDescription = deviceDescription + "CC(2.4G)/CC(5G)/";
        deviceDescription = deviceDescription + "TC: ";
        deviceDescription = deviceDescription + device.countryCodes;
        deviceDescription = deviceDescription + "/";
        deviceDescription = deviceDescription + device.territoryCode;
        deviceDescription = deviceDescription + "\n";
        if (isAPP) {
            deviceDescription = deviceDescription + "RE-";
        }
        deviceDescription = deviceDescription + "API Level: " + device.apiLevel;
        deviceDescription = deviceDescription + "\n";
        if (isAPP) {
            deviceDescription = deviceDescription + "RE-";
        }
        deviceDescription = deviceDescription + "AVS API Level: " + device.avsApiLevel;
        deviceDescription = deviceDescription + "\n";
        if (isAPP) {
            deviceDescription = deviceDescription + "RE-";
        }
        deviceDescription = deviceDescription + "Mode: ";
        // Modes 0 to 5 get a name; any other value leaves "Mode: " with nothing after it.
        switch (device.operationMode) {
            case 0:
                deviceDescription = deviceDescription + "Router Mode";
                break;
            case 1:
                deviceDescription = deviceDescription + "Repeater Mode";
                break;
            case 2:
                deviceDescription = deviceDescription + "AP Mode";
                break;
            case 3:
                deviceDescription = deviceDescription + "Media Bridge Mode";
                break;
            case 4:
                deviceDescription = deviceDescription + "Express Way Mode";
                break;
            case 5:
                deviceDescription = deviceDescription + "Hot Spot Mode";
                break;
            default:
                break;
        }
        return deviceDescription;
    }
}
