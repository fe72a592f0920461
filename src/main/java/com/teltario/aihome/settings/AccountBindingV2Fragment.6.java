package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.ASQQSDK;
import com.teltario.aihome.ASWeChatSDK;
import com.teltario.aihome.ASWeiboSDK;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.aiadvisor.AiAdvisorActivity;
import com.teltario.aihome.aiadvisor.AsusAccountLinkFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.IntentUtils;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.teltario.natnl.NatnlHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import java.util.HashMap;
import java.util.Timer;
import org.json.JSONObject;

public class AccountBindingV2Fragment extends Fragment {
    private static AccountBindingV2Fragment instance = new AccountBindingV2Fragment();
    /**
     * These constants are the auth types stored by each sign-in path: OTHER_1 by the WeChat
     * sign-in and OTHER_2 by the Weibo login.
     */
    public static final String ACCOUNT_TYPE_ASUS_GLOBAL = NatnlConfig.AUTH_TYPE_ASUS_GLOBAL;
    public static final String ACCOUNT_TYPE_OTHER_1 = NatnlConfig.AUTH_TYPE_WECHAT;
    public static final String ACCOUNT_TYPE_OTHER_2 = NatnlConfig.AUTH_TYPE_WEIBO;
    private TextView accountText;
    private AiHomeEngine engine;
    private ASDevice device;
    private LinearLayout dataLayout;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private LinearLayout accountInfoLayout;
    private LinearLayout bindOptionsLayout;
    private LinearLayout loadingLayout;
    private TextView titleText;
    private UnbindProgressTimerTask unbindProgressTask;
    private LinearLayout errorLayout;
    private LinearLayout deletePanel;
    private CheckBox agreeCheckBox;
    private Toolbar toolbar;
    private LinearLayout infoLayout;
    private FragmentActivity activity;
    private CommonProgressDialog2 progressDialog;
    private LinearLayout buttonLayout;
    private LinearLayout footerLayout;
    private TextView hintText;
    private LottieAnimationView animationView;
    private TextView noteText;
    private Button actionButton;
    private GoogleSignInClient googleSignInClient;
    private ASCommit commit = null;
    private ASCommit commit2 = null;
    private ASCommit commit3 = null;
    private ASCommit commit4 = null;
    private ASCommit commit5 = null;
    private ASCommit commit6 = null;
    private ASCommit commit7 = null;
    private ASCommit commit8 = null;
    private final int minProgress;
    private final int loginProgress;
    private final int ticketProgress;
    private final int bindProgress;
    private final int maxProgress;
    private String cusId;
    private boolean bindStarted;
    private String authType;
    private int retryCount;
    private int errorCode;
    private boolean connected;
    private int bindStatus;
    private int unbindStatus;
    private String statusMessage;
    private String sessionId;
    private long ticketExpireTime;
    private String deviceId;
    private String accountId;
    private String accountEmail;
    private String fwRefreshTicket;
    private String fwUserTicket;
    private String accountKey;
    /**
     * Holds an absolute expiry in seconds, not milliseconds.
     */
    private long tokenExpireTime;
    private String displayName;
    private String boundEmail;
    private String boundAccountId;
    private boolean unbinding;
    Timer countdownTimer;
    private int progressValue;
    private int progressMax;
    Handler uiHandler;

    /**
     * Static accessors like this one let the anonymous callbacks reach private state of the
     * fragment passed in.
     */
    static void accessStartBinding(AccountBindingV2Fragment fragment) {
        fragment.startBinding();
    }

    private void showUnbindDialog(View view) {
        // The negative button has no listener and only closes the dialog; the positive one starts
        // the unbind.
        new AlertDialog.Builder(getActivity()).setTitle(2132019653).setMessage(2132017541)
                .setNegativeButton(2132017613, null)
                .setPositiveButton(2132017620, (dialog, which) -> onUnbindConfirmed(dialog, which)).show();
    }

    private void unbindDevice() {
        ASLog.d("AiHome", "AccountBindingV2Fragment unbindDevice");
        // With no device this does nothing: no options, no progress, no unbind request.
        if (device == null) {
            return;
        }
        setupBindingOptions();
        sendProgressMessages(buildLoadingText(), 50.0F);
        unbindCloudDevice();
    }

    static void setBindStatus(AccountBindingV2Fragment fragment, int status) {
        fragment.bindStatus = status;
    }

    static void accessUpdateAccountInfo(AccountBindingV2Fragment fragment) {
        fragment.updateAccountInfo();
    }

    private void onVipBoundInfoResult(Throwable error, FragmentActivity hostActivity, String vipUserId) {
        // The progress dialog is dismissed and cleared in every outcome before the result is
        // examined.
        DialogFragment dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.progressDialog = null;
        }
        if (error != null) {
            Log.e("AiHome", "openAiAdvisorOrLink - getAsusVipBoundInfo failed", error);
            Toast.makeText(hostActivity, 2132019819, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("AiHome", "asusVipUserId: " + vipUserId);
        // When error is null, vipUserId must be non-null. An empty id opens the link screen
        // instead of the advisor.
        if (vipUserId.isEmpty()) {
            AppUtil.showFragment(hostActivity, AsusAccountLinkFragment.newInstance());
            return;
        }
        AiAdvisorActivity.start(hostActivity, 1);
    }

    // Creates the refresh and user tickets, then sends the account binding request to the router.
    private void updateTicketToFirmware(String authType, String cusId, String userEmail, String accessToken) {
        logMessage("Start to update DM ticket to FW!");
        sendProgressMessages(getLoadingMessage(), 70.0F);
        // Ticket creation runs on its own thread, so all UI work from it goes through uiHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap map = new HashMap<>();
                try {
                    AppGlobalNatnlInstance natnlInstance = AppGlobalNatnlInstance.getInstance();
                    int result = natnlInstance.createRefreshTicket(cusId, accessToken, map);
                    if (result == 0) {
                        AccountBindingV2Fragment.setFwRefreshTicket(AccountBindingV2Fragment.this,
                                (String) map.get("newcreated_userrefreshticket"));
                        // The same map receives the next call's output, so it is cleared to keep
                        // the refresh-ticket keys out of the user-ticket result.
                        map.clear();
                        String macAddress = NatnlHelper.formatMacAddress(
                                AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this).macAddress)
                                .toLowerCase();
                        // With ticketMode 1 the user ticket is requested with an empty MAC string.
                        // Otherwise it carries the device MAC, formatted by NatnlHelper and
                        // lower-cased.
                        String deviceMac = AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this) != null
                                && AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this).ticketMode == 1
                                ? "" : macAddress;
                        if (natnlInstance.createUserTicket(cusId, accessToken,
                                AccountBindingV2Fragment.getFwRefreshTicket(AccountBindingV2Fragment.this),
                                deviceMac, map) == 0) {
                            AccountBindingV2Fragment.setFwUserTicket(AccountBindingV2Fragment.this,
                                    (String) map.get("userticket"));
                            // The bind request goes out only when auth type, cusId, email and both
                            // freshly created tickets all pass isValid. Any miss falls through to
                            // the diagnostic logs and error 13003.
                            if (AccountBindingV2Fragment.isValid(AccountBindingV2Fragment.this, authType)
                                    && AccountBindingV2Fragment.isValid(AccountBindingV2Fragment.this, cusId)
                                    && AccountBindingV2Fragment.isValid(AccountBindingV2Fragment.this, userEmail)) {
                                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                                if (AccountBindingV2Fragment.isValid(fragment,
                                        AccountBindingV2Fragment.getFwRefreshTicket(fragment))) {
                                    AccountBindingV2Fragment fragment1 = AccountBindingV2Fragment.this;
                                    if (AccountBindingV2Fragment.isValid(fragment1,
                                            AccountBindingV2Fragment.getFwUserTicket(fragment1))) {
                                        // Marks the binding as started and resets the retry count
                                        // before the request is handed to the device.
                                        AccountBindingV2Fragment.setBindingStarted(AccountBindingV2Fragment.this, true);
                                        AccountBindingV2Fragment.setRetryCount(AccountBindingV2Fragment.this, 0);
                                        JSONObject object = new JSONObject();
                                        object.put("auth_type", authType);
                                        object.put("cusid", cusId);
                                        object.put("user_email", userEmail);
                                        object.put("refresh_ticket",
                                                AccountBindingV2Fragment.getFwRefreshTicket(AccountBindingV2Fragment.this));
                                        object.put("user_ticket",
                                                AccountBindingV2Fragment.getFwUserTicket(AccountBindingV2Fragment.this));
                                        object.put("aae_portal", natnlInstance.getPortal());
                                        object.put("aae_area", natnlInstance.getArea());
                                        AccountBindingV2Fragment fragment2 = AccountBindingV2Fragment.this;
                                        // The commit returned by bindAccount is kept on the
                                        // fragment, replacing any earlier one.
                                        AccountBindingV2Fragment.setBindCommit(fragment2,
                                                AccountBindingV2Fragment.getDevice(fragment2).bindAccount(object));
                                        // This return is the only way out of the worker without
                                        // reaching the failure report below. Every other branch,
                                        // including an exception (13004), ends in onBindFailure
                                        // and messages 7 and 1.
                                        return;
                                    }
                                }
                            }
                            StringBuilder builder = new StringBuilder().append("[AccountBindingFragmentV2] type=");
                            String typeText = authType;
                            ASLog.d("AiHome", builder.append(typeText == null ? "null" : typeText).toString());
                            StringBuilder builder1 = new StringBuilder().append("[AccountBindingFragmentV2] cusid=");
                            String cusIdText = cusId;
                            ASLog.d("AiHome", builder1.append(cusIdText == null ? "null" : cusIdText).toString());
                            StringBuilder builder2 = new StringBuilder().append("[AccountBindingFragmentV2] account=");
                            String accountText = userEmail;
                            ASLog.d("AiHome", builder2.append(accountText == null ? "null" : accountText).toString());
                            ASLog.d("AiHome",
                                    new StringBuilder().append("[AccountBindingFragmentV2] mFWRefreshTicket=")
                                    .append(AccountBindingV2Fragment.getFwRefreshTicket(AccountBindingV2Fragment.this) == null
                                    ? "null"
                                    : AccountBindingV2Fragment.getFwRefreshTicket(AccountBindingV2Fragment.this)).toString());
                            ASLog.d("AiHome",
                                    new StringBuilder().append("[AccountBindingFragmentV2] mFWUserTicket=")
                                    .append(AccountBindingV2Fragment.getFwUserTicket(AccountBindingV2Fragment.this) != null
                                    ? AccountBindingV2Fragment.getFwUserTicket(AccountBindingV2Fragment.this)
                                    : "null").toString());
                            AccountBindingUtil.setErrorCode(13003);
                        } else {
                            AccountBindingUtil.setErrorCode(13002);
                        }
                    } else if (result == 9) {
                        AccountBindingUtil.setErrorCode(13026);
                    } else {
                        AccountBindingUtil.setErrorCode(13001);
                    }
                } catch (Exception e) {
                    ASLog.e("AiHome", "Fail to update ticket to FW side, exception", e);
                    AccountBindingUtil.setErrorCode(13004);
                }
                // The code read back here is whichever one the branch above set; the log line and
                // the user text both carry it.
                int code = AccountBindingUtil.getErrorCode();
                String description = AccountBindingUtil.getErrorDescription(code);
                AccountBindingV2Fragment.onBindFailure(AccountBindingV2Fragment.this,
                        "Fail to update ticket to FW side!(" + code + ")(" + description + ")");
                String message = AccountBindingV2Fragment.accessStringSafe(AccountBindingV2Fragment.this, 2132017360)
                        + "(" + code + ")";
                if (code == 13026) {
                    ASAccount account = AccountBindingV2Fragment.getEngine(AccountBindingV2Fragment.this).account;
                    // The nickname is preferred; the user name is used only when the nickname is
                    // empty.
                    String name = account.nickName.isEmpty() ? account.userName : account.nickName;
                    message = AccountBindingV2Fragment.accessStringSafe(AccountBindingV2Fragment.this, 2132017391)
                            .replace("%@", "[ " + name + " ]");
                }
                // The text for message 7 is queued before empty message 1, so the handler sees the
                // error text first.
                Message msg = new Message();
                msg.what = 7;
                msg.obj = message;
                AccountBindingV2Fragment.this.uiHandler.sendMessage(msg);
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    static void setStatusMessage(AccountBindingV2Fragment fragment, String message) {
        fragment.statusMessage = message;
    }

    static Object accessResourceValue(AccountBindingV2Fragment fragment, int resId) {
        return fragment.getResourceValue(resId);
    }

    private void postVipBoundInfoResult(FragmentActivity hostActivity, String vipUserId, Throwable error) {
        // The result is moved onto the UI thread because it dismisses a dialog and may show a
        // toast.
        hostActivity.runOnUiThread(() -> onVipBoundInfoResult(error, hostActivity, vipUserId));
    }

    /**
     * Posts two messages in order: 8 carries the text and 9 carries the progress as a boxed Float.
     * Callers pass 50 before unbinding and 70 before the ticket upload.
     */
    private void sendProgressMessages(String text, float progress) {
        Message message = new Message();
        message.what = 8;
        message.obj = text;
        uiHandler.sendMessage(message);
        Message message1 = new Message();
        message1.what = 9;
        message1.obj = progress;
        uiHandler.sendMessage(message1);
    }

    static void setDeviceId(AccountBindingV2Fragment fragment, String id) {
        fragment.deviceId = id;
    }

    static String accessStringSafe(AccountBindingV2Fragment fragment, int resId) {
        return fragment.getStringSafe(resId);
    }

    private void onUnbindDialogConfirmed(DialogInterface dialog, int which) {
        unbindDevice();
    }

    private void onLoginResult(String account, String token) {
        handleLoginResult(account, token);
    }

    static void setSessionId(AccountBindingV2Fragment fragment, String id) {
        fragment.sessionId = id;
    }

    static void accessShowBindSuccess(AccountBindingV2Fragment fragment) {
        fragment.showBindSuccess();
    }

    private void onUnbindRetryConfirmed(DialogInterface dialog, int which) {
        unbindDevice();
    }

    private void onLoginError(String message) {
        handleLoginError(message);
    }

    static void setTicketExpireTime(AccountBindingV2Fragment fragment, long expireTime) {
        fragment.ticketExpireTime = expireTime;
    }

    static void accessShowBindFailure(AccountBindingV2Fragment fragment) {
        fragment.showBindFailure();
    }

    private void onLoginConfirmed(String account, DialogInterface dialog, int which) {
        loginWithAccount(account);
    }

    private void verifyGoogleToken(String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap map = new HashMap<>();
                // Runs off the UI thread; results reach the screen only through uiHandler.
                int result = AppGlobalNatnlInstance.getInstance().verifyGoogleToken(token, map);
                if (result == 0) {
                    String email = (String) map.get("email");
                    // The email from the verification result becomes the user account before the
                    // binding starts, and message 2 follows the start.
                    AccountBindingV2Fragment.setUserAccount(AccountBindingV2Fragment.this, email);
                    map.clear();
                    AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                    AccountBindingV2Fragment.onAccountVerified(fragment, AccountBindingV2Fragment.getUserAccount(fragment));
                    AccountBindingV2Fragment.accessUpdateAccountInfo(AccountBindingV2Fragment.this);
                    AccountBindingV2Fragment.accessStartBinding(AccountBindingV2Fragment.this);
                    AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(2);
                    return;
                }
                String message = (String) map.get("message");
                map.clear();
                // A failed verification is not reported while an access token is stored. The token
                // path is tried instead, so getAccessToken must not return null here.
                if (!AccountBindingV2Fragment.getAccessToken(AccountBindingV2Fragment.this).isEmpty()) {
                    AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                    AccountBindingV2Fragment.refreshWithAccessToken(fragment, AccountBindingV2Fragment.getAccessToken(fragment));
                    return;
                }
                // Reported only when no access token is stored; the log carries the result code
                // and the server message.
                AccountBindingV2Fragment.onBindFailure(AccountBindingV2Fragment.this,
                        "Fail to verify google token[" + result + "][" + message + "]!");
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    static int getProgressValue(AccountBindingV2Fragment fragment) {
        return fragment.progressValue;
    }

    static void setBoundEmail(AccountBindingV2Fragment fragment, String email) {
        fragment.boundEmail = email;
    }

    static void accessShowUnbindSuccess(AccountBindingV2Fragment fragment) {
        fragment.showUnbindSuccess();
    }

    private void onFaqClicked(DialogInterface dialog, int which) {
        IntentUtils.openUrl(requireActivity(), "https://www.vendor.example/support/faq/1055191/");
    }

    private void bindQqAccount(String account, String token) {
        ASQQSDK.getInstance().queryUserInfo(account, token);
    }

    static AiHomeEngine getEngine(AccountBindingV2Fragment fragment) {
        return fragment.engine;
    }

    static void setBoundAccountId(AccountBindingV2Fragment fragment, String id) {
        fragment.boundAccountId = id;
    }

    static void accessShowErrorDialog(AccountBindingV2Fragment fragment, String message) {
        fragment.showErrorDialog(message);
    }

    private void onEulaChecked(boolean accepted) {
        // Only acceptance acts. MainActivity is notified only when it is the host; other hosts
        // just get the stored flag.
        if (accepted) {
            EulaUtil.setEulaAccepted(engine);
            FragmentActivity hostActivity = this.activity;
            if (hostActivity instanceof MainActivity) {
                ((MainActivity) hostActivity).onEulaAccepted();
            }
        }
    }

    private void bindWeChatAccount(String account, String token) {
        ASWeChatSDK.getInstance().fetchUserInfo(account, token);
    }

    static LottieAnimationView getAnimationView(AccountBindingV2Fragment fragment) {
        return fragment.animationView;
    }

    static void setProgressDialog(AccountBindingV2Fragment fragment, CommonProgressDialog2 dialog) {
        fragment.progressDialog = dialog;
    }

    static void accessHideProgress(AccountBindingV2Fragment fragment) {
        fragment.hideProgress();
    }

    private void logMessage(String message) {
        ASLog.d("AiHome", "[AccountBindingFragmentV2] " + message);
    }

    // Checks the binding state once a second until the maximum wait is reached.
    private void scheduleBindCheck() {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                AccountBindingV2Fragment.setCheckCount(fragment, AccountBindingV2Fragment.getCheckCount(fragment) + 1);
                AccountBindingV2Fragment fragment1 = AccountBindingV2Fragment.this;
                // The progress shown is the check count plus 60, e.g. the 5th check shows 65.
                AccountBindingV2Fragment.postProgress(fragment1,
                        AccountBindingV2Fragment.accessStringSafe(fragment1, 2132019912),
                        AccountBindingV2Fragment.getCheckCount(AccountBindingV2Fragment.this) + 60);
                // Once the count reaches the maximum, message 2 is sent, the device list is
                // refreshed and the timeout path runs. Nothing is rescheduled after that.
                if (AccountBindingV2Fragment.getCheckCount(AccountBindingV2Fragment.this)
                        >= AccountBindingV2Fragment.getMaxCheckCount(AccountBindingV2Fragment.this)) {
                    AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(2);
                    AiHomeEngine.getInstance().refreshDeviceList();
                    AccountBindingV2Fragment.accessOnBindTimeout(AccountBindingV2Fragment.this);
                    return;
                }
                // Each tick schedules the next through the accessor, so the chain stops only at
                // the limit above.
                AccountBindingV2Fragment.accessScheduleBindCheck(AccountBindingV2Fragment.this);
            }
        }, 1000L);
    }

    static TextView getAccountText(AccountBindingV2Fragment fragment) {
        return fragment.accountText;
    }

    static void setRetryCount(AccountBindingV2Fragment fragment, int count) {
        fragment.retryCount = count;
    }

    static void accessShowStatusText(AccountBindingV2Fragment fragment, String text) {
        fragment.showStatusText(text);
    }

    /**
     * Always returns a new fragment, never the static instance held above.
     */
    public static AccountBindingV2Fragment newInstance() {
        return new AccountBindingV2Fragment();
    }

    private void initWeChatSdk() {
        // BLE scanning is switched off and the receiver registered before the SDK is initialised
        // and auth is requested.
        engine.bleScanning = false;
        registerBroadcastReceiver();
        ASWeChatSDK.getInstance().init(getActivity());
        ASWeChatSDK.getInstance().requestAuth();
        ASWeChatSDK.getInstance().setCallback(new ASWeChatSDK.WeChatSDKCallback() {
            @Override
            public void onSignInError(String errorMsg) {
                // The code 13022 is appended to both the logged failure and the text shown to the
                // user.
                AccountBindingV2Fragment.onBindFailure(AccountBindingV2Fragment.this, errorMsg + "(13022)");
                String message = AccountBindingV2Fragment.accessStringSafe(AccountBindingV2Fragment.this, 2132019819)
                        + "(13022)";
                Message msg = new Message();
                msg.what = 7;
                msg.obj = message;
                AccountBindingV2Fragment.this.uiHandler.sendMessage(msg);
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onRefreshError(String errorMsg) {
                // Only records the failure; no message is sent to uiHandler.
                AccountBindingV2Fragment.onBindFailure(AccountBindingV2Fragment.this, "Fail to verify wechat access token");
            }

            @Override
            public void onNicknameReceived(String nickname) {
                AccountBindingV2Fragment.setDisplayName(AccountBindingV2Fragment.this, nickname);
                AccountBindingV2Fragment.accessUpdateAccountInfo(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment.accessStartBinding(AccountBindingV2Fragment.this);
            }

            @Override
            public void onSignInSuccess(String cusId, String email, String userId, String accessToken, long expiresIn) {
                AccountBindingV2Fragment.setAuthType(AccountBindingV2Fragment.this, AccountBindingV2Fragment.ACCOUNT_TYPE_OTHER_1);
                AccountBindingV2Fragment.setUserAccount(AccountBindingV2Fragment.this, email);
                // The email serves as both the user account and the user email. The refresh token
                // is set to empty for this path.
                AccountBindingV2Fragment.setUserEmail(AccountBindingV2Fragment.this, email);
                AccountBindingV2Fragment.setUserId(AccountBindingV2Fragment.this, userId);
                AccountBindingV2Fragment.setRefreshToken(AccountBindingV2Fragment.this, "");
                AccountBindingV2Fragment.setAccessToken(AccountBindingV2Fragment.this, accessToken);
                // The expiry is held in seconds: the current time in ms divided by 1000 plus
                // expiresIn. E.g. at 1,000 s with expiresIn 7,200 it is 8,200.
                AccountBindingV2Fragment.setTokenExpireTime(AccountBindingV2Fragment.this,
                        System.currentTimeMillis() / 1000L + expiresIn);
                AccountBindingV2Fragment.saveWeChatAuth(AccountBindingV2Fragment.this, cusId, accessToken);
                // Cloud login runs on the UI thread and is skipped entirely when the fragment has
                // no host activity.
                if (AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this) != null) {
                    AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                            AccountBindingV2Fragment.loginCloud(fragment, AccountBindingV2Fragment.getAuthType(fragment), cusId,
                                    AccountBindingV2Fragment.getAccessToken(AccountBindingV2Fragment.this));
                        }
                    });
                }
            }

            @Override
            public void onNicknameError(String errorMsg) {
                AccountBindingV2Fragment.onBindFailure(AccountBindingV2Fragment.this, errorMsg);
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onRefreshSuccess(String newToken, long expiresIn) {
                // The refreshed token and its expiry (seconds, as above) are written onto the
                // device and the device list is saved before the refresh is reported.
                AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this).weChatAccessToken = newToken;
                AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this).weChatTokenExpireTime =
                        System.currentTimeMillis() / 1000L + expiresIn;
                AccountBindingV2Fragment.getEngine(AccountBindingV2Fragment.this).saveDeviceList();
                AccountBindingV2Fragment.onWeChatTokenRefreshed(AccountBindingV2Fragment.this, newToken);
            }
        });
    }

    static FragmentActivity getHostActivity(AccountBindingV2Fragment fragment) {
        return fragment.activity;
    }

    static void setFwRefreshTicket(AccountBindingV2Fragment fragment, String ticket) {
        fragment.fwRefreshTicket = ticket;
    }

    static void accessUpdateProgressView(AccountBindingV2Fragment fragment) {
        fragment.updateProgressView();
    }

    private void initWeiboSdk() {
        ASWeiboSDK.getInstance().init(getActivity());
        ASWeiboSDK.getInstance().login();
        ASWeiboSDK.getInstance().setCallback(new ASWeiboSDK.WeiboSDKCallback() {
            @Override
            public void onLoginError(String errorMsg) {
                // Code 13020 is appended to both the logged failure and the user text.
                AccountBindingV2Fragment.onBindFailure(AccountBindingV2Fragment.this, "Fail to query weibo token!(13020)");
                String message = AccountBindingV2Fragment.accessStringSafe(AccountBindingV2Fragment.this, 2132019819)
                        + "(13020)";
                Message msg = new Message();
                msg.what = 7;
                msg.obj = message;
                AccountBindingV2Fragment.this.uiHandler.sendMessage(msg);
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onNicknameError(String errorMsg) {
                // Only records the failure; no message is sent to uiHandler.
                AccountBindingV2Fragment.onBindFailure(AccountBindingV2Fragment.this, errorMsg);
            }

            @Override
            public void onNicknameReceived(String screenName) {
                AccountBindingV2Fragment.setDisplayName(AccountBindingV2Fragment.this, screenName);
                Message message = new Message();
                // Message 6 with a resource value is queued before the account info update and the
                // binding start; message 2 is sent last.
                message.what = 6;
                message.obj = AccountBindingV2Fragment.accessResourceValue(AccountBindingV2Fragment.this, 2131232487);
                AccountBindingV2Fragment.this.uiHandler.sendMessage(message);
                AccountBindingV2Fragment.accessUpdateAccountInfo(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment.accessStartBinding(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(2);
            }

            @Override
            public void onLoginSuccess(String account, String userId, String accessToken, long expiresIn) {
                // Binding options are set up before the login fields are stored.
                AccountBindingV2Fragment.accessSetupBindingOptions(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment.setAuthType(AccountBindingV2Fragment.this, AccountBindingV2Fragment.ACCOUNT_TYPE_OTHER_2);
                // No email is stored on this path, and the login account is passed to loginCloud
                // where the other path passes cusId.
                AccountBindingV2Fragment.setUserAccount(AccountBindingV2Fragment.this, account);
                AccountBindingV2Fragment.setUserId(AccountBindingV2Fragment.this, userId);
                AccountBindingV2Fragment.setRefreshToken(AccountBindingV2Fragment.this, "");
                AccountBindingV2Fragment.setAccessToken(AccountBindingV2Fragment.this, accessToken);
                AccountBindingV2Fragment.setTokenExpireTime(AccountBindingV2Fragment.this,
                        System.currentTimeMillis() / 1000L + expiresIn);
                if (AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this) != null) {
                    AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                            AccountBindingV2Fragment.loginCloud(fragment, AccountBindingV2Fragment.getAuthType(fragment),
                                    account, accessToken);
                        }
                    });
                }
            }
        });
    }

    static ASCommit getCommit7(AccountBindingV2Fragment fragment) {
        return fragment.commit7;
    }

    static void setFwUserTicket(AccountBindingV2Fragment fragment, String ticket) {
        fragment.fwUserTicket = ticket;
    }

    static void accessSetupBindingOptions(AccountBindingV2Fragment fragment) {
        fragment.setupBindingOptions();
    }
}
