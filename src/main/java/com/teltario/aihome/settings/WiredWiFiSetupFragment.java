/*
 * Lets the user edit the SSID and password of the current device's main network and then writes
 * them to every wireless band. initSupportedValue reads the device's wireless config first,
 * prefilling both fields and setting their validity bits. inflateSetupViews then builds the input
 * fields, and the shared text watcher keeps validMask up to date so prepareApplyBtn can enable the
 * apply button. On confirm, the config is applied off the UI thread and the device's services are
 * restarted. About ten seconds after that chain completes, the fragment posts the
 * "setup_wireless_settings" result and pops itself off the back stack.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.ASRouterWlSettingV2;
import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWifiSetupBinding;
import com.teltario.aihome.databinding.ViewgroupQisWifiSetup2Binding;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.PwdUtil;
import com.teltario.aihome.util.TextInputLayoutUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.textfield.TextInputEditText;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class WiredWiFiSetupFragment extends Fragment {
    private FragmentQisWifiSetupBinding mainBinding;
    private ViewgroupQisWifiSetup2Binding setup2Binding;
    private CommonProgressDialog2 progressDialog;

    /**
     * Bit 0 records a valid SSID and bit 1 a valid password. requiredMask is set to 3 in
     * onViewCreated, so the button needs both bits set.
     */
    private int validMask = 0, requiredMask;
    /**
     * ssid and wpaPsk are prefilled from the main band's config keys. encryptionType holds the
     * device's territoryCode and feeds the password rules.
     */
    private String ssid, wpaPsk, encryptionType;
    private boolean ssidRestricted, sdnEnabled;

    /**
     * Returning early while the button is disabled stops the keyboard's Done action from getting
     * past validation. A weak password asks for confirmation before goNextStep runs.
     */
    private void doConfirm() {
        if (!mainBinding.secondaryButton.isEnabled()) return;

        boolean weaknessPassword = false;
        if (setup2Binding != null) weaknessPassword = TextInputLayoutUtils.isPwdWeak(setup2Binding.passwordLayout);
        if (weaknessPassword) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.dialog_title_password_strength);
            builder.setMessage(R.string.dialog_msg_password_strength);
            builder.setPositiveButton(R.string.confirm, this::onConfirmDialogPositive);
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            goNextStep();
        }
    }

    /**
     * The positive button of the password-strength dialog goes on as if the warning had been
     * accepted.
     */
    private void onConfirmDialogPositive(DialogInterface dialog, int which) {
        goNextStep();
    }

    /**
     * Runs on the delayed executor's thread, so the dialog and fragment work is handed to the UI
     * thread.
     */
    private void onNetworkSetupDone(Void v, Throwable exception) {
        requireActivity().runOnUiThread(() -> onSetupFinished(exception));
    }

    /**
     * A failure is only logged: the result is posted and the back stack popped whether or not
     * setup succeeded.
     */
    private void onSetupFinished(Throwable exception) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (exception != null) {
            Log.e("AiHome", "WiredWiFiSetupFragment: Set up network failed");
        }
        Bundle result = new Bundle();
        requireActivity().getSupportFragmentManager().setFragmentResult("setup_wireless_settings", result);
        // Pops back to and including the entry named by this class's simple name, so the fragment
        // must have been added under that back stack name.
        requireActivity().getSupportFragmentManager().popBackStackImmediate(WiredWiFiSetupFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void goNextStep() {
        progressDialog = DialogManager.showProgressDialog(requireActivity(), getString(R.string.new_wifi_setup_message));

        String ssidText = setup2Binding.confirmInput.getText().toString();
        String wpaPskText = setup2Binding.passwordInput.getText().toString();
        ASDevice superNode = AiHomeEngine.getInstance().currentDevice;
        // If applyWirelessConfig completes exceptionally, thenRun is skipped and the exception
        // reaches onNetworkSetupDone. The delayed executor holds the completion handler for 10
        // seconds after the chain finishes, keeping the progress dialog up meanwhile.
        applyWirelessConfig(superNode, ssidText, wpaPskText)
                .thenRun(() -> {
                    boolean successful = AiHomeEngine.getInstance().currentDevice.restartService(new ASCommit());
                    if (!successful) Log.d("AiHome", "WiredWiFiSetupFragment: Restart service failed");
                })
                .whenCompleteAsync(this::onNetworkSetupDone, CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS));
    }

    /**
     * The text is set before the watcher is attached, so the prefill does not run validation. The
     * initial bits come from initSupportedValue instead.
     */
    private void inflateSetupViews() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setup2Binding = ViewgroupQisWifiSetup2Binding.inflate(getLayoutInflater(), mainBinding.getRoot(), false);

        int color = ContextCompat.getColor(requireActivity(), R.color.community_theme_value);
        setup2Binding.strengthView.setDefaultColor(color);

        setup2Binding.confirmInput.setText(ssid);
        // Puts the cursor at the end of the prefilled text.
        setup2Binding.confirmInput.setSelection(setup2Binding.confirmInput.getText().length());
        setup2Binding.confirmInput.addTextChangedListener(textWatcher);

        setup2Binding.passwordInput.setText(wpaPsk);
        setup2Binding.passwordInput.setSelection(setup2Binding.passwordInput.getText().length());
        setup2Binding.passwordInput.addTextChangedListener(textWatcher);

        // The Done key on the password field reaches doConfirm through onEditorAction.
        setup2Binding.passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setup2Binding.passwordInput.setOnEditorActionListener(this::onEditorAction);

        setup2Binding.confirmLayout.setHint(R.string.ssid_validation_hint);
        setup2Binding.passwordLayout.setHint(R.string.password_validation_hint);

        int margin = getResources().getDimensionPixelOffset(R.dimen.setup_element_margin_top);
        params.setMargins(0, margin, 0, 0);
        // The view was inflated without attaching, so that it is added here with full width and
        // the top margin.
        mainBinding.contentLayout.addView(setup2Binding.getRoot(), params);
    }

    /**
     * One watcher serves both inputs. It tells them apart by comparing each field's current text
     * hash with the hash of the edited text, then updates that field's bit and the strength meter.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();

            if (setup2Binding != null) {
                TextInputEditText confirmInput = setup2Binding.confirmInput;
                TextInputEditText pwdInput = setup2Binding.passwordInput;
                if (confirmInput.getText() != null && confirmInput.getText().hashCode() == editable.hashCode()) {
                    boolean valid = TextInputLayoutUtils.checkSsidInput(
                            requireActivity(),
                            setup2Binding.confirmLayout,
                            ssidRestricted);
                    // Sets or clears only bit 0, leaving the password bit untouched.
                    if (valid) validMask |= 1;
                    else validMask &= ~1;
                } else if (pwdInput.getText() != null && pwdInput.getText().hashCode() == editable.hashCode()) {
                    boolean valid = TextInputLayoutUtils.checkPwdInput(
                            requireActivity(),
                            setup2Binding.passwordLayout,
                            encryptionType,
                            sdnEnabled);
                    // Sets or clears only bit 1, leaving the SSID bit untouched.
                    if (valid) validMask |= 1 << 1;
                    else validMask &= ~(1 << 1);
                }
            }

            // The strength meter applies only when PwdChecker reports a non-Korea region and the
            // password field changed. It is hidden when the text is empty and otherwise shown with
            // the new password.
            if (!PwdChecker.isKoreaRegion(encryptionType)) {
                PwdStrengthView psv = null;
                if (setup2Binding != null
                        && setup2Binding.passwordInput.getText() != null
                        && setup2Binding.passwordInput.getText().hashCode() == editable.hashCode()) {
                    psv = setup2Binding.strengthView;
                }
                PwdStrengthView finalPsv = psv;
                if (finalPsv != null) {
                    if (text.isEmpty()) finalPsv.setVisibility(View.GONE);
                    else {
                        finalPsv.setVisibility(View.VISIBLE);
                        finalPsv.setPwd(text);
                    }
                }
            }
            // Re-evaluates the button after every edit of either field.
            prepareApplyBtn();
        }
    };

    /**
     * Consumes only the Done action. Returning false for any other action leaves it to the default
     * handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            doConfirm();
            return true;
        }
        return false;
    }

    /**
     * Builds the request from a copy of the device's wireless config JSON: smart connect is
     * switched on, and each band in wlUnits gets the same SSID and password. The band masks are
     * ORed into selif; for example, masks 1 and 2 give selif 3, stored as "3". A failed commit or
     * bad JSON becomes a RuntimeException, so the returned future completes exceptionally.
     */
    private CompletableFuture<Boolean> applyWirelessConfig(ASDevice superNode, String ssidText, String wpaPskText) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                JSONObject obj = new JSONObject(superNode.wirelessConfig);
                obj.put("smart_connect_x", "1");

                int selif = 0;
                for (String band : superNode.wlUnits) {
                    selif |= ASRouterWlSettingV2.bandToMask(band);
                    obj.put(band + "_ssid", ssidText);
                    obj.put(band + "_wpa_psk", wpaPskText);
                }
                obj.put("smart_connect_selif_x", String.valueOf(selif));

                ASCommit commit = new ASCommit();
                commit.request = obj;
                boolean successful = superNode.setWirelessConfig(commit);
                if (!successful) {
                    Log.i("AiHome", "WiredWiFiSetupFragment: Set up main network failed");
                    throw new RuntimeException("Set wireless config failed!");
                }
            } catch (JSONException je) {
                Log.e("AiHome", "MLOWiFiSetupFragment: Set up main network JSONException", je);
                throw new RuntimeException("Set wireless config JSONException!");
            }
            // Reached only when the commit succeeded.
            return true;
        });
    }

    /**
     * Reads the region, SSID rule and SDN support used by later validation. Both values are
     * prefilled from the main band, and a validity bit is set only for a non-empty value that
     * passes its check. An empty value leaves its bit clear, so the button starts disabled.
     */
    private void initSupportedValue() {
        ASDevice superNode = AiHomeEngine.getInstance().currentDevice;
        encryptionType = superNode.territoryCode;
        ssidRestricted = superNode.ssidRule;
        sdnEnabled = SdnView.isSdnSupported(superNode);

        try {
            JSONObject obj = new JSONObject(superNode.wirelessConfig);
            ssid = obj.optString(ASDevice.mainBandPrefix + "_ssid", "");
            wpaPsk = obj.optString(ASDevice.mainBandPrefix + "_wpa_psk", "");

            // check SSID initially
            if (!ssid.isEmpty()) {
                String hint = PwdUtil.getPasswordHint(requireActivity(), ssid, ssidRestricted);
                // An empty hint string means the SSID passed the check.
                boolean valid = hint.isEmpty();
                if (valid) validMask |= 1;
            }

            // check password initially
            if (!wpaPsk.isEmpty()) {
                String message = PwdUtil.getPasswordStrengthMessage(
                        requireActivity(), wpaPsk, encryptionType, sdnEnabled);
                // An empty strength message means the password meets the rules.
                boolean valid = message.isEmpty();
                if (valid) validMask |= 1 << 1;
            }
        } catch (JSONException e) {
            Log.e("AiHome", "MLOWiFiSetupFragment: JSONException", e);
        }
    }

    /**
     * Requires an exact match. For example, validMask 1 (SSID only) against requiredMask 3
     * disables the button.
     */
    private void prepareApplyBtn() {
        boolean valid = validMask == requiredMask;
        mainBinding.secondaryButton.setEnabled(valid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainBinding = FragmentQisWifiSetupBinding.inflate(inflater, container, false);
        return mainBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before inflateSetupViews, which prefills the inputs from ssid and wpaPsk.
        initSupportedValue();
        requiredMask = 3;
        inflateSetupViews();

        mainBinding.secondaryButton.setOnClickListener(v -> doConfirm());
        // Sets the starting button state from the bits set by initSupportedValue, because the
        // prefill did not fire the watcher.
        prepareApplyBtn();
        mainBinding.toggleGroup.setVisibility(View.GONE);
    }
}
