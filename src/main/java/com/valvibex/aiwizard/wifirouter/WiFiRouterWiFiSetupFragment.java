/*
 * Wi-Fi step of the router setup wizard: it prefills per-band SSID and password fields of the
 * inherited setup screen and writes the entered values into the current QIS profile's Wi-Fi JSON.
 * initSupportedValue reads the target router and profile to decide which bands and smart-connect
 * modes apply. onCreate binds an activity-scoped ConfigViewModel, whose selected config, observed
 * from onViewCreated, fills the fields. When the activity flag 0x200 is set, onViewStateRestored
 * refills them from the saved JSON instead. goNextStep merges the inputs into that JSON, sets flag
 * 512 on the activity and opens either the SDN step or the account step.
 */
package com.valvibex.aiwizard.wifirouter;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.settings.PwdChecker;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASLog;
import com.valvibex.aiwizard.WiFiSetupFragment2;
import com.valvibex.aiwizard.model.RouterConfigModel;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on fields inherited from WiFiSetupFragment2 (mRouter, band views, input layouts, flags),
 * and goNextStep casts mActivity to WiFiRouterMainActivity without checking.
 */
public class WiFiRouterWiFiSetupFragment extends WiFiSetupFragment2 {

    /**
     * Index passed to newInstance, read back from the arguments bundle in onCreate.
     */
    private int mSectionNumber;
    /**
     * Obtained from the activity's ViewModelProvider, so the same instance is shared with the
     * activity's other fragments.
     */
    private ConfigViewModel mConfigViewModel;
    /**
     * Last non-null config delivered by the observer in onViewCreated; the later band lookups in
     * that callback read it from here.
     */
    private RouterConfigModel selectedConfig;

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Use this instead of the constructor: the index travels in the arguments bundle, which the
     * framework keeps across fragment recreation, and onCreate reads it back with no null check on
     * getArguments.
     */
    public static WiFiRouterWiFiSetupFragment newInstance(int index) {
        WiFiRouterWiFiSetupFragment fragment = new WiFiRouterWiFiSetupFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Derives the band list and feature flags from WiFiRouterUtils' target device and current QIS
     * profile; goNextStep later reads the same fields to choose which JSON keys it writes.
     */
    @Override
    public void initSupportedValue() {
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        Log.d("k99", "wireless band : " + mRouter.wirelessBand.toString());
        Log.d("k99", "wireless band name : " + mRouter.wirelessBandName.toString());

        // current wireless band
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        // The band list used everywhere below comes from the profile; mRouter.wirelessBand is only
        // logged.
        mWirelessBandList = qisProfile.getWirelessBandList();

        mTcode = mRouter.territoryCode;
        mUtf8SSIDSupport = mRouter.utf8SsidSupport;
        mMainFHSupported = SdnView.isSdnSupported(mRouter);
        mWiFi7Supported = mRouter.wifi7Support > 0;

        mSmartConnectV2Support = mRouter.smartConnectV2Support;
        // V2 support implies smart-connect support, so goNextStep's non-v2 branch only sees
        // routers with the older flag alone.
        mSmartConnectSupport = mRouter.smartConnectSupport || mSmartConnectV2Support;

        // NOTE: get if router support separate 2.4G/5G.
        if (mSmartConnectSupport) {
            // Only assigned when smart connect is available; otherwise mSeparateSetup keeps
            // whatever value it already had.
            mSeparateSetup = mRouter.separateSetupSupport;
            Log.d("AiWizard", "mSeparateSetup : " + mSeparateSetup);
        }

        mShowDefaultConfig = mRouter.showDefaultConfig;
        Log.d("AiWizard", "WiFiRouterWiFiSetupFragment - mShowDefaultConfig : " + mShowDefaultConfig);

        // Password strength meters are shown unless PwdChecker.isKoreaRegion returns true for the
        // territory code.
        mShowStrengthView = !PwdChecker.isKoreaRegion(mTcode);

        qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        // 5g2 is dropped only when the profile reports UNII-4 enabled and the router marks 5g2
        // removable without requiring or retaining it; goNextStep then writes no 5g2 keys.
        if (qisProfile.isUnii4Enabled() && mRouter.fiveG2Removable
            && !mRouter.fiveG2Required && !mRouter.fiveG2Retained) {
            mWirelessBandList.remove("5g2");
        }

        // Clears mSeparateSetup and mSmartConnectSupport when no band is left;
        // mSmartConnectV2Support keeps the router's value, so goNextStep's v2 branch can still
        // run.
        if (mWirelessBandList.isEmpty()) {
            Log.d("AiWizard", "WiFiRouterWiFiSetupFragment - wireless band list empty");
            mSeparateSetup = false;
            mSmartConnectSupport = false;
        }

        Log.d("k99", "current wireless band name : " + mWirelessBandList.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set by newInstance; creating the fragment any other way makes this
        // line throw a NullPointerException.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // requireActivity throws if the fragment is not attached, which cannot happen during
        // onCreate.
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    @Override @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(2131559026, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Adds no state of its own beyond what the base class saves.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observing with the view lifecycle owner ties the observer to this view, so it is dropped
        // when the view is destroyed and registered again on the next onViewCreated.
        mConfigViewModel.getSelectedConfig().observe(getViewLifecycleOwner(), selectedConfig -> {
            if (selectedConfig != null) {
                this.selectedConfig = selectedConfig;
                // Configs are keyed by band name; each value pairs an SSID (first) with a
                // passphrase (second).
                Pair<String, String> pair = selectedConfig.getWiFiConfigs().get("2g1");

                // Unlike the bands below, the 2.4G pair is looked up before its view is checked.
                if (m24GView != null && pair != null) {
                    String ssid = pair.first;
                    String psk = pair.second;

                    EditText et = m24GSSIDInputLayout.getEditText();
                    Objects.requireNonNull(et);
                    et.setText(ssid);

                    et = m24GPwdInputLayout.getEditText();
                    Objects.requireNonNull(et);
                    et.setText(psk);

                    // mFlagInputField gives each band two bits: 2.4G bits 0-1, 5G1 bits 2-3, 5G2
                    // bits 4-5, 6G bits 6-7 and 6G2 bits 8-9; filling a band sets both of its
                    // bits.
                    mFlagInputField |= 0b00000011;
                    // Meter visibility follows the region rule set in initSupportedValue, and the
                    // meter is given the new passphrase directly.
                    m24GPwdStrengthView.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                    m24GPwdStrengthView.setPwd(psk);
                }

                if (m5G1View != null) {
                    pair = this.selectedConfig.getWiFiConfigs().get("5g1");

                    if (pair != null) {
                        String ssid = pair.first;
                        String psk = pair.second;

                        EditText et = m5G1SSIDInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(ssid);

                        et = m5G1PwdInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(psk);

                        mFlagInputField |= 0b00001100;
                        m5GPwdStrengthView.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                        m5GPwdStrengthView.setPwd(psk);
                    }
                }

                if (m5G2View != null) {
                    pair = this.selectedConfig.getWiFiConfigs().get("5g2");

                    if (pair != null) {
                        String ssid = pair.first;
                        String psk = pair.second;

                        EditText et = m5G2SSIDInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(ssid);

                        et = m5G2PwdInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(psk);

                        mFlagInputField |= 0b00110000;
                        m5G2PwdStrengthView.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                        m5G2PwdStrengthView.setPwd(psk);
                    }
                }

                if (m6GView != null) {
                    pair = this.selectedConfig.getWiFiConfigs().get("6g1");

                    if (pair != null) {
                        String ssid = pair.first;
                        String psk = pair.second;

                        EditText et = m6GSSIDInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(ssid);

                        et = m6GPwdInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(psk);

                        mFlagInputField |= 0b11000000;
                        m6GPwdStrengthView.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                        m6GPwdStrengthView.setPwd(psk);
                    }
                }

                if (m6G2ViewBinding != null) {
                    pair = this.selectedConfig.getWiFiConfigs().get("6g2");

                    if (pair != null) {
                        String ssid = pair.first;
                        String pwd = pair.second;

                        // The 6G2 band uses a view binding; its SSID goes into confirmInput, the
                        // same view goNextStep reads it from.
                        m6G2ViewBinding.confirmInput.setText(ssid);
                        m6G2ViewBinding.passwordInput.setText(pwd);

                        mFlagInputField |= 0b11_00000000;
                        m6G2ViewBinding.strengthView.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                        m6G2ViewBinding.strengthView.setPwd(pwd);
                    }
                }

                String smartConnectX = this.selectedConfig.getSmartConnectX();

                try {
                    // A value of "0" ticks the switch and any other number unticks it; a null or
                    // non-numeric value throws NumberFormatException, which is logged and leaves
                    // the switch unchanged.
                    int scx = Integer.parseInt(smartConnectX);
                    mSmartConnectSwitch.setChecked(scx == 0);
                } catch (NumberFormatException exception) {
                    Log.d("AiWizard", "WiFiRouterWiFiSetupFragment - onViewCreated - exception", exception);
                }
            }
        });
    }

    /**
     * Refills the fields from the Wi-Fi JSON that goNextStep stored in the QIS profile, but only
     * when the activity's flag has bit 0x200 set.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        int currentFlag = 0;

        if (mActivity instanceof WiFiRouterMainActivity) {
            currentFlag = ((WiFiRouterMainActivity) mActivity).getCurrentFlag();
        }

        // 0x200 is 512, the value goNextStep passes to setFlag before leaving this step; if
        // mActivity is not a WiFiRouterMainActivity the flag stays 0 and nothing is restored.
        boolean isBack = (currentFlag & 0x200) != 0;

        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        // An empty JSON string is skipped before parsing, so a profile with no saved Wi-Fi config
        // never reaches the JSONException path.
        if (isBack && qisProfile != null && !qisProfile.getWiFiConfigJson().isEmpty()) {

            try {
                JSONObject profJson = new JSONObject(qisProfile.getWiFiConfigJson());

                // Empty defaults plus the isEmpty checks mean a missing or empty key leaves that
                // field's text untouched; e.g. {"2g1_ssid":"Home"} sets only the 2.4G SSID.
                String ssid = profJson.optString("2g1_ssid", "");
                String pwd = profJson.optString("2g1_wpa_psk", "");

                if (!ssid.isEmpty()) {
                    EditText et = m24GSSIDInputLayout.getEditText();
                    Objects.requireNonNull(et);
                    et.setText(ssid);
                }

                if (!pwd.isEmpty()) {
                    EditText et = m24GPwdInputLayout.getEditText();
                    Objects.requireNonNull(et);
                    et.setText(pwd);
                }

                // Bands other than 2.4G are filled only when their views exist.
                if (m5G1View != null) {
                    ssid = profJson.optString("5g1_ssid", "");
                    pwd = profJson.optString("5g1_wpa_psk", "");

                    if (!ssid.isEmpty()) {
                        EditText et = m5G1SSIDInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(ssid);
                    }

                    if (!pwd.isEmpty()) {
                        EditText et = m5G1PwdInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(pwd);
                    }
                }

                if (m5G2View != null) {
                    ssid = profJson.optString("5g2_ssid", "");
                    pwd = profJson.optString("5g2_wpa_psk", "");

                    if (!ssid.isEmpty()) {
                        EditText et = m5G2SSIDInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(ssid);
                    }

                    if (!pwd.isEmpty()) {
                        EditText et = m5G2PwdInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(pwd);
                    }
                }

                if (m6GView != null) {
                    ssid = profJson.optString("6g1_ssid", "");
                    pwd = profJson.optString("6g1_wpa_psk", "");

                    if (!ssid.isEmpty()) {
                        EditText et = m6GSSIDInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(ssid);
                    }

                    if (!pwd.isEmpty()) {
                        EditText et = m6GPwdInputLayout.getEditText();
                        Objects.requireNonNull(et);
                        et.setText(pwd);
                    }
                }

                if (m6G2ViewBinding != null) {
                    ssid = profJson.optString("6g2_ssid", "");
                    pwd = profJson.optString("6g2_wpa_psk", "");

                    if (!ssid.isEmpty()) {
                        m6G2ViewBinding.confirmInput.setText(ssid);
                    }

                    if (!pwd.isEmpty()) {
                        m6G2ViewBinding.passwordInput.setText(pwd);
                    }
                }

            } catch (JSONException exception) {
                // Only the JSONObject constructor can throw here, so malformed JSON leaves every
                // field as it was and is just logged.
                ASLog.debugWithThrowable("AiWizard", "WiFiSetupFragment2 - onViewStateRestored - exception", exception);
            }
        }
    }

    /**
     * Starts from the profile's existing Wi-Fi JSON so keys set elsewhere survive, overwrites this
     * step's keys, saves the result and navigates; an empty or malformed stored string fails to
     * parse and ends in the cancel dialog below.
     */
    @Override
    public void goNextStep() {

        try {
            JSONObject uiJson;

            uiJson = new JSONObject(WiFiRouterUtils.getInstance().getCurrentQISProfile().getWiFiConfigJson());

            if (mSmartConnectV2Support) {
                // V2 smart connect: "0" for separate setup, "1" for combined.
                uiJson.put("smart_connect_x", (mSeparateSetup) ? "0" : "1");

                if (!mSeparateSetup) {
                    // Bitmask of bands joined under smart connect: bit 0 always, bit 1 for 5g1,
                    // bit 2 for 5g2; e.g. bands [2g1, 5g1, 5g2] give 0b111, sent as "7", and [2g1,
                    // 5g2] give 0b101, sent as "5".
                    int v = 0;

                    if (mWirelessBandList.contains("5g1")) {
                        v = 0b011;
                    } else {
                        v = 0b001;
                    }

                    if (mWirelessBandList.contains("5g2")) {
                        v |= 0b100;
                    }

                    ASLog.debug("k99", "smart_connect_selif_x : " + v);
                    uiJson.put("smart_connect_selif_x", String.valueOf(v));
                }
            } else {
                if (mSmartConnectSupport) {
                    // Older smart connect writes "3" instead of "1" for combined setup when the
                    // router has a 6g1 band.
                    if (mWirelessBandList.contains("6g1")) {
                        uiJson.put("smart_connect_x", (mSeparateSetup) ? "0" : "3");
                    } else {
                        uiJson.put("smart_connect_x", (mSeparateSetup) ? "0" : "1");
                    }
                }
            }

            // The 2.4G keys are written whether or not the band list contains 2g1.
            String ssid = m24GSSIDInputLayout.getEditText().getText().toString();
            String pwd = m24GPwdInputLayout.getEditText().getText().toString();

            uiJson.put("2g1_ssid", ssid);
            uiJson.put("2g1_auth_mode_x", "psk2");
            uiJson.put("2g1_crypto", "aes");
            uiJson.put("2g1_wpa_psk", pwd);

            if (mWirelessBandList.contains("5g1")) {
                // With smart connect the 2.4G SSID and password are reused
                if (!mSmartConnectSupport || mSeparateSetup) {
                    ssid = m5G1SSIDInputLayout.getEditText().getText().toString();
                    pwd = m5G1PwdInputLayout.getEditText().getText().toString();
                }

                uiJson.put("5g1_ssid", ssid);
                uiJson.put("5g1_auth_mode_x", "psk2");
                uiJson.put("5g1_crypto", "aes");
                uiJson.put("5g1_wpa_psk", pwd);
            }

            // In combined mode ssid and pwd still carry the 2.4G values through the 5g1 block, so
            // 5g2 receives them too.
            if (mWirelessBandList.contains("5g2")) {
                if (!mSmartConnectSupport || mSeparateSetup) {
                    ssid = m5G2SSIDInputLayout.getEditText().getText().toString();
                    pwd = m5G2PwdInputLayout.getEditText().getText().toString();
                }

                uiJson.put("5g2_ssid", ssid);
                uiJson.put("5g2_wpa_psk", pwd);
                uiJson.put("5g2_crypto", "aes");
                uiJson.put("5g2_auth_mode_x", "psk2");
            }

            // 6 GHz bands always read their own fields, even under smart connect, and use auth
            // mode sae rather than psk2.
            if (mWirelessBandList.contains("6g1")) {
                ssid = m6GSSIDInputLayout.getEditText().getText().toString();
                pwd = m6GPwdInputLayout.getEditText().getText().toString();

                uiJson.put("6g1_ssid", ssid);
                uiJson.put("6g1_wpa_psk", pwd);
                uiJson.put("6g1_crypto", "aes");
                uiJson.put("6g1_auth_mode_x", "sae");
            }

            if (mWirelessBandList.contains("6g2")) {
                ssid = m6G2ViewBinding.confirmInput.getText().toString();
                pwd = m6G2ViewBinding.passwordInput.getText().toString();

                uiJson.put("6g2_ssid", ssid);
                uiJson.put("6g2_wpa_psk", pwd);
                uiJson.put("6g2_crypto", "aes");
                uiJson.put("6g2_auth_mode_x", "sae");
            }

            // fh_ap_enabled is forced to "0" for separate setup or when 6g1 exists; otherwise it
            // is copied from the profile only if the profile has a value.
            if (mRouter.fhApSupport > 0 && mSmartConnectSupport) {
                ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

                if (mSeparateSetup || mWirelessBandList.contains("6g1")) {
                    uiJson.put("fh_ap_enabled", "0");
                } else {
                    if (!profile.getFhApEnabled().isEmpty()) {
                        uiJson.put("fh_ap_enabled", profile.getFhApEnabled());
                    }
                }

                // optString falls back to the profile value when uiJson lacks fh_ap_enabled.
                // Example: combined setup, no 6g1, profile value "0", smart_connect_x "1" and
                // UNII-4 enabled give acs_unii4 "1"; smart_connect_x "3" or fh_ap_enabled "1" adds
                // nothing.
                String smartConn = uiJson.optString("smart_connect_x", "");
                String fhApEnabled = uiJson.optString("fh_ap_enabled", profile.getFhApEnabled());

                if (profile.isUnii4Enabled()
                    && !mSeparateSetup && smartConn.equalsIgnoreCase("1") && fhApEnabled.equalsIgnoreCase("0")) {
                    uiJson.put("acs_unii4", "1");
                }
            }

            // Wi-Fi 7 workaround for older firmware builds
            if (mWiFi7Supported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Exact string matches: only those two fwVersion values, together with fwBuildNo
                // "102", go on to the build-number check.
                boolean bootloader = mRouter.fwVersion.equals("3.0.0.6")
                    || mRouter.fwVersion.equals("9.0.0.6");
                boolean vendorId = mRouter.fwBuildNo.equals("102");

                if (bootloader && vendorId) {
                    try {
                        // fwExtendNo is cut at the first hyphen and parsed: "32881-abc" gives
                        // 32881, below 32882, so the workaround applies, while "32882-abc" does
                        // not; a non-numeric prefix throws NumberFormatException, which is logged
                        // and skips it.
                        String pureRouterVersion = mRouter.fwExtendNo.split("-")[0];
                        int v = Integer.parseInt(pureRouterVersion);

                        if (v < 32882) {
                            Log.d("AiWizard", "WiFiRouterWiFiSetupFragment - Wi-Fi 7 workaround!");

                            // uiJson sets 11be to "0" for 2g1 and each present 5 GHz band, while
                            // w7Object records "1" for the same keys; the flag and that JSON
                            // string are kept on mRouter, not in the profile.
                            JSONObject w7Object = new JSONObject();
                            uiJson.put("2g1_11be", "0");
                            w7Object.put("2g1_11be", "1");

                            if (mWirelessBandList.contains("5g1")) {
                                uiJson.put("5g1_11be", "0");
                                w7Object.put("5g1_11be", "1");
                            }

                            if (mWirelessBandList.contains("5g2")) {
                                uiJson.put("5g2_11be", "0");
                                w7Object.put("5g2_11be", "1");
                            }

                            mRouter.wifi7WorkaroundEnabled = true;
                            mRouter.wifi7WorkaroundConfig = w7Object.toString();
                        }
                    } catch (NumberFormatException exception) {
                        Log.d("AiWizard", "WiFiRouterWiFiSetupFragment - Wi-Fi 7 workaround exception.", exception);
                    }
                }
            }

            // Saved before navigating, so the next step and a later return here through
            // onViewStateRestored both read these values.
            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWiFiConfigJson(uiJson.toString());

            ((WiFiRouterMainActivity) mActivity).setFlag(512);

            // Business routers with SDN support and an sdnCount of zero or less go to the SDN
            // step; all others go to account setup.
            if (((WiFiRouterMainActivity) mActivity).isBusinessRouter
                && mRouter.sdnSupport >= 1 && mRouter.sdnCount <= 0) {
                ((WiFiRouterMainActivity) mActivity)
                    .goNextFragment(WiFiRouterSDNRWDFragment.newInstance(1, ""),
                        WiFiRouterSDNRWDFragment.class.getName());
            } else {
                ((WiFiRouterMainActivity) mActivity)
                    .goNextFragment(WiFiRouterAccountSetupFragment.newInstance(1),
                        WiFiRouterAccountSetupFragment.class.getName());
            }

        } catch (JSONException exception) {
            ASLog.debugWithThrowable("AiWizard", "WiFiSetupFragment2 - goNextStep - exception.", exception);

            // The dialog's only button releases the activity's network callback and cancels the
            // whole setup process.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(2132019653);
            builder.setMessage(2132020641);
            builder.setPositiveButton(2132018179, (dialogInterface, i) -> {
                ((WiFiRouterMainActivity) mActivity).releaseNetworkCallback();
                ((WiFiRouterMainActivity) mActivity).cancelSetupProcess();
            });
            builder.show();
        }
    }
}
