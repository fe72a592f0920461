// Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice), which no package registry
// serves. It keeps the app's tags here and reports each setTags/delTags to the app's
// PushMessageReceiver, as the SDK does, by a broadcast to the app's own package.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Tags are kept only in a static in-memory set of this process and the result is broadcast at
 * once, whereas the Baidu Cloud Push SDK sends setTags and delTags to its push service and reports
 * back once that service answers.
 */
public final class PushManager {
    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String EXTRA_METHOD = "method";
    static final String EXTRA_ERROR_CODE = "error_msg";
    static final String EXTRA_SUCCESS_TAGS = "success_tags";
    static final String EXTRA_FAIL_TAGS = "fail_tags";
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String METHOD_SET_TAGS = "method_set_tags";
    static final String METHOD_DEL_TAGS = "method_del_tags";

    private static final Set<String> tags = new LinkedHashSet<>();

    private PushManager() {
    }

    public static void setTags(Context context, List<String> newTags) {
        ArrayList<String> done = new ArrayList<>();
        ArrayList<String> failed = new ArrayList<>();
        synchronized (tags) {
            for (String tag : newTags) {
                if (tag == null || tag.isEmpty()) {
                    failed.add(String.valueOf(tag));
                } else {
                    tags.add(tag);
                    done.add(tag);
                }
            }
        }
        report(context, METHOD_SET_TAGS, done, failed);
    }

    public static void delTags(Context context, List<String> oldTags) {
        ArrayList<String> done = new ArrayList<>();
        ArrayList<String> failed = new ArrayList<>();
        synchronized (tags) {
            for (String tag : oldTags) {
                if (tags.remove(tag)) {
                    done.add(tag);
                } else {
                    failed.add(String.valueOf(tag));
                }
            }
        }
        report(context, METHOD_DEL_TAGS, done, failed);
    }

    private static void report(Context context, String method, ArrayList<String> done, ArrayList<String> failed) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_METHOD, method);
        intent.putExtra(EXTRA_ERROR_CODE, failed.isEmpty() ? 0 : 1);
        intent.putStringArrayListExtra(EXTRA_SUCCESS_TAGS, done);
        intent.putStringArrayListExtra(EXTRA_FAIL_TAGS, failed);
        intent.putExtra(EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }
}
