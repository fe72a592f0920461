package com.teltario.aihome.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AfcUtil
{
    /**
     * AFC counts as active only when the device reports support and the enable flag is exactly
     * "1". A null engine or device gives false.
     */
    public static boolean isAfcActive(AiHomeEngine engine, ASDevice device)
    {
        if (engine != null && device != null) {
            if (device.afcSupport > 0 && device.afcEnable.equals("1")) {
                return true;
            }
        }
        return false;
    }

    /** The device reports AFC support. A null engine or device gives false. */
    public static boolean isAfcSupported(AiHomeEngine engine, ASDevice device)
    {
        return engine != null && device != null && device.afcSupport > 0;
    }

    /**
     * A supporting device whose link state is 0 counts as unlinked. A null engine or device gives
     * false.
     */
    public static boolean isUnlinked(AiHomeEngine engine, ASDevice device)
    {
        if (engine != null && device != null) {
            if (device.afcSupport > 0 && device.afcLinkState == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three must hold: an app Pp value exists, it is at least 4.0, and the router value is not
     * zero. For example, 3.9 fails.
     */
    public static boolean canStartAfc(AiHomeEngine engine, ASDevice device)
    {
        boolean hasAppPpValue = EulaUtil.hasAppPpValue(engine);
        float appPp = EulaUtil.getAppPpValue(engine);
        boolean isRouterAppPpValueZero = EulaUtil.isRouterPpValueZero(device);

        if (hasAppPpValue && appPp >= 4.0f && !isRouterAppPpValueZero) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fine and background location must both be granted; if either is missing, the result is
     * false.
     */
    public static boolean hasLocationPermissions(Context context)
    {
        final int fineResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        final int backgroundResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        if (fineResult == PackageManager.PERMISSION_GRANTED && backgroundResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasFineLocationPermission(Context context)
    {
        final int fineResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return fineResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only on Wi-Fi when the gateway MAC matches the device MAC, ignoring the last byte. Off
     * Wi-Fi, or with either MAC empty, the result is false.
     */
    public static boolean isSameDeviceMac(AiHomeEngine engine, ASDevice device)
    {
        if (engine != null && device != null) {
            if (!engine.networkIsWifi) {
                return false;
            }
            String gatewayMac = engine.gatewayMac;
            if (gatewayMac.isEmpty()) {
                return false;
            }
            String deviceMac = device.macAddress;
            if (deviceMac.isEmpty()) {
                return false;
            }

            // Android reports this value when the real address is withheld, so the BSSID is
            // refreshed before comparing.
            if (gatewayMac.equals("02:00:00:00:00:00")) {
                engine.updateNetworkBssid();
            }

            // Read again: updateNetworkBssid() may have refreshed it
            boolean isSameMac = ASStringTool.isSameMacIgnoringLastByte(engine.gatewayMac, deviceMac);
            if (isSameMac) {
                return true;
            }
        }
        return false;
    }

    /**
     * The three states must each equal their expected string exactly, with case significant.
     */
    public static boolean isDeviceOnlineLocal(ASDevice device)
    {
        if (device == null) {
            return false;
        }
        if (!device.isOnline) {
            return false;
        }

        if (device.isRemote) {
            return false;
        }

        if (!device.connectionState.equals("Connected")) {
            return false;
        }

        return true;
    }


    /**
     * Builds display labels in option order. For null context or device, returns an empty list.
     */
    public static ArrayList<String> getChannelWidthList(Context context, ASDevice device)
    {
        ArrayList<String> channelWidthList = new ArrayList<>();
        if (context == null || device == null) {
            return channelWidthList;
        }

        for (int i = 0; i < device.channelWidthOptions.size(); i++) {
            String channelWidth = (String) device.channelWidthOptions.get(i);
            // "auto" is shown as "160/320 MHz". It gets the recommended mark when either 160 or
            // 320 is recommended; for example, options ["80","auto"] with recommended ["320"] mark
            // only the second label.
            if (channelWidth.equalsIgnoreCase("auto")) {
                String text = "160/320 MHz";
                if (device.recommendedChannelWidths != null && (device.recommendedChannelWidths.contains("160") || device.recommendedChannelWidths.contains("320"))) {
                    text = text + " (" + context.getString(2132017513) + ")";
                }
                channelWidthList.add(text);
            }
            else {
                String text = channelWidth + " MHz";
                // Other widths get the mark only on an exact match, so "80" becomes "80 MHz" plus
                // the recommended text.
                if (device.recommendedChannelWidths != null && device.recommendedChannelWidths.contains(channelWidth)) {
                    text = text + " (" + context.getString(2132017513) + ")";
                }
                channelWidthList.add(text);
            }
        }

        return channelWidthList;
    }

    public static ASCommit getAfcInfoCommit(ASDevice device)
    {
        return device.queryJson("afc_info_json");
    }

    public static ASCommit sendJsonCommit(ASDevice device, JSONObject json)
    {
        return device.commitJson(json);
    }

    public static ASCommit sendJsonRequest(ASDevice device, JSONObject json)
    {
        return device.requestJson(json);
    }

    public static ASCommit getWirelessBandwidthCommit(ASDevice device)
    {
        return (ASCommit) device.actionCommits.get(ASDevice.Action.GetWirelessBandwidth);
    }

    /**
     * Returns an empty string for null input or no selection. "auto" maps to the same "160/320
     * MHz" label that getChannelWidthList uses.
     */
    public static String getBandwidthText(Context context, ASDevice device)
    {
        if (context == null) {
            return "";
        }

        if (device == null) {
            return "";
        }

        if (device.selectedChannelWidth.isEmpty()) {
            return "";
        }

        if (device.selectedChannelWidth.equalsIgnoreCase("auto")) {
            return "160/320 MHz";
        } else {
            return device.selectedChannelWidth + " MHz";
        }
    }

    public static String get6GText(Context context, ASDevice device)
    {
        if (context == null) {
            return "";
        }

        if (device == null) {
            return "";
        }

        // Fills "%@" with "6G-1" when the device has two or more 6 GHz bands, and with "6G"
        // otherwise.
        String kDoorNumberOfTriBand = context.getString(2132017487);
        if (device.band6gCount >= 2) {
            kDoorNumberOfTriBand = kDoorNumberOfTriBand.replace("%@", "6G-1");
        } else {
            kDoorNumberOfTriBand = kDoorNumberOfTriBand.replace("%@", "6G");
        }

        return kDoorNumberOfTriBand;
    }

    public static boolean requestFineLocation(ActivityResultLauncher launcher)
    {
        if (launcher == null) {
            return false;
        }
        launcher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        return true;
    }

    public static boolean requestBackgroundLocation(ActivityResultLauncher launcher)
    {
        if (launcher == null) {
            return false;
        }
        launcher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return true;
    }

    /**
     * Returns true as soon as the fragment is requested, whatever the user then does.
     */
    public static boolean showPrivacyPolicy(FragmentActivity activity, EulaUtil.PpFragmentCallback callback)
    {
        EulaUtil.showPpFragment(activity, callback);
        return true;
    }

    /**
     * Only the GPS provider is checked, so network-based location alone still gives false.
     */
    public static boolean isGpsEnabled(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gpsEnabled = false;
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

    /**
     * Returns false without launching when no launcher is given.
     */
    public static boolean openLocationSettings(ActivityResultLauncher launcher)
    {
        if (launcher == null) {
            return false;
        }
        launcher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return true;
    }

    /**
     * Maps afcStatus values "1" to "6" to texts. Empty, "0" and any other value give an empty
     * string.
     */
    public static String getBandwidthDescription(Context context, ASDevice device)
    {
        if (context == null) {
            return "";
        }

        if (device == null) {
            return "";
        }

        String afcMode = device.afcStatus;
        if (afcMode.equalsIgnoreCase("")) {
            return "";
        }

        if (device.afcStatus.equalsIgnoreCase("0")) {
            return "";
        }

        if (device.afcStatus.equalsIgnoreCase("1")) {
            return context.getString(2132017515);
        }

        if (afcMode.equalsIgnoreCase("2")) {
            return context.getString(2132017516);
        }

        if (afcMode.equalsIgnoreCase("3")) {
            return context.getString(2132017517);
        }

        if (afcMode.equalsIgnoreCase("4")) {
            return context.getString(2132017518);
        }

        // Status "5" puts the selected width into "%@", with "auto" and unlisted values both
        // becoming "160/320", and appends a second text on its own line.
        if (afcMode.equalsIgnoreCase("5")) {
            String text = context.getString(2132017519);
            String bandwidth = device.selectedChannelWidth;
            switch (bandwidth) {
                case "20":
                    text = text.replace("%@", "20");
                    break;
                case "40":
                    text = text.replace("%@", "40");
                    break;
                case "80":
                    text = text.replace("%@", "80");
                    break;
                case "160":
                    text = text.replace("%@", "160");
                    break;
                case "320":
                    text = text.replace("%@", "320");
                    break;
                case "auto":
                    text = text.replace("%@", "160/320");
                    break;
                default:
                    text = text.replace("%@", "160/320");
                    break;
            }

            return text + "\n" + context.getString(2132017488);
        }

        if (afcMode.equalsIgnoreCase("6")) {
            return context.getString(2132017521);
        }

        return "";
    }

    /**
     * Empty or "0" gives no text, "1" gives its own text, and every other status shares a single
     * text.
     */
    public static String getStatusDescription(Context context, ASDevice device)
    {
        if (context == null) {
            return "";
        }

        if (device == null) {
            return "";
        }

        if (device.afcStatus.equalsIgnoreCase("")) {
            return "";
        }

        if (device.afcStatus.equalsIgnoreCase("0")) {
            return "";
        }

        if (device.afcStatus.equalsIgnoreCase("1")) {
            return context.getString(2132017514);
        }

        return context.getString(2132017502);
    }

    /**
     * Codes "1001" to "1010" map to messages, with "1005" to "1007" sharing one. A null, empty or
     * unknown code gives an empty string.
     */
    public static String getErrorMessage(Context context, String resultCode)
    {
        if (context == null) {
            return "";
        }

        if (resultCode == null) {
            return "";
        }

        if (resultCode.isEmpty()) {
            return "";
        }

        if (resultCode.equals("1001")) {
            return context.getString(2132017493);
        }

        if (resultCode.equals("1002")) {
            return context.getString(2132017494);
        }

        if (resultCode.equals("1003")) {
            return context.getString(2132017495);
        }

        if (resultCode.equals("1004")) {
            return context.getString(2132017496);
        }

        if (resultCode.equals("1005")) {
            return "Please enable notifications, motion & fitness, " + "and set location access to 'Always' for the ASUS router app on " +
                    "your iOS device to activate the AFC feature.";
        }

        if (resultCode.equals("1006")) {
            return "Please enable notifications, motion & fitness, " + "and set location access to 'Always' for the ASUS router app on " +
                    "your iOS device to activate the AFC feature.";
        }

        if (resultCode.equals("1007")) {
            return "Please enable notifications, motion & fitness, " + "and set location access to 'Always' for the ASUS router app on " +
                    "your iOS device to activate the AFC feature.";
        }

        if (resultCode.equals("1008")) {
            return "Please update your operation system to a version higher than iOS 14.";
        }

        if (resultCode.equals("1009")) {
            return context.getString(2132017497);
        }

        if (resultCode.equals("1010")) {
            return "To improve location accuracy, try moving closer to a window " +
                    "or going outside (if possible).\nPlease ensure your phone is connected " +
                    "to Wi-Fi, and both Wi-Fi and location services are turned on.";
        }

        return "";
    }

    public static boolean isWithinRange(float latitude, float longitude)
    {
        if (latitude <= 311 && longitude <= 90) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Heights from -100 to 7000 inclusive are accepted.
     */
    public static boolean isAltitudeValid(double height)
    {
        if (height >= -100 && height <= 7000) {
            return true;
        } else {
            return false;
        }
    }

    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAndroid11OrLater()
    {
        int sdkVersion = getSdkVersion();
        // R is API level 30, so API 30 itself counts as Android 11 or later.
        return sdkVersion >= Build.VERSION_CODES.R;
    }

    public static ASCommit getStatusCommit(ASDevice device)
    {
        return device.requestStatus();
    }

    public static ASCommit getSecondaryCommit(ASDevice device)
    {
        return device.requestSecondaryStatus();
    }

    public static ASCommit getRefreshCommit(ASDevice device)
    {
        return device.requestRefresh();
    }

    /**
     * True when the current network is not using a VPN.
     */
    public static boolean isVpnInactive(Context context)
    {
        boolean isStatusVpn = WiFiRouterUtils.isCurrentNetworkUsingVPN(context);
        return !isStatusVpn;
    }

    public static String getFirstCode()
    {
        return "10029";
    }

    public static String getSecondCode()
    {
        return "10028";
    }
}
