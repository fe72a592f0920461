package com.teltario.aihome.notification;

import android.content.Context;
import android.util.Log;

import com.teltario.aihome.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a router event push (the "message" of a direct push): a JSON object {"eid": event id,
 * "title": text, "msg": text}. The title defaults to the app's name.
 */
public class NotificationEventParser {

    public static class EventInfo {
        public int id;
        public String title = "";
        public String message = "";
    }

    /** The event, or null when message is no JSON object with a numeric eid. */
    public static EventInfo parse(Context context, String message) {
        if (message == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(message);
            EventInfo info = new EventInfo();
            info.id = Integer.parseInt(json.getString("eid").trim());
            info.title = json.optString("title", context.getString(R.string.app_name));
            info.message = json.optString("msg");
            return info;
        } catch (JSONException | NumberFormatException e) {
            Log.d("NotificationEventParser", "not an event: " + e.getMessage());
            return null;
        }
    }
}
