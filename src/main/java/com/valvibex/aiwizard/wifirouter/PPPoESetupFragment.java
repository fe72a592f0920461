/*
 * Collects a PPPoE account name and password and applies them to the router as the WAN
 * configuration, then advances the setup wizard. Pressing Next locks the form and builds a chain
 * of background steps: optional pauses of two device services, the PPPoE WAN write with a service
 * restart and an internet-status check, and an optional local admin account setup. Which steps
 * join the chain depends on support flags read from the target device at click time. When the
 * chain ends, the result is handled on the UI thread. A status of "420" reopens the form with an
 * error dialog. Every other result, including any step failing, moves to the next page. The
 * ViewModels are scoped to the host activity, so the plug-and-play flag and the prefilled
 * credentials come from state that other screens share.
 */
package com.valvibex.aiwizard.wifirouter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;
import com.valvibex.aiwizard.viewmodel.QISWiFiGetViewModel;
import com.valvibex.aiwizard.viewmodel.QISWiFiViewModel;
import com.valvibex.aiwizardlibrary.R;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPoESetupFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number that onCreate reads back;
     * goNext later uses that number to pick the next page.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private int mSectionNumber;
    private QISBaseActivity mActivity;
    private ASDevice mTargetDevice;

    private QISWiFiViewModel mViewModel;
    private QISWiFiGetViewModel mGetViewModel;
    private ConfigViewModel mConfigViewModel;

    /**
     * Updated by the plug-and-play LiveData observer. It is read only when the account step is
     * created, which happens after the earlier steps of the chain have completed, so it holds the
     * latest value seen up to that point.
     */
    private boolean mFlagPlugAndPlayCase = false;

    private EditText mPPPoEACInput;
    private EditText mPPPoEPWInput;

    private TextView mErrorMessage;
    private Button mNextBtn;
    private Button mSkipToggle;
    private ProgressBar mPB;

    private ImageView mShowKeyIcon;

    /**
     * Layout container found in onViewCreated. Insets are re-requested on it whenever the skip
     * button's visibility changes, because GONE changes the layout height.
     */
    private View rootView;

    public PPPoESetupFragment() {
        // Required empty public constructor
    }

    /**
     * The argument must be set this way, because onCreate calls getArguments() without a null
     * check and reads the section number from it.
     */
    public static PPPoESetupFragment newInstance(int sectionNumber) {
        PPPoESetupFragment fragment = new PPPoESetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a QISBaseActivity, or this cast throws a ClassCastException. goNext,
        // the dialog and keyboard dismissal all depend on this reference.
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        // requireActivity() scopes all three ViewModels to the host activity, so this fragment
        // sees the same instances as the other wizard pages.
        mViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiViewModel.class);
        mGetViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiGetViewModel.class);
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // This local view deliberately stays separate from the rootView field; it is what gets
        // returned and what the Next click handler re-requests insets on.
        View rootView = inflater.inflate(R.layout.fragment_wifi_router_pppoe_input, container, false);

        mTargetDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        mPPPoEACInput = rootView.findViewById(R.id.et_pppoe_ac);
        mPPPoEACInput.addTextChangedListener(mInputWatcher);

        View showKeyView = rootView.findViewById(R.id.rl_pppoe_key);
        mShowKeyIcon = showKeyView.findViewById(R.id.icon);
        mShowKeyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation means the password is shown in plain text, so a click
                // masks it and shows the hide icon; otherwise the click unmasks it. mPPPoEPWInput
                // is only assigned further down, but this code runs only on a click, by which time
                // it is set.
                if (mPPPoEPWInput.getTransformationMethod() == null) {
                    mPPPoEPWInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowKeyIcon.setImageResource(R.drawable.ic_key_hide);
                } else {
                    mPPPoEPWInput.setTransformationMethod(null);
                    mShowKeyIcon.setImageResource(R.drawable.ic_key_show);
                }
            }
        });

        mPPPoEPWInput = showKeyView.findViewById(R.id.et_modify_value);
        // Setting the password variation also masks the field, so the password starts hidden and
        // the first icon click reveals it.
        mPPPoEPWInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPPPoEPWInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPPPoEPWInput.setHint(R.string.routermode_plugplay_pppoe_pw);
        mPPPoEPWInput.addTextChangedListener(mInputWatcher);
        mPPPoEPWInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, closing the soft keyboard; returning false for
                // any other action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // With no target device, or a country code that Utils.isTW rejects, the account field
        // keeps the hint from its layout.
        boolean isTaiwan = false;
        if (mTargetDevice != null) {
            isTaiwan = Utils.isTW(mTargetDevice.countryCode);
        }
        if (isTaiwan) {
            mPPPoEACInput.setHint("xxxxxxxx@hinet.net");
        }

        mNextBtn = rootView.findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form stays locked from here until the chain finishes. Only the "420" branch
                // unlocks it again, because every other outcome leaves this page.
                mPB.setVisibility(View.VISIBLE);

                mSkipToggle.setVisibility(View.GONE);
                ViewCompat.requestApplyInsets(rootView);
                mErrorMessage.setVisibility(View.INVISIBLE);

                v.setEnabled(false);
                mPPPoEACInput.setEnabled(false);
                mPPPoEPWInput.setEnabled(false);

                mShowKeyIcon.setEnabled(false);

                String userName = mPPPoEACInput.getText().toString().trim();
                String userPwd = mPPPoEPWInput.getText().toString().trim();

                // An already-completed seed lets each optional step be added with thenCompose in a
                // fixed order. For example, with CFG sync pause supported, ACSD pause unsupported
                // and local account supported, the chain is CFG pause, then PPPoE, then account. A
                // failing step skips every later stage.
                CompletableFuture<Boolean> future = CompletableFuture.completedFuture(true);

                // Pause CFGSync first
                if (mTargetDevice.cfgSyncPauseSupport)
                    future = future.thenCompose(r -> getSetupCFGSyncPauseFuture());

                // Pause ACSD before change PPPoE setting
                if (mTargetDevice.acsdPauseSupport)
                    future = future.thenCompose(r -> getSetupACSDPauseFuture());

                // Setup PPPoE settings
                future = future.thenCompose(r -> getSetupPPPoEFuture(userName, userPwd));

                // Local account setup only where the device asks for it
                if (mTargetDevice.localAccountSetupSupport) {
                    // Because this stage is created only when the previous one completes, the
                    // plug-and-play check inside getSetupDefaultAccountFuture sees the flag as it
                    // is at that moment, not at click time.
                    future = future.thenCompose(r -> getSetupDefaultAccountFuture());
                }

                // Runs on whichever thread finishes the last stage, or on the clicking thread if
                // the chain is already done. The throwable is the failure from the first step that
                // threw.
                future.whenComplete((result, throwable) -> {
                    // Moves the handling to the UI thread, because it changes views and shows a
                    // dialog.
                    requireActivity().runOnUiThread(() -> {
                        // A failure in any step does not show an error here; it is logged and the
                        // wizard moves on exactly as on success.
                        if (throwable != null) {
                            Log.d("AiWizard", "PPPoESetupFragment - future.whenComplete - throwable: " + throwable);
                            goNext();
                        } else {
                            Log.d("AiWizard", "PPPoESetupFragment - code: " + mTargetDevice.statusCode);
                            // statusCode is read from the device object after all device calls
                            // have finished. Only the exact string "420", which the code logs as a
                            // PPPoE WAN internet-state error, keeps the user on this page with the
                            // skip option shown.
                            if (mTargetDevice.statusCode.equals("420")) {
                                Log.d("AiWizard", "PPPoESetupFragment Get PPPoE wan internet state error");
                                mErrorMessage.setVisibility(View.VISIBLE);
                                mSkipToggle.setVisibility(View.VISIBLE);
                                ViewCompat.requestApplyInsets(rootView);

                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(R.string.connection_wifi_back_title);
                                builder.setMessage(R.string.not_connected_to_internet);
                                builder.setPositiveButton(R.string.ok, null); // Dismiss on click
                                builder.show();

                                // Re-enables everything that the click handler locked, so the user
                                // can correct the credentials and retry.
                                mPB.setVisibility(View.INVISIBLE);
                                mPPPoEACInput.setEnabled(true);
                                mPPPoEPWInput.setEnabled(true);

                                mNextBtn.setEnabled(true);
                                mShowKeyIcon.setEnabled(true);
                            } else {
                                goNext();
                            }
                        }
                    });
                });
            }
        });

        // Next starts disabled; only mInputWatcher turns it on, once both fields hold non-blank
        // text.
        mNextBtn.setEnabled(false);

        mErrorMessage = rootView.findViewById(R.id.tv_network_error);
        mSkipToggle = rootView.findViewById(R.id.btn_skip);

        // Skip advances exactly as a successful setup would, without applying anything. It appears
        // only after a "420" result.
        mSkipToggle.setOnClickListener(v -> goNext());

        mPB = rootView.findViewById(R.id.pb_pppoe);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach, so goNext's instanceof check fails and only logs if it runs after
        // this.
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        ActionBar ab = ((AppCompatActivity)requireActivity()).getSupportActionBar();
        // onStart and onStop swap the action bar title, so it shows the next-page title only while
        // this page is visible.
        ab.setTitle(R.string.next_page);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionBar ab = ((AppCompatActivity)requireActivity()).getSupportActionBar();
        ab.setTitle(R.string.previous_page);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Null values are ignored, so the flag keeps its last non-null value and starts as false.
        mViewModel.getPlugAndPlayCaseLiveData().observe(getViewLifecycleOwner(), plugAndPlay -> {
            if (plugAndPlay != null) {
                mFlagPlugAndPlayCase = plugAndPlay;
            }
        });

        // Prefills both fields from the selected configuration. Each setText fires mInputWatcher,
        // which can enable Next immediately, and it also clears any visible skip button or error
        // message.
        mConfigViewModel.getSelectedConfig().observe(getViewLifecycleOwner(), configModel -> {
            if (configModel != null) {
                mPPPoEACInput.setText(configModel.getWanPppoeUsername());
                mPPPoEPWInput.setText(configModel.getWanPppoePasswd());
            }
        });

        // Assigned here rather than in onCreateView, so mInputWatcher works with this container
        // for insets; the bottom inset padding is applied to it once.
        rootView = view.findViewById(R.id.layout_pppoe);
        EdgeToEdgeUtils.applyBottomInsetPadding(rootView);
    }

    private CompletableFuture<Boolean> getSetupPPPoEFuture(String userName, String userPwd) {
        // Runs off the UI thread. Each device call that returns false throws, which fails the
        // chain and skips later steps. The dual WAN switch below is the exception: its failure is
        // only logged.
        return CompletableFuture.supplyAsync(() -> {
            // Change to failover mode first, if the current Dual WAN mode is not failover.
            if (mTargetDevice.dualWanSupported && mTargetDevice.dualWanEnabled == 1) {
                // The mode change happens only when dual WAN is supported, enabled (value 1) and
                // not already "fo". For example, with mode "lb" it is switched first; with "fo"
                // this block is skipped.
                if (!"fo".equals(mTargetDevice.dualWanMode)) {
                    Log.i("AiWizard", "PPPoESetupFragment - getSetupPPPoEFuture - Dual WAN mode is not failover, change to failover mode.");
                    try {
                        ASCommit ascommit = new ASCommit();

                        JSONObject json = new JSONObject();
                        json.put("wans_mode", "fo");
                        ascommit.appendLog("Input", json.toString());

                        // A false result or a JSON error is only logged, so the PPPoE write still
                        // goes ahead.
                        if (!mTargetDevice.setDualWanMode(ascommit, json.toString(), "")) {
                            Log.d("AiWizard", "PPPoESetupFragment - Set dual wan mode failed.");
                        }
                    } catch (JSONException ex) {
                        Log.d("AiWizard", "PPPoESetupFragment - Set dual wan mode exception.", ex);
                    }
                }
            }

            // Only the account, password and wanEnableDNS "1" carry values; the static-IP, server
            // and DNS fields are sent as empty strings.
            JSONObject wanInfo = new JSONObject();

            try {
                wanInfo.put("wanType", "PPPoE");
                wanInfo.put("wanServer", "");
                wanInfo.put("wanEnableDHCP", "");
                wanInfo.put("wanPppoeAccount", userName);
                wanInfo.put("wanPppoePassword", userPwd);
                wanInfo.put("wanIpAddress", "");
                wanInfo.put("wanSubnetMask", "");
                wanInfo.put("wanGateway", "");
                wanInfo.put("wanEnableDNS", "1");
                wanInfo.put("wanDNS1", "");
                wanInfo.put("wanDNS2", "");

                // The WAN JSON is stored in the current QIS profile before it is sent, so the
                // profile holds it even if setWAN then fails.
                WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(wanInfo.toString());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            ASCommit ascommitWANInfo = new ASCommit();
            ascommitWANInfo.request = wanInfo;
            // The device sends the request already placed in the commit object; a false result
            // fails the whole chain.
            boolean resultSetWAN = mTargetDevice.setWAN(ascommitWANInfo);
            Log.d("AiWizard", "PPPoESetupFragment - setWAN");
            if (!resultSetWAN) {
                throw new RuntimeException("setWAN failed");
            }

            Log.d("AiWizard", "PPPoESetupFragment - restartService");
            ASCommit ascommitRestartService = new ASCommit();
            boolean resultRestartService = mTargetDevice.restartService(ascommitRestartService);
            if (!resultRestartService) {
                throw new RuntimeException("restartService failed");
            }

            //wait for 6 seconds
            try {
                // A fixed 6-second pause after the restart, before the internet status is queried.
                // An interrupt is only logged, and the query then runs early.
                TimeUnit.SECONDS.sleep(6);
            } catch (InterruptedException ex) {
                Log.d("AiHome", "PPPoESetupFragment - sleep exception", ex);
            }

            Log.d("AiWizard", "PPPoESetupFragment - getLinkInternetDetailStatus");
            ASCommit ascommitLinkInternetDetailStatus = new ASCommit();
            // Its own failure fails the chain. Otherwise the device's statusCode, which the
            // completion handler reads, comes from the device calls made up to the end of the
            // chain.
            boolean resultLinkInternetDetailStatus = mTargetDevice.getLinkInternetDetailStatus(ascommitLinkInternetDetailStatus);
            if (!resultLinkInternetDetailStatus) {
                throw new RuntimeException("getLinkInternetDetailStatus failed");
            }

            return true;
        });
    }

    private CompletableFuture<Boolean> getSetupCFGSyncPauseFuture() {
        return CompletableFuture.supplyAsync(() -> {
            // Passes 20 and false to the device as shown. A false result throws and fails the
            // chain before the PPPoE settings are touched.
            boolean resultCFGSyncPause = mTargetDevice.setCfgPauseState(new ASCommit(), 20, false);
            Log.d("AiWizard", "PPPoESetupFragment - setCFGSyncPause");
            if (!resultCFGSyncPause) {
                throw new RuntimeException("setCFGSyncPause failed");
            }
            return true;
        });
    }

    private CompletableFuture<Boolean> getSetupACSDPauseFuture() {
        return CompletableFuture.supplyAsync(() -> {
            // Same pattern as the CFG sync pause: a false result fails the chain before the PPPoE
            // step runs.
            boolean resultACSDPause = mTargetDevice.setAcsdPauseState(new ASCommit(), 20, false);
            Log.d("AiWizard", "PPPoESetupFragment - setACSDPause");
            if (!resultACSDPause) {
                throw new RuntimeException("setACSDPause failed");
            }
            return true;
        });
    }

    private CompletableFuture<Boolean> getSetupDefaultAccountFuture() {
        // In the plug-and-play case, no account is written, no restart or sign-in is done, and an
        // already-completed true result is returned.
        if (mFlagPlugAndPlayCase) {
            Log.i("AiWizard", "PPPoESetupFragment - getSetupDefaultAccountFuture - Plug and Play case");
            return CompletableFuture.completedFuture(true);
        }

        return CompletableFuture.supplyAsync(() -> {
            Log.d("AiWizard", "PPPoESetupFragment - getSetupDefaultAccountFuture - Normal case.");
            boolean isDefault = false;
            // Reads the current value from the shared ViewModel; the value may be null if nothing
            // was ever posted.
            String pwd = mGetViewModel.getQrCodeDefaultPWDLiveData().getValue();
            if (pwd == null || pwd.isEmpty()) {
                Log.d("AiWizard", "PPPoESetupFragment - QR Code PWD not found.");
                isDefault = true;
                // With no QR code password, a password is generated and default_password_enable is
                // sent as true; otherwise it is sent as false with the QR password.
                pwd = Utils.getLocal32CharacterPassword(true);
            }

            JSONObject localAccountObject = new JSONObject();

            try {
                localAccountObject.put("username", "admin");
                localAccountObject.put("password", pwd);
                localAccountObject.put("default_password_enable", isDefault);

                WiFiRouterUtils.getInstance().getCurrentQISProfile().setAccountConfigJson(localAccountObject.toString());

                ASCommit ascommitCustomUserSetup = new ASCommit();
                ascommitCustomUserSetup.request = localAccountObject;

                boolean customUserSetupResult;
                // localAccountV2 picks which device call receives the same request object; both
                // must return true for the step to continue.
                if (mTargetDevice.localAccountV2)
                    customUserSetupResult = mTargetDevice.setAuthAccount(ascommitCustomUserSetup);
                else
                    customUserSetupResult = mTargetDevice.setAccount(ascommitCustomUserSetup);

                Log.d("AiWizard", "PPPoESetupFragment - setup local account result : " + customUserSetupResult);

                if (!customUserSetupResult) {
                    throw new RuntimeException("setup local account failed");
                }
            } catch (JSONException e) {
                Log.d("AiWizard", "PPPoESetupFragment - setup local account failed", e);
                throw new RuntimeException("setup local account exception");
            }

            Log.d("AiWizard", "PPPoESetupFragment - restartService - 2");
            ASCommit ascommitRestartService = new ASCommit();
            // Restarts services again so the new account takes effect, then waits 5 seconds. With
            // this step included, the chain sleeps at least 11 seconds in total, or 13 seconds
            // when sign-in is retried.
            boolean resultRestartService = mTargetDevice.restartService(ascommitRestartService);
            if (!resultRestartService) {
                throw new RuntimeException("restartService failed");
            }

            //wait for 5 seconds
            try {
                TimeUnit.SECONDS.sleep(5);
            } catch (InterruptedException ex) {
                Log.d("AiHome", "PPPoESetupFragment - sleep exception", ex);
            }

            Log.d("AiWizard", "PPPoESetupFragment - signIn");

            ASCommit ascommitSignIn = new ASCommit();
            // Sign-in is tried at most twice, 2 seconds apart; only a second failure fails the
            // chain.
            boolean signInResult = mTargetDevice.signIn(ascommitSignIn);
            if (!signInResult) {
                //wait for 2 seconds
                try {
                    TimeUnit.SECONDS.sleep(2);
                } catch (InterruptedException ex) {
                    Log.d("AiHome", "PPPoESetupFragment - sleep exception", ex);
                }
                Log.d("AiWizard", "PPPoESetupFragment - signIn again!");

                ASCommit ascommitSignIn2 = new ASCommit();
                boolean signInResult2 = mTargetDevice.signIn(ascommitSignIn2);

                if (!signInResult2) {
                    throw new RuntimeException("signIn failed");
                }
            }

            return true;
        });
    }

    /**
     * Shared by both fields. Any edit re-checks whether Next may be enabled and hides the skip
     * button and the error left by a "420" result.
     */
    private final TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Next is enabled only if both fields are non-empty after trimming. For example,
            // account "a" with password "  " leaves it disabled.
            boolean isEnabled = !mPPPoEACInput.getText().toString().trim().equals("");
            isEnabled = mPPPoEPWInput.getText().toString().trim().equals("") ? false : isEnabled;

            mNextBtn.setEnabled(isEnabled);

            // Insets are re-requested only when the skip button actually goes from VISIBLE to
            // GONE, because that changes the layout height.
            if (mSkipToggle.getVisibility() == View.VISIBLE) {
                mSkipToggle.setVisibility(View.GONE);
                ViewCompat.requestApplyInsets(rootView);
            }

            if (mErrorMessage.getVisibility() == View.VISIBLE)
                mErrorMessage.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Navigation happens only when the host is a WiFiRouterMainActivity; any other host, or a null
     * host after detach, only logs.
     */
    private void goNext() {
        if (mActivity instanceof WiFiRouterMainActivity) {
            // Section 2 leads to the IPTV setup page with argument 1; any other section goes to
            // the Wi-Fi setup page for the target device.
            if (mSectionNumber == 2) {
                mActivity.goNextFragment(
                        WiFiRouterIPTVSetupFragment1.newInstance(1),
                        WiFiRouterIPTVSetupFragment1.class.getName()
                );
            } else
                NavigationHelper.goToWiFiSetupPage(mActivity, mTargetDevice);
        } else {
            Log.d("AiWizard", "mActivity no define ?");
        }
    }
}
