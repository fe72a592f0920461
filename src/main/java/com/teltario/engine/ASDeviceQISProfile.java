/*
 * Holds the values gathered for one setup as plain fields. These cover the target Wi-Fi network,
 * several JSON or text config strings (Wi-Fi, account, IPTV, SDN, WAN, WISP, IoT), and a few flags
 * and counts. Setters store values, most also logging under the AiWizard tag, and getters return
 * them unchanged, so the object is shared mutable state with no call order enforced. A few getters
 * derive values instead: the WISP uplink, Wi-Fi and WAN readers parse the stored JSON on every
 * call through jsonValue and jsonInt. Those helpers fall back to "" or -1 rather than throwing.
 */
package com.teltario.engine;

import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ASDeviceQISProfile
{
  private ScanResult targetScanResult;
  private Bitmap bitmap;
  /**
   * -1 until setTargetNetworkId stores an id; setTargetScanResult leaves it untouched.
   */
  private int targetNetworkId = -1;
  private String targetSsid = "";
  private String targetBssid = "";
  private String defaultWiFiKey = "";
  /**
   * Only setELinkInfo sets this, and only to true when enable and amasDisable are both 1; nothing
   * here clears it, so a later call with other values leaves it true.
   */
  private boolean inElinkMode = false;
  /**
   * Both eLink values stay -1 until setELinkInfo stores them.
   */
  private int eLinkEnable = -1;
  private int eLinkAmasDisable = -1;
  private String reservedString = "";
  private boolean hasPrelink = false;
  /**
   * 0 until set, which isBundleNumValid treats as invalid.
   */
  private int bundleNum = 0;
  /**
   * Starts as "{}", an empty JSON object, so the Wi-Fi readers parse it and return their empty
   * defaults: getFhApEnabled gives "" and isUnii4Enabled gives false.
   */
  private String wifiConfigString = "{}";
  private String accountConfigJSONString = "";
  private String iptvConfigType1 = "";
  private String iptvConfigType2 = "";
  private String iptvConfigType3 = "";
  private ASWanTagProfile wanTagProfile = null;
  private String wanConfig = "";
  private String customInfo = "";
  private String sdnConfigJSONString = "";
  private int wanMode = 0;
  private String wispModeConfigJSONString = "";
  private String wispWlcProfile = "";
  private String legacyIoTConfigString = "";
  private String wanExtraConfig = "";
  /** The primary WAN port the person chose (RT_setPrimaryWanPortType's value), "" for the default. */
  private String wanTagSetting = "";
  /** The Wi-Fi pairs of the MLO network, "" when the setup has none. */
  private String mloWiFiConfigJson = "";
  private boolean wanAutoDetection = false;
  private int ipv6DetectState = 0;
  /**
   * A new random id per instance, read only by the constructor's log line.
   */
  private UUID profileId = UUID.randomUUID();
  /**
   * getWirelessBandList returns this live list, so a caller that changes it changes the profile.
   */
  protected ArrayList wirelessBandList = new ArrayList();

  public ASDeviceQISProfile()
  {
    Log.d("AiWizard", "Initial QIS profile : " + this.profileId.toString());
  }

  public boolean isWanAutoDetection()
  {
    return this.wanAutoDetection;
  }

  public void saveDefaultWiFiKey(String key)
  {
    Log.d("AiWizard", "saveDefaultWiFiKey");
    this.defaultWiFiKey = key;
  }

  public void setAccountConfigJson(String config)
  {
    Log.d("AiWizard", "WiFiRouterMainActivity - setAccountConfigJSONString");
    this.accountConfigJSONString = config;
  }

  public void setBundleNum(int num)
  {
    Log.d("AiWizard", "WiFiRouterMainActivity - setBundleNum");
    this.bundleNum = num;
    Log.d("AiWizard", "mBundleNum : " + num);
  }

  public void setCustomInfo(String info)
  {
    this.customInfo = info;
  }

  public void setELinkInfo(int enable, int amasDisable)
  {
    Log.d("AiWizard", "WiFiRouterMainActivity - setELinkInfo");
    this.eLinkEnable = enable;
    this.eLinkAmasDisable = amasDisable;
    // Example: (1, 1) turns eLink mode on, while (1, 0) stores both values but leaves the mode as
    // it was.
    if ((enable == 1) && (amasDisable == 1))
      this.inElinkMode = true;
    Log.d("AiWizard", "get ELinkInfo mELinkEnable: " + this.eLinkEnable);
    Log.d("AiWizard", "get ELinkInfo mElinkAmasDisable: " + this.eLinkAmasDisable);
    Log.d("AiWizard", "get ELinkInfo mInElinkMode: " + this.inElinkMode);
  }

  public void setIPTVConfigString(String config, int type)
  {
    Log.d("AiWizard", "WiFiRouterMainActivity - setIPTVConfigString");
    Log.d("AiWizard", "type : " + type);
    Log.d("AiWizard", "config : " + config);
    // Only types 1, 2 and 3 store the config. Case 3 leaves the switch and reaches the assignment
    // below; any other type, such as 4, returns with all three strings unchanged.
    switch (type)
    {
    default:
      return;
    case 1:
      this.iptvConfigType1 = config;
      return;
    case 2:
      this.iptvConfigType2 = config;
      return;
    case 3:
    }
    this.iptvConfigType3 = config;
  }

  public void setIpv6DetectState(int state)
  {
    Log.i("AiWizard", "setIpv6DetectState : " + state);
    this.ipv6DetectState = state;
  }

  public void setLegacyIoTConfig(String config)
  {
    Log.d("AiWizard", "ASDeviceQISProfile - setLegacyIoTConfigString");
    this.legacyIoTConfigString = config;
  }

  public boolean isPrelinkFeature()
  {
    // Reads the same field as hasPrelinkFeature.
    return hasPrelink;
  }

  public void setPrelinkFeature(boolean hasPrelink)
  {
    Log.d("AiWizard", "WiFiRouterMainActivity - setPrelinkFeature");
    this.hasPrelink = hasPrelink;
    Log.d("AiWizard", "mHasPrelink : " + this.hasPrelink);
  }

  public void setBitmap(Bitmap bitmap)
  {
    this.bitmap = bitmap;
  }

  public void setSdnConfigJson(String config)
  {
    Log.d("AiWizard", "setSDNConfigJSONString : " + config);
    this.sdnConfigJSONString = config;
  }

  public void setTargetNetworkId(int networkId)
  {
    Log.d("AiWizard", "setTargetNetworkID : " + networkId);
    this.targetNetworkId = networkId;
  }

  public void setTargetSsidAndBssid(String ssid, String bssid)
  {
    Log.d("AiWizard", "setTargetSSIDAndBSSID : " + ssid + " / " + bssid);
    this.targetSsid = ssid;
    this.targetBssid = bssid;
  }

  public void setTargetScanResult(ScanResult scanResult)
  {
    // Expects a non-null scan result, since its SSID and BSSID are read for the log before
    // anything is stored.
    Log.d("AiWizard", "setTargetScanResult : " + scanResult.SSID + " / " + scanResult.BSSID);
    this.targetScanResult = scanResult;
    // OWE networks are targeted by SSID only
    if (scanResult.capabilities.contains("OWE"))
    {
      setTargetSsidAndBssid(scanResult.SSID, "");
      return;
    }
    // All other networks store both SSID and BSSID.
    setTargetSsidAndBssid(scanResult.SSID, scanResult.BSSID);
  }

  public void setWanAutoDetection(boolean enabled)
  {
    Log.i("AiWizard", "setWANAutoDetection : " + enabled);
    this.wanAutoDetection = enabled;
  }

  public void setWanMode(int mode)
  {
    this.wanMode = mode;
  }

  public void setWISPModeConfigJSONString(String config)
  {
    // Logs only the length, so config must be non-null; the contents are not written to the log.
    Log.d("AiWizard", "setWISPModeConfigJSONString size : " + config.length());
    this.wispModeConfigJSONString = config;
  }

  public void setWISPProfile(String profile)
  {
    // Logs only the length, so profile must be non-null.
    Log.d("AiWizard", "setWISPWlcProfile size : " + profile.length());
    this.wispWlcProfile = profile;
  }

  public void setWanConfig(String config)
  {
    Log.d("AiWizard", "setWanConfig : " + config);
    this.wanConfig = config;
  }

  public void setWanExtraConfig(String config)
  {
    this.wanExtraConfig = config;
  }

  public void setWanTagProfile(ASWanTagProfile profile)
  {
    Log.d("AiWizard", "WiFiRouterMainActivity - setWanTagProfile");
    this.wanTagProfile = profile;
    // A null profile is stored as well; it only changes what gets logged.
    if (profile != null)
    {
      Log.d("AiWizard", "IPTV profile switch_wantag = " + this.wanTagProfile.switchWantag);
      Log.d("AiWizard", "IPTV profile switch_stb_x = " + this.wanTagProfile.switchStbX);
      Log.d("AiWizard", "IPTV profile switch_wan0tagid = " + this.wanTagProfile.switchWan0TagId);
      Log.d("AiWizard", "IPTV profile switch_wan0prio = " + this.wanTagProfile.switchWan0Prio);
      Log.d("AiWizard", "IPTV profile switch_wan1tagid = " + this.wanTagProfile.switchWan1TagId);
      Log.d("AiWizard", "IPTV profile switch_wan1prio = " + this.wanTagProfile.switchWan1Prio);
      Log.d("AiWizard", "IPTV profile switch_wan2tagid = " + this.wanTagProfile.switchWan2TagId);
      Log.d("AiWizard", "IPTV profile switch_wan2prio = " + this.wanTagProfile.switchWan2Prio);
      return;
    }
    Log.d("AiWizard", "IPTV profile null");
  }

  public void setWiFiConfigJson(String config)
  {
    Log.d("AiWizard", "ASDeviceQISProfile - setWiFiConfigString");
    this.wifiConfigString = config;
  }

  public void setWirelessBandList(List list)
  {
    // Replaces the contents rather than the list object, so a list already handed out by
    // getWirelessBandList sees the new entries.
    this.wirelessBandList.clear();
    this.wirelessBandList.addAll(list);
    Log.d("AiWizard", "setWirelessBandList : " + this.wirelessBandList.toString());
  }

  public void recycleBitmap()
  {
    // Recycles the held bitmap and drops the reference, so getBitmap then returns null and a
    // second call does nothing.
    Bitmap current = this.bitmap;
    if (current != null)
    {
      current.recycle();
      this.bitmap = null;
    }
  }

  public String getAccountConfigJson()
  {
    return this.accountConfigJSONString;
  }

  public int getBundleNum()
  {
    return this.bundleNum;
  }

  public String getCustomInfo()
  {
    return this.customInfo;
  }

  public int getElinkAmasDisable()
  {
    return this.eLinkAmasDisable;
  }

  public int getElinkEnable()
  {
    return this.eLinkEnable;
  }

  public String getIptvConfigString(int type)
  {
    // Mirrors setIPTVConfigString: types 1 to 3 return their string, and any other type returns
    // "".
    switch (type)
    {
    default:
      return "";
    case 1:
      return this.iptvConfigType1;
    case 2:
      return this.iptvConfigType2;
    case 3:
    }
    return this.iptvConfigType3;
  }

  public int getIpv6DetectState()
  {
    return this.ipv6DetectState;
  }

  public String getLegacyIoTConfig()
  {
    return this.legacyIoTConfigString;
  }

  public Bitmap getBitmap()
  {
    return this.bitmap;
  }

  public String getSdnConfigJson()
  {
    return this.sdnConfigJSONString;
  }

  public String getBssid()
  {
    return this.targetBssid;
  }

  public int getNetworkId()
  {
    return this.targetNetworkId;
  }

  public String getTargetSsid()
  {
    return this.targetSsid;
  }

  public ScanResult getScanResult()
  {
    return this.targetScanResult;
  }

  public String getDefaultWiFiKey()
  {
    return this.defaultWiFiKey;
  }

  public int getWanMode()
  {
    return this.wanMode;
  }

  public String getWispModeConfigJson()
  {
    return this.wispModeConfigJSONString;
  }

  public String getWISPWlcProfile()
  {
    return this.wispWlcProfile;
  }

  public String getWanConfig()
  {
    return this.wanConfig;
  }

  public String getWanExtraConfig()
  {
    return this.wanExtraConfig;
  }

  public void setWanTagSetting(String setting)
  {
    this.wanTagSetting = setting;
  }

  public String getWanTagSetting()
  {
    return this.wanTagSetting;
  }

  public String getMloWiFiConfigJson()
  {
    return this.mloWiFiConfigJson;
  }

  public ASWanTagProfile getWanTagProfile()
  {
    return this.wanTagProfile;
  }

  public String getWiFiConfigJson()
  {
    return this.wifiConfigString;
  }

  public ArrayList getWirelessBandList()
  {
    return this.wirelessBandList;
  }

  public boolean hasPrelinkFeature()
  {
    return this.hasPrelink;
  }

  public boolean isInElinkMode()
  {
    return this.inElinkMode;
  }

  /**
   * 0 until setWISPBand stores a band.
   */
  private int wispBand = 0;
  private String wlcProfileList = "";

  public void setWISPBand(int band)
  {
    this.wispBand = band;
  }

  public int getWISPBand()
  {
    return this.wispBand;
  }

  /**
   * The uplink's wlc_profile_list JSON, kept beside the WISP profile that names the uplink.
   */
  public void setWlcProfileList(String profileList)
  {
    this.wlcProfileList = profileList;
  }

  public String getWlcProfileList()
  {
    return this.wlcProfileList;
  }

  public boolean isBundleNumValid()
  {
    // True only for a positive count, so the initial 0 and any negative value are invalid.
    return this.bundleNum > 0;
  }

  /**
   * The uplink of WISP mode, read from the WISP profile (ssid, wpa_psk, auth_mode); all are empty
   * until the access point list sets it.
   */
  public String getWispSsid()
  {
    return jsonValue(this.wispWlcProfile, "ssid");
  }

  public String getWispPassword()
  {
    return jsonValue(this.wispWlcProfile, "wpa_psk");
  }

  public String getWispKey()
  {
    return jsonValue(this.wispWlcProfile, "auth_mode");
  }

  public String getFhApEnabled()
  {
    // Returns the raw fh_ap_enabled text from the Wi-Fi config, or "" when absent or unparsable.
    return jsonValue(this.wifiConfigString, "fh_ap_enabled");
  }

  public boolean isUnii4Enabled()
  {
    // True only when acs_unii4 reads as exactly "1". With the default "{}" it is "", so false, and
    // "0" or any other text is false too.
    return jsonValue(this.wifiConfigString, "acs_unii4").equals("1");
  }

  /**
   * How an access point's uplink is set (the WAN config's ap_uplink_type, ap_mode), -1 when unset.
   */
  public int getApUplinkType()
  {
    return jsonInt(this.wanConfig, "ap_uplink_type");
  }

  public int getApMode()
  {
    // Same as getApUplinkType but for ap_mode; an empty WAN config gives -1.
    return jsonInt(this.wanConfig, "ap_mode");
  }

  private static String jsonValue(String json, String name)
  {
    try
    {
      // Returns "" for null or empty text, for text that is not a JSON object, and for a missing
      // key; otherwise it returns the value as a string. Example: ("{\"ssid\":\"Home\"}", "ssid")
      // gives "Home".
      return json == null || json.isEmpty() ? "" : new JSONObject(json).optString(name, "");
    }
    catch (JSONException e)
    {
      return "";
    }
  }

  private static int jsonInt(String json, String name)
  {
    try
    {
      // Follows the same fallbacks as jsonValue with -1 in place of "". optInt also gives -1 when
      // the value cannot be read as a number, so {"ap_mode":"x"} gives -1 and {"ap_mode":2} gives
      // 2.
      return json == null || json.isEmpty() ? -1 : new JSONObject(json).optInt(name, -1);
    }
    catch (JSONException e)
    {
      return -1;
    }
  }
}
