package com.teltario.aihome.settings;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.teltario.aihome.ASFacebookSDK;
import com.teltario.aihome.dialog.AccountBindingListDialog;
import com.teltario.aihome.util.IntentUtils;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ChinaRegionChecker;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.teltario.natnl.NatnlConfig;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import java.util.TimerTask;

public class AccountBindingV2Fragment extends Fragment {
    /**
     * One instance is created when the class loads.
     */
    private static AccountBindingV2Fragment instance = new AccountBindingV2Fragment();
    public static final String PROVIDER_GOOGLE = NatnlConfig.providerGoogle;
    public static final String ACCOUNT_TYPE_ASUS_GLOBAL = NatnlConfig.providerAsus;
    public static final String ACCOUNT_TYPE_ASUS_CN = NatnlConfig.providerAsusCn;
    public static final String PROVIDER_WECHAT = NatnlConfig.providerTencentQq;
    public static final String ACCOUNT_TYPE_OTHER_1 = NatnlConfig.providerTencentWeChat;
    public static final String ACCOUNT_TYPE_OTHER_3 = NatnlConfig.providerFacebook;
    private View rootView;
    private ViewFlipper viewFlipper;
    private TextView titleText;
    private TextView subtitleText;
    private TextView messageText;
    private ProgressBar progressBar;
    private AiHomeEngine engine;
    private LinearLayout optionsLayout;
    private ASDevice device;
    private LinearLayout bindingLayout;
    private LinearLayout servicesLayout;
    private LinearLayout extraLayout;
    private LinearLayout meshLayout;
    private LinearLayout meshDetailLayout;
    private LinearLayout deletePanel;
    private LinearLayout layoutEighth;
    private UnbindProgressTimerTask unbindTimerTask;
    private LinearLayout layoutLoading;
    private FragmentActivity activity;
    private LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    private TextView noteText;
    private WXReceiver wxReceiver;
    private LottieAnimationView animationView;
    private TextView statusText;
    private Button actionButton;
    private GoogleSignInClient googleSignInClient;
    private ASCommit loginCommit = null;
    private ASCommit bindCommit = null;
    private ASCommit unbindCommit = null;
    private ASCommit queryCommit = null;
    private ASCommit checkCommit = null;
    private ASCommit alexaCommit = null;
    private ASCommit accountStatusCommit = null;
    private ASCommit accountDevicesCommit = null;
    private ASCommit bindCommit2 = null;
    private final int bindTimeout;
    private final int unbindTimeout;
    private final int pollInterval;
    private final int maxPollCount;
    private String alexaAuthorizationUrl;
    private boolean alexaChecked;
    private boolean awsIotUpdated;
    private String googleAuthorizationUrl;
    private boolean unbinding;
    private boolean isBindingComplete;
    private int awsIotRetryCount;
    private int awsIotRetryLimit;
    private int fwRetryLimit;
    private int lastErrorCode;
    private String accountId;
    private String accountSessionKey;
    private long startTime;
    private String sessionId;
    private String selectedAccountType;
    private String accountCountry;
    private String accountNickname;
    private String accessToken;
    private long lastUpdateTime;
    private String statusMessage;
    private int deviceIndex;
    Handler uiHandler;

    /**
     * Binding outcome callback: success, failure with a message, or cancel.
     */
    public interface Callback {
        void onSuccess();

        void onFailure(String message);

        void onCancel();
    }

    /**
     * A timer task that advances the fake unbind progress by one step each time it runs.
     */
    class UnbindProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
            // Each tick adds one to the unbind progress and redraws the bar 70 points above that
            // count, so after 5 ticks the bar shows 75.
            AccountBindingV2Fragment.setUnbindProgress(fragment, AccountBindingV2Fragment.getUnbindProgress(fragment) + 1);
            AccountBindingV2Fragment fragment1 = AccountBindingV2Fragment.this;
            AccountBindingV2Fragment.showProgress(fragment1, AccountBindingV2Fragment.buildLoadingText(fragment1),
                    AccountBindingV2Fragment.getUnbindProgress(AccountBindingV2Fragment.this) + 70);
        }
    }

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
            transaction.t(2131362575, fragment, "AmazonAlexaSkillEnableFragment");
            transaction.h((String)null);
            transaction.k();
        }
    }

    static String getAccountNickname(AccountBindingV2Fragment fragment) {
        return fragment.accountNickname;
    }

    static void updateBindingState(AccountBindingV2Fragment fragment, boolean enabled) {
        fragment.updateBindingState(enabled);
    }

    private void initFacebookSdk() {
        ASFacebookSDK.getInstance().initialize(getActivity());
        ASFacebookSDK.getInstance().setCallback(new ASFacebookSDK.FacebookSDKCallback() {
            @Override
            public void onFailure(String msg) {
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
            public void onEmailFetched(String userId, String accessToken, String email) {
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
            public void onLoginSuccess(String userId, String accessToken) {
                // Earlier binding state is reset before the progress bar is shown at 30 and the
                // email lookup starts.
                AccountBindingV2Fragment.onDeviceUnbound(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                AccountBindingV2Fragment.showProgress(fragment, fragment.getString(2132017367), 30.0F);
                ASFacebookSDK.getInstance().fetchEmail(userId, accessToken);
            }

            @Override
            public void onNameQueryFailed(String msg) {
                // A failed name query only sends message 1. No error text is posted, unlike the
                // email failure path.
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onEmailQueryFailed(String msg) {
                AccountBindingV2Fragment.logMessage(AccountBindingV2Fragment.this, msg);
                String errorMessage = AccountBindingV2Fragment.getStringSafe(AccountBindingV2Fragment.this, 2132019819);
                Message m = new Message();
                m.what = 7;
                m.obj = errorMessage;
                AccountBindingV2Fragment.this.uiHandler.sendMessage(m);
                AccountBindingV2Fragment.this.uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onAccountFetched(String userId, String accessToken, String name, String email) {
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
            fm.f1();
            transaction.t(2131362575, fragment, "AmazonCertifiedForHumansFragment");
            transaction.h((String)null);
            transaction.k();
        }

    }

    static String getSelectedAccountType(AccountBindingV2Fragment fragment) {
        return fragment.selectedAccountType;
    }

    static void refreshAccountInfo(AccountBindingV2Fragment fragment) {
        fragment.refreshAccountInfo();
    }

    private void logOutFacebook() {
        ASFacebookSDK.getInstance().logOut();
    }

    private void showBindingView() {
        AiHomeEngine engine = this.engine;
        ASAccount account = engine.account;
        // Nothing is drawn without a signed-in account.
        if (!engine.hasAccount()) {
            return;
        }
        TextView userNameText = (TextView) rootView.findViewById(2131364779);
        ImageView providerIcon = (ImageView) rootView.findViewById(2131363242);
        TextView productNameText = (TextView) rootView.findViewById(2131364781);
        ImageView productIcon = (ImageView) rootView.findViewById(2131363243);
        TextView descriptionText = (TextView) rootView.findViewById(2131364780);
        Button bindButton = (Button) rootView.findViewById(2131362299);
        ASDevice device = this.device;
        String productName = ASProductDatabase.getDisplayName(device.modelName, device.macAddress);
        // A device bound to another account gets the rebind description.
        String description = device.accountBindingState != 2 || AccountBindingUtil.isSameAccountDevice(device, account.provider, account.userId) || !hasText(device.boundAccountId) ? getStringSafe(2132017329).replace("%@", productName) : getStringSafe(2132017328).replace("%1$@", productName).replace("%2$@", productName);
        descriptionText.setText(description);

        // The user name is shown only for providers that AccountBindingUtil does not treat as an
        // account binding tag. Otherwise the field is cleared.
        if (!AccountBindingUtil.isAccountBindingTag(account.provider)) {
            userNameText.setText(account.userName);
        } else {
            userNameText.setText("");
        }

        // The ASUS global and ASUS CN providers share one icon. A provider not listed here keeps
        // the icon from the layout.
        if (account.provider.equals(PROVIDER_GOOGLE)) {
            providerIcon.setImageResource(2131232211);
        } else if (account.provider.equals(ACCOUNT_TYPE_ASUS_GLOBAL)) {
            providerIcon.setImageResource(2131232131);
        } else if (account.provider.equals(ACCOUNT_TYPE_ASUS_CN)) {
            providerIcon.setImageResource(2131232131);
        } else if (account.provider.equals(PROVIDER_WECHAT)) {
            providerIcon.setImageResource(2131232443);
        } else if (account.provider.equals(ACCOUNT_TYPE_OTHER_1)) {
            providerIcon.setImageResource(2131232444);
        } else if (account.provider.equals(ACCOUNT_TYPE_OTHER_3)) {
            providerIcon.setImageResource(2131232195);
        }

        productNameText.setText(productName);
        productIcon.setImageBitmap(this.engine.currentDevice.productIcon);
        // The bind button unbinds the current state and starts binding with the selected account
        // type, session key, VIP username and ID token.
        bindButton.setOnClickListener(new View.OnClickListener() {
            private void unbindAndRebind(DialogInterface dialog, int which) {
                AccountBindingV2Fragment.onDeviceUnbound(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                AccountBindingV2Fragment.updateBindingUi(fragment, AccountBindingV2Fragment.getSelectedAccountType(fragment),
                        AccountBindingV2Fragment.getSessionKey(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getVipUsername(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getIdToken(AccountBindingV2Fragment.this));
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
                AccountBindingV2Fragment.updateBindingUi(fragment, AccountBindingV2Fragment.getSelectedAccountType(fragment),
                        AccountBindingV2Fragment.getSessionKey(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getVipUsername(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getIdToken(AccountBindingV2Fragment.this));
            }
        });
        // Shows the binding page of the flipper.
        viewFlipper.setDisplayedChild(3);
    }

    static boolean isUnbinding(AccountBindingV2Fragment fragment) {
        return fragment.unbinding;
    }

    static void onFacebookLogin(AccountBindingV2Fragment fragment, String accountType, String email, String accessToken) {
        fragment.onFacebookLogin(accountType, email, accessToken);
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
        TextView bindingTitleText = (TextView) rootView.findViewById(2131364784);
        TextView userNameText = (TextView) rootView.findViewById(2131364783);
        ImageView providerIcon = (ImageView) rootView.findViewById(2131363244);
        TextView productNameText = (TextView) rootView.findViewById(2131364785);
        ImageView productIconView = (ImageView) rootView.findViewById(2131363245);
        ASDevice device = this.device;
        String productName = ASProductDatabase.getDisplayName(device.modelName, device.macAddress);
        // The title is two strings joined with no separator between them.
        String prefix = "" + getStringSafe(2132017338);
        bindingTitleText.setText(prefix + getStringSafe(2132017337));

        // Only Google and ACCOUNT_TYPE_OTHER_3 accounts show a user name on the bound view. All
        // other providers show an empty field.
        if (!account.provider.equals(PROVIDER_GOOGLE) && !account.provider.equals(ACCOUNT_TYPE_OTHER_3)) {
            userNameText.setText("");
        } else {
            userNameText.setText(account.userName);
        }

        if (account.provider.equals(PROVIDER_GOOGLE)) {
            providerIcon.setImageResource(2131232211);
        } else if (account.provider.equals(ACCOUNT_TYPE_ASUS_GLOBAL)) {
            providerIcon.setImageResource(2131232131);
        } else if (account.provider.equals(ACCOUNT_TYPE_ASUS_CN)) {
            providerIcon.setImageResource(2131232131);
        } else if (account.provider.equals(PROVIDER_WECHAT)) {
            providerIcon.setImageResource(2131232443);
        } else if (account.provider.equals(ACCOUNT_TYPE_OTHER_1)) {
            providerIcon.setImageResource(2131232444);
        } else if (account.provider.equals(ACCOUNT_TYPE_OTHER_3)) {
            providerIcon.setImageResource(2131232195);
        }

        productNameText.setText(productName);
        productIconView.setImageBitmap(this.engine.currentDevice.productIcon);
        ((Button)rootView.findViewById(2131362316)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when there is no device.
                if (AccountBindingV2Fragment.getDevice(AccountBindingV2Fragment.this) == null) {
                    return;
                }
                AccountBindingV2Fragment.onDeviceUnbound(AccountBindingV2Fragment.this);
                AccountBindingV2Fragment fragment = AccountBindingV2Fragment.this;
                AccountBindingV2Fragment.updateBindingUi(fragment, AccountBindingV2Fragment.getSelectedAccountType(fragment),
                        AccountBindingV2Fragment.getSessionKey(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getVipUsername(AccountBindingV2Fragment.this),
                        AccountBindingV2Fragment.getIdToken(AccountBindingV2Fragment.this));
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
            transaction.t(2131362575, fragment, "GoogleAssistantEnableFragment");
            transaction.h((String)null);
            transaction.k();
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
     * The layouts shown depend on discovering2 and the node type. A node of type 1 gets options
     * and services. Any other node gets the mesh, delete and eighth panels. When discovering2 is
     * false, options, binding, services and eighth are shown.
     */
    private void loadAccountInfo() {
        AiHomeEngine engine = this.engine;
        if (engine.discovering2) {
            ASDevice currentDevice = engine.currentDevice;
            if (currentDevice != null && currentDevice.nodeType == 1) {
                optionsLayout.setVisibility(View.VISIBLE);
                bindingLayout.setVisibility(View.GONE);
                servicesLayout.setVisibility(View.VISIBLE);
                extraLayout.setVisibility(View.GONE);
                meshLayout.setVisibility(View.GONE);
                meshDetailLayout.setVisibility(View.GONE);
                deletePanel.setVisibility(View.GONE);
                layoutEighth.setVisibility(View.GONE);
                return;
            }
            optionsLayout.setVisibility(View.GONE);
            bindingLayout.setVisibility(View.GONE);
            servicesLayout.setVisibility(View.GONE);
            extraLayout.setVisibility(View.GONE);
            meshLayout.setVisibility(View.VISIBLE);
            meshDetailLayout.setVisibility(View.VISIBLE);
            deletePanel.setVisibility(View.VISIBLE);
            layoutEighth.setVisibility(View.VISIBLE);
            return;
        }
        optionsLayout.setVisibility(View.VISIBLE);
        bindingLayout.setVisibility(View.VISIBLE);
        servicesLayout.setVisibility(View.VISIBLE);
        extraLayout.setVisibility(View.GONE);
        meshLayout.setVisibility(View.GONE);
        meshDetailLayout.setVisibility(View.GONE);
        deletePanel.setVisibility(View.GONE);
        layoutEighth.setVisibility(View.VISIBLE);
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
        if (AiHomeEngine.getInstance().showStatusMessages) {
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
            transaction.r(previousFragment);
        }

        // The dialog is built with the engine's discovering2 flag.
        AccountBindingListDialog dialog = AccountBindingListDialog.newInstance(engine.discovering2);
        dialog.setCallback(new AccountBindingListDialog.Callback() {
            @Override
            public void onSelect(String value) {
                // The chosen value is passed to postStatus. A cancel does nothing.
                AccountBindingV2Fragment.postStatus(AccountBindingV2Fragment.this, value);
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
        googleSignInClient.y()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        AccountBindingV2Fragment.getGoogleSignInClient(AccountBindingV2Fragment.this).x();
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

    static int getDeviceIndex(AccountBindingV2Fragment fragment) {
        return fragment.deviceIndex;
    }

    static void refreshAsusCnToken(AccountBindingV2Fragment fragment, String accessToken, String refreshToken) {
        fragment.refreshAsusCnToken(accessToken, refreshToken);
    }

    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String email = account.d1();
            String idToken = account.g0();
            String userId = account.U();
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
        fragment.refreshThirdPartyToken(accessToken, refreshToken);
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
}
