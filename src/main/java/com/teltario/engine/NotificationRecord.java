package com.teltario.engine;

/**
 * One entry of the router's notification history: the event, when it happened (epoch seconds),
 * whether it was read ("0" unread), and the details its message is built from (the device, the
 * product and node involved, the disk, the connection and why it changed). Strings start as "".
 */
public class NotificationRecord {
    public String eventCode = "";
    public long time = 0;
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
}
