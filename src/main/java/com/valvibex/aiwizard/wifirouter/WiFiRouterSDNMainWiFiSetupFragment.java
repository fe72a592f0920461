/*
 * Drives the main Wi-Fi step of a router setup wizard. It shows an SSID and password pair for 2.4
 * GHz and for each extra band (5G-1, 5G-2, 6G-1, 6G-2) in the current QIS profile's band list,
 * prefilled from router defaults when enabled and then from the activity-shared selected config.
 * Each time the selected config is emitted, the observer reads router capabilities, builds the
 * band views and computes the bitmask of fields that must be valid. Two text watchers keep a
 * matching mask of valid fields, mirror 2.4 GHz SSID and password edits into the other bands, and
 * re-evaluate the apply button. Confirming checks password strength, writes SSIDs, passwords and
 * security modes into the profile's Wi-Fi JSON, and routes the activity to the SDN, account or IoT
 * step.
 */
package com.valvibex.aiwizard.wifirouter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.ASRouterWlSettingV2;
import com.teltario.aihome.databinding.FragmentQisSdnMainWifiSetupBinding;
import com.teltario.aihome.dialogBottomSheet.LocalInfoDialog;
import com.teltario.aihome.settings.PwdChecker;
import com.teltario.aihome.settings.PwdStrengthView;
import com.teltario.aihome.util.TextInputLayoutUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASRouterWireless;
import com.valvibex.aiwizard.model.RouterConfigModel;
import com.valvibex.aiwizard.viewmodel.ConfigViewModel;

import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be WiFiRouterMainActivity, since requireActivity() is cast to that type
 * for the business-router check, navigation and cancelling setup.
 */
public class WiFiRouterSDNMainWiFiSetupFragment extends Fragment {

    /**
     * One bit per input field, SSID then password for each band, so the whole form's state fits in
     * one int; e.g. 2.4 GHz and 5G-1 both valid is 0x01|0x02|0x04|0x08 = 0x0F.
     */
    private static final int FLAG_24G_SSID = 0x01;
    private static final int FLAG_24G_PWD = 0x02;
    private static final int FLAG_5G1_SSID = 0x04;
    private static final int FLAG_5G1_PWD = 0x08;
    private static final int FLAG_5G2_SSID = 0x10;
    private static final int FLAG_5G2_PWD = 0x20;
    private static final int FLAG_6G1_SSID = 0x40;
    private static final int FLAG_6G1_PWD = 0x80;
    private static final int FLAG_6G2_SSID = 0x100;
    private static final int FLAG_6G2_PWD = 0x200;
    /**
     * Bits of fields whose current content counts as valid. They are set directly when a field is
     * prefilled (before its watcher is attached) and are updated by mInputWatcher on every edit
     * after that.
     */
    private int mFlagInputField = 0;
    /**
     * Bits that must all be set to enable apply: the 2.4 GHz pair plus the pair of every band
     * found in the band list, built in the config observer.
     */
    private int mFlagTotalInputCheck;

    // model
    private ConfigViewModel mConfigViewModel;
    /**
     * Target router from WiFiRouterUtils; source of capability flags, the territory code and the
     * default per-band SSIDs and keys.
     */
    private ASDevice mRouter;

    private FragmentQisSdnMainWifiSetupBinding mViewBinding;

    /**
     * Latest config from the shared view model; when null, only router defaults (if shown) fill
     * the fields.
     */
    private RouterConfigModel selectedConfig;
    private String mTcode;
    private boolean mUtf8SSIDSupport;
    /**
     * Band names from the current QIS profile, e.g. 2g1, 5g1, 6g1. Its size decides whether the
     * 2.4 GHz password is mirrored, and its entries feed the smart-connect band mask.
     */
    private List<String> mWirelessBandList;

    /**
     * True when each band gets its own SSID and password. It follows the smart-connect switch and
     * is sent as smart_connect_x 0 (separate) or 1 (shared).
     */
    private boolean mSeparateSetup;
    private boolean mSmartConnectSupport;
    private boolean mSmartConnectV2Support;
    private boolean mShowStrengthView;
    private boolean mShowDefaultConfig;
    /**
     * Set when the host is a business router with SDN support and no SDN configs yet; goNextStep
     * repeats the same test inline.
     */
    private boolean mNeedToSetupSDN;

    /**
     * Which extra bands the profile lists; 2.4 GHz is assumed and has no flag. Each one gates that
     * band's views, flags, watchers and JSON keys.
     */
    private boolean has5G1 = false;
    private boolean has5G2 = false;
    private boolean has6G1 = false;
    private boolean has6G2 = false;

    /**
     * Public no-argument constructor lets the framework re-create the fragment after a
     * configuration change or process restart.
     */
    public WiFiRouterSDNMainWiFiSetupFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root view itself.
        mViewBinding = FragmentQisSdnMainWifiSetupBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on mConfigViewModel being set in onCreate, which runs before onViewCreated. The
        // screen is rebuilt on each emission and observed with the view lifecycle owner, so
        // callbacks stop once the view is destroyed.
        mConfigViewModel.getSelectedConfig().observe(getViewLifecycleOwner(), it -> {
            selectedConfig = it;

            // Must run first: it sets mRouter, the smart-connect state and the has5G1..has6G2
            // flags that every later init step reads.
            initSupportedValue();

            if (mSmartConnectSupport) {
                initSmartConnectView();
            } else {
                mViewBinding.smartConnectLayout.setVisibility(View.GONE);
            }

            // A saved smart_connect_x overrides the router's separate-setup default: 0 checks the
            // switch (separate networks), any other number unchecks it, and a non-numeric value is
            // only logged. If the switch listener is attached and the state changes, this call
            // also updates mSeparateSetup and band visibility.
            if (selectedConfig != null) {
                String smartConnect     = selectedConfig.getSmartConnectX();
                try {
                    int smartConnectInt = Integer.parseInt(smartConnect);
                    mViewBinding.separateSetupSwitch.setChecked(smartConnectInt == 0);
                } catch (NumberFormatException e) {
                    Log.d("AiWizard", "WiFiRouterSDNMainWiFiSetupFragment - onViewCreated - exception", e);
                }
            }

            // 2.4 GHz is set up before the other bands because their default-config step compares
            // router SSIDs against the 2.4 GHz field text.
            initWiFi24GView();
            // The required mask starts with the 2.4 GHz pair and grows by each band present; e.g.
            // bands 2g1, 5g1 and 6g1 give 0x03|0x0C|0xC0 = 0xCF.
            mFlagTotalInputCheck = FLAG_24G_SSID | FLAG_24G_PWD;

            if (has5G1) {
                initWiFi5G1View();
                mFlagTotalInputCheck |= FLAG_5G1_SSID | FLAG_5G1_PWD;
            }
            if (has5G2) {
                initWiFi5G2View();
                mFlagTotalInputCheck |= FLAG_5G2_SSID | FLAG_5G2_PWD;
            }
            if (has6G1) {
                initWiFi6G1View();
                mFlagTotalInputCheck |= FLAG_6G1_SSID | FLAG_6G1_PWD;
            }
            if (has6G2) {
                initWiFi6G2View();
                mFlagTotalInputCheck |= FLAG_6G2_SSID | FLAG_6G2_PWD;
            }
            initToggleView();
            initApplyBtn();
            // Evaluated once after all prefilled flags are in place, so a fully prefilled form
            // starts with apply enabled.
            prepareApplyBtn();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this fragment gets the same ConfigViewModel instance, and
        // thus the same selected config, as other fragments of that activity.
        mConfigViewModel = new ViewModelProvider(requireActivity()).get(ConfigViewModel.class);
    }

    private void initApplyBtn() {
        // The button only calls doConfirm, which itself returns early while the button is
        // disabled.
        mViewBinding.applyBtn.setOnClickListener(v -> doConfirm());
    }

    /**
     * Wires the smart-connect switch. It shows the per-band blocks only in separate mode, seeds
     * empty band SSIDs from the 2.4 GHz one and swaps the 2.4 GHz hints. It also decides whether
     * Done on the 2.4 GHz password confirms the form or Next moves on.
     */
    private void initSmartConnectView() {
        mViewBinding.separateSetupSwitch.setChecked(mSeparateSetup);

        mViewBinding.separateSetupSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Log.d("m42", "initSmartConnectView: setOnCheckedChangeListener " + isChecked);
            mSeparateSetup  = isChecked;
            // Read once per toggle and used as the base for every suffixed band SSID below.
            String ssid     = mViewBinding.ssid24GEditText.getText().toString();

            if (has5G1) {
                mViewBinding.wifi5G1Layout.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                mViewBinding.pwdStrength5G1.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                // The strength meter stays hidden for an empty password even in separate mode.
                if (mViewBinding.password5G1EditText.getText().toString().isEmpty()) {
                    mViewBinding.pwdStrength5G1.setVisibility(View.GONE);
                }

                if (mSeparateSetup) {
                    String input5GSSID  = mViewBinding.ssid5G1EditText.getText().toString();
                    // Fills only an empty band SSID, and only when 2.4 GHz has text; e.g. 2.4 GHz
                    // Home with 5G-2 present gives Home_5G-1, without it Home_5G. A band SSID that
                    // already has text is kept.
                    if (input5GSSID.isEmpty() && !ssid.isEmpty()) {
                        String newSSID  = has5G2 ? ssid + "_5G-1" : ssid + "_5G";
                        mViewBinding.ssid5G1EditText.setText(newSSID);
                    }
                }
            }

            if (has5G2) {
                mViewBinding.wifi5G2Layout.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                mViewBinding.pwdStrength5G2.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                if (mViewBinding.password5G2EditText.getText().toString().isEmpty()) {
                    mViewBinding.pwdStrength5G2.setVisibility(View.GONE);
                }

                if (mSeparateSetup) {
                    String input5GSSID  = mViewBinding.ssid5G2EditText.getText().toString();
                    if (input5GSSID.isEmpty() && !ssid.isEmpty()) {
                        String newSSID  = ssid + "_5G-2";
                        mViewBinding.ssid5G2EditText.setText(newSSID);
                    }
                }
            }

            if (has6G1) {
                mViewBinding.wifi6G1Layout.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                mViewBinding.pwdStrength6G1.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                if (mViewBinding.password6G1EditText.getText().toString().isEmpty()) {
                    mViewBinding.pwdStrength6G1.setVisibility(View.GONE);
                }

                if (mSeparateSetup) {
                    String input6GSSID  = mViewBinding.ssid6G1EditText.getText().toString();
                    if (input6GSSID.isEmpty() && !ssid.isEmpty()) {
                        String newSSID  = has6G2 ? ssid + "_6G-1" : ssid + "_6G";
                        mViewBinding.ssid6G1EditText.setText(newSSID);
                    }
                }
            }

            if (has6G2) {
                mViewBinding.wifi6G2Layout.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                mViewBinding.pwdStrength6G2.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                if (mViewBinding.password6G2EditText.getText().toString().isEmpty()) {
                    mViewBinding.pwdStrength6G2.setVisibility(View.GONE);
                }

                if (mSeparateSetup) {
                    String input6GSSID  = mViewBinding.ssid6G2EditText.getText().toString();
                    if (input6GSSID.isEmpty() && !ssid.isEmpty()) {
                        String newSSID  = ssid + "_6G-2";
                        mViewBinding.ssid6G2EditText.setText(newSSID);
                    }
                }
            }

            // In separate mode the 2.4 GHz password no longer ends the form, so its IME action
            // becomes Next and the Done handler is removed. In shared mode it is the last visible
            // field, and Done hides the keyboard and confirms.
            if (mSeparateSetup) {
                mViewBinding.ssid24GLayout.setHint(2132021112);
                mViewBinding.password24GLayout.setHint(2132021113);

                mViewBinding.password24GEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                mViewBinding.password24GEditText.setOnEditorActionListener(null);
            } else {
                mViewBinding.ssid24GLayout.setHint(2132021150);
                mViewBinding.password24GLayout.setHint(2132021155);

                mViewBinding.password24GEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mViewBinding.password24GEditText.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        //  Hide keyboard
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        doConfirm();
                        return true;
                    }
                    return false;
                });
            }

            // The required bits differ between shared and separate mode, so the apply state is
            // re-evaluated after every toggle.
            prepareApplyBtn();
        });
    }

    /**
     * Copies router capabilities and the band list into fields. Separate setup is taken from the
     * router only when smart connect (v1 or v2) is supported; otherwise mSeparateSetup keeps its
     * current value, which is false on a fresh instance.
     */
    private void initSupportedValue() {
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        mSmartConnectV2Support  = mRouter.smartConnectV2Support;
        mSmartConnectSupport    = mRouter.smartConnectSupport || mSmartConnectV2Support;
        if (mSmartConnectSupport) {
            mSeparateSetup = mRouter.separateSetup;
            Log.d("AiWizard", "WiFiRouterSDNMainWiFiSetupFragment: Separate setup : " + mSeparateSetup);
        }

        mTcode                  = mRouter.territoryCode;
        mUtf8SSIDSupport        = mRouter.utf8SsidSupport;
        mNeedToSetupSDN         = ((WiFiRouterMainActivity) requireActivity()).isBusinessRouter && mRouter.sdnSupport > 0 && mRouter.sdnConfigCount <= 0;
        mShowDefaultConfig      = mRouter.showDefaultConfig;
        // Strength meters are turned off wherever PwdChecker.isKoreaRegion reports true for the
        // territory code.
        mShowStrengthView       = !PwdChecker.isKoreaRegion(mTcode);

        mWirelessBandList = WiFiRouterUtils.getInstance().getCurrentQISProfile().getWirelessBandList();
        // An empty band list turns off both smart connect and separate mode, and the loop below
        // then sets no band flag.
        if (mWirelessBandList.isEmpty()) {
            Log.d("AiWizard", "WiFiRouterSDNMainWiFiSetupFragment: initSupportedValue: wireless band list is empty.");

            mSeparateSetup      = false;
            mSmartConnectSupport  = false;
        }

        // Matching is case-insensitive; names other than 5g1, 5g2, 6g1 and 6g2 (such as 2g1) set
        // no flag.
        for (String band : mWirelessBandList) {
            if (band.equalsIgnoreCase("5g1")) {
                has5G1 = true;
            } else if (band.equalsIgnoreCase("5g2")) {
                has5G2 = true;
            } else if (band.equalsIgnoreCase("6g1")) {
                has6G1 = true;
            } else if (band.equalsIgnoreCase("6g2")) {
                has6G2 = true;
            }
        }
    }

    /**
     * Shows a tappable info line only when the router's default config is shown; its text is a
     * string resource whose %@ placeholder is filled with another resource.
     */
    private void initToggleView() {
        mViewBinding.defaultConfigInfo.setVisibility(mShowDefaultConfig ? View.VISIBLE : View.GONE);
        if (mShowDefaultConfig) {
            String title = getString(2132018954).replace("%@", getString(2132020267));
            mViewBinding.defaultConfigInfo.setText(title);
            mViewBinding.defaultConfigInfo.setOnClickListener(v -> {
                // Any LocalInfoDialog already present under the same tag is removed in the same
                // transaction, so repeated taps do not stack dialogs. Adding to the back stack
                // lets Back pop the dialog.
                FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev     = requireActivity().getSupportFragmentManager().findFragmentByTag(LocalInfoDialog.class.getSimpleName());
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                LocalInfoDialog.newInstance(2).show(ft, LocalInfoDialog.class.getSimpleName());
            });
        }
    }

    /**
     * Prefills the 2.4 GHz fields, attaches validation and, with more than one band, the password
     * mirror, then sets the Done behaviour for shared mode.
     */
    private void initWiFi24GView() {
        int defaultColorInt = ContextCompat.getColor(requireActivity(), 2131100672);
        mViewBinding.pwdStrength24G.setDefaultColor(defaultColorInt);

        // Router defaults are applied first and selected-config values second, so a saved config
        // wins when both exist. Only the first wireless entry whose band type or alias is 2g1 is
        // used.
        if (mShowDefaultConfig) {
            for (ASRouterWireless constData : mRouter.wirelessList) {
                if (constData.bandType.equalsIgnoreCase("2g1") || constData.bandAlias.equalsIgnoreCase("2g1")) {
                    String ssid = constData.ssid;
                    mViewBinding.ssid24GEditText.setText(ssid);

                    String pwdStr = constData.wpaPsk;
                    mViewBinding.password24GEditText.setText(pwdStr);

                    // Prefilled text is set before the watchers below are attached, so
                    // mInputWatcher does not validate it; the flags are set directly, treating
                    // prefilled values as valid.
                    mFlagInputField |= FLAG_24G_SSID | FLAG_24G_PWD;

                    mViewBinding.pwdStrength24G.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                    mViewBinding.pwdStrength24G.setPwd(pwdStr);

                    break;
                }
            }
        }

        if (selectedConfig != null) {
            // Config entries are keyed by band name, and each pair holds the SSID first and the
            // password second; a missing key leaves the fields as they were.
            Pair<String, String> wifiConfig = selectedConfig.getWiFiConfigs().get("2g1");

            if (wifiConfig != null) {
                String ssid     = wifiConfig.first;
                String pwdStr   = wifiConfig.second;

                mViewBinding.ssid24GEditText.setText(ssid);

                mViewBinding.password24GEditText.setText(pwdStr);
                mFlagInputField |= FLAG_24G_SSID | FLAG_24G_PWD;

                mViewBinding.pwdStrength24G.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                mViewBinding.pwdStrength24G.setPwd(pwdStr);
            }
        }

        mViewBinding.ssid24GEditText.addTextChangedListener(mInputWatcher);
        mViewBinding.password24GEditText.addTextChangedListener(mInputWatcher);
        // mPWDWatcher is added after mInputWatcher, so on a 2.4 GHz password edit that field is
        // validated before its text is mirrored into the other bands.
        if (mWirelessBandList.size() > 1) {
            mViewBinding.password24GEditText.addTextChangedListener(mPWDWatcher);
        }

        // Only shared mode is set up here: the 2.4 GHz password is then the last field, so Done
        // hides the keyboard and runs doConfirm. Separate mode's IME setup comes from the switch
        // listener.
        if (!mSeparateSetup) {
            mViewBinding.ssid24GLayout.setHint(2132021150);
            mViewBinding.password24GLayout.setHint(2132021155);

            mViewBinding.password24GEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mViewBinding.password24GEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //  Hide keyboard
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doConfirm();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Same pattern as 2.4 GHz, for 5G-1, plus suffixing: a router default SSID equal to the
     * current 2.4 GHz text is renamed so the two bands get distinct names.
     */
    private void initWiFi5G1View() {
        int defaultColorInt = ContextCompat.getColor(requireActivity(), 2131100672);
        mViewBinding.pwdStrength5G1.setDefaultColor(defaultColorInt);

        if (mShowDefaultConfig) {
            for (ASRouterWireless constData : mRouter.wirelessList) {
                if (constData.bandType.equalsIgnoreCase("5g1") || constData.bandAlias.equalsIgnoreCase("5g1")) {
                    String ssid     = Objects.requireNonNull(mViewBinding.ssid24GLayout.getEditText()).getText().toString();
                    String newSSID  = constData.ssid;
                    // E.g. a 2.4 GHz field of Home and a router 5g1 SSID of Home: with 5G-2
                    // present the field becomes Home_5G-1, otherwise Home_5G. A different router
                    // SSID is used as is.
                    if (ssid.equals(newSSID)) {
                        newSSID = has5G2 ? ssid + "_5G-1" : ssid + "_5G";
                    }

                    mViewBinding.ssid5G1EditText.setText(newSSID);

                    String pwdStr   = constData.wpaPsk;
                    mViewBinding.password5G1EditText.setText(pwdStr);
                    mFlagInputField |= FLAG_5G1_SSID | FLAG_5G1_PWD;

                    mViewBinding.pwdStrength5G1.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                    mViewBinding.pwdStrength5G1.setPwd(pwdStr);

                    break;
                }
            }
        }

        if (selectedConfig != null) {
            Pair<String, String> wifiConfig = selectedConfig.getWiFiConfigs().get("5g1");

            if (wifiConfig != null) {
                String ssid     = wifiConfig.first;
                String pwdStr   = wifiConfig.second;

                mViewBinding.ssid5G1EditText.setText(ssid);

                mViewBinding.password5G1EditText.setText(pwdStr);
                mFlagInputField |= FLAG_5G1_SSID | FLAG_5G1_PWD;

                mViewBinding.pwdStrength5G1.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                mViewBinding.pwdStrength5G1.setPwd(pwdStr);
            }
        }

        mViewBinding.ssid5G1EditText.addTextChangedListener(mInputWatcher);
        mViewBinding.password5G1EditText.addTextChangedListener(mInputWatcher);

        // Done confirms from this password only when 5G-1 is the last band; otherwise the field
        // keeps its default IME action.
        if (!has5G2 && !has6G1 && !has6G2) {
            mViewBinding.password5G1EditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mViewBinding.password5G1EditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //  Hide  keyboard
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doConfirm();
                    return true;
                }
                return false;
            });
        }

        // The band label is chosen by whether a second 5 GHz band exists, then inserted at %@ into
        // the shared SSID and password hint templates.
        String bandForOneText   = has5G2 ? getString(2132021118) : getString(2132021117);
        String hint             = getString(2132021152).replace("%@", bandForOneText);
        mViewBinding.ssid5G1Layout.setHint(hint);

        String ppskHint         = getString(2132021157).replace("%@", bandForOneText);
        mViewBinding.password5G1Layout.setHint(ppskHint);

        // Hidden unless in separate setup; the strength meter also stays hidden while the password
        // is empty.
        mViewBinding.wifi5G1Layout.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
        mViewBinding.pwdStrength5G1.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
        if (mViewBinding.password5G1EditText.getText().toString().isEmpty()) {
            mViewBinding.pwdStrength5G1.setVisibility(View.GONE);
        }
    }

    /**
     * Same as initWiFi5G1View, for 5G-2: a router SSID equal to the 2.4 GHz text gets the fixed
     * suffix _5G-2, and Done confirms only when no 6 GHz band follows.
     */
    private void initWiFi5G2View() {
        int defaultColorInt = ContextCompat.getColor(requireActivity(), 2131100672);
        mViewBinding.pwdStrength5G2.setDefaultColor(defaultColorInt);

        if (mShowDefaultConfig) {

            for (ASRouterWireless constData : mRouter.wirelessList) {
                if (constData.bandType.equalsIgnoreCase("5g2") || constData.bandAlias.equalsIgnoreCase("5g2")) {
                    String ssid     = Objects.requireNonNull(mViewBinding.ssid24GLayout.getEditText()).getText().toString();
                    String newSSID  = constData.ssid;
                    if (ssid.equals(newSSID)) {
                        newSSID = ssid + "_5G-2";
                    }

                    mViewBinding.ssid5G2EditText.setText(newSSID);

                    String pwdStr   = constData.wpaPsk;
                    mViewBinding.password5G2EditText.setText(pwdStr);
                    mFlagInputField |= FLAG_5G2_SSID | FLAG_5G2_PWD;

                    mViewBinding.pwdStrength5G2.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                    mViewBinding.pwdStrength5G2.setPwd(pwdStr);

                    break;
                }
            }
        }

        if (selectedConfig != null) {
            Pair<String, String> wifiConfig = selectedConfig.getWiFiConfigs().get("5g2");

            if (wifiConfig != null) {
                String ssid     = wifiConfig.first;
                String pwdStr   = wifiConfig.second;

                mViewBinding.ssid5G2EditText.setText(ssid);

                mViewBinding.password5G2EditText.setText(pwdStr);
                mFlagInputField |= FLAG_5G2_SSID | FLAG_5G2_PWD;

                mViewBinding.pwdStrength5G2.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                mViewBinding.pwdStrength5G2.setPwd(pwdStr);
            }
        }

        mViewBinding.ssid5G2EditText.addTextChangedListener(mInputWatcher);
        mViewBinding.password5G2EditText.addTextChangedListener(mInputWatcher);

        if (!has6G1 && !has6G2) {
            mViewBinding.password5G2EditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mViewBinding.password5G2EditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //  Hide keyboard
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doConfirm();
                    return true;
                }
                return false;
            });
        }

        mViewBinding.wifi5G2Layout.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
        mViewBinding.pwdStrength5G2.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
        if (mViewBinding.password5G2EditText.getText().toString().isEmpty()) {
            mViewBinding.pwdStrength5G2.setVisibility(View.GONE);
        }
    }

    /**
     * 6G-1 version: the suffix is _6G-1 when 6G-2 exists, else _6G, and Done confirms only when
     * there is no 6G-2.
     */
    private void initWiFi6G1View() {
        int defaultColorInt = ContextCompat.getColor(requireActivity(), 2131100672);
        mViewBinding.pwdStrength6G1.setDefaultColor(defaultColorInt);

        if (mShowDefaultConfig) {
            for (ASRouterWireless constData : mRouter.wirelessList) {
                if (constData.bandType.equalsIgnoreCase("6g1") || constData.bandAlias.equalsIgnoreCase("6g1")) {
                    String ssid     = Objects.requireNonNull(mViewBinding.ssid24GLayout.getEditText()).getText().toString();
                    String newSSID  = constData.ssid;
                    if (ssid.equals(newSSID)) {
                        newSSID = has6G2 ? ssid + "_6G-1" : ssid + "_6G";
                    }

                    mViewBinding.ssid6G1EditText.setText(newSSID);

                    String pwdStr   = constData.wpaPsk;
                    mViewBinding.password6G1EditText.setText(pwdStr);
                    mFlagInputField |= FLAG_6G1_SSID | FLAG_6G1_PWD;

                    mViewBinding.pwdStrength6G1.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                    mViewBinding.pwdStrength6G1.setPwd(pwdStr);

                    break;
                }
            }
        }

        if (selectedConfig != null) {
            Pair<String, String> wifiConfig = selectedConfig.getWiFiConfigs().get("6g1");

            if (wifiConfig != null) {
                String ssid     = wifiConfig.first;
                String pwdStr   = wifiConfig.second;

                mViewBinding.ssid6G1EditText.setText(ssid);

                mViewBinding.password6G1EditText.setText(pwdStr);
                mFlagInputField |= FLAG_6G1_SSID | FLAG_6G1_PWD;

                mViewBinding.pwdStrength6G1.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                mViewBinding.pwdStrength6G1.setPwd(pwdStr);
            }
        }

        mViewBinding.ssid6G1EditText.addTextChangedListener(mInputWatcher);
        mViewBinding.password6G1EditText.addTextChangedListener(mInputWatcher);

        if (!has6G2) {
            mViewBinding.password6G1EditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mViewBinding.password6G1EditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    //  Hide keyboard
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doConfirm();
                    return true;
                }
                return false;
            });
        }

        String bandForOneText   = has6G2 ? getString(2132021127) : getString(2132021126);
        String hint             = getString(2132021152).replace("%@", bandForOneText);
        mViewBinding.ssid6G1Layout.setHint(hint);

        String ppskHint         = getString(2132021157).replace("%@", bandForOneText);
        mViewBinding.password6G1Layout.setHint(ppskHint);

        mViewBinding.wifi6G1Layout.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
        mViewBinding.pwdStrength6G1.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
        if (mViewBinding.password6G1EditText.getText().toString().isEmpty()) {
            mViewBinding.pwdStrength6G1.setVisibility(View.GONE);
        }
    }

    /**
     * 6G-2 is always the last band, so its password always gets Done-to-confirm, and its hint
     * label does not depend on other bands.
     */
    private void initWiFi6G2View() {
        int defaultColorInt = ContextCompat.getColor(requireActivity(), 2131100672);
        mViewBinding.pwdStrength6G2.setDefaultColor(defaultColorInt);

        if (mShowDefaultConfig) {
            for (ASRouterWireless constData : mRouter.wirelessList) {
                if (constData.bandType.equalsIgnoreCase("6g2") || constData.bandAlias.equalsIgnoreCase("6g2")) {
                    String ssid     = Objects.requireNonNull(mViewBinding.ssid24GLayout.getEditText()).getText().toString();
                    String newSSID  = constData.ssid;
                    if (ssid.equals(newSSID)) {
                        newSSID = ssid + "_6G-2";
                    }

                    mViewBinding.ssid6G2EditText.setText(newSSID);

                    String pwdStr   = constData.wpaPsk;
                    mViewBinding.password6G2EditText.setText(pwdStr);
                    mFlagInputField |= FLAG_6G2_SSID | FLAG_6G2_PWD;

                    mViewBinding.pwdStrength6G2.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                    mViewBinding.pwdStrength6G2.setPwd(pwdStr);

                    break;
                }
            }
        }

        if (selectedConfig != null) {
            Pair<String, String> wifiConfig = selectedConfig.getWiFiConfigs().get("6g2");

            if (wifiConfig != null) {
                String ssid     = wifiConfig.first;
                String pwdStr   = wifiConfig.second;

                mViewBinding.ssid6G2EditText.setText(ssid);

                mViewBinding.password6G2EditText.setText(pwdStr);
                mFlagInputField |= FLAG_6G2_SSID | FLAG_6G2_PWD;

                mViewBinding.pwdStrength6G2.setVisibility(mShowStrengthView ? View.VISIBLE : View.GONE);
                mViewBinding.pwdStrength6G2.setPwd(pwdStr);
            }
        }

        mViewBinding.ssid6G2EditText.addTextChangedListener(mInputWatcher);
        mViewBinding.password6G2EditText.addTextChangedListener(mInputWatcher);

        mViewBinding.password6G2EditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mViewBinding.password6G2EditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                //  Hide keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doConfirm();
                return true;
            }
            return false;
        });

        String hint             = getString(2132021152).replace("%@", getString(2132021128));
        mViewBinding.ssid6G2Layout.setHint(hint);

        String ppskHint         = getString(2132021157).replace("%@", getString(2132021128));
        mViewBinding.password6G2Layout.setHint(ppskHint);

        mViewBinding.wifi6G2Layout.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
        mViewBinding.pwdStrength6G2.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
        if (mViewBinding.password6G2EditText.getText().toString().isEmpty()) {
            mViewBinding.pwdStrength6G2.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for the apply button and every Done action; the enabled check keeps an IME Done
     * from bypassing the validity masks.
     */
    protected void doConfirm() {
        if (!mViewBinding.applyBtn.isEnabled()) {
            // view is inactive, do nothing when confirm.
            return;
        }

        // The 2.4 GHz password is always checked; despite its name, error24G ends up true if any
        // checked band is weak.
        boolean error24G = TextInputLayoutUtils.isPwdWeak(mViewBinding.password24GLayout);

        // The other bands' passwords are checked only when entered separately, since in shared
        // mode they copy 2.4 GHz. Checking stops at the first weak password.
        if (!mSmartConnectSupport || mSeparateSetup) {

            if (!error24G) {
                if (has5G1) {
                    error24G = TextInputLayoutUtils.isPwdWeak(mViewBinding.password5G1Layout);
                }
            }

            if (!error24G) {
                if (has5G2) {
                    error24G = TextInputLayoutUtils.isPwdWeak(mViewBinding.password5G2Layout);
                }
            }

            if (!error24G) {
                if (has6G1) {
                    error24G = TextInputLayoutUtils.isPwdWeak(mViewBinding.password6G1Layout);
                }
            }

            if (!error24G) {
                if (has6G2) {
                    error24G = TextInputLayoutUtils.isPwdWeak(mViewBinding.password6G2Layout);
                }
            }
        }
        // A weak password is a warning, not a block: the positive button still proceeds through
        // goNextStep, and the negative one only closes the dialog so the user can edit.
        if (error24G) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(2132019715);
            builder.setMessage(2132019714);
            builder.setPositiveButton(2132017620, (dialog, which) -> goNextStep());
            builder.setNegativeButton(2132017613, null);
            builder.show();
        } else {
            goNextStep();
        }
    }

    /**
     * Writes the form into the current QIS profile's Wi-Fi config JSON, then moves the activity to
     * the next wizard page.
     */
    public void goNextStep() {
        try {
            ASDeviceQISProfile profile  = WiFiRouterUtils.getInstance().getCurrentQISProfile();
            // Starts from the existing JSON, so keys this screen does not touch are kept; a
            // malformed string throws JSONException and ends in the error dialog below.
            JSONObject qisProfile       = new JSONObject(profile.getWiFiConfigJson());

            if (mSmartConnectSupport) {
                // smart_connect_x is 0 for separate networks and 1 for shared, and is written only
                // when smart connect is supported.
                qisProfile.put("smart_connect_x", (mSeparateSetup ? "0" : "1"));

                if (!mSeparateSetup) {
                    // The selected-band mask is the OR of ASRouterWlSettingV2.bandToMask over
                    // every listed band, stored as a decimal string, and is written only in shared
                    // mode.
                    int smartConnectSupportedBands  = 0;

                    for (String band : mWirelessBandList) {
                        smartConnectSupportedBands |= ASRouterWlSettingV2.bandToMask(band);
                    }

                    qisProfile.put("smart_connect_selif_x", String.valueOf(smartConnectSupportedBands));
                }
            }

            String ssid24G      = "";
            String password24G  = "";
            String ssid5G1      = "";
            String password5G1  = "";
            String ssid5G2      = "";
            String password5G2  = "";
            String ssid6G1      = "";
            String password6G1  = "";
            String ssid6G2      = "";
            String password6G2  = "";

            // Values are read from the field text at confirm time, not from the flags.
            ssid24G     = Objects.requireNonNull(mViewBinding.ssid24GEditText.getText()).toString();
            password24G = Objects.requireNonNull(mViewBinding.password24GEditText.getText()).toString();

            // Each band writes four keys prefixed by its band name: ssid, wpa_psk, auth_mode_x and
            // crypto. 2.4 and 5 GHz use psk2sae, the 6 GHz bands use sae, and crypto is
            // aes+gcmp256 for all of them.
            qisProfile.put("2g1_ssid", ssid24G);
            qisProfile.put("2g1_wpa_psk", password24G);
            qisProfile.put("2g1_auth_mode_x", "psk2sae");
            qisProfile.put("2g1_crypto", "aes+gcmp256");

            if (has5G1) {
                // In shared mode the 2.4 GHz SSID and password are copied; in separate mode, or
                // without smart connect, this band's own fields are read.
                if (mSmartConnectSupport && !mSeparateSetup) {
                    ssid5G1     = ssid24G;
                    password5G1 = password24G;
                } else {
                    ssid5G1     = Objects.requireNonNull(mViewBinding.ssid5G1EditText.getText()).toString();
                    password5G1 = Objects.requireNonNull(mViewBinding.password5G1EditText.getText()).toString();
                }

                qisProfile.put("5g1_ssid", ssid5G1);
                qisProfile.put("5g1_wpa_psk", password5G1);
                qisProfile.put("5g1_auth_mode_x", "psk2sae");
                qisProfile.put("5g1_crypto", "aes+gcmp256");
            }

            if (has5G2) {
                if (mSmartConnectSupport && !mSeparateSetup) {
                    ssid5G2     = ssid24G;
                    password5G2 = password24G;
                } else {
                    ssid5G2     = Objects.requireNonNull(mViewBinding.ssid5G2EditText.getText()).toString();
                    password5G2 = Objects.requireNonNull(mViewBinding.password5G2EditText.getText()).toString();
                }

                qisProfile.put("5g2_ssid", ssid5G2);
                qisProfile.put("5g2_wpa_psk", password5G2);
                qisProfile.put("5g2_auth_mode_x", "psk2sae");
                qisProfile.put("5g2_crypto", "aes+gcmp256");
            }

            if (has6G1) {
                if (mSmartConnectSupport && !mSeparateSetup) {
                    ssid6G1     = ssid24G;
                    password6G1 = password24G;
                } else {
                    ssid6G1     = Objects.requireNonNull(mViewBinding.ssid6G1EditText.getText()).toString();
                    password6G1 = Objects.requireNonNull(mViewBinding.password6G1EditText.getText()).toString();
                }

                qisProfile.put("6g1_ssid", ssid6G1);
                qisProfile.put("6g1_wpa_psk", password6G1);
                qisProfile.put("6g1_auth_mode_x", "sae");
                qisProfile.put("6g1_crypto", "aes+gcmp256");
            }

            if (has6G2) {
                if (mSmartConnectSupport && !mSeparateSetup) {
                    ssid6G2     = ssid24G;
                    password6G2 = password24G;
                } else {
                    ssid6G2     = Objects.requireNonNull(mViewBinding.ssid6G2EditText.getText()).toString();
                    password6G2 = Objects.requireNonNull(mViewBinding.password6G2EditText.getText()).toString();
                }

                qisProfile.put("6g2_ssid", ssid6G2);
                qisProfile.put("6g2_wpa_psk", password6G2);
                qisProfile.put("6g2_auth_mode_x", "sae");
                qisProfile.put("6g2_crypto", "aes+gcmp256");
            }

            // Written back before navigating, so the next page finds the updated profile.
            profile.setWiFiConfigJson(qisProfile.toString());

            // Business routers with SDN support and no SDN config go to the SDN fragment.
            // Otherwise routers with wifi_mode_support go to account setup, and all others go to
            // IoT Wi-Fi setup, which receives the 2.4 GHz SSID and password.
            if (((WiFiRouterMainActivity) requireActivity()).isBusinessRouter && mRouter.sdnSupport >= 1 && mRouter.sdnConfigCount <= 0) {
                ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                        WiFiRouterSDNRWDFragment.newInstance(1, ""),
                        WiFiRouterSDNRWDFragment.class.getName()
                );
            } else if (mRouter.wifiModeSupport >= 1) {
                Log.i("AiWizard", "WiFiRouterSDNMainWiFiSetupFragment: goNextStep - wifi_mode_support >= 1, skip IoT WiFi setup.");

                ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                        WiFiRouterAccountSetupFragment.newInstance(1),
                        WiFiRouterAccountSetupFragment.class.getName()
                );
            } else {
                ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                        WiFiRouterIoTWiFiSetupFragment.newInstance(ssid24G, password24G),
                        WiFiRouterIoTWiFiSetupFragment.class.getName()
                );
            }
        } catch (JSONException e) {
            // A JSON failure ends the flow: the dialog's only button releases the activity's
            // network callback and cancels the setup process.
            ASLog.error("AiWizard", "WiFiRouterSDNMainWiFiSetupFragment: goNextStep - exception.", e);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(2132019653);
            builder.setMessage(2132020641);
            builder.setPositiveButton(2132018179, (dialog, which) -> {
                ((WiFiRouterMainActivity) requireActivity()).releaseNetworkCallback();
                ((WiFiRouterMainActivity) requireActivity()).cancelSetupProcess();
            });
            builder.show();
        }
    }

    /**
     * Shared validator for every SSID and password field. It finds the edited field by comparing
     * each field's Editable hash code with that of s, updates that field's bit in mFlagInputField,
     * refreshes strength meters and re-evaluates the apply button.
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
            String input = s.toString();

            //2.4G
            if (mViewBinding.ssid24GEditText.getText().hashCode() == s.hashCode()) {
                // Runs before validation so band SSIDs derived from 2.4 GHz follow each keystroke;
                // their setText calls re-enter this watcher for those fields.
                ssidSyncFrom24GField(input);

                // checkSsidInput judges the field's text with UTF-8 SSID support taken into
                // account; its result sets or clears the bit.
                boolean ssidValid = TextInputLayoutUtils.checkSsidInput(requireActivity(), mViewBinding.ssid24GLayout, mUtf8SSIDSupport);
                if (ssidValid) {
                    mFlagInputField |= FLAG_24G_SSID;
                } else {
                    mFlagInputField &= ~FLAG_24G_SSID;
                }

            } else if (mViewBinding.password24GEditText.getText().hashCode() == s.hashCode()) {
                // The password check uses the territory code; a valid result sets FLAG_24G_PWD, an
                // invalid one clears it, e.g. mask 0x03 becomes 0x01.
                boolean pwdValid = TextInputLayoutUtils.checkPwdInput(requireActivity(), mViewBinding.password24GLayout, mTcode, true);

                if (pwdValid) {
                    mFlagInputField |= FLAG_24G_PWD;
                } else {
                    mFlagInputField &= ~FLAG_24G_PWD;
                }
            }

            // 5.0G1
            if (has5G1) {
                // Band checks run only for bands that are present, since absent bands have no
                // watcher attached and no required bits.
                if (mViewBinding.ssid5G1EditText.getText().hashCode() == s.hashCode()) {
                    boolean ssidIsValid = TextInputLayoutUtils.checkSsidInput(requireActivity(), mViewBinding.ssid5G1Layout, mUtf8SSIDSupport);

                    if (ssidIsValid) {
                        mFlagInputField |= FLAG_5G1_SSID;
                    } else {
                        mFlagInputField &= ~FLAG_5G1_SSID;
                    }

                } else if (mViewBinding.password5G1EditText.getText().hashCode() == s.hashCode()) {
                    boolean passwordIsValid = TextInputLayoutUtils.checkPwdInput(requireActivity(), mViewBinding.password5G1Layout, mTcode, true);

                    if (passwordIsValid) {
                        mFlagInputField |= FLAG_5G1_PWD;
                    } else {
                        mFlagInputField &= ~FLAG_5G1_PWD;
                    }
                }
            }

            // 5.0G2
            if (has5G2) {
                if (mViewBinding.ssid5G2EditText.getText().hashCode() == s.hashCode()) {
                    boolean ssidIsValid = TextInputLayoutUtils.checkSsidInput(requireActivity(), mViewBinding.ssid5G2Layout, mUtf8SSIDSupport);

                    if (ssidIsValid) {
                        mFlagInputField |= FLAG_5G2_SSID;
                    } else {
                        mFlagInputField &= ~FLAG_5G2_SSID;
                    }

                } else if (mViewBinding.password5G2EditText.getText().hashCode() == s.hashCode()) {
                    boolean passwordIsValid = TextInputLayoutUtils.checkPwdInput(requireActivity(), mViewBinding.password5G2Layout, mTcode, true);

                    if (passwordIsValid) {
                        mFlagInputField |= FLAG_5G2_PWD;
                    } else {
                        mFlagInputField &= ~FLAG_5G2_PWD;
                    }
                }
            }

            // 6.0G1
            if (has6G1) {
                if (mViewBinding.ssid6G1EditText.getText().hashCode() == s.hashCode()) {
                    boolean ssidIsValid = TextInputLayoutUtils.checkSsidInput(requireActivity(), mViewBinding.ssid6G1Layout, mUtf8SSIDSupport);

                    if (ssidIsValid) {
                        mFlagInputField |= FLAG_6G1_SSID;
                    } else {
                        mFlagInputField &= ~FLAG_6G1_SSID;
                    }

                } else if (mViewBinding.password6G1EditText.getText().hashCode() == s.hashCode()) {
                    boolean passwordIsValid = TextInputLayoutUtils.checkPwdInput(requireActivity(), mViewBinding.password6G1Layout, mTcode, true);

                    if (passwordIsValid) {
                        mFlagInputField |= FLAG_6G1_PWD;
                    } else {
                        mFlagInputField &= ~FLAG_6G1_PWD;
                    }
                }
            }

            // 6.0G2
            if (has6G2) {
                if (mViewBinding.ssid6G2EditText.getText().hashCode() == s.hashCode()) {
                    boolean ssidIsValid = TextInputLayoutUtils.checkSsidInput(requireActivity(), mViewBinding.ssid6G2Layout, mUtf8SSIDSupport);

                    if (ssidIsValid) {
                        mFlagInputField |= FLAG_6G2_SSID;
                    } else {
                        mFlagInputField &= ~FLAG_6G2_SSID;
                    }

                } else if (mViewBinding.password6G2EditText.getText().hashCode() == s.hashCode()) {
                    boolean passwordIsValid = TextInputLayoutUtils.checkPwdInput(requireActivity(), mViewBinding.password6G2Layout, mTcode, true);

                    if (passwordIsValid) {
                        mFlagInputField |= FLAG_6G2_PWD;
                    } else {
                        mFlagInputField &= ~FLAG_6G2_PWD;
                    }
                }
            }

            // The 2.4 GHz meter follows its text whenever meters are enabled, hidden while the
            // password is empty.
            if (mShowStrengthView) {
                if (mViewBinding.password24GEditText.getText().hashCode() == s.hashCode()) {
                    mViewBinding.pwdStrength24G.setPwd(input);

                    if (input.isEmpty()) {
                        mViewBinding.pwdStrength24G.setVisibility(View.GONE);
                    } else {
                        mViewBinding.pwdStrength24G.setVisibility(View.VISIBLE);
                    }
                }

                // At most one band meter is picked, the one whose password field was edited.
                PwdStrengthView pwdStrengthView = null;

                if (has5G1 && mViewBinding.password5G1EditText.getText().hashCode() == s.hashCode()) {
                    pwdStrengthView = (PwdStrengthView) mViewBinding.pwdStrength5G1;
                }

                if (has5G2 && mViewBinding.password5G2EditText.getText().hashCode() == s.hashCode()) {
                    pwdStrengthView = (PwdStrengthView) mViewBinding.pwdStrength5G2;
                }

                if (has6G1 && mViewBinding.password6G1EditText.getText().hashCode() == s.hashCode()) {
                    pwdStrengthView = (PwdStrengthView) mViewBinding.pwdStrength6G1;
                }

                if (has6G2 && mViewBinding.password6G2EditText.getText().hashCode() == s.hashCode()) {
                    pwdStrengthView = (PwdStrengthView) mViewBinding.pwdStrength6G2;
                }

                // In separate mode the band meter follows its text and hides while empty; in
                // shared mode it is forced hidden, matching the hidden band blocks.
                if (pwdStrengthView != null) {
                    pwdStrengthView.setPwd(input);
                    if (mSeparateSetup) {
                        if (input.isEmpty()) {
                            pwdStrengthView.setVisibility(View.GONE);
                        } else {
                            pwdStrengthView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        pwdStrengthView.setVisibility(View.GONE);
                    }
                }
            }

            // Runs after every edit, including edits made by the SSID sync and the password
            // mirror.
            prepareApplyBtn();
        }
    };

    /**
     * Keeps band SSIDs derived from the 2.4 GHz SSID. A band field is overwritten only if it is
     * empty or still ends in its auto suffix, so custom names survive; e.g. changing 2.4 GHz Home
     * to Home2 turns Home_5G into Home2_5G but leaves Office alone.
     */
    private void ssidSyncFrom24GField(String ssid24G) {

        if (has5G1) {
            String input5GSSID  = mViewBinding.ssid5G1EditText.getText().toString();
            // The suffix depends on whether a sibling band exists: _5G when alone, _5G-1 when 5G-2
            // is present; the $ anchors it at the end of the text.
            Pattern p           = Pattern.compile("_5G$");
            if (has5G2) {
                p = Pattern.compile("_5G-1$");
            }

            if (input5GSSID.isEmpty() || p.matcher(input5GSSID).find()) {
                String newSSID = "";

                // An emptied 2.4 GHz SSID clears the derived fields too, rather than leaving a
                // bare suffix like _5G.
                if (!ssid24G.isEmpty()) {
                    newSSID = has5G2 ? ssid24G + "_5G-1" : ssid24G + "_5G";
                }

                mViewBinding.ssid5G1EditText.setText(newSSID);
            }
        }

        if (has5G2) {
            String input5GSSID  = mViewBinding.ssid5G2EditText.getText().toString();
            Pattern p           = Pattern.compile("_5G-2$");
            if (input5GSSID.isEmpty() || p.matcher(input5GSSID).find()) {
                String newSSID = "";
                if (!ssid24G.isEmpty()) {
                    newSSID = ssid24G + "_5G-2";
                }

                mViewBinding.ssid5G2EditText.setText(newSSID);
            }
        }

        if (has6G1) {
            String input6GSSID  = mViewBinding.ssid6G1EditText.getText().toString();
            Pattern p           = Pattern.compile("_6G$");
            if (has6G2) {
                p = Pattern.compile("_6G-1$");
            }

            if (input6GSSID.isEmpty() || p.matcher(input6GSSID).find()) {
                String newSSID = "";
                if (!ssid24G.isEmpty()) {
                    newSSID = has6G2 ? ssid24G + "_6G-1" : ssid24G + "_6G";
                }

                mViewBinding.ssid6G1EditText.setText(newSSID);
            }
        }

        if (has6G2) {
            String input6GSSID  = mViewBinding.ssid6G2EditText.getText().toString();
            Pattern p           = Pattern.compile("_6G-2$");
            if (input6GSSID.isEmpty() || p.matcher(input6GSSID).find()) {
                String newSSID = "";

                if (!ssid24G.isEmpty()) {
                    newSSID = ssid24G + "_6G-2";
                }

                mViewBinding.ssid6G2EditText.setText(newSSID);
            }
        }
    }

    protected void prepareApplyBtn() {
        boolean mkEnable = false;
        // In shared mode the band fields are hidden and ignored, so their bits are forced on and
        // only the 2.4 GHz pair decides; e.g. required 0x0F with only 2.4 GHz valid (0x03) gives
        // 0x0F and enables apply.
        if (mSmartConnectSupport && !mSeparateSetup) {
            int inputValid  = mFlagInputField;

            if (has5G1) {
                inputValid |= FLAG_5G1_SSID | FLAG_5G1_PWD;
            }

            if (has5G2) {
                inputValid |= FLAG_5G2_SSID | FLAG_5G2_PWD;
            }

            if (has6G1) {
                inputValid |= FLAG_6G1_SSID | FLAG_6G1_PWD;
            }

            if (has6G2) {
                inputValid |= FLAG_6G2_SSID | FLAG_6G2_PWD;
            }

            if (inputValid == mFlagTotalInputCheck) {
                mkEnable = true;
            }
        } else {
            // In separate mode, or without smart connect, every present band's SSID and password
            // must be valid.
            if (mFlagInputField == mFlagTotalInputCheck) {
                mkEnable = true;
            }
        }

        mViewBinding.applyBtn.setEnabled(mkEnable);
    }

    /**
     * Mirrors 2.4 GHz password edits into band password fields that still hold the text 2.4 GHz
     * held before the edit. It is attached only when the band list has more than one entry.
     */
    protected TextWatcher mPWDWatcher = new TextWatcher() {

        private String previousString;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot taken before the change, used to tell which band passwords were still in
            // step with 2.4 GHz.
            previousString = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();

            if (has5G1) {
                // E.g. 2.4 GHz goes from pass1234 to pass12345: a 5G-1 field holding pass1234
                // becomes pass12345, while one holding other text stays. The setText fires
                // mInputWatcher on that field, which updates its flag and meter.
                if (mViewBinding.password5G1EditText.getText().toString().equals(previousString)) {
                    mViewBinding.password5G1EditText.setText(input);
                }
            }

            if (has5G2) {
                if (mViewBinding.password5G2EditText.getText().toString().equals(previousString)) {
                    mViewBinding.password5G2EditText.setText(input);
                }
            }

            if (has6G1) {
                if (mViewBinding.password6G1EditText.getText().toString().equals(previousString)) {
                    mViewBinding.password6G1EditText.setText(input);
                }
            }

            if (has6G2) {
                if (mViewBinding.password6G2EditText.getText().toString().equals(previousString)) {
                    mViewBinding.password6G2EditText.setText(input);
                }
            }
        }
    };
}
