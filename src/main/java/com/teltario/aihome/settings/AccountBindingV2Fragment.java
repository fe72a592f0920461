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

public class AccountBindingV2Fragment extends Fragment {

	public interface Callback {
		void onSuccess();

		void onFailure(String errorDescription);

		void onCancel();
	}

	private class WXReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Null when the broadcast carries no "WX_AUTH_CODE" extra, and that null is passed on
			// to handleWxAuthCode unchanged.
			String stringExtra = intent.getStringExtra("WX_AUTH_CODE");
			Log.d("k7", "WX auth code : " + stringExtra);
			AccountBindingV2Fragment.this.handleWxAuthCode(stringExtra);
			// Runs only after handleWxAuthCode returns, so it sees the state that call left
			// behind.
			AccountBindingV2Fragment.onWxAuthCodeHandled(AccountBindingV2Fragment.this);
		}
	}

	// Advances the unbind counter and refreshes the progress display.
	class UnbindProgressTimerTask extends TimerTask {
		/**
		 * Timer runs this on its own background thread, not on the main thread.
		 */
		@Override
		public void run() {
			AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
			// The counter is bumped before the display call, so the first tick already shows 71
			// rather than 70.
			AccountBindingV2Fragment.setElapsedCount(fragment, AccountBindingV2Fragment.getElapsedCount(fragment) + 1);
			AccountBindingV2Fragment fragment1 = AccountBindingV2Fragment.this;
			// The shown value is the elapsed count plus 70, e.g. 73 after the third tick. Nothing
			// here caps it, so it keeps rising for as long as the task keeps firing.
			AccountBindingV2Fragment.showProgress(fragment1, AccountBindingV2Fragment.getProgressMessage(fragment1),
					AccountBindingV2Fragment.getElapsedCount(AccountBindingV2Fragment.this) + 70);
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
	private LinearLayout bindingLayout;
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
	private final int msgShowStatus;
	private final int msgSetProgress;
	private final int msgNext;
	private final int msgShowErrorDialog;
	private final int msgShowRouterDialog;
	private final int errorCode;
	private final int fwRetryLimit;
	private final int maxAttempts;
	private final int delayMs;
	private final int limit;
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
	private String accessToken2;
	private String newRefreshTicket;
	private long loginTime;
	private String sessionId;
	private String providerName;
	private String authCode;
	private boolean isReceiverRegistered;
	Timer countdownTimer;
	private int elapsedSeconds;
	private int currentProgress;
	Handler handler;
	AiHomeEngine.Callback engineCallback;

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
}
