package com.teltario.aihome.settings;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import java.util.Timer;
import java.util.TimerTask;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.Toast;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASLog;
import com.teltario.engine.JSONUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.teltario.aihome.aiadvisor.AsusBindingFeature;
import com.teltario.aihome.dialog.ASUSVIPLoginDialog;
import com.teltario.aihome.util.DialogManager;
import com.teltario.natnl.AppGlobalNatnlInstance;
import android.net.Uri;
import com.teltario.aihome.ASFacebookSDK;
import com.teltario.aihome.dialog.AccountBindingListDialog;
import com.teltario.aihome.util.IntentUtils;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ChinaRegionChecker;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.content.res.ColorStateList;
import androidx.fragment.app.DialogFragment;
import com.teltario.aihome.aiadvisor.CardBgView;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.FeatureSupportUtils;
import com.teltario.aihome.util.ImageUtils;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.button.MaterialButton;
import com.teltario.aihome.ASQQSDK;
import com.teltario.aihome.ASWeChatSDK;
import com.teltario.aihome.ASWeiboSDK;
import com.teltario.aihome.aiadvisor.AiAdvisorActivity;
import com.teltario.aihome.aiadvisor.AsusAccountLinkFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.natnl.NatnlHelper;
import android.animation.ValueAnimator;
import android.content.IntentFilter;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import com.teltario.engine.ASDDNSTool;
import com.teltario.engine.ASStringTool;
import org.json.JSONArray;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import com.teltario.aihome.dialog.UnbindDeviceNoticeDialog;
import com.teltario.aihome.util.IFTTTUtils;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.wizard.AccountBindingFeature;

public class AccountBindingV2Fragment extends Fragment {

	public interface Callback {
		void onSuccess();

		void onFailure(String errorDescription);

		void onCancel();
	}

    private class WXReceiver extends BroadcastReceiver {
        /**
         * getStringExtra returns null when the extra is absent, so the handler may receive null.
         * Handling the code comes before finishing the auth step.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String wxAuthCode = intent.getStringExtra("WX_AUTH_CODE");
            Log.d("k7", "WX auth code : " + wxAuthCode);
            AccountBindingV2Fragment.this.handleWxAuthCode(wxAuthCode);
            AccountBindingV2Fragment.finishWxAuth(AccountBindingV2Fragment.this);
        }
    }

    /**
     * Timer task for the unbind progress display. Each run stores elapsedSeconds + 1 as
     * unbindProgress and shows elapsedSeconds + 70. For example, with elapsedSeconds at 5 it
     * stores 6 and shows 75.
     */
    class UnbindProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's own thread, not the main thread.
            AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
            AccountBindingV2Fragment.setUnbindProgress(fragment, AccountBindingV2Fragment.getElapsedSeconds(fragment) + 1);
            AccountBindingV2Fragment.showProgress(fragment, AccountBindingV2Fragment.getStatusMessage(fragment),
                    AccountBindingV2Fragment.getElapsedSeconds(fragment) + 70);
        }

    }

	/**
	 * Created when the class loads, and every use of this field shares the same fragment object.
	 */
	private static AccountBindingV2Fragment instance = new AccountBindingV2Fragment();

	// Provider names
	public static final String PROVIDER_GOOGLE = NatnlConfig.providerGoogle;
	/**
	 * Like PROVIDER_GOOGLE above, each value is read from NatnlConfig, so changing that class
	 * changes what these names hold.
	 */
	public static final String ACCOUNT_TYPE_ASUS_GLOBAL = NatnlConfig.providerAsus;
	public static final String ACCOUNT_TYPE_ASUS_CN = NatnlConfig.providerAsusCn;
	public static final String PROVIDER_WECHAT = NatnlConfig.providerTencentQq;
	public static final String ACCOUNT_TYPE_OTHER_1 = NatnlConfig.providerTencentWeChat;
	public static final String ACCOUNT_TYPE_OTHER_2 = NatnlConfig.providerWeibo;
	public static final String ACCOUNT_TYPE_OTHER_3 = NatnlConfig.providerFacebook;

	private View rootView;
	private Button actionButton;
	private Button secondaryButton;
	private ViewFlipper viewFlipper;
	private TextView titleTextView;
	private ImageView logoImageView;
	private ImageView statusImageView;
	private TextView accountTextView;
	private TextView descriptionTextView;
	private TextView progressTextView;
	private TextView statusTextView;
	private ProgressBar progressBar;
	private AiHomeEngine engine;
	private ASDevice device;
	private LinearLayout loginLayout;
	private LinearLayout contentLayout;
	private LinearLayout headerLayout;
	private LinearLayout googleLayout;
	private LinearLayout asusLayout;
	private LinearLayout weChatLayout;
	private LinearLayout termsLayout;
	private TextView messageTextView;
	private UnbindProgressTimerTask unbindTimerTask;
	private LinearLayout alexaLayout;
	private LinearLayout optionLayout;
	private CheckBox optionCheckBox;
	private Toolbar toolbar;
	private LinearLayout statusLayout;
	private FragmentActivity activity;
	private LinearLayout progressLayout;
	private CommonProgressDialog2 progressDialog;
	private LinearLayout resultLayout;
	private Callback callback;
	private LinearLayout errorLayout;
	private LinearLayout footerLayout;
	private TextView hintTextView;
	private WXReceiver wxReceiver;
	private LottieAnimationView animationView;
	private TextView loadingTextView;
	private Button extraButton;
	private GoogleSignInClient googleSignInClient;
	/**
	 * Each commit stays null until its request is started.
	 */
	private ASCommit loginCommit = null;
	private ASCommit bindCommit = null;
	private ASCommit unbindCommit = null;
	private ASCommit queryCommit = null;
	private ASCommit checkCommit = null;
	private ASCommit alexaCommit = null;
	private ASCommit accountStatusCommit = null;
	private ASCommit accountDevicesCommit = null;
	private ASCommit bindCommit2 = null;
	private int msgShowStatus;
	private int msgSetProgress;
	private int msgNext;
	private int msgShowErrorDialog;
	private int msgShowRouterDialog;
	private int maxAttempts;
	private int delayMs;
	private int limit;
	private String deviceId;
	private boolean isBindingComplete;
	private boolean unbinding;
	private String accountKey;
	private boolean alexaChecked;
	private boolean isLoggedIn;
	private boolean isGoogleSignIn;
	private boolean isWeChatSignIn;
	private String accountId;
	private int retryCount;
	private int pollCount;
	private int bindState;
	private int loginType;
	private boolean isFirstLoad;
	private boolean isPaused;
	private int accountStatus;
	private int deviceCount;
	private int errorStatus;
	private int stepIndex;
	private String displayName;
	private String statusMessage;
	private long tokenExpireTime;
	private String accessToken;
	private String accountNickname;
	private String accountCountry;
	private String bindingToken;
	private String accountId2;
	private String accountEmailAddress;
	private String accountEmail;
	private String accountEmail2;
	private String newRefreshTicket;
	private long loginTime;
	private String sessionId;
	private String authCode;
	private boolean isReceiverRegistered;
	Timer countdownTimer;
	private int elapsedSeconds;
	private int currentProgress;
	Handler handler;

	@Override
	public void onAttach(Context context) {
		// The base attach goes first, so the fragment is attached before onAttachToContext runs
		// its own setup.
		super.onAttach(context);
		onAttachToContext(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
    private static AccountBindingV2Fragment obj = new AccountBindingV2Fragment();
    private Button mButton;
    private ImageView mHeaderImage;
    private ProgressBar mProgressBar;
    private AiHomeEngine mEngine;
    private ASDevice mRouter;
    private LinearLayout mLinearLayoutAccountBound;
    private LinearLayout mLinearLayoutData;
    private LinearLayout mLinearLayoutProfile;
    private UnbindProgressTimerTask mUnbindProgressTimerTask;
    private LinearLayout mLinearLayoutError;
    private CheckBox mCheckbox;
    private LinearLayout mLinearLayoutGrant;
    private LinearLayout mLinearLayoutContent;
    private CommonProgressDialog2 mProgressDialog;
    private Callback mCallback;
    private WXReceiver mWXReceiver;
    private LottieAnimationView mLottieAnimationView;
    private ASCommit mBindCommit = null;
    private ASCommit mGetOAuthBindingStatusCommit = null;
    private ASCommit mSetOAuthBindingDataCommit = null;
    private ASCommit mClearOAuthBindingDataCommit = null;
    private ASCommit mGetAWSIOTDescUpdatedCommit = null;
    private ASCommit mAWSIOTGetBindingInfoCommit = null;
    private ASCommit mAWSIOTSetBindingInfoCommit = null;
    /**
     * Message codes for mProgressHandler. Each sender must put the object type the matching case
     * casts to in msg.obj.
     */
    private final int REFRESH_GET_OAUTH_BINDING_STATUS = 1;
    private final int NEXT_GET_FW_BINDING_STATUS = 2;
    private final int SHOW_ERROR_MESSAGE_WITH_PARAMS = 4;
    private final int SHOW_TOAST_MESSAGE = 5;
    private final int SHOW_EMAIL_ON_BUTTON = 6;
    private final int SHOW_ERROR_MESSAGE = 7;
    private final int UPDATE_SUBTITLE = 8;
    private final int SET_PROGRESS_BAR = 9;
    private final int ASK_FOR_UPDATE_DDNS_SERVER = 11;
    private final int HIDE_ERROR_MESSAGE = 12;
    private String mGoogleClientId = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
    private boolean mFromOauth = false;
    private boolean mAskChangeAccount = false;
    private String mLastGetOauthAccountEmail = "";
    private boolean mGetForAlexaSkillFromOutSide = false;
    private boolean mForwardPortUpdated = false;
    private boolean mDDNSServerUpdated = false;
    private boolean mAiMeshUpdated = false;
    private String mGetForGoogleAssistantGoogleAuthorizationURL = "";
    private int mCurrentGetOAuthBindingStatusCount = 0;
    /**
     * Limit for OAuth binding status polls.
     */
    private int mMaxGetOAuthBindingStatusCount = 50;
    private int mCurrentGetAWSIOTDescUpdatedCount = 0;
    /**
     * Limit used with the aae_awsiot_desc_updated poll.
     */
    private int mMaxGetAWSIOTDescUpdatedCount = 30;
    private boolean mUnbindingAccount = false;
    private boolean mFWBindingFinished = false;
    private int mMaxFWBindingRetryCount = 3;
    private int mCurrentFWBindingRetryCount = 0;
    private int mMaxFactoryResetRetryCount = 3;
    private int mCurrentFactoryResetRetryCount = 0;
    private String mASUSAccount = "";
    private String mUserName = "";
    private long mLastStatusTimeMillis = 0;
    private String mRealForwardPortMessage = "";
    private String mSelectedAccountType = "";
    private String mVipUsername = "";
    private String mIdToken = "";
    private String mAuthorizationCode = "";
    private String mAccessToken = "";
    private String mRefreshToken = "";
    private String mOAuthEmail = "";
    private String mOAuthNickname = "";
    private long mTokenExpireTime = 0;
    private String mAuthorizationUrl = "";
    private String mRedirectUrl = "";
    private String mStateToken = "";
    private boolean mBindingStarted = false;
    Timer mUnbindProgressTimer = null;
    private int mUnbindProgress = 0;
    private int mUnbindProgressStep = 0;

    public AccountBindingV2Fragment() {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so these
     * UI updates run on that thread.
     */
    Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_GET_OAUTH_BINDING_STATUS: {
                    refreshBindingState(AccountBindingV2Fragment.this);
                    break;
                }
                case NEXT_GET_FW_BINDING_STATUS: {
                    onFirmwareReady(AccountBindingV2Fragment.this);
                    break;
                }
                case SHOW_ERROR_MESSAGE_WITH_PARAMS: {
                    // Returning instead of breaking does the same here, since nothing follows the
                    // switch.
                    if (msg.obj == null)
                        return;

                    String message = (String) msg.obj;
                    // The "%1$@" and "%2$@" placeholders are replaced as literal text, not through
                    // String.format. A null endUserEmail or message would make replace throw.
                    String msgToShow = getStringRes(AccountBindingV2Fragment.this, 2132017431)
                            .replace("%1$@", getBoundDevice(AccountBindingV2Fragment.this).accountEmail)
                            .replace("%2$@", message);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(AccountBindingV2Fragment.this));
                    builder.setTitle(2132017400);
                    builder.setMessage(msgToShow);
                    // Accepting clears the router's OAuth binding data by setting it to "". It
                    // then redoes the binding with the stored account type, session key, VIP user
                    // name and ID token.
                    builder.setPositiveButton(2132017402, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();

                            startProgressTimer(AccountBindingV2Fragment.this);
                            getBoundDevice(AccountBindingV2Fragment.this).setOAuthBindingData("");
                            updateTicketToFirmware(AccountBindingV2Fragment.this,
                                    getSelectedAccountType(AccountBindingV2Fragment.this),
                                    getAccountId(AccountBindingV2Fragment.this),
                                    getVipUsername(AccountBindingV2Fragment.this),
                                    getFwUserTicket(AccountBindingV2Fragment.this));
                        }
                    });
                    builder.setNegativeButton(2132017387, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            // Declining leaves the binding as it is and only refreshes the binding
                            // state.
                            mProgressHandler.sendEmptyMessage(REFRESH_GET_OAUTH_BINDING_STATUS);
                        }
                    });
                    builder.show();
                    break;
                }
                case SHOW_TOAST_MESSAGE: {
                    // The toast is skipped when the fragment has no host activity, so a late
                    // message does not crash.
                    if (msg.obj == null || getHostActivity(AccountBindingV2Fragment.this) == null)
                        return;

                    String message = (String) msg.obj;
                    Toast.makeText(getHostActivity(AccountBindingV2Fragment.this), message, Toast.LENGTH_LONG).show();
                    break;
                }
                case SHOW_EMAIL_ON_BUTTON: {
                    if (msg.obj == null || getProviderIcon(AccountBindingV2Fragment.this) == null) {
                        return;
                    }

                    Bitmap bm = (Bitmap) msg.obj;
                    if (null != bm) {
                        getProviderIcon(AccountBindingV2Fragment.this).setImageBitmap(bm);
                    }
                    break;
                }
                case SHOW_ERROR_MESSAGE: {
                    if (msg.obj == null)
                        return;

                    String message = (String) msg.obj;
                    accessShowErrorDialog(AccountBindingV2Fragment.this, message);
                    break;
                }
                case UPDATE_SUBTITLE: {
                    if (msg.obj == null || getSubtitleText(AccountBindingV2Fragment.this) == null) {
                        return;
                    }
                    String status = (String) msg.obj;
                    getSubtitleText(AccountBindingV2Fragment.this).setText(status);
                    break;
                }
                case SET_PROGRESS_BAR: {
                    if (msg.obj == null || getProgressBar(AccountBindingV2Fragment.this) == null) {
                        return;
                    }
                    // The sender must put a boxed Float in msg.obj, or the cast throws. The cast
                    // to int drops the fraction, so 62.7 shows as 62.
                    float progress = (float) msg.obj;
                    getProgressBar(AccountBindingV2Fragment.this).setProgress((int) progress);
                    break;
                }
                case ASK_FOR_UPDATE_DDNS_SERVER: {
                    String hostname = getBoundDevice(AccountBindingV2Fragment.this).ddnsHostName;
                    // The hostname is shown in both forms, for example "myrouter.asuscomm.com" and
                    // "myrouter.asuscomm.cn". A null ddnsHostname would throw here.
                    String hostname2 = hostname.replace("asuscomm.com", "asuscomm.cn");
                    String title = getStringRes(AccountBindingV2Fragment.this, 2132017347);
                    String content = getStringRes(AccountBindingV2Fragment.this, 2132017348)
                            .replace("%1$@", hostname).replace("%2$@", hostname2);
                    String tips = getStringRes(AccountBindingV2Fragment.this, 2132017349);

                    String dialogMessage = title + "\n\n";
                    dialogMessage += content;
                    dialogMessage += "\n\n";
                    dialogMessage += tips;

                    AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(AccountBindingV2Fragment.this));
                    builder.setTitle(2132019653);
                    builder.setMessage(dialogMessage);
                    builder.setPositiveButton(2132017402, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            // Both buttons continue the binding. They differ only in whether the
                            // DDNS server counts as updated.
                            setDdnsServerUpdated(AccountBindingV2Fragment.this, true);
                            continueBinding(AccountBindingV2Fragment.this);
                        }
                    });
                    builder.setNegativeButton(2132018189, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            setDdnsServerUpdated(AccountBindingV2Fragment.this, false);
                            continueBinding(AccountBindingV2Fragment.this);
                        }
                    });
                    builder.show();
                    break;
                }
                // This only marks MainActivity as needing a refresh. Any exception is swallowed.
                case HIDE_ERROR_MESSAGE: {
                    try {
                        FragmentActivity activity = AccountBindingV2Fragment.this.getActivity();
                        if (activity != null && activity instanceof MainActivity) {
                            ((MainActivity) activity).setRefreshNeeded(true);
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Each finished commit is handled once. A block sees status 2 (or at least 2), handles the
     * commit, then sets status 3. The blocks run in a fixed order, and most return after handling,
     * so one updateUI pass usually acts on one commit. The binding-status block has no return
     * after its switch, so the same pass goes on to the later checks.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long passedtime) {
            if (getOAuthBindingDataCommit(AccountBindingV2Fragment.this) != null
                    && getOAuthBindingDataCommit(AccountBindingV2Fragment.this).state == 2) {
                getOAuthBindingDataCommit(AccountBindingV2Fragment.this).state = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mSetOAuthBindingDataCommit");
                // A failed set of the OAuth binding data is reported as 13006 and the UI is
                // refreshed. None of the success steps below run.
                if (getOAuthBindingDataCommit(AccountBindingV2Fragment.this).result != 1) {
                    AccountBindingUtil.setRequestCodeBase(13006);
                    int errorCode = AccountBindingUtil.getRequestCodeBase();
                    String errorReason = AccountBindingUtil.getErrorMessage(errorCode);
                    logMessage(AccountBindingV2Fragment.this,
                            "Fail to set oauth binding data!" + "(" + errorCode + ")" + "(" + errorReason + ")");
                    String message = getStringRes(AccountBindingV2Fragment.this, 2132017360) + "(" + errorCode + ")";
                    accessShowErrorDialog(AccountBindingV2Fragment.this, message);
                    mProgressHandler.sendEmptyMessage(REFRESH_GET_OAUTH_BINDING_STATUS);
                    return true;
                }
                onBindSucceeded(AccountBindingV2Fragment.this);
                onAuthSucceeded(AccountBindingV2Fragment.this);
                bindAsusVipFromTask(AccountBindingV2Fragment.this);

                getEngine(AccountBindingV2Fragment.this).saveRouterList();

                // When the current device reports a tunnel connection that is connected, the flow
                // restarts progress at 60, resets the OAuth status poll count and notifies. It
                // returns without calling continueBinding.
                if (getBoundDevice(AccountBindingV2Fragment.this).connectionType == "Tunnel"
                        && getEngine(AccountBindingV2Fragment.this).currentDevice.connectionStatus == "Connected") {
                    startProgressTimer(AccountBindingV2Fragment.this);
                    showProgress(AccountBindingV2Fragment.this,
                            getStringRes(AccountBindingV2Fragment.this, 2132019912), 60.0F);
                    setCurrentOAuthBindingStatusCount(AccountBindingV2Fragment.this, 0);
                    notifyBindingChanged(AccountBindingV2Fragment.this);
                    return true;
                }
                continueBinding(AccountBindingV2Fragment.this);
                return true;
            }
            if (getASUSNWBindingStatusCommit(AccountBindingV2Fragment.this) != null
                    && getASUSNWBindingStatusCommit(AccountBindingV2Fragment.this).state == 2) {
                getASUSNWBindingStatusCommit(AccountBindingV2Fragment.this).state = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mGetASUSNWBindingStatusCommit");
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mFWOAuthBindingStatus = "
                        + getBoundDevice(AccountBindingV2Fragment.this).bindingStatus);
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mFWAccountBindingStatusQueryCount = "
                        + getBindingStatusQueryCount(AccountBindingV2Fragment.this));
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mFWAccountBindingStatusMaxQueryCount = "
                        + getBindingStatusMaxQueryCount(AccountBindingV2Fragment.this));
                // A failed query or a missing bound device is retried by reloading until the query
                // count reaches the limit. It then either asks for a refresh or, while the binding
                // is changing or at loading step 2, falls back to listing the account's devices.
                if (getASUSNWBindingStatusCommit(AccountBindingV2Fragment.this).result != 1
                        || getBoundDevice(AccountBindingV2Fragment.this) == null) {
                    if (getBindingStatusQueryCount(AccountBindingV2Fragment.this)
                            >= getBindingStatusMaxQueryCount(AccountBindingV2Fragment.this)) {
                        if (!isBindingChanging(AccountBindingV2Fragment.this)
                                && getLoadingStep(AccountBindingV2Fragment.this) != 2) {
                            mProgressHandler.sendEmptyMessage(REFRESH_GET_OAUTH_BINDING_STATUS);
                            logMessage(AccountBindingV2Fragment.this, "The router is not connected, please restart the app!");
                            return true;
                        } else {
                            logMessage(AccountBindingV2Fragment.this,
                                    "The router is not connected, do listprofile to check whether the router is bound!");
                            setUpdateAccountDevicesCommit(AccountBindingV2Fragment.this,
                                    AiHomeEngine.getInstance().updateAccountDevices());
                            return true;
                        }
                    }
                    setBindingStatusQueryCount(AccountBindingV2Fragment.this,
                            getBindingStatusQueryCount(AccountBindingV2Fragment.this) + 1);
                    reloadDeviceCommit(AccountBindingV2Fragment.this);
                    return true;
                }

                int status = getBoundDevice(AccountBindingV2Fragment.this).bindingStatus;
                switch (status) {
                    // 0 means the firmware reports the router as not bound, so only the UI is
                    // refreshed.
                    case 0:
                        mProgressHandler.sendEmptyMessage(REFRESH_GET_OAUTH_BINDING_STATUS);
                        break;
                    case 2: {
                        ASDevice router = getBoundDevice(AccountBindingV2Fragment.this);
                        // Bound state counts only when both accountUserId and accountEmail (the
                        // account the router was bound to, syncDeviceToEngine) are non-empty. An
                        // empty userId (the router's cloud user) is filled from accountUserId, but
                        // only when the account's token is valid text.
                        if (!router.accountUserId.isEmpty() && !router.accountEmail.isEmpty()) {
                            if (getBoundDevice(AccountBindingV2Fragment.this).userId.equals("")) {
                                if (isValidText(AccountBindingV2Fragment.this,
                                        getBoundDevice(AccountBindingV2Fragment.this).accountAccessToken)) {
                                    getBoundDevice(AccountBindingV2Fragment.this).userId =
                                            getBoundDevice(AccountBindingV2Fragment.this).accountUserId;
                                }
                            }
                            ASAccount account = getEngine(AccountBindingV2Fragment.this).account;
                            // The next step is taken only when the signed-in account's userId
                            // equals the router's userId. Otherwise the UI is just refreshed.
                            if (getEngine(AccountBindingV2Fragment.this).hasAccount()
                                    && account.userId.equals(getBoundDevice(AccountBindingV2Fragment.this).userId)) {
                                // While the binding is changing, the account device list is not
                                // fetched straight away. The code first polls
                                // aae_awsiot_desc_updated, and the device list follows from that
                                // poll.
                                if (isBindingChanging(AccountBindingV2Fragment.this)) {
                                    setAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this, null);
                                    setAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this,
                                            getBoundDevice(AccountBindingV2Fragment.this).getNvramVariable("aae_awsiot_desc_updated"));
                                    startDescUpdatedCheck(AccountBindingV2Fragment.this);
                                } else {
                                    if (getLoadingStep(AccountBindingV2Fragment.this) == 2) {
                                        setUpdateAccountDevicesCommit(AccountBindingV2Fragment.this,
                                                AiHomeEngine.getInstance().updateAccountDevices());
                                    }
                                    mProgressHandler.sendEmptyMessage(NEXT_GET_FW_BINDING_STATUS);
                                }
                            } else {
                                mProgressHandler.sendEmptyMessage(REFRESH_GET_OAUTH_BINDING_STATUS);
                            }
                        } else {
                            mProgressHandler.sendEmptyMessage(REFRESH_GET_OAUTH_BINDING_STATUS);
                        }
                        break;
                    }
                    case 1: {
                        // Timeout while the firmware still reports 1. The error code shown is
                        // whatever AccountBindingUtil holds at this point, which may have been set
                        // by the aae_error parsing on an earlier poll.
                        if (getBindingStatusQueryCount(AccountBindingV2Fragment.this)
                                >= getBindingStatusMaxQueryCount(AccountBindingV2Fragment.this)) {
                            mProgressHandler.sendEmptyMessage(REFRESH_GET_OAUTH_BINDING_STATUS);
                            int errorCode = AccountBindingUtil.getRequestCodeBase();
                            String errorReason = AccountBindingUtil.getErrorMessage(errorCode);
                            logMessage(AccountBindingV2Fragment.this,
                                    "Query FW binding status timeout!" + "(" + errorCode + ")" + "(" + errorReason + ")");
                            String message = getStringRes(AccountBindingV2Fragment.this, 2132019819) + "(" + errorCode + ")";
                            accessShowErrorDialog(AccountBindingV2Fragment.this, message);
                            return true;
                        }

                        String aae_error = getBoundDevice(AccountBindingV2Fragment.this).bindingStatusMessage;
                        // Error text looks like "[api=...][curl=...][aae=...]"
                        if (isValidText(AccountBindingV2Fragment.this, aae_error)) {
                            // This needs exactly three bracketed parts. For "[api=login][curl=0
                            // (Success)][aae=0 (Success)]" the groups are "api=login", "curl=0
                            // (Success)" and "aae=0 (Success)", and the prefixes are stripped
                            // below. Text that does not match is ignored and sets no error code.
                            String desiredPattern = "\\[(.*)\\]\\[(.*)\\]\\[(.*)\\]";
                            Pattern pattern = Pattern.compile(desiredPattern);
                            Matcher matcher = pattern.matcher(aae_error);
                            if (matcher.matches() && matcher.groupCount() == 3) {
                                String api = matcher.group(1).replace("api=", "");
                                String curl = matcher.group(2).replace("curl=", "");
                                String aae = matcher.group(3).replace("aae=", "");

                                if (api.equals("login")) {
                                    if (!curl.equals("0 (Success)")) {
                                        logMessage(AccountBindingV2Fragment.this, "GetBindingStatus, login, curl fail: " + curl);
                                        AccountBindingUtil.setRequestCodeBase(13008);
                                    }
                                    // This check runs after the curl check. If both fail, 13009
                                    // overwrites 13008 and is the code reported.
                                    if (!aae.equals("0 (Success)")) {
                                        logMessage(AccountBindingV2Fragment.this, "GetBindingStatus, login, aae fail: " + aae);
                                        AccountBindingUtil.setRequestCodeBase(13009);
                                    }
                                }
                            }
                        }

                        // Poll the binding status again after a short delay.
                        float progressvalue = (float) getBindingStatusQueryCount(AccountBindingV2Fragment.this)
                                / getBindingStatusMaxQueryCount(AccountBindingV2Fragment.this) * 100.0F;
                        showProgress(AccountBindingV2Fragment.this, getLoadingMessageOf(AccountBindingV2Fragment.this), progressvalue);
                        // new Handler() with no arguments binds to the looper of the calling
                        // thread. This 3000 ms retry therefore relies on updateUI running on a
                        // looper thread. Each retry raises the query count by one, so the count
                        // reaches the limit after about that many 3-second waits.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setBindingStatusQueryCount(AccountBindingV2Fragment.this,
                                        getBindingStatusQueryCount(AccountBindingV2Fragment.this) + 1);
                                reloadDeviceCommit(AccountBindingV2Fragment.this);
                            }
                        }, 3000L);
                        break;
                    }
                    default:
                        break;
                }
            }

            // This check is status >= 2, so setting status to 3 does not stop it from matching
            // again. Re-entry is stopped only because every path below either nulls the field or
            // replaces it with a new commit.
            if (getRemoteConnectionCommit(AccountBindingV2Fragment.this) != null
                    && getRemoteConnectionCommit(AccountBindingV2Fragment.this).state >= 2) {
                getRemoteConnectionCommit(AccountBindingV2Fragment.this).state = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mSetRemoteConnectionCommit");
                if (getRemoteConnectionCommit(AccountBindingV2Fragment.this).result == 1) {
                    ASLog.d("AiHome", "[AccountBindingFragmentV2] mSetRemoteConnectionCommit success");
                    getEngine(AccountBindingV2Fragment.this).saveRouterList();

                    setRemoteConnectionCommit(AccountBindingV2Fragment.this, null);
                    setBindingStatusQueryCount(AccountBindingV2Fragment.this, 0);
                    reloadDeviceCommit(AccountBindingV2Fragment.this);
                    return true;
                }
                // Each retry queues a 5000 ms delay commit before resending. Routers with apiLevel
                // 2 or higher use enableRemoteConnection; older ones repeat setRemoteConnection.
                if (getRemoteConnectionRetryCount(AccountBindingV2Fragment.this)
                        < getMaxRemoteConnectionRetryCount(AccountBindingV2Fragment.this)) {
                    setExchangeCommit(AccountBindingV2Fragment.this,
                            getBoundDevice(AccountBindingV2Fragment.this).delayCommit(5000L));
                    if (getBoundDevice(AccountBindingV2Fragment.this).apiLevel >= 2) {
                        setRemoteConnectionCommit(AccountBindingV2Fragment.this,
                                getBoundDevice(AccountBindingV2Fragment.this).setRemoteConnection((JSONObject) null));
                    } else {
                        // The old commit's requestParam is read while the arguments are evaluated,
                        // before the setter replaces the field. The retry therefore resends the
                        // same parameters. Swapping these steps would read the new commit instead.
                        setRemoteConnectionCommit(AccountBindingV2Fragment.this,
                                getBoundDevice(AccountBindingV2Fragment.this)
                                        .setRemoteConnection(getRemoteConnectionCommit(AccountBindingV2Fragment.this).request));
                    }
                    getBoundDevice(AccountBindingV2Fragment.this).saveSettings();
                    setRemoteConnectionRetryCount(AccountBindingV2Fragment.this,
                            getRemoteConnectionRetryCount(AccountBindingV2Fragment.this) + 1);
                    return true;
                }
                // Retries are used up. Error 13007 is reported, the callback gets onCancel, and
                // the commit is nulled so this block does not run again.
                AccountBindingUtil.setRequestCodeBase(13007);
                int errorCode = AccountBindingUtil.getRequestCodeBase();
                String errorReason = AccountBindingUtil.getErrorMessage(errorCode);
                onStatusChanged(AccountBindingV2Fragment.this,
                        AccountBindingV2Fragment.this.getString(2132019819) + "(" + errorCode + ")" + "(" + errorReason + ")");
                String message = getStringRes(AccountBindingV2Fragment.this, 2132019819) + "(" + errorCode + ")";
                accessShowErrorDialog(AccountBindingV2Fragment.this, message);
                if (getCallback(AccountBindingV2Fragment.this) != null) {
                    getCallback(AccountBindingV2Fragment.this).onCancel();
                }
                setRemoteConnectionCommit(AccountBindingV2Fragment.this, null);
                return true;
            }

            // Like the remote-connection block, this matches status >= 2. It is kept from running
            // again only by nulling the field at the end.
            if (getUpdateAccountDevicesCommit(AccountBindingV2Fragment.this) != null
                    && getUpdateAccountDevicesCommit(AccountBindingV2Fragment.this).state >= 2) {
                getUpdateAccountDevicesCommit(AccountBindingV2Fragment.this).state = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mUpdateAccountDevicesCommit");
                if (getUpdateAccountDevicesCommit(AccountBindingV2Fragment.this).result == 1) {
                    ASLog.d("AiHome", "[AccountBindingFragmentV2] mRouter.AAEDeviceID = "
                            + getBoundDevice(AccountBindingV2Fragment.this).cloudDeviceId);
                    // The device list is checked only while the binding is changing or at loading
                    // step 2. The router counts as valid only if some entry's "deviceid" equals
                    // its aaeDeviceId. An empty list never matches, and the local binding info is
                    // then cleared and saved.
                    if (getEngine(AccountBindingV2Fragment.this).hasAccount()
                            && (isBindingChanging(AccountBindingV2Fragment.this)
                            || getLoadingStep(AccountBindingV2Fragment.this) == 2)) {
                        ArrayList<HashMap<String, String>> deviceList = getEngine(AccountBindingV2Fragment.this).account.cloudDevices;
                        int deviceCount = deviceList.size();
                        boolean isValidDevice = false;

                        for (int i = 0; i < deviceCount; i++) {
                            HashMap<String, String> eachDevice = deviceList.get(i);
                            String aaDeviceID = eachDevice.get("deviceid");

                            if (aaDeviceID.equals(getBoundDevice(AccountBindingV2Fragment.this).cloudDeviceId)) {
                                isValidDevice = true;
                                break;
                            }
                        }
                        if (isValidDevice) {
                            mProgressHandler.sendEmptyMessage(NEXT_GET_FW_BINDING_STATUS);
                        } else {
                            accessShowErrorDialog(AccountBindingV2Fragment.this, getStringRes(AccountBindingV2Fragment.this, 2132017360));
                            logMessage(AccountBindingV2Fragment.this,
                                    "Unable to bind the account to this device because it was not found on DM server.");
                            getBoundDevice(AccountBindingV2Fragment.this).clearBindingInfo();
                            getEngine(AccountBindingV2Fragment.this).saveRouterList();
                            mProgressHandler.sendEmptyMessage(REFRESH_GET_OAUTH_BINDING_STATUS);
                        }
                    }

                    // Everything from here on runs for any successful result, including when the
                    // device was not found above. That covers clearing the unbinding flag,
                    // resetting the retry count, calling onSuccess and removing both notification
                    // cards.
                    setUnbindingAccount(AccountBindingV2Fragment.this, false);
                    setFWBindingRetryCount(AccountBindingV2Fragment.this, 0);
                    try {
                        MainActivity am = (MainActivity) AccountBindingV2Fragment.this.getActivity();
                        if (am != null) {
                            MainActivity.updateDeviceInfo(getBoundDevice(AccountBindingV2Fragment.this));
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                    getBoundDevice(AccountBindingV2Fragment.this).saveSettings();
                    if (getCallback(AccountBindingV2Fragment.this) != null) {
                        getCallback(AccountBindingV2Fragment.this).onSuccess();
                    }
                    if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.remoteRebindAccount)) {
                        AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.remoteRebindAccount);
                    }

                    //Account does not need login again.
                    if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.remoteLoginAccount)) {
                        AppNotificationCardHandler.getInstance().removeNotificationsByAction(NotificationAction.remoteLoginAccount);
                    }
                }
                // The commit is nulled on both success and failure. A failed device-list update is
                // dropped without an error message.
                setUpdateAccountDevicesCommit(AccountBindingV2Fragment.this, null);
                return true;
            }

            if (getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this) != null
                    && getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this).state == 2) {
                getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this).state = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mGetWebdavAndIGEnableCommit");
                if (getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this).result == 1) {
                    try {
                        String jsonData = String.valueOf(getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this).response);
                        JSONObject jsonObject = JSONUtils.parseJson(jsonData);
                        String enableWebdav = "0";
                        String ipsecIgEnable = "0";
                        if (jsonObject.has("enable_webdav"))
                            enableWebdav = jsonObject.getString("enable_webdav");
                        if (jsonObject.has("ipsec_ig_enable"))
                            ipsecIgEnable = jsonObject.getString("ipsec_ig_enable");
                        // Missing keys default to "0". Local DDNS and WebDAV/IPsec settings are
                        // cleared only when both features are reported off.
                        if (enableWebdav.equals("0") && ipsecIgEnable.equals("0")) {
                            //already disable ig & webdav
                            getBoundDevice(AccountBindingV2Fragment.this).ddnsEnable = "0";
                            getBoundDevice(AccountBindingV2Fragment.this).ddnsServer = "";
                            getBoundDevice(AccountBindingV2Fragment.this).ddnsHostName = "";
                            getBoundDevice(AccountBindingV2Fragment.this).setWebdavConfig(null);
                            getBoundDevice(AccountBindingV2Fragment.this).setIpsecConfig(null);
                        }
                        // The next step is posted 2000 ms later, and only when the result was 1
                        // and the JSON parsed. A failed or unparsable reply leaves the flow with
                        // no next step from this block.
                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                mProgressHandler.sendEmptyMessage(NEXT_GET_FW_BINDING_STATUS);
                            }
                        }, 2000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            }

            if (getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this) != null
                    && getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this).state == 2) {
                getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this).state = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mGetAWSIOTDescUpdatedCommit");
                if (getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this).result == 1) {
                    try {
                        String jsonData = String.valueOf(getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this).response);
                        JSONObject jsonObject = JSONUtils.parseJson(jsonData);
                        String value = "0";
                        if (jsonObject.has("aae_awsiot_desc_updated"))
                            value = jsonObject.getString("aae_awsiot_desc_updated");
                        ASLog.d("AiHome", "[AccountBindingFragmentV2] aae_awsiot_desc_updated = " + value);
                        ASLog.d("AiHome", "[AccountBindingFragmentV2] mCurrentGetAWSIOTDescUpdatedCount = "
                                + getCurrentAWSIOTDescUpdatedCount(AccountBindingV2Fragment.this));
                        ASLog.d("AiHome", "[AccountBindingFragmentV2] mMaxGetAWSIOTDescUpdatedCount = "
                                + getMaxAWSIOTDescUpdatedCount(AccountBindingV2Fragment.this));
                        // "1" is the only value that moves on at once. A missing key counts as "0"
                        // and leads to another poll.
                        if (value.equals("1")) {
                            setUpdateAccountDevicesCommit(AccountBindingV2Fragment.this,
                                    AiHomeEngine.getInstance().updateAccountDevices());
                        } else if (getCurrentAWSIOTDescUpdatedCount(AccountBindingV2Fragment.this)
                                > getMaxAWSIOTDescUpdatedCount(AccountBindingV2Fragment.this)) {
                            ASLog.d("AiHome", "Tried " + getCurrentAWSIOTDescUpdatedCount(AccountBindingV2Fragment.this)
                                    + " times and still can not get the aae_awsiot_desc_updated value.");
                            setCurrentAWSIOTDescUpdatedCount(AccountBindingV2Fragment.this, 0);
                            setUpdateAccountDevicesCommit(AccountBindingV2Fragment.this,
                                    AiHomeEngine.getInstance().updateAccountDevices());
                        } else {
                            // Only the nvram read below is stored as the next commit to watch.
                            getBoundDevice(AccountBindingV2Fragment.this).delayCommit(500L);
                            setAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this, null);
                            setAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this,
                                    getBoundDevice(AccountBindingV2Fragment.this).getNvramVariable("aae_awsiot_desc_updated"));
                            setCurrentAWSIOTDescUpdatedCount(AccountBindingV2Fragment.this,
                                    getCurrentAWSIOTDescUpdatedCount(AccountBindingV2Fragment.this) + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            if (getDeleteCommit(AccountBindingV2Fragment.this) != null
                    && getDeleteCommit(AccountBindingV2Fragment.this).state == 2) {
                getDeleteCommit(AccountBindingV2Fragment.this).state = 3;
                if (getDeleteCommit(AccountBindingV2Fragment.this).result == 1) {
                    // With operation mode "2" the router is reloaded with a fresh query count. In
                    // any other mode only the progress dialog is dismissed.
                    if (getEngine(AccountBindingV2Fragment.this).currentDevice.operationMode == 2) {
                        if (getBoundDevice(AccountBindingV2Fragment.this) != null) {
                            setBindingStatusQueryCount(AccountBindingV2Fragment.this, 0);
                            reloadDeviceCommit(AccountBindingV2Fragment.this);
                        }
                    } else {
                        dismissProgress(AccountBindingV2Fragment.this);
                    }
                }
                return true;
            }

            if (getClearOAuthBindingDataCommit(AccountBindingV2Fragment.this) != null
                    && getClearOAuthBindingDataCommit(AccountBindingV2Fragment.this).state == 2) {
                getClearOAuthBindingDataCommit(AccountBindingV2Fragment.this).state = 3;

                // On failure the local OAuth binding data is left as it was. It is cleared to ""
                // only after the router confirms the clear.
                if (getClearOAuthBindingDataCommit(AccountBindingV2Fragment.this).result != 1) {
                    logMessage(AccountBindingV2Fragment.this, "Fail to clear OAuth binding data!");
                    return true;
                }
                logMessage(AccountBindingV2Fragment.this, "Clear OAuth binding data complete!");
                getBoundDevice(AccountBindingV2Fragment.this).setOAuthBindingData("");
            }
            // updateUI returns true on every path.
            return true;
        }
    };

	/** The same handler as mProgressHandler: the pieces post its message codes through either name. */
	Handler uiHandler = mProgressHandler;

	private Resources getResourcesSafe() {
		return activity == null ? null : activity.getResources();
	}

	private Drawable loadDrawable(int drawableRes) {
		Resources resources = getResourcesSafe();
		return resources == null ? null : resources.getDrawable(drawableRes);
	}

	/**
	 * Returns placeholder text instead of throwing while the fragment has no activity.
	 */
	private String getStringSafe(int stringRes) {
		Resources resources = getResourcesSafe();
		return resources == null ? "Unknown string id" : resources.getString(stringRes);
	}

	private Object loadBitmap(int drawableRes) {
		Resources resources = getResourcesSafe();
		return resources == null ? null : BitmapFactory.decodeResource(resources, drawableRes);
	}

	private boolean hasText(String value) {
		return value != null && !value.isEmpty();
	}
	private String googleAuthorizationUrl;
	private long startTime;
	private String accountSessionKey;
	private long lastUpdateTime;

	private ImageView headerImage;
	private TextView titleText;
	private TextView emailText;

	private LinearLayout emailPanel;
	private TextView statusText;
	private LinearLayout verifyLayout;
	private LinearLayout deletingLayout;
	private LinearLayout confirmLayout;
	private TextView hintText;

	private boolean fromAlexaSkill;
	private boolean checkDdnsBinding;
	private boolean fromGoogleAssistant;
	private boolean awsIotUpdated;
	private int fwRetryLimit;
	private int awsIotRetryLimit;
	private int awsIotRetryCount;
	private int deviceIndex;
	private int bindStep;

	/**
	 * The old dialog is removed and the new one shown in the same transaction, which is added to
	 * the back stack. The callback runs onLoginStarted before handleAsusVipLogin.
	 */
	private void showAsusVipLogin(String account) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Remove a previously shown login dialog before showing a new one
		Fragment prevFragment = fragmentManager.findFragmentByTag("asusvip_login_fragment_tag");
		if (prevFragment != null) {
			transaction.remove(prevFragment);
		}
		transaction.addToBackStack(null);
		// Create and show the dialog.
		ASUSVIPLoginDialog newFragment = ASUSVIPLoginDialog.newInstance();
		ASUSVIPLoginDialog.Callback loginCallback = new ASUSVIPLoginDialog.Callback() {
			@Override
			public void onLogin(String vipUsername, String vipPassword) {
				onLoginStarted(AccountBindingV2Fragment.this);
				handleAsusVipLogin(AccountBindingV2Fragment.this, vipUsername, vipPassword);
			}
		};
		newFragment.setCallback(loginCallback);
		newFragment.show(transaction, "asusvip_login_fragment_tag");
	}

	/**
	 * When no activity is attached, loadDrawable gives null and the button is left with no
	 * background.
	 */
	private void setConfirmEnabled(boolean enabled) {
		if (enabled) {
			actionButton.setEnabled(true);
			actionButton.setBackground(loadDrawable(2131231294));
		} else {
			actionButton.setEnabled(false);
			actionButton.setBackground(loadDrawable(2131231265));
		}
	}

	/**
	 * Shows the progress dialog first. The VIP binding is then requested with empty credentials,
	 * and the outcome goes to onBindingComplete.
	 */
	private void checkAsusVipBinding() {
		AiHomeEngine engine = AiHomeEngine.getInstance();
		ASAccount currentAccount = engine.account;
		if (currentAccount == null) return;

		progressDialog = DialogManager.showProgressDialog(activity, getString(2132019912));
		AsusBindingFeature.bindAsusVip(currentAccount, "", "")
				.whenComplete(
						(flag, ex) -> {
							onBindingComplete(flag, ex);
						});
	}

	/**
	 * Creates the engine account if there is none, then overwrites every field and persists it.
	 * Note the mapping: the selected account type goes to authType, accountCountry to userName, and
	 * accountId2 to userId.
	 */
	private void syncAccountToEngine() {
		AppGlobalNatnlInstance.getInstance();
		if (!engine.hasAccount())
		{
			engine.account = new ASAccount();
		}
		engine.account.accountId = accountId;
		engine.account.statusMessage = statusMessage;
		engine.account.startTime = startTime;
		engine.account.userId = accountId2;
		engine.account.authType = selectedAccountType;
		engine.account.userName = accountCountry;
		engine.account.email = accountEmail;
		engine.account.displayName = displayName;
		engine.account.nickName = accountNickname;
		engine.account.accessToken = accessToken;
		engine.account.sessionKey = accountSessionKey;
		engine.account.lastUpdateTime = lastUpdateTime;
		engine.account.bindingToken = bindingToken;
		engine.account.sessionId = sessionId;
		engine.account.accountKey = accountKey;
		engine.account.cusId = accountId;
		engine.account.userTicket = fwUserTicket;
		engine.saveAccount();
	}

	/**
	 * Applies only to the global ASUS provider, and the provider must be non-null. It also needs
	 * an engine account and a non-empty accountCountry and accessToken. The result is only logged
	 * and never changes the binding flow.
	 */
	private void bindAsusVipIfNeeded() {
		String provider = accountEmailAddress;
		if (!provider.equals(ACCOUNT_TYPE_ASUS_GLOBAL)) return;

		ASAccount currentAccount = engine.account;
		if (currentAccount == null || accountCountry.isEmpty() || accessToken.isEmpty()) {
			return;
		}

		try {
			AsusBindingFeature
					.bindAsusVip(
							currentAccount,
							accountCountry,
							accessToken
				)
					.whenComplete(
							(flag, ex) -> {
								if (ex != null) {
									Log.e("AiHome", "bindAsusVipIfNeeded failed", ex);
								} else {
									Log.i("AiHome", "bindAsusVipIfNeeded - res: " + flag);
								}
							});
		} catch(Throwable ex) {
			Log.e("AiHome", "bindAsusVipIfNeeded setup failed", ex);
		}
	}

	/**
	 * The device copy is written only when the state stored through setUnbindState is not 1.
	 */
	private void syncDeviceToEngine() {
		if(fwRetryLimit != 1) {
			if (device != null) {
				device.accountId = accountId;
				device.accountStatusMessage = statusMessage;
				device.accountStartTime = startTime;
				device.accountUserId = accountId2;
				device.accountProvider = accountEmailAddress;
				device.accountUserName = accountCountry;
				device.accountEmail = accountEmail;
				device.accountDisplayName = displayName;
				device.accountSessionKey = accountSessionKey;
				device.accountAccessToken = accessToken;
				device.accountNickname = accountNickname;
				device.accountLastUpdateTime = lastUpdateTime;
				engine.saveRouterList();
			}
		}
	}

	/**
	 * Firmware with remoteApiVersion 2 or higher gets the dedicated command. Older firmware gets
	 * the setting {"enableRemoteConnection":"1"}.
	 */
	private void enableRemoteConnection() {
		try {
			if (device != null) {
				try {
					device.remoteConnectionEnabled = false;
					device.remoteConnectionRequested = true;
					if (device.apiLevel >= 2) {
						unbindCommit = device.setRemoteConnection((JSONObject) null);
					} else {
						JSONObject params = new JSONObject();
						params.put("enableRemoteConnection", "1");
						unbindCommit = device.setRemoteConnection(params);
					}
					device.saveSettings();
					pollCount++;
				} catch (Exception ex) {
				}

				engine.saveRouterList();
				return;
			}
		} catch (Exception ex) {
			AccountBindingUtil.setRequestCodeBase(13004);
			ASLog.e("AiHome", "Fail to enable remote connection, exception", ex);
		}

		// With a null device no code is set here, so the code reported is whichever one was stored
		// last.
		int errorCode = AccountBindingUtil.getRequestCodeBase();
		String errorMessage = AccountBindingUtil.getErrorMessage(errorCode);
		logMessage("Fail to enable remote connection!" + "(" + errorCode + ")" + "(" + errorMessage + ")");

		errorMessage = getStringSafe(2132017360) + "(" + errorCode + ")";
		Message msg = new Message();
		msg.what = 7;
		msg.obj = errorMessage;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Only the first set flag is handled, in this priority order, and that flag is cleared after
	 * use so the next call falls through to the following one. With no flag set, the account page
	 * is shown.
	 */
	private void refreshUi() {
		if (alexaChecked) {
			showAlexaSkillFragment();
			alexaChecked = false;
		}
		else if (awsIotUpdated) {
			openGoogleAssistantFragment();
			awsIotUpdated = false;
		}
		else if (checkDdnsBinding) {
			// openAsusDdnsFragment reads checkDdnsBinding to set its argument, so the flag must be
			// cleared only after that call.
			openAsusDdnsFragment();
			checkDdnsBinding = false;
		}
		else if (fromAlexaSkill) {
			showAlexaSkillFragment();
			fromAlexaSkill = false;
		}
		else if (fromGoogleAssistant) {
			openGoogleAssistantFragment();
			fromGoogleAssistant = false;
		}
		else {
			viewFlipper.setDisplayedChild(1);
			AiHomeEngine engine = this.engine;
			final ASAccount account = engine.account;
			if (device != null && engine.hasAccount()) {
				if (device.connectionType != "Local") {
					hintText.setVisibility(View.GONE);
				} else if (AccountBindingUtil.isSameAccountDevice(device, account.authType, account.accountId)) {
					hintText.setVisibility(View.GONE);
				} else {
					// Fills "%1$@" with the display name, or userName when that is empty, and
					// "%2$@" with the device name.
					String userName = account.displayName;
					if (userName.isEmpty()) {
						userName = account.userName;
					}
					String hintMessage = getStringSafe(2132017325).replace("%1$@", userName);
					hintMessage = hintMessage.replace("%2$@", device.deviceName);
					hintText.setText(hintMessage);
					hintText.setVisibility(View.VISIBLE);
				}

				subtitleText.setText(account.displayName);
				titleText.setText(account.userName);
				// The title shows userName unless isAccountBindingTag marks the provider, in which
				// case it is left blank.
				if(AccountBindingUtil.isAccountBindingTag(account.authType) == false){
					titleText.setText(account.userName);
				}else{
					titleText.setText("");
				}

				// Both ASUS providers share one image. An unmatched provider leaves the previous
				// image in place.
				if (account.authType.equals(PROVIDER_GOOGLE)) {
					headerImage.setImageResource(2131232211);
				} else if (account.authType.equals(ACCOUNT_TYPE_ASUS_GLOBAL)) {
					headerImage.setImageResource(2131232131);
				} else if (account.authType.equals(ACCOUNT_TYPE_ASUS_CN)) {
					headerImage.setImageResource(2131232131);
				} else if (account.authType.equals(PROVIDER_WECHAT)) {
					headerImage.setImageResource(2131232443);
				} else if (account.authType.equals(ACCOUNT_TYPE_OTHER_1)) {
					headerImage.setImageResource(2131232444);
				} else if (account.authType.equals(ACCOUNT_TYPE_OTHER_3)) {
					headerImage.setImageResource(2131232195);
				} else if (account.authType.equals(ACCOUNT_TYPE_OTHER_2)) {
					headerImage.setImageResource(2131232487);
				}
			}
		}
	}


	private void openAsusDdnsFragment() {
		Fragment fragment = (ASUSDDNSFragment) SettingUtil.createFragmentByName("ASUSDDNSFragment");
		if (fragment != null) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Bundle args = new Bundle();
			if (checkDdnsBinding) {
				args.putBoolean("accountBindingIsChecked", true);
			}
			fragment.setArguments(args);
			ft.replace(2131362575, fragment, "ASUSDDNSFragment");
			ft.addToBackStack(null); // Add this transaction to the back stack

			// Commit the transaction
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Runs the unregister call on a worker thread. Result 0 posts message 12. A nonzero result
	 * reports 13010 and an exception reports 13004, both posted as message 7.
	 */
	private void startAccountDeletion() {
		logMessage("Start to delete account!");
		setupBindingOptions();
		sendProgressMessages(buildLoadingText(), 50f);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String failureMessage = getStringRes(AccountBindingV2Fragment.this, 2132017359);
				HashMap params = new HashMap<>();
				int ret;
				try {
					ret = AppGlobalNatnlInstance.getInstance().unregisterUser(
							getAccountId(AccountBindingV2Fragment.this),
							getFwUserTicket(AccountBindingV2Fragment.this), params);
					if (ret == 0) {
						uiHandler.sendEmptyMessage(12);
						return;
					}

					AccountBindingUtil.setRequestCodeBase(13010);
				} catch (Exception ex) {
					AccountBindingUtil.setRequestCodeBase(13004);
					ASLog.e("AiHome", "Fail to exchange DM ticket, exception", ex);
				}

				int errorCode = AccountBindingUtil.getRequestCodeBase();
				String errorMessage = AccountBindingUtil.getErrorMessage(errorCode);
				logMessage(AccountBindingV2Fragment.this, failureMessage + "(" + errorCode + ")(" + errorMessage + ")");
				errorMessage = failureMessage + "(" + errorCode + ")";
				Message msg = new Message();
				msg.what = 7;
				msg.obj = errorMessage;
				uiHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * A tunnel connection is closed before the device disconnects. The cleared connection fields
	 * are saved, and the device list is refreshed only while an activity is attached.
	 */
	private void disconnectDevice() {
		if (device.connectionType == "Tunnel") {
			AppGlobalNatnlInstance.getInstance().getHelper().disconnect(device.deviceId);
		}
		device.disconnect();
		device.connectionInfo = "";
		device.connectionType = "";
		device.connectionStatus = "";
		device.saveSettings();
		engine.resetDeviceState();
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.refreshDeviceList();
		}
	}

	static ASCommit getBindCommit2(AccountBindingV2Fragment fragment) {
		return fragment.bindCommit2;
	}

	static void setUnbindCommit(AccountBindingV2Fragment fragment, ASCommit commit) {
		fragment.unbindCommit = commit;
	}

	static ASCommit getAccountStatusCommit(AccountBindingV2Fragment fragment) {
		return fragment.accountStatusCommit;
	}

	static void setQueryCommit(AccountBindingV2Fragment fragment, ASCommit commit) {
		fragment.queryCommit = commit;
	}

	static ASCommit getAlexaCommit(AccountBindingV2Fragment fragment) {
		return fragment.alexaCommit;
	}

	/**
	 * The unbind state is stored in fwRetryLimit, which syncDeviceToEngine and exchangeDmTicket
	 * read back.
	 */
	static void setUnbindState(AccountBindingV2Fragment fragment, int state) {
		fragment.fwRetryLimit = state;
	}

	static GoogleSignInClient getGoogleSignInClient(AccountBindingV2Fragment fragment) {
		return fragment.googleSignInClient;
	}

	static void setProgressTimerTask(AccountBindingV2Fragment fragment, UnbindProgressTimerTask timerTask) {
		fragment.unbindTimerTask = timerTask;
	}

	static ImageView getHeaderImage(AccountBindingV2Fragment fragment) {
		return fragment.headerImage;
	}

	static void setCheckCommit(AccountBindingV2Fragment fragment, ASCommit commit) {
		fragment.checkCommit = commit;
	}

	static int getBindStep(AccountBindingV2Fragment fragment) {
		return fragment.bindStep;
	}

	static void setAwsIotRetryLimit(AccountBindingV2Fragment fragment, int limit) {
		fragment.awsIotRetryLimit = limit;
	}

	static int getDeviceIndex(AccountBindingV2Fragment fragment) {
		return fragment.deviceIndex;
	}

	static void bindAsusVipFromTask(AccountBindingV2Fragment fragment) {
		fragment.bindAsusVipIfNeeded();
	}

	static String getAccessToken(AccountBindingV2Fragment fragment) {
		return fragment.accessToken;
	}

	static boolean isValidText(AccountBindingV2Fragment fragment, String text) {
		return fragment.hasText(text);
	}

	static String getAccountEmail(AccountBindingV2Fragment fragment) {
		return fragment.accountEmail;
	}

	static void deleteAccount(AccountBindingV2Fragment fragment) {
		fragment.startAccountDeletion();
	}

	static String getDisplayName(AccountBindingV2Fragment fragment) {
		return fragment.displayName;
	}

	static void resetDevice(AccountBindingV2Fragment fragment) {
		fragment.disconnectDevice();
	}

	/**
	 * A provider matching none of the constants does nothing.
	 */
	private void handleProvider(String auth) {
		if (auth.equals(PROVIDER_GOOGLE)) {
			googleSignInClient.signOut();
			setupBindingOptions();
			startGoogleSignIn();
		} else if (auth.equals(ACCOUNT_TYPE_ASUS_GLOBAL)) {
			showAsusVipLogin("");
		} else if (auth.equals(ACCOUNT_TYPE_ASUS_CN)) {
			showVipLoginDialog("");
		} else if (auth.equals(ACCOUNT_TYPE_OTHER_3)) {
			logOutFacebook();
		} else if (auth.equals(PROVIDER_WECHAT)) {
			startQqLogin();
		} else if (auth.equals(ACCOUNT_TYPE_OTHER_1)) {
			initWeChatSdk();
		} else if (auth.equals(ACCOUNT_TYPE_OTHER_2)) {
			initWeiboSdk();
		}
	}

	/**
	 * Runs the two-step sign-in on a worker thread: registerUser returns cusid and
	 * userrefreshticket, and queryDmTicket trades them for a user ticket. Every failure sets a
	 * request code, then posts message 7 with the failure text and code, followed by an empty
	 * message 1.
	 */
	private void exchangeDmTicket(String accountType, String refreshTicket, String thirdPartyUid) {
		logMessage("Start to exchange DM ticket!");
		setupBindingOptions();
		sendProgressMessages(buildLoadingText(), 50f);
		final String oauthType = accountType;
		final String oauthToken = refreshTicket;
		final String clientId = thirdPartyUid;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String errorMessage = getStringRes(AccountBindingV2Fragment.this, 2132017359);
				HashMap params = new HashMap<>();
				try {
					AppGlobalNatnlInstance natnl = AppGlobalNatnlInstance.getInstance();
					natnl.changeServerByOAuthType(oauthType);
					int ret = natnl.registerUser("YOUR_APP_ID", oauthType, oauthToken, clientId, params);
					if (ret == 0) {
						String cusId;
						if (params.get("cusid") != null) {
							cusId = (String) params.get("cusid");
						} else {
							cusId = "";
						}
						String userRefreshTicket;
						if (params.get("userrefreshticket") != null) {
							userRefreshTicket = (String) params.get("userrefreshticket");
						} else {
							userRefreshTicket = "";
						}
						setDeviceId(AccountBindingV2Fragment.this, (String) params.getOrDefault("deviceid", ""));
						setAccountKey(AccountBindingV2Fragment.this, (String) params.getOrDefault("deviceticket", ""));
						// The same map receives the output of both native calls, so it must be
						// cleared before it is reused.
						params.clear();
						// Both values must be non-empty to continue. Otherwise the error is 13011.
						if (!cusId.equals("") && !userRefreshTicket.equals("")) {
							setCusId(AccountBindingV2Fragment.this, cusId);
							setUserRefreshTicket(AccountBindingV2Fragment.this, userRefreshTicket);
							showProgress(AccountBindingV2Fragment.this, getStatusMessage(AccountBindingV2Fragment.this), 60f);

							String wifiMac = AppGlobalNatnlInstance.getInstance().getFormattedWifiMac();
							ret = AppGlobalNatnlInstance.getInstance().queryDmTicket(cusId, "", userRefreshTicket, wifiMac, params);
							if (ret == 0) {
								setUserTicket(AccountBindingV2Fragment.this, (String) params.get("userticket"));
								// A missing expire time parses as 0. A value that is not a number
								// throws NumberFormatException, which is reported as 13004.
								setTokenExpireTime(AccountBindingV2Fragment.this,
										Long.parseLong((String) params.getOrDefault("userticketexpiretime", "0")));
								params.clear();
								Long currentUtcTime = System.currentTimeMillis();
								// The binding token is the current epoch time in milliseconds, as
								// a decimal string.
								setBindingToken(AccountBindingV2Fragment.this, currentUtcTime.toString());
								// When the state stored through setUnbindState is 1, the
								// bound-device checks are skipped and success (message 2) is
								// posted straight away.
								if (getUnbindState(AccountBindingV2Fragment.this) == 1) {
									onAuthSucceeded(AccountBindingV2Fragment.this);
									bindAsusVipFromTask(AccountBindingV2Fragment.this);
									setCheckCommit(AccountBindingV2Fragment.this, AiHomeEngine.getInstance().updateAccountDevices());
									uiHandler.sendEmptyMessage(2);
									return;
								}
								// With a connected device, cloudApiVersion other than 2 goes
								// straight to updateTicketToFirmware. Otherwise a device owned by another
								// account posts message 4, and a device of the same account that
								// is missing from the account's device list is bound. Only when
								// none of these return does success (message 2) follow.
								if (getBoundDevice(AccountBindingV2Fragment.this) != null) {
									if (getEngine(AccountBindingV2Fragment.this).currentDevice.connectionStatus == "Connected") {
										if (getBoundDevice(AccountBindingV2Fragment.this).apiLevel != 2) {
											updateTicketToFirmware(AccountBindingV2Fragment.this, getSelectedAccountType(AccountBindingV2Fragment.this), getAccountId(AccountBindingV2Fragment.this), getAccountEmail(AccountBindingV2Fragment.this), getFwUserTicket(AccountBindingV2Fragment.this));
											return;
										}
										if (!AccountBindingUtil.isSameAccountDevice(getBoundDevice(AccountBindingV2Fragment.this), getSelectedAccountType(AccountBindingV2Fragment.this), getAccountId(AccountBindingV2Fragment.this))) {
											Message msg2 = new Message();
											msg2.what = 4;
											// Names the signed-in user by display name, or by
											// the account e-mail when the display name is empty.
											msg2.obj = (getDisplayName(AccountBindingV2Fragment.this).isEmpty() ? getAccountEmail(AccountBindingV2Fragment.this) : getDisplayName(AccountBindingV2Fragment.this));
											uiHandler.sendMessage(msg2);
											return;
										} else if (AccountBindingUtil.isSameAccountDevice(getBoundDevice(AccountBindingV2Fragment.this), getSelectedAccountType(AccountBindingV2Fragment.this), getAccountId(AccountBindingV2Fragment.this))) {
											// Bind the router unless it is already in the account's device list
											ArrayList accountDeviceList = getEngine(AccountBindingV2Fragment.this).account.cloudDevices;
											boolean listed = false;
											for (Object item : accountDeviceList) {
												// Every deviceList entry is read as a map with a
												// String "deviceid". An entry without that key
												// throws, and the outer catch reports it as 13004.
												if (((String) ((HashMap) item).get("deviceid")).equals(getBoundDevice(AccountBindingV2Fragment.this).deviceId)) {
													listed = true;
													break;
												}
											}
											if (!listed) {
												updateTicketToFirmware(AccountBindingV2Fragment.this, getSelectedAccountType(AccountBindingV2Fragment.this), getAccountId(AccountBindingV2Fragment.this), getAccountEmail(AccountBindingV2Fragment.this), getFwUserTicket(AccountBindingV2Fragment.this));
												return;
											}
										}
										if (!(getBoundDevice(AccountBindingV2Fragment.this).fwBindingState == 2)) {
											onDeviceUnbound(AccountBindingV2Fragment.this);
										}
									}
									onAuthSucceeded(AccountBindingV2Fragment.this);
									bindAsusVipFromTask(AccountBindingV2Fragment.this);
									setCheckCommit(AccountBindingV2Fragment.this, AiHomeEngine.getInstance().updateAccountDevices());
									uiHandler.sendEmptyMessage(2);
								}
								return;
							}
							AccountBindingUtil.setRequestCodeBase(13002);
						} else {
							AccountBindingUtil.setRequestCodeBase(13011);
						}
					} else if (ret == 9) {
						AccountBindingUtil.setRequestCodeBase(13025);
					}
					else {
						AccountBindingUtil.setRequestCodeBase(13010);
					}
				} catch (Exception ex) {
					AccountBindingUtil.setRequestCodeBase(13004);
					ASLog.e("AiHome", "Fail to exchange DM ticket, exception", ex);
				}

				int errorCode = AccountBindingUtil.getRequestCodeBase();
				String message = AccountBindingUtil.getErrorMessage(errorCode);
				logMessage(AccountBindingV2Fragment.this, errorMessage + "(" + errorCode + ")(" + message + ")");
				errorMessage = errorMessage + "(" + errorCode + ")";
				Message msg = new Message();
				msg.what = 7;
				msg.obj = errorMessage;
				uiHandler.sendMessage(msg);
				uiHandler.sendEmptyMessage(1);
			}
		}).start();
	}
    private TextView subtitleText;
    private TextView messageText;
    private LinearLayout layoutLoading;
    private LinearLayout buttonLayout;
    private TextView noteText;
    private int bindTimeout;
    private int unbindTimeout;
    private int pollInterval;
    private int maxPollCount;
    private String alexaAuthorizationUrl;
    private int lastErrorCode;
    private String selectedAccountType;

    private void showAlexaSkillFragment() {
        AmazonAlexaSkillEnableFragment fragment = (AmazonAlexaSkillEnableFragment)SettingUtil.createFragmentByName("AmazonAlexaSkillEnableFragment");
        if (fragment != null && getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            // The flag is added only when alexaChecked is true. Otherwise the key is left out.
            if (alexaChecked) {
                args.putBoolean("accountBindingIsChecked", true);
            }

            // The authorization URL is passed only when hasText accepts it.
            if (hasText(alexaAuthorizationUrl)) {
                args.putString("enableAlexaSkillByAuthorizationUrl", alexaAuthorizationUrl);
            }

            fragment.setArguments(args);
            transaction.replace(2131362575, fragment, "AmazonAlexaSkillEnableFragment");
            transaction.addToBackStack((String)null);
            transaction.commitAllowingStateLoss();
        }
    }

    static String getAccountNickname(AccountBindingV2Fragment fragment) {
        return fragment.accountNickname;
    }

    static void updateBindingState(AccountBindingV2Fragment fragment, boolean enabled) {
        fragment.setConfirmEnabled(enabled);
    }

    private void initFacebookSdk() {
        ASFacebookSDK.getInstance().initialize(getActivity());
        ASFacebookSDK.getInstance().setCallback(new ASFacebookSDK.FacebookSDKCallback() {
            @Override
            public void a(String msg) {
                // The 13019 code is added to both the log line and the message shown to the user.
                AccountBindingV2Fragment.logMessage(AccountBindingV2Fragment.this, msg + "(13019)");
                String errorMessage = AccountBindingV2Fragment.getStringSafe(AccountBindingV2Fragment.this, 2132019819) + "(13019)";
                Message m = new Message();
                m.what = 7;
                m.obj = errorMessage;
                // The error text goes out as message 7 before message 1 is sent, so the handler
                // gets the text first.
                AccountBindingV2Fragment.this.uiHandler.sendMessage(m);
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void b(String userId, String accessToken, String email) {
                AccountBindingV2Fragment.setSelectedAccountType(AccountBindingV2Fragment.this, AccountBindingV2Fragment.ACCOUNT_TYPE_OTHER_3);
                AccountBindingV2Fragment.setEmail(AccountBindingV2Fragment.this, email);
                AccountBindingV2Fragment.setDisplayName(AccountBindingV2Fragment.this, email);
                // A Facebook login has no refresh token, auth code or expiry, so those are cleared
                // to empty or zero. Without this, values from an earlier provider would remain.
                AccountBindingV2Fragment.setRefreshToken(AccountBindingV2Fragment.this, "");
                AccountBindingV2Fragment.setAuthCodeValue(AccountBindingV2Fragment.this, "");
                AccountBindingV2Fragment.setAccessToken(AccountBindingV2Fragment.this, accessToken);
                AccountBindingV2Fragment.setTokenExpiry(AccountBindingV2Fragment.this, 0L);
                // This queries the account name. The display name stays set to the email until
                // onAccountFetched replaces it.
                ASFacebookSDK.getInstance().fetchAccountName(userId, accessToken);
                // onFacebookLogin runs through runOnUiThread and is skipped when the fragment has
                // no host activity.
                if (AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this) != null) {
                    AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                            AccountBindingV2Fragment.onFacebookLogin(fragment, AccountBindingV2Fragment.getSelectedAccountType(fragment), email, accessToken);
                        }
                    });
                }
            }

            @Override
            public void c(String userId, String accessToken) {
                // Earlier binding state is reset before the progress bar is shown at 30 and the
                // email lookup starts.
                AccountBindingV2Fragment.onDeviceUnbound(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                AccountBindingV2Fragment.showProgress(fragment, fragment.getString(2132017367), 30.0F);
                ASFacebookSDK.getInstance().fetchEmail(userId, accessToken);
            }

            @Override
            public void d(String msg) {
                // A failed name query only sends message 1. No error text is posted, unlike the
                // email failure path.
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void e(String msg) {
                AccountBindingV2Fragment.logMessage(AccountBindingV2Fragment.this, msg);
                String errorMessage = AccountBindingV2Fragment.getStringSafe(AccountBindingV2Fragment.this, 2132019819);
                Message m = new Message();
                m.what = 7;
                m.obj = errorMessage;
                AccountBindingV2Fragment.this.uiHandler.sendMessage(m);
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void f(String userId, String accessToken, String name, String email) {
                // These overwrite the placeholders set in onEmailFetched, where the display name
                // was the email.
                AccountBindingV2Fragment.setDisplayName(AccountBindingV2Fragment.this, name);
                AccountBindingV2Fragment.setEmail(AccountBindingV2Fragment.this, email);
                AccountBindingV2Fragment.onBindSucceeded(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment.onAuthSucceeded(AccountBindingV2Fragment.this);
            }
        });
    }

    private void showCertifiedForHumansFragment() {
        AmazonCertifiedForHumansFragment fragment = (AmazonCertifiedForHumansFragment)SettingUtil.createFragmentByName("AmazonCertifiedForHumansFragment");
        if (fragment != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            fm.popBackStack();
            transaction.replace(2131362575, fragment, "AmazonCertifiedForHumansFragment");
            transaction.addToBackStack((String)null);
            transaction.commitAllowingStateLoss();
        }

    }

    static String getSelectedAccountType(AccountBindingV2Fragment fragment) {
        return fragment.selectedAccountType;
    }

    static void refreshAccountInfo(AccountBindingV2Fragment fragment) {
        fragment.loadAccountInfo();
    }

    private void logOutFacebook() {
        com.facebook.login.LoginManager.getInstance().logOut();
    }

    private void showBindingView() {
        AiHomeEngine engine = this.engine;
        ASAccount account = engine.account;
        // Nothing is drawn without a signed-in account.
        if (!engine.hasAccount()) {
            return;
        }
        TextView userNameText = rootView.findViewById(2131364779);
        ImageView providerIcon = rootView.findViewById(2131363242);
        TextView productNameText = rootView.findViewById(2131364781);
        ImageView productIcon = rootView.findViewById(2131363243);
        TextView descriptionText = rootView.findViewById(2131364780);
        Button bindButton = rootView.findViewById(2131362299);
        ASDevice device = this.device;
        String productName = ASProductDatabase.getDisplayName(device.modelName, device.macAddress);
        // A device bound to another account gets the rebind description.
        String description = device.accountBindingStatus != 2 || AccountBindingUtil.isSameAccountDevice(device, account.authType, account.userId) || !hasText(device.boundAccountId) ? getStringSafe(2132017329).replace("%@", productName) : getStringSafe(2132017328).replace("%1$@", productName).replace("%2$@", productName);
        descriptionText.setText(description);

        // The user name is shown only for providers that AccountBindingUtil does not treat as an
        // account binding tag. Otherwise the field is cleared.
        if (!AccountBindingUtil.isAccountBindingTag(account.authType)) {
            userNameText.setText(account.userName);
        } else {
            userNameText.setText("");
        }

        // The ASUS global and ASUS CN providers share one icon. A provider not listed here keeps
        // the icon from the layout.
        if (account.authType.equals(PROVIDER_GOOGLE)) {
            providerIcon.setImageResource(2131232211);
        } else if (account.authType.equals(ACCOUNT_TYPE_ASUS_GLOBAL)) {
            providerIcon.setImageResource(2131232131);
        } else if (account.authType.equals(ACCOUNT_TYPE_ASUS_CN)) {
            providerIcon.setImageResource(2131232131);
        } else if (account.authType.equals(PROVIDER_WECHAT)) {
            providerIcon.setImageResource(2131232443);
        } else if (account.authType.equals(ACCOUNT_TYPE_OTHER_1)) {
            providerIcon.setImageResource(2131232444);
        } else if (account.authType.equals(ACCOUNT_TYPE_OTHER_3)) {
            providerIcon.setImageResource(2131232195);
        }

        productNameText.setText(productName);
        productIcon.setImageBitmap(this.engine.currentDevice.iconBitmap);
        // The bind button unbinds the current state and starts binding with the selected account
        // type, session key, VIP username and ID token.
        bindButton.setOnClickListener(new View.OnClickListener() {
            private void unbindAndRebind(DialogInterface dialog, int which) {
                AccountBindingV2Fragment.onDeviceUnbound(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                AccountBindingV2Fragment.updateTicketToFirmware(fragment, AccountBindingV2Fragment.getSelectedAccountType(fragment),
                        AccountBindingV2Fragment.getAccountId(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getVipUsername(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getFwUserTicket(AccountBindingV2Fragment.this));
            }

            private void openFaq(DialogInterface dialog, int which) {
                IntentUtils.openInBrowser(AccountBindingV2Fragment.this.requireActivity(),
                        "https://www.vendor.example/support/faq/1055191/");
            }

            @Override
            public void onClick(View v) {
                // A tap does nothing when there is no device.
                if (AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this) == null) {
                    return;
                }

                // A device counts as in China when its country code is "CN", ignoring case.
                boolean isChinaBoundTo = "CN"
                        .equalsIgnoreCase(AccountBindingV2Fragment.getEngine(AccountBindingV2Fragment.this).currentDevice.countryCode);

                // With no country code, the China check falls back to the device's latitude and
                // longitude. The checker is initialised before it is queried.
                if (AccountBindingV2Fragment.getEngine(AccountBindingV2Fragment.this).currentDevice.countryCode.isEmpty()) {
                    ChinaRegionChecker.init(AccountBindingV2Fragment.this.getContext());
                    isChinaBoundTo = ChinaRegionChecker.isInChina(AccountBindingV2Fragment.getEngine(AccountBindingV2Fragment.this).currentDevice.geoLatitude,
                            AccountBindingV2Fragment.getEngine(AccountBindingV2Fragment.this).currentDevice.geoLongitude);
                }

                // Whether the chosen account type is one of the global OAuth providers.
                boolean isGlobal = AppGlobalNatnlInstance.globalOAuthTypes.contains(AccountBindingV2Fragment.getSelectedAccountType(AccountBindingV2Fragment.this));

                // A China device paired with a global provider gets a warning instead of binding
                // at once. The neutral button still unbinds and rebinds, the negative button only
                // closes the dialog, and the positive button opens the FAQ. The return keeps the
                // normal binding step below from also running.
                if (isChinaBoundTo && isGlobal) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountBindingV2Fragment.this.requireActivity());
                    builder.setTitle(2132019653);
                    // Two strings are joined with a space and a line break.
                    builder.setMessage(AccountBindingV2Fragment.this.getString(2132020387) + " " + "\n"
                            + AccountBindingV2Fragment.this.getString(2132018343));
                    builder.setNeutralButton(2132017620, (dialog, which) -> unbindAndRebind(dialog, which));
                    builder.setNegativeButton(2132017613, null);
                    builder.setPositiveButton(2132018177, (dialog, which) -> openFaq(dialog, which));
                    builder.show();
                    return;
                }

                AccountBindingV2Fragment.onDeviceUnbound(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                AccountBindingV2Fragment.updateTicketToFirmware(fragment, AccountBindingV2Fragment.getSelectedAccountType(fragment),
                        AccountBindingV2Fragment.getAccountId(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getVipUsername(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getFwUserTicket(AccountBindingV2Fragment.this));
            }
        });
        // Shows the binding page of the flipper.
        viewFlipper.setDisplayedChild(3);
    }

    static boolean isUnbinding(AccountBindingV2Fragment fragment) {
        return fragment.unbinding;
    }

    static void onFacebookLogin(AccountBindingV2Fragment fragment, String accountType, String email, String accessToken) {
        fragment.exchangeDmTicket(accountType, accessToken, email);
    }

    private void loadDeviceCommit() {
        ASDevice device = this.device;
        if (device == null) {
            return;
        }

        // Any earlier commit is dropped before a new binding status query replaces it. With no
        // device, nothing changes.
        loginCommit = null;
        loginCommit = device.queryBindingStatus();
    }

    private void showBoundAccountView() {
        AiHomeEngine engine = this.engine;
        ASAccount account = engine.account;
        if (!engine.hasAccount()) {
            return;
        }
        TextView bindingTitleText = rootView.findViewById(2131364784);
        TextView userNameText = rootView.findViewById(2131364783);
        ImageView providerIcon = rootView.findViewById(2131363244);
        TextView productNameText = rootView.findViewById(2131364785);
        ImageView productIconView = rootView.findViewById(2131363245);
        ASDevice device = this.device;
        String productName = ASProductDatabase.getDisplayName(device.modelName, device.macAddress);
        // The title is two strings joined with no separator between them.
        String prefix = "" + getStringSafe(2132017338);
        bindingTitleText.setText(prefix + getStringSafe(2132017337));

        // Only Google and ACCOUNT_TYPE_OTHER_3 accounts show a user name on the bound view. All
        // other providers show an empty field.
        if (!account.authType.equals(PROVIDER_GOOGLE) && !account.authType.equals(ACCOUNT_TYPE_OTHER_3)) {
            userNameText.setText("");
        } else {
            userNameText.setText(account.userName);
        }

        if (account.authType.equals(PROVIDER_GOOGLE)) {
            providerIcon.setImageResource(2131232211);
        } else if (account.authType.equals(ACCOUNT_TYPE_ASUS_GLOBAL)) {
            providerIcon.setImageResource(2131232131);
        } else if (account.authType.equals(ACCOUNT_TYPE_ASUS_CN)) {
            providerIcon.setImageResource(2131232131);
        } else if (account.authType.equals(PROVIDER_WECHAT)) {
            providerIcon.setImageResource(2131232443);
        } else if (account.authType.equals(ACCOUNT_TYPE_OTHER_1)) {
            providerIcon.setImageResource(2131232444);
        } else if (account.authType.equals(ACCOUNT_TYPE_OTHER_3)) {
            providerIcon.setImageResource(2131232195);
        }

        productNameText.setText(productName);
        productIconView.setImageBitmap(this.engine.currentDevice.iconBitmap);
        ((Button)rootView.findViewById(2131362316)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when there is no device.
                if (AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this) == null) {
                    return;
                }
                AccountBindingV2Fragment.onDeviceUnbound(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                AccountBindingV2Fragment.updateTicketToFirmware(fragment, AccountBindingV2Fragment.getSelectedAccountType(fragment),
                        AccountBindingV2Fragment.getAccountId(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getVipUsername(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getFwUserTicket(AccountBindingV2Fragment.this));
            }
        });
        ((Button)rootView.findViewById(2131362367)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountBindingV2Fragment.this.onConfirmClicked();
            }
        });
        // Shows the bound account page of the flipper.
        viewFlipper.setDisplayedChild(9);
    }

    static ProgressBar getProgressBar(AccountBindingV2Fragment fragment) {
        return fragment.progressBar;
    }

    static void loadDeviceCommit(AccountBindingV2Fragment fragment) {
        fragment.loadDeviceCommit();
    }

    /**
     * Removes the colons and uppercases the address, so "aa:bb:cc:dd:ee:ff" becomes
     * "AABBCCDDEEFF".
     */
    private String formatMacAddress(String address) {
        return address.replace(":", "").toUpperCase();
    }

    private void showErrorDialog(String message) {
        // Nothing is shown when no activity is attached.
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(2132019653);
        builder.setMessage(message);
        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    static ASDevice getDevice(AccountBindingV2Fragment fragment) {
        return fragment.device;
    }

    static String formatMacAddress(AccountBindingV2Fragment fragment, String address) {
        return fragment.formatMacAddress(address);
    }

    private String getLoadingMessage() {
        return buildLoadingText();
    }

    private void openGoogleAssistantFragment() {
        GoogleAssistantEnableFragment fragment = (GoogleAssistantEnableFragment)SettingUtil.createFragmentByName("GoogleAssistantEnableFragment");
        if (fragment != null && getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            // The flag is added only when awsIotUpdated is true. Otherwise the key is left out.
            if (awsIotUpdated) {
                args.putBoolean("accountBindingIsChecked", true);
            }

            // The authorization URL is passed only when hasText accepts it.
            if (hasText(googleAuthorizationUrl)) {
                args.putString("enableGoogleAssistantByAuthorizationUrl", googleAuthorizationUrl);
            }

            fragment.setArguments(args);
            transaction.replace(2131362575, fragment, "GoogleAssistantEnableFragment");
            transaction.addToBackStack((String)null);
            transaction.commitAllowingStateLoss();
        }

    }

    static ASCommit getBindCommit(AccountBindingV2Fragment fragment) {
        return fragment.bindCommit;
    }

    static String getLoadingMessage(AccountBindingV2Fragment fragment) {
        return fragment.getLoadingMessage();
    }

    /**
     * "..." is added only when hasText accepts the string, so "Loading" becomes "Loading..." and
     * an empty result is returned unchanged.
     */
    private String buildLoadingText() {
        String msg = getStringSafe(2132017806);
        return hasText(msg) ? msg + "..." : msg;
    }

    /**
     * The sign-in options shown depend on chinaMode and the node type. A node of type 1 gets
     * Google and Facebook. Any other node gets WeChat, QQ, Weibo and Amazon. When chinaMode is
     * false, Google, the global account, Facebook and Amazon are shown.
     */
    private void loadAccountInfo() {
        AiHomeEngine engine = this.engine;
        if (engine.chinaMode) {
            ASDevice currentDevice = engine.currentDevice;
            if (currentDevice != null && currentDevice.meshRole == 1) {
                googleItem.setVisibility(View.VISIBLE);
                asusGlobalItem.setVisibility(View.GONE);
                facebookItem.setVisibility(View.VISIBLE);
                asusCnItem.setVisibility(View.GONE);
                wechatItem.setVisibility(View.GONE);
                qqItem.setVisibility(View.GONE);
                weiboItem.setVisibility(View.GONE);
                alexaItem.setVisibility(View.GONE);
                return;
            }
            googleItem.setVisibility(View.GONE);
            asusGlobalItem.setVisibility(View.GONE);
            facebookItem.setVisibility(View.GONE);
            asusCnItem.setVisibility(View.GONE);
            wechatItem.setVisibility(View.VISIBLE);
            qqItem.setVisibility(View.VISIBLE);
            weiboItem.setVisibility(View.VISIBLE);
            alexaItem.setVisibility(View.VISIBLE);
            return;
        }
        googleItem.setVisibility(View.VISIBLE);
        asusGlobalItem.setVisibility(View.VISIBLE);
        facebookItem.setVisibility(View.VISIBLE);
        asusCnItem.setVisibility(View.GONE);
        wechatItem.setVisibility(View.GONE);
        qqItem.setVisibility(View.GONE);
        weiboItem.setVisibility(View.GONE);
        alexaItem.setVisibility(View.VISIBLE);
    }

    static ASCommit getUnbindCommit(AccountBindingV2Fragment fragment) {
        return fragment.unbindCommit;
    }

    static String buildLoadingText(AccountBindingV2Fragment fragment) {
        return fragment.buildLoadingText();
    }

    private void postLoadingMessage(String text) {
        // Status text is posted as message 5, and only when the engine has showStatusMessages
        // enabled.
        if (AiHomeEngine.getInstance().isDebugMode) {
            Message m = new Message();
            m.what = 5;
            m.obj = text;
            uiHandler.sendMessage(m);
        }
    }

    static TextView getTitleText(AccountBindingV2Fragment fragment) {
        return fragment.titleText;
    }

    static void logMessage(AccountBindingV2Fragment fragment, String message) {
        fragment.logMessage(message);
    }

    private void startGoogleSignIn() {
        // The account type is set before sign-in starts. The result arrives in onActivityResult
        // with request code 9001.
        selectedAccountType = PROVIDER_GOOGLE;
        startActivityForResult(googleSignInClient.getSignInIntent(), 9001);
    }

    private void showAccountListDialog() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // A dialog already under this tag is looked up first, so a repeated tap does not stack a
        // second list.
        Fragment previousFragment = getActivity().getSupportFragmentManager().findFragmentByTag("AccountBindingListDialog");
        if (previousFragment != null) {
            transaction.remove(previousFragment);
        }

        // The dialog is built with the engine's chinaMode flag.
        AccountBindingListDialog dialog = AccountBindingListDialog.newInstance(engine.chinaMode);
        dialog.setCallback(new AccountBindingListDialog.Callback() {
            @Override
            public void onSelect(String value) {
                // The chosen value is passed to startRegionCheck. A cancel does nothing.
                AccountBindingV2Fragment.startRegionCheck(AccountBindingV2Fragment.this, value);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(transaction, "AccountBindingListDialog");
    }

    static TextView getSubtitleText(AccountBindingV2Fragment fragment) {
        return fragment.subtitleText;
    }

    static void refreshAsusToken(AccountBindingV2Fragment fragment, String accessToken, String refreshToken) {
        fragment.refreshAsusToken(accessToken, refreshToken);
    }

    private void signOutGoogle() {
        googleSignInClient.signOut()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        AccountBindingV2Fragment.getGoogleSignInClient(AccountBindingV2Fragment.this).revokeAccess();
                    }
                });
    }

    private void setupBindingOptions() {
        // This does nothing until the view flipper exists. The loading animation starts before the
        // flipper moves to page 2.
        if (viewFlipper == null) {
            return;
        }
        playLoadingAnimation();
        viewFlipper.setDisplayedChild(2);
    }

    static void refreshAsusCnToken(AccountBindingV2Fragment fragment, String accessToken, String refreshToken) {
        fragment.refreshAsusCnToken(accessToken, refreshToken);
    }

    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String email = account.getEmail();
            String idToken = account.getIdToken();
            String userId = account.getId();
            // Binding continues only when email, ID token and user ID are all non-empty. Otherwise
            // the code is 13013.
            if (!email.equals("") && !idToken.equals("") && !userId.equals("")) {
                bindGoogleWithAuthCode(userId, idToken, email);
                return;
            }

            AccountBindingUtil.setRequestCodeBase(13013);
        } catch (ApiException e) {
            ASLog.e("AiHome", "Fail to handle google signin, exception", e);
            // A sign-in API failure is recorded as 13004. Both failure paths reach the shared
            // reporting below.
            AccountBindingUtil.setRequestCodeBase(13004);
        }

        int requestCode = AccountBindingUtil.getRequestCodeBase();
        logMessage("Fail to handle google signin!" + "(" + requestCode + ")" + "(" + AccountBindingUtil.getErrorMessage(requestCode) + ")");
        // The user sees the generic error text with the code appended, for example "(13013)". It
        // is posted as message 7 before message 1.
        String msg = getStringSafe(2132019819) + "(" + requestCode + ")";
        Message m = new Message();
        m.what = 7;
        m.obj = msg;
        uiHandler.sendMessage(m);
        uiHandler.sendEmptyMessage(1);
    }

    private void showFailureView() {
        // These calls are ignored until the view flipper exists.
        if (viewFlipper != null) {
            viewFlipper.setDisplayedChild(4);
        }
    }

    static UnbindProgressTimerTask getUnbindTimerTask(AccountBindingV2Fragment fragment) {
        return fragment.unbindTimerTask;
    }

    static void refreshThirdPartyToken(AccountBindingV2Fragment fragment, String accessToken, String refreshToken) {
        fragment.refreshAsusToken(accessToken, refreshToken);
    }

    private void openSupportPage() {
        // The support URL comes from a string resource and is opened with ACTION_VIEW.
        String url = getString(2132017365);
        Intent appLinksIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        startActivity(appLinksIntent);
    }

    private void showCompletedView() {
        if (viewFlipper != null) {
            viewFlipper.setDisplayedChild(6);
        }
    }
    private ImageView iconImage;
    private TextView accountText;
    private TextView descriptionText;
    private LinearLayout googleItem;
    private LinearLayout asusGlobalItem;
    private LinearLayout facebookItem;
    private LinearLayout asusCnItem;
    private LinearLayout wechatItem;
    private LinearLayout qqItem;
    private LinearLayout weiboItem;
    private LinearLayout alexaItem;
    private TextView footerText;
    private LottieAnimationView animation;
    private ASCommit changeCommit = null;
    private int msgShowErrorDialogCN_KR;
    private boolean isLoading;
    private int bindingState;
    private int bindingStep;
    private String userTicket;
    private String accountName;
    private String accountPassword;
    private String refreshToken;
    private String errorMessage;
    private boolean connected;
    private int viewMode;

    static ASCommit getCurrentCommit(AccountBindingV2Fragment fragment) {
        return fragment.checkCommit;
    }

    static void requestGoogleToken(AccountBindingV2Fragment fragment, String idToken) {
        fragment.queryGoogleToken(idToken);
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
        if (!AiHomeEngine.getInstance().hasAccount() || !ACCOUNT_TYPE_ASUS_GLOBAL.equals(AiHomeEngine.getInstance().account.authType)) {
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
            layoutBound.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            viewFlipper.setDisplayedChild(0);
            return;
        }
        AiHomeEngine engine = this.engine;
        ASAccount account = engine.account;
        ASDevice device = this.device;
        // Binding status 2 is treated as bound. Every other status, and a null device, shows the
        // unbound layout.
        if (device != null && device.bindingStatus == 2) {
            if (!engine.isAccountLoggedIn()) {
                noteText.setText(2132017372);
            } else if (!this.device.boundAccountId.equals(account.accountId)) {
                // The router is bound to a different account
                String message = getStringSafe(2132017325)
                        .replace("%1$@", account.displayName.isEmpty() ? account.accountName : account.displayName)
                        .replace("%2$@", this.device.boundAccountName);
                noteText.setText(message);
            }
            // When logged in with the same account, the message keeps its previous text but is
            // still made visible.
            noteText.setVisibility(View.VISIBLE);
            layoutBound.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            // Anonymous providers show no account name.
            if (!AccountBindingUtil.isAnonymousProvider(this.device.fwBoundProvider)) {
                accountText.setText(this.device.boundAccountName);
            } else {
                accountText.setText("");
            }
            accountText.setVisibility(View.VISIBLE);
            // Both ASUS account types share one icon. Providers without a branch, such as
            // ACCOUNT_TYPE_OTHER_2, keep whatever icon was set before.
            if (this.device.fwBoundProvider.equals(PROVIDER_GOOGLE)) {
                iconImage.setImageResource(2131232211);
            } else if (!this.device.fwBoundProvider.equals(ACCOUNT_TYPE_ASUS_GLOBAL)
                    && !this.device.fwBoundProvider.equals(ACCOUNT_TYPE_ASUS_CN)) {
                if (this.device.fwBoundProvider.equals(PROVIDER_WECHAT)) {
                    iconImage.setImageResource(2131232443);
                } else if (this.device.fwBoundProvider.equals(ACCOUNT_TYPE_OTHER_1)) {
                    iconImage.setImageResource(2131232444);
                } else if (this.device.fwBoundProvider.equals(ACCOUNT_TYPE_OTHER_3)) {
                    iconImage.setImageResource(2131232195);
                }
            } else {
                iconImage.setImageResource(2131232131);
            }
        } else {
            layoutBound.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountText.setText("");
            accountText.setVisibility(View.GONE);
            int uiStyle = this.engine.pendingCount;
            // UI styles 3 and 4 use the alternative unbound icon.
            int iconRes = uiStyle != 3 && uiStyle != 4 ? 2131232110 : 2131232111;
            iconImage.setImageResource(iconRes);
        }
        viewFlipper.setDisplayedChild(0);
    }

    static int getBindingState(AccountBindingV2Fragment fragment) {
        return fragment.bindingState;
    }

    static void requestGoogleUserInfo(AccountBindingV2Fragment fragment, String idToken) {
        fragment.queryGoogleUserInfo(idToken);
    }

    // Sets up the sign-in option of every provider.
    private boolean checkBindingEligible() {
        googleItem = rootView.findViewById(2131362338);
        ((ImageView) googleItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(activity, 2131231259, 2131232211));
        TextView textGoogle = googleItem.findViewById(R.id.title);
        textGoogle.setText(2132017380);
        ViewCompat.setAccessibilityHeading(textGoogle, true);
        googleItem.setOnClickListener(v -> startRegionCheck(this, PROVIDER_GOOGLE));

        // The client ID is passed as the server client ID. The true flag asks
        // for a code that can be exchanged for a refresh token.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(mGoogleClientId, true)
                .requestIdToken(mGoogleClientId)
                .requestEmail()
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);

        asusGlobalItem = rootView.findViewById(2131362313);
        ((ImageView) asusGlobalItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(activity, 2131231259, 2131232131));
        TextView textAsusGlobal = asusGlobalItem.findViewById(R.id.title);
        textAsusGlobal.setText(2132017377);
        ViewCompat.setAccessibilityHeading(textAsusGlobal, true);
        asusGlobalItem.setOnClickListener(v -> startRegionCheck(this, ACCOUNT_TYPE_ASUS_GLOBAL));

        facebookItem = rootView.findViewById(2131362330);
        ((ImageView) facebookItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(activity, 2131231259, 2131232195));
        TextView textFacebook = facebookItem.findViewById(R.id.title);
        textFacebook.setText(2132017379);
        ViewCompat.setAccessibilityHeading(textFacebook, true);
        facebookItem.setOnClickListener(v -> startRegionCheck(this, ACCOUNT_TYPE_OTHER_3));
        initFacebookSdk();

        asusCnItem = rootView.findViewById(2131362312);
        ((ImageView) asusCnItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(activity, 2131231259, 2131232131));
        TextView textAsusCn = asusCnItem.findViewById(R.id.title);
        // The ASUS CN row reuses the title string of the ASUS global row.
        textAsusCn.setText(2132017377);
        ViewCompat.setAccessibilityHeading(textAsusCn, true);
        asusCnItem.setOnClickListener(v -> startRegionCheck(this, ACCOUNT_TYPE_ASUS_CN));

        wechatItem = rootView.findViewById(2131362354);
        ((ImageView) wechatItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(activity, 2131231259, 2131232396));
        TextView textWechat = wechatItem.findViewById(R.id.title);
        textWechat.setText(2132017382);
        ViewCompat.setAccessibilityHeading(textWechat, true);
        wechatItem.setOnClickListener(v -> startRegionCheck(this, PROVIDER_WECHAT));

        qqItem = rootView.findViewById(2131362372);
        ((ImageView) qqItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(activity, 2131231259, 2131232486));
        TextView textQq = qqItem.findViewById(R.id.title);
        textQq.setText(2132017383);
        ViewCompat.setAccessibilityHeading(textQq, true);
        qqItem.setOnClickListener(v -> startRegionCheck(this, ACCOUNT_TYPE_OTHER_1));

        weiboItem = rootView.findViewById(2131362373);
        ((ImageView) weiboItem.findViewById(R.id.icon))
                .setImageDrawable(ImageUtils.createIconDrawable(activity, 2131231259, 2131232487));
        TextView textWeibo = weiboItem.findViewById(R.id.title);
        textWeibo.setText(2132017384);
        ViewCompat.setAccessibilityHeading(textWeibo, true);
        weiboItem.setOnClickListener(v -> startRegionCheck(this, ACCOUNT_TYPE_OTHER_2));

        alexaItem = rootView.findViewById(2131362348);
        ImageView amazonImageView = alexaItem.findViewById(R.id.icon);
        // Only UI style 3 uses the alternative Alexa icon, unlike the unbound icon, which also
        // switches for style 4.
        if (engine.pendingCount == 3) {
            amazonImageView.setImageDrawable(ImageUtils.createIconDrawable(activity, 2131231259, 2131232377));
        } else {
            amazonImageView.setImageDrawable(ImageUtils.createIconDrawable(activity, 2131231259, 2131232376));
        }
        TextView textAmazon = alexaItem.findViewById(R.id.title);
        textAmazon.setText(2132017381);
        ViewCompat.setAccessibilityHeading(textAmazon, true);
        alexaItem.setOnClickListener(v -> onAlexaClicked(this));

        return true;
    }

    private void openSettingsFragment() {
        SettingsFragment fragment = SettingsFragment.newInstance();
        // The transaction runs only when newInstance returned a fragment.
        if (fragment != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(2131362575, fragment, "SettingsFragment");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }

    static int getBindingStep(AccountBindingV2Fragment fragment) {
        return fragment.bindingStep;
    }

    static void loginAsusAccount(AccountBindingV2Fragment fragment, String account, String password) {
        fragment.loginAsusAccount(account, password);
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
    static void setUnbindProgress(AccountBindingV2Fragment fragment, int seconds) {
        fragment.elapsedSeconds = seconds;
    }

    static void requestAsusCnLogin(AccountBindingV2Fragment fragment, String account, String password) {
        fragment.loginAsusCnAccount(account, password);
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
            isChina = ChinaRegionChecker.isInChina(currentDevice.geoLatitude, currentDevice.geoLongitude);
        }
        boolean restricted = java.util.Arrays.asList(PROVIDER_GOOGLE, ACCOUNT_TYPE_OTHER_3).contains(provider);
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
        handleProvider(provider);
    }

    static void setConnected(AccountBindingV2Fragment fragment, boolean connected) {
        fragment.connected = connected;
    }

    static void requestOauthLogin(AccountBindingV2Fragment fragment, String provider) {
        fragment.loginWithQq(provider);
    }

    /**
     * The back stack is popped before the account integration screen opens.
     */
    private void onBackClicked(View view) {
        requireActivity().getSupportFragmentManager().popBackStack();
        openSettingsFragment();
    }

    private void showPrivacyPolicyDialog() {
        EulaUtil.PpFragmentCallback callback = agreed -> onEulaChecked(agreed);
        EulaUtil.showPrivacyPolicy(getActivity(), callback);
    }

    static void setDeviceCommit(AccountBindingV2Fragment fragment, ASCommit commit) {
        fragment.accountDevicesCommit = commit;
    }

    static void notifyBindingSuccess(AccountBindingV2Fragment fragment) {
        fragment.showCompletedView();
    }

    private void onConfirmDialogClick(DialogInterface dialog, int which) {
        onConfirmClicked();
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
                    String macStr = getEngine(AccountBindingV2Fragment.this).networkIsWifi
                            ? AppGlobalNatnlInstance.getInstance().getFormattedWifiMac() : "";
                    // The ticket refresh is best effort. A non-zero result or an invalid ticket
                    // leaves the stored ticket unchanged, and the unbind still runs.
                    if (AppGlobalNatnlInstance.getInstance()
                            .queryDmTicket(getAccountId(AccountBindingV2Fragment.this),
                            getFwUserTicket(AccountBindingV2Fragment.this),
                            getSelectedAccountType(AccountBindingV2Fragment.this), macStr, params) == 0) {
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
                            .unbindDevice(getAccountId(AccountBindingV2Fragment.this),
                            getFwUserTicket(AccountBindingV2Fragment.this), deviceId, params);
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
                                        .findAccountDevice(getBoundDevice(AccountBindingV2Fragment.this));
                                // The link is removed from the account and saved only when the
                                // engine finds one for this device.
                                if (linkHashMap != null) {
                                    getEngine(AccountBindingV2Fragment.this).account.cloudDevices.remove(linkHashMap);
                                    getEngine(AccountBindingV2Fragment.this).saveAccount();
                                }
                                // Cloud devices are unlinked from the engine. Other devices are
                                // only unlinked when they report remote support level 1 or more,
                                // or remote API 2 or more, and then only their remote connection
                                // is turned off.
                                if (getBoundDevice(AccountBindingV2Fragment.this).fromCloud) {
                                    getEngine(AccountBindingV2Fragment.this)
                                            .unlinkRouter(getBoundDevice(AccountBindingV2Fragment.this));
                                } else if (getBoundDevice(AccountBindingV2Fragment.this).remoteConnectionSupportVersion >= 1
                                        || getBoundDevice(AccountBindingV2Fragment.this).apiLevel >= 2) {
                                    getBoundDevice(AccountBindingV2Fragment.this).remoteConnectionEnabled = false;
                                }
                                // Select a different device as the current one
                                ASDevice foundDevice = getBoundDevice(AccountBindingV2Fragment.this);
                                // By default the bound device stays current. A cloud device is
                                // replaced by the last device in the engine's list, if the list
                                // has any, and is marked with remote access state 2.
                                if (getBoundDevice(AccountBindingV2Fragment.this).fromCloud
                                        && getEngine(AccountBindingV2Fragment.this).devices.size() > 0) {
                                    foundDevice = (ASDevice) getEngine(AccountBindingV2Fragment.this).devices
                                            .get(getEngine(AccountBindingV2Fragment.this).devices.size() - 1);
                                    getBoundDevice(AccountBindingV2Fragment.this).remoteConnState = 2;
                                }
                                // The isCloudDevice checks above are read before this call.
                                getBoundDevice(AccountBindingV2Fragment.this).clearCloudInfo();
                                if (getBoundDevice(AccountBindingV2Fragment.this).remoteConnectionSupportVersion >= 1
                                        || getBoundDevice(AccountBindingV2Fragment.this).apiLevel >= 2) {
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
                                foundDevice.meshRole = 0;
                                foundDevice.cloudIp = "";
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
                    AccountBindingUtil.setRequestCodeBase(13012);
                } catch (Exception e) {
                    AccountBindingUtil.setRequestCodeBase(13004);
                    ASLog.e("AiHome", "Fail to unbind device, exception", e);
                }
                int errCode = AccountBindingUtil.getRequestCodeBase();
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

    static void setResultCode(AccountBindingV2Fragment fragment, int resultCode) {
        fragment.lastErrorCode = resultCode;
    }
    private LinearLayout dataLayout;
    private LinearLayout accountInfoLayout;
    private LinearLayout bindOptionsLayout;
    private LinearLayout loadingLayout;
    private UnbindProgressTimerTask unbindProgressTask;
    private CheckBox agreeCheckBox;
    private LinearLayout infoLayout;
    private ASCommit commit = null;
    private ASCommit commit2 = null;
    private ASCommit commit3 = null;
    private ASCommit commit4 = null;
    private ASCommit commit5 = null;
    private ASCommit commit6 = null;
    private ASCommit commit7 = null;
    private ASCommit commit8 = null;
    private int minProgress;
    private int loginProgress;
    private int ticketProgress;
    private int bindProgress;
    private int maxProgress;
    private String cusId;
    private boolean bindStarted;
    private String authType;
    private int errorCode;
    private int bindStatus;
    private int unbindStatus;
    private long ticketExpireTime;
    private String fwRefreshTicket;
    private String fwUserTicket;
    private String boundEmail;
    private String boundAccountId;
    private int progressValue;
    private int progressMax;

    /**
     * Static accessors like this one let the anonymous callbacks reach private state of the
     * fragment passed in.
     */
    static void accessStartBinding(AccountBindingV2Fragment fragment) {
        fragment.startAsusBinding();
    }

    private void showUnbindDialog(View view) {
        // The negative button has no listener and only closes the dialog; the positive one starts
        // the unbind.
        new AlertDialog.Builder(getActivity()).setTitle(2132019653).setMessage(2132017541)
                .setNegativeButton(2132017613, null)
                .setPositiveButton(2132017620, (dialog, which) -> onUnbindDialogConfirmed(dialog, which)).show();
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
        fragment.loadAccountInfo();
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
                    int result = natnlInstance.refreshDmUserTicket(cusId, accessToken, map);
                    if (result == 0) {
                        AccountBindingV2Fragment.setFwRefreshTicket(AccountBindingV2Fragment.this,
                                (String) map.get("newcreated_userrefreshticket"));
                        // The same map receives the next call's output, so it is cleared to keep
                        // the refresh-ticket keys out of the user-ticket result.
                        map.clear();
                        String macAddress = formatMacAddress(
                                AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this).macAddress)
                                .toLowerCase();
                        // With ticketMode 1 the user ticket is requested with an empty MAC string.
                        // Otherwise it carries the device MAC, formatted by NatnlHelper and
                        // lower-cased.
                        String deviceMac = AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this) != null
                                && AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this).ticketMode == 1
                                ? "" : macAddress;
                        if (natnlInstance.queryDmTicket(cusId, accessToken,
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
                                        object.put("aae_portal", natnlInstance.getServerHost());
                                        object.put("aae_area", natnlInstance.getServiceArea());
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
                            AccountBindingUtil.setRequestCodeBase(13003);
                        } else {
                            AccountBindingUtil.setRequestCodeBase(13002);
                        }
                    } else if (result == 9) {
                        AccountBindingUtil.setRequestCodeBase(13026);
                    } else {
                        AccountBindingUtil.setRequestCodeBase(13001);
                    }
                } catch (Exception e) {
                    ASLog.e("AiHome", "Fail to update ticket to FW side, exception", e);
                    AccountBindingUtil.setRequestCodeBase(13004);
                }
                // The code read back here is whichever one the branch above set; the log line and
                // the user text both carry it.
                int code = AccountBindingUtil.getRequestCodeBase();
                String description = AccountBindingUtil.getErrorMessage(code);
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
        return fragment.loadBitmap(resId);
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
        bindQqAccount(account, token);
    }

    static void setSessionId(AccountBindingV2Fragment fragment, String id) {
        fragment.sessionId = id;
    }

    static void accessShowBindSuccess(AccountBindingV2Fragment fragment) {
        fragment.showCompletedView();
    }

    private void onUnbindRetryConfirmed(DialogInterface dialog, int which) {
        unbindDevice();
    }

    private void onLoginError(String message) {
        showErrorDialog(message);
    }

    static void setTicketExpireTime(AccountBindingV2Fragment fragment, long expireTime) {
        fragment.ticketExpireTime = expireTime;
    }

    static void accessShowBindFailure(AccountBindingV2Fragment fragment) {
        fragment.showFailureView();
    }

    private void onLoginConfirmed(String account, DialogInterface dialog, int which) {
        loginWithQq(account);
    }

    private void verifyGoogleToken(String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap map = new HashMap<>();
                // Runs off the UI thread; results reach the screen only through uiHandler.
                int result = AppGlobalNatnlInstance.getInstance().verifyGoogleIdToken(token, map);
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
        fragment.showBindingView();
    }

    private void onFaqClicked(DialogInterface dialog, int which) {
        IntentUtils.openInBrowser(requireActivity(), "https://www.vendor.example/support/faq/1055191/");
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
        dismissProgress(fragment);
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
                    AiHomeEngine.getInstance().updateAccountDevicesInThread();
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
        fragment.postLoadingMessage(text);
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
        engine.isBleScanning = false;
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
                AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this).boundOAuthAccessToken = newToken;
                AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this).boundOAuthExpireTime =
                        System.currentTimeMillis() / 1000L + expiresIn;
                AccountBindingV2Fragment.getEngine(AccountBindingV2Fragment.this).saveRouterList();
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
        fragment.playLoadingAnimation();
    }

    private void initWeiboSdk() {
        ASWeiboSDK.getInstance().init(getActivity());
        ASWeiboSDK.getInstance().login();
        ASWeiboSDK.getInstance().setCallback(new ASWeiboSDK.WeiboSDKCallback() {
            @Override
            public void onError2(String errorMsg) {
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
            public void onUserQueryFailed(String errorMsg) {
                // Only records the failure; no message is sent to uiHandler.
                AccountBindingV2Fragment.onBindFailure(AccountBindingV2Fragment.this, errorMsg);
            }

            @Override
            public void onScreenName(String screenName) {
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
    public static final String PROVIDER_QQ = NatnlConfig.providerTencentQq;
    private LinearLayout layoutBound;
    private LinearLayout contentPanel;

    private ASCommit loginCommit2 = null;
    private String loginProvider;
    private String unionId;
    private String idToken;
    private long tokenExpiry;
    private String accountId3;

    private void startAsusBinding() {
        // The dialog is shown before the asynchronous VIP query starts and stays up until the
        // result is handled.
        progressDialog = DialogManager.showProgressDialog(activity, getString(2132019912));
        // requireActivity throws IllegalStateException if the fragment is detached. This local
        // shadows the activity field and is what the async result is posted to.
        FragmentActivity activity = requireActivity();
        AccountBindingV2Fragment fragment = this;
        AsusBindingFeature.queryVipBoundInfo(engine.account)
                .whenComplete((result, error) -> fragment.postVipBoundInfoResult(activity, result, error));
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
            lottieAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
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
            animationView.playAnimation();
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
                bindQqAccount(AccountBindingV2Fragment.this, openId, token);
                setAccessToken(AccountBindingV2Fragment.this, token);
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
                HashMap<String, String> response = new HashMap<>();
                int result = AppGlobalNatnlInstance.getInstance().acquireAsusNwTokenByRefreshToken(account, asusRefreshToken, response);
                if (result == 0) {
                    String token = response.get("token");
                    String newRefreshToken = response.get("refresh_token");
                    // Long.parseLong throws if expires_in is missing or not numeric. Nothing here
                    // catches that, so the thread ends without the success call or message 1.
                    long expiresIn = Long.parseLong(response.get("expires_in"));
                    response.clear();
                    // A response counts only if the token is valid text and the lifetime is
                    // positive. Otherwise control falls through to the failure log and message 1.
                    if (isValidText(AccountBindingV2Fragment.this, token) && expiresIn > 0) {
                        setRefreshToken(AccountBindingV2Fragment.this, newRefreshToken);
                        setAccessToken(AccountBindingV2Fragment.this, token);
                        setTokenExpiry(AccountBindingV2Fragment.this, (System.currentTimeMillis() / 1000) + expiresIn);
                        applyLoginResult(AccountBindingV2Fragment.this, account, token);
                        return;
                    }
                    logMessage(AccountBindingV2Fragment.this, "access_token is empty!");
                }
                // The map was already cleared when the query succeeded but the token was rejected,
                // so the logged message is null on that path.
                logMessage(AccountBindingV2Fragment.this, "Fail to query ASUS token by refresh token[" + result + "][" + response.get("message") + "]!");
                response.clear();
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

    static void updateTicketToFirmware(AccountBindingV2Fragment fragment, String authType, String cusId, String userEmail, String accessToken) {
        fragment.updateTicketToFirmware(authType, cusId, userEmail, accessToken);
    }

    private void refreshAsusCnToken(String token, String asusRefreshToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> response = new HashMap<>();
                int result = AppGlobalNatnlInstance.getInstance().acquireAsusCnNwTokenByRefreshToken(asusRefreshToken, response);
                if (result == 0) {
                    String newAccessToken = response.get("access_token");
                    String newRefreshToken = response.get("refresh_token");
                    long expiresIn = Long.parseLong(response.get("expires_in"));
                    response.clear();
                    // Same acceptance rule as the global ASUS refresh: non-empty access token and
                    // positive lifetime, else failure log and message 1.
                    if (isValidText(AccountBindingV2Fragment.this, newAccessToken) && expiresIn > 0) {
                        setRefreshToken(AccountBindingV2Fragment.this, newRefreshToken);
                        setAccessToken(AccountBindingV2Fragment.this, newAccessToken);
                        setTokenExpiry(AccountBindingV2Fragment.this, (System.currentTimeMillis() / 1000) + expiresIn);
                        applyCnToken(AccountBindingV2Fragment.this, newAccessToken);
                        return;
                    }
                }
                logMessage(AccountBindingV2Fragment.this, "Fail to query asus cn token by refresh token[" + result + "][" + response.get("message") + "]!");
                response.clear();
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
                HashMap<String, String> response = new HashMap<>();
                // Everything is wrapped so that any exception still reaches message 1 below. Only
                // the success and VIP-fallback paths return early without it.
                try {
                    int result = AppGlobalNatnlInstance.getInstance()
                            .queryAsusCnUserInfo(asusCnAccessToken, response);

                    if (result == 0) {
                        String nickName = response.get("nick_name");
                        setDisplayName(AccountBindingV2Fragment.this, nickName);

                        // On success, message 6 carries the resource value and message 2 follows
                        // after the bind and auth steps.
                        Message message = new Message();
                        message.what = 6;
                        message.obj = accessResourceValue(AccountBindingV2Fragment.this, 2131232131);
                        uiHandler.sendMessage(message);

                        response.clear();

                        onBindSucceeded(AccountBindingV2Fragment.this);
                        onAuthSucceeded(AccountBindingV2Fragment.this);
                        uiHandler.sendEmptyMessage(2);
                        return;
                    }
                    String errorMessage = response.get("message");
                    response.clear();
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
        fragment.bindQqAccount(account, token);
    }

    private void queryGoogleToken(String googleRefreshToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> response = new HashMap<>();
                if (AppGlobalNatnlInstance.getInstance().queryGoogleIdToken(googleRefreshToken, response) == 0) {
                    String newIdToken = response.get("id_token");
                    String newAccessToken = response.get("access_token");
                    long expiresIn = Long.parseLong(response.get("expires_in"));
                    response.clear();
                    // A successful query still fails with 13015 when the ID token is empty or the
                    // lifetime is not positive. 13014 marks the query itself failing.
                    if (!newIdToken.equals("") && expiresIn > 0) {
                        setIdToken(AccountBindingV2Fragment.this, newIdToken);
                        setAccessToken(AccountBindingV2Fragment.this, newAccessToken);
                        setTokenExpiry(AccountBindingV2Fragment.this, (System.currentTimeMillis() / 1000) + expiresIn);
                        applyGoogleToken(AccountBindingV2Fragment.this, newIdToken);
                        return;
                    }
                    AccountBindingUtil.setRequestCodeBase(13015);
                } else {
                    AccountBindingUtil.setRequestCodeBase(13014);
                }
                // The error code is read back from AccountBindingUtil, so the log and on-screen
                // text show whichever of the two codes was just set.
                int errorCode = AccountBindingUtil.getRequestCodeBase();
                String errMsg = AccountBindingUtil.getErrorMessage(errorCode);
                logMessage(AccountBindingV2Fragment.this, "Fail to query google token by refresh token!(" + errorCode + ")(" + errMsg + ")(" + response.get("message") + ")");
                String text = getStringRes(AccountBindingV2Fragment.this, 2132019819) + "(" + errorCode + ")";
                Message msg = new Message();
                msg.what = 7;
                msg.obj = text;
                uiHandler.sendMessage(msg);
                uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    static void setRefreshToken(AccountBindingV2Fragment fragment, String str) {
        fragment.refreshToken = str;
    }

    static void applyCnToken(AccountBindingV2Fragment fragment, String cnAccessToken) {
        fragment.queryAsusCnUserInfo(cnAccessToken);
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
        logMessage("Fail to query google token by auth code[username, id_token, auth_code is empty]!");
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
                HashMap<String, String> response = new HashMap<>();
                // Unlike the token queries, a failure here is only logged and nothing is sent to
                // uiHandler.
                int result = AppGlobalNatnlInstance.getInstance().queryGoogleUserInfo(googleIdToken, response);
                if (result == 0) {
                    setEmail(AccountBindingV2Fragment.this, response.get("email"));
                    setDisplayName(AccountBindingV2Fragment.this, response.get("name"));
                    response.clear();
                    onBindSucceeded(AccountBindingV2Fragment.this);
                    onAuthSucceeded(AccountBindingV2Fragment.this);
                    return;
                }
                String message = response.get("message");
                response.clear();
                logMessage(AccountBindingV2Fragment.this, "Fail to query google user info[" + result + "][" + message + "]!");
            }
        }).start();
    }

    static String getGoogleClientId(AccountBindingV2Fragment fragment) {
        return fragment.mGoogleClientId;
    }

    static void setUnionId(AccountBindingV2Fragment fragment, String str) {
        fragment.unionId = str;
    }

    static void bindQqAccount(AccountBindingV2Fragment fragment, String account, String token) {
        fragment.bindQqAccount(account, token);
    }
    private boolean askChangeAccount;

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
                            setSelectedAccountType(AccountBindingV2Fragment.this, ACCOUNT_TYPE_ASUS_CN);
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

                        setSelectedAccountType(AccountBindingV2Fragment.this, ACCOUNT_TYPE_ASUS_GLOBAL);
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

    private void showVipLoginDialog(final String title) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any dialog still under this tag is handed to the transaction first, and the new dialog
        // is then shown under the same tag.
        Fragment previous = getActivity().getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag");
        if (previous != null) {
            ft.remove(previous);
        }
        ft.addToBackStack(null);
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
        if (device.ddnsHostName.equals("")) {
            uiHandler.sendEmptyMessage(2);
            return;
        }
        setupBindingOptions();
        sendProgressMessages(getLoadingMessage(), 90f);
        // Static or unique domains skip the account lookup. The router's NVRAM is queried instead,
        // and the commit is kept in alexaCommit.
        if (ASDDNSTool.isStaticDomain(device.ddnsHostName, device.macAddress) || ASDDNSTool.isUniqueDomain(device.ddnsHostName)) {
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
                    String deviceToken = getBoundDevice(AccountBindingV2Fragment.this).boundDeviceTicket;
                    // The MAC is uppercased before both macKey and its MD5 hash are derived, so
                    // both come from the same text.
                    String mac = getBoundDevice(AccountBindingV2Fragment.this).macAddress.toUpperCase();
                    String accessToken = getAccessToken(AccountBindingV2Fragment.this);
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
                                    String ddnsAccount = getBoundDevice(AccountBindingV2Fragment.this).ddnsHostName;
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
            builder.setPositiveButton(2132017402, (dialog, which) -> onUnbindDialogConfirmed(dialog, which));
            // A null listener leaves the negative button to just dismiss the dialog.
            builder.setNegativeButton(2132017387, null);
            builder.show();
        } else {
            String msg = getString(2132017432) + " " + getString(2132018319);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(2132019653);
            builder.setMessage(msg);
            builder.setPositiveButton(2132017402, (dialog, which) -> onUnbindRetryConfirmed(dialog, which));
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
        AiHomeEngine.getInstance().isBleScanning = true;
    }
    private Button buttonSecond;
    private LinearLayout accountLayout;
    private Button minusAccountButton;
    private ASCommit updateAccountInfoFuture = null;
    private ASCommit bindDeviceFuture = null;
    private ASCommit signOutFuture = null;
    private ASCommit refreshFuture = null;
    private ASCommit getAccountListFuture = null;
    private ASCommit getBoundDeviceListFuture = null;
    private int msgShowMainLayout;
    private int msgShowDataLayout;
    private int msgUpdateProfileDataPanel;
    private int msgGetAccountData;
    private int msgGetStatus;
    private int msgGetStatusOK;
    private boolean askAddAccount;
    private boolean checkGoogleBinding;
    private boolean openInDialog;
    private long accountUpdateTime;
    private String accountAccessToken;
    private long last_update_time;
    private int unbindProgress;
    private int uiMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Fields are reset on every view creation so values from an earlier view do not carry
        // over. displayName is not reset here, so with no account it keeps its previous value,
        // which is null on first creation.
        this.accountId = "";
        this.statusMessage = "";
        this.accountUpdateTime = 0;

        this.accountEmailAddress = "";
        this.accountCountry = "";
        this.accountEmail = "";
        this.accountNickname = "";
        this.accountAccessToken = "";
        this.accountSessionKey = "";
        this.accountKey = "";
        this.last_update_time = 0;
        alexaChecked = false;
        checkGoogleBinding = false;
        checkDdnsBinding = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromAlexaSkill = bundle.getBoolean("FromAmazonAlexaSkillEnableFragment", false);
            askAddAccount = bundle.getBoolean("AskChangeAccount", false);
            alexaAuthorizationUrl = bundle.getString("EnableAlexaSkillByAuthorizationUrl", "");
            fromGoogleAssistant = bundle.getBoolean("FromGoogleAssistantEnableFragment", false);
            googleAuthorizationUrl = bundle.getString("EnableGoogleAssistantByAuthorizationUrl", "");
            alexaChecked = bundle.getBoolean("CheckAlexaSkillBindingStatus", false);
            checkGoogleBinding = bundle.getBoolean("CheckGoogleAssistantBindingStatus", false);
            checkDdnsBinding = bundle.getBoolean("CheckASUSDDNSBindingStatus", false);
            uiMode = bundle.getInt("UIMode", 0);
            openInDialog = bundle.getBoolean("OpenInDialog", false);
            // The arguments are cleared after they are read. If this view is created again, the
            // bundle is still non-null but empty, so every flag falls back to its default (false,
            // "" or uiMode 0).
            this.getArguments().clear();
        }

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        rootView = inflater.inflate(R.layout.fragment_account_binding_v2, container, false);
        viewFlipper = rootView.findViewById(R.id.viewFliper);
        headerImage = rootView.findViewById(R.id.headerImage);
        // A pendingCount of 2 selects the dark header background. Any other value uses the default
        // one.
        int imageResId = (engine.pendingCount == 2) ? R.drawable.wizard_login_bg_dark : R.drawable.wizard_login_bg;
        headerImage.setImageResource(imageResId);

        titleText = rootView.findViewById(R.id.title);
        subtitleText = rootView.findViewById(2131364753);
        iconImage = rootView.findViewById(R.id.checkIcon);
        descriptionText = rootView.findViewById(R.id.description);
        statusText = rootView.findViewById(R.id.statusText);
        footerText = rootView.findViewById(R.id.footer);
        progressBar = rootView.findViewById(R.id.progressBar);
        hintText = rootView.findViewById(R.id.tv_hint_2);
        accountLayout = rootView.findViewById(2131363480);
        dataLayout = rootView.findViewById(R.id.dataLayout);

        errorLayout = rootView.findViewById(R.id.errorLayout);
        layoutBound = rootView.findViewById(R.id.layoutBound);
        accountText = rootView.findViewById(R.id.text_account);

        contentPanel = rootView.findViewById(R.id.contentPanel);
        layoutLoading = rootView.findViewById(R.id.layoutLoading);
        infoLayout = rootView.findViewById(R.id.info_layout);
        animationView = rootView.findViewById(R.id.animationView);
        noteText = rootView.findViewById(R.id.note_text);
        agreeCheckBox = rootView.findViewById(R.id.checkBox);
        agreeCheckBox.setChecked(false);
        if (engine.pendingCount == 3) {
            animationView.setAnimation(R.raw.wizard_lottie_ai_loading);
        }

        // Unless uiMode is 1, a device that is not connected gets the failure view and returns
        // early. None of the listeners, cards or the uiMode dispatch below are set up in that
        // case. engine.currentDevice must be non-null here.
        if (uiMode != 1 && engine.currentDevice.connectionState != "Connected") {
            showFailureView();
            return rootView;
        }

        // A 0/1 flag that is set when either Alexa or Google Assistant is supported for this
        // device.
        int iFTTTCount = 0;
        if (IFTTTUtils.isAlexaSupported(AiHomeEngine.getInstance(), device) || IFTTTUtils.isGoogleAssistantSupported(AiHomeEngine.getInstance(), device)) {
            iFTTTCount = 1;
        }

        // A device with an integration shows the connected-account label. Otherwise the Amazon
        // account tip is shown.
        if (device != null && iFTTTCount != 0) {
            accountText.setText(R.string.connected_account);
        } else {
            accountText.setText(R.string.amazon_account_tip);
        }

        // In checking mode only the loading layout is visible, with the checking title, while the
        // status is resolved.
        if (uiMode == 1) {
            errorLayout.setVisibility(View.GONE);
            layoutBound.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            contentPanel.setVisibility(View.GONE);
            layoutLoading.setVisibility(View.VISIBLE);
            statusText.setText(R.string.fragment_layout_v2_checking_title);
        }

        // Account fields are copied only when the engine reports an account. Otherwise they keep
        // the empty defaults set above.
        ASAccount account = engine.account;
        boolean hasAccount = engine.hasAccount();

        if (hasAccount) {
            this.accountId = account.accountId;
            this.statusMessage = account.statusMessage;
            this.accountUpdateTime = account.lastUpdateTime;

            this.accountEmailAddress = account.authType;
            this.accountCountry = account.userName;
            this.accountEmail = account.email;
            this.displayName = account.displayName;
            this.accountNickname = account.nickName;
            this.accountAccessToken = account.accessToken;
            this.accountSessionKey = account.sessionKey;
            this.accountKey = account.accountKey;
            this.last_update_time = account.lastUpdateTime;
        }
        Button learnButton = rootView.findViewById(R.id.learn_button);
        SpannableString spannableString = new SpannableString(this.getStringSafe(R.string.fragment_layout_v2_faq_title));
        // The underline spans the whole label, from 0 to its length.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        learnButton.setText(spannableString);
        learnButton.setOnClickListener(v -> {
            if (AccountBindingV2Fragment.getCallback(this) != null)
                AccountBindingV2Fragment.getCallback(this).onCancel();
        });

        // The FAQ button is only offered when the fragment is shown inside a dialog.
        if (!openInDialog)
            learnButton.setVisibility(View.GONE);

        actionButton = rootView.findViewById(R.id.action_button);
        actionButton.setOnClickListener(v -> {
            this.onConfirmClicked();
        });

        // The content panel is shown only when the device supports account binding and this is not
        // the checking mode (uiMode 1).
        if (device != null && device.accountBindingSupported && this.uiMode != 1)
            contentPanel.setVisibility(View.VISIBLE);
        else
            contentPanel.setVisibility(View.GONE);

        buttonSecond = rootView.findViewById(R.id.button_second);
        buttonSecond.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.confirm));
            // The message is longer when any connected device exists, because it adds the
            // clean-account text.
            if (AiHomeEngine.getInstance().hasConnectedDevice()) {
                builder.setMessage(getString(R.string.fragment_layout_v2_manage_01) + "\n\n" + getString(R.string.dlg_clean_account_message));
            }
            else {
                builder.setMessage(getString(R.string.fragment_layout_v2_manage_00));
            }

            builder.setNegativeButton(R.string.fragment_layout_v2_manage_neg_btn, null);
            builder.setPositiveButton(R.string.fragment_layout_v2_manage_01_btn_title, (dialog, which) -> {
                // The work for this confirmation is handed to uiHandler as message 12. The
                // negative button has no listener, so it only dismisses the dialog.
                uiHandler.sendEmptyMessage(12);
            });

            builder.create().show();
        });

        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AccountBindingV2Fragment.setAgreed(this, isChecked);
        });

        TextView tv2 = rootView.findViewById(R.id.btn_current_acct);
        AccessibilityUtil.setButtonClassName(tv2);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // account is the value captured when the view was created. The refresh below reads
                // the engine's current account instead.
                if(account == null)
                    return;

                // The dialog is kept on the fragment so showResult can dismiss it in every
                // outcome.
                AccountBindingV2Fragment.setProgressDialog(AccountBindingV2Fragment.this,
                        DialogManager.showProgressDialog(AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this),
                                getString(R.string.message_loading)));

                // The chain's final result is posted to the UI thread before showResult touches
                // any views.
                AccountBindingFeature.refreshUserTicket(AiHomeEngine.getInstance().account)

                        .thenCompose(AccountBindingFeature::loginDMAndListProfile)

                        .whenComplete((ac, ex) -> AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this)
                                .runOnUiThread(() -> showResult(ex)));
            }

            // The progress dialog is dismissed before branching, so it never outlives the request.
            // An exception shows a toast. Otherwise the result depends on whether the account
            // still has bound devices.
            private void showResult(Throwable exception) {
                // Dismiss the progress dialog first
                if (AccountBindingV2Fragment.getProgressDialog(AccountBindingV2Fragment.this) != null) {
                    AccountBindingV2Fragment.getProgressDialog(AccountBindingV2Fragment.this).dismiss();
                    AccountBindingV2Fragment.setProgressDialog(AccountBindingV2Fragment.this, null);
                }

                if (exception != null) {
                    Log.d("AiHome", "AccountBindingV2Fragment - updateAccountInfoFuture exception : " + exception.getMessage());
                    Toast.makeText(AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this), R.string.reauth_error, Toast.LENGTH_LONG).show();
                } else {
                    Log.d("AiHome", "AccountBindingV2Fragment - Account count : " + AiHomeEngine.getInstance().account.cloudDevices.size());
                    if(!AiHomeEngine.getInstance().account.cloudDevices.isEmpty()) {
                        Log.d("k99", "AccountBindingV2Fragment - Account devices : " + AiHomeEngine.getInstance().account.cloudDevices.toString());
                        String tag = UnbindDeviceNoticeDialog.class.getSimpleName();
                        // Any earlier notice dialog with the same tag is removed first so only one
                        // is ever shown. Adding to the back stack lets Back dismiss it.
                        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                        // Remove any existing dialog with the same tag
                        Fragment prev = getParentFragmentManager().findFragmentByTag(tag);
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);

                        // Create and show the dialog
                        UnbindDeviceNoticeDialog.newInstance(1).show(ft, tag);

                    }
                    else {
                        if (AccountBindingV2Fragment.getCallback(AccountBindingV2Fragment.this) != null) {
                            AccountBindingV2Fragment.getCallback(AccountBindingV2Fragment.this)
                                    .onFailure(AccountBindingV2Fragment.getStringRes(AccountBindingV2Fragment.this, 2132017352));
                        }
                        TextView tv = AccountBindingV2Fragment.getViewFlipper(AccountBindingV2Fragment.this).findViewById(R.id.tv_hint2);
                        if (tv != null) {
                            // The string uses "%@" as its placeholder, which is filled with the
                            // app name.
                            tv.setText(getString(R.string.reauth_alexa_hint).replace("%@", AppUtil.getAppName(getContext())));
                        }
                        // Flipper child indices follow the order of children in the layout.
                        // Reordering the layout changes which panel 7 and 8 show.
                        AccountBindingV2Fragment.getViewFlipper(AccountBindingV2Fragment.this).setDisplayedChild(7);
                    }
                }
            }
        });

        TextView tv3 = rootView.findViewById(R.id.btn_other_acct);
        AccessibilityUtil.setButtonClassName(tv3);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountBindingV2Fragment.getCallback(AccountBindingV2Fragment.this) != null) {
                    AccountBindingV2Fragment.getCallback(AccountBindingV2Fragment.this).onCancel();
                }
            }
        });

        minusAccountButton = rootView.findViewById(R.id.btn_minus_account);
        minusAccountButton.setOnClickListener(v -> {
            AccountBindingV2Fragment.getViewFlipper(this).setDisplayedChild(8);
        });

        // Confirm starts disabled regardless of account state.
        setConfirmEnabled(false);

        TextView tv4 = rootView.findViewById(R.id.btn_account_cancel);
        AccessibilityUtil.setButtonClassName(tv4);
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountBindingV2Fragment.getCallback(AccountBindingV2Fragment.this) != null) {
                    AccountBindingV2Fragment.getCallback(AccountBindingV2Fragment.this).onCancel();
                }
            }
        });

        Button clear = rootView.findViewById(R.id.btn_clear_account_confirm);
        clear.setOnClickListener(v -> {
            AccountBindingV2Fragment.deleteAccount(this);
        });

        this.checkBindingEligible();

        ViewGroup card1 = rootView.findViewById(R.id.intergration_card_1);
        ImageView iconImageView = card1.findViewById(R.id.icon);
        iconImageView.setImageResource(R.drawable.wizard_icon_alexa_logo);
        TextView textView1 = card1.findViewById(R.id.text_title);
        textView1.setText(this.getStringSafe(R.string.fragment_layout_v2_title_indet_alexa));

        // A card acts only when the bound device is connected. Otherwise the same message resource
        // is shown for all three cards.
        card1.setOnClickListener(v -> {
            if (AccountBindingV2Fragment.getBoundDevice(this) != null && AccountBindingV2Fragment.getBoundDevice(this).connectionState == "Connected") {
                AccountBindingV2Fragment.onUnbindFinished(this);
            } else {
                String message = AccountBindingV2Fragment.getStringRes(this, 2132017395);
                AccountBindingV2Fragment.accessShowErrorDialog(this, message);
            }
        });

        // Each card's visibility follows its own support check, so any combination of the three
        // can appear.
        if (IFTTTUtils.isAlexaSupported(AiHomeEngine.getInstance(), device)) {
            card1.setVisibility(View.VISIBLE);
        } else {
            card1.setVisibility(View.GONE);
        }

        ViewGroup card2 = rootView.findViewById(R.id.intergration_card_2);
        ImageView iconImageView2 = card2.findViewById(R.id.icon);
        iconImageView2.setImageResource(R.drawable.wizard_icon_ggasst_logo);
        TextView textView2 = card2.findViewById(R.id.text_title);
        textView2.setText(this.getStringSafe(R.string.fragment_layout_v2_title_indet_google));

        card2.setOnClickListener(v -> {
            if (AccountBindingV2Fragment.getBoundDevice(this) != null && AccountBindingV2Fragment.getBoundDevice(this).connectionState == "Connected") {
                AccountBindingV2Fragment.onUnbindStarted(this);
            } else {
                String message = AccountBindingV2Fragment.getStringRes(this, 2132017395);
                AccountBindingV2Fragment.accessShowErrorDialog(this, message);
            }
        });

        if (IFTTTUtils.isGoogleAssistantSupported(AiHomeEngine.getInstance(), device)) {
            card2.setVisibility(View.VISIBLE);
        } else {
            card2.setVisibility(View.GONE);
        }

        ViewGroup card3 = rootView.findViewById(R.id.intergration_card_3);
        ImageView iconImageView3 = card3.findViewById(R.id.icon);
        iconImageView3.setImageResource(R.drawable.wizard_icon_ddns_logo);
        TextView textView3 = card3.findViewById(R.id.text_title);
        textView3.setText(this.getStringSafe(R.string.fragment_layout_auth_ddns_account));

        card3.setOnClickListener(v -> {
            if (AccountBindingV2Fragment.getBoundDevice(this) != null && AccountBindingV2Fragment.getBoundDevice(this).connectionState == "Connected") {
                AccountBindingV2Fragment.onUserVerified(this);
            } else {
                String message = AccountBindingV2Fragment.getStringRes(this, 2132017395);
                AccountBindingV2Fragment.accessShowErrorDialog(this, message);
            }
        });

        if (AccountBindingFeature.isBindingPending(AiHomeEngine.getInstance(), device)) {
            card3.setVisibility(View.VISIBLE);
        } else {
            card3.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so this reads ((device != null && fromAlexaSkill &&
        // !askAddAccount) || (fromGoogleAssistant && !askAddAccount)) and then requires a Google
        // login provider. Only the Alexa half checks device for null.
        if ((device != null && fromAlexaSkill && !askAddAccount || fromGoogleAssistant && !askAddAccount)
                && device.boundAuthType.equals(PROVIDER_GOOGLE)) {
            signOutGoogle();
        }
        setupBindingOptions();
        loadAccountInfo();
        setupDeviceCards();
        // uiMode 2 shows the binding view and 3 the bound-account view. uiMode 1, or a
        // bindingStatus of "2", runs the checks below. Any other case only starts an account
        // status query.
        if (this.uiMode == 2) {
            showBindingView();
        } else if (this.uiMode == 3) {
            showBoundAccountView();
        } else if (this.uiMode == 1 || this.engine.currentDevice.bindingStatus == 2) {
            // This is a plain check in uiMode 1 with no integration flag set. The handler gets
            // message 2 when an account exists and message 1 otherwise.
            if (this.uiMode == 1 && !alexaChecked && !checkGoogleBinding && !checkDdnsBinding) {
                if (this.engine.hasAccount()) {
                    this.uiHandler.sendEmptyMessage(2);
                } else {
                    this.uiHandler.sendEmptyMessage(1);
                }
            } else {
                if (device != null){
                    // The retry counter is reset before each new device load so earlier attempts
                    // do not count against it.
                    retryCount = 0;
                    this.loadDeviceCommit();
                }
                boolean hasAlexa = IFTTTUtils.isAlexaSupported(AiHomeEngine.getInstance(), device);
                boolean hasGoogle = IFTTTUtils.isGoogleAssistantSupported(AiHomeEngine.getInstance(), device);
                boolean  hasDDNS = AccountBindingFeature.isBindingPending(AiHomeEngine.getInstance(), device);
                TextView tv = rootView.findViewById(R.id.tv_hint_1);
                // The first hint is hidden when the device supports none of Alexa, Google
                // Assistant or the pending DDNS binding.
                if (tv != null && !(hasAlexa || hasGoogle || hasDDNS))
                    tv.setVisibility(View.GONE);
            }
        } else {
            this.accountStatusCommit = this.engine.currentDevice.queryBindingStatus();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        AiHomeEngine.getInstance().isBleScanning = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
            toolbar.setNavigationContentDescription(R.string.nav_close);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountBindingV2Fragment.this.handleBackPress();
                }
            });
            SystemBarsUtils.applyTopInsetsMargin(toolbar);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return AccountBindingV2Fragment.this.onOptionsItemSelected(item);
                }
            });
        }

        // The menu and generic title apply only when no Alexa, Google or DDNS flag is set.
        // Otherwise the title is picked in priority order: Alexa first, then Google, then DDNS.
        if ((fromAlexaSkill || this.alexaChecked) == false && (fromGoogleAssistant || this.checkGoogleBinding) == false && !this.checkDdnsBinding)  {
            toolbar.setTitle(this.getStringSafe(R.string.title_activity_account_binding));
            toolbar.inflateMenu(R.menu.account_binding_menu);
        } else {
            if ((fromAlexaSkill || this.alexaChecked) == true)
                toolbar.setTitle(this.getStringSafe(R.string.fragment_layout_v2_title_indet_alexa));
            else if ((fromGoogleAssistant || this.checkGoogleBinding) == true)
                toolbar.setTitle(this.getStringSafe(R.string.fragment_layout_v2_title_indet_google));
            else if (this.checkDdnsBinding)
                toolbar.setTitle(this.getStringSafe(R.string.fragment_layout_auth_ddns_account));
        }

        // In dialog mode the toolbar is hidden, so the close action and menu are not reachable.
        if (!openInDialog) {
            toolbar.setVisibility(View.VISIBLE);
        }else {
            toolbar.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_support) {
            this.openSupportPage();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * toString returns name so adapters display the item by its name.
     */
    class SpinnerItem {
        public String name;

        @Override
        public String toString() {
            return name;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(engineCallback);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!openInDialog) {
            View navigationView = activity.findViewById(R.id.bottom_navigation);
            navigationView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!openInDialog) {
            View navigationView = activity.findViewById(R.id.bottom_navigation);
            navigationView.setVisibility(View.VISIBLE);
        }
    }

    // The binding flow's own state that the pieces reach through the accessors below: the
    // remote-connection, account-device, WebDAV/Instant Guard and delete requests, the retry and
    // check counters, and the account fields the sign-in callbacks fill.
    private ASCommit remoteConnectionCommit = null;
    private ASCommit webdavAndIGEnableCommit = null;
    private ASCommit deleteCommit = null;
    private ASCommit exchangeCommit = null;
    private int remoteConnectionRetryCount = 0;
    private final int maxRemoteConnectionRetryCount = 3;
    private int checkCount = 0;
    /** Progress shows 60 + checkCount, so 40 checks (one a second) bring it to 100. */
    private final int maxCheckCount = 40;
    private String userAccount = "";

    static ASDevice getBoundDevice(AccountBindingV2Fragment f) { return f.device; }
    static String getStringRes(AccountBindingV2Fragment f, int resId) { return f.getStringSafe(resId); }
    static int getElapsedSeconds(AccountBindingV2Fragment f) { return f.elapsedSeconds; }
    static ASCommit getOAuthBindingDataCommit(AccountBindingV2Fragment f) { return f.bindCommit2; }
    /** The router's binding status query: loadDeviceCommit's, else the one the page opened with (uiMode 0). */
    static ASCommit getASUSNWBindingStatusCommit(AccountBindingV2Fragment f) { return f.loginCommit != null ? f.loginCommit : f.accountStatusCommit; }
    static void reloadDeviceCommit(AccountBindingV2Fragment f) { f.loadDeviceCommit(); }
    static ASCommit getRemoteConnectionCommit(AccountBindingV2Fragment f) { return f.remoteConnectionCommit; }
    static void setRemoteConnectionCommit(AccountBindingV2Fragment f, ASCommit c) { f.remoteConnectionCommit = c; }
    static ASCommit getUpdateAccountDevicesCommit(AccountBindingV2Fragment f) { return f.checkCommit; }
    static void setUpdateAccountDevicesCommit(AccountBindingV2Fragment f, ASCommit c) { f.checkCommit = c; }
    static ASCommit getWebdavAndIGEnableCommit(AccountBindingV2Fragment f) { return f.webdavAndIGEnableCommit; }
    static ASCommit getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment f) { return f.mGetAWSIOTDescUpdatedCommit; }
    static void setAWSIOTDescUpdatedCommit(AccountBindingV2Fragment f, ASCommit c) { f.mGetAWSIOTDescUpdatedCommit = c; }
    static ASCommit getDeleteCommit(AccountBindingV2Fragment f) { return f.deleteCommit; }
    static void setExchangeCommit(AccountBindingV2Fragment f, ASCommit c) { f.exchangeCommit = c; }
    static ASCommit getClearOAuthBindingDataCommit(AccountBindingV2Fragment f) { return f.mClearOAuthBindingDataCommit; }
    static int getCurrentAWSIOTDescUpdatedCount(AccountBindingV2Fragment f) { return f.mCurrentGetAWSIOTDescUpdatedCount; }
    static void setCurrentAWSIOTDescUpdatedCount(AccountBindingV2Fragment f, int n) { f.mCurrentGetAWSIOTDescUpdatedCount = n; }
    static int getMaxAWSIOTDescUpdatedCount(AccountBindingV2Fragment f) { return f.mMaxGetAWSIOTDescUpdatedCount; }
    static void startDescUpdatedCheck(AccountBindingV2Fragment f) { f.mCurrentGetAWSIOTDescUpdatedCount = 0; }
    static int getBindingStatusQueryCount(AccountBindingV2Fragment f) { return f.mCurrentGetOAuthBindingStatusCount; }
    static void setBindingStatusQueryCount(AccountBindingV2Fragment f, int n) { f.mCurrentGetOAuthBindingStatusCount = n; }
    static void setCurrentOAuthBindingStatusCount(AccountBindingV2Fragment f, int n) { f.mCurrentGetOAuthBindingStatusCount = n; }
    static int getBindingStatusMaxQueryCount(AccountBindingV2Fragment f) { return f.mMaxGetOAuthBindingStatusCount; }
    static boolean isBindingChanging(AccountBindingV2Fragment f) { return f.mAskChangeAccount; }
    static int getLoadingStep(AccountBindingV2Fragment f) { return f.viewFlipper.getDisplayedChild(); }
    static int getRemoteConnectionRetryCount(AccountBindingV2Fragment f) { return f.remoteConnectionRetryCount; }
    static void setRemoteConnectionRetryCount(AccountBindingV2Fragment f, int n) { f.remoteConnectionRetryCount = n; }
    static int getMaxRemoteConnectionRetryCount(AccountBindingV2Fragment f) { return f.maxRemoteConnectionRetryCount; }
    static void setFWBindingRetryCount(AccountBindingV2Fragment f, int n) { f.mCurrentFWBindingRetryCount = n; }
    static void setUnbindingAccount(AccountBindingV2Fragment f, boolean b) { f.mUnbindingAccount = b; }
    static void setDdnsServerUpdated(AccountBindingV2Fragment f, boolean b) { f.mDDNSServerUpdated = b; }
    static void continueBinding(AccountBindingV2Fragment f) { f.loadDeviceCommit(); }
    static void notifyBindingChanged(AccountBindingV2Fragment f) { f.loadDeviceCommit(); }
    static void startProgressTimer(AccountBindingV2Fragment f) { f.startUnbindCountdown(); }
    static void onFirmwareReady(AccountBindingV2Fragment f) { f.mFWBindingFinished = true; f.refreshUi(); }
    static void onBindFailure(AccountBindingV2Fragment f, String message) { f.logMessage(message); }
    static void onBindSucceeded(AccountBindingV2Fragment f) { f.isBindingComplete = true; f.syncDeviceToEngine(); }
    static void onAuthSucceeded(AccountBindingV2Fragment f) { f.isLoggedIn = true; f.syncAccountToEngine(); }
    static void onDeviceUnbound(AccountBindingV2Fragment f) { MainActivity.onDeviceUnbound(f.device); }
    static void onStatusChanged(AccountBindingV2Fragment f, String text) { f.logMessage(text); }
    static String getAccountId(AccountBindingV2Fragment f) { return f.accountId; }
    static String getVipUsername(AccountBindingV2Fragment f) { return f.mVipUsername; }
    static String getEmail(AccountBindingV2Fragment f) { return f.mOAuthEmail; }
    static String getAuthType(AccountBindingV2Fragment f) { return f.selectedAccountType; }
    static void setAuthType(AccountBindingV2Fragment f, String type) { f.selectedAccountType = type; }
    static void setSelectedAccountType(AccountBindingV2Fragment f, String type) { f.selectedAccountType = type; }
    static String getFwRefreshTicket(AccountBindingV2Fragment f) { return f.fwRefreshTicket; }
    static String getFwUserTicket(AccountBindingV2Fragment f) { return f.fwUserTicket; }
    static int getCheckCount(AccountBindingV2Fragment f) { return f.checkCount; }
    static void setCheckCount(AccountBindingV2Fragment f, int n) { f.checkCount = n; }
    static int getMaxCheckCount(AccountBindingV2Fragment f) { return f.maxCheckCount; }
    static String getUserAccount(AccountBindingV2Fragment f) { return f.userAccount; }
    static void setUserAccount(AccountBindingV2Fragment f, String account) { f.userAccount = account; }
    static void setUserEmail(AccountBindingV2Fragment f, String email) { f.accountEmailAddress = email; }
    static void setUserId(AccountBindingV2Fragment f, String id) { f.accountId2 = id; }
    static void setTokenExpireTime(AccountBindingV2Fragment f, long time) { f.tokenExpireTime = time; }
    static void setAuthCodeValue(AccountBindingV2Fragment f, String code) { f.mAuthorizationCode = code; }
    static ImageView getProviderIcon(AccountBindingV2Fragment f) { return f.headerImage; }
    static String getLoadingMessageOf(AccountBindingV2Fragment f) { return f.getLoadingMessage(); }
    static boolean isValid(AccountBindingV2Fragment f, String text) { return f.hasText(text); }
    static void setBindingStarted(AccountBindingV2Fragment f, boolean started) { f.mBindingStarted = started; }
    static UnbindProgressTimerTask getProgressTimerTask(AccountBindingV2Fragment f) { return f.unbindTimerTask; }
    static int getUnbindState(AccountBindingV2Fragment f) { return f.fwRetryLimit; }

    /** Shows the unbind progress once a second (UnbindProgressTimerTask) until the view goes. */
    void startUnbindCountdown() {
        if (mUnbindProgressTimer != null) {
            mUnbindProgressTimer.cancel();
        }
        unbindTimerTask = new UnbindProgressTimerTask();
        mUnbindProgressTimer = new Timer();
        mUnbindProgressTimer.schedule(unbindTimerTask, 0, 1000L);
    }

    private boolean agreed = false;

    static void onLoginStarted(AccountBindingV2Fragment f) { f.setConfirmEnabled(false); }
    static void handleAsusVipLogin(AccountBindingV2Fragment f, String user, String password) { f.loginAsusAccount(user, password); }
    static void setUserTicket(AccountBindingV2Fragment f, String ticket) { f.fwUserTicket = ticket; }
    static void setUserRefreshTicket(AccountBindingV2Fragment f, String ticket) { f.fwRefreshTicket = ticket; }
    static void setWechatToken(AccountBindingV2Fragment f, String ticket) { f.fwUserTicket = ticket; }
    static void setAccountKey(AccountBindingV2Fragment f, String key) { f.accountKey = key; }
    static void onAccountVerified(AccountBindingV2Fragment f, String account) { f.mASUSAccount = account; }
    static void refreshWithAccessToken(AccountBindingV2Fragment f, String token) { f.loadAsusUserInfo(token, f.mRefreshToken); }
    static void saveWeChatAuth(AccountBindingV2Fragment f, String cusId, String token) { f.accountId = cusId; f.accessToken = token; }
    static void loginCloud(AccountBindingV2Fragment f, String authType, String id, String token) { f.updateTicketToFirmware(authType, id, f.accountEmail, token); }
    static void onWeChatTokenRefreshed(AccountBindingV2Fragment f, String token) { f.accessToken = token; }
    static void updateAccountFields(AccountBindingV2Fragment f, String user, String email) { f.updateTicketToFirmware(f.selectedAccountType, user, email, f.accessToken); }
    static void updateAccountInfo(AccountBindingV2Fragment f, String user, String email) { f.updateTicketToFirmware(f.selectedAccountType, user, email, f.accessToken); }
    static void updateStatusText(AccountBindingV2Fragment f, String userId, String token) { f.accountId2 = userId; f.logMessage("Login account success, userid=" + userId); }
    static void onUnbindStarted(AccountBindingV2Fragment f) { f.unbindDevice(); }
    static void onUnbindFinished(AccountBindingV2Fragment f) { f.startAccountDeletion(); }
    static void onUserVerified(AccountBindingV2Fragment f) { f.disconnectDevice(); }
    static void accessScheduleBindCheck(AccountBindingV2Fragment f) { f.scheduleBindCheck(); }
    static void accessOnBindTimeout(AccountBindingV2Fragment f) { f.showFailureView(); }
    static void postProgress(AccountBindingV2Fragment f, String text, int progress) { f.sendProgressMessages(text, progress); }
    static TextView getStatusText(AccountBindingV2Fragment f) { return f.statusText; }
    static void setAgreed(AccountBindingV2Fragment f, boolean agreed) { f.agreed = agreed; }
    static void onAlexaClicked(AccountBindingV2Fragment f) { f.showAlexaSkillFragment(); }

    private void onRegionDialogNeutral(String provider, DialogInterface dialog, int which) {
        handleProvider(provider);
    }

    private void onRegionDialogPositive(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** Exchanges Google's auth code for the account's refresh token, then reads its id token (queryGoogleToken). */
    static class GoogleAuthCodeRunnable implements Runnable {
        private final AccountBindingV2Fragment fragment;
        private final String authCode;
        private final String username;
        private final String idToken;

        GoogleAuthCodeRunnable(AccountBindingV2Fragment fragment, String authCode, String username, String idToken) {
            this.fragment = fragment;
            this.authCode = authCode;
            this.username = username;
            this.idToken = idToken;
        }

        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            if (AppGlobalNatnlInstance.getInstance().queryGoogleRefreshToken(authCode, map) == 0
                    && fragment.hasText(map.get("refresh_token"))) {
                setRefreshToken(fragment, map.get("refresh_token"));
                fragment.mASUSAccount = username;
                fragment.mIdToken = idToken;
                fragment.queryGoogleToken(map.get("refresh_token"));
                return;
            }
            AccountBindingUtil.setRequestCodeBase(13014);
            fragment.uiHandler.sendEmptyMessage(1);
        }
    }

    static String getStringSafe(AccountBindingV2Fragment f, int resId) { return f.getStringSafe(resId); }
    static void setCusId(AccountBindingV2Fragment f, String cusId) { f.accountId = cusId; }
    static void onVipLoginSuccess(AccountBindingV2Fragment f, String email, String password) { f.loginAsusAccount(email, password); }
    static void onThirdPartyLogin(AccountBindingV2Fragment f, String accountType, String uid, String token) { f.exchangeDmTicket(accountType, token, uid); }

    static String toMacKey(AccountBindingV2Fragment f, String mac) { return f.formatMacAddress(mac); }
}
