package com.teltario.aihome;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.teltario.aihome.notification.NotificationUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns Baidu pass-through push messages into local notifications. The title and body arrive as
 * string resource names and are resolved against this app's resources.
 */
public class ASBaiduNotificationService extends PushMessageReceiver {

    /** TAG to Log */
    public static final String TAG = "ASBaiduNotificationService";

    private int generateNotificationId() {
        Date now = new Date();
        // Use modulo so int value is not too big; otherwise, overflow occurs
        int messageId = (int)(now.getTime() / 1000L % Integer.MAX_VALUE);
        return messageId;
    }

    private String[] resolveArgs(Context context, String title, String bodyArgsStr, String deviceId) {
        // An empty argument string still yields one empty element, because "".split(",") returns
        // {""}.
        String[] bodyArgs = bodyArgsStr.split(",");
        // Without a title or a device id from nc, the arguments are returned as sent.
        if (title == null || deviceId.length() == 0) {
            return bodyArgs;
        }

        String deviceName = "";
        // The title code decides which argument slot is replaced with a display name. For 10010
        // and 10011 that is slot 2, looked up from deviceId.
        if (title.contains("10010") || title.contains("10011")) {
            // bodyArgs[2] is deviceModel
            if (bodyArgs.length > 2) {
                String deviceModel = deviceId;
                deviceName = ASProductDatabase.getDisplayName(deviceModel, "");
                bodyArgs[2] = deviceName;
            }
        }
        else if (title.contains("10012")) {
            // bodyArgs[0] is deviceModel
            if (bodyArgs.length > 0) {
                AiHomeEngine engine = AiHomeEngine.getInstance();
                // With no routers loaded, the router list is loaded here and the last device
                // becomes current. This lets the name be found even when the app was not running.
                if (engine.devices.size() == 0) {
                    engine.powerOnRouterlistFromNotification(context);
                    if (engine.devices.size() > 0) {
                        engine.currentDevice = engine.devices.get(engine.devices.size() - 1);
                    }
                }

                if (engine.currentDevice != null) {
                    if(engine.currentDevice.deviceId.equals(deviceId) || engine.currentDevice.altDeviceId.equals(deviceId)){
                        deviceName = engine.currentDevice.modelName;
                    }
                }

                // If the current device does not match, all devices are searched by deviceId or
                // altDeviceId. When none matches, bodyArgs[0] keeps the pushed value.
                if(deviceName.length() == 0) {
                    for (ASDevice device : engine.devices) {
                        if (device.deviceId.equals(deviceId) || device.altDeviceId.equals(deviceId)){
                            deviceName = device.modelName;
                            break;
                        }
                    }
                }

                if(deviceName.length() > 0) {
                    bodyArgs[0] = ASProductDatabase.getDisplayName(deviceName, "");
                }
            }
        }
        else if (title.contains("1001F")) {
            // bodyArgs[0] is deviceModel
            if (bodyArgs.length > 0) {
                String deviceModel = deviceId;
                bodyArgs[0] = ASProductDatabase.getDisplayName(deviceModel, "");
            }
        }
        else if (title.contains("60006")) {
            // bodyArgs[0] is deviceModel
            if (bodyArgs.length > 0) {
                String deviceModel = deviceId;
                bodyArgs[0] = ASProductDatabase.getDisplayName(deviceModel, "");
            }
        }

        return bodyArgs;
    }

    /**
     * A single argument fills both "%@" and "%1$@". Several arguments fill "%n$@" by 1-based
     * position, so {"A","B"} turns "%1$@ on %2$@" into "A on B". With several arguments, a bare
     * "%@" is left as is.
     */
    private String formatMessage(String body, String[] bodyArgs) {
        int length = bodyArgs.length;
        String message;

        if (length > 0) {
            if (length == 1) {
                message = body.replace("%@", bodyArgs[0]).replace("%1$@", bodyArgs[0]);
            } else {
                message = body;
                for (int i = 0; i < length; i++) {
                    message = message.replace("%" + (i + 1) + "$@", bodyArgs[i]);
                }
            }
        } else {
            return body;
        }
        return message;
    }

    private void sendNotification(Context context, String title, String body, String bodyArgs, String ncParam) {

        Bundle ncBundle = new Bundle();
        String deviceId = "";
        String deviceMac = "";
        if (!TextUtils.isEmpty(ncParam)) {
            ncBundle.putString("nc_param_nc", ncParam); // save NC origin data
            try {
                // A malformed nc is ignored. deviceId and deviceMac stay empty, but the raw nc is
                // still kept in the bundle.
                JSONObject ncObject = new JSONObject(ncParam);
                if (ncObject.has("eid")) {
                    ncBundle.putString("nc_action", ncObject.optString("eid"));
                }
                if (ncObject.has("dev")) {
                    deviceId = ncObject.optString("dev");
                }
                if (ncObject.has("mac")) {
                    deviceMac = ncObject.optString("mac");
                }
            } catch (Exception e) {
            }
        }

        // Strips the JSON array syntax, so ["RT-X","5"] becomes RT-X,5. A comma inside one element
        // therefore splits it into two arguments.
        bodyArgs = bodyArgs.replace("[", "").replace("]", "").replace("\"", "");
        String[] args = resolveArgs(context, title, bodyArgs, deviceId);

        // resolve body text from resource key
        String packageName = context.getPackageName();
        // getIdentifier returns 0 for an unknown resource name. In that case no notification is
        // shown.
        int bodyId = context.getResources().getIdentifier(body, "string", packageName);
        if(bodyId == 0) {
            Log.d(TAG, "sendNotificationCustom bodyKey " + body + " not found");
            return;
        }
        body = context.getResources().getString(bodyId);
        // The fallback body is chosen before formatting, so it also has its placeholders filled.
        body = resolveBody(context, title, args, body);
        body = formatMessage(body, args);

        // title key -> title text
        int titleId = context.getResources().getIdentifier(title, "string", packageName);
        if(titleId == 0) {
            Log.d(TAG, "sendNotificationCustom titleKey " + title + " not found");
            return;
        }
        String titleText = context.getResources().getString(titleId);

        Log.d(TAG, "Message Notification: " + body);
        ncBundle.putString("nc_message", body);
        ncBundle.putString("nc_param_bodyArgs", bodyArgs);

        // open MainActivity with the notification data
        Intent resultIntent = new Intent(context, MainActivity.class);
        // putExtras copies the bundle as it is now. Later changes to nc_action do not reach the
        // tap intent.
        resultIntent.putExtras(ncBundle);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );

        final int requestCode = 0;
        int flag;
        PendingIntent resultPendingIntent;
        // From Android 12 on, a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE
        // is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
            resultPendingIntent = PendingIntent.getActivity(context, requestCode, resultIntent, flag);
        } else {
            flag = PendingIntent.FLAG_ONE_SHOT;
            resultPendingIntent = PendingIntent.getActivity(context, requestCode, resultIntent, flag);
        }

        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        Uri uriSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ss_a_wifi)
                .setColor(ContextCompat.getColor(context, R.color.asus_lightyellow))
                .setContentTitle(titleText)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(uriSound)
                .setContentIntent(resultPendingIntent);
        // Bodies longer than 10 characters use BigTextStyle, so the whole text can be expanded
        // instead of cut to one line.
        if (body.length() > 10) {
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(body);
            notificationBuilder.setStyle(bigStyle);
        }

        int notificationID = generateNotificationId();
        //Add ignore in notification
        if(title.contains("10010") || title.contains("10011")) {
            AiHomeEngine engine = AiHomeEngine.getInstance();
            if (engine.devices.size() == 0) {
                engine.powerOnRouterlistFromNotification(context);
            }
            boolean showIgnore = false;
            boolean showAssignFamily = false;
            for (ASDevice device:engine.devices) {
                // The device is found by the MAC address from nc. With no match, no extra action
                // is added.
                if (device.macAddress.equals(deviceMac)) {
                    // Ignore is offered only in operation modes 0 and 2. Assign to family needs
                    // mode 0, family enabled and at least one family.
                    showIgnore = (device.operationMode == 0 || device.operationMode == 2);
                    showAssignFamily = (device.operationMode == 0 && device.familyEnabled && device.familyGroupCount != 0);
                    break;
                }
            }

            if(title.contains("10011")) {
                showIgnore = false;
            }

            if(showIgnore) {
                // nc_action is rewritten before each copy into an intent, so every action button
                // carries its own action.
                ncBundle.putString("nc_action", NotificationUtil.actionDeny);
                ncBundle.putInt("notificationID", notificationID);
                Intent intentIgnore = new Intent(context, MainActivity.class);
                intentIgnore.putExtras(ncBundle);
                intentIgnore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
                PendingIntent pendingIntentIgnore;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    // Request codes notificationID+1 and +2 keep the Ignore and Assign
                    // PendingIntents apart from each other and from the tap intent's 0.
                    // FLAG_CANCEL_CURRENT replaces an older one with the same code.
                    pendingIntentIgnore = PendingIntent.getActivity(context, notificationID + 1, intentIgnore, flag);
                } else {
                    flag = PendingIntent.FLAG_CANCEL_CURRENT;
                    pendingIntentIgnore = PendingIntent.getActivity(context, notificationID + 1, intentIgnore, flag);
                }
                NotificationCompat.Action ignoreAction =
                        new NotificationCompat.Action.Builder(0,
                                context.getString(R.string.notification_mark_ignore), pendingIntentIgnore).build();
                notificationBuilder.addAction(ignoreAction);
            }

            if(showAssignFamily) {
                ncBundle.putString("nc_action", NotificationUtil.actionAssignFamily);
                ncBundle.putInt("notificationID", notificationID);
                Intent intentAssign = new Intent(context, MainActivity.class);
                intentAssign.putExtras(ncBundle);
                intentAssign.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
                PendingIntent pendingIntentAssign;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    pendingIntentAssign = PendingIntent.getActivity(context, notificationID + 2, intentAssign, flag);
                } else {
                    flag = PendingIntent.FLAG_CANCEL_CURRENT;
                    pendingIntentAssign = PendingIntent.getActivity(context, notificationID + 2, intentAssign, flag);
                }
                NotificationCompat.Action assignAction =
                        new NotificationCompat.Action.Builder(0,
                                context.getString(R.string.ed_assign_to_family), pendingIntentAssign).build();
                notificationBuilder.addAction(assignAction);
            }
        }
        else if(title.contains("60006")) {
            AiHomeEngine engine = AiHomeEngine.getInstance();
            if (engine.devices.size() == 0) {
                engine.powerOnRouterlistFromNotification(context);
            }
            boolean showDisable = false;
            for (ASDevice device:engine.devices) {
                if (device.macAddress.equals(deviceMac)) {
                    // The disable action is shown only while USB backup is enabled on the matching
                    // device.
                    showDisable = device.usbBackupEnabled;
                    break;
                }
            }
            if(showDisable) {
                ncBundle.putString("nc_action", NotificationUtil.actionDisableUsbBackup);
                ncBundle.putInt("notificationID", notificationID);

                Intent intentDisable = new Intent(context, MainActivity.class);
                intentDisable.putExtras(ncBundle);
                intentDisable.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntentDisable;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntentDisable = PendingIntent.getActivity(context, notificationID + 1, intentDisable, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntentDisable = PendingIntent.getActivity(context, notificationID + 1, intentDisable, PendingIntent.FLAG_CANCEL_CURRENT);
                }
                NotificationCompat.Action disableAction =
                        new NotificationCompat.Action.Builder(0, context.getString(R.string.ad_title_usb_backup_disable), pendingIntentDisable).build();
                notificationBuilder.addAction(disableAction);
            }
        }


        // Set the Channel ID.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists is allowed and does not reset the user's
        // settings for it.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        // A fixed id of 0 means each new notification replaces the one before it.
        notificationManager.notify(0, notificationBuilder.build());
    }

    private String resolveBody(Context context, String title, String[] bodyArgs, String body) {
        // For 30010, a missing or empty first argument switches to the default text instead of
        // leaving a blank placeholder.
        if(title.contains("30010")) {
            if(bodyArgs.length <= 0) {
                return context.getResources().getString(R.string.notification_default_new_child_content);
            }
            if(bodyArgs[0].length() == 0) {
                return context.getResources().getString(R.string.notification_default_new_child_content);
            }
        }
        return body;
    }

    /**
     * Shows the content as a toast when the account is ready.
     * @param context
     * @param content
     */
    private void showToast(final Context context, final String content) {
        Log.d(TAG, "updateContent");
        AiHomeEngine engine = AiHomeEngine.getInstance();
        // Toasts appear only once the account is ready. Before that, the callbacks only log.
        if(engine.accountReady) {
            Toast.makeText(context, content,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context 上下文
     * @param message 透传消息，json字符串
     * @param customContentString 自定义内容
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        if (!TextUtils.isEmpty(message)) {
            JSONObject messageJson = null;
            try {
                messageJson = new JSONObject(message);
                String title = messageJson.optString("title");
                String custom_content = messageJson.optString("custom_content");
                // Only messages without a top-level title are handled, with every field read from
                // custom_content. A missing custom_content makes new JSONObject("") throw, and the
                // catch below drops the message.
                if(TextUtils.isEmpty(title)) {
                    JSONObject customContentJson = new JSONObject(custom_content);
                    String title_loc_key = customContentJson.optString("title_loc_key");
                    String body_loc_key = customContentJson.optString("body_loc_key");
                    String body_loc_args = customContentJson.optString("body_loc_args");
                    String nc = customContentJson.optString("nc");
                    sendNotification(context, title_loc_key, body_loc_key, body_loc_args, nc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数
     *
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示成功；非0表示失败。
     * @param successTags 设置成功的tag
     * @param failTags 设置失败的tag
     * @param requestId 请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " successTags="
                + successTags + " failTags=" + failTags + " requestId=" + requestId;
        Log.d(ASBaiduNotificationService.TAG, responseString);

        ASEventNotificationEngine engine = ASEventNotificationEngine.getInstance();
        ASCommit commit = engine.pendingCommits.get(ASEventNotificationEngine.Action.BaiduSetTag);
        // Only a commit below state 2 is finished, so a repeated callback does not finish it
        // twice. Error code 0 maps to result 1 and anything else to -1.
        if (commit != null && commit.state < 2) {
            commit.finish(2, errorCode == 0 ? 1 : -1);
        }
        showToast(context, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示成功；非0表示失败。
     * @param successTags 成功删除的tag
     * @param failTags 删除失败的tag
     * @param requestId 请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " successTags="
                + successTags + " failTags=" + failTags + " requestId=" + requestId;
        Log.d(ASBaiduNotificationService.TAG, responseString);

        ASEventNotificationEngine engine = ASEventNotificationEngine.getInstance();
        ASCommit commit = engine.pendingCommits.get(ASEventNotificationEngine.Action.BaiduDelTag);
        if (commit != null && commit.state < 2) {
            commit.finish(2, errorCode == 0 ? 1 : -1);
        }
        showToast(context, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags 当前应用设置的所有tag。
     * @param requestId 请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        Log.d(TAG, responseString);
        showToast(context, responseString);
    }

    /**
     * 解绑的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示解绑成功；非0表示失败。
     * @param requestId 请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        Log.d(ASBaiduNotificationService.TAG, responseString);

        if (errorCode == 0) {
            Log.d(ASBaiduNotificationService.TAG, "解绑成功");
        }
        showToast(context, responseString);
    }

    /**
     * 绑定的回调函数。
     *
     * @param context 上下文
     * @param errorCode 错误码。0表示绑定成功；非0表示失败。
     * @param appid 应用id
     * @param userId 应用user id
     * @param channelId 应用channel id
     * @param requestId 请求的id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(ASBaiduNotificationService.TAG, responseString);

        if (errorCode == 0) {
            Log.d(ASBaiduNotificationService.TAG, "绑定成功");
        }
    }

    /**
     * 通知到达的函数。
     *
     * @param context 上下文
     * @param title 推送的通知的标题
     * @param description 推送的通知的描述
     * @param customContentString 自定义内容
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);

        showToast(context, notifyString);
    }


}
