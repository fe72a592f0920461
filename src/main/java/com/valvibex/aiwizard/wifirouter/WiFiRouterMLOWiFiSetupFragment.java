/*
 * Sets one Wi-Fi name and password for every band the router supports, and picks the next setup
 * page. initSupportedValue reads the target device for territory code, UTF-8 SSID support, whether
 * SDN setup is still needed, whether defaults are shown, and whether an IoT network applies.
 * onViewCreated can prefill the main fields from the device's "2g1" radio, and again from any
 * config chosen in the activity-scoped ConfigViewModel. goNextStep writes per-band SSID, password,
 * auth mode and cipher plus a band mask into the profile's Wi-Fi config JSON, stores the IoT name
 * and password, and then opens the SDN page, the IoT Wi-Fi page or the account page, in that order
 * of priority.
 */
package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.ASRouterWlSettingV2;
import com.teltario.aihome.commonui.WiFiSetupMLOBaseFragment;
import com.teltario.aihome.dialogBottomSheet.LocalInfoDialog;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASRouterWireless;
import com.valvibex.aiwizard.model.RouterConfigModel;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiRouterMLOWiFiSetupFragment extends WiFiSetupMLOBaseFragment {
    /**
     * True only for a business router that has SDN capability and no SDN configured yet; it takes
     * priority in goNextStep.
     */
    private boolean mNeedToSetupSDN = false;
    /**
     * Taken from the device; it turns on the hint text and the prefill from the device's "2g1"
     * radio.
     */
    private boolean mShowDefaultConfig = false;
    /**
     * Set when SDN is supported and never reset here; it routes to the IoT page unless SDN setup
     * comes first.
     */
    private boolean mShowIoTWiFiSetupNextPage = false;

    private ConfigViewModel mConfigViewModel;
    /**
     * Holds the last non-null config delivered by the observer.
     */
    private RouterConfigModel selectedConfig;

    @Override
    public void goNextStep() {

        try {
            ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
            // Builds on the existing profile JSON, so keys not set below are kept; malformed JSON
            // throws, and no navigation happens.
            JSONObject wifiConfig = new JSONObject(profile.getWiFiConfigJson());
            // always enable band steering
            wifiConfig.put("smart_connect_x", "1");

            // Each supported band's bandToMask value is ORed into this, and the result is stored
            // as a decimal string in smart_connect_selif_x.
            int wifiBandSelifMask = 0;
            String ssid = mMainNetworkViewBinding.confirmInput.getText().toString();
            String password = mMainNetworkViewBinding.passwordInput.getText().toString();
            ArrayList<String> supportedBands = profile.getWirelessBandList();
            // For a band string such as "2g1", this writes "2g1_ssid", "2g1_wpa_psk",
            // "2g1_auth_mode_x" and "2g1_crypto", all with the same SSID and password.
            for (String band:supportedBands) {
                wifiBandSelifMask |= ASRouterWlSettingV2.bandToMask(band);
                wifiConfig.put(band + "_ssid", ssid);
                wifiConfig.put(band + "_wpa_psk", password);

                // The 2G, 5G and 5G2 bands use mixed psk2sae unless the device reports custom
                // firmware support, in which case they use sae; every other band always uses sae.
                if(band.equals(ASDevice.WL_BAND_2G) || band.equals(ASDevice.WL_BAND_5G) || band.equals(ASDevice.WL_BAND_5G2)) {
                    ASDevice currentDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
                    if(currentDevice != null && SdnView.isCustomFirmwareSupported(currentDevice.modelName, currentDevice.productId)) {
                        ASLog.debug("qisdev", "Need to use wpa3 for ZenWiFi_BQ16_Pro and ZenWiFi_BE30000 to avoid RE OB issue. band = " + band);
                        wifiConfig.put(band + "_auth_mode_x", "sae");
                    } else {
                        wifiConfig.put(band + "_auth_mode_x", "psk2sae");
                    }
                } else {
                    wifiConfig.put(band + "_auth_mode_x", "sae");
                }
                wifiConfig.put(band + "_crypto", "aes+gcmp256");
            }

            wifiConfig.put("smart_connect_selif_x", String.valueOf(wifiBandSelifMask));
            profile.setWiFiConfigJson(wifiConfig.toString());

            // Runs only when the IoT input view is bound; its SSID and password are stored as a
            // small JSON object with keys sdn_name and sdn_pwd.
            if(mIoTNetworkViewBinding != null) {
                String confirmSsid = mIoTNetworkViewBinding.confirmInput.getText().toString();
                String confirmPassword = mIoTNetworkViewBinding.passwordInput.getText().toString();
                JSONObject iotConfig = new JSONObject();
                iotConfig.put("sdn_name", confirmSsid);
                iotConfig.put("sdn_pwd", confirmPassword);
                profile.setLegacyIoTConfig(iotConfig.toString());
            }

            if(mNeedToSetupSDN) {
                ((WiFiRouterMainActivity)requireActivity()).goNextFragment(WiFiRouterSDNRWDFragment.newInstance(1, ""), WiFiRouterSDNRWDFragment.class.getName());
            } else if(mShowIoTWiFiSetupNextPage) {
                ((WiFiRouterMainActivity)requireActivity()).goNextFragment(WiFiRouterIoTWiFiSetupFragment.newInstance(ssid, password), WiFiRouterIoTWiFiSetupFragment.class.getName());
            } else {
                ((WiFiRouterMainActivity)requireActivity()).goNextFragment(WiFiRouterAccountSetupFragment.newInstance(1), WiFiRouterAccountSetupFragment.class.getName());
            }
        } catch (JSONException e) {
            // On a JSON error the user stays on this page, and the profile may already hold the
            // partial Wi-Fi config written before the failure.
            Log.d("AiWizard", "WiFiRouterMLOWiFiSetupFragment - goNextStep - exception", e);
        }
    }

    @Override
    public void initSupportedValue() {
        ASDevice currentDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        if(currentDevice != null) {
            mTcode = currentDevice.territoryCode;
            mUtf8SSIDSupport = currentDevice.utf8SsidSupport;
            // Needs all three conditions: the business router flag, sdnCapability above zero, and
            // an sdnCount of zero or less.
            mNeedToSetupSDN = ((WiFiRouterMainActivity)requireActivity()).isBusinessRouter && currentDevice.sdnCapability > 0 && currentDevice.sdnCount <= 0;
            mShowDefaultConfig = currentDevice.showDefaultConfig;
        } else {
            // Fallback when there is no target device; mShowDefaultConfig keeps its false default.
            mTcode = "US/01";
            mUtf8SSIDSupport = false;
            mNeedToSetupSDN = false;
        }

        // Reset first so that the IoT network shows only when SDN is supported for this device.
        hasIoTNetwork = false;
        if(SdnView.isSdnSupported(currentDevice)) {
            hasIoTNetwork = true;
            mShowIoTWiFiSetupNextPage = true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mShowDefaultConfig) {
            mViewBinding.hintText.setVisibility(View.VISIBLE);
            // Replaces the "%@" placeholder in one string resource with the text of another.
            String defaultSettingsText = getString(2132018954).replace("%@", getString(2132020267));
            mViewBinding.hintText.setText(defaultSettingsText);
            mViewBinding.hintText.setOnClickListener(v -> {
                FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                // Removes any dialog already showing under the same tag so only one is open, and
                // the back-stack entry lets Back dismiss it.
                Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag(LocalInfoDialog.class.getSimpleName());
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                LocalInfoDialog.newInstance(2).show(ft, LocalInfoDialog.class.getSimpleName());
            });
        }

        ASDevice device = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        if(device != null && mShowDefaultConfig) {
            // Uses the first entry whose bandType or bandAlias equals "2g1" ignoring case; break
            // stops at that match.
            for(ASRouterWireless wireless: (List<ASRouterWireless>) device.wirelessList) {
                if(wireless.bandType.equalsIgnoreCase("2g1") || wireless.bandAlias.equalsIgnoreCase("2g1")) {
                    mMainNetworkViewBinding.confirmInput.setText(wireless.ssid);
                    mMainNetworkViewBinding.passwordInput.setText(wireless.wpaPsk);

                    mFlagInputField |= 3; // mark input fields as filled
                    mMainNetworkViewBinding.strengthView.setVisibility(View.VISIBLE);// show password control
                    mMainNetworkViewBinding.strengthView.setPwd(wireless.wpaPsk);

                    syncSSID(wireless.ssid);
                    break;
                }
            }
        }

        // Can arrive after the device prefill above and then overwrite the main fields with the
        // chosen config.
        mConfigViewModel.getSelectedConfig().observe(getViewLifecycleOwner(), routerConfig -> {

            if (routerConfig != null) {
                selectedConfig = routerConfig;

                // Only the "2g1" entry is read, with first as the SSID and second as the password;
                // if it is missing, the fields stay as they are.
                Pair<String, String> default24gConf = (Pair<String, String>) routerConfig.getWiFiConfigs().get("2g1");
                if (default24gConf != null) {
                    String mSsid = default24gConf.first;
                    String mPwd = default24gConf.second;
                    mMainNetworkViewBinding.confirmInput.setText(mSsid);
                    mMainNetworkViewBinding.passwordInput.setText(mPwd);
                    mFlagInputField |= 3; // mark input fields as filled
                    mMainNetworkViewBinding.strengthView.setVisibility(View.VISIBLE);// show password control
                    mMainNetworkViewBinding.strengthView.setPwd(mPwd);
                    syncSSID(mSsid);
                }
            }
        });
        // Runs after the synchronous prefill above; values from the observer may arrive later.
        prepareApplyBtn();
    }
}
