package com.teltario.natnl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AppGlobalNatnlInstance {
    public static final List<String> globalOAuthTypes =
            Arrays.asList(NatnlConfig.providerGoogle, NatnlConfig.providerFacebook, NatnlConfig.providerAsus);
    /**
     * Created eagerly when the class loads. All callers share this one instance through
     * getInstance.
     */
    private static AppGlobalNatnlInstance instance = new AppGlobalNatnlInstance();
    /**
     * A MAC equal to this value counts as not yet known when the cached address is loaded.
     */
    static String defaultMacAddress = "02:00:00:00:00:00";
    private NatnlHelper helper = null;
    private Context context = null;
    private String wifiMac = "";
    private String deviceName = "";
    private String appVersion = "";
    private ArrayList deviceList = new ArrayList();
    /**
     * Package-visible and true by default. It only changes the host used by the two VIP calls.
     */
    boolean useDevServer = true;

    private AppGlobalNatnlInstance() {
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace, and leaves every other
     * character unchanged. For example, "foo bar" becomes "Foo Bar". Digits do not clear the flag,
     * so "1st" becomes "1St". Null or empty input is returned as is.
     */
    private String capitalizeWords(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        } else {
            char[] chars = text.toCharArray();
            boolean capitalizeNext = true;
            String result = "";
            char[] source = chars;
            int length = chars.length;

            for(int index = 0; index < length; ++index) {
                char ch = source[index];
                if(capitalizeNext && Character.isLetter(ch)) {
                    ch = Character.toUpperCase(ch);
                    capitalizeNext = false;
                } else if(Character.isWhitespace(ch)) {
                    capitalizeNext = true;
                }

                result = result + String.valueOf(ch);
            }

            return result;
        }
    }

    /**
     * A stored value that is empty or equal to defaultMacAddress counts as unread, so the
     * interface is read again. Whatever is read is committed synchronously, even if it is empty or
     * the default. Any exception yields "".
     */
    private String loadWifiMacAddress() {
        try {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("settings", 0);
            String storedMac = sharedPreferences.getString("WifiMacAddr", "");
            if(storedMac.equals("") || storedMac.equals(defaultMacAddress)) {
                WifiManager wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
                if(wifiManager == null) {
                    return "";
                }

                String mac = readWlanMacAddress();

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("WifiMacAddr", mac);
                editor.commit();
                return mac;
            } else {
                return storedMac;
            }
        } catch (Exception e) {
            return "";
        }
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive. Manufacturer "acme" with model "X1" gives "Acme X1".
        // A model that already starts with the manufacturer is capitalized and used alone.
        return !model.startsWith(manufacturer)?this.capitalizeWords(manufacturer) + " " + model:this.capitalizeWords(model);
    }

    public static AppGlobalNatnlInstance getInstance() {
        return instance;
    }

    /**
     * Only the interface named wlan0 is used, compared case-insensitively. A null hardware address
     * gives "". No such interface, or an exception, gives defaultMacAddress.
     */
    private String readWlanMacAddress()
    {
        try
        {
            final List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces)
            {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                {
                    // Each byte prints as two upper-case hex digits followed by a colon. A byte of
                    // -1 prints as "FF", so six bytes give 17 characters once the last colon is
                    // removed.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        }
        catch (Exception ignored) { }

        return defaultMacAddress;
    }

    public synchronized int queryWebStorage(String token, String hostname, HashMap resultParams) {
        // The storage service identifies this device by the hashed MAC, not the raw one.
        String wifiMac = this.getFormattedWifiMac();
        return StorageWebAPI.getRouterFile(token, wifiMac, hostname, resultParams);
    }

    /**
     * The context must be set before the MAC is loaded, because loading reads shared preferences.
     * A new helper is created on every call, and the native library is loaded only when that
     * helper is not yet initialized.
     */
    public void initialize(Context context, String appVersion, String modelname) {
        this.context = context;
        this.wifiMac = this.loadWifiMacAddress();
        this.deviceName = this.getDeviceName();
        this.appVersion = appVersion;
        this.helper = new NatnlHelper();
        if (!this.helper.isInitialized()) {
            this.helper.ensureLibLoaded();
        }

        // "ASUSLyra" is checked first, so a name that contains both markers gets the Lyra code.
        if(modelname.contains("ASUSLyra")) {
            AAEWebAPI.sid = NatnlConfig.productCodeSubD;
        } else if (modelname.contains("AiCloud")){
            AAEWebAPI.sid = NatnlConfig.productCodeSubA;
        } else {
            AAEWebAPI.sid = NatnlConfig.productCodeAsus;
        }

        // The app version doubles as the default credential in AAEWebAPI.
        AAEWebAPI.defaultCredential = appVersion;
        Log.i("AppGlobalNatnlInstance", "AAEWebAPI.mAPPCookieSID = " + AAEWebAPI.sid);
        Log.i("AppGlobalNatnlInstance", "AAEWebAPI.mAPPVersion = " + AAEWebAPI.defaultCredential);
    }

    /**
     * Returns false when the helper is missing or failed to initialize, and never calls into it in
     * those cases.
     */
    public synchronized boolean isTunnelReady(String targetUuid) {
        if(this.helper == null) {
            Log.d("AppGlobalNatnlInstance", "NatnlHelper is null!");
            return false;
        } else if(!this.helper.isInitialized()) {
            Log.d("AppGlobalNatnlInstance", "NatnlHelper did not initialize successfully!");
            return false;
        } else {
            return this.helper.hasTunnel(targetUuid);
        }
    }

    public synchronized int queryDdnsAccount(String oriAppID, String oriUserName, String callerUuid, String clientIp, HashMap resultParams) {
        int res = AAEWebAPI.acquireDdnsToken(NatnlConfig.nameServerHost, oriAppID, oriUserName, callerUuid, clientIp, resultParams);
        return res;
    }

    public synchronized int queryStorageStatus(String ticketId, HashMap resultParams) {
        String wifiMac = this.getFormattedWifiMac();
        return StorageWebAPI.listRouterFiles(ticketId, wifiMac, resultParams);
    }

    /**
     * An empty service area fails with -102 before any request. Only 10 is passed through
     * unchanged, so callers can react to it. Every other non-zero result becomes -102.
     */
    public synchronized int login(String deviceId, String user_device_id, String cusId, String user_device_ticket, HashMap resultParams) {
        String appID = this.getServiceArea();
        if(appID.equals("")) {
            Log.d("AppGlobalNatnlInstance", "Fail to login because mServicearea is empty");
            return -102;
        } else {
            String deviceMacAddress = this.getFormattedWifiMac();
            // The map is cleared before each attempt, so keys from a failed try do not mix into
            // the retry's result.
            resultParams.clear();
            int result = AAEWebAPI.loginDevice(appID, deviceId, user_device_id, cusId, user_device_ticket, deviceMacAddress, "android-app", "0001", "13", "1", resultParams);
            // A result of 99 gets one retry after a one-second pause.
            if(result == 99) {
                Log.d("AppGlobalNatnlInstance", "Fail to login and will try again");

                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                }

                resultParams.clear();
                result = AAEWebAPI.loginDevice(appID, deviceId, user_device_id, cusId, user_device_ticket, deviceMacAddress, "android-app", "0001", "13", "1", resultParams);
            }

            Log.d("AppGlobalNatnlInstance", "login res = " + result);
            if(result == 10) {
                return result;
            } else if(result != 0) {
                return -102;
            } else {
                // On success, host values from the response replace the global ones. Later DDNS
                // and storage calls then use them.
                if(resultParams.get("webstorageinfo") != null && resultParams.get("webstorageinfo") != "") {
                    NatnlConfig.webStorageHost = (String)resultParams.get("webstorageinfo");
                }

                if(resultParams.get("ddnsinfo") != null && resultParams.get("ddnsinfo") != "") {
                    // nameServerHost is read by queryDdnsAccount, replaceDdnsHostname and
                    // queryDeviceProfile.
                    NatnlConfig.nameServerHost = (String)resultParams.get("ddnsinfo");
                }

                return result;
            }
        }
    }

    public int loginWithAccount(String accountOAuthID, String asusToken, HashMap resultParams) {
        String cusId = accountOAuthID;
        String accessToken = asusToken;
        int result = this.ensureServiceArea("", "", "", accountOAuthID, asusToken);
        // The account id and token fill user_device_id and user_device_ticket in the lookup, then
        // cusId and user_device_ticket in the login.
        return result != 0? result:this.login("", "", cusId, accessToken, resultParams);
    }

    public synchronized int queryAsusCnUserInfo(String accessToken, HashMap resultParams) {
        int result = AAEWebAPI.getUserInfo(NatnlConfig.hostAuthCn, accessToken, resultParams);
        Log.d("AppGlobalNatnlInstance", "queryASUSCNUserInfo res = " + result);
        return result;
    }

    /** This phone's id with the cloud (its formatted Wi-Fi MAC), sent with the ticket calls. */
    public String getDeviceToken() {
        return this.getFormattedWifiMac();
    }

    /**
     * A new user ticket for the account (cusId) from its refresh ticket, in the account's service
     * area; resultParams gets "userticket" and "userticketexpiretime".
     */
    public synchronized int refreshUserTicket(String cusId, String userTicket, String refreshTicket, String deviceToken, HashMap<String, String> resultParams) {
        String serviceArea = this.getServiceArea();
        if (serviceArea.equals("")) {
            return -102;
        }
        return AAEWebAPI.getUserTicketByRefresh(serviceArea, cusId, deviceToken, refreshTicket, resultParams);
    }

    public synchronized int refreshDmUserTicket(String user_id, String asusToken, HashMap resultParams) {
        String serviceArea = this.getServiceArea();
        int result = this.ensureServiceArea("", "", "", user_id, asusToken);
        if(result != 0) {
            return result;
        } else {
            if(serviceArea.equals("")) {
                Log.d("AppGlobalNatnlInstance", "Fail to query DM user refresh ticket because mServicearea is empty");
                return -102;
            } else {
                result = AAEWebAPI.getUserRefreshTicket(serviceArea, user_id, this.getFormattedWifiMac(), asusToken, resultParams);
                if(result != 0) {
                    return result;
                } else {
                    return 0;
                }
            }
        }
    }

    public synchronized int queryDmTicket(String user_id, String asusToken, String client_id, String user_name, HashMap resultParams) {
        int result = this.ensureServiceArea("", "", "", user_id, asusToken);
        if(result != 0) {
            return result;
        } else {
            String serviceArea = this.getServiceArea();
            if(serviceArea.equals("")) {
                Log.d("AppGlobalNatnlInstance", "Fail to query DM user ticket because mServicearea is empty");
                return -102;
            } else {
                result = AAEWebAPI.getUserTicketByRefresh(serviceArea, user_id, user_name, client_id, resultParams);
                if(result != 0) {
                    return result;
                } else {
                    return 0;
                }
            }
        }
    }

    public synchronized int queryDmUserTicket(String user_id, String asusToken, String client_id, String user_name, HashMap resultParams) {
        int result = this.ensureServiceArea("", "", "", user_id, asusToken);
        if(result != 0) {
            return result;
        } else {
            String serviceArea = this.getServiceArea();
            if(serviceArea.equals("")) {
                Log.d("AppGlobalNatnlInstance", "Fail to query DM user ticket because mServicearea is empty");
                return -102;
            } else {
                result = AAEWebAPI.getEndpointUserTicketByRefresh(serviceArea, user_id, user_name, client_id, resultParams);
                if(result != 0) {
                    return result;
                } else {
                    return 0;
                }
            }
        }
    }

    public synchronized int queryGoogleIdToken(String accessToken, HashMap resultParams) {
        int result = GoogleWebAPI.queryIdTokenByRefreshToken(accessToken, resultParams);
        Log.d("AppGlobalNatnlInstance", "queryGoogleIdTokenByRefreshToken res = " + result);
        return result;
    }

    public synchronized int queryGoogleRefreshToken(String accessToken, HashMap resultParams) {
        int result = GoogleWebAPI.queryRefreshTokenByAuthCode(accessToken, resultParams);
        Log.d("AppGlobalNatnlInstance", "queryGoogleRefreshTokenByAuthCode res = " + result);
        return result;
    }

    public synchronized int queryGoogleUserInfo(String accessToken, HashMap resultParams) {
        int result = GoogleWebAPI.queryUserInfo(accessToken, resultParams);
        Log.d("AppGlobalNatnlInstance", "queryGoogleUserInfo res = " + result);
        return result;
    }

    public synchronized int queryAsusUserInfo(String accessToken, String clientId, HashMap resultParams) {
        int result = AAEWebAPI.getNickname(NatnlConfig.hostAuth, accessToken, clientId, resultParams);
        Log.d("AppGlobalNatnlInstance", "queryASUSUserInfo res = " + result);
        return result;
    }

    public synchronized int queryStorageConfig(String accessToken, String oauthName, HashMap resultParams) {
        String wifiMac = this.getFormattedWifiMac();
        int result = StorageWebAPI.checkToken(accessToken, oauthName, wifiMac, resultParams);
        // Any non-zero result from the storage check is reported as -102.
        return result != 0?-102:result;
    }

    public synchronized int queryUserPin(String deviceId, String user_device_id, HashMap resultParams) {
        String serviceArea = this.getServiceArea();
        String paramAccessToken = "";
        String paramOauthName = "";
        String cusId = deviceId;
        String asusToken = user_device_id;
        int result = this.ensureServiceArea("", "", "", deviceId, user_device_id);
        if(result != 0) {
            return result;
        } else {
            if(serviceArea.equals("")) {
                Log.d("AppGlobalNatnlInstance", "Fail to query user pin because mServicearea is empty");
                return -102;
            } else {
                // Logs in first only to obtain deviceid and deviceticket. The map is cleared
                // afterwards, so the caller sees only the pin response.
                result = this.login(paramAccessToken, paramOauthName, cusId, asusToken, resultParams);
                if(result != 0) {
                    return -102;
                } else {
                    String user_id = (String)resultParams.get("deviceid");
                    String user_device_ticket = (String)resultParams.get("deviceticket");
                    resultParams.clear();
                    result = AAEWebAPI.queryUserPin(serviceArea, cusId, user_id, user_device_ticket, resultParams);
                    if(result != 0) {
                        return result;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

    public synchronized int replaceDdnsHostname(String ddns_id, String ddns_secret, String new_hostname, String old_hostname, String asusToken, String certificate, String serialnumber, String userid, String deviceid, HashMap resultParams) {
        int result = AAEWebAPI.replaceDdnsHostname(NatnlConfig.nameServerHost, ddns_id, ddns_secret, new_hostname, old_hostname, asusToken, certificate, serialnumber, userid, deviceid, resultParams);
        return result;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public synchronized int setUserPin(String deviceId, String user_device_id, String pin_code, HashMap resultParam) {
        String serviceArea = this.getServiceArea();
        String paramAccessToken = "";
        String paramOauthName = "";
        String cusId = deviceId;
        String asusToken = user_device_id;
        int result = this.ensureServiceArea("", "", "", deviceId, user_device_id);
        if(result != 0) {
            return result;
        } else {
            if(serviceArea.equals("")) {
                Log.d("AppGlobalNatnlInstance", "Fail to set user pin because mServicearea is empty");
                return -102;
            } else {
                result = this.login(paramAccessToken, paramOauthName, cusId, asusToken, resultParam);
                if(result != 0) {
                    return -102;
                } else {
                    String user_id = (String)resultParam.get("deviceid");
                    String user_device_ticket = (String)resultParam.get("deviceticket");
                    resultParam.clear();
                    result = AAEWebAPI.setUserPin(serviceArea, cusId, user_id, user_device_ticket, pin_code, resultParam);
                    if(result != 0) {
                        return result;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Returns -1 when there is no usable helper. An existing tunnel for peerName returns 0 without
     * placing a new call.
     */
    public synchronized int buildTunnel(CalleeInfo cInfo) {
        if (this.helper == null) {
            return -1;
        } else if (!this.helper.isInitialized()) {
            return -1;
        } else if (this.helper.hasTunnel(cInfo.peerName)) {
            // return 0 means the call is successful
            return 0;
        } else {
            int res = this.helper.makeCall(cInfo);
            if (res == 0) {
                Log.e("AppGlobalNatnlInstance", "tunnelBuild " + cInfo.peerName + " success");
            } else {
                Log.e("AppGlobalNatnlInstance", "tunnelBuild " + cInfo.peerName + " fail with " + this.helper.errorMessage(res) + "(" + res + ")");
            }
            return res;
        }
    }

    public synchronized boolean isPeerReachable(String peerName) {
        return this.helper != null && this.helper.isInitialized()?this.helper.disconnect(peerName):false;
    }

    public synchronized int unbindDevice(String deviceId, String user_device_id, String unbinddeviceid, HashMap resultParam) {
        // An empty id is rejected with -101 before any network call.
        if(unbinddeviceid.isEmpty()) {
            Log.d("AppGlobalNatnlInstance", "Fail to query unbind device because unbinddeviceid is empty");
            return -101;
        } else {
            String serviceArea = this.getServiceArea();
            String paramAccessToken = "";
            String paramOauthName = "";
            String cusId = deviceId;
            String asusToken = user_device_id;
            int result = this.ensureServiceArea("", "", "", deviceId, user_device_id);
            if(result != 0) {
                return result;
            } else if(serviceArea.equals("")) {
                Log.d("AppGlobalNatnlInstance", "Fail to query unbind device because mServicearea is empty");
                return -102;
            } else {
                resultParam.clear();
                result = this.login(paramAccessToken, paramOauthName, cusId, asusToken, resultParam);
                if(result != 0) {
                    return -102;
                } else {
                    String user_id = (String)resultParam.get("deviceid");
                    String user_device_ticket = (String)resultParam.get("deviceticket");
                    resultParam.clear();
                    if(cusId.equals("")) {
                        Log.d("AppGlobalNatnlInstance", "Fail to query unbind device because cusid is empty");
                        return -102;
                    } else if(user_id.equals("")) {
                        Log.d("AppGlobalNatnlInstance", "Fail to query unbind device because user_device_id is empty");
                        return -102;
                    } else if(user_device_ticket.equals("")) {
                        Log.d("AppGlobalNatnlInstance", "Fail to query unbind device because user_device_ticket is empty");
                        return -102;
                    } else if(unbinddeviceid.equals("")) {
                        Log.d("AppGlobalNatnlInstance", "Fail to query unbind device because unbinddeviceid is empty");
                        return -102;
                    } else {
                        result = AAEWebAPI.unbindDevice(serviceArea, cusId, user_id, user_device_ticket, unbinddeviceid, resultParam);
                        // Results 3 and 15 are reported as success (0).
                        return result != 0 && result != 3 && result != 15?result:0;
                    }
                }
            }
        }
    }

    public synchronized int queryDeviceProfile(String ddns_id, String ddns_secret, String new_hostname, String old_hostname, String asusToken, String certificate, String serialnumber, HashMap resultParams) {
        int result = AAEWebAPI.unbindDdnsHostname(NatnlConfig.nameServerHost, ddns_id, ddns_secret, new_hostname, old_hostname, asusToken, certificate, serialnumber, resultParams);
        return result;
    }

    public int unregisterUser(String deviceId, String user_device_id, HashMap resultParam) {
        String serviceArea = this.getServiceArea();
        String paramAccessToken = "";
        String paramOauthName = "";
        String cusId = deviceId;
        String asusToken = user_device_id;
        int result = this.ensureServiceArea("", "", "", deviceId, user_device_id);
        if(result != 0) {
            return result;
        } else if(serviceArea.equals("")) {
            Log.d("AppGlobalNatnlInstance", "Fail to unregister user because mServicearea is empty");
            return -102;
        } else {
            result = this.login(paramAccessToken, paramOauthName, cusId, asusToken, resultParam);
            if(result != 0) {
                return -102;
            } else {
                String user_id = (String)resultParam.get("deviceid");
                String user_device_ticket = (String)resultParam.get("deviceticket");
                resultParam.clear();
                result = AAEWebAPI.unregisterUser(serviceArea, cusId, user_id, user_device_ticket, resultParam);
                // Result 15 is reported as success (0).
                return result != 0 && result != 15?result:0;
            }
        }
    }

    /**
     * Not synchronized and does not call ensureServiceArea, so it uses whatever area is cached at
     * the moment. Result 3 is not logged as an error.
     */
    public int updateAccountDevices(String accessToken, String refreshToken, String authorizationCode, ArrayList deviceList) {
        String serviceArea = this.getServiceArea();
        int result = AAEWebAPI.listProfile(serviceArea, accessToken, refreshToken, authorizationCode, deviceList);
        Log.d("AppGlobalNatnlInstance", "updateAccountDevices Listprofile res = " + result);
        if(result != 0 && result != 3) {
            Log.d("AppGlobalNatnlInstance", "updateAccountDevices Listprofile error");
        }

        return result;
    }

    public synchronized int acquireAsusCnNwToken(String accessToken, String asusToken, HashMap resultParams) {
        int result = AAEWebAPI.requestPasswordToken(NatnlConfig.hostAuthCn, accessToken, asusToken, resultParams);
        Log.d("AppGlobalNatnlInstance", "acquireASUSCNNWToken res = " + result);
        return result;
    }

    public synchronized int verifyGoogleIdToken(String accessToken, HashMap resultParams) {
        int result = GoogleWebAPI.verifyIdToken(accessToken, resultParams);
        Log.d("AppGlobalNatnlInstance", "verifyGoogleIdToken res = " + result);
        return result;
    }

    public synchronized int acquireAsusCnNwTokenByRefreshToken(String accessToken, HashMap resultParams) {
        int result = AAEWebAPI.refreshAccessToken(NatnlConfig.hostAuthCn, accessToken, resultParams);
        Log.d("AppGlobalNatnlInstance", "acquireASUSCNNWTokenByRefreshToken res = " + result);
        return result;
    }

    public synchronized int acquireAsusNwToken(String deviceId, String systemSerialNumber, HashMap resultParams) {
        int result = AAEWebAPI.acquireOAuthToken(NatnlConfig.hostAuth, deviceId, systemSerialNumber, resultParams);
        Log.d("AppGlobalNatnlInstance", "acquireASUSNWToken res = " + result);
        return result;
    }

    public synchronized int acquireAsusNwTokenByRefreshToken(String refreshToken, String clientId, HashMap resultParams) {
        int result = AAEWebAPI.acquireTokenByRefresh(NatnlConfig.hostAuth, refreshToken, clientId, resultParams);
        Log.d("AppGlobalNatnlInstance", "acquireASUSNWTokenByRefreshToken res = " + result);
        return result;
    }

    public synchronized int asusVipBinding(String user_id, String user_device_id, String oAuthType, String service_key, String receipt_data, String token_id, HashMap resultParam) {
        int result = this.ensureServiceArea("", "", "", user_id, user_device_id);
        if(result != 0) {
            return result;
        } else {
            String serviceArea = this.getServiceArea();

            if(serviceArea.equals("")) {
                Log.d("AppGlobalNatnlInstance", "Fail to query DM user ticket because mServicearea is empty");
                return -102;
            } else {
                // useDevServer starts true, so VIP calls go to the fixed dev host. A non-empty
                // service area is still required first.
                if(useDevServer) {
                    serviceArea = NatnlConfig.hostDevWeb;
                }

                result = AAEWebAPI.bindVipAccount(serviceArea, user_id, oAuthType, service_key, receipt_data, token_id, resultParam);
                Log.d("AppGlobalNatnlInstance", "asusVipBinding res = " + result);
                return result;
            }
        }
    }

    /**
     * Forces the global host and service area pair. Returns false when both already hold those
     * values.
     */
    public boolean resetServerConfig() {
        String serverHost = NatnlConfig.hostSpWeb;
        String serviceArea = NatnlConfig.hostSgWeb001;
        if (NatnlConfig.hostSpWebAlt.equals(serverHost) && NatnlConfig.serviceArea.equals(serviceArea)) {
            return false;
        }
        NatnlConfig.hostSpWebAlt = serverHost;
        NatnlConfig.serviceArea = serviceArea;
        return true;
    }

    /**
     * For a CN locale, only a non-empty OAuth type outside globalOAuthTypes selects the CN pair.
     * Every other case selects the global pair.
     */
    public boolean changeServerByOAuthType(String oAuthType) {
        String baseWebApi;
        String serviceArea;

        Locale current = Locale.getDefault();
        String currentCountry = current.getCountry();

        // Check if the current country is China
        if (currentCountry.equals("CN")) {
            Log.i("AppGlobalNatnlInstance", "changeServerByOAuthType: Detected CN region");

            // Check if it's a global OAuth type
            boolean isGlobalOAuth = globalOAuthTypes.contains(oAuthType);

            // Use global server only for specific OAuth types (Google, Facebook, ASUS)
            if (!oAuthType.isEmpty() && !isGlobalOAuth) {
                // For other OAuth types, use China server
                baseWebApi = NatnlConfig.hostSpWebCn;
                serviceArea = NatnlConfig.hostSgWeb086;
                Log.i("AppGlobalNatnlInstance", "changeServerByOAuthType: Using CN server for other OAuth types");
            } else {
                // For Google/Facebook/ASUS OAuth or empty, use global server
                baseWebApi = NatnlConfig.hostSpWeb;
                serviceArea = NatnlConfig.hostSgWeb001;
                Log.i("AppGlobalNatnlInstance", "changeServerByOAuthType: Using Global server for Google/Facebook/ASUS OAuth");
            }
        } else {
            // Not CN region, always use global server
            baseWebApi = NatnlConfig.hostSpWeb;
            serviceArea = NatnlConfig.hostSgWeb001;
            Log.i("AppGlobalNatnlInstance", "changeServerByOAuthType: Using Global server for non-CN region");
        }

        // Check if server has changed
        if (NatnlConfig.hostSpWebAlt.equals(baseWebApi) && NatnlConfig.serviceArea.equals(serviceArea)) {
            return false;
        }

        // Update server configuration
        NatnlConfig.hostSpWebAlt = baseWebApi;
        NatnlConfig.serviceArea = serviceArea;
        Log.i("AppGlobalNatnlInstance", "changeServerByOAuthType: Server updated!");
        return true;
    }

    public synchronized int resolveCalleeInfo(CalleeInfo cInfo) {
        // Whole seconds, to match the unit of deviceticketexpiretime that is stored into
        // cInfo.timestamp.
        long timeNow = System.currentTimeMillis()/1000;
        // The customer id is the upper-cased peerId plus a fixed domain suffix.
        String cusId = cInfo.peerId.toUpperCase() + "@tunnel-service.example";
        String serviceArea = this.getServiceArea();
        String accessToken = "";
        // The token is the upper-cased md5 of peerId, so the same peer always maps to the same
        // value.
        String asusToken = NatnlHelper.md5(cInfo.peerId).toUpperCase();
        String deviceId = cInfo.userAccount;
        String deviceTicket = cInfo.deviceModel;

        String paramAccessToken = cInfo.sessionKey;
        long selectPaser = cInfo.timestamp;
        int initAAEInfoResult = ensureServiceArea(accessToken, cusId, asusToken, deviceId, deviceTicket);
        if (initAAEInfoResult != 0) {
            return -101;
        }
        HashMap resultParam = new HashMap();
        // Login is redone when the helper reports AAE disabled, when no session key is cached, or
        // when the cached expiry is zero or already past. Expiry is in seconds, so an expiry of
        // 500 against a timeNow of 600 forces a new login.
        if (!helper.isAaeEnabled()
                || paramAccessToken.equals("")
                || selectPaser == 0
                || selectPaser < timeNow) {
            // log in first, then pass the login result to the helper
            int loginResult = login(cusId, asusToken, deviceId, deviceTicket, resultParam);
            if (loginResult == 10) {
                // on error 10, look up the service area again and retry the login
                NatnlConfig.serviceArea = "";
                if (ensureServiceArea(accessToken, cusId, asusToken, deviceId, deviceTicket) != 0) {
                    return -101;
                }

                if (login(cusId, asusToken, deviceId, deviceTicket, resultParam) != 0) {
                    return -102;
                }
            } else if (loginResult != 0) {
                return -102;
            }

            try {
                initAAEInfoResult = helper.initialize(resultParam);
                Log.d("AppGlobalNatnlInstance", "initAAEInfo = " + initAAEInfoResult);
            } catch (Exception e) {
                return -105;
            }
            if (initAAEInfoResult != 0) {
                return -105;
            }

            // The ticket and its expiry are written back into cInfo so the next call on the same
            // object can skip the login while the ticket is still valid.
            paramAccessToken = (String) resultParam.getOrDefault("deviceticket", "");
            selectPaser = Long.parseLong((String) resultParam.getOrDefault("deviceticketexpiretime", "0"));
            cInfo.sessionKey = paramAccessToken;
            cInfo.timestamp = selectPaser;
        }

        resultParam.clear();
        ArrayList apiDeviceList = new ArrayList();
        // list profile with cInfo's cusId and ticket
        if (!deviceId.equals("")) {
            cusId = deviceId;
        }
        int listProfileResult = AAEWebAPI.listProfile(serviceArea, cusId, "", paramAccessToken, apiDeviceList);
        // A result of 99 gets exactly one retry after a one-second pause. A second 99 falls
        // through to the check below and gives -103.
        if (listProfileResult == 99) {
            Log.d("AppGlobalNatnlInstance", "AAEWebAPI.Listprofile = " + listProfileResult + " and will try again");
            try {
                Thread.sleep(1000);
            } catch (Exception e) {}
            listProfileResult = AAEWebAPI.listProfile(serviceArea, cusId, "", paramAccessToken, apiDeviceList);
        }
        Log.d("AppGlobalNatnlInstance", "AAEWebAPI.Listprofile = " + listProfileResult);
        // Both 0 and 3 go on to scan the returned list. Any other code becomes -103.
        if (listProfileResult != 0 && listProfileResult != 3) {
            return -103;
        }
        try {
            // After a match this holds the matched entry's parsed description, because the loop
            // breaks right after parsing it.
            JSONObject apiDeviceDesc = null;
            Boolean findInList = false;
            for (Object device: apiDeviceList) {
                HashMap deviceInfo = (HashMap) device;
                String devId = (String)deviceInfo.getOrDefault("deviceid", "");
                String devDesc = (String)deviceInfo.getOrDefault("devicedesc", "");
                String devHost = (String)deviceInfo.getOrDefault("deviceip", "");
                // Entries with an empty description are skipped. An entry with a mac in its
                // description matches on peerId; one without matches its device id against
                // peerName. The first match wins.
                if(!devDesc.isEmpty()) {
                    apiDeviceDesc = new JSONObject(devDesc);
                    String varMac = apiDeviceDesc.optString("mac", "");
                    String devAccessToken = apiDeviceDesc.optString("coordinate", "");
                    if (!varMac.isEmpty()) {
                        if (cInfo.peerId.equals(varMac)) {
                            findInList = true;
                            cInfo.peerName = devId;
                            cInfo.serverHost = devHost;
                            cInfo.token = devAccessToken;
                            resultParam = deviceInfo;
                            break;
                        }
                    } else {
                        // no MAC in the description, so match the peerName with the device id
                        if (cInfo.peerName.equals(devId)) {
                            findInList = true;
                            cInfo.serverHost = devHost;
                            cInfo.token = devAccessToken;
                            resultParam = deviceInfo;
                            break;
                        }
                    }
                }
            }

            // 3 means no entry in the list matched this peer.
            if (!findInList) {
                // can't find the device in the list
                return 3;
            } else {
                // A description with public set to 1 returns 11 right after copying ddns_name and
                // https_port. The device status checks below are skipped.
                if (apiDeviceDesc.has("public") && apiDeviceDesc.getInt("public") == 1) {
                    if (apiDeviceDesc.has("ddns_name")) {
                        cInfo.region = apiDeviceDesc.getString("ddns_name");
                    }

                    if (apiDeviceDesc.has("https_port")) {
                        cInfo.ipAddress = apiDeviceDesc.getString("https_port");
                    }
                    return 11;
                }

                String devStatus = (String)resultParam.getOrDefault("devicestatus", "0");
                // Only a devicestatus of 2 goes on. A missing status defaults to "0" and yields
                // 16. A non-numeric status throws and ends in -104.
                if (!(Integer.valueOf(devStatus) != 2)) {
                    try {
                        String deviceName = (String) resultParam.getOrDefault("devicename", "");
                        if (!deviceName.equals("ASUS-Router")) {
                            return 0;
                        }
                        if (apiDeviceDesc.has("aae_enable")) {
                            int aae_enable = apiDeviceDesc.getInt("aae_enable");
                            // The connection mask and aae_enable must share at least one set bit.
                            // For example, a mask of 2 and aae_enable of 1 share none, so the
                            // method returns 0 and leaves peerName unchanged.
                            if ((NatnlConfig.maxConnections & aae_enable) <= 0) {
                                Log.i("AppGlobalNatnlInstance", "AAEWebAPI check aae_enable = " + aae_enable + " and skip");
                                return 0;
                            }
                        }
                        String tnlver = "";
                        if (apiDeviceDesc.has("tnlver")) {
                            tnlver = apiDeviceDesc.getString("tnlver");
                        }
                        if (tnlver == "") {
                            return 0;
                        }
                        // peerName is replaced only after every check above has passed. The early
                        // returns of 0 keep the value set during matching.
                        String devId = (String) resultParam.getOrDefault("deviceid", "");
                        if (!devId.equals("")) {
                            cInfo.peerName = devId;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // OK
                    return 0;
                } else {
                    Log.d("AppGlobalNatnlInstance", "Device is offline, devicestatus = " + devStatus);
                    return 16;
                }
            }

        } catch (Exception e) {
            // Parse or cast failures while reading the list end here and return -104.
            Log.e("AppGlobalNatnlInstance","exception="+e.getMessage());
            e.printStackTrace();
        }

        return -104;
    }

    /**
     * After release, the tunnel methods return -1, false or null until initialize creates a new
     * helper.
     */
    public void releaseHelper() {
        NatnlHelper current;
        if((current = this.helper) != null) {
            current.release();
            this.helper = null;
        }
    }

    /**
     * The tokens fill service_id, service_key and user_id in the service area lookup. The map is
     * cleared before the exchange.
     */
    public synchronized int registerUser(String oAuthType, String accessToken, String refreshToken, String asus_token, HashMap resultParam) {
        int result = this.ensureServiceArea(accessToken, refreshToken, asus_token, "", "");
        if (result != 0) {
            return result;
        } else {
            String deviceMacAddress = this.getFormattedWifiMac();
            resultParam.clear();
            String appID = this.getServiceArea();
            return AAEWebAPI.exchangeDmTicket(appID, oAuthType, accessToken, refreshToken, asus_token, deviceMacAddress, "android-app", "0001", "13", "1", NatnlConfig.retryLimit, resultParam);
        }
    }

    public String getServiceArea() {
        return NatnlConfig.serviceArea;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    /**
     * A failed login result is returned unchanged. The deviceid and deviceticket from the login
     * become "" when absent and are passed to the certificate call.
     */
    public synchronized int getAwsCertificate(String accessToken, String asusToken, boolean forceUpate, HashMap resultParams) {
        String serviceArea = this.getServiceArea();
        if(serviceArea.equals("")) {
            Log.d("AppGlobalNatnlInstance", "Fail to getAWSCertificate because mServicearea is empty");
            return -102;
        } else {
            resultParams.clear();
            int result = getInstance().login("", "", accessToken, asusToken, resultParams);
            if(result == 0) {
                String asusTokenA = "";
                String oauthNameA = "";
                if(resultParams.get("deviceid") != null) {
                    asusTokenA = (String)resultParams.get("deviceid");
                }

                if(resultParams.get("deviceticket") != null) {
                    oauthNameA = (String)resultParams.get("deviceticket");
                }

                result = AAEWebAPI.getAwsCertificate(serviceArea, accessToken, asusToken, asusTokenA, oauthNameA, forceUpate, resultParams);
                Log.d("AppGlobalNatnlInstance", "getAWSCertificate res = " + result);
                return result;
            } else {
                return result;
            }
        }
    }

    public synchronized int getAsusVipBoundInfo(String deviceId, String systemSerialNumber, String oAuthType, String accountOAuthId, HashMap resultParams) {
        int result = this.ensureServiceArea("", "", "", deviceId, systemSerialNumber);
        if(result != 0) {
            return result;
        } else {
            String serviceArea = this.getServiceArea();
            if(serviceArea.equals("")) {
                Log.d("AppGlobalNatnlInstance", "Fail to query DM user ticket because mServicearea is empty");
                return -102;
            } else {
                if(useDevServer) {
                    serviceArea = NatnlConfig.hostDevWeb;
                }

                result = AAEWebAPI.getVipBoundInfo(serviceArea, deviceId, oAuthType, accountOAuthId, resultParams);
                Log.d("AppGlobalNatnlInstance", "getAsusVipBoundInfo res = " + result);
                return result;
            }
        }
    }

    public int getHelperVersion() {
        int version = NatnlHelper.findFreePort();
        return version;
    }


    /**
     * Returns null when the helper is missing or not initialized.
     */
    public synchronized CalleeInfo getCalleeInfo(String calleeName) {
        if (this.helper == null) {
            return null;
        } else if (!this.helper.isInitialized()) {
            return null;
        } else {
            return this.helper.findTunnel(calleeName);
        }
    }

    public String getWifiMac() {
        return this.wifiMac;
    }

    /**
     * An empty MAC stays empty instead of being hashed. Otherwise the MAC is sent as its
     * upper-cased md5.
     */
    public String getFormattedWifiMac() {
        return this.wifiMac.equals("")?"":NatnlHelper.md5(this.wifiMac).toUpperCase();
    }

    public NatnlHelper getHelper() {
        return this.helper;
    }

    public String getServerHost() {
        return NatnlConfig.hostSpWebAlt;
    }

    /**
     * The service area is fetched at most once. While NatnlConfig.serviceArea is non-empty, this
     * returns 0 with no request. Any failed lookup becomes -101, and on success the "servicearea"
     * value is cached globally.
     */
    public synchronized int ensureServiceArea(String service_id, String service_key, String user_id, String user_device_id, String user_device_ticket) {
        int result = 0;
        String serviceArea = this.getServiceArea();
        HashMap resultParams = new HashMap();
        if (!serviceArea.isEmpty()) {
            return 0;
        } else {
            result = AAEWebAPI.getServiceArea(service_id, service_key, user_id, user_device_id, user_device_ticket, resultParams);
            Log.d("AppGlobalNatnlInstance", "getServiceArea res = " + result);
            if(result != 0) {
                return -101;
            } else {
                serviceArea = (String)resultParams.get("servicearea");
                NatnlConfig.serviceArea = serviceArea;
                Log.d("AppGlobalNatnlInstance", "getServiceArea mServicearea = " + serviceArea);
                return result;
            }
        }
    }
}
