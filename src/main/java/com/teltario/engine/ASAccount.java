package com.teltario.engine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cloud account that the app is signed in to: who it is, how it signed in (provider, login and
 * auth type), its tickets and tokens with their expiry times (seconds), and the routers bound to it
 * (each a map of the cloud's fields). Every field starts empty.
 */
public class ASAccount implements java.io.Serializable {
    // who
    public String accountId = "";
    public String accountName = "";
    public String accountType = "";
    public String userId = "";
    public String userName = "";
    public String displayName = "";
    public String nickName = "";
    public String email = "";
    public String userEmail = "";
    public String unionId = "";
    public String openId = "";
    public String deviceId = "";
    public String ipAddress = "";

    // how it signed in
    public String provider = "";
    public String loginProvider = "";
    public String loginType = "";
    public String authType = "";
    public String type = "";

    // the cloud's customer id, tickets and tokens
    public String cusId = "";
    public String customerId = "";
    public String dmCusId = "";
    public String mDMCusId = "";
    public String userTicket = "";
    public long userTicketExpireTime = 0L;
    public String userToken = "";
    public String refreshTicket = "";
    public String deviceTicket = "";
    public long deviceTicketExpireTime = 0L;
    public String accessToken = "";
    public String refreshToken = "";
    public long expireTime = 0L;
    public String token = "";
    public String o = "";

    // the social sign-in's own account and tokens
    public String oauthAccountId = "";
    public String oauthAccountName = "";
    public String oauthUnionId = "";
    public String oauthAccessToken = "";
    public String oauthRefreshToken = "";
    public String oauthTokenSecret = "";
    public long oauthExpireTime = 0L;

    // the account's session as the binding page keeps it (AccountBindingV2Fragment)
    public String statusMessage = "";
    public long startTime = 0L;
    public String sessionKey = "";
    public long lastUpdateTime = 0L;
    public String bindingToken = "";
    public String sessionId = "";
    public String accountKey = "";

    // the routers bound to the account
    public ArrayList<HashMap<String, String>> devices = new ArrayList<>();
    public ArrayList<HashMap<String, String>> deviceList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> mDeviceList = new ArrayList<>();
    public ArrayList<HashMap<String, String>> cloudDevices = new ArrayList<>();
    public ArrayList<HashMap<String, String>> boundDevices = new ArrayList<>();
    public ArrayList<HashMap> accountDevices = new ArrayList<>();
    public boolean hasCloudDevices = false;
    public boolean devicesUpdated = false;
    public boolean onUpdateDevices = false;
    public boolean mOnUpdateDevices = false;
    public boolean updateDevicesComplete = false;
    public boolean mUpdateDevicesComplete = false;
}
