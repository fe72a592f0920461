/*
 * Collects the SSID and password for an IoT network. The fields are prefilled from the arguments:
 * the SSID gets an "_IoT" suffix and the key is used as given. One shared TextWatcher validates
 * whichever field changed and sets or clears that field's bit in mFlagInputField. The skip button
 * is enabled only when those bits equal mFlagTotalInputCheck. Confirming, through that button or
 * the keyboard Done action, may first warn about a weak password, then stores the values as JSON
 * in the current QIS profile and opens account setup. The next button opens account setup without
 * storing anything.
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
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisIotWifiSetupBinding;
import com.teltario.aihome.settings.PwdChecker;
import com.teltario.aihome.util.PwdUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WiFiRouterIoTWiFiSetupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WiFiRouterIoTWiFiSetupFragment extends Fragment {

    private static final String ARG_SSID = "ARG_SSID";
    private static final String ARG_KEY = "ARG_KEY";

    /**
     * Start empty; onCreate replaces them with the argument values when arguments are present.
     */
    private String mSSID = "";
    private String mKey = "";

    /**
     * Territory code used by the password check, the Korea-region test and the strength meter
     * decision; set in initSupportedValue.
     */
    private String mTcode;
    private boolean mUtf8SSIDSupport;
    /**
     * One bit per required field: SSID is 4 and password is 8, so both passing gives 12.
     */
    private final static int FLAG_IOT_SSID = 0b0000_0100;
    private final static int FLAG_IOT_PWD = 0b0000_1000;

    /**
     * Bits of fields that currently pass validation; prepareApplyBtn compares them with
     * mFlagTotalInputCheck, which onViewCreated sets to the required bits.
     */
    protected int mFlagInputField = 0b0000_0000;
    private int mFlagTotalInputCheck;

    private FragmentQisIotWifiSetupBinding mViewBinding;

    public WiFiRouterIoTWiFiSetupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param ssid the SSID of Wi-Fi service.
     * @param key the Pre-shared key of Wi-Fi service.
     * @return A new instance of fragment WiFiRouterIoTWiFiSetupFragment.
     */
    public static WiFiRouterIoTWiFiSetupFragment newInstance(String ssid, String key) {
        WiFiRouterIoTWiFiSetupFragment fragment = new WiFiRouterIoTWiFiSetupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SSID, ssid);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mSSID = getArguments().getString(ARG_SSID);
            mKey = getArguments().getString(ARG_KEY);
        }
    }

    protected TextWatcher mInputWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // Decides which field changed by comparing the edited text's hashCode with each
            // field's current text; the confirmPasswordInput field holds the SSID here, and it is
            // tested first.
            if (mViewBinding.confirmPasswordInput.getText() != null && mViewBinding.confirmPasswordInput.getText().hashCode() == s.hashCode()) {
                if (checkSSIDInput(mViewBinding.confirmPasswordLayout)) {
                    mFlagInputField |= FLAG_IOT_SSID;
                } else {
                    mFlagInputField &= ~FLAG_IOT_SSID;
                }
            } else if (mViewBinding.passwordInput.getText() != null && mViewBinding.passwordInput.getText().hashCode() == s.hashCode()) {
                if (checkPWDInput(mViewBinding.passwordLayout)) {
                    mFlagInputField |= FLAG_IOT_PWD;
                } else {
                    mFlagInputField &= ~FLAG_IOT_PWD;
                }

                // The strength meter is skipped entirely for the Korea region; elsewhere it is
                // hidden for empty input and updated with every other value.
                if (!PwdChecker.isKoreaRegion(mTcode)) {
                    if (input.isEmpty()) {
                        mViewBinding.passwordStrengthView.setVisibility(View.GONE);
                    } else {
                        mViewBinding.passwordStrengthView.setVisibility(View.VISIBLE);
                        mViewBinding.passwordStrengthView.setPwd(input);
                    }
                }
            }

            // Runs after every edit so the button always reflects the latest bits.
            prepareApplyBtn();
        }
    };

    // This method check if the input ssid is not match the criteria of
    // the requirement or not.
    // @param til the TextInputLayout which contain the ssid input
    private boolean checkSSIDInput(TextInputLayout til) {
        // A missing EditText counts as valid, so it cannot keep the button disabled.
        if (til.getEditText() == null) {
            ASLog.log("AiWizard", "WiFiSetupFragment2 - checkSSIDInput - Null exception");
            return true;
        }

        String input = til.getEditText().getText().toString();

        // Empty input fails without showing an error, leaving the bit cleared quietly.
        if (input.isEmpty()) {
            til.setError(null);
            return false;
        }

        String errorMsg =PwdUtil.getSsidError(requireContext(), input, mUtf8SSIDSupport);

        if (!errorMsg.isEmpty()) {
            til.setError(errorMsg);
            return false;
        } else {
            til.setError(null);
            return true;
        }
    }

    // This method check if the input password is not match the criteria of
    // the requirement or not.
    // @param til the TextInputLayout which contain the password of wifi service
    private boolean checkPWDInput(TextInputLayout til) {
        if (til.getEditText() == null) {
            ASLog.log("AiWizard", "WiFiSetupFragment2 - checkPWDInput - Null exception");
            return true;
        }

        String input = til.getEditText().getText().toString();
        if (input.equals("")) {
            til.setError(null);
            return false;
        }

        // Example: "abc1234" (7 chars) shows the minimum-length message, while "abc12345" moves on
        // to the PwdUtil rules.
        if (input.length() < 8) {
            til.setError(getString(R.string.WiFi_pwd_no_less_8));
            return false;
        }

        String errorMsg = PwdUtil.getPasswordError(requireContext(), input, mTcode, true);

        if (!errorMsg.isEmpty()) {
            // Strips the "[Name] " placeholder with its trailing space first, then any bare
            // "[Name]" left over.
            errorMsg = errorMsg.replace("[Name] ", "");
            errorMsg = errorMsg.replace("[Name]", "");
            til.setError(errorMsg);
            return false;
        } else {
            til.setError(null);
            return true;
        }
    }

    /**
     * Returns false when the EditText is missing, so no weak-password dialog appears in that case.
     */
    private boolean isPWDWeak(TextInputLayout til) {
        if (til.getEditText() == null) {
            ASLog.log("AiWizard", "WiFiSetupFragment2 - isPWDWeak - Null exception");
            return false;
        }

        String input = til.getEditText().getText().toString();
        return ASStringTool.isWeakPassword(input);
    }

    /**
     * Enable apply button when all inputs are checked.
     */
    private void prepareApplyBtn() {
        // True only when every required bit is set; for example, flags 4 against a total of 12
        // leaves the button disabled.
        boolean focus = mFlagInputField == mFlagTotalInputCheck;

        mViewBinding.skipButton.setEnabled(focus);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mViewBinding = FragmentQisIotWifiSetupBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    private void initSupportedValue() {
        ASDevice routerDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        if (routerDevice == null) {
            // Fallback values used when no target router is known: "US/01" and no UTF-8 SSID
            // support.
            mTcode = "US/01";
            mUtf8SSIDSupport = false;
        } else {
            mTcode = routerDevice.territoryCode;
            mUtf8SSIDSupport = routerDevice.utf8SsidSupport;
        }
    }

    private void initIoTNetworkView() {
        final int color = ContextCompat.getColor(requireActivity(), R.color.system_secondary);
        mViewBinding.passwordStrengthView.setDefaultColor(color);

        String message = getString(R.string.iot_new_network_name_3) + "\n" + getString(R.string.iot_new_network_name_4);

        mViewBinding.titleText.setText(message);
        mViewBinding.confirmPasswordLayout.setHint(R.string.WiFi_ssid);
        mViewBinding.passwordLayout.setHint(R.string.WiFi_pwd);

        String ssid = mSSID + "_IoT";
        // The watcher is attached before setText so the prefilled values are validated right away;
        // this relies on initSupportedValue having already set mTcode and mUtf8SSIDSupport.
        mViewBinding.confirmPasswordInput.addTextChangedListener(mInputWatcher);
        mViewBinding.confirmPasswordInput.setText(ssid);
        mViewBinding.confirmPasswordInput.setSelection(mViewBinding.confirmPasswordInput.getText().length());

        mViewBinding.passwordInput.addTextChangedListener(mInputWatcher);
        mViewBinding.passwordInput.setText(mKey);
        mViewBinding.passwordInput.setSelection(mViewBinding.passwordInput.getText().length());

        // Done on the password field hides the keyboard and takes the same confirm path as the
        // button; returning true consumes the action.
        mViewBinding.passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                doConfirm();
                return true;
            }
            return false;
        });
    }

    private void initApplyBtn() {
        mViewBinding.skipButton.setOnClickListener(v -> {
            doConfirm();
        });
    }

    private void initLaterToggle() {
        // Goes to account setup with the same argument as goNextStep but does not write any SDN
        // config.
        mViewBinding.nextButton.setOnClickListener(v -> {
            ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                    WiFiRouterAccountSetupFragment.newInstance(1),
                    WiFiRouterAccountSetupFragment.class.getName());
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initSupportedValue();
        initIoTNetworkView();

        // These bits are set only after the prefill, so any prepareApplyBtn calls made during
        // setText compared against 0; the call at the end of onViewCreated recomputes the state
        // against 12.
        mFlagTotalInputCheck |= FLAG_IOT_SSID;
        mFlagTotalInputCheck |= FLAG_IOT_PWD;

        initApplyBtn();
        initLaterToggle();

        prepareApplyBtn();
    }

    protected void doConfirm() {
        // This guard stops the Done key from confirming input that has not passed validation.
        if (!mViewBinding.skipButton.isEnabled()) {
            return;
        }

        // For a weak password, Yes continues to goNextStep and No only closes the dialog, leaving
        // the user on this page.
        if (isPWDWeak(mViewBinding.passwordLayout)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.weak_pwd_title);
            builder.setMessage(R.string.weak_pwd);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                goNextStep();
            });
            builder.setNegativeButton(R.string.no, null);

            builder.show();
            return;
        }

        goNextStep();
    }

    private void goNextStep() {
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String ssid = mViewBinding.confirmPasswordInput.getText().toString();
        String pwd = mViewBinding.passwordInput.getText().toString();

        // Stores the SSID and password under sdn_name and sdn_pwd as a JSON string in the profile;
        // if JSONException occurs, it is logged and navigation still happens.
        JSONObject sdnInfo = new JSONObject();
        try {
            sdnInfo.put("sdn_name", ssid);
            sdnInfo.put("sdn_pwd", pwd);

            qisProfile.setSdnConfigJson(sdnInfo.toString());
        } catch (JSONException e) {
            Log.d("AiWizard", "WiFiRouterMLOWiFiSetupFragment - goNextStep - exception", e);
        }
        ((WiFiRouterMainActivity) requireActivity()).goNextFragment(
                WiFiRouterAccountSetupFragment.newInstance(1),
                WiFiRouterAccountSetupFragment.class.getName());
    }
}
