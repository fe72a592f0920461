/*
 * Builds a Wi-Fi setup form with a main network block and, only when hasIoTNetwork is false, a
 * second IoT block, each holding an SSID field and a password field inflated from the same layout.
 * One shared TextWatcher validates whichever field changed, stores the result as a bit in
 * mFlagInputField, updates that block's strength bar and enables the confirm button only when the
 * bits equal the required mask. Confirming, by the button or the keyboard Done action, shows a
 * weak-password dialog before calling the subclass's goNextStep. While the IoT block exists, its
 * SSID and password follow the main ones until the user types something different.
 */
package com.teltario.aihome.commonui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWifiSetupBinding;
import com.teltario.aihome.databinding.ViewgroupQisWifiSetup2Binding;
import com.teltario.aihome.settings.PwdChecker;
import com.teltario.aihome.settings.PwdStrengthView;
import com.teltario.aihome.util.PwdUtil;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.google.android.material.textfield.TextInputLayout;

public abstract class WiFiSetupMLOBaseFragment extends Fragment {
    private static final String TAG = "AiWizard";
    /**
     * One bit per input field, so mFlagInputField can record each field's validity independently:
     * main SSID 1, main password 2, IoT SSID 4, IoT password 8.
     */
    protected static final int FLAG_MAIN_SSID = 1;
    protected static final int FLAG_MAIN_PWD = 1 << 1;
    private static final int FLAG_IOT_SSID = 1 << 2;
    private static final int FLAG_IOT_PWD = 1 << 3;
    protected FragmentQisWifiSetupBinding mViewBinding;
    protected ViewgroupQisWifiSetup2Binding mMainNetworkViewBinding, mIoTNetworkViewBinding;

    /**
     * Passed to the region check that hides the strength bar and to the password strength rules.
     */
    protected String mTcode;
    /**
     * Passed to the SSID hint check, which decides which SSID characters are accepted.
     */
    protected boolean mUtf8SSIDSupport;
    protected boolean hasIoTNetwork;
    /**
     * Required mask that mFlagInputField must equal before confirming is allowed: 3 with only the
     * main block, 15 with the IoT block as well.
     */
    private int mFlagTotalInputCheck;
    /**
     * Bits of the fields whose latest text passed validation; a bit is cleared again as soon as
     * its field becomes invalid or empty.
     */
    protected int mFlagInputField = 0;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is kept so that later steps can add the network blocks into its content
        // layout and reach its confirm button.
        mViewBinding = FragmentQisWifiSetupBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before any view is built, so the values it sets, such as hasIoTNetwork, are already
        // in place when the blocks below read them.
        initSupportedValue();
        initMainNetworkView();
        mFlagTotalInputCheck = FLAG_MAIN_SSID | FLAG_MAIN_PWD;

        // The IoT block and its two required bits are added only when hasIoTNetwork is false, so
        // prepareApplyBtn then waits for all four fields to be valid.
        if (!hasIoTNetwork) {
            initIoTNetworkView();
            mFlagTotalInputCheck |= FLAG_IOT_SSID | FLAG_IOT_PWD;
        }
        Log.i("AiHome",  "WiFiSetupMLOBaseFragment - mFlagTotalInputCheck :" + mFlagTotalInputCheck);

        mViewBinding.secondaryButton.setOnClickListener(view1 -> doConfirm());
        // Runs once with the initial flags; with mFlagInputField still 0 the button starts
        // disabled.
        prepareApplyBtn();
        mViewBinding.toggleGroup.setVisibility(View.GONE);
    }

    abstract public void initSupportedValue();

    /**
     * Builds the main SSID and password block and appends it to the content layout; it is always
     * created and is added before the IoT block.
     */
    private void initMainNetworkView() {
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMainNetworkViewBinding = ViewgroupQisWifiSetup2Binding.inflate(getLayoutInflater(), null, false);
        int defaultColor = ContextCompat.getColor(requireActivity(), R.color.grey_color);
        mMainNetworkViewBinding.strengthView.setDefaultColor(defaultColor);
        // Both fields share mInputWatcher, which works out which field fired and sets the matching
        // flag bit.
        mMainNetworkViewBinding.confirmInput.addTextChangedListener(mInputWatcher);
        mMainNetworkViewBinding.passwordInput.addTextChangedListener(mInputWatcher);
        mMainNetworkViewBinding.passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // With hasIoTNetwork true the main password's Done action confirms directly; otherwise
        // that field instead gets mPWDWatcher, so typing there is copied into the IoT password.
        if (hasIoTNetwork) {
            mMainNetworkViewBinding.passwordInput.setOnEditorActionListener(this::onMainEditorAction);
        } else {
            // Registered after mInputWatcher, so the main password is validated before its text is
            // copied to the IoT field, and that copy then fires the IoT field's own validation.
            mMainNetworkViewBinding.passwordInput.addTextChangedListener(mPWDWatcher);
        }

        mMainNetworkViewBinding.confirmLayout.setHint(R.string.QIS_wireless_ssid);
        mMainNetworkViewBinding.passwordLayout.setHint(R.string.asus_wireless_password);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.lb_wizard_margin_large), 0, 0);
        mViewBinding.contentLayout.addView(mMainNetworkViewBinding.getRoot(), params);
    }

    /**
     * Adds a plain "IoT network" heading, coloured with the theme's wizardTextPrimary, followed by
     * a second SSID and password block identical in layout to the main one.
     */
    private void initIoTNetworkView() {
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(requireActivity());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lb_wizard_font_medium));
        SpannableString str = new SpannableString("IoT network");
        str.setSpan(new ForegroundColorSpan(ThemeUtil.getThemeAttributeValue(requireActivity(), R.attr.wizardTextPrimary)), 0, str.length(), 0);
        textView.setText(str);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.lb_wizard_margin), 0, 0);
        mViewBinding.contentLayout.addView(textView, params);

        mIoTNetworkViewBinding = ViewgroupQisWifiSetup2Binding.inflate(getLayoutInflater(), null, false);

        int defaultColor = ContextCompat.getColor(requireActivity(), R.color.grey_color);
        mIoTNetworkViewBinding.strengthView.setDefaultColor(defaultColor);
        mIoTNetworkViewBinding.confirmInput.addTextChangedListener(mInputWatcher);
        mIoTNetworkViewBinding.passwordInput.addTextChangedListener(mInputWatcher);
        mIoTNetworkViewBinding.passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on the IoT password confirms the whole form, because this block comes last on the
        // page.
        mIoTNetworkViewBinding.passwordInput.setOnEditorActionListener(this::onIoTEditorAction);

        mIoTNetworkViewBinding.confirmLayout.setHint(R.string.QIS_wireless_ssid);
        mIoTNetworkViewBinding.passwordLayout.setHint(R.string.asus_wireless_password);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.lb_wizard_margin_large), 0, 0);
        mViewBinding.contentLayout.addView(mIoTNetworkViewBinding.getRoot(), params);
    }

    /**
     * Hides the soft keyboard and runs doConfirm on Done; it returns false for other actions so
     * the system handles them as usual.
     */
    private boolean onIoTEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            doConfirm();
            return true;
        } else return false;
    }

    private boolean onMainEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            doConfirm();
            return true;
        } else return false;
    }

    /**
     * Each field is identified by comparing the hash code of its Editable with the one passed in,
     * and its validity bit is then set or cleared before the confirm button is updated.
     */
    protected TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String str = editable.toString();
            if (mMainNetworkViewBinding != null) {
                if (mMainNetworkViewBinding.confirmInput.getText() != null &&
                        mMainNetworkViewBinding.confirmInput.getText().hashCode() == editable.hashCode()) {
                    // Runs before validation so that the IoT SSID follows the main one; setting
                    // that text re-enters this watcher for the IoT SSID field and updates its flag
                    // too.
                    syncSSID(str);
                    if (validateSsidInput(WiFiSetupMLOBaseFragment.this, mMainNetworkViewBinding.confirmLayout)) {
                        mFlagInputField |= FLAG_MAIN_SSID;
                    } else mFlagInputField &= ~FLAG_MAIN_SSID;
                } else if (mMainNetworkViewBinding.passwordInput.getText() != null &&
                        mMainNetworkViewBinding.passwordInput.getText().hashCode() == editable.hashCode()) {
                    if (validatePwdInput(WiFiSetupMLOBaseFragment.this, mMainNetworkViewBinding.passwordLayout)) {
                        mFlagInputField |= FLAG_MAIN_PWD;
                    } else mFlagInputField &= ~FLAG_MAIN_PWD;
                }
            }
            if (mIoTNetworkViewBinding != null) {
                if (mIoTNetworkViewBinding.confirmInput.getText() != null &&
                        mIoTNetworkViewBinding.confirmInput.getText().hashCode() == editable.hashCode()) {
                    if (validateSsidInput(WiFiSetupMLOBaseFragment.this, mIoTNetworkViewBinding.confirmLayout)) {
                        mFlagInputField |= FLAG_IOT_SSID;
                    } else mFlagInputField &= ~FLAG_IOT_SSID;
                } else if (mIoTNetworkViewBinding.passwordInput.getText() != null &&
                        mIoTNetworkViewBinding.passwordInput.getText().hashCode() == editable.hashCode()) {
                    if (validatePwdInput(WiFiSetupMLOBaseFragment.this, mIoTNetworkViewBinding.passwordLayout)) {
                        mFlagInputField |= FLAG_IOT_PWD;
                    } else mFlagInputField &= ~FLAG_IOT_PWD;
                }
            }

            // The strength bar is skipped entirely for the Korea region; elsewhere it is shown
            // only for the password field being edited.
            if (!PwdChecker.isKoreaRegion(mTcode)) {
                PwdStrengthView strengthView = null;
                if (mMainNetworkViewBinding != null && mMainNetworkViewBinding.passwordInput.getText() != null &&
                        mMainNetworkViewBinding.passwordInput.getText().hashCode() == editable.hashCode()) {
                    strengthView = mMainNetworkViewBinding.strengthView;
                }
                if (mIoTNetworkViewBinding != null && mIoTNetworkViewBinding.passwordInput.getText() != null &&
                        mIoTNetworkViewBinding.passwordInput.getText().hashCode() == editable.hashCode()) {
                    strengthView = mIoTNetworkViewBinding.strengthView;
                }

                if (strengthView != null) {
                    // An empty password hides the bar instead of rating an empty string.
                    if (str.isEmpty()) {
                        strengthView.setVisibility(View.GONE);
                    } else {
                        strengthView.setVisibility(View.VISIBLE);
                        strengthView.setPwd(str);
                    }
                }
            }
            prepareApplyBtn();
        }
    };

    abstract public void goNextStep();

    protected void prepareApplyBtn() {
        // Requires an exact match rather than a subset, so with the IoT block every one of the
        // four bits must be set, for example 1|2|4|8 = 15.
        boolean enable = mFlagInputField == mFlagTotalInputCheck;
        mViewBinding.secondaryButton.setEnabled(enable);
    }

    protected void doConfirm() {
        // Keyboard Done calls this even when the form is incomplete, so this check keeps it from
        // going on with invalid input.
        if (!mViewBinding.secondaryButton.isEnabled()) return;

        boolean isPwdWeak = false;
        if (mMainNetworkViewBinding != null) {
            isPwdWeak = isPWDWeak(mMainNetworkViewBinding.passwordLayout);
        }
        // The IoT password is checked only if the main one is not weak, so at most one dialog is
        // shown for both.
        if (!isPwdWeak && mIoTNetworkViewBinding != null) {
            isPwdWeak = isPWDWeak(mIoTNetworkViewBinding.passwordLayout);
        }

        if (isPwdWeak) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.password_too_weak_title);
            builder.setMessage(R.string.password_too_weak_content);
            // Choosing yes goes on despite the weak password; choosing no just closes the dialog
            // and leaves the form as it is.
            builder.setPositiveButton(R.string.alert_msg_yes, (dialog, id) -> goNextStep());
            builder.setNegativeButton(R.string.alert_msg_no, null);
            builder.show();
        } else goNextStep();
    }

    /**
     * Static entry points that forward to the fragment's private checks, passing the fragment
     * explicitly.
     */
    static boolean validatePwdInput(WiFiSetupMLOBaseFragment fragment, TextInputLayout inputLayout) {
        return fragment.checkPWDInput(inputLayout);
    }

    static boolean validateSsidInput(WiFiSetupMLOBaseFragment fragment, TextInputLayout inputLayout) {
        return fragment.checkSSIDInput(inputLayout);
    }

    /**
     * Returns true only when the password passes every rule; an empty field returns false without
     * showing an error, so a cleared field blocks confirming quietly.
     */
    private boolean checkPWDInput(TextInputLayout inputLayout) {
        if (inputLayout.getEditText() == null) {
            ASLog.debug(TAG, "WiFiSetupFragment2 - checkPWDInput - Null exception");
            // A layout without an EditText counts as valid, so it cannot hold the confirm button
            // disabled.
            return true;
        }

        String pwd = inputLayout.getEditText().getText().toString();
        if (pwd.equals("")) {
            inputLayout.setError(null);
            return false;
        }

        // For example "abc1234" has 7 characters and stops here with the 8-character error before
        // the strength rules run.
        if (pwd.length() < 8) {
            inputLayout.setError(getString(R.string.hint_must_8_char));
            return false;
        }

        String errorMsg = PwdUtil.getPasswordStrengthMessage(requireContext(), pwd, mTcode, false);
        if (!errorMsg.isEmpty()) {
            // The "[Name] " placeholder in the returned message is removed so that the error reads
            // as a plain sentence.
            inputLayout.setError(errorMsg.replace("[Name] ", "").replace("[Name]", ""));
            return false;
        } else {
            inputLayout.setError(null);
            return true;
        }
    }

    /**
     * Like checkPWDInput, an empty SSID is invalid with no error shown; any non-empty message from
     * PwdUtil becomes the field error and makes the SSID invalid.
     */
    private boolean checkSSIDInput(TextInputLayout inputLayout) {
        if (inputLayout.getEditText() == null) {
            ASLog.debug(TAG, "WiFiSetupFragment2 - checkSSIDInput - Null exception");
            return true;
        }

        String ssid = inputLayout.getEditText().getText().toString();
        if (ssid.isEmpty()) {
            inputLayout.setError(null);
            return false;
        }

        String msg = PwdUtil.getPasswordHint(requireContext(), ssid, mUtf8SSIDSupport);
        if (!msg.isEmpty()) {
            inputLayout.setError(msg);
            return false;
        } else {
            inputLayout.setError(null);
            return true;
        }
    }

    /**
     * A missing EditText counts as not weak, so it never triggers the warning dialog.
     */
    private boolean isPWDWeak(TextInputLayout inputLayout) {
        if (inputLayout.getEditText() == null) {
            ASLog.debug(TAG, "WiFiSetupFragment2 - isPWDWeak - Null exception");
            return false;
        } else {
            String pwdStr = inputLayout.getEditText().getText().toString();
            return ASStringTool.isWeakPassword(pwdStr);
        }
    }

    // Keeps the IoT SSID as "<main SSID>_IoT" while it is empty or still auto-generated
    protected void syncSSID(String ssidStr) {
        // With no IoT block nothing is synced, because there is no second SSID field.
        if(mIoTNetworkViewBinding != null) {
            String iotText = mIoTNetworkViewBinding.confirmInput.getText().toString();

            final String pattenStr = "_IoT$";
            java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(pattenStr);
            java.util.regex.Matcher matcher = pattern.matcher(iotText);
            boolean isFind = matcher.find();

            // For example, main "Home" turns an empty IoT SSID into "Home_IoT", and a later
            // "Home2" turns it into "Home2_IoT"; an IoT SSID the user changed to "Garage" no
            // longer ends in "_IoT" and stays as typed.
            if (iotText.isEmpty() || isFind) {
                String suffix;
                // Clearing the main SSID clears the IoT SSID too, instead of leaving just "_IoT".
                if (ssidStr.isEmpty()) {
                    suffix = "";
                } else {
                    suffix = ssidStr + "_IoT";
                }
                mIoTNetworkViewBinding.confirmInput.setText(suffix);
            }
        }
    }

    // Mirrors the main password into the IoT password while both still match
    protected TextWatcher mPWDWatcher = new TextWatcher() {
        String previousText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Stores the main password as it was before this edit, so afterTextChanged can tell
            // whether the IoT password was still an exact copy.
            previousText = charSequence.toString();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String current = editable.toString();
            // For example, with both fields at "abc12345", typing "6" in the main field sets the
            // IoT field to "abc123456"; once the IoT password differs, the check fails and copying
            // stops. Both fields start empty and equal, so copying is on from the start.
            if (mIoTNetworkViewBinding != null && mIoTNetworkViewBinding.passwordInput.getText().toString().equals(previousText)) {
                mIoTNetworkViewBinding.passwordInput.setText(current);
            }
        }
    };
}
