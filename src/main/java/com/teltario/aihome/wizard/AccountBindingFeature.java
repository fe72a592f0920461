/*
 * Binds a signed-in cloud account to routers and keeps the account's cloud tickets current. Every
 * cloud call goes through the AppGlobalNatnlInstance singleton, and every router call goes through
 * ASDevice methods. A full binding runs exchangeDMTicketForApp (OAuth token to cusid, refresh
 * ticket and user ticket), then updateDMTicketForFW (tickets issued against a hash of the router
 * MAC), then setupFWAccountBinding, which pushes the tickets to the router and polls until it
 * reports bound. Other entry points refresh tickets, log in to list the account's cloud devices,
 * turn those records into ASDevice objects held by AiHomeEngine, and remove or delete the account.
 * The async methods report failure by throwing a RuntimeException, often with a numeric code
 * string as its message, and they mutate the passed ASAccount and ASDevice in place.
 */
package com.teltario.aihome.wizard;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.teltario.aihome.R;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASRouterProfile;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.CategorizeAppFeature;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.teltario.natnl.NatnlHelper;
import com.valvibex.DUTUtil.DUTUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder of static helpers only; apart from the two login-type arrays it keeps no fields, so all
 * state lives in the ASAccount, ASDevice and AiHomeEngine objects passed in.
 */
public class AccountBindingFeature {
    /**
     * Reads the default display's metrics through the activity's window manager and multiplies the
     * density factor by 72; a density of 2.0 gives 144.0. A live Activity is needed because the
     * window manager comes from it.
     */
    public static float getPointToPixelScale(Activity fragment) {
        //get Screen size
        DisplayMetrics dm = new DisplayMetrics();
        fragment.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.density * 72;
    }

    /**
     * Asks the cloud for a refresh ticket, using the cusid and the current user ticket. It returns
     * newcreated_userrefreshticket only when the call returns 0 and that key is present; any other
     * result or a missing key yields the empty string, never null, which is why callers test with
     * isEmpty().
     */
    public static String queryDMUserRefreshTicket(String cusId, String userTicket) {
        AppGlobalNatnlInstance appGlobalNatnlInstance = AppGlobalNatnlInstance.getInstance();
        // The native call fills this map with named outputs; a new map per call keeps values from
        // earlier calls out of the result.
        HashMap<String, String> output = new HashMap<>();
        int result = appGlobalNatnlInstance
                        .refreshDmUserTicket(cusId, userTicket, output);
        Log.d("AiHome", "AccountBindingFeature - queryDMUserRefreshTicket result : " + result);
        if (result == 0) {
            String refreshTicket = output.get("newcreated_userrefreshticket");
            if (refreshTicket != null) {
                return refreshTicket;
            }
        }
        return "";
    }

    /**
     * Trades a refresh ticket for a user ticket tied to the given mac string. Result 0 with a
     * userticket key returns that ticket; otherwise the empty string. The refresh ticket is the
     * first parameter here but the third argument of queryDmTicket, so keep the order straight
     * when changing either call.
     */
    public static String queryDMUserTicket(String refreshTicket, String cusId, String userTicket, String mac) {
        HashMap<String, String> output = new HashMap<>();
        int result = AppGlobalNatnlInstance.getInstance()
                .queryDmTicket(cusId, userTicket, refreshTicket, mac, output);
        Log.d("AiHome", "AccountBindingFeature - queryDMUserTicketByRefreshTicket result : " + result);
        if (result == 0) {
            String newTicket = output.get("userticket");
            if (newTicket != null) {
                return newTicket;
            }
        }
        return "";
    }

    /**
     * Produces {refreshTicket, userTicket} for the router, in the order setupFWAccountBinding
     * reads them. The two cloud requests run one after the other on a pool thread. An empty
     * refresh ticket fails the future with 13001, and an empty user ticket fails it with 13003.
     * The account itself is never written here, so its own tickets stay as they were.
     */
    public static CompletableFuture updateDMTicketForFW(ASAccount account, String deviceMac) {
        // Hashed once on the calling thread and captured by the supplier; this lowercase hash, not
        // the raw MAC, is what queryDMUserTicket receives as its mac argument.
        String mac = NatnlHelper.md5(deviceMac).toLowerCase();

        return CompletableFuture.supplyAsync(new Supplier<String[]>() {
            @Override
            public String[] get() {
                String refreshTicket = AccountBindingFeature.queryDMUserRefreshTicket(account.cusId, account.userTicket);
                // An empty string is the only failure signal, since queryDMUserRefreshTicket never
                // returns null.
                if(refreshTicket.isEmpty()) {
                    Log.d("AiHome", "updateDMTicketForFW - queryDMUserRefreshTicket exception");
                    throw new RuntimeException(String.valueOf(13001));
                }

                String newUserTicket = AccountBindingFeature.queryDMUserTicket(
                        refreshTicket, account.cusId, account.userTicket, mac);
                if(newUserTicket.isEmpty()) {
                    Log.d("AiHome", "updateDMTicketForFW - queryDMUserTicketByRefreshTicket exception");
                    throw new RuntimeException(String.valueOf(13003));
                }

                // Index 0 is the refresh ticket and index 1 the user ticket; setupFWAccountBinding
                // depends on this order.
                String[] resultArray = {refreshTicket, newUserTicket};

                return resultArray;
            }
        });
    }

    /**
     * Signs the app in to the cloud with an OAuth token and secret. exchangeDMTicket switches the
     * server for the auth type, registers the user and returns cusid plus refresh ticket.
     * queryDMUserTicket then issues a user ticket against the phone's formatted Wi-Fi MAC, with an
     * empty old user ticket. Failure of the first step fails the future with 13010, and failure of
     * the second with 13002.
     */
    public static CompletableFuture<ASAccount> exchangeDMTicketForApp(ASAccount account, String oauthToken, String oauthSecret) {
        return CompletableFuture.supplyAsync(() -> {
            String[] dmArray = exchangeDMTicket(account.authType, oauthToken, oauthSecret);
            if (dmArray == null) {
                Log.d("AiHome", "exchangeDMTicketForApp - exchangeDMTicket exception");
                throw new RuntimeException(String.valueOf(13010));
            }

            // exchangeDMTicket returns its array as {cusid, refreshTicket}.
            String cusid = dmArray[0];
            String refreshTicket = dmArray[1];
            String newUserTicket = queryDMUserTicket(refreshTicket, cusid, "", AppGlobalNatnlInstance.getInstance().getFormattedWifiMac());
            if(newUserTicket.isEmpty()) {
                Log.d("AiHome", "exchangeDMTicketForApp - queryDMUserTicketByRefreshTicket exception");
                throw new RuntimeException(String.valueOf(13002));
            }

            // Written only after both remote steps succeeded, so a failed exchange leaves the
            // account's cusId and tickets as they were.
            account.cusId = cusid;
            account.userTicket = newUserTicket;
            account.refreshTicket = refreshTicket;

            return account;
        });
    }

    /**
     * Pushes the account's cloud tickets to the router and waits for it to confirm binding.
     * dmTickets must be {refreshTicket, userTicket} as built by updateDMTicketForFW. Steps: write
     * binding data, wait 2 s, switch to HTTPS and sign in again when httpEnable is "0", wait 20 s,
     * poll binding status up to 5 times, then wait for the description update and read the remote
     * connection state. Worst case is about 2 + 3 + 20 + 10 = 35 s plus 30 s of description
     * polling, all on a pool thread.
     */
    public static CompletableFuture setupFWAccountBinding(ASAccount account,
                                                          ASDevice device,
                                                          String[] dmTickets) {
        return CompletableFuture.supplyAsync(()->{
            JSONObject jsonData = new JSONObject();
            // Either assigned inside the try or the method leaves through the throw in the catch,
            // so the check after the block always sees a value.
            boolean isSetBindingDataSucc;

            //QQ and WeChat accounts use the union id as account id.
            if (account.authType.equals(NatnlConfig.AUTH_TYPE_QQ)
                    || account.authType.equals(NatnlConfig.AUTH_TYPE_WECHAT)) {
                Log.d("AiHome", "setupFWAccountBinding - Using UnionID as account ID while login QQ or wechat account.");
                // This overwrites oauthAccountId on the shared account object, so the change lasts
                // beyond this request; the value is then sent as user_email.
                account.oauthAccountId = account.oauthUnionId;
            }

            try {
                // An array shorter than two throws ArrayIndexOutOfBoundsException, which this
                // catch does not handle, so the future fails with that exception.
                String refreshTicket = dmTickets[0];
                String userTicket = dmTickets[1];

                jsonData.put("auth_type", account.authType);
                jsonData.put("cusid", account.cusId);
                jsonData.put("user_email", account.oauthAccountId);
                jsonData.put("refresh_ticket", refreshTicket);
                jsonData.put("user_ticket", userTicket);
                // Sends the server host and service area currently chosen in the global instance,
                // which exchangeDMTicket may have changed through changeServerByOAuthType.
                jsonData.put("aae_portal", AppGlobalNatnlInstance.getInstance().getServerHost());
                jsonData.put("aae_area", AppGlobalNatnlInstance.getInstance().getServiceArea());

                ASCommit commit = new ASCommit();
                // The router's answer is a boolean; false leads to error 13006 just below.
                isSetBindingDataSucc = device.setOAuthBindingData(commit, jsonData);
                Log.d("AiHome", "AccountBindingFeature - setOAuthBindingData");
            } catch (JSONException e) {
                Log.d("k99","AccountBindingFeature - getUpdateDMTicketToFWFuture exception", e);
                throw new RuntimeException("setOAuthBindingData json exception");
            }
            if(!isSetBindingDataSucc){
                throw new RuntimeException(String.valueOf(13006));
            }

            try{
                // Waits 2 s after the binding data is accepted before the router's HTTP settings
                // are touched; an interrupt is only logged and the flow goes on.
                TimeUnit.SECONDS.sleep(2);
            }catch(InterruptedException e) {
                Log.d("k99","AccountBindingFeature - before setRemoteConnection sleep exception", e);
            }

            if(device.httpEnable.equals("0")) {//HTTPS not enabled: enable it, restart the service and sign in again.
                boolean isSetRemoteSucc;
                JSONObject jsonData2 = new JSONObject();
                try {
                    // Writes http_enable "2" and LAN HTTPS port 8443; the same port is used below
                    // when the connection is rebuilt.
                    jsonData2.put("http_enable", "2");
                    jsonData2.put("https_lanport", "8443");
                    ASCommit commit = new ASCommit();
                    commit.request = jsonData2;
                    isSetRemoteSucc = device.setHttpProtocol(commit);
                } catch (JSONException e) {
                    Log.d("AiHome", "AccountBindingFeature - setHttpProtocol exception", e);
                    throw new RuntimeException("setHttpProtocol json exception");
                }
                // Fails with 13007 before any restart or sign-in is tried.
                if(!isSetRemoteSucc){
                    throw new RuntimeException(String.valueOf(13007));
                }

                ASCommit commit4 = new ASCommit();
                // The restart result is only logged; a failed restart does not stop the flow, and
                // the sign-in below decides success.
                boolean opSuccess = device.restartService(commit4);
                Log.d("AiHome", "AccountBindingFeature - restartService result : " + opSuccess);

                try{
                    TimeUnit.SECONDS.sleep(3);
                }catch(InterruptedException e) {
                    Log.d("k99","AccountBindingFeature - before signIn sleep exception", e);
                }
                // The connection is moved to https on 8443, and token, cookie and session id are
                // cleared, so signIn starts without the old session values.
                device.port = 8443;
                device.protocol = "https";
                device.token = "";
                device.cookie = "";
                device.sessionId = "";
                ASCommit commit5 = new ASCommit();
                boolean isAssignSuccess = device.signIn(commit5);
                Log.d("AiHome", "AccountBindingFeature - signIn");
                if(!isAssignSuccess){
                    throw new RuntimeException("signIn exception");
                }
            }

            //get binding status
            boolean op1Success = false;
            try{
                // The fixed 20 s wait plus the 2 s sleep at the top of each pass means the first
                // status read comes about 22 s after this point.
                TimeUnit.SECONDS.sleep(20);
            }catch(InterruptedException e) {
                Log.d("k99", "AccountBindingFeature - before getOAuthBindingStatus sleep exception", e);
            }
            // Stops at the first successful reply with bindingStatus 2. Otherwise op1Success and
            // device.bindingStatus keep the values from the fifth attempt, and the check after the
            // loop uses those.
            for(int i=0; i<5; i++) {
                try{
                    TimeUnit.SECONDS.sleep(2);
                }catch(InterruptedException e) {
                    Log.d("AiHome", "AccountBindingFeature - getOAuthBindingStatus sleep exception", e);
                }

                ASCommit commit2 = new ASCommit();
                op1Success = device.getOAuthBindingStatus(commit2);
                Log.d("k99", "AccountBindingFeature - getOAuthBindingStatus count : " + i);
                if(op1Success && device.bindingStatus == 2) {//get binding status from FW success, before that in progressing
                    Log.d("AiHome", "AccountBindingFeature - getOAuthBindingStatus OK.");
                    break;
                }
            }
            //finish binding and store binding result
            if(op1Success && device.bindingStatus == 2) {
                //wait for the AAE AWSIoT device description to be updated
                for (int i = 0; i < 10; i++) {//loop 10 times, total 30 sec
                    // Each pass sleeps 3 s before querying, and the loop ends early only on a
                    // successful read with commit3.result equal to "1". If all 10 passes miss, the
                    // flow continues, so the description update is waited for but not required.
                    try {
                        TimeUnit.SECONDS.sleep(3);
                    } catch (InterruptedException e) {
                        Log.d("AiHome", "AccountBindingFeature - getDeviceDescUpdated sleep exception", e);
                    }

                    ASCommit commit3 = new ASCommit();
                    boolean isGetUpdateSuccess = device.getAaeAWSIoTDescUpdatedStatus(commit3);
                    Log.i("AiHome", "AccountBindingFeature - getAaeAWSIoTDescUpdatedStatus count : " + i);
                    if (isGetUpdateSuccess && "1".equals(commit3.result)) {//Be updated
                        Log.d("AiHome", "AccountBindingFeature - AAE AWSIoT desc updated OK.");
                        break;
                    }
                }
                // Unlike the description poll, this read is required: failure fails the whole
                // binding even though the router already reports bound. On success the device is
                // marked remote-enabled and records the account's cusId in boundCusId, the field
                // removeAccountDevices later matches on.
                ASCommit commit4 = new ASCommit();
                boolean isGetRemoteSuccess = device.getRemoteConnection(commit4);
                if(isGetRemoteSuccess) {
                    device.remoteConnectionEnabled = true;
                    device.boundCusId = account.cusId;
                } else {
                    throw new RuntimeException("getRemoteConnection exception");
                }

                // Completes the future with Boolean true; the return type is a raw
                // CompletableFuture, so callers must cast the value.
                return true;
            } else {
                // Failure path: the bindingStatusMessage left by the last poll is parsed for a
                // more specific code; if none applies, the generic exception at the end is thrown.
                String status = device.bindingStatusMessage;
                if(!status.isEmpty()) {
                    //status format : [api=xxx][curl=xxx][aae=xxx]
                    Pattern r = Pattern.compile("\\[(.*)\\]\\[(.*)\\]\\[(.*)\\]");
                    Matcher m = r.matcher(status);
                    // The pattern fixes groupCount at 3, so the deciding test is matches(), which
                    // needs the whole string to be three bracketed fields.
                    if (m.matches() && m.groupCount() == 3) {
                        // replace strips the key prefix, turning "api=login" into "login".
                        String api = m.group(1).replace("api=", "");
                        String curl = m.group(2).replace("curl=", "");
                        String aae = m.group(3).replace("aae=", "");

                        // Only api "login" yields specific codes: a curl field other than exactly
                        // "0 (Success)" gives 13008, otherwise an aae field other than that text
                        // gives 13009. Other api values, or success in both fields, fall through
                        // to the generic exception.
                        if(api.equals("login") ) {
                            if(!curl.equals("0 (Success)")) {
                                Log.d("AiHome", "GetBindingStatus, login, curl fail: " + curl);
                                throw new RuntimeException(String.valueOf(13008));
                            } else if (!aae.equals("0 (Success)")) {
                                Log.d("AiHome", "GetBindingStatus, login, aae fail: " + aae);
                                throw new RuntimeException(String.valueOf(13009));
                            }
                        }

                    }
                }

                throw new RuntimeException("getOAuthBindingStatus exception");
            }
        });
    }

    /**
     * Registers the user with the cloud for the given auth type and returns {cusid,
     * refreshTicket}. It returns null when the call result is not 0 or either value is missing.
     * Before registerUser it switches the shared global instance's server for authType, and that
     * switch is not undone here.
     */
    public static String[] exchangeDMTicket(String authType, String oauthToken, String oauthSecret) {
        AppGlobalNatnlInstance appGlobalNatnlInstance = AppGlobalNatnlInstance.getInstance();
        HashMap<String, String> output = new HashMap<>();
        appGlobalNatnlInstance.changeServerByOAuthType(authType);
        int result = appGlobalNatnlInstance
                .registerUser("com.teltario.aihome", authType, oauthToken, oauthSecret, output);
        Log.d("k99", "AccountBindingFeature - exchangeDMTicket result : " + result);
        if (result == 0) {
            String cusid = output.get("cusid");
            String refreshTicket = output.get("userrefreshticket");

            if (cusid != null && refreshTicket != null) {
                String[] array = {cusid, refreshTicket};
                return array;
            } else {
                // Logs 13011 but still returns null, so exchangeDMTicketForApp reports this case
                // as 13010.
                Log.d("AiHome", "AccountBindingFeature - exchangeDMTicket error code : 13011");
            }
        }
        return null;
    }

    /**
     * Replaces the list's contents with one of the two static arrays. In extended mode the copy
     * loses its AUTH_TYPE_FACEBOOK and AUTH_TYPE_GOOGLE entries, leaving the other four in array
     * order. Normal mode keeps all four entries of loginTypes. The list must be mutable, since it
     * is cleared and added to.
     */
    public static void fillLoginTypes(List loginTypeStrings, boolean bExtendLoginTyps) {
        loginTypeStrings.clear();
        if (bExtendLoginTyps) {
            // addAll copies the elements out of the Arrays.asList view, so the removals below
            // change only the caller's list and never the shared static array.
            loginTypeStrings.addAll(Arrays.asList(extendedLoginTypes));
            loginTypeStrings.remove(NatnlConfig.AUTH_TYPE_FACEBOOK);
            loginTypeStrings.remove(NatnlConfig.AUTH_TYPE_GOOGLE);
        } else {
            loginTypeStrings.addAll(Arrays.asList(loginTypes));
        }
    }
    /**
     * Fills the list as fillLoginTypes does, keeps at most maxCount - 1 entries and always appends
     * "other" last. Example: normal mode with maxCount 3 gives the first two entries of loginTypes
     * then "other"; with maxCount 5 all four fit and "other" makes five. A maxCount of 0 makes
     * threshold -1, and subList(0, -1) throws.
     */
    public static void fillLoginTypesLimited(List loginTypeStrings, int maxCount, boolean bExtendLoginTyps) {
        fillLoginTypes(loginTypeStrings, bExtendLoginTyps);

        final String key = "other";
        int threshold = maxCount - 1; // make room for the other option
        if (threshold < loginTypeStrings.size()) {
            // The sublist is a view of the list about to be cleared, so it is copied into a new
            // ArrayList first; clearing without the copy would empty the view too.
            List modifiedList = new ArrayList(loginTypeStrings.subList(0, threshold));
            loginTypeStrings.clear();
            loginTypeStrings.addAll(modifiedList);
        }
        loginTypeStrings.add(key);
    }

    /**
     * Maps a login type to its label string resource. The first test uses contains rather than
     * equals, so any string containing that literal gets that label; the other branches need an
     * exact match. Unknown types return 0, which Android never uses as a resource id, so callers
     * must check for it before loading the string.
     */
    public static int getLoginTypeStringRes(String str) {
        if (str.contains("ASUS")) {
            return R.string.aihome_login_asus_account;
        } else if (str.equals(NatnlConfig.AUTH_TYPE_FACEBOOK)) {
            return R.string.aihome_login_facebook_account;
        } else if (str.equals(NatnlConfig.AUTH_TYPE_GOOGLE)) {
            return R.string.aihome_login_google_account;
        } else if (str.equals(NatnlConfig.AUTH_TYPE_WECHAT)) {
            return R.string.aihome_login_wechat_account;
        } else if (str.equals(NatnlConfig.AUTH_TYPE_QQ)) {
            return R.string.aihome_login_qq_account;
        } else if (str.equals(NatnlConfig.AUTH_TYPE_YAHOO)) {
            return R.string.aihome_login_yahoo_account;
        } else {
            return 0;
        }
    }
    /**
     * Login types for normal mode, in display order.
     */
    public static final String[] loginTypes = {
            NatnlConfig.AUTH_TYPE_FACEBOOK,
            NatnlConfig.AUTH_TYPE_ASUS,
            NatnlConfig.AUTH_TYPE_GOOGLE,
            NatnlConfig.AUTH_TYPE_WECHAT,
    };
    /**
     * Source list for extended mode; fillLoginTypes removes AUTH_TYPE_FACEBOOK and
     * AUTH_TYPE_GOOGLE from its copy, so those two never reach the list in that mode.
     */
    public static final String[] extendedLoginTypes = {
            NatnlConfig.AUTH_TYPE_WECHAT,
            NatnlConfig.AUTH_TYPE_QQ,
            NatnlConfig.AUTH_TYPE_YAHOO,
            NatnlConfig.AUTH_TYPE_FACEBOOK,
            NatnlConfig.AUTH_TYPE_ASUS_EXTENDED,
            NatnlConfig.AUTH_TYPE_GOOGLE,
    };

    /**
     * Makes sure the account holds an unexpired device ticket. A stored device ticket is kept when
     * it is non-empty and its nonzero expire time is not before now. Otherwise cusId and
     * refreshTicket are required, the user ticket is renewed when empty, without expiry or
     * expired, and login yields a new device ticket. Every failure ends in 13002. Fields are
     * written as each step succeeds, so a failed login can leave a renewed user ticket on the
     * account.
     */
    static public CompletableFuture ensureValidDMTicket(ASAccount account) {
        return CompletableFuture.supplyAsync(()-> {
            if(account == null) {
                throw new RuntimeException("ensureValidDMTicket - account is null");
            }

            long currentTime = System.currentTimeMillis();
            // Expire times are compared in whole seconds since the epoch; for example
            // 1,700,000,123,456 ms becomes 1,700,000,123.
            currentTime = currentTime / 1000;

            boolean isSuccess = true;
            boolean isTicketValid = false;
            long expiredTime = 0;
            AppGlobalNatnlInstance appGlobalNatnlInstance = AppGlobalNatnlInstance.getInstance();
            HashMap<String, String> userOutput = new HashMap<>();
            HashMap<String, String> t0Output = new HashMap<>();

            if (!account.deviceTicket.isEmpty() && account.deviceTicketExpireTime != 0) {
                expiredTime = account.deviceTicketExpireTime;
                // The test uses >=, so a ticket whose expire time equals the current second still
                // counts as valid.
                if(expiredTime >= currentTime) {
                    isTicketValid = true;
                    Log.d("AiHome", "ensureValidDMTicket - deviceTicket is Valid");
                }
            }

            if (!isTicketValid) {
                // Starts nonzero so that skipping login after a failed user-ticket query falls
                // into the failure branch below.
                int loginResult = 1;

                if (account.cusId.isEmpty() || account.refreshTicket.isEmpty()) {
                    Log.d("AiHome", "ensureValidDMTicket - cusId or refreshTicket is empty");
                    throw new RuntimeException(String.valueOf(13002));
                }

                // The user ticket is reused only when it is non-empty and has a nonzero expire
                // time not earlier than now; any other case queries a new one.
                if (account.userTicket.isEmpty() || account.userTicketExpireTime == 0 || account.userTicketExpireTime < currentTime) {
                    String mac = appGlobalNatnlInstance.getFormattedWifiMac();
                    int result = appGlobalNatnlInstance
                            .queryDmTicket(account.cusId, account.userTicket, account.refreshTicket, mac, userOutput);
                    Log.d("AiHome", "ensureValidDMTicket - queryDMUserTicketByRefreshTicket result : " + result);

                    if (result == 0) {
                        String newTicket = userOutput.getOrDefault("userticket", "");
                        String ticketExpired = userOutput.getOrDefault("userticketexpiretime", "0");

                        if (!newTicket.isEmpty()) {
                            account.userTicket = newTicket;
                            // A non-numeric expire time makes Long.parseLong throw
                            // NumberFormatException, which fails the future with that exception
                            // instead of 13002.
                            account.userTicketExpireTime = Long.parseLong(ticketExpired);
                            // Cleared after use; this map is not read again in the method.
                            userOutput.clear();
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                }

                if (isSuccess) {
                    loginResult = appGlobalNatnlInstance
                            .login("", "", account.cusId, account.userTicket, t0Output);
                    Log.d("AiHome", "ensureValidDMTicket - login result : " + loginResult);
                }

                if (loginResult == 0) {
                    String deviceId = t0Output.getOrDefault("deviceid", "");
                    String ticket = t0Output.getOrDefault("deviceticket", "");
                    String expired = t0Output.getOrDefault("deviceticketexpiretime", "0");

                    if (!ticket.isEmpty()) {
                        // deviceId is stored even when it came back empty, as long as a device
                        // ticket was returned.
                        account.deviceId = deviceId;
                        account.deviceTicket = ticket;
                        account.deviceTicketExpireTime = Long.parseLong(expired);
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
            }

            if(!isSuccess) {//ticket refresh or login failed
                throw new RuntimeException(String.valueOf(13002));
            }

            return account;
        });
    }

    //Renews the user ticket with the refresh ticket and stores the new tickets in the account.
    public static CompletableFuture<ASAccount> refreshUserTicket(ASAccount account) {
        // Only result 1 is treated as an auth failure; for other nonzero results the method still
        // looks for a userticket output and fails only if it is missing. The refresh ticket is
        // replaced only when the reply carries a non-empty new one, so otherwise the old one is
        // kept.
        return CompletableFuture.supplyAsync(() -> {
            HashMap<String, String> userOutput = new HashMap<>();
            AppGlobalNatnlInstance appGlobalNatnlInstance = AppGlobalNatnlInstance.getInstance();

            int result = appGlobalNatnlInstance
                    .queryDmTicket(account.cusId, account.userTicket, account.refreshTicket,
                            appGlobalNatnlInstance.getFormattedWifiMac(), userOutput);
            Log.d("AiHome", "AccountBindingFeature - queryDMUserTicketByRefreshTicket - result : " + result);
            if (result == 1) {
                throw new RuntimeException("queryDMUserTicketByRefreshTicket AUTH_FAIL");
            }

            String newTicket = userOutput.get("userticket");
            if (newTicket == null) {
                throw new RuntimeException("userticket null");
            }
            account.userTicket = newTicket;
            // A missing expire time becomes 0, which ensureValidDMTicket treats as a ticket that
            // needs renewal.
            account.userTicketExpireTime = Long.parseLong(userOutput.getOrDefault("userticketexpiretime", "0"));

            String newRefreshTicket = userOutput.get("userrefreshticket");
            if (newRefreshTicket != null && !newRefreshTicket.equals("")) {
                Log.d("AiHome", "AccountBindingFeature - update refresh ticket");
                account.refreshTicket = newRefreshTicket;
            }

            return account;
        });
    }

    /**
     * Logs in to the cloud with cusId and user ticket, stores the returned device id and device
     * ticket with its expiry, then lists the account's devices with that device ticket and
     * replaces account.cloudDevices. Results 0 and 3 from updateAccountDevices are both accepted,
     * and any other result fails the future. On success the account becomes the engine's account
     * and is saved, so parseCloudDevices and classifyCloudDevices can read the fresh list
     * afterwards.
     */
    public static CompletableFuture<ASAccount> loginDMAndListProfile(ASAccount account) {
        return CompletableFuture.supplyAsync(() -> {
            AppGlobalNatnlInstance appGlobalNatnlInstance = AppGlobalNatnlInstance.getInstance();
            HashMap<String, String> t0Output = new HashMap<>();

            int result = appGlobalNatnlInstance
                    .login("", "", account.cusId, account.userTicket, t0Output);

            // Stays null when the login reply has no deviceticket; that null is then passed to
            // updateAccountDevices, and the account keeps its previous device ticket.
            String ticket = null;
            if(result == 0) {
                String deviceId = t0Output.get("deviceid");
                if(deviceId != null) {
                    account.deviceId = deviceId;
                }

                ticket = t0Output.get("deviceticket");
                if(ticket != null) {
                    account.deviceTicket = ticket;

                    String expired = t0Output.getOrDefault("deviceticketexpiretime", "0");
                    account.deviceTicketExpireTime = Long.parseLong(expired);
                }
            } else {
                throw new RuntimeException("DM login exception");
            }

            ArrayList<HashMap<String, String>> output = new ArrayList<HashMap<String, String>>();
            result = appGlobalNatnlInstance
                    .updateAccountDevices(account.cusId, account.userTicket, ticket, output);
            if (result == 0 || result == 3) {
                // The account's existing list object is emptied and refilled, so an empty output
                // leaves it empty rather than keeping old entries.
                account.cloudDevices.clear();
                account.cloudDevices.addAll(output);
            } else {
                Log.d("AiHome", "AccountBindingFeature - loginDMAndListProfile updateAccountDevices res = " + result);
                throw new RuntimeException("updateAccountDevices(Listprofile) exception");
            }

            // Saved only after both remote steps succeeded.
            AiHomeEngine engine = AiHomeEngine.getInstance();
            engine.account = account;
            engine.saveAccount();
            return account;
        });
    }

    /**
     * Turns the records in account.cloudDevices into ASDevice objects held by the engine. Returns
     * the last element of engine.devices, or a new empty ASDevice when that list is empty. A
     * record is skipped when deviceid or devicedesc is missing or empty, the description has no
     * mac, isAppMntAllowed rejects it, or its parsing throws. The mapping matches
     * parseCloudRouter, except that this one also adds each device to engine.devices and does not
     * copy the user-ticket expiry or the device ticket fields.
     */
    public static CompletableFuture<ASDevice> parseCloudDevices(ASAccount account) {
        return CompletableFuture.supplyAsync(new Supplier<ASDevice>() {
            @Override
            public ASDevice get() {
                AiHomeEngine engine = AiHomeEngine.getInstance();

                for(HashMap<String, String> oneItem : account.cloudDevices) {
                    String deviceId = oneItem.get("deviceid");
                    String deviceDesc = oneItem.getOrDefault("devicedesc", "");
                    String deviceIp = oneItem.getOrDefault("deviceip", "");
                    String deviceStatus = oneItem.getOrDefault("devicestatus", "");
                    String deviceNAT = oneItem.getOrDefault("devicenat", "");
                    Log.d("k99", "deviceNAT : " + deviceNAT);
                    if(deviceId == null || deviceId.isEmpty() || deviceDesc == null || deviceDesc.isEmpty()) {
                        continue;
                    }

                    String device_MAC, device_firmversion, apiLevel;
                    String https_lanport, http_enable;
                    String aaeEnable, awsiotTunnelSupport, tunnelFlag;//0 : off, 1 : on
                    String coBrand, tCode;
                    String lanIP;
                    String appMnt;
                    String odmpid, modelName, businessSupport;
                    boolean isMatch;

                    try {
                        // Invalid JSON throws JSONException, caught at the bottom of the loop, so
                        // one bad record does not stop the others.
                        JSONObject jsonObject = new JSONObject(deviceDesc);
                        device_MAC = jsonObject.optString("mac", "");
                        if (device_MAC.isEmpty()) {
                            continue;
                        }

                        appMnt  = jsonObject.optString("app_mnt", "");

                        odmpid   = jsonObject.optString("odmpid"   , "");
                        modelName   = jsonObject.optString("modelname"   , "");
                        // Falls back to modelname when odmpid is absent; whichever value results
                        // is used for the business check, the category lookup and
                        // device.modelName.
                        if (odmpid.isEmpty()) {
                            odmpid = modelName;
                        }

                        businessSupport   = jsonObject.optString("business"   , "");

                        // A device counts as business when isBusinessModel accepts the model or
                        // its description has business "1"; the flag feeds the app_mnt filter
                        // below.
                        isMatch = CategorizeAppFeature.isBusinessModel(odmpid);
                        if (businessSupport.equals("1")) {
                            isMatch = true;
                        }

                        if(!CategorizeAppFeature.isAppMntAllowed("1", appMnt, isMatch)) {//skip devices not managed by this app
                            continue;
                        }

                        device_firmversion = jsonObject.optString("fwver", "");
                        apiLevel           = jsonObject.optString("AiHOMEAPILevel", "");
                        lanIP              = jsonObject.optString("lanip", "");
                        tCode              = jsonObject.optString("tcode", "");
                        String https_ddns=jsonObject.optString("ddns_name", "");
                        String https_port = jsonObject.optString("https_port","");
                        https_lanport = jsonObject.optString("https_lanport","");
                        http_enable = jsonObject.optString("http_enable","");

                        aaeEnable = jsonObject.optString("aae_enable","");
                        awsiotTunnelSupport = jsonObject.optString("awsiot_tunnel_support","0");

                        coBrand = jsonObject.optString("CoBrand","");
                        tunnelFlag = jsonObject.optString("tunnel_flag","0");

                        // The device object may already exist for this MAC, so its info and status
                        // are reset before the cloud values below are written onto it.
                        ASDevice device = engine.getOrCreateDevice(device_MAC);

                        device.resetInfo();
                        device.resetStatus();
                        device.cloudDeviceId = deviceId;

                        device.appMnt = appMnt;

                        device.modelName = odmpid;
                        device.productType = ASProductDatabase.getProductCategory(odmpid);

                        // An empty or "0" CoBrand keeps the device's current value, which is
                        // whatever resetInfo left in place.
                        if (coBrand.length() <= 0 || coBrand.equalsIgnoreCase("0")) {
                            coBrand = device.coBrand;
                        }
                        device.coBrand = coBrand;
                        device.host = "";

                        // HTTPS is chosen only when http_enable is "1" or "2" and https_lanport is
                        // numeric. Example: http_enable "2" with port "8443" gives https on 8443,
                        // while http_enable "0", or "1" with an empty port, gives http on 80.
                        if (http_enable.equals("1") || http_enable.equals("2")) {
                            if (ASStringTool.isNumeric(https_lanport)) {
                                device.port = Integer.parseInt(https_lanport);
                                device.protocol = "https";
                            }
                            else {
                                device.port = 80;
                                device.protocol = "http";
                            }
                        }
                        else {
                            device.port = 80;
                            device.protocol = "http";
                        }
                        device.path = "";
                        device.setSystemTime("");//reset system time
                        device.macAddress = device_MAC;
                        device.firmwareVersion = device_firmversion;
                        device.cloudIp = (deviceIp != null)? deviceIp : "";
                        device.lanIp = DUTUtil.inetAtoN(lanIP);
                        device.territoryCode = tCode;

                        boolean isOnline = (deviceStatus != null && deviceStatus.equals("2"));//cloud status 2 : online
                        device.online = isOnline;
                        device.onlineStatus = isOnline? 2 : 0;
                        device.activeStatus = isOnline? "2" : "1";//2 : active , 1 : inactive,

                        device.aiHomeApiLevel = apiLevel;

                        device.assigned = true;//assigned

                        device.remoteConnectionEnabled = true;
                        device.ddnsName = https_ddns;
                        device.httpsPort = https_port;
                        device.ddnsProtocol = "https";
                        device.httpsLanPort = https_lanport;
                        device.httpEnable = http_enable;
                        device.fromCloud = true;
                        device.locationName = "Home";
                        // A non-numeric awsiot_tunnel_support makes parseInt throw; the catch then
                        // skips the record, but the fields already written to this device object
                        // stay changed.
                        device.awsIotTunnelSupport = Integer.parseInt(awsiotTunnelSupport);
                        // Any value of 1 or more counts as tunnel support; for example 2 gives
                        // tunnelSupport 1.
                        device.tunnelSupport = device.awsIotTunnelSupport >= 1? 1 : 0;
                        device.aaeEnable = aaeEnable;
                        device.tunnelFlag = tunnelFlag;

                        // Copies the account's cloud credentials onto the device, so each device
                        // carries the tickets it was listed under.
                        device.boundCusId = account.cusId;
                        device.boundUserTicket = account.userTicket;
                        device.boundRefreshTicket = account.refreshTicket;
                        device.boundAuthType = account.authType;

                        //QQ and WeChat accounts use the union id as account id.
                        if (account.authType.equals(NatnlConfig.AUTH_TYPE_QQ)
                                || account.authType.equals(NatnlConfig.AUTH_TYPE_WECHAT)) {
                            Log.d("AiHome", "parserCloudRouter - Using UnionID as account ID while login QQ or wechat account.");
                            Log.d("AiHome", "mOAuthUnionID : " + account.oauthUnionId);
                            Log.d("AiHome", "mOAuthAccountID : " + account.oauthAccountId);
                            // This rewrites oauthAccountId on the shared account for each matching
                            // record, before the value is copied into boundOAuthAccountId.
                            account.oauthAccountId = account.oauthUnionId;
                        }

                        device.boundOAuthAccountId = account.oauthAccountId;
                        device.boundOAuthUnionId = account.oauthUnionId;
                        device.boundOAuthAccountName = account.oauthAccountName;
                        device.boundOAuthAccessToken = account.oauthAccessToken;
                        device.boundOAuthTokenSecret = account.oauthTokenSecret;
                        device.boundOAuthRefreshToken = account.oauthRefreshToken;
                        device.boundOAuthExpireTime = account.oauthExpireTime;

                        Log.d("AiHome", "parserCloudRouter - device : " + device.modelName);
                        Log.d("AiHome", "parserCloudRouter - device MAC: " + device.macAddress);
                        Log.d("AiHome", "parserCloudRouter - device is online : " + device.online);
                        // Online devices are appended and offline ones inserted at index 0. If any
                        // record parsed in this call was online, the last such one ends up at the
                        // end of the list and becomes the return value.
                        if(device.online) {//online
                            engine.devices.add(device);
                        } else {//put offline devices to the front
                            engine.devices.add(0, device);
                        }
                    } catch (Exception ex) {
                        Log.d("AiHome", "AccountBindingFeature - parserCloudRouter - exception.", ex);
                    }
                }

                // The test is on engine.devices, not on the records parsed here, so devices
                // already in the engine still make the method return one of them.
                if(engine.devices.size() == 0) {//no device, return an empty device
                    Log.d("AiHome", "parserCloudRouter  - NO device founded.");
                    return new ASDevice();
                }
                return engine.devices.get(engine.devices.size() - 1);
            }
        });
    }

    /**
     * Single-record form of the parsing in parseCloudDevices. It returns the device for one cloud
     * record, or null when deviceid or devicedesc is missing or empty, the mac is empty or the
     * app_mnt check rejects the record. The device is not added to engine.devices, so placement is
     * left to the caller. It also copies the user-ticket expiry and the device ticket with its
     * expiry. An exception after getOrCreateDevice returns the partly updated device, and one
     * before it returns null.
     */
    public static ASDevice parseCloudRouter(AiHomeEngine engine, ASAccount account, HashMap<String, String> item) {
        String deviceId = item.get("deviceid");
        String deviceDesc = item.getOrDefault("devicedesc", "");
        String deviceIp = item.getOrDefault("deviceip", "");
        String deviceStatus = item.getOrDefault("devicestatus", "");

        if(deviceId == null || deviceId.isEmpty() || deviceDesc == null || deviceDesc.isEmpty()) {
            return null;
        }

        String device_MAC, device_firmversion, apiLevel;
        String https_lanport, http_enable;
        String aaeEnable, awsiotTunnelSupport, tunnelFlag;//0 : off, 1 : on
        String coBrand, tCode;
        String lanIP;
        String appMnt;
        String odmpid, modelName, businessSupport;
        boolean isMatch;
        // Stays null until getOrCreateDevice runs, which decides what the exception path returns.
        ASDevice device = null;

        try {
            JSONObject jsonObject = new JSONObject(deviceDesc);
            device_MAC   = jsonObject.optString("mac"      , "");
            if (device_MAC.isEmpty()) {
                return null;
            }

            appMnt  = jsonObject.optString("app_mnt", "");

            odmpid   = jsonObject.optString("odmpid"   , "");
            modelName   = jsonObject.optString("modelname"   , "");
            if (odmpid.isEmpty()) {
                odmpid = modelName;
            }

            businessSupport   = jsonObject.optString("business"   , "");

            isMatch = CategorizeAppFeature.isBusinessModel(odmpid);
            if (businessSupport.equals("1")) {
                isMatch = true;
            }

            if(!CategorizeAppFeature.isAppMntAllowed("1", appMnt, isMatch)) {//skip devices not managed by this app
                return null;
            }

            device_firmversion = jsonObject.optString("fwver", "");
            apiLevel           = jsonObject.optString("AiHOMEAPILevel", "");
            lanIP              = jsonObject.optString("lanip", "");
            tCode              = jsonObject.optString("tcode", "");
            String https_ddns=jsonObject.optString("ddns_name", "");
            String https_port = jsonObject.optString("https_port","");
            https_lanport = jsonObject.optString("https_lanport","");
            http_enable = jsonObject.optString("http_enable","");

            aaeEnable = jsonObject.optString("aae_enable","");
            awsiotTunnelSupport = jsonObject.optString("awsiot_tunnel_support","0");

            coBrand = jsonObject.optString("CoBrand","");
            tunnelFlag = jsonObject.optString("tunnel_flag","0");

            // From here on, a failure leaves a device that is already reset and partly filled, and
            // that device is still returned.
            device = engine.getOrCreateDevice(device_MAC);

            device.resetInfo();
            device.resetStatus();
            device.cloudDeviceId = deviceId;

            device.appMnt = appMnt;

            device.modelName = odmpid;
            device.productType = ASProductDatabase.getProductCategory(odmpid);

            if (coBrand.length() <= 0 || coBrand.equalsIgnoreCase("0")) {
                coBrand = device.coBrand;
            }
            device.coBrand = coBrand;
            device.host = "";

            if (http_enable.equals("1") || http_enable.equals("2")) {
                if (ASStringTool.isNumeric(https_lanport)) {
                    device.port = Integer.parseInt(https_lanport);
                    device.protocol = "https";
                }
                else {
                    device.port = 80;
                    device.protocol = "http";
                }
            }
            else {
                device.port = 80;
                device.protocol = "http";
            }
            device.path = "";
            device.setSystemTime("");//reset system time
            device.macAddress = device_MAC;
            device.firmwareVersion = device_firmversion;
            device.cloudIp = (deviceIp != null)? deviceIp : "";
            device.lanIp = DUTUtil.inetAtoN(lanIP);
            device.territoryCode = tCode;

            boolean isOnline = (deviceStatus != null && deviceStatus.equals("2"));//cloud status 2 : online
            device.online = isOnline;
            device.onlineStatus = isOnline? 2 : 0;
            device.activeStatus = isOnline? "2" : "1";//2 : active , 1 : inactive,

            device.aiHomeApiLevel = apiLevel;

            device.assigned = true;//assigned

            device.remoteConnectionEnabled = true;
            device.ddnsName = https_ddns;
            device.httpsPort = https_port;
            device.ddnsProtocol = "https";
            device.httpsLanPort = https_lanport;
            device.httpEnable = http_enable;
            device.fromCloud = true;
            device.locationName = "Home";
            // A non-numeric value throws here, and the catch below returns the device with the
            // fields set so far.
            device.awsIotTunnelSupport = Integer.parseInt(awsiotTunnelSupport);
            device.tunnelSupport = device.awsIotTunnelSupport >= 1? 1 : 0;
            device.aaeEnable = aaeEnable;
            device.tunnelFlag = tunnelFlag;

            device.boundCusId = account.cusId;
            device.boundUserTicket = account.userTicket;
            device.boundRefreshTicket = account.refreshTicket;
            device.boundAuthType = account.authType;

            //QQ and WeChat accounts use the union id as account id.
            if (account.authType.equals(NatnlConfig.AUTH_TYPE_QQ)
                    || account.authType.equals(NatnlConfig.AUTH_TYPE_WECHAT)) {
                Log.d("AiHome", "parserCloudRouter - Using UnionID as account ID while login QQ or wechat account.");
                Log.d("AiHome", "mOAuthUnionID : " + account.oauthUnionId);
                Log.d("AiHome", "mOAuthAccountID : " + account.oauthAccountId);
                account.oauthAccountId = account.oauthUnionId;
            }

            device.boundOAuthAccountId = account.oauthAccountId;
            device.boundOAuthUnionId = account.oauthUnionId;
            device.boundOAuthAccountName = account.oauthAccountName;
            device.boundOAuthAccessToken = account.oauthAccessToken;
            device.boundOAuthTokenSecret = account.oauthTokenSecret;
            device.boundOAuthRefreshToken = account.oauthRefreshToken;
            device.boundOAuthExpireTime = account.oauthExpireTime;
            // These three bound fields are copied only here, not in parseCloudDevices.
            device.boundUserTicketExpireTime = account.userTicketExpireTime;
            device.boundDeviceTicket = account.deviceTicket;
            device.boundDeviceTicketExpireTime = account.deviceTicketExpireTime;

            Log.d("AiHome", "parserCloudRouter - device : " + device.modelName);
            Log.d("AiHome", "parserCloudRouter - device MAC: " + device.macAddress);
            Log.d("AiHome", "parserCloudRouter - device is online : " + device.online);

            return device;
        } catch (Exception ex) {
            Log.d("AiHome", "AccountBindingFeature - parserCloudRouter - exception.", ex);
        }

        // Reached only after the catch block has logged an exception.
        return device;
    }

    /**
     * Groups the model ids of the account's cloud devices under "ExpertWiFiApp" and "RouterApp";
     * both keys are always present, possibly with empty lists. app_mnt "2" selects the first list
     * and "1" the second, and any other value falls back to the business check. Example: app_mnt
     * "" with business "1" goes to ExpertWiFiApp. Records missing id, description or mac, or
     * holding invalid JSON, are left out, and the same model can appear more than once.
     */
    public static Map classifyCloudDevices(ASAccount account) {
        Map resultMap = new HashMap();
        resultMap.put("ExpertWiFiApp", new ArrayList<String>());
        resultMap.put("RouterApp", new ArrayList<String>());

        for(HashMap<String, String> oneItem : account.cloudDevices) {
            String deviceId = oneItem.get("deviceid");
            String deviceDesc = oneItem.getOrDefault("devicedesc", "");

            if(deviceId == null || deviceId.isEmpty() || deviceDesc == null || deviceDesc.isEmpty()) {
                continue;
            }

            String device_MAC;
            String appMnt;
            String odmpid, modelName, businessSupport;
            boolean isMatch;

            try {
                JSONObject jsonObject = new JSONObject(deviceDesc);
                device_MAC = jsonObject.optString("mac", "");
                if (device_MAC.isEmpty()) {
                    continue;
                }

                appMnt = jsonObject.optString("app_mnt", "");
                odmpid = jsonObject.optString("odmpid", "");
                modelName = jsonObject.optString("modelname", "");
                if (odmpid.isEmpty()) {
                    odmpid = modelName;
                }

                businessSupport = jsonObject.optString("business", "");
                isMatch = CategorizeAppFeature.isBusinessModel(odmpid);
                if (businessSupport.equals("1")) {
                    isMatch = true;
                }

                // app_mnt overrides the business flag; isMatch decides only when app_mnt is
                // neither "2" nor "1".
                if (appMnt.equals("2")) {
                    ((List) (resultMap.get("ExpertWiFiApp"))).add(odmpid);
                } else if (appMnt.equals("1")) {
                    ((List) (resultMap.get("RouterApp"))).add(odmpid);
                } else {
                    if (isMatch) {
                        ((List) (resultMap.get("ExpertWiFiApp"))).add(odmpid);
                    } else {
                        ((List) (resultMap.get("RouterApp"))).add(odmpid);
                    }
                }
            } catch (JSONException e) {
                Log.d("AiHome", "AccountBindingFeature - - classifyCloudDeviceData exception" + e);
            }

        }

        return resultMap;
    }

    /** The router offers the vendor's DDNS service (rc_support "ddns"). */
    public static boolean isAsusDdnsSupported(AiHomeEngine engine, ASDevice device) {
        // A null engine or device gives false instead of an exception; beyond that null test the
        // engine argument is not read.
        return engine != null && device != null && device.ddnsSupported;
    }

    public static boolean isBindingPending(AiHomeEngine engine, ASDevice device) {
        return false;
    }

    /**
     * Chains the two binding stages: the ticket array from updateDMTicketForFW becomes the
     * dmTickets argument of setupFWAccountBinding, which starts only after the first future
     * completes normally. If the first stage throws, thenCompose skips the second, and the
     * returned future fails with the same cause.
     */
    public static CompletableFuture bindDeviceToAccount(ASAccount account, ASDevice device) {
        return AccountBindingFeature.updateDMTicketForFW(account, device.macAddress)
                .thenCompose((oauthResult)-> {
                    // The raw future type forces this cast; the value is the String[] built in
                    // updateDMTicketForFW.
                    String[] tickets = (String[])oauthResult;

                    return AccountBindingFeature.setupFWAccountBinding(account, device, tickets);
                });

    }

    /**
     * Full flow from an OAuth token to a bound router. exchangeDMTicketForApp fills the account's
     * cusId and tickets, then bindDeviceToAccount fetches router tickets and runs the binding. The
     * account passed in is the one updated, so it keeps the new cloud tickets even when the later
     * binding fails.
     */
    public static CompletableFuture exchangeAndBindDevice(ASAccount account, ASDevice device,
                                                          String oauthToken, String oauthSecret) {

        return AccountBindingFeature.exchangeDMTicketForApp(account, oauthToken, oauthSecret)
                .thenCompose((oauthResult)-> {
                    // The same object passed to exchangeDMTicketForApp, now holding the new cusId
                    // and tickets.
                    ASAccount updatedAccount = (ASAccount)oauthResult;

                    return AccountBindingFeature.bindDeviceToAccount(updatedAccount, device);
                });
    }

    /**
     * Runs the cloud call on the calling thread, which is a pool thread when deleteAccount calls
     * it; returns true only for result 0.
     */
    public static boolean unregisterUser(String cusId, String userTicket) {
        HashMap<String, String> userOutput = new HashMap<>();

        int result = AppGlobalNatnlInstance.getInstance()
                .unregisterUser(cusId, userTicket, userOutput);
        Log.d("AiHome", "AccountBindingFeature - - unregisterUser result : " + result);

        return (result == 0)? true : false;
    }

    /**
     * Drops each assigned device whose boundCusId equals the logged-in account's cusId from
     * engine.devices and from the stored profiles. It then saves the router list, passes an empty
     * auth type to the server switch and resets the account. When no account is logged in it
     * returns before the loop. Devices of other accounts, and those with assigned false, stay in
     * the list.
     */
    public static void removeAccountDevices(Context context, AiHomeEngine engine) {
        Log.d("k8", "devices size: " + engine.devices.size());
        Log.d("k8", "account : " + engine.account.oauthAccountName);
        Log.d("k8", "router : " + engine.currentDevice.macAddress);

        ASAccount account = engine.account;
        if(!engine.isAccountLoggedIn()) {
            return;
        }

        // An explicit iterator is used so that iterator.remove can drop elements while the loop is
        // still walking the list.
        Iterator<ASDevice> iterator = engine.devices.iterator();
        while (iterator.hasNext()) {
            ASDevice device = iterator.next();

            if(device.boundCusId.equals(account.cusId) && device.assigned) {//cusid match, remove device
                // onRemoved runs and removeState is set before the device leaves the list, so
                // anyone still holding the object sees it marked removed.
                device.onRemoved();
                device.removeState = 1;

                try {
                    String selection = "macAddress= ?";
                    String[] selectionArgs = {device.macAddress};
                    // Deletes profile rows whose macAddress equals this device's MAC through the
                    // ContentResolver; a failure is only logged, and the device is removed from
                    // memory anyway.
                    int count = context.getContentResolver().delete(ASRouterProfile.getContentUri(context), selection, selectionArgs);
                    Log.d("AiHome", "AccountBindingFeature - Delete db profile count = " +  count);
                } catch (Exception e) {
                    Log.d("AiHome", "DB delete exception", e);
                }

                iterator.remove();
            }
        }

        // Saved once after the loop rather than once per removed device.
        engine.saveRouterList();

        // Passes an empty auth type to the same server switch exchangeDMTicket uses, before the
        // account itself is reset.
        AppGlobalNatnlInstance.getInstance().changeServerByOAuthType("");
        engine.resetAccount();
    }

    /**
     * Unregisters the account in the cloud first and removes local devices only if that succeeds.
     * A failed unregister fails the future and leaves every local device and the account
     * untouched. Both steps run on the pool thread, including the ContentResolver delete inside
     * removeAccountDevices.
     */
    static public CompletableFuture<Boolean> deleteAccount(Context context, AiHomeEngine engine) {
        return CompletableFuture.supplyAsync(()-> {
            boolean result;
            // Read once for the unregister call; removeAccountDevices reads engine.account again
            // by itself.
            ASAccount account = engine.account;

            result = AccountBindingFeature.unregisterUser(account.cusId, account.userTicket);
            if (!result) {
                throw new RuntimeException("Delete account DM exception");
            }

            removeAccountDevices(context, engine);

            return true;
        });
    }
}
