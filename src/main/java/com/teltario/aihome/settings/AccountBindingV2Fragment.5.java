package com.teltario.aihome.settings;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.aiadvisor.CardBgView;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.FeatureSupportUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ChinaRegionChecker;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.button.MaterialButton;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the cloud account binding state of the current router and lets the user
 * bind it to an account provider or unbind it.
 */
public class AccountBindingV2Fragment extends Fragment {
    /**
     * A single instance is created when the class loads.
     */
    private static AccountBindingV2Fragment instance = new AccountBindingV2Fragment();
    public static final String PROVIDER_GOOGLE = NatnlConfig.providerGoogle;
    public static final String ACCOUNT_TYPE_ASUS_GLOBAL = NatnlConfig.providerAsus;
    public static final String ACCOUNT_TYPE_ASUS_CN = NatnlConfig.providerAsusCn;
    public static final String PROVIDER_WECHAT = NatnlConfig.providerTencentWeChat;
    public static final String ACCOUNT_TYPE_OTHER_1 = NatnlConfig.providerTencentQq;
    public static final String ACCOUNT_TYPE_OTHER_2 = NatnlConfig.providerWeibo;
    public static final String ACCOUNT_TYPE_OTHER_3 = NatnlConfig.providerFacebook;
    private View rootView;
    private Button actionButton;
    private ViewFlipper viewFlipper;
    private ImageView headerImage;
    private ImageView iconImage;
    private TextView accountText;
    private TextView descriptionText;
    private TextView bindingMessageText;
    private ProgressBar progressBar;
    private AiHomeEngine engine;
    private LinearLayout googleItem;
    private ASDevice device;
    private LinearLayout asusGlobalItem;
    private LinearLayout facebookItem;
    private LinearLayout asusCnItem;
    private LinearLayout wechatItem;
    private LinearLayout qqItem;
    private LinearLayout weiboItem;
    private LinearLayout alexaItem;
    private TextView footerText;
    private Toolbar toolbar;
    private LinearLayout boundLayout;
    private FragmentActivity mActivity;
    private LinearLayout unboundLayout;
    private CommonProgressDialog2 progressDialog;
    private LottieAnimationView animation;
    private GoogleSignInClient googleSignInClient;
    private ASCommit loginCommit = null;
    private ASCommit bindCommit = null;
    private ASCommit unbindCommit = null;
    private ASCommit queryCommit = null;
    private ASCommit checkCommit = null;
    private ASCommit changeCommit = null;
    private ASCommit alexaCommit = null;
    private ASCommit accountDevicesCommit = null;
    private final int msgShowStatus;
    private final int msgShowRouterDialog;
    private final int msgShowErrorDialog;
    private final int msgShowErrorDialogCN_KR;
    private String accessToken2;
    private boolean fromGoogleAssistant;
    private boolean isLoading;
    private int bindingState;
    private int bindingStep;
    private int retryCount;
    private int lastErrorCode;
    private String userTicket;
    private String statusMessage;
    private long tokenExpireTime;
    private String providerName;
    private String accountName;
    private String accountPassword;
    private String authCode;
    private String accessToken;
    private String refreshToken;
    private String errorMessage;
    private boolean connected;
    Timer countdownTimer;
    private int elapsedSeconds;
    private int viewMode;
    Handler uiHandler;

    // Advances the unbind progress by one step per tick, on top of 70 percent.
    class UnbindProgressTimerTask extends TimerTask {
        /**
         * Timer runs this on its own background thread, not on the UI thread.
         */
        @Override
        public void run() {
            AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
            setUnbindProgress(fragment, getElapsedSeconds(fragment) + 1);
            // Progress is 70 plus the seconds counted so far. The first tick, at 0 s, sets the
            // count to 1 and shows 71. The tick at 29 s sets it to 30 and shows 100.
            showProgress(fragment, getStatusMessage(fragment), getElapsedSeconds(fragment) + 70);
        }
    }

    static ASCommit getCurrentCommit(AccountBindingV2Fragment _this) {
        return _this.checkCommit;
    }

    static void requestGoogleToken(AccountBindingV2Fragment _this, String idToken) {
        _this.queryGoogleToken(idToken);
    }

    /**
     * Nothing is set up unless the device supports ASUS account integration. The button is hidden
     * when no ASUS account is linked.
     */
    private void setupDeviceCards() {
        if (!FeatureSupportUtils.isAsusAccountIntegrationSupported(device)) {
            return;
        }
        View asusOnlyCard = rootView.findViewById(2131362086);
        asusOnlyCard.setBackground(new CardBgView(requireContext(), true));
        asusOnlyCard.setVisibility(View.VISIBLE);
        ((MaterialButton) rootView.findViewById(2131362085)).setStrokeColor(ColorStateList.valueOf(CardBgView.getStrokeColor(true)));
        asusOnlyCard.setOnClickListener(view -> onBackClicked(view));
        // Only offered while the ASUS account is linked
        View asusGlobalButton = rootView.findViewById(2131362085);
        if (!AiHomeEngine.getInstance().account.asusAccountLinked) {
            asusGlobalButton.setVisibility(View.GONE);
            return;
        }
        asusGlobalButton.setOnClickListener(view -> showUnbindDialog(view));
    }

    /**
     * In view mode 1 the bound layout is shown without checking the device at all.
     */
    private void updateBindingView() {
        if (viewMode == 1) {
            boundLayout.setVisibility(View.VISIBLE);
            unboundLayout.setVisibility(View.GONE);
            viewFlipper.setDisplayedChild(0);
            return;
        }
        AiHomeEngine engine = this.engine;
        ASAccount account = engine.account;
        ASDevice device = this.device;
        // Binding status 2 is treated as bound. Every other status, and a null device, shows the
        // unbound layout.
        if (device != null && device.bindingStatus == 2) {
            if (!engine.isCloudAccountLoggedIn()) {
                bindingMessageText.setText(2132017372);
            } else if (!this.device.boundAccountId.equals(account.accountId)) {
                // The router is bound to a different account
                String message = getStringSafe(2132017325)
                        .replace("%1$@", account.displayName.isEmpty() ? account.accountName : account.displayName)
                        .replace("%2$@", this.device.boundAccountName);
                bindingMessageText.setText(message);
            }
            // When logged in with the same account, the message keeps its previous text but is
            // still made visible.
            bindingMessageText.setVisibility(View.VISIBLE);
            boundLayout.setVisibility(View.VISIBLE);
            unboundLayout.setVisibility(View.GONE);
            // Anonymous providers show no account name.
            if (!AccountBindingUtil.isAnonymousProvider(this.device.boundProvider)) {
                accountText.setText(this.device.boundAccountName);
            } else {
                accountText.setText("");
            }
            accountText.setVisibility(View.VISIBLE);
            // Both ASUS account types share one icon. Providers without a branch, such as
            // ACCOUNT_TYPE_OTHER_2, keep whatever icon was set before.
            if (this.device.boundProvider.equals(PROVIDER_GOOGLE)) {
                iconImage.setImageResource(2131232211);
            } else if (!this.device.boundProvider.equals(ACCOUNT_TYPE_ASUS_GLOBAL)
                    && !this.device.boundProvider.equals(ACCOUNT_TYPE_ASUS_CN)) {
                if (this.device.boundProvider.equals(PROVIDER_WECHAT)) {
                    iconImage.setImageResource(2131232443);
                } else if (this.device.boundProvider.equals(ACCOUNT_TYPE_OTHER_1)) {
                    iconImage.setImageResource(2131232444);
                } else if (this.device.boundProvider.equals(ACCOUNT_TYPE_OTHER_3)) {
                    iconImage.setImageResource(2131232195);
                }
            } else {
                iconImage.setImageResource(2131232131);
            }
        } else {
            boundLayout.setVisibility(View.GONE);
            unboundLayout.setVisibility(View.VISIBLE);
            accountText.setText("");
            accountText.setVisibility(View.GONE);
            int uiStyle = this.engine.uiStyle;
            // UI styles 3 and 4 use the alternative unbound icon.
            int iconRes = uiStyle != 3 && uiStyle != 4 ? 2131232110 : 2131232111;
            iconImage.setImageResource(iconRes);
        }
        viewFlipper.setDisplayedChild(0);
    }

    static int getBindingState(AccountBindingV2Fragment _this) {
        return _this.bindingState;
    }

    static void requestGoogleUserInfo(AccountBindingV2Fragment _this, String idToken) {
        _this.queryGoogleUserInfo(idToken);
    }

    // Sets up the sign-in option of every provider.
    private boolean checkBindingEligible() {
        googleItem = (LinearLayout) rootView.findViewById(2131362338);
        ((ImageView) googleItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(mActivity, 2131231259, 2131232211));
        TextView textGoogle = (TextView) googleItem.findViewById(R.id.title);
        textGoogle.setText(2132017380);
        AccessibilityUtil.markAsHeading(textGoogle);
        googleItem.setOnClickListener(v -> postStatus(this, PROVIDER_GOOGLE));

        // accessToken2 is passed where the API expects the server client ID. The true flag asks
        // for a code that can be exchanged for a refresh token.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.l)
                .requestServerAuthCode(accessToken2, true)
                .d(accessToken2)
                .b()
                .e()
                .a();
        googleSignInClient = GoogleSignIn.getClient(mActivity, googleSignInOptions);

        asusGlobalItem = (LinearLayout) rootView.findViewById(2131362313);
        ((ImageView) asusGlobalItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(mActivity, 2131231259, 2131232131));
        TextView textAsusGlobal = (TextView) asusGlobalItem.findViewById(R.id.title);
        textAsusGlobal.setText(2132017377);
        AccessibilityUtil.markAsHeading(textAsusGlobal);
        asusGlobalItem.setOnClickListener(v -> postStatus(this, ACCOUNT_TYPE_ASUS_GLOBAL));

        facebookItem = (LinearLayout) rootView.findViewById(2131362330);
        ((ImageView) facebookItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(mActivity, 2131231259, 2131232195));
        TextView textFacebook = (TextView) facebookItem.findViewById(R.id.title);
        textFacebook.setText(2132017379);
        AccessibilityUtil.markAsHeading(textFacebook);
        facebookItem.setOnClickListener(v -> postStatus(this, ACCOUNT_TYPE_OTHER_3));
        initFacebookSdk();

        asusCnItem = (LinearLayout) rootView.findViewById(2131362312);
        ((ImageView) asusCnItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(mActivity, 2131231259, 2131232131));
        TextView textAsusCn = (TextView) asusCnItem.findViewById(R.id.title);
        // The ASUS CN row reuses the title string of the ASUS global row.
        textAsusCn.setText(2132017377);
        AccessibilityUtil.markAsHeading(textAsusCn);
        asusCnItem.setOnClickListener(v -> postStatus(this, ACCOUNT_TYPE_ASUS_CN));

        wechatItem = (LinearLayout) rootView.findViewById(2131362354);
        ((ImageView) wechatItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(mActivity, 2131231259, 2131232396));
        TextView textWechat = (TextView) wechatItem.findViewById(R.id.title);
        textWechat.setText(2132017382);
        AccessibilityUtil.markAsHeading(textWechat);
        wechatItem.setOnClickListener(v -> postStatus(this, PROVIDER_WECHAT));

        qqItem = (LinearLayout) rootView.findViewById(2131362372);
        ((ImageView) qqItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(mActivity, 2131231259, 2131232486));
        TextView textQq = (TextView) qqItem.findViewById(R.id.title);
        textQq.setText(2132017383);
        AccessibilityUtil.markAsHeading(textQq);
        qqItem.setOnClickListener(v -> postStatus(this, ACCOUNT_TYPE_OTHER_1));

        weiboItem = (LinearLayout) rootView.findViewById(2131362373);
        ((ImageView) weiboItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(mActivity, 2131231259, 2131232487));
        TextView textWeibo = (TextView) weiboItem.findViewById(R.id.title);
        textWeibo.setText(2132017384);
        AccessibilityUtil.markAsHeading(textWeibo);
        weiboItem.setOnClickListener(v -> postStatus(this, ACCOUNT_TYPE_OTHER_2));

        alexaItem = (LinearLayout) rootView.findViewById(2131362348);
        ImageView amazonImageView = (ImageView) alexaItem.findViewById(R.id.icon);
        // Only UI style 3 uses the alternative Alexa icon, unlike the unbound icon, which also
        // switches for style 4.
        if (engine.uiStyle == 3) {
            amazonImageView.setImageDrawable(ImageUtils.createIconDrawable(mActivity, 2131231259, 2131232377));
        } else {
            amazonImageView.setImageDrawable(ImageUtils.createIconDrawable(mActivity, 2131231259, 2131232376));
        }
        TextView textAmazon = (TextView) alexaItem.findViewById(R.id.title);
        textAmazon.setText(2132017381);
        AccessibilityUtil.markAsHeading(textAmazon);
        alexaItem.setOnClickListener(v -> onAlexaClicked(this));

        return true;
    }

    private void openSettingsFragment() {
        SettingsFragment fragment = SettingsFragment.newInstance();
        // The transaction runs only when newInstance returned a fragment.
        if (fragment != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().q();
            ft.t(2131362575, fragment, "SettingsFragment");
            ft.h(null);
            ft.k();
        }
    }

    static int getBindingStep(AccountBindingV2Fragment _this) {
        return _this.bindingStep;
    }

    /**
     * Despite its name, this starts the ASUS account login with the given credentials.
     */
    static void showToast(AccountBindingV2Fragment _this, String account, String password) {
        _this.loginAsusAccount(account, password);
    }

    /**
     * The progress dialog is dismissed first, so it closes on every outcome. An exception and a
     * false result show the same toast. Only success hides the button.
     */
    private void onVipBindingResult(Throwable throwable, Boolean success) {
        DialogFragment dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.progressDialog = null;
        }
        if (throwable != null) {
            Log.e("AiHome", "asusVipBinding failed", throwable);
            Toast.makeText(getContext(), 2132019819, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!success) {
            Toast.makeText(getContext(), 2132019819, Toast.LENGTH_SHORT).show();
            return;
        }
        rootView.findViewById(2131362085).setVisibility(View.GONE);
    }

    /**
     * Holds the tick count that the timer task adds to 70. It is reset to 0 when the unbind
     * cleanup runs.
     */
    static void setUnbindProgress(AccountBindingV2Fragment _this, int seconds) {
        _this.elapsedSeconds = seconds;
    }

    static void requestAsusCnLogin(AccountBindingV2Fragment _this, String account, String password) {
        _this.loginAsusCnAccount(account, password);
    }

    /**
     * The callback arrives with (success, throwable) and is switched to the UI thread. The
     * arguments are passed on in reverse order.
     */
    private void onBindingComplete(Boolean success, Throwable throwable) {
        requireActivity().runOnUiThread(() -> onVipBindingResult(throwable, success));
    }

    // Shows the privacy policy first when needed, and warns before binding a restricted provider in China.
    private void checkRegionAndBind(String provider) {
        if (EulaUtil.needsPrivacyPolicyConsent(engine)) {
            showPrivacyPolicyDialog();
            return;
        }
        // The country code is compared case-insensitively. Only an empty code falls back to the
        // region checker, which uses the region and territory codes.
        boolean isChina = "CN".equalsIgnoreCase(engine.currentDevice.countryCode);
        if (engine.currentDevice.countryCode.isEmpty()) {
            ChinaRegionChecker.init(getContext());
            ASDevice currentDevice = engine.currentDevice;
            isChina = ChinaRegionChecker.isChinaRegion(currentDevice.regionCode, currentDevice.territoryCode);
        }
        boolean restricted = AppGlobalNatnlInstance.restrictedProviders.contains(provider);
        // A restricted provider in China gets a three-button warning. The negative button only
        // closes the dialog. Login starts directly only on the other path.
        if (isChina && restricted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(2132019653);
            // The two strings are joined with a space and a line break.
            builder.setMessage(getString(2132020387) + " \n" + getString(2132018343));
            builder.setNeutralButton(2132017620, (dialog, which) -> onRegionDialogNeutral(provider, dialog, which));
            builder.setNegativeButton(2132017613, null);
            builder.setPositiveButton(2132018177, (dialog, which) -> onRegionDialogPositive(dialog, which));
            builder.show();
            return;
        }
        loginWithProvider(provider);
    }

    /**
     * Despite its name, this sets the connected flag.
     */
    static void setEulaAccepted(AccountBindingV2Fragment _this, boolean connected) {
        _this.connected = connected;
    }

    static void requestOauthLogin(AccountBindingV2Fragment _this, String provider) {
        _this.loginWithQq(provider);
    }

    /**
     * The back stack is popped before the account integration screen opens.
     */
    private void onBackClicked(View view) {
        requireActivity().getSupportFragmentManager().f1();
        openAccountIntegration();
    }

    private void showPrivacyPolicyDialog() {
        EulaUtil.PpFragmentCallback callback = agreed -> onEulaResult(agreed);
        EulaUtil.showPrivacyPolicy(getActivity(), callback);
    }

    static void setDeviceCommit(AccountBindingV2Fragment _this, ASCommit commit) {
        _this.accountDevicesCommit = commit;
    }

    static void notifyBindingSuccess(AccountBindingV2Fragment _this) {
        _this.bindingSuccess();
    }

    private void onConfirmDialogClick(DialogInterface dialog, int which) {
        handleDialogConfirm();
    }

    private void unbindCloudDevice() {
        ASLog.d("AiHome", "AccountBindingV2Fragment unbindCloudDevice");
        // new Handler() binds to the Looper of the calling thread, so this method must be called
        // on a thread that has one, such as the main thread. The delayed cleanup below runs on
        // that same thread, not on the worker thread.
        Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The text is read before the network calls and becomes the prefix of the error
                // shown on failure.
                String msg = getStringRes(AccountBindingV2Fragment.this, 2132017433);
                HashMap params = new HashMap<>();
                try {
                    // A null bound device throws here, and the catch reports it as 13004.
                    String deviceId = getBoundDevice(AccountBindingV2Fragment.this).deviceId;
                    // The Wi-Fi MAC is sent only in local mode; otherwise an empty string is sent.
                    String macStr = getEngine(AccountBindingV2Fragment.this).localMode
                            ? AppGlobalNatnlInstance.getInstance().getFormattedWifiMac() : "";
                    // The ticket refresh is best effort. A non-zero result or an invalid ticket
                    // leaves the stored ticket unchanged, and the unbind still runs.
                    if (AppGlobalNatnlInstance.getInstance()
                            .queryDmTicket(getSessionKey(AccountBindingV2Fragment.this),
                            getIdToken(AccountBindingV2Fragment.this),
                            getCurrentAccountName(AccountBindingV2Fragment.this), macStr, params) == 0) {
                        String ticket = (String) params.get("userticket");
                        if (isValidText(AccountBindingV2Fragment.this, ticket)) {
                            setWechatToken(AccountBindingV2Fragment.this, ticket);
                            setTokenExpireTime(AccountBindingV2Fragment.this,
                                    Long.parseLong((String) params.getOrDefault("userticketexpiretime", "0")));
                        }
                    }
                    // The unbind call reuses the map, so the ticket entries are cleared first and
                    // do not mix with its output.
                    params.clear();
                    int res = AppGlobalNatnlInstance.getInstance()
                            .unbindDevice(getSessionKey(AccountBindingV2Fragment.this),
                            getIdToken(AccountBindingV2Fragment.this), deviceId, params);
                    ASLog.d("AiHome", "unbindCloudDevice res = " + res);
                    // Results 0, 3 and 15 all continue with the unbind flow. Any other result
                    // falls through and is reported as error 13012.
                    if (res == 0 || res == 3 || res == 15) {
                        showProgress(AccountBindingV2Fragment.this, getStatusMessage(AccountBindingV2Fragment.this), 70.0F);
                        // The literal comes first, so a null connection state counts as not
                        // connected rather than throwing.
                        if ("Connected".equals(getBoundDevice(AccountBindingV2Fragment.this).connectionState)) {
                            setDeviceCommit(AccountBindingV2Fragment.this,
                                    getBoundDevice(AccountBindingV2Fragment.this).startStatusQuery());
                        }
                        // The progress timer starts at once and ticks every second, while the
                        // cleanup runs 30 seconds later. Progress climbs from 70 toward 100 in
                        // between, and the cleanup then sets it to exactly 100.
                        AccountBindingV2Fragment.this.countdownTimer = new Timer();
                        setProgressTimerTask(AccountBindingV2Fragment.this, new UnbindProgressTimerTask());
                        AccountBindingV2Fragment.this.countdownTimer
                                .schedule(getProgressTimerTask(AccountBindingV2Fragment.this), 0L, 1000L);
                        // Give the router time to apply the unbind before resetting the local state
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Timer timer = AccountBindingV2Fragment.this.countdownTimer;
                                if (timer != null) {
                                    timer.cancel();
                                }
                                AccountBindingV2Fragment.this.countdownTimer = null;
                                setProgressTimerTask(AccountBindingV2Fragment.this, null);
                                setUnbindProgress(AccountBindingV2Fragment.this, 0);
                                logMessage(AccountBindingV2Fragment.this, "Unbind device complete!");
                                showProgress(AccountBindingV2Fragment.this, getStatusMessage(AccountBindingV2Fragment.this), 100.0F);
                                HashMap linkHashMap = getEngine(AccountBindingV2Fragment.this)
                                        .findLink(getBoundDevice(AccountBindingV2Fragment.this));
                                // The link is removed from the account and saved only when the
                                // engine finds one for this device.
                                if (linkHashMap != null) {
                                    getEngine(AccountBindingV2Fragment.this).account.links.remove(linkHashMap);
                                    getEngine(AccountBindingV2Fragment.this).saveAccount();
                                }
                                // Cloud devices are unlinked from the engine. Other devices are
                                // only unlinked when they report remote support level 1 or more,
                                // or remote API 2 or more, and then only their remote connection
                                // is turned off.
                                if (getBoundDevice(AccountBindingV2Fragment.this).isCloudDevice) {
                                    getEngine(AccountBindingV2Fragment.this)
                                            .unlinkRouter(getBoundDevice(AccountBindingV2Fragment.this));
                                } else if (getBoundDevice(AccountBindingV2Fragment.this).remoteSupportLevel >= 1
                                        || getBoundDevice(AccountBindingV2Fragment.this).remoteApiVersion >= 2) {
                                    getBoundDevice(AccountBindingV2Fragment.this).remoteConnectionEnabled = false;
                                }
                                // Select a different device as the current one
                                ASDevice foundDevice = getBoundDevice(AccountBindingV2Fragment.this);
                                // By default the bound device stays current. A cloud device is
                                // replaced by the last device in the engine's list, if the list
                                // has any, and is marked with remote access state 2.
                                if (getBoundDevice(AccountBindingV2Fragment.this).isCloudDevice
                                        && getEngine(AccountBindingV2Fragment.this).devices.size() > 0) {
                                    foundDevice = (ASDevice) getEngine(AccountBindingV2Fragment.this).devices
                                            .get(getEngine(AccountBindingV2Fragment.this).devices.size() - 1);
                                    getBoundDevice(AccountBindingV2Fragment.this).remoteAccessState = 2;
                                }
                                // The isCloudDevice checks above are read before this call.
                                getBoundDevice(AccountBindingV2Fragment.this).clearCloudInfo();
                                if (getBoundDevice(AccountBindingV2Fragment.this).remoteSupportLevel >= 1
                                        || getBoundDevice(AccountBindingV2Fragment.this).remoteApiVersion >= 2) {
                                    getBoundDevice(AccountBindingV2Fragment.this).remoteConnectionEnabled = false;
                                    ASLog.d("AiHome",
                                            "unbind remoteConnectionEnabled = "
                                            + getBoundDevice(AccountBindingV2Fragment.this).remoteConnectionEnabled);
                                }
                                MainActivity mainController = (MainActivity) AccountBindingV2Fragment.this.getActivity();
                                // The unbind notice and the UI refresh below happen only while the
                                // fragment is still attached to an activity.
                                if (mainController != null) {
                                    MainActivity.onDeviceUnbound(getBoundDevice(AccountBindingV2Fragment.this));
                                }
                                // When no replacement was chosen, foundDevice is the bound device
                                // itself, so the reset below applies to it.
                                getEngine(AccountBindingV2Fragment.this).currentDevice = foundDevice;
                                setDevice(AccountBindingV2Fragment.this, foundDevice);
                                foundDevice.aimeshRole = 0;
                                foundDevice.cloudAddress = "";
                                foundDevice.cloudPort = "";
                                foundDevice.connectionState = "";
                                foundDevice.localConnection = true;
                                foundDevice.persist();
                                reloadDeviceCommit(AccountBindingV2Fragment.this);
                                AiHomeEngine.getInstance().saveRouterList();
                                AiHomeEngine.getInstance().updateAccountDevicesInThread();
                                if (mainController != null) {
                                    mainController.reloadRouterList();
                                    mainController.updateToolbar();
                                    mainController.refreshDeviceStatus();
                                }
                                // Message 1 tells the UI handler that the unbind finished, after
                                // the engine state and router list have been saved.
                                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
                            }
                        }, 30000L);
                        return;
                    }
                    AccountBindingUtil.setErrorCode(13012);
                } catch (Exception e) {
                    AccountBindingUtil.setErrorCode(13004);
                    ASLog.e("AiHome", "Fail to unbind device, exception", e);
                }
                int errCode = AccountBindingUtil.getErrorCode();
                String errMsg = AccountBindingUtil.getErrorMessage(errCode);
                logMessage(AccountBindingV2Fragment.this, msg + "(" + errCode + ")(" + errMsg + ")");
                // The user sees only the prefix and code, for example "text(13012)". The longer
                // error message goes only to the log line above.
                String errorText = msg + "(" + errCode + ")";
                // Message 7 carries the error text and is queued before message 2. The handler
                // therefore receives them in that order.
                Message message = new Message();
                message.what = 7;
                message.obj = errorText;
                AccountBindingV2Fragment.this.uiHandler.sendMessage(message);
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(2);
            }
        }).start();
    }

    static void setResultCode(AccountBindingV2Fragment _this, int resultCode) {
        _this.lastErrorCode = resultCode;
    }
}
