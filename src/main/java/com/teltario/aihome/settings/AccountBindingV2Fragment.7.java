package com.teltario.aihome.settings;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.ASQQSDK;
import com.teltario.aihome.aiadvisor.AsusBindingFeature;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import java.util.HashMap;

public class AccountBindingV2Fragment extends Fragment {

    private static AccountBindingV2Fragment instance = new AccountBindingV2Fragment();

    public static final String PROVIDER_GOOGLE = NatnlConfig.providerGoogle;
    public static final String ACCOUNT_TYPE_ASUS_GLOBAL = NatnlConfig.providerAsus;
    public static final String ACCOUNT_TYPE_ASUS_CN = NatnlConfig.providerAsusCn;
    public static final String PROVIDER_QQ = NatnlConfig.providerTencentQq;

    private View rootView;
    private Button actionButton;
    private AiHomeEngine engine;
    private ASDevice device;
    private FragmentActivity activity;
    private LinearLayout layoutLoading;
    private CommonProgressDialog2 progressDialog;
    private LinearLayout layoutBound;
    private Callback callback;
    private LinearLayout infoLayout;
    private LinearLayout contentPanel;
    private TextView noteText;
    private WXReceiver wxReceiver;
    private LottieAnimationView animationView;
    private TextView accountText;
    private Button actionButton2;
    private GoogleSignInClient googleSignInClient;

    private ASCommit loginCommit2 = null;
    private ASCommit bindCommit = null;
    private ASCommit unbindCommit = null;
    private ASCommit queryCommit = null;
    private ASCommit checkCommit = null;
    private ASCommit accountStatusCommit = null;
    private ASCommit accountDevicesCommit = null;
    private ASCommit bindCommit2 = null;

    private final int maxAttempts;
    private final int msgNext;
    private final int msgShowStatus;

    private String deviceId;
    private int bindStep;
    private int retryCount;
    private int currentProgress;
    private int awsIotRetryCount;
    private int lastErrorCode;
    private String accountId2;
    private String sessionId;
    private long startTime;
    private String statusMessage;
    private String loginProvider;
    private String accountEmail;
    private String unionId;
    private String displayName;
    private String refreshToken;
    private String newRefreshTicket;
    private String accessToken2;
    private String accessToken;
    private String idToken;
    private long tokenExpiry;
    private String bindingToken;
    private String accountId3;

    Handler uiHandler;
    AiHomeEngine.Callback engineCallback;

    // Receives the WeChat authorization result broadcast sent by the WeChat entry activity.
    private class WXReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("WX_AUTH_CODE");
            Log.d("k7", "WX auth code : " + code);
            AccountBindingV2Fragment.this.handleWxAuthCode(code);
            finishWxAuth(AccountBindingV2Fragment.this);
        }
    }

    private void startAsusBinding() {
        // The dialog is shown before the asynchronous VIP query starts and stays up until the
        // result is handled.
        progressDialog = DialogManager.showProgressDialog(activity, getString(2132019912));
        // requireActivity throws IllegalStateException if the fragment is detached. This local
        // shadows the activity field and is what the async result is posted to.
        FragmentActivity activity = requireActivity();
        AccountBindingV2Fragment fragment = this;
        AsusBindingFeature.queryVipBoundInfo(engine.account)
                .subscribe((result, error) -> fragment.postVipResult(activity, result, error));
    }

    /**
     * Static accessors like this one are how the nested callbacks and runnables in this class read
     * and write the fragment's fields and reach its private methods.
     */
    static int getLastErrorCode(AccountBindingV2Fragment fragment) {
        return fragment.lastErrorCode;
    }

    static void setBindCommit(AccountBindingV2Fragment fragment, ASCommit commit) {
        fragment.bindCommit2 = commit;
    }

    static void dismissProgress(AccountBindingV2Fragment fragment) {
        fragment.showCompletedView();
    }

    /**
     * Plays the loading animation and keeps it looping near its start once it nears the end.
     */
    private void playLoadingAnimation() {
        LottieAnimationView lottieAnimationView = animationView;
        // The view may not exist yet, for example before the layout is inflated; in that case
        // nothing plays.
        if (lottieAnimationView != null) {
            lottieAnimationView.c(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Float value = (Float) valueAnimator.getAnimatedValue();
                    // Once progress passes 90% the frame is pushed back to 5, so the animation
                    // keeps cycling instead of reaching its last frame.
                    if (value > 0.9f) {
                        getAnimationView(AccountBindingV2Fragment.this).setFrame(5);
                    }
                }
            });
            animationView.m();
        }
    }

    static int getAwsIotRetryCount(AccountBindingV2Fragment fragment) {
        return fragment.awsIotRetryCount;
    }

    static void setBindingToken(AccountBindingV2Fragment fragment, String str) {
        fragment.bindingToken = str;
    }

    static void refreshBindingState(AccountBindingV2Fragment fragment) {
        fragment.updateBindingView();
    }

    private void startQqLogin() {
        ASQQSDK.getInstance().init(getActivity());
        ASQQSDK.getInstance().login();
        ASQQSDK.getInstance().setCallback(new ASQQSDK.QQSDKCallback() {
            @Override
            public void onLoginError(String errorMsg) {
                logMessage(AccountBindingV2Fragment.this, errorMsg + "(13021)");
                String text = getStringRes(AccountBindingV2Fragment.this, 2132019819) + "(13021)";
                // Message 7 carries the error text in obj and is always followed by message 1, the
                // same pair the Google token failure sends.
                Message msg = new Message();
                msg.what = 7;
                msg.obj = text;
                uiHandler.sendMessage(msg);
                uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onUnionIdError(String errorMsg) {
                logMessage(AccountBindingV2Fragment.this, errorMsg);
            }

            @Override
            public void onNickname(String nickname) {
                setDisplayName(AccountBindingV2Fragment.this, nickname);
                onBindSucceeded(AccountBindingV2Fragment.this);
                onAuthSucceeded(AccountBindingV2Fragment.this);
            }

            @Override
            public void onUnionId(String unionId) {
                setEmail(AccountBindingV2Fragment.this, unionId);
                setUnionId(AccountBindingV2Fragment.this, unionId);
                onBindSucceeded(AccountBindingV2Fragment.this);
                onAuthSucceeded(AccountBindingV2Fragment.this);
            }

            @Override
            public void onUserInfoError(String errorMsg) {
                logMessage(AccountBindingV2Fragment.this, errorMsg);
            }

            @Override
            public void onLoginSuccess(String openId, String token, long expiresIn) {
                onDeviceUnbound(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                showProgress(fragment, fragment.getString(2132017367), 30.0f);
                setLoginProvider(AccountBindingV2Fragment.this, PROVIDER_QQ);
                setEmail(AccountBindingV2Fragment.this, openId);
                // QQ supplies neither a refresh token nor an ID token, so both are cleared to keep
                // values from an earlier provider out of this binding.
                setRefreshToken(AccountBindingV2Fragment.this, "");
                setIdToken(AccountBindingV2Fragment.this, "");
                setAccessToken(AccountBindingV2Fragment.this, token);
                // Expiry is stored in epoch seconds, for example now = 1000 s and expiresIn =
                // 7776000 gives 7777000.
                setTokenExpiry(AccountBindingV2Fragment.this, (System.currentTimeMillis() / 1000) + expiresIn);
                applyUserInfo(AccountBindingV2Fragment.this, openId, token);
                showNotice(AccountBindingV2Fragment.this, token);
                // The host activity is null once the fragment is detached; the third-party login
                // step is then skipped rather than posted.
                if (getHostActivity(AccountBindingV2Fragment.this) != null) {
                    getHostActivity(AccountBindingV2Fragment.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountBindingV2Fragment accountBindingV2Fragment = AccountBindingV2Fragment.this;
                            onThirdPartyLogin(accountBindingV2Fragment, getSelectedAccountType(accountBindingV2Fragment), openId, token);
                        }
                    });
                }
            }
        });
    }

    static String getAccountId2(AccountBindingV2Fragment fragment) {
        return fragment.accountId2;
    }

    static void setAccessToken(AccountBindingV2Fragment fragment, String str) {
        fragment.accessToken = str;
    }

    static void startRegionCheck(AccountBindingV2Fragment fragment, String str) {
        fragment.checkRegionAndBind(str);
    }

    private void loadAsusUserInfo(String asusAccessToken, String asusRefreshToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> resultMap = new HashMap<>();
                int result = AppGlobalNatnlInstance.getInstance().queryAsusUserInfo(asusAccessToken, asusRefreshToken, resultMap);
                // Runs on a worker thread, and a result of 0 means success. On failure the stored
                // VIP username and email are used as a fallback when both are non-empty; otherwise
                // the failure is only logged and no message goes to uiHandler.
                if (result == 0) {
                    setDisplayName(AccountBindingV2Fragment.this, resultMap.get("nickname"));
                    resultMap.clear();
                    onBindSucceeded(AccountBindingV2Fragment.this);
                    onAuthSucceeded(AccountBindingV2Fragment.this);
                    return;
                }
                String message = resultMap.get("message");
                resultMap.clear();
                if (!getVipUsername(AccountBindingV2Fragment.this).isEmpty() && !getEmail(AccountBindingV2Fragment.this).isEmpty()) {
                    AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                    updateAccountFields(fragment, getVipUsername(fragment), getEmail(AccountBindingV2Fragment.this));
                    return;
                }
                logMessage(AccountBindingV2Fragment.this, "Fail to query asus user info[" + result + "][" + message + "]!");
            }
        }).start();
    }

    static String getStatusMessage(AccountBindingV2Fragment fragment) {
        return fragment.statusMessage;
    }

    static void setEmail(AccountBindingV2Fragment fragment, String str) {
        fragment.accountEmail = str;
    }

    static void finishWxAuth(AccountBindingV2Fragment fragment) {
        fragment.unregisterBroadcastReceiver();
    }

    private void refreshAsusToken(String account, String asusRefreshToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                int result = AppGlobalNatnlInstance.getInstance().acquireAsusNwTokenByRefreshToken(account, asusRefreshToken, hashMap);
                if (result == 0) {
                    String token = hashMap.get("token");
                    String newRefreshToken = hashMap.get("refresh_token");
                    // Long.parseLong throws if expires_in is missing or not numeric. Nothing here
                    // catches that, so the thread ends without the success call or message 1.
                    long parseLong = Long.parseLong(hashMap.get("expires_in"));
                    hashMap.clear();
                    // A response counts only if the token is valid text and the lifetime is
                    // positive. Otherwise control falls through to the failure log and message 1.
                    if (isValidText(AccountBindingV2Fragment.this, token) && parseLong > 0) {
                        setRefreshToken(AccountBindingV2Fragment.this, newRefreshToken);
                        setAccessToken(AccountBindingV2Fragment.this, token);
                        setTokenExpiry(AccountBindingV2Fragment.this, (System.currentTimeMillis() / 1000) + parseLong);
                        applyLoginResult(AccountBindingV2Fragment.this, account, token);
                        return;
                    }
                    logMessage(AccountBindingV2Fragment.this, "access_token is empty!");
                }
                // The map was already cleared when the query succeeded but the token was rejected,
                // so the logged message is null on that path.
                logMessage(AccountBindingV2Fragment.this, "Fail to query ASUS token by refresh token[" + result + "][" + hashMap.get("message") + "]!");
                hashMap.clear();
                uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    static String getSessionId(AccountBindingV2Fragment fragment) {
        return fragment.sessionId;
    }

    static void setDisplayName(AccountBindingV2Fragment fragment, String str) {
        fragment.displayName = str;
    }

    static void updateBindingUi(AccountBindingV2Fragment fragment, String str, String str2, String str3, String str4) {
        fragment.updateTicketToFirmware(str, str2, str3, str4);
    }

    private void refreshAsusCnToken(String token, String asusRefreshToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                int result = AppGlobalNatnlInstance.getInstance().acquireAsusCnNwTokenByRefreshToken(asusRefreshToken, hashMap);
                if (result == 0) {
                    String newAccessToken = hashMap.get("access_token");
                    String newRefreshToken = hashMap.get("refresh_token");
                    long parseLong = Long.parseLong(hashMap.get("expires_in"));
                    hashMap.clear();
                    // Same acceptance rule as the global ASUS refresh: non-empty access token and
                    // positive lifetime, else failure log and message 1.
                    if (isValidText(AccountBindingV2Fragment.this, newAccessToken) && parseLong > 0) {
                        setRefreshToken(AccountBindingV2Fragment.this, newRefreshToken);
                        setAccessToken(AccountBindingV2Fragment.this, newAccessToken);
                        setTokenExpiry(AccountBindingV2Fragment.this, (System.currentTimeMillis() / 1000) + parseLong);
                        applyCnToken(AccountBindingV2Fragment.this, newAccessToken);
                        return;
                    }
                }
                logMessage(AccountBindingV2Fragment.this, "Fail to query asus cn token by refresh token[" + result + "][" + hashMap.get("message") + "]!");
                hashMap.clear();
                uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void registerBroadcastReceiver() {
        // Any earlier receiver is dropped first, so repeated calls leave exactly one WXReceiver
        // registered and one result delivered.
        if (wxReceiver != null) {
            unregisterBroadcastReceiver();
        }

        wxReceiver = new WXReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("WX_ENTRY_RESULT");

        // Android 14 (API 34) and later require an explicit export flag when a receiver is
        // registered at runtime; the else branch keeps older API levels on the two-argument
        // overload, which has no flags parameter.
        if (Build.VERSION.SDK_INT >= 34) {
            activity.registerReceiver(wxReceiver, filter, 4);
        } else {
            activity.registerReceiver(wxReceiver, filter);
        }
    }

    static CommonProgressDialog2 getProgressDialog(AccountBindingV2Fragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Expiry is in epoch seconds; every caller passes currentTimeMillis() / 1000 plus the returned
     * lifetime.
     */
    static void setTokenExpiry(AccountBindingV2Fragment fragment, long expiry) {
        fragment.tokenExpiry = expiry;
    }

    static void showProgress(AccountBindingV2Fragment fragment, String str, float f) {
        fragment.sendProgressMessages(str, f);
    }

    private void queryAsusCnUserInfo(String asusCnAccessToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                // Everything is wrapped so that any exception still reaches message 1 below. Only
                // the success and VIP-fallback paths return early without it.
                try {
                    int result = AppGlobalNatnlInstance.getInstance()
                            .queryAsusCnUserInfo(asusCnAccessToken, hashMap);

                    if (result == 0) {
                        String nickName = hashMap.get("nick_name");
                        setDisplayName(AccountBindingV2Fragment.this, nickName);

                        // On success, message 6 carries the resource value and message 2 follows
                        // after the bind and auth steps.
                        Message message = new Message();
                        message.what = 6;
                        message.obj = getResourceValue(AccountBindingV2Fragment.this, 2131232131);
                        uiHandler.sendMessage(message);

                        hashMap.clear();

                        onBindSucceeded(AccountBindingV2Fragment.this);
                        onAuthSucceeded(AccountBindingV2Fragment.this);
                        uiHandler.sendEmptyMessage(2);
                        return;
                    }
                    String errorMessage = hashMap.get("message");
                    hashMap.clear();
                    // Fallback when the query fails: the stored VIP username and email are used if
                    // both are non-empty. This returns without message 1.
                    if (!getVipUsername(AccountBindingV2Fragment.this).isEmpty()
                            && !getEmail(AccountBindingV2Fragment.this).isEmpty()) {
                        AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                        updateAccountInfo(fragment,
                                getVipUsername(fragment),
                                getEmail(AccountBindingV2Fragment.this));
                        return;
                    }
                    logMessage(AccountBindingV2Fragment.this,
                            "Fail to query asus cn user info[" + result + "][" + errorMessage + "]!");
                } catch (Exception e) {
                    ASLog.e("AiHome", "Fail to query asus cn user info, exception", e);
                }
                uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    static int getRetryCount(AccountBindingV2Fragment fragment) {
        return fragment.retryCount;
    }

    static void setIdToken(AccountBindingV2Fragment fragment, String str) {
        fragment.idToken = str;
    }

    static void applyLoginResult(AccountBindingV2Fragment fragment, String account, String token) {
        fragment.bindWithAccount(account, token);
    }

    private void queryGoogleToken(String googleRefreshToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                if (AppGlobalNatnlInstance.getInstance().queryGoogleIdToken(googleRefreshToken, hashMap) == 0) {
                    String newIdToken = hashMap.get("id_token");
                    String newAccessToken = hashMap.get("access_token");
                    long parseLong = Long.parseLong(hashMap.get("expires_in"));
                    hashMap.clear();
                    // A successful query still fails with 13015 when the ID token is empty or the
                    // lifetime is not positive. 13014 marks the query itself failing.
                    if (!newIdToken.equals("") && parseLong > 0) {
                        setIdToken(AccountBindingV2Fragment.this, newIdToken);
                        setAccessToken(AccountBindingV2Fragment.this, newAccessToken);
                        setTokenExpiry(AccountBindingV2Fragment.this, (System.currentTimeMillis() / 1000) + parseLong);
                        applyGoogleToken(AccountBindingV2Fragment.this, newIdToken);
                        return;
                    }
                    AccountBindingUtil.setErrorCode(13015);
                } else {
                    AccountBindingUtil.setErrorCode(13014);
                }
                // The error code is read back from AccountBindingUtil, so the log and on-screen
                // text show whichever of the two codes was just set.
                int errorCode = AccountBindingUtil.getErrorCode();
                String errMsg = AccountBindingUtil.getErrorMessage(errorCode);
                logMessage(AccountBindingV2Fragment.this, "Fail to query google token by refresh token!(" + errorCode + ")(" + errMsg + ")(" + hashMap.get("message") + ")");
                String text = getStringRes(AccountBindingV2Fragment.this, 2132019819) + "(" + errorCode + ")";
                Message msg = new Message();
                msg.what = 7;
                msg.obj = text;
                uiHandler.sendMessage(msg);
                uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    static int getBindStep(AccountBindingV2Fragment fragment) {
        return fragment.bindStep;
    }

    static void setRefreshToken(AccountBindingV2Fragment fragment, String str) {
        fragment.refreshToken = str;
    }

    static void applyCnToken(AccountBindingV2Fragment fragment, String cnAccessToken) {
        fragment.bindAsusCnAccount(cnAccessToken);
    }

    private void bindGoogleWithAuthCode(String username, String googleIdToken, String authCode) {
        // All three arguments must be non-null, since equals is called on each, and non-empty. Any
        // empty one skips the worker thread and sends message 1 instead.
        if (!username.equals("") && !googleIdToken.equals("") && !authCode.equals("")) {
            // Options and the 30% progress message are set up before the worker starts, so the UI
            // is in place before any result comes back.
            setupBindingOptions();
            sendProgressMessages(getStringSafe(2132017367), 30.0f);
            new Thread(new GoogleAuthCodeRunnable(this, authCode, username, googleIdToken)).start();
            return;
        }
        logInfo("Fail to query google token by auth code[username, id_token, auth_code is empty]!");
        uiHandler.sendEmptyMessage(1);
    }

    private void unregisterBroadcastReceiver() {
        WXReceiver receiver = wxReceiver;
        if (receiver != null) {
            try {
                // Unregistering a receiver the activity no longer holds throws
                // IllegalArgumentException; it is ignored so this method can run more than once.
                // Nulling the field makes later calls a no-op.
                activity.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
            wxReceiver = null;
        }
    }

    static String getNewRefreshTicket(AccountBindingV2Fragment fragment) {
        return fragment.newRefreshTicket;
    }

    static void setLoginProvider(AccountBindingV2Fragment fragment, String str) {
        fragment.loginProvider = str;
    }

    static void applyGoogleToken(AccountBindingV2Fragment fragment, String str) {
        fragment.verifyGoogleToken(str);
    }

    private void queryGoogleUserInfo(String googleIdToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> hashMap = new HashMap<>();
                // Unlike the token queries, a failure here is only logged and nothing is sent to
                // uiHandler.
                int result = AppGlobalNatnlInstance.getInstance().queryGoogleUserInfo(googleIdToken, hashMap);
                if (result == 0) {
                    setEmail(AccountBindingV2Fragment.this, hashMap.get("email"));
                    setDisplayName(AccountBindingV2Fragment.this, hashMap.get("name"));
                    hashMap.clear();
                    onBindSucceeded(AccountBindingV2Fragment.this);
                    onAuthSucceeded(AccountBindingV2Fragment.this);
                    return;
                }
                String message = hashMap.get("message");
                hashMap.clear();
                logMessage(AccountBindingV2Fragment.this, "Fail to query google user info[" + result + "][" + message + "]!");
            }
        }).start();
    }

    static String getAccessToken2(AccountBindingV2Fragment fragment) {
        return fragment.accessToken2;
    }

    static void setUnionId(AccountBindingV2Fragment fragment, String str) {
        fragment.unionId = str;
    }

    static void applyUserInfo(AccountBindingV2Fragment fragment, String str, String str2) {
        fragment.bindQqAccount(str, str2);
    }
}
