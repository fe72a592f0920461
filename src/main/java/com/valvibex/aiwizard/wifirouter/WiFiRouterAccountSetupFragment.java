/*
 * Collects the router's web-UI username and password on top of AccountSetupFragment2's form, saves
 * them into the current QIS profile and routes to the next setup page. initSettings loads length
 * limits, territory code and password rules from the target router. initLocalRandomPWD picks a
 * local default password from an earlier saved one, a QR code password or a newly generated one.
 * goToNextStage writes the account config JSON and opens either the WAN apply page or the
 * setting-up page, based on the saved WAN and WISP config. Meanwhile, leaving the target SSID
 * marks the connection broken, shows a persistent snackbar and blocks Next until the phone
 * reconnects and signs in again.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.settings.PwdChecker;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.valvibex.aiwizard.AccountSetupFragment2;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;
import com.valvibex.aiwizard.viewmodel.QISWiFiGetViewModel;
import com.valvibex.aiwizard.viewmodel.QISWiFiViewModel;
import com.google.android.material.snackbar.Snackbar;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiRouterAccountSetupFragment extends AccountSetupFragment2 implements QISBaseActivity.WiFiCallback {

    private ConfigViewModel mConfigViewModel;
    private QISWiFiViewModel mViewModel;
    private QISWiFiGetViewModel mGetViewModel;
    /**
     * Mirrors the plug-and-play LiveData; when true, a chosen default password is turned off in
     * goToNextStage.
     */
    private boolean mFlagPlugAndPlayCase = false;

    private int mSectionNumber;

    private static final String ARG_SECTION_NUMBER = "section_number";
    private Snackbar mWiFiSnackbar;
    /**
     * Set when the phone disconnects or joins another SSID, and cleared only after reconnecting to
     * the target SSID. While set, Next shows the snackbar instead of confirming.
     */
    private boolean mFlagWiFiBroken;

    @SuppressWarnings("SameParameterValue")
    public static WiFiRouterAccountSetupFragment newInstance(int sectionNumber) {
        WiFiRouterAccountSetupFragment fragment = new WiFiRouterAccountSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds at most one snackbar at a time, and the dismiss callback clears the field so a later
     * call can show a fresh one. It stays until dismissed. Its action releases the network
     * callback before opening the Wi-Fi broken guide for the target SSID.
     */
    private void showSnackbar() {
        if (mWiFiSnackbar == null) {
            View v = mNextBtn;
            mWiFiSnackbar = Snackbar.make(v, R.string.wifi_broken_tips, Snackbar.LENGTH_INDEFINITE);
            mWiFiSnackbar.setBackgroundTint(ContextCompat.getColor(requireContext(), R.color.wifi_broken_snackbar_bg));
            mWiFiSnackbar.setAction(R.string.trouble_shooting, view -> {
                WiFiRouterMainActivity activity = (WiFiRouterMainActivity) requireActivity();
                activity.releaseNetworkCallback();
                activity.goNextFragment(WiFiRouterGuideWiFiBrokenAlertFragment.newInstance(1, WiFiRouterUtils.getInstance().getCurrentQISProfile().getTargetSsid()), WiFiRouterGuideWiFiBrokenAlertFragment.class.getName());
            });
            mWiFiSnackbar.setActionTextColor(Color.WHITE);
            mWiFiSnackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    WiFiRouterAccountSetupFragment.this.mWiFiSnackbar = null;
                }
            });
            mWiFiSnackbar.show();
        }
    }

    /**
     * The checks below can only turn the default password flag off, never on.
     */
    @Override
    public void goToNextStage(String webUi, String token, boolean userChooseDefaultPassword) {
        try {
            Log.i("AiWizard", "WiFiRouterAccountSetupFragment - goToNextStage - userChooseDefaultPassword : " + userChooseDefaultPassword);
            WiFiRouterMainActivity activity = (WiFiRouterMainActivity) requireActivity();
            ASDeviceQISProfile deviceProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

            // save local password
            JSONObject accountConfig = new JSONObject();

            // Need to make sure if user choose to use default password but do not support default password case.
            // 1. Plug and Play case that is not supporting default password.
            // 2. QR Code come with password case, so do not enable default password.
            if (userChooseDefaultPassword) {
                if (mFlagPlugAndPlayCase) {
                    Log.i("AiWizard", "WiFiRouterAccountSetupFragment - goToNextStage - Plug and Play case, do not enable default password.");
                    userChooseDefaultPassword = false;
                }
                // Example: a 12-character token fails this check, so default_password_enable is
                // saved as false even though the user picked the default password.
                if (token.length() != 32) { // default password length is 32. Consider this case was QR Code with password.
                    Log.i("AiWizard", "WiFiRouterAccountSetupFragment - goToNextStage - Has QR Code pwd case, do not enable default password.");
                    userChooseDefaultPassword = false;
                }
            }

            accountConfig.put("username", webUi);
            accountConfig.put("password", token);
            //save local password here, if user wants to use default password or not
            accountConfig.put("default_password_enable", userChooseDefaultPassword);

            // The saved JSON holds username, password and default_password_enable.
            deviceProfile.setAccountConfigJson(accountConfig.toString());

            // Stays true if the WAN config cannot be parsed, so a parse failure leads to the WAN
            // apply page.
            boolean flagChange = true;
            String wanConfig = deviceProfile.getWanConfig();
            try {
                JSONObject profile = new JSONObject(wanConfig);

                String type = profile.optString("wanType", "");
                // IPv6 service WAN types go to the setting-up page instead of the WAN apply page.
                if (ASProductDatabase.isIpv6Service(type)) {
                    ASLog.debug("AiWizard", WiFiRouterAccountSetupFragment.class.getName() + " - goToNextStage - Wan type is v6plus or OCN virtual connect. We do not run Change SKU flow.");
                    flagChange = false;
                }
            } catch (JSONException e) {
                Log.d("AiWizard", "Parse Wan config exception", e);
            }

            // WISP mode, We do not change sku or let user go through wan scan page.
            if (!deviceProfile.getWispModeConfigJson().isEmpty()) {
                ASLog.debug("AiWizard", WiFiRouterAccountSetupFragment.class.getName() + " - goToNextStage - Wan type is WISP mode. We do not run Change SKU flow.");
                flagChange = false;
            }

            // Back press and the toolbar listener are switched off before either next page is
            // opened.
            activity.setBackPressEnabled(false);
            activity.disableToolbarListener();

            if (flagChange) {
                activity.goNextFragment(WiFiRouterWanApplyFragment.newInstance(), WiFiRouterWanApplyFragment.class.getName());
            } else {
                activity.goNextFragment(WiFiRouterSettingUpFragment.newInstance(0), WiFiRouterSettingUpFragment.class.getName());
            }
        } catch (Exception e) {
            Toast.makeText(requireActivity(),
                    R.string.qis_cleint_connect_fail_toast,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only when the router supports a default password. A saved password in acKey wins.
     * Otherwise the QR code password from the shared view model is used, and if there is none a
     * local password is generated by Utils.
     */
    @Override
    public void initLocalRandomPWD() {
        if (mDefPASSSupported) {
            // if there is already local password, do nothing.
            if (acKey.isEmpty()) {
                // check if there is QR Code password.
                String qrCodePwd = mGetViewModel.getQrCodeDefaultPWDLiveData().getValue();
                if (qrCodePwd == null || qrCodePwd.isEmpty()) { // If there is no qr code pwd, then generate random local default password.
                    Log.d("AiWizard", "WiFiRouterAccountSetupFragment - QR Code PWD not found. Generate local random password!");
                    qrCodePwd = Utils.getLocal32CharacterPassword(true);
                }
                mLocalPassword = qrCodePwd;
            } else {
                Log.d("AiWizard", "AccountSetupFragment2 - Already has local password!");
                mLocalPassword = acKey;
            }
        }
    }

    /**
     * Reads the target router's limits and rules into the base class fields. The maxima never drop
     * below 20 for the username and 16 for the password; for example, a router reporting 0 gets
     * 20, and one reporting 32 keeps 32.
     */
    @Override
    public void initSettings() {
        ASDevice targetDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        Log.d("AiWizard", "WiFiRouterAccountSetupFragment - initSettings");
        Log.d("AiWizard", "targetDevice.max_len_http_name_support :" + targetDevice.maxLenHttpNameSupport);
        Log.d("AiWizard", "targetDevice.max_len_http_passwd_support :" + targetDevice.maxLenHttpPasswdSupport);
        mMaxUsernameLength = Math.max(targetDevice.maxLenHttpNameSupport, 20);
        mMaxPasswordLength = Math.max(targetDevice.maxLenHttpPasswdSupport, 16);
        mTcode = targetDevice.territoryCode;
        mDefPASSSupported = targetDevice.defaultPasswordSupport;
        mSecureDefaultSupport = PwdChecker.isExtraFlagSet(targetDevice);
        isStrictAccountPWDRule = PwdChecker.requiresStrictRules(mTcode, mSecureDefaultSupport);

        Log.d("AiWizard", "mMaxUsernameLength :" + mMaxUsernameLength);
        Log.d("AiWizard", "mMaxPasswordLength :" + mMaxPasswordLength);
        Log.i("AiWizard", "WiFiRouterAccountSetupFragment - isStrictAccountPWDRule : " + isStrictAccountPWDRule);

        String localConfig = WiFiRouterUtils.getInstance().getCurrentQISProfile().getAccountConfigJson();
        // acKey is filled from a previously saved account config, if any; invalid JSON only logs
        // and leaves acKey unchanged.
        if (!localConfig.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(localConfig);
                acKey = jsonObject.optString("password", "");
            } catch (JSONException e) {
                Log.d("AiWizard", "Get local account data exception", e);
            }
        }

    }

    /**
     * Compares the phone's SSID with the target SSID case-insensitively. On a match after a break,
     * the router is signed in again, the flag is cleared and the snackbar is dismissed. A mismatch
     * marks the link broken.
     */
    @Override
    public void onConnected() {
        String targetSSID = WiFiRouterUtils.getInstance().getCurrentQISProfile().getTargetSsid();
        WiFiRouterMainActivity activity = (WiFiRouterMainActivity) requireActivity();
        if (activity.mCurrentWifiSSID.equalsIgnoreCase(targetSSID)) {
            Log.d("AiWizard", "Network SSID equal!");
            if (mFlagWiFiBroken) {
                Log.d("AiWizard", "Sign in again");
                WiFiRouterUtils.getInstance().getTargetRouterDevice().signIn();
                mFlagWiFiBroken = false;
                if (mWiFiSnackbar != null && mWiFiSnackbar.isShown()) {
                    mWiFiSnackbar.dismiss();
                }
            }
        } else {
            mFlagWiFiBroken = true;
            showSnackbar();
            Log.d("AiWizard", "Network SSID not equal!");
        }
    }

    @Override
    public void onConnecting() {
        Log.d("AiWizard", "Callback onConnecting");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        // The view models come from the activity's provider, so they are shared with other pages
        // of the same activity.
        mViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiViewModel.class);
        mGetViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiGetViewModel.class);
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wifi_router_account_setup, container, false);
    }

    /**
     * Unregisters the Wi-Fi listener and dismisses the snackbar along with the view, since the
     * snackbar is anchored to mNextBtn.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((WiFiRouterMainActivity) requireActivity()).removeWiFiStateChangeListener(this);
        if (mWiFiSnackbar != null && mWiFiSnackbar.isShown()) {
            mWiFiSnackbar.dismiss();
            mWiFiSnackbar = null;
        }
    }

    @Override
    public void onDisconnected() {
        Log.d("AiWizard", "Callback onDisconnected");
        mFlagWiFiBroken = true;
        showSnackbar();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNextBtn.setOnClickListener((v) -> {
            if (mFlagWiFiBroken) {
                showSnackbar();
            } else {
                doConfirm();
            }
        });
        // The Wi-Fi listener is added only when bit 0x80 of the activity's current flag is clear;
        // removal in onDestroyView happens either way.
        if ((((WiFiRouterMainActivity) requireActivity()).getCurrentFlag() & 0x80) == 0) {
            ((WiFiRouterMainActivity) requireActivity()).addWiFiStateChangeListener(this);
        }

        mViewModel.getPlugAndPlayCaseLiveData().observe(getViewLifecycleOwner(), (isReady) -> {
            if (isReady != null) {
                mFlagPlugAndPlayCase = isReady;
            }
        });

        // Picking a saved config unchecks the default password box and fills the username and
        // password fields from it.
        mConfigViewModel.getSelectedConfig().observe(getViewLifecycleOwner(), (config) -> {
            if (config != null) {
                mDefCheckbox.setChecked(false);
                Objects.requireNonNull(mUsernameInputLayout.getEditText()).setText(config.getHttpUsername());
                Objects.requireNonNull(mPwdInputLayout.getEditText()).setText(config.getHttpPasswd());
            }
        });
    }

    /**
     * Enable and disable events change nothing here; only connect and disconnect update the broken
     * flag.
     */
    @Override
    public void onWiFiDisable() {
    }

    @Override
    public void onWiFiEnable() {
    }
}
