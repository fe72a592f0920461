package com.teltario.aihome.settings;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.ASQQSDK;
import com.teltario.aihome.ASWeChatSDK;
import com.teltario.aihome.dialog.ASUSVIPLoginDialog;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDDNSTool;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import java.util.HashMap;

import org.json.JSONArray;

// Account binding screen: background login and token flows for the Asus and Asus CN
// accounts, the DDNS ownership check, the Asus VIP login dialog and the unbind dialogs.
public class AccountBindingV2Fragment extends Fragment {

    private static AccountBindingV2Fragment instance = new AccountBindingV2Fragment();

    private FragmentActivity activity;
    private View rootView;
    private AiHomeEngine engine;
    private GoogleSignInClient googleSignInClient;
    private ViewFlipper viewFlipper;

    private final int msgShowStatus;
    private final int errorCode;

    public final static String ACCOUNT_TYPE_ASUS_GLOBAL = NatnlConfig.providerAsus;
    public final static String ACCOUNT_TYPE_ASUS_CN = NatnlConfig.providerAsusCn;
    public final static String ACCOUNT_TYPE_OTHER_1 = NatnlConfig.providerTencentWeChat;
    public final static String ACCOUNT_TYPE_OTHER_2 = NatnlConfig.providerWeibo;
    public final static String ACCOUNT_TYPE_OTHER_3 = NatnlConfig.providerFacebook;

    private String sessionId;
    private String deviceId;

    private ASDevice device;
    private Callback callback;

    private long startTime;
    private int lastErrorCode;
    private int awsIotRetryCount;
    private boolean isBindingComplete;
    private boolean unbinding;
    private boolean askChangeAccount;
    private boolean fromAlexaSkill;

    private String accountId2;
    private String accountEmail2;
    private String accountNickname;

    private TextView hintText;
    private TextView accountText;
    private TextView statusText;
    private TextView noteText;
    private LinearLayout bindingLayout;
    private LinearLayout infoLayout;
    private LinearLayout layoutLoading;
    private Button actionButton2;

    private LottieAnimationView animationView;

    private ASCommit loginCommit = null;
    private ASCommit bindCommit = null;
    private ASCommit unbindCommit = null;
    private ASCommit queryCommit = null;
    private ASCommit checkCommit = null;
    private ASCommit alexaCommit = null;
    private ASCommit accountStatusCommit = null;

    Handler uiHandler;

    /**
     * These hooks report the outcome to the caller. The field stays null until setCallback is
     * called.
     */
    public interface Callback {
        void onSuccess();
        void onFailure(String reason);
        void onCancel();
    }

    private void loginAsusCnAccount (final String email, final String password) {
        setupBindingOptions();
        sendProgressMessages("Login account.", 30f);

        // The network calls run on a worker thread. Results reach the UI only through uiHandler or
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                String refreshToken = "";
                String accessToken = "";
                String keyUserId = "";
                long expiresIn = 0;
                HashMap<String, String> respondMap = new HashMap<>();

                try {
                    // CN login takes two requests. The token call comes first, then a user info
                    // call whose "sub" becomes the stored account id and whose "nick_name" becomes
                    // the display name.
                    int ret = AppGlobalNatnlInstance.getInstance().acquireAsusCnNwToken(email, password, respondMap);
                    if (ret == 0) {
                        refreshToken = respondMap.get("refresh_token") != null ?
                                respondMap.get("refresh_token") : "";
                        accessToken = respondMap.get("access_token") != null ?
                                respondMap.get("access_token") : "";
                        // A missing or non-numeric expires_in throws here and is reported through
                        // the catch as code 13004.
                        expiresIn = Long.parseLong(respondMap.get("expires_in"));

                        respondMap.clear();
                        // These failures send only message 1, with no error text for the user and
                        // no request code set.
                        if (refreshToken.equals("") || accessToken.equals("")
                                || getBoundDevice(AccountBindingV2Fragment.this) == null) {
                            logMessage(AccountBindingV2Fragment.this,
                                    "Fail to query asus cn refresh token by account[token is empty]!");
                            uiHandler.sendEmptyMessage(1);
                            return;
                        }
                        ret = AppGlobalNatnlInstance.getInstance().queryAsusCnUserInfo(accessToken, respondMap);
                        if (ret == 0) {
                            keyUserId = respondMap.get("sub") != null ? respondMap.get("sub") : "";
                            String keyNickName = respondMap.get("nick_name");
                            respondMap.clear();
                            if (keyUserId.equals("")) {
                                logMessage(AccountBindingV2Fragment.this,
                                        "Fail to query asus cn refresh token by account[userid is empty]!");
                                uiHandler.sendEmptyMessage(1);
                                return;
                            }
                            setAuthCode(AccountBindingV2Fragment.this, ACCOUNT_TYPE_ASUS_CN);
                            setEmail(AccountBindingV2Fragment.this, keyUserId);
                            setDisplayName(AccountBindingV2Fragment.this, keyNickName);
                            setRefreshToken(AccountBindingV2Fragment.this, refreshToken);
                            setAuthCodeValue(AccountBindingV2Fragment.this, "");
                            setAccessToken(AccountBindingV2Fragment.this, accessToken);
                            // Expiry is stored as an absolute time in seconds. At a clock of
                            // 1,000,000 s with expires_in 3600, the stored value is 1,003,600.
                            setTokenExpiry(AccountBindingV2Fragment.this, System.currentTimeMillis() / 1000 + expiresIn);

                            // The stored values are kept even when there is no host activity; only
                            // the follow-up call is skipped. That call is posted to the UI thread
                            // because this code runs on a worker thread.
                            if (getHostActivity(AccountBindingV2Fragment.this) != null) {
                                final String userIdCopy = keyUserId;
                                final String tokenCopy = accessToken;
                                getHostActivity(AccountBindingV2Fragment.this).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onFacebookLogin(AccountBindingV2Fragment.this,
                                                getSelectedAccountType(AccountBindingV2Fragment.this), userIdCopy, tokenCopy);
                                    }
                                });
                            }
                            return;
                        } else {
                            AccountBindingUtil.setRequestCodeBase(13018);
                        }
                    } else {
                        AccountBindingUtil.setRequestCodeBase(13017);
                    }
                } catch (Exception e) {
                    ASLog.e("AiHome", "Fail to query asus cn refresh token by account, exception", e);
                    AccountBindingUtil.setRequestCodeBase(13004);
                }

                respondMap.clear();

                // The code set in whichever branch failed is read back from AccountBindingUtil.
                // The user sees the resource text followed by that code in brackets, for example
                // "(13017)".
                int ret = AccountBindingUtil.getRequestCodeBase();
                String resultStr = AccountBindingUtil.getErrorMessage(ret);
                logMessage(AccountBindingV2Fragment.this, "Fail to query asus cn refresh token by account!(" + ret + ")(" + resultStr + ")(" + respondMap.get("message") + ")");

                String errorStr = getStringRes(AccountBindingV2Fragment.this, 2132019819) + "(" + ret + ")";
                // Message 7 carries the error text in obj and is queued before message 1, so the
                // handler receives them in that order.
                Message msg = new Message();
                msg.what = 7;
                msg.obj = errorStr;
                uiHandler.sendMessage(msg);
                uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    static ViewFlipper getViewFlipper(AccountBindingV2Fragment fragment) {
        return fragment.viewFlipper;
    }

    static void setAskChangeAccount(AccountBindingV2Fragment fragment, boolean value) {
        fragment.askChangeAccount = value;
    }

    static void callBindWeChatAccount(AccountBindingV2Fragment fragment, String s, String s1) {
        fragment.bindWeChatAccount(s, s1);
    }

    private void loginAsusAccount (final String email, final String password) {
        setupBindingOptions();
        sendProgressMessages("Login account.", 30f);

        new Thread(new Runnable() {
            public void run() {
                String refreshToken = "";
                String accessToken = "";
                String keyUserId = "";
                long expiresIn = 0;
                HashMap<String, String> respondMap = new HashMap<>();

                try {
                    // Global login takes the token, refresh token and user id from one response.
                    // The display name is the email the user typed.
                    int ret = AppGlobalNatnlInstance.getInstance().acquireAsusNwToken(email, password, respondMap);
                    if (ret == 0) {
                        refreshToken = respondMap.get("refresh_token") != null ?
                                respondMap.get("refresh_token") : "";
                        accessToken = respondMap.get("token") != null ?
                                respondMap.get("token") : "";
                        // A missing or non-numeric expires_in throws here and ends up as code
                        // 13004.
                        expiresIn = Long.parseLong(respondMap.get("expires_in"));
                        keyUserId = respondMap.get("userid")!=null?respondMap.get("userid"):"";
                        respondMap.clear();
                        if (refreshToken.equals("") || accessToken.equals("")
                                || getBoundDevice(AccountBindingV2Fragment.this) == null) {
                            uiHandler.sendEmptyMessage(1);
                            return;
                        }

                        setAuthCode(AccountBindingV2Fragment.this, ACCOUNT_TYPE_ASUS_GLOBAL);
                        setEmail(AccountBindingV2Fragment.this, keyUserId);
                        setDisplayName(AccountBindingV2Fragment.this, email);
                        setRefreshToken(AccountBindingV2Fragment.this, refreshToken);
                        setAuthCodeValue(AccountBindingV2Fragment.this, "");
                        setAccessToken(AccountBindingV2Fragment.this, accessToken);
                        // Absolute expiry in seconds, computed the same way as in the CN login.
                        setTokenExpiry(AccountBindingV2Fragment.this, System.currentTimeMillis() / 1000 + expiresIn);

                        updateStatusText(AccountBindingV2Fragment.this, keyUserId, accessToken);
                        if (getHostActivity(AccountBindingV2Fragment.this) != null) {
                            final String userIdCopy = keyUserId;
                            final String tokenCopy = accessToken;
                            getHostActivity(AccountBindingV2Fragment.this).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFacebookLogin(AccountBindingV2Fragment.this,
                                            getSelectedAccountType(AccountBindingV2Fragment.this), userIdCopy, tokenCopy);
                                }
                            });
                        }
                        return;

                    } else {
                        // An "Authentication failure." reply maps to 13027, and every other failed
                        // reply maps to 13016.
                        if(((String)respondMap.get("message")).equals("Authentication failure.")){
                            AccountBindingUtil.setRequestCodeBase(13027);
                        }else {
                            AccountBindingUtil.setRequestCodeBase(13016);
                        }

                    }
                } catch (Exception e) {
                    ASLog.e("AiHome", "Fail to query asus refresh token by account, exception", e);
                    AccountBindingUtil.setRequestCodeBase(13004);
                }

                int ret = AccountBindingUtil.getRequestCodeBase();
                String resultStr = AccountBindingUtil.getErrorMessage(ret);

                logMessage(AccountBindingV2Fragment.this, "Fail to query asus refresh token by account!(" + ret + ")(" + resultStr + ")(" + respondMap.get("message") + ")");
                String errorStr = getStringRes(AccountBindingV2Fragment.this, 2132019819) + "(" + ret + ")";
                Message msg = new Message();
                msg.what = 7;
                msg.obj = errorStr;
                uiHandler.sendMessage(msg);
                uiHandler.sendEmptyMessage(1);

            }
        }).start();
    }

    static Callback getCallback(AccountBindingV2Fragment fragment) {
        return fragment.callback;
    }

    static void setDevice(AccountBindingV2Fragment fragment, ASDevice device) {
        fragment.device = device;
    }

    static void callStartUnbindCountdown(AccountBindingV2Fragment fragment) {
        fragment.startUnbindCountdown();
    }

    /**
     * The user id goes to ASQQSDK.queryUnionId, and the result is not handled in this method.
     */
    private void loginWithQq (String userId) {
        ASQQSDK.getInstance().queryUnionId(userId);
    }

    static ASCommit getLoginCommit(AccountBindingV2Fragment fragment) {
        return fragment.loginCommit;
    }

    static void setBindCommit(AccountBindingV2Fragment fragment, ASCommit commit) {
        fragment.bindCommit = commit;
    }

    private void showVipLoginDialog(final String title) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any dialog still under this tag is handed to the transaction first, and the new dialog
        // is then shown under the same tag.
        Fragment previous = getActivity().getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag");
        if (previous != null) {
            ft.r(previous);
        }
        ft.h(null);
        ASUSVIPLoginDialog dialog = ASUSVIPLoginDialog.newInstance();
        dialog.setCallback(new ASUSVIPLoginDialog.Callback() {
            @Override
            public void onLogin(String email, String password) {
                onDeviceUnbound(AccountBindingV2Fragment.this);
                onVipLoginSuccess(AccountBindingV2Fragment.this, email, password);
            }
        });
        dialog.show(ft, "asusvip_login_fragment_tag");
    }

    private void checkDdnsRegistration () {
        // A missing device, an empty id or a device type other than 2 sends message 1. DDNS being
        // off, a server other than the two listed, or an empty hostname sends message 2.
        if (device == null || deviceId.equals("")) {
            uiHandler.sendEmptyMessage(1);
            return;
        }
        if (device.deviceType != 2) {
            uiHandler.sendEmptyMessage(1);
            return;
        }
        if (!device.ddnsEnable.equalsIgnoreCase("1")) {
            uiHandler.sendEmptyMessage(2);
            return;
        }
        if (!device.ddnsServer.equals("WWW.ASUS.COM") && !device.ddnsServer.equals("WWW.ASUS.CN")) {
            uiHandler.sendEmptyMessage(2);
            return;
        }
        if (device.ddnsHostname.equals("")) {
            uiHandler.sendEmptyMessage(2);
            return;
        }
        setupBindingOptions();
        sendProgressMessages(getLoadingMessage(), 90f);
        // Static or unique domains skip the account lookup. The router's NVRAM is queried instead,
        // and the commit is kept in alexaCommit.
        if (ASDDNSTool.isStaticDomain(device.ddnsHostname, device.macAddress) || ASDDNSTool.isUniqueDomain(device.ddnsHostname)) {
            sendProgressMessages(getLoadingMessage(), 90f);
            alexaCommit = null;
            alexaCommit = device.queryNvram("enable_webdav;ipsec_ig_enable");
        } else {
            // Ask the server which hostnames this account owns and look for the router's one
            new Thread(new Runnable() {
                public void run() {
                    // The suffix defaults to .cn. It is switched only for names ending in
                    // .asuscomm.com, and a name ending in neither ends the thread without sending
                    // a handler message.
                    String postFix = ".asuscomm.cn";
                    HashMap<String, String> respondMap = new HashMap<>();
                    String deviceToken = getBoundDevice(AccountBindingV2Fragment.this).deviceToken;
                    // The MAC is uppercased before both macKey and its MD5 hash are derived, so
                    // both come from the same text.
                    String mac = getBoundDevice(AccountBindingV2Fragment.this).macAddress.toUpperCase();
                    String accessToken = getAvatarUrl(AccountBindingV2Fragment.this);
                    int ret = -1;
                    // With an empty token no query is made and ret stays -1. The failure path
                    // below then logs it and sends message 2.
                    if (!accessToken.equals("")) {
                        respondMap.clear();
                        String macKey = toMacKey(AccountBindingV2Fragment.this, mac);
                        String macHash = ASStringTool.md5Hex(mac);
                        try {
                            ret = AppGlobalNatnlInstance.getInstance().queryDdnsAccount(deviceToken, accessToken, macKey, macHash, respondMap);
                            if (ret == 0) {
                                logMessage(AccountBindingV2Fragment.this, "Success to checkOwnTheHostname!");
                                String dat = respondMap.get("data");
                                if (dat != null && !dat.equals("")) {
                                    JSONArray jsonArray = new JSONArray(dat);
                                    String ddnsAccount = getBoundDevice(AccountBindingV2Fragment.this).ddnsHostname;
                                    if (ddnsAccount.endsWith(".asuscomm.com")) {
                                        postFix = ".asuscomm.com";
                                    } else if (!ddnsAccount.endsWith(".asuscomm.cn")) {
                                        return;
                                    }
                                    // The hostname is the DDNS name with the suffix removed, so
                                    // "myhome.asuscomm.com" becomes "myhome". Each entry of data
                                    // is itself a JSON array string. Its first item must equal
                                    // macKey exactly, and its second is compared with this name
                                    // ignoring case.
                                    String hostname = ddnsAccount.replace(postFix, "");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONArray ary = new JSONArray(jsonArray.getString(i));
                                        String macStr = (String) ary.get(0);
                                        String hostStr = (String) ary.get(1);
                                        if (macStr.equals(macKey) && hostname.equalsIgnoreCase(hostStr)) {
                                            logMessage(AccountBindingV2Fragment.this, "Success to register own DDNS[" + hostStr + "]!");
                                            // A match marks the device registered and notifies its
                                            // listeners. This path returns without sending any
                                            // handler message.
                                            getBoundDevice(AccountBindingV2Fragment.this).ddnsRegistered = "1";
                                            getBoundDevice(AccountBindingV2Fragment.this).updateDdnsStatus(null);
                                            getBoundDevice(AccountBindingV2Fragment.this).notifyDeviceUpdated(null);
                                            return;
                                        }
                                    }
                                }
                                uiHandler.sendEmptyMessage(2);
                                return;
                            }
                        } catch (Exception e) {
                            ASLog.e("AiHome", "Fail to register own DDNS, exception", e);
                        }
                    }
                    logMessage(AccountBindingV2Fragment.this, "Fail to register own DDNS[" + ret + "][" + respondMap.get("message") + "]!");
                    uiHandler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean handleBackPress() {
        // The back press is always consumed. Once binding is complete, nothing else happens.
        if (isBindingComplete) {
            return true;
        }
        if (getView() != null) {
            // The key listener is cleared before leaving, so this view stops receiving key events.
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        if (fromAlexaSkill) {
            showCertifiedForHumansFragment();
        } else {
            openSettingsFragment();
        }
        return true;
    }

    public void onConfirmClicked () {
        // This uses device as given, so it must be set before this is called.
        if (device.boundAccountCount > 0) {
            String owner = getString(2132017879);
            // "%@" in the message template is replaced with the owner text.
            String message = getString(2132021165).replace("%@", owner) + " " +
                    getString(2132018343);
            SpannableString spannable = new SpannableString(message);
            // The whole message is colored only when the bound account list is empty, even though
            // the count is above zero.
            if(device.boundAccounts.size() == 0){
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, 2131100576)), 0, spannable.length(), 0);}
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(2132019653);
            builder.setMessage(spannable);
            builder.setPositiveButton(2132017402, (dialog, which) -> onUnbindConfirmed(dialog, which));
            // A null listener leaves the negative button to just dismiss the dialog.
            builder.setNegativeButton(2132017387, null);
            builder.show();
        } else {
            String msg = getString(2132017432) + " " + getString(2132018319);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(2132019653);
            builder.setMessage(msg);
            builder.setPositiveButton(2132017402, (dialog, which) -> onUnbindCancelled(dialog, which));
            builder.setNegativeButton(2132017387, null);
            builder.show();
        }
    }


    /**
     * The SDK trades the WeChat auth code for an access token. This method only shows progress and
     * starts that request.
     */
    public void handleWxAuthCode (String authCode) {
        setupBindingOptions();
        sendProgressMessages("Login account.", 30f);
        ASWeChatSDK.getInstance().requestAccessToken(authCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 9001 go to Google sign-in handling. Other codes get only
        // the superclass call.
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignIn(task);
        }
    }

    protected void onAttachToContext(Context context) {
        // The context must be a FragmentActivity; any other type throws ClassCastException here.
        activity = (FragmentActivity)context;
        // BLE scanning is turned on in the shared engine every time the fragment attaches.
        AiHomeEngine.getInstance().bleScanning = true;
    }

}
