package com.teltario.aihome.settings;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;
import com.teltario.natnl.NatnlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

// Fragment that binds the router to an account. The handler updates the UI,
// the engine callback drives the binding steps.
public class AccountBindingV2Fragment extends Fragment {
    private static AccountBindingV2Fragment obj = new AccountBindingV2Fragment();
    public static final String ACCOUNT_TYPE_OTHER_2 = NatnlConfig.ACCOUNT_TYPE_OTHER_2;
    public static final String ACCOUNT_TYPE_OTHER_3 = NatnlConfig.ACCOUNT_TYPE_OTHER_3;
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
    private FragmentActivity mActivity;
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
    private String mSessionKey = "";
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

    /**
     * onSuccess is called after a successful account device update, and onCancel after remote
     * connection retries run out.
     */
    public interface Callback {
        void onSuccess();
        void onFailure(String error);
        void onCancel();
    }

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
                            .replace("%1$@", getBoundDevice(AccountBindingV2Fragment.this).endUserEmail)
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
                            updateBindingUi(AccountBindingV2Fragment.this,
                                    getSelectedAccountType(AccountBindingV2Fragment.this),
                                    getSessionKey(AccountBindingV2Fragment.this),
                                    getVipUsername(AccountBindingV2Fragment.this),
                                    getIdToken(AccountBindingV2Fragment.this));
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
                    onAccountNamed(AccountBindingV2Fragment.this, message);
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
                    String hostname = getBoundDevice(AccountBindingV2Fragment.this).ddnsHostname;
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
                    && getOAuthBindingDataCommit(AccountBindingV2Fragment.this).status == 2) {
                getOAuthBindingDataCommit(AccountBindingV2Fragment.this).status = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mSetOAuthBindingDataCommit");
                // A failed set of the OAuth binding data is reported as 13006 and the UI is
                // refreshed. None of the success steps below run.
                if (getOAuthBindingDataCommit(AccountBindingV2Fragment.this).result != 1) {
                    AccountBindingUtil.setErrorCode(13006);
                    int errorCode = AccountBindingUtil.getErrorCode();
                    String errorReason = AccountBindingUtil.getErrorReason(errorCode);
                    logMessage(AccountBindingV2Fragment.this,
                            "Fail to set oauth binding data!" + "(" + errorCode + ")" + "(" + errorReason + ")");
                    String message = getStringRes(AccountBindingV2Fragment.this, 2132017360) + "(" + errorCode + ")";
                    onAccountNamed(AccountBindingV2Fragment.this, message);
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
                    && getASUSNWBindingStatusCommit(AccountBindingV2Fragment.this).status == 2) {
                getASUSNWBindingStatusCommit(AccountBindingV2Fragment.this).status = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mGetASUSNWBindingStatusCommit");
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mFWOAuthBindingStatus = "
                        + getBoundDevice(AccountBindingV2Fragment.this).fwOAuthBindingStatus);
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

                int status = getBoundDevice(AccountBindingV2Fragment.this).fwOAuthBindingStatus;
                switch (status) {
                    // 0 means the firmware reports the router as not bound, so only the UI is
                    // refreshed.
                    case 0:
                        mProgressHandler.sendEmptyMessage(REFRESH_GET_OAUTH_BINDING_STATUS);
                        break;
                    case 2: {
                        ASDevice router = getBoundDevice(AccountBindingV2Fragment.this);
                        // Bound state counts only when both endUserId and endUserEmail are
                        // non-empty. An empty oauthUserId is filled from endUserId, but only when
                        // the OAuth token is valid text.
                        if (!router.endUserId.isEmpty() && !router.endUserEmail.isEmpty()) {
                            if (getBoundDevice(AccountBindingV2Fragment.this).oauthUserId.equals("")) {
                                if (isValidText(AccountBindingV2Fragment.this,
                                        getBoundDevice(AccountBindingV2Fragment.this).oauthToken)) {
                                    getBoundDevice(AccountBindingV2Fragment.this).oauthUserId =
                                            getBoundDevice(AccountBindingV2Fragment.this).endUserId;
                                }
                            }
                            ASAccount account = getEngine(AccountBindingV2Fragment.this).account;
                            // The next step is taken only when the signed-in account's userId
                            // equals the router's boundUserId. Otherwise the UI is just refreshed.
                            if (getEngine(AccountBindingV2Fragment.this).hasAccount()
                                    && account.userId.equals(getBoundDevice(AccountBindingV2Fragment.this).boundUserId)) {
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
                            int errorCode = AccountBindingUtil.getErrorCode();
                            String errorReason = AccountBindingUtil.getErrorReason(errorCode);
                            logMessage(AccountBindingV2Fragment.this,
                                    "Query FW binding status timeout!" + "(" + errorCode + ")" + "(" + errorReason + ")");
                            String message = getStringRes(AccountBindingV2Fragment.this, 2132019819) + "(" + errorCode + ")";
                            onAccountNamed(AccountBindingV2Fragment.this, message);
                            return true;
                        }

                        String aae_error = getBoundDevice(AccountBindingV2Fragment.this).aaeError;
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
                                        AccountBindingUtil.setErrorCode(13008);
                                    }
                                    // This check runs after the curl check. If both fail, 13009
                                    // overwrites 13008 and is the code reported.
                                    if (!aae.equals("0 (Success)")) {
                                        logMessage(AccountBindingV2Fragment.this, "GetBindingStatus, login, aae fail: " + aae);
                                        AccountBindingUtil.setErrorCode(13009);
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
                    && getRemoteConnectionCommit(AccountBindingV2Fragment.this).status >= 2) {
                getRemoteConnectionCommit(AccountBindingV2Fragment.this).status = 3;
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
                            getBoundDevice(AccountBindingV2Fragment.this).createDelayCommit(5000L));
                    if (getBoundDevice(AccountBindingV2Fragment.this).apiLevel >= 2) {
                        setRemoteConnectionCommit(AccountBindingV2Fragment.this,
                                getBoundDevice(AccountBindingV2Fragment.this).enableRemoteConnection());
                    } else {
                        // The old commit's requestParam is read while the arguments are evaluated,
                        // before the setter replaces the field. The retry therefore resends the
                        // same parameters. Swapping these steps would read the new commit instead.
                        setRemoteConnectionCommit(AccountBindingV2Fragment.this,
                                getBoundDevice(AccountBindingV2Fragment.this)
                                        .setRemoteConnection(getRemoteConnectionCommit(AccountBindingV2Fragment.this).requestParam));
                    }
                    getBoundDevice(AccountBindingV2Fragment.this).saveSettings();
                    setRemoteConnectionRetryCount(AccountBindingV2Fragment.this,
                            getRemoteConnectionRetryCount(AccountBindingV2Fragment.this) + 1);
                    return true;
                }
                // Retries are used up. Error 13007 is reported, the callback gets onCancel, and
                // the commit is nulled so this block does not run again.
                AccountBindingUtil.setErrorCode(13007);
                int errorCode = AccountBindingUtil.getErrorCode();
                String errorReason = AccountBindingUtil.getErrorReason(errorCode);
                onStatusChanged(AccountBindingV2Fragment.this,
                        AccountBindingV2Fragment.this.getString(2132019819) + "(" + errorCode + ")" + "(" + errorReason + ")");
                String message = getStringRes(AccountBindingV2Fragment.this, 2132019819) + "(" + errorCode + ")";
                onAccountNamed(AccountBindingV2Fragment.this, message);
                if (getCallback(AccountBindingV2Fragment.this) != null) {
                    getCallback(AccountBindingV2Fragment.this).onCancel();
                }
                setRemoteConnectionCommit(AccountBindingV2Fragment.this, null);
                return true;
            }

            // Like the remote-connection block, this matches status >= 2. It is kept from running
            // again only by nulling the field at the end.
            if (getUpdateAccountDevicesCommit(AccountBindingV2Fragment.this) != null
                    && getUpdateAccountDevicesCommit(AccountBindingV2Fragment.this).status >= 2) {
                getUpdateAccountDevicesCommit(AccountBindingV2Fragment.this).status = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mUpdateAccountDevicesCommit");
                if (getUpdateAccountDevicesCommit(AccountBindingV2Fragment.this).result == 1) {
                    ASLog.d("AiHome", "[AccountBindingFragmentV2] mRouter.AAEDeviceID = "
                            + getBoundDevice(AccountBindingV2Fragment.this).aaeDeviceId);
                    // The device list is checked only while the binding is changing or at loading
                    // step 2. The router counts as valid only if some entry's "deviceid" equals
                    // its aaeDeviceId. An empty list never matches, and the local binding info is
                    // then cleared and saved.
                    if (getEngine(AccountBindingV2Fragment.this).hasAccount()
                            && (isBindingChanging(AccountBindingV2Fragment.this)
                            || getLoadingStep(AccountBindingV2Fragment.this) == 2)) {
                        ArrayList<HashMap<String, String>> deviceList = getEngine(AccountBindingV2Fragment.this).account.deviceList;
                        int deviceCount = deviceList.size();
                        boolean isValidDevice = false;

                        for (int i = 0; i < deviceCount; i++) {
                            HashMap<String, String> eachDevice = deviceList.get(i);
                            String aaDeviceID = eachDevice.get("deviceid");

                            if (aaDeviceID.equals(getBoundDevice(AccountBindingV2Fragment.this).aaeDeviceId)) {
                                isValidDevice = true;
                                break;
                            }
                        }
                        if (isValidDevice) {
                            mProgressHandler.sendEmptyMessage(NEXT_GET_FW_BINDING_STATUS);
                        } else {
                            onAccountNamed(AccountBindingV2Fragment.this, getStringRes(AccountBindingV2Fragment.this, 2132017360));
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
                        AppNotificationCardHandler.getInstance().removeNotification(NotificationAction.remoteRebindAccount);
                    }

                    //Account does not need login again.
                    if (AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.remoteLoginAccount)) {
                        AppNotificationCardHandler.getInstance().removeNotification(NotificationAction.remoteLoginAccount);
                    }
                }
                // The commit is nulled on both success and failure. A failed device-list update is
                // dropped without an error message.
                setUpdateAccountDevicesCommit(AccountBindingV2Fragment.this, null);
                return true;
            }

            if (getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this) != null
                    && getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this).status == 2) {
                getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this).status = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mGetWebdavAndIGEnableCommit");
                if (getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this).result == 1) {
                    try {
                        String jsonData = getWebdavAndIGEnableCommit(AccountBindingV2Fragment.this).response;
                        JSONObject jsonObject = JSONUtils.toJSONObject(jsonData);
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
                            getBoundDevice(AccountBindingV2Fragment.this).ddnsHostname = "";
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
                    && getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this).status == 2) {
                getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this).status = 3;
                ASLog.d("AiHome", "[AccountBindingFragmentV2] mGetAWSIOTDescUpdatedCommit");
                if (getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this).result == 1) {
                    try {
                        String jsonData = getAWSIOTDescUpdatedCommit(AccountBindingV2Fragment.this).response;
                        JSONObject jsonObject = JSONUtils.toJSONObject(jsonData);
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
                            getBoundDevice(AccountBindingV2Fragment.this).createDelayCommit(500L);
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
                    && getDeleteCommit(AccountBindingV2Fragment.this).status == 2) {
                getDeleteCommit(AccountBindingV2Fragment.this).status = 3;
                if (getDeleteCommit(AccountBindingV2Fragment.this).result == 1) {
                    // With operation mode "2" the router is reloaded with a fresh query count. In
                    // any other mode only the progress dialog is dismissed.
                    if (getEngine(AccountBindingV2Fragment.this).currentDevice.operationMode.equals("2")) {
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
                    && getClearOAuthBindingDataCommit(AccountBindingV2Fragment.this).status == 2) {
                getClearOAuthBindingDataCommit(AccountBindingV2Fragment.this).status = 3;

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
}
