// Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice), which no package registry
// serves. It turns the push service's broadcasts into the callbacks an app overrides: the tag
// results that PushManager sends, and pass-through messages (action MESSAGE, extras "message_string"
// and "custom_content") from whatever delivers pushes.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * onReceive here calls only onSetTags, onDelTags and onMessage, so onBind, onUnbind, onListTags
 * and both notification callbacks are never called, unlike the Baidu SDK, which reports binding,
 * tag listing and notifications through them.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_RECEIVE.equals(intent.getAction())) {
            String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
            int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0);
            List<String> done = orEmpty(intent.getStringArrayListExtra(PushManager.EXTRA_SUCCESS_TAGS));
            List<String> failed = orEmpty(intent.getStringArrayListExtra(PushManager.EXTRA_FAIL_TAGS));
            String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
            if (PushManager.METHOD_SET_TAGS.equals(method)) {
                onSetTags(context, errorCode, done, failed, requestId);
            } else if (PushManager.METHOD_DEL_TAGS.equals(method)) {
                onDelTags(context, errorCode, done, failed, requestId);
            }
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra("custom_content"));
        }
    }

    private static List<String> orEmpty(ArrayList<String> list) {
        return list == null ? new ArrayList<>() : list;
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
