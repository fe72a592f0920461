package com.teltario.aihome.settings;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.aiadvisor.AsusBindingFeature;
import com.teltario.aihome.dialog.ASUSVIPLoginDialog;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;
import org.json.JSONObject;

public class AccountBindingV2Fragment extends Fragment {
	private static AccountBindingV2Fragment instance = new AccountBindingV2Fragment();

	Handler uiHandler;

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

	public interface Callback {
		void onSuccess();

		void onFailure(String message);

		void onCancel();
	}

	private FragmentActivity activity;

	private GoogleSignInClient googleSignInClient;
	public static final String PROVIDER_GOOGLE = NatnlConfig.providerGoogle;
	public static final String ACCOUNT_TYPE_ASUS_GLOBAL = NatnlConfig.providerAsus;
	public static final String ACCOUNT_TYPE_ASUS_CN = NatnlConfig.providerAsusCn;
	public static final String PROVIDER_WECHAT = NatnlConfig.providerTencentQq;
	public static final String ACCOUNT_TYPE_OTHER_1 = NatnlConfig.providerTencentWeChat;
	public static final String ACCOUNT_TYPE_OTHER_2 = NatnlConfig.providerWeibo;
	public static final String ACCOUNT_TYPE_OTHER_3 = NatnlConfig.providerFacebook;

	private CommonProgressDialog2 progressDialog;
	private String googleAuthorizationUrl;

	private UnbindProgressTimerTask unbindTimerTask;

	private String accountId;
	private String statusMessage;
	private long startTime;
	private String accountId2;
	private String accountEmailAddress; // provider
	private String accountCountry;
	private String accountEmail;
	private String displayName;
	private String accountNickname;
	private String accessToken;
	private String accountSessionKey;
	private long lastUpdateTime;
	private String bindingToken;
	private String sessionId;
	private String accountKey;

	private ImageView headerImage;
	private TextView titleText;
	private TextView emailText;

	private LinearLayout emailPanel;
	private ProgressBar progressBar;
	private TextView statusText;
	private ViewFlipper viewFlipper;
	private LinearLayout loginLayout;
	private LinearLayout verifyLayout;
	private LinearLayout deletingLayout;
	private LinearLayout deletePanel;
	private LinearLayout confirmLayout;
	private Button actionButton;
	private Button actionButton2;
	private TextView hintText;

	private AiHomeEngine engine;
	private ASDevice device;

	private LottieAnimationView animationView;

	private ASCommit loginCommit = null;
	private ASCommit unbindCommit = null;
	private ASCommit queryCommit = null;
	private ASCommit checkCommit = null;
	private ASCommit alexaCommit = null;
	private ASCommit accountStatusCommit = null;
	private ASCommit accountDevicesCommit = null;
	private ASCommit bindCommit2 = null;

	private boolean fromAlexaSkill;
	private boolean checkDdnsBinding;
	private boolean fromGoogleAssistant;
	private boolean alexaChecked;
	private boolean awsIotUpdated;
	private boolean unbinding;

	private int currentProgress;

	private int pollCount;
	private int retryCount;
	private int fwRetryLimit;
	private int awsIotRetryLimit;
	private int awsIotRetryCount;
	private int deviceIndex;
	private int bindStep;

	private final int msgShowStatus;
	private final int msgShowRouterDialog;
	private final int maxAttempts;
	private final int delayMs;
	private WXReceiver wxReceiver;

	/**
	 * The old dialog is removed and the new one shown in the same transaction, which is added to
	 * the back stack. The callback runs onLoginStarted before handleAsusVipLogin.
	 */
	private void showAsusVipLogin(String account) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.q();
		// Remove a previously shown login dialog before showing a new one
		Fragment prevFragment = fragmentManager.m0("asusvip_login_fragment_tag");
		if (prevFragment != null) {
			transaction.r(prevFragment);
		}
		transaction.h(null);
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
			actionButton2.setEnabled(true);
			actionButton2.setBackground(loadDrawable(2131231294));
		} else {
			actionButton2.setEnabled(false);
			actionButton2.setBackground(loadDrawable(2131231265));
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
				.q0(
						(flag, ex) -> {
							onBindingComplete(flag, ex);
						});
	}

	/**
	 * Creates the engine account if there is none, then overwrites every field and persists it.
	 * Note the mapping: accountEmailAddress goes to provider, accountCountry to userName, and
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
		engine.account.provider = accountEmailAddress;
		engine.account.userName = accountCountry;
		engine.account.email = accountEmail;
		engine.account.displayName = displayName;
		engine.account.nickname = accountNickname;
		engine.account.accessToken = accessToken;
		engine.account.sessionKey = accountSessionKey;
		engine.account.lastUpdateTime = lastUpdateTime;
		engine.account.bindingToken = bindingToken;
		engine.account.sessionId = sessionId;
		engine.account.accountKey = accountKey;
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
					.q0(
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
				engine.saveDevices();
			}
		}
	}

	/**
	 * Runs off the UI thread. Each tick adds 1 to the unbind progress and shows it offset by 70,
	 * so after 5 ticks the bar shows 75.
	 */
	class UnbindProgressTimerTask extends TimerTask {
		@Override
		public void run()
		{
			AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
			setUnbindProgress(fragment, getUnbindProgress(fragment) + 1);
			showProgress(fragment, getStatusMessage(fragment), getUnbindProgress(fragment) + 70);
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
					device.remoteConnectionReady = false;
					device.remoteConnectionRequested = true;
					if (device.remoteApiVersion >= 2) {
						unbindCommit = device.enableRemoteConnection();
					} else {
						JSONObject params = new JSONObject();
						params.put("enableRemoteConnection", "1");
						unbindCommit = device.setRemoteSettings(params);
					}
					device.saveSettings();
					pollCount++;
				} catch (Exception ex) {
				}

				engine.saveDevices();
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
		logInfo("Fail to enable remote connection!" + "(" + errorCode + ")" + "(" + errorMessage + ")");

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
				} else if (AccountBindingUtil.isSameAccountDevice(device, account.provider, account.accountId)) {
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

				emailText.setText(account.displayName);
				titleText.setText(account.userName);
				// The title shows userName unless isAccountBindingTag marks the provider, in which
				// case it is left blank.
				if(AccountBindingUtil.isAccountBindingTag(account.provider) == false){
					titleText.setText(account.userName);
				}else{
					titleText.setText("");
				}

				// Both ASUS providers share one image. An unmatched provider leaves the previous
				// image in place.
				if (account.provider.equals(PROVIDER_GOOGLE)) {
					headerImage.setImageResource(2131232211);
				} else if (account.provider.equals(ACCOUNT_TYPE_ASUS_GLOBAL)) {
					headerImage.setImageResource(2131232131);
				} else if (account.provider.equals(ACCOUNT_TYPE_ASUS_CN)) {
					headerImage.setImageResource(2131232131);
				} else if (account.provider.equals(PROVIDER_WECHAT)) {
					headerImage.setImageResource(2131232443);
				} else if (account.provider.equals(ACCOUNT_TYPE_OTHER_1)) {
					headerImage.setImageResource(2131232444);
				} else if (account.provider.equals(ACCOUNT_TYPE_OTHER_3)) {
					headerImage.setImageResource(2131232195);
				} else if (account.provider.equals(ACCOUNT_TYPE_OTHER_2)) {
					headerImage.setImageResource(2131232487);
				}
			}
		}
	}


	private void openAsusDdnsFragment() {
		Fragment fragment = (ASUSDDNSFragment) SettingUtil.createFragmentByName("ASUSDDNSFragment");
		if (fragment != null) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.q();
			Bundle args = new Bundle();
			if (checkDdnsBinding) {
				args.putBoolean("accountBindingIsChecked", true);
			}
			fragment.setArguments(args);
			ft.t(2131362575, fragment, "ASUSDDNSFragment");
			ft.h(null); // Add this transaction to the back stack

			// Commit the transaction
			ft.k();
		}
	}

	/**
	 * Runs the unregister call on a worker thread. Result 0 posts message 12. A nonzero result
	 * reports 13010 and an exception reports 13004, both posted as message 7.
	 */
	private void startAccountDeletion() {
		logInfo("Start to delete account!");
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
							getSessionKey(AccountBindingV2Fragment.this),
							getIdToken(AccountBindingV2Fragment.this), params);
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
			AppGlobalNatnlInstance.getInstance().closeTunnel(device.deviceId);
		}
		device.disconnect();
		device.connectionInfo = "";
		device.connectionType = "";
		device.connectionStatus = "";
		device.saveSettings();
		engine.resetCurrentDevice();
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

	static String getAccountCountry(AccountBindingV2Fragment fragment) {
		return fragment.accountCountry;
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
			googleSignInClient.y();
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
		logInfo("Start to exchange DM ticket!");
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
							showProgress(AccountBindingV2Fragment.this, getAccountId(AccountBindingV2Fragment.this), 60f);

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
									setCheckCommit(AccountBindingV2Fragment.this, AiHomeEngine.getInstance().updateAccountDevicesInThread());
									uiHandler.sendEmptyMessage(2);
									return;
								}
								// With a connected device, cloudApiVersion other than 2 goes
								// straight to updateBindingUi. Otherwise a device owned by another
								// account posts message 4, and a device of the same account that
								// is missing from the account's device list is bound. Only when
								// none of these return does success (message 2) follow.
								if (getBoundDevice(AccountBindingV2Fragment.this) != null) {
									if (getEngine(AccountBindingV2Fragment.this).currentDevice.connectionStatus == "Connected") {
										if (getBoundDevice(AccountBindingV2Fragment.this).cloudApiVersion != 2) {
											updateBindingUi(AccountBindingV2Fragment.this, getCurrentAccountName(AccountBindingV2Fragment.this), getSessionKey(AccountBindingV2Fragment.this), getAccountCountry(AccountBindingV2Fragment.this), getIdToken(AccountBindingV2Fragment.this));
											return;
										}
										if (!AccountBindingUtil.isSameAccountDevice(getBoundDevice(AccountBindingV2Fragment.this), getCurrentAccountName(AccountBindingV2Fragment.this), getSessionKey(AccountBindingV2Fragment.this))) {
											Message msg2 = new Message();
											msg2.what = 4;
											// Names the signed-in user by display name, or by
											// accountCountry when the display name is empty.
											msg2.obj = (getDisplayName(AccountBindingV2Fragment.this).isEmpty() ? getAccountCountry(AccountBindingV2Fragment.this) : getDisplayName(AccountBindingV2Fragment.this));
											uiHandler.sendMessage(msg2);
											return;
										} else if (AccountBindingUtil.isSameAccountDevice(getBoundDevice(AccountBindingV2Fragment.this), getCurrentAccountName(AccountBindingV2Fragment.this), getSessionKey(AccountBindingV2Fragment.this))) {
											// Bind the router unless it is already in the account's device list
											ArrayList accountDeviceList = getEngine(AccountBindingV2Fragment.this).account.deviceList;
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
												updateBindingUi(AccountBindingV2Fragment.this, getCurrentAccountName(AccountBindingV2Fragment.this), getSessionKey(AccountBindingV2Fragment.this), getAccountCountry(AccountBindingV2Fragment.this), getIdToken(AccountBindingV2Fragment.this));
												return;
											}
										}
										if (!getBoundDevice(AccountBindingV2Fragment.this).accountBound) {
											onDeviceUnbound(AccountBindingV2Fragment.this);
										}
									}
									onAuthSucceeded(AccountBindingV2Fragment.this);
									bindAsusVipFromTask(AccountBindingV2Fragment.this);
									setCheckCommit(AccountBindingV2Fragment.this, AiHomeEngine.getInstance().updateAccountDevicesInThread());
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
}
