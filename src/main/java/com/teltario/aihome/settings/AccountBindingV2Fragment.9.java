package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.dialog.UnbindDeviceNoticeDialog;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.IFTTTUtils;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;
import com.valvibex.aiwizardlibrary.R;
import java.util.Timer;
import java.util.TimerTask;

public class AccountBindingV2Fragment extends Fragment {
    private static AccountBindingV2Fragment instance = new AccountBindingV2Fragment();
    public static final String PROVIDER_GOOGLE = NatnlConfig.providerGoogle;
    private View rootView;
    private Button actionButton;
    private Button buttonSecond;
    private ViewFlipper viewFlipper;
    private TextView subtitleText;
    private ImageView headerImage;
    private ImageView iconImage;
    private TextView descriptionText;
    private TextView titleText;
    private TextView footerText;
    private TextView statusText;
    private ProgressBar progressBar;
    private AiHomeEngine engine;
    private ASDevice device;
    private LinearLayout bindingLayout;
    private TextView hintText;
    private UnbindProgressTimerTask unbindTimerTask;
    private LinearLayout accountLayout;
    private LinearLayout dataLayout;
    private CheckBox agreeCheckBox;
    private Toolbar toolbar;
    private LinearLayout errorLayout;
    private FragmentActivity activity;
    private LinearLayout layoutBound;
    private LinearLayout contentPanel;
    private LinearLayout layoutLoading;
    private LinearLayout infoLayout;
    private TextView accountText;
    private LottieAnimationView animationView;
    private TextView noteText;
    private Button minusAccountButton;
    private ASCommit updateAccountInfoFuture = null;
    private ASCommit bindDeviceFuture = null;
    private ASCommit signOutFuture = null;
    private ASCommit refreshFuture = null;
    private ASCommit accountStatusCommit = null;
    private ASCommit getAccountListFuture = null;
    private ASCommit getBoundDeviceListFuture = null;
    private final int msgNext;
    private final int msgShowMainLayout;
    private final int msgShowDataLayout;
    private final int msgUpdateProfileDataPanel;
    private final int msgShowErrorDialog;
    private final int msgGetAccountData;
    private final int msgGetStatus;
    private final int msgGetStatusOK;
    private boolean fromAlexaSkill;
    private boolean askAddAccount;
    private String alexaAuthorizationUrl;
    private boolean alexaChecked;
    private boolean checkGoogleBinding;
    private boolean checkDdnsBinding;
    private boolean fromGoogleAssistant;
    private String googleAuthorizationUrl;
    private int retryCount;
    private int elapsedSeconds;
    private boolean openInDialog;
    private String accountId;
    private String statusMessage;
    private long accountUpdateTime;
    private String accountEmailAddress;
    private String accountCountry;
    private String accountEmail;
    private String displayName;
    private String accountNickname;
    private String accountAccessToken;
    private String accountSessionKey;
    private String accountKey;
    private long last_update_time;
    private String sessionId;
    private String authCode;
    Timer countdownTimer;
    private int unbindProgress;
    private int uiMode;
    Handler uiHandler;
    AiHomeEngine.Callback engineCallback;

    /**
     * Result of the binding flow as reported to the host: success, failure with a message, or
     * cancel.
     */
    public interface Callback {
        void onSuccess();

        void onFailure(String errorMessage);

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
            this.accountId = account.id;
            this.statusMessage = account.status;
            this.accountUpdateTime = account.updateTime;

            this.accountEmailAddress = account.emailAddress;
            this.accountCountry = account.country;
            this.accountEmail = account.email;
            this.displayName = account.displayName;
            this.accountNickname = account.nickname;
            this.accountAccessToken = account.accessToken;
            this.accountSessionKey = account.sessionKey;
            this.accountKey = account.key;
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
        if (device.accountBindingSupported && this.uiMode != 1)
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
                AccountBindingFeature.refreshDMUserTicket(AiHomeEngine.getInstance().account)

                        .V(AccountBindingFeature::loginDMAndListProfile)

                        .q0((ac, ex) -> AccountBindingV2Fragment.getHostActivity(AccountBindingV2Fragment.this)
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
                    Log.d("AiHome", "AccountBindingV2Fragment - Account count : " + AiHomeEngine.getInstance().account.boundDevices.size());
                    if(!AiHomeEngine.getInstance().account.boundDevices.isEmpty()) {
                        Log.d("k99", "AccountBindingV2Fragment - Account devices : " + AiHomeEngine.getInstance().account.boundDevices.toString());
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
                AccountBindingV2Fragment.onAccountNamed(this, message);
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
                AccountBindingV2Fragment.onAccountNamed(this, message);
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
                AccountBindingV2Fragment.onAccountNamed(this, message);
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
                && device.loginProvider.equals(PROVIDER_GOOGLE)) {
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
        } else if (this.uiMode == 1 || this.engine.currentDevice.bindingStatus.equals("2")) {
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
            this.accountStatusCommit = this.engine.currentDevice.queryAccountStatus();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        AiHomeEngine.getInstance().bleScanning = false;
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
}
