/*
 * Maps one JSON event object to a NotificationRecord, one field per key of the same name. parse is
 * the only code that fills a record, and it keeps no state between calls.
 */
package com.teltario.engine;

import org.json.JSONObject;

/**
 * One event of the router's notification history (RT_getNotification), by the names the router
 * gives them: eventCode, time (seconds), readStatus ("0" unread), the device, disk and connection
 * it is about.
 */
public class NotificationRecord {
    public String eventCode = "";
    public long time = 0L;
    public String readStatus = "";
    public String productId = "";
    public String deviceName = "";
    public String deviceMac = "";
    public String diskName = "";
    public String connectionName = "";
    public String connectionReason = "";
    public String sourceProductId = "";
    public String targetProductId = "";
    public String targetDefaultName = "";

    /**
     * Missing keys fall back through optString and optLong to "" and 0, the same values the fields
     * start with, so a record built from an object without those keys looks like a new one. A time
     * given as numeric text, such as "1700", still becomes 1700.
     */
    public static NotificationRecord parse(JSONObject json) {
        NotificationRecord record = new NotificationRecord();
        record.eventCode = json.optString("eventCode");
        record.time = json.optLong("time");
        record.readStatus = json.optString("readStatus");
        record.productId = json.optString("productId");
        record.deviceName = json.optString("deviceName");
        record.deviceMac = json.optString("deviceMac");
        record.diskName = json.optString("diskName");
        record.connectionName = json.optString("connectionName");
        record.connectionReason = json.optString("connectionReason");
        record.sourceProductId = json.optString("sourceProductId");
        record.targetProductId = json.optString("targetProductId");
        record.targetDefaultName = json.optString("targetDefaultName");
        return record;
    }
}
