package com.teltario.engine;

/**
 * A node found by an AiMesh scan and its onboarding: what the scan tells of it (identity, model,
 * edition, signal, backhaul, band and onboarding path), the place given to it, and the onboarding
 * state the router reports (ob* values, then the final status and error code). Strings start as "".
 */
public class ASAmeshScanResult {
    public String macAddress = "";
    public String identifier = "";
    public String nodeId = "";
    public String deviceId = "";
    public String productId = "";
    public String productCode = "";
    public String productName = "";
    public String productEdition = "";
    public String modelName = "";
    public String altModelName = "";
    public String modelVariant = "";
    public String iconVariant = "";
    public String edition = "";
    public String alias = "";
    public String subtitle = "";
    public String description = "";
    public String extraInfo = "";
    public String detailInfo = "";
    public String wpa3Support = "";
    public String backhaulType = "";
    public int rssi = 0;
    public String band = "";
    public String obPath = "";
    public String location = "";
    public boolean existingNode = false;

    public String obStatus = "";
    public String obResult = "";
    public String obReasonCode = "";
    public String obReason = "";
    public String obReInfo = "";
    public boolean setupIncomplete = false;
    public String status = "";
    public String stateCode = "";
    public String errorCode = "";
    public String reasonCode = "";
}
