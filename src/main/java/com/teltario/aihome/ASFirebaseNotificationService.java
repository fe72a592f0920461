package com.teltario.aihome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.teltario.aihome.notification.NotificationActionReceiver;
import com.teltario.aihome.notification.NotificationUtil;
import com.teltario.aihome.util.AfcUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

/**
 * Turns incoming FCM messages into local notifications. It also answers silent AFC events by
 * sending the phone's location to the matching router.
 */
public class ASFirebaseNotificationService extends FirebaseMessagingService {

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Written by locationListener and never cleared, so a fix from an earlier getLocation call can
     * still be picked up. The 60 s age check in getLocation is what rejects such an old fix.
     */
    private Location currentLocation = null;

    /**
     * Keeps the newest fix in currentLocation while getLocation waits.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ASLog.d("ASFirebaseNotification", "locationListener onLocationChanged location = " + location.toString());
            debugLocationData(location);
            currentLocation = location;
        }

        @Override
        public void onProviderEnabled(String provider) {
            LocationListener.super.onProviderEnabled(provider);
            ASLog.d("ASFirebaseNotification", "locationListener onProviderEnabled provider = " + provider);
        }
    };

    @Override
    public void onCreate() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("ASFirebaseNotification", "From: " + remoteMessage.getFrom());
        // Messages without a notification payload are data-only and are built here from data keys.
        // Those with one use the payload's text.
        if (remoteMessage.getNotification() == null) {
            sendCustomNotification(remoteMessage);
        } else {
            sendNotification(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("ASFirebaseNotification", "Refreshed token");
        saveToken(token);
    }

    private void saveToken(String token) {
    }

    private Location getLocation(Context context) {
        // Both fine and background location must be granted. Either one denied returns null before
        // LocationManager is touched.
        int permissionCheckResultFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheckResultBackgroun = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ASLog.d("ASFirebaseNotification", "getLocation fineLocationPermission = " + permissionCheckResultFine);
        ASLog.d("ASFirebaseNotification", "getLocation backgroundLocationPermission = " + permissionCheckResultBackgroun);

        if (permissionCheckResultFine == PackageManager.PERMISSION_DENIED) {
            return null;
        }
        if (permissionCheckResultBackgroun == PackageManager.PERMISSION_DENIED) {
            return null;
        }

        Location location = null;
        try {
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            final boolean isGpsEnabled =  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            final boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            ASLog.d("ASFirebaseNotification", "getLocation isGpsEnabled = " + isGpsEnabled);
            ASLog.d("ASFirebaseNotification", "getLocation isNetworkEnabled = " + isNetworkEnabled);

            // Priority is gps, then network, then a live fix from the listener: each later
            // non-null source overwrites the one before it.
            Location gpsLocation = locationManager.getLastKnownLocation("gps");
            if (gpsLocation != null) {
                ASLog.d("ASFirebaseNotification", "getLocation getLastKnownLocation gps location = " + gpsLocation.toString());
                debugLocationData(gpsLocation);
                location = gpsLocation;
            }

            Location netLocation = locationManager.getLastKnownLocation("network");
            if (netLocation != null) {
                ASLog.d("ASFirebaseNotification", "getLocation getLastKnownLocation net location = " + netLocation.toString());
                debugLocationData(netLocation);
                location = netLocation;
            }

            // Zero interval and zero distance ask for every fix the providers produce during the
            // wait.
            final int minTime = 0;
            final float minDistance = 0;

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener, Looper.getMainLooper());
            ASLog.d("ASFirebaseNotification", "getLocation LocationManager requestLocationUpdates GPS_PROVIDER");

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener, Looper.getMainLooper());
            ASLog.d("ASFirebaseNotification", "getLocation LocationManager requestLocationUpdates NETWORK_PROVIDER");

            // Give the providers some time to deliver a fresh fix
            sleep(6000);

            if (currentLocation != null) {
                ASLog.d("ASFirebaseNotification", "getLocation currentLocation");
                debugLocationData(currentLocation);
                location = currentLocation;
            }

            // Updates are unregistered on both the null path and the normal path below.
            if (location == null) {
                locationManager.removeUpdates(locationListener);
                return null;
            }

            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - location.getTime();
            // Fixes older than 60 s are dropped. Example: fix time 100000 ms, now 165000 ms, diff
            // 65000 > 60000, so null is returned.
            long maxTime = 60000;
            ASLog.d("ASFirebaseNotification", "getLocation currentTime = " + currentTime);
            ASLog.d("ASFirebaseNotification", "getLocation diffTime = " + diffTime);
            ASLog.d("ASFirebaseNotification", "getLocation maxTime = " + maxTime);
            if (diffTime > maxTime) {
                ASLog.d("ASFirebaseNotification", "getLocation diffTime > maxTime");
                location = null;
            }

            locationManager.removeUpdates(locationListener);

        } catch (Exception e) {
            // On an exception, whatever location was chosen before the throw is returned. The age
            // check may not have run on it.
            ASLog.d("ASFirebaseNotification", "getLocation exception " + e.getMessage());
        }
        return location;
    }

    private void sleep(int timeout) {
        try {
            // An interrupt ends the wait early and is only logged, so callers simply continue.
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void debugLocationData(@NonNull Location location){
        ASLog.d("ASFirebaseNotification", "debugLocationData");
        ASLog.d("ASFirebaseNotification", "debugLocationData location.getLatitude = " + location.getLatitude());
        ASLog.d("ASFirebaseNotification", "debugLocationData location.getLongitude = " + location.getLongitude());
        ASLog.d("ASFirebaseNotification", "debugLocationData location.getAltitude = " + location.getAltitude());
        ASLog.d("ASFirebaseNotification", "debugLocationData location.getAccuracy = " + location.getAccuracy());
        ASLog.d("ASFirebaseNotification", "debugLocationData location.getVerticalAccuracyMeters = " + location.getVerticalAccuracyMeters());
        ASLog.d("ASFirebaseNotification", "debugLocationData location.getProvider = " + location.getProvider());
        ASLog.d("ASFirebaseNotification", "debugLocationData location.getSpeed = " + location.getSpeed());
        ASLog.d("ASFirebaseNotification", "debugLocationData location.getSpeedAccuracyMetersPerSecond = " + location.getSpeedAccuracyMetersPerSecond());
        ASLog.d("ASFirebaseNotification", "debugLocationData location.getTime = " + location.getTime());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ASLog.d("ASFirebaseNotification", "debugLocationData location date = " + simpleDateFormat.format(location.getTime()));
        ASLog.d("ASFirebaseNotification", "debugLocationData current date = " + simpleDateFormat.format(System.currentTimeMillis()));
        ASLog.d("ASFirebaseNotification", "debugLocationData");
    }

    @SuppressLint("MissingPermission")
    private boolean handleAfcEvent(Context context, String mac) {
        if (context == null || mac == null) return false;

        Log.d("ASFirebaseNotification", "handleAfcEvent init 1");
        AiHomeEngine engine = AiHomeEngine.getInstance();
        // An empty device list is taken to mean the app is not running. The router list is loaded
        // and the engine gets this service as its context.
        boolean isAppInActive = engine.devices.size() == 0 ? true : false;
        Log.d("ASFirebaseNotification", "handleAfcEvent init appIsNotActive = " + isAppInActive);
        if (isAppInActive) {
            engine.powerOnRouterlistFromNotification(this);
            engine.context = this;
        }

        Log.d("ASFirebaseNotification", "handleAfcEvent init 2");
        String targetMacAddress = mac;
        Log.d("ASFirebaseNotification", "handleAfcEvent init targetMac = " + targetMacAddress);

        ASDevice router = null;
        // No break: if several routers share the MAC, the last one in the list is used.
        for (ASDevice device : engine.devices) {
            if (device.macAddress.equals(targetMacAddress)) {
                router = device;
            }
        }

        if (router == null) return false;

        Log.d("ASFirebaseNotification", "handleAfcEvent init 3");
        ASDevice device = router;
        Log.d("ASFirebaseNotification", "handleAfcEvent router.MacAddress = " + device.macAddress);
        Log.d("ASFirebaseNotification", "handleAfcEvent router.ProductID = " + device.productId);
        Log.d("ASFirebaseNotification", "handleAfcEvent router.bcm_afc_support = " + device.afcSupport);
        Log.d("ASFirebaseNotification", "handleAfcEvent router.connectionStatus = " + device.connectionStatus);

        // localConnectionOnly is cleared just for this connect call and restored afterwards,
        // whatever the result. If the connection fails, the event is dropped.
        if (!device.connectionStatus.equals("Connected")) {
            boolean bLocalConnectionOnly = device.localConnectionOnly;
            device.localConnectionOnly = false;
            boolean isConnected = device.connect(new ASCommit());
            device.localConnectionOnly = bLocalConnectionOnly;
            if (!isConnected) {
                return false;
            }
        }

        Log.d("ASFirebaseNotification", "handleAfcEvent init 4");
        if (!checkAfcEnvironment(context, engine, device)) {
            return false;
        }

        Log.d("ASFirebaseNotification", "handleAfcEvent init 5");
        AfcUtil.getStatusCommit(device);
        // afcEnable is read only after a fixed 500 ms pause following the status query.
        sleep(500);

        Log.d("ASFirebaseNotification", "handleAfcEvent init 6");
        Log.d("ASFirebaseNotification", "handleAfcEvent router.afcEnable = " + device.afcEnable);
        Log.d("ASFirebaseNotification", "handleAfcEvent router.afcStatus = " + device.afcStatus);

        // Location is sent only when afcEnable is "1". Otherwise the method returns true without
        // sending anything.
        if (device.afcEnable.equals("1")) {
            Log.d("ASFirebaseNotification", "handleAfcEvent init 7");
            Location location = getLocation(context);
            if (location == null) {
                ASLog.d("ASFirebaseNotification", "handleAfcEvent location is null");
                return false;
            }

            Log.d("ASFirebaseNotification", "handleAfcEvent init 8");
            try {
                float accuracy = location.getAccuracy();
                float verticalAccuracy = location.getVerticalAccuracyMeters();
                if (!AfcUtil.isWithinRange(accuracy, verticalAccuracy)) {
                    ASLog.d("ASFirebaseNotification", "handleAfcEvent location accuracy is too high, accuracy = " + accuracy + ", verticalAccuracy = " + verticalAccuracy);
                    return false;
                }

                double altitude = location.getAltitude();
                if (!AfcUtil.isAltitudeValid(altitude)) {
                    ASLog.d("ASFirebaseNotification", "handleAfcEvent location altitude is out of range, altitude = " + altitude);
                    return false;
                }

                // Every value is sent as a string, timestamp included (ms since the epoch).
                JSONObject jLocationData = new JSONObject();
                jLocationData.put("latitude", String.valueOf(location.getLatitude()));
                jLocationData.put("longitude", String.valueOf(location.getLongitude()));
                jLocationData.put("altitude", String.valueOf(location.getAltitude()));
                jLocationData.put("accuracy", String.valueOf(location.getAccuracy()));
                jLocationData.put("verticalAccuracy", String.valueOf(location.getVerticalAccuracyMeters()));
                jLocationData.put("speed", String.valueOf(location.getSpeed()));
                jLocationData.put("speedAccuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));
                jLocationData.put("timestamp", String.valueOf(location.getTime()));
                ASLog.d("ASFirebaseNotification", "handleAfcEvent location = " + jLocationData.toString());

                AfcUtil.sendJsonCommit(device, jLocationData);
            }
            catch (Exception e) {
                ASLog.d("ASFirebaseNotification", "handleAfcEvent sendAfcLocation exception " + e.getMessage());
                return false;
            }
        }

        return true;
    }

    private boolean checkAfcEnvironment(@NonNull Context context, @NonNull AiHomeEngine engine, @NonNull ASDevice device) {
        boolean isSdkVersionSupported = AfcUtil.isAndroid11OrLater();
        // All flags are computed and logged before any early return, so one log shows every
        // failing condition.
        boolean isVpnDisabled = AfcUtil.isVpnInactive(context);
        boolean isAfcPpGranted = AfcUtil.canStartAfc(engine, device);
        boolean isLocationPermissionGranted = AfcUtil.hasFineLocationPermission(context);
        boolean isBackgroundLocationPermissionGranted = AfcUtil.hasLocationPermissions(context);
        boolean isLocationSettingEnabled = AfcUtil.isGpsEnabled(context);
        boolean isLocalLogin = AfcUtil.isDeviceOnlineLocal(device);
        boolean isConnectedToCapBssid = AfcUtil.isSameDeviceMac(engine, device);
        ASLog.d("ASFirebaseNotification", "checkAfcEnvironment isSdkVersionSupported = " + isSdkVersionSupported);
        ASLog.d("ASFirebaseNotification", "checkAfcEnvironment isVpnDisabled = " + isVpnDisabled);
        ASLog.d("ASFirebaseNotification", "checkAfcEnvironment isAfcPpGranted = " + isAfcPpGranted);
        ASLog.d("ASFirebaseNotification", "checkAfcEnvironment isLocationPermissionGranted = " + isLocationPermissionGranted);
        ASLog.d("ASFirebaseNotification", "checkAfcEnvironment isBackgroundLocationPermissionGranted = " + isBackgroundLocationPermissionGranted);
        ASLog.d("ASFirebaseNotification", "checkAfcEnvironment isLocationSettingEnabled = " + isLocationSettingEnabled);
        ASLog.d("ASFirebaseNotification", "checkAfcEnvironment isLocalLogin = " + isLocalLogin);
        ASLog.d("ASFirebaseNotification", "checkAfcEnvironment isConnectedToCapBssid = " + isConnectedToCapBssid);

        if (!isSdkVersionSupported) return false;
        if (!isVpnDisabled) return false;
        if (!isAfcPpGranted) return false;
        if (!isLocationPermissionGranted) return false;
        if (!isBackgroundLocationPermissionGranted) return false;
        if (!isLocationSettingEnabled) return false;
        if (!isLocalLogin) return false;

        ASLog.d("ASFirebaseNotification", "checkAfcEnvironment networkRouterBSSID = " + engine.gatewayMac);
        // isLocalLogin is always true here because of the return above. An empty gateway MAC
        // triggers one network-state refresh and a single re-check of the BSSID match.
        if (isLocalLogin && engine.gatewayMac.isEmpty()) {
            engine.updateNetworkState(true, true, null);
            ASLog.d("ASFirebaseNotification", "checkAfcEnvironment networkRouterBSSID = " + engine.gatewayMac);
            isConnectedToCapBssid = AfcUtil.isSameDeviceMac(engine, device);
            ASLog.d("ASFirebaseNotification", "checkAfcEnvironment isConnectedToCapBssid = " + isConnectedToCapBssid);
        }

        if (!isConnectedToCapBssid) return false;

        return true;
    }

    private void sendCustomNotification(RemoteMessage message) {
        if (message != null && !message.getData().isEmpty()) {
            Log.d("ASFirebaseNotification", "Message sendNotificationCustom");
            Log.d("ASFirebaseNotification", "Message data payload: " + message.getData());
            Map<String, String> data = message.getData();
            String titleKey = data.get("title_loc_key");
            String bodyKey = data.get("body_loc_key");
            String bodyArgs = data.get("body_loc_args");

            String mac="", nc = "";
            String dev = "";
            Bundle bundle = new Bundle();
            // nc is kept raw in the bundle. If it is not valid JSON the error is ignored, dev and
            // mac stay empty, and nc_action is not set.
            if (data.containsKey("nc")) {
                nc = data.get("nc");
                bundle.putString("nc_param_nc", nc);

                try {
                    JSONObject jsonObject = new JSONObject(nc);
                    if (jsonObject.has("eid")) bundle.putString("nc_action", jsonObject.optString("eid"));
                    if (jsonObject.has("dev")) dev = jsonObject.optString("dev");
                    if (jsonObject.has("mac")) mac = jsonObject.optString("mac");
                }
                catch (Exception ignored) {
                }
            }
            // body_loc_args must be present in every data message. Only the brackets go here, e.g.
            // ["a","b"] becomes "a","b". Quotes are removed per item in resolveArgs.
            String tempBodyArgs = bodyArgs.replace("[", "").replace("]", "");

            String[] array = resolveArgs(titleKey, tempBodyArgs, dev);

            // Both string resources must resolve before the AFC branch further down, so an AFC
            // event whose keys are missing is dropped and never reaches handleAfcEvent.
            int bodyKeyNum = getResources().getIdentifier(bodyKey, "string", getPackageName());
            if (bodyKeyNum == 0) {
                Log.d("ASFirebaseNotification", "sendNotificationCustom bodyKey " + bodyKey + " not found");
                return;
            }
            String bodyFormat = getResources().getString(bodyKeyNum);
            bodyFormat = fixMessageText(titleKey, array, bodyFormat);
            String messageText = fillPlaceholders(bodyFormat, array);

            int titleKeyNum = getResources().getIdentifier(titleKey, "string", getPackageName());
            if (titleKeyNum == 0) {
                Log.d("ASFirebaseNotification", "sendNotificationCustom titleKey " + titleKey + " not found");
                return;
            }
            String titleFormat = getResources().getString(titleKeyNum);

            Log.d("ASFirebaseNotification", "Message Notification: " + messageText);
            bundle.putString("nc_message", messageText);

            bundle.putString("nc_param_bodyArgs", tempBodyArgs);

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int notificationID = generateNotificationId();
            PendingIntent pendingIntent;
            // From Android 12 (API 31, S) every PendingIntent must declare its mutability, so
            // FLAG_IMMUTABLE is added there. The request code is the notification's id, and
            // FLAG_CANCEL_CURRENT drops an older intent with it, so each notification opens with
            // its own extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, notificationID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
            }

            String channelIdCustom = getString(R.string.custom_notification_channel_id);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, channelIdCustom)
                            .setSmallIcon(R.drawable.ic_baseline_wifi_24)
                            .setColor(ContextCompat.getColor(this, R.color.purple_500))
                            .setContentTitle(titleFormat)
                            .setContentText(messageText)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);
            // Texts over 10 characters get BigTextStyle so the full message can expand rather than
            // being cut to one line.
            if (messageText.length() > 10) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText));
            }

            // The silent AFC event shows no notification at all. It returns right after
            // handleAfcEvent, which runs on this thread and can block for 500 ms plus 6 s. Its
            // boolean result is ignored.
            if (titleKey.contains(AfcUtil.getSecondCode())) {
                Log.d("ASFirebaseNotification", "Message Handle AFC silent mode event");
                handleAfcEvent(getApplicationContext(), mac);
                return;
            }
            else if (titleKey.contains(AfcUtil.getFirstCode())) {
                Log.d("ASFirebaseNotification", "Message Handle AFC nonsilent mode event");
            }

            boolean showDeny = false;
            boolean showAssign = false;
            if (titleKey.contains("10010") || titleKey.contains("10011")) {
                AiHomeEngine engine = AiHomeEngine.getInstance();
                if (engine.devices.isEmpty()) engine.powerOnRouterlistFromNotification(this);
                for (ASDevice d : engine.devices) {
                    // The first router with a matching MAC decides the flags. The 60006 and 80001
                    // loops below have no break, so there the last match wins.
                    if (d.macAddress.equals(mac)) {
                        showDeny = (d.operationMode == 0 || d.operationMode == 2);
                        showAssign = (d.operationMode == 0 && d.familyGroupSupport && (d.familyGroupCount != 0));
                        break;
                    }
                }

                // 10011 never offers deny, whatever the operation mode allows.
                if (titleKey.contains("10011")) {
                    showDeny = false;
                }

                // The bundle is shared. nc_action is set to deny before the deny intent is built,
                // then overwritten with assignFamily for the assign intent, so the order of these
                // blocks matters.
                if (showDeny) {
                    bundle.putString("nc_action", NotificationUtil.actionDeny);
                    bundle.putInt("notificationID", notificationID);
                    Intent intentDeny = new Intent(this, MainActivity.class);
                    intentDeny.putExtras(bundle);
                    intentDeny.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntentDeny;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Action request codes are notificationID + 1 and + 2, so they stay apart
                        // from each other and from the content intent, which uses notificationID.
                        // FLAG_CANCEL_CURRENT drops an older intent with the same code.
                        pendingIntentDeny = PendingIntent.getActivity(this, notificationID + 1, intentDeny, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntentDeny = PendingIntent.getActivity(this, notificationID + 1, intentDeny, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, getString(R.string.notification_action_deny), pendingIntentDeny).build();
                    builder.addAction(action);
                }

                if (showAssign) {
                    bundle.putString("nc_action", NotificationUtil.actionAssignFamily);
                    bundle.putInt("notificationID", notificationID);
                    Intent intentAssign = new Intent(this, MainActivity.class);
                    intentAssign.putExtras(bundle);
                    intentAssign.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntentAssign;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingIntentAssign = PendingIntent.getActivity(this, notificationID + 2, intentAssign, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntentAssign = PendingIntent.getActivity(this, notificationID + 2, intentAssign, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, getString(R.string.notif_add_to_family), pendingIntentAssign).build();
                    builder.addAction(action);
                }
            }
            else if (titleKey.contains("60006")) {
                AiHomeEngine engine = AiHomeEngine.getInstance();
                if (engine.devices.isEmpty()) engine.powerOnRouterlistFromNotification(this);
                boolean showDisableUSBbackup = false;
                for (ASDevice d : engine.devices) {
                    if (d.macAddress.equals(mac)) {
                        showDisableUSBbackup = d.usbBackupEnabled? true : false;
                    }
                }

                if (showDisableUSBbackup) {
                    bundle.putString("nc_action", NotificationUtil.actionDisableUsbBackup);
                    bundle.putInt("notificationID", notificationID);
                    Intent intentDisableUSBbackup = new Intent(this, MainActivity.class);
                    intentDisableUSBbackup.putExtras(bundle);
                    intentDisableUSBbackup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntentDisableUSBbackup;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingIntentDisableUSBbackup = PendingIntent.getActivity(this, notificationID + 1, intentDisableUSBbackup, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pendingIntentDisableUSBbackup = PendingIntent.getActivity(this, notificationID + 1, intentDisableUSBbackup, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, getString(R.string.notif_disable_usb_backup), pendingIntentDisableUSBbackup).build();
                    builder.addAction(action);
                }
            }
            else if (titleKey.contains("80001")) {
                AiHomeEngine engine = AiHomeEngine.getInstance();
                if (engine.devices.isEmpty()) engine.powerOnRouterlistFromNotification(this);
                boolean isShowHealthCheck = false;
                for (ASDevice d : engine.devices) {
                    if (d.macAddress.equals(mac)) {
                        isShowHealthCheck = (d.operationMode == 0 && d.healthCheckSupport)? true : false;
                    }
                }

                if (isShowHealthCheck) {
                    bundle.putInt("notificationID", notificationID);
                    bundle.putString("event", titleKey);
                    bundle.putString("action", getString(R.string.notif_HC_report));
                    bundle.putString("dutMac", mac);
                    // Needs at least three body args, because array[2] is read without a length
                    // check.
                    bundle.putString("reMac", array[2]);
                    Intent healthCheckIntent = new Intent(this, NotificationActionReceiver.class);
                    healthCheckIntent.putExtras(bundle);
                    PendingIntent broadCastPendingIntent;
                    broadCastPendingIntent = PendingIntent.getBroadcast(this, notificationID + 1, healthCheckIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, getString(R.string.notif_HC_report), broadCastPendingIntent).build();
                    builder.addAction(action);
                }

                // The mesh-list action is added for every 80001 event, whether or not the
                // health-check action was added.
                bundle.putInt("notificationID", notificationID);
                bundle.putString("event", titleKey);
                bundle.putString("action", getString(R.string.app_AiMesh));
                Intent meshListIntent = new Intent(this, NotificationActionReceiver.class);
                meshListIntent.putExtras(bundle);
                PendingIntent broadCastPendingIntent;
                broadCastPendingIntent = PendingIntent.getBroadcast(this, notificationID + 2, meshListIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, getString(R.string.app_AiMesh), broadCastPendingIntent).build();
                builder.addAction(action);
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The channel with the older ID is removed before each post. createNotificationChannel
            // on an ID that already exists leaves the user's channel settings in place.
            CharSequence oldChannelName = getString(R.string.notification_channel_id);
            try {
                notificationManager.deleteNotificationChannel(oldChannelName.toString());
            }
            catch (Exception e) {
                Log.d("ASFirebaseNotification", "deleteNotificationChannel exception: " + e.toString());
            }
            CharSequence channelName = getString(R.string.custom_notification_channel_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel name reuses the channel ID string.
            NotificationChannel channel = new NotificationChannel(channelIdCustom, channelName, importance);
            notificationManager.createNotificationChannel(channel);

            notificationManager.notify(notificationID, builder.build());
        }
    }

    private int generateNotificationId() {
        // Seconds since the epoch. Example: 5000123 ms gives 5000. Two messages in the same second
        // share an ID, and the later one replaces the earlier notification.
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        return notificationId;
    }

    private String[] resolveArgs(String titleKey, String arg, String dev) {
        // Items are split on every comma, so an argument that itself holds a comma becomes two
        // items and shifts later indexes. "".split(",") gives one empty item, while "," gives
        // none.
        String[] array = arg.split(",");

        array = stripQuotes(array);

        if (titleKey != null && !dev.isEmpty()) {
            if (titleKey.contains("10010") || titleKey.contains("10011")) {
                if (array.length > 2) {
                    // The display name for dev replaces the third item and needs at least three
                    // items. Every branch here runs only when dev is non-empty.
                    array[2] = ASProductDatabase.getDisplayName(dev, "");
                }
            }
            else if (titleKey.contains("10012")) {
                if (array.length > 0) {
                    AiHomeEngine engine = AiHomeEngine.getInstance();
                    // With no devices loaded, the list is loaded and its last entry becomes the
                    // current device. The current device is preferred, then the first device whose
                    // model or alternate model equals dev.
                    if (engine.devices.isEmpty()) {
                        engine.powerOnRouterlistFromNotification(this);
                        if (engine.devices.size() > 0) engine.currentDevice = engine.devices.get(engine.devices.size()-1);
                    }
                    String productId = "";
                    if (engine.currentDevice != null) {
                        if (engine.currentDevice.modelName.equals(dev) || engine.currentDevice.altModelName.equals(dev)) {
                            productId = engine.currentDevice.productId;
                        }
                    }
                    if (productId.isEmpty()) {
                        for (ASDevice d : engine.devices) {
                            if (d.modelName.equals(dev) || d.altModelName.equals(dev)) {
                                productId = d.productId;
                                break;
                            }
                        }
                    }

                    if (!productId.isEmpty()) {
                        array[0] = ASProductDatabase.getDisplayName(productId, "");
                    }
                }
            }
            else if (titleKey.contains(AfcUtil.getSecondCode())) {
                if (array.length > 1) {
                    array[0] = ASProductDatabase.getDisplayName(dev, "");
                }
            }
            else if (titleKey.contains(AfcUtil.getFirstCode())) {
                if (array.length > 1) {
                    array[0] = ASProductDatabase.getDisplayName(dev, "");
                }
            }
            else if (titleKey.contains("1001F")) {
                if (array.length > 0) {
                    array[0] = ASProductDatabase.getDisplayName(dev, "");
                }
            }
            else if (titleKey.contains("60006")) {
                if (array.length > 0) {
                    array[0] = ASProductDatabase.getDisplayName(dev, "");
                }
            }
            else if (titleKey.contains("80001")) {
                // Needs five items. Item 4 is passed as the second argument when resolving item 3.
                if (array.length > 4) {
                    array[1] = ASProductDatabase.getDisplayName(array[1], "");
                    array[3] = ASProductDatabase.getDisplayName(array[3], array[4]);
                }
            }
            else if (titleKey.contains("10026") || titleKey.contains("10027")) {
                if (array.length > 0) {
                    array[0] = ASProductDatabase.getDisplayName(array[0], "");
                }

                if (array.length > 3) {
                    // An empty router name falls back to a default string. Otherwise the name is
                    // turned into a resource key, e.g. "RT-AX 88U" becomes "rt_ax_88u". When no
                    // resource matches, the raw name goes through StringEscapeUtils.unescapeJava.
                    if (array[3].isEmpty()) {
                        array[3] = getResources().getString(R.string.asus_router);
                    } else {
                        String routername = array[3].toLowerCase().replace(" ", "_").replace("-", "_");
                        int localizedRouterName = getResources().getIdentifier(routername, "string", getPackageName());
                        if (localizedRouterName != 0) {
                            array[3] = getResources().getString(localizedRouterName);
                        } else {
                            array[3] = StringEscapeUtils.unescapeJava(array[3]);
                        }
                    }
                }
            } else if (titleKey.contains("2000A") || titleKey.contains("20008") || titleKey.contains("20009")) {
                if (array.length > 2) {
                    array[2] = ASProductDatabase.getDisplayName(array[2], "");
                }
            }
        }
        return array;
    }

    // Replaces %@ and %n$@ placeholders with the given arguments
    private String fillPlaceholders(String message, String[] array) {
        // No args returns the text unchanged. With one arg both %@ and %1$@ are filled. With more,
        // only positional forms are filled, e.g. "%1$@ on %2$@" with [A, B] gives "A on B", and a
        // bare %@ stays as it is.
        int length = array.length;
        if (length == 0) {
            return message;
        }
        if (length == 1) {
            return message.replace("%@", array[0]).replace("%1$@", array[0]);
        }
        for (int i = 0; i < length; i++) {
            message = message.replace("%" + (i + 1) + "$@", array[i]);
        }
        return message;
    }

    /**
     * Drops at most one trailing and one leading quote per item, in place. The same array is
     * returned. Example: "\"x\"" becomes x, and a lone quote becomes an empty string.
     */
    private String[] stripQuotes(String[] array) {
        for (int i = 0; i < array.length; i++) {
            String str = array[i];
            if(str.endsWith("\"")){
                str = str.substring(0, str.length()-1);
            }
            if(str.startsWith("\"")){
                str = str.replaceFirst("\"", "");
            }
            array[i] = str;
        }
        return array;
    }

    private String fixMessageText(String event, String[] array, String message) {
        String newMessage = message;
        // 30010 with no args, or an empty first arg, switches to the alternate failure text.
        if (event.contains("30010")) {
            if (array.length <= 0) {
                newMessage = getResources().getString(R.string.notif_send_job_failed_msg2);
            } else if (array[0].isEmpty()) {
                newMessage = getResources().getString(R.string.notif_send_job_failed_msg2);
            }
        } else if (event.contains("10026") || event.contains("10027")) {
            // With fewer than four args, the %4$@ slot and its leftover parentheses are removed.
            // Example: "X (%4$@)" becomes "X".
            if (array.length < 4) {
                newMessage = message.replace("%4$@", "").replace(" ()", "").replace("()", "");
            }
        }
        return newMessage;
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            if (remoteMessage.getNotification() != null) {
                String title = "", message = "";
                if (remoteMessage.getNotification().getTitle() != null) {
                    title = remoteMessage.getNotification().getTitle();
                }
                if (remoteMessage.getNotification().getBodyLocalizationKey() != null) {
                    String key = remoteMessage.getNotification().getBodyLocalizationKey();
                    String[] array = remoteMessage.getNotification().getBodyLocalizationArgs();
                    int msg_resource_id = getResources().getIdentifier(key, "string", getPackageName());
                    if (msg_resource_id == 0) {
                        Log.d("ASFirebaseNotification", "sendNotification local_body_key " + key + " not found");
                        return;
                    }
                    String messge_format = getResources().getString(msg_resource_id);
                    // The body resource is filled with String.format, so it must use Java format
                    // specifiers. The localized args may be null.
                    message = format(messge_format, array);
                } else if (remoteMessage.getNotification().getBody() != null) {
                    message = remoteMessage.getNotification().getBody();
                }

                Log.d("ASFirebaseNotification", "Message sendNotification");
                Log.d("ASFirebaseNotification", "Message Notification: " + message);

                Intent intent = new Intent(this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("nc_message", message);
                // Only nc_action and nc_param_1 are copied from the data payload into the launch
                // intent.
                if (remoteMessage.getData() != null) {
                    Object action = remoteMessage.getData().get("nc_action");
                    if (action != null) {
                        bundle.putString("nc_action", (String) action);
                    }
                    Object param_1 = remoteMessage.getData().get("nc_param_1");
                    if (param_1 != null) {
                        bundle.putString("nc_param_1", (String) param_1);
                    }
                    intent.putExtras(bundle);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                }

                String channelId = getString(R.string.general_notification_channel_id);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, channelId)
                                .setSmallIcon(R.drawable.ic_baseline_wifi_24)
                                .setColor(ContextCompat.getColor(this, R.color.purple_500))
                                .setContentTitle(getString(R.string.app_aihome_name))
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);
                if (message.length() > 10) notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                CharSequence oldChannelName = getString(R.string.notification_channel_id);
                try {
                    notificationManager.deleteNotificationChannel(oldChannelName.toString());
                } catch (Exception e) {
                    Log.d("ASFirebaseNotification", "deleteNotificationChannel exception: " + e.toString());
                }
                CharSequence channelName = getString(R.string.general_notification_channel_id);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                notificationManager.createNotificationChannel(channel);

                // Fixed ID 0: each notification of this kind replaces the previous one. The title
                // is always the app name.
                notificationManager.notify(0, notificationBuilder.build());
            }
        }
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
