package com.teltario.engine;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Flat serializable record of one client; string fields start empty rather than null.
 */
public class ASClient implements Serializable {

    // ================== Constant ==================

    public static int TYPE_WIRED = 1;
    public static int TYPE_WIRELESS = 2;

    // ================== Dataset ==================

    public String ip = "";
    public String mac = "";
    public String deviceName = "";
    public String vendor = "";
    public String model = "";
    public String hostname = "";
    public String alias = "";
    public String brand = "";
    public String iconName = "";
    public String groupName = "";
    public String deviceClass = "";
    public String owner = "";
    public String uuid = "";

    public long lastSeen = 0L;
    public String profileId = "";
    public boolean online = false;
    public boolean blocked = false;
    public int connectionLevel = 0;
    public int channel = 0;
    public String sectionName = "";
    public boolean qosEnabled = false;

    public String deviceType = "";
    public String tags = "";
    public String catId = "";
    public String catName = "";
    public boolean isGuest = false;
    public String guestSsid = "";
    public String apMac = "";
    public String ip6 = "";
    /** The Wi-Fi link: its rate (Mbps) and signal level (1 weak ... 5 strong). */
    public String linkRate = "";
    public int rssi = 0;

    /**
     * These boxed Long fields start at 0L but, unlike the primitive fields, can later hold null.
     */
    public Long createdTimestamp = 0L;
    public Long updatedTimestamp = 0L;
    public Long internetStart = 0L;
    public Long sectionStartTime = 0L;
    public Long sectionEndTime = 0L;

    public boolean isPaused = false;
    public String trafficDownStr = "";
    public String trafficUpStr = "";
    public int band = 0;
    public boolean priority = false;

    public String apInfoStr = "";
    public String backhaulStr = "";
    public String pingTimeStr = "";
    public String groupId = "";
    public String signal = "";

    public boolean parentalControl = false;
    /**
     * connectionMode starts as "W", the same default ASClientGroup uses.
     */
    public String connectionMode = "W";
    public boolean inClientList = false;
    public String controlName = "";
    /** A parental-control rule's mode ("0" off, "1" schedule, "2" blocked) and its schedule. */
    public String serviceName = "";
    public String serviceType = "";
    public String appTime = "";

    // ---- parental, family ----
    /** The DNS filter (safe browsing) mode of the client's family rule ("" none, "0" off). */
    public String deviceNote = "";
    /** Classic content blocking (WRS): the rule's enable value and its categories (JSON text). */
    public String appName = "";
    public String appCategory = "";
    /** Content filtering (ark): the client's category list and its app list. */
    public String firmwareVersion = "";
    public String modelName = "";
    /** The reward (extra internet time) of the client's family group: minutes and its end. */
    public String appIcon = "";
    public boolean isFiltered = false;
    /** The DNS filter rule is the router's custom one rather than a preset mode. */
    public boolean contentFilterCustom = false;
    // ---- end: parental, family ----

    public boolean sectionOnly = false;
    public String createdTime = "";
    public String updatedTime = "";

    // ================== Object ==================

    public Bitmap iconBitmap;

    public String speedTestResult = "";
    public boolean inSsidList = false;
    public boolean ssidIsGuest = false;
    public String firstSeen = "";

    // ================== Status ==================

    public boolean selected;
    /**
     * selected and expanded have no initializer, so they start false.
     */
    public boolean expanded;

    /** The client's rates in bytes per second (download, upload) and its SDN (0 the main network). */
    public Long downloadRate = 0L;
    public Long uploadRate = 0L;
    public int sdnIdx = 0;
    /** The SDN or guest network the client is on ("" the main network). */
    public String downloadSpeed = "";
    /** "1" when the client is connected over MLO. */
    public String parentMac = "";
    public String extraInfo = "";
    public String userIcon = "";
    public boolean hasBlockSchedule = false;
    public boolean hasInternet = true;
    public boolean isManaged = false;
    /** The connection kinds a bandwidth limit rule covers (TYPE_WIRED, TYPE_WIRELESS bits). */
    public int signalLevel = 0;
}
