package com.valvibex.aiwizard;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.ViewgroupQisWifiSetup2Binding;
import com.teltario.aihome.dialogBottomSheet.LocalInfoDialog;
import com.teltario.aihome.settings.PwdStrengthView;
import com.teltario.aihome.util.PwdUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.ASStringTool;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WiFiSetupFragment2 extends Fragment 
{

    private static final String TAG = "WiFiSetupFragment2";
    private static final String ARG_SECTION_NUMBER = "section_number";

    private static final int MAX_SSID_LENGTH = 32;
    private static final int MAX_PWD_LENGTH = 64;

    protected FragmentActivity mActivity;
    protected ASDevice mRouter;
    protected int mSectionNumber;
    protected List<String> mWirelessBandList;
    protected boolean mShowDefaultConfig;

    // for UI
    private LinearLayout mInputField;
    protected View m24GView;
    protected TextInputLayout m24GSSIDInputLayout, m24GPwdInputLayout;
    protected View m5G1View;
    protected TextInputLayout m5G1SSIDInputLayout, m5G1PwdInputLayout;
    protected View m5G2View;
    protected TextInputLayout m5G2SSIDInputLayout, m5G2PwdInputLayout;
    protected View m6GView;
    protected TextInputLayout m6GSSIDInputLayout, m6GPwdInputLayout;
    int inputTypeForText = InputType.TYPE_CLASS_TEXT;
    int inputTypeForPassword = InputType.TYPE_TEXT_VARIATION_PASSWORD;
    int inputTypeForVisiblePassword = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    protected Button mNextBtn;
    protected ViewgroupQisWifiSetup2Binding m6G2ViewBinding;
    protected boolean mUtf8SSIDSupport;
    protected PwdStrengthView m24GPwdStrengthView;
    protected PwdStrengthView m5GPwdStrengthView;
    protected PwdStrengthView m5G2PwdStrengthView;
    protected PwdStrengthView m6GPwdStrengthView;

    /**
     * Only bands present in the band list contribute their pair.
     */
    protected int mFlagTotalInputCheck;  // needed BitFlag to match with mFlagInputField
    protected int mFlagInputField = 0;  // Bit flags, the number corresponds to the field
    /**
     * Two bits per band, in band order: 2.4 GHz SSID 1 and password 2, 5G1 4 and 8, 5G2 16 and 32,
     * 6G 64 and 128, 6G2 256 and 512.
     */
    protected static final int FLAG_24G_SSID = 1;
    protected static final int FLAG_24G_PWD = 2;
    protected static final int FLAG_5G1_SSID = FLAG_24G_SSID<<2;
    protected static final int FLAG_5G1_PWD = FLAG_24G_PWD<<2;
    protected static final int FLAG_5G2_SSID = FLAG_5G1_SSID<<2;
    protected static final int FLAG_5G2_PWD = FLAG_5G1_PWD<<2;
    protected static final int FLAG_6G_SSID = FLAG_5G2_SSID<<2;
    protected static final int FLAG_6G_PWD = FLAG_5G2_PWD<<2;
    protected static final int FLAG_6G2_SSID = FLAG_6G_SSID<<2;
    protected static final int FLAG_6G2_PWD = FLAG_6G_PWD<<2;

    protected boolean mMainFHSupported;
    protected String mTcode;
    protected boolean mWiFi7Supported = false;
    protected boolean mSmartConnectSupport;
    protected boolean mSmartConnectV2Support;
    protected boolean mSeparateSetup;
    protected SwitchCompat mSmartConnectSwitch;
    protected boolean mShowStrengthView;
    protected static final int SMART_CONNECT_SEL_2G = 0x01;
    protected static final int SMART_CONNECT_SEL_5G1 = 0x01<<1;
    protected static final int SMART_CONNECT_SEL_5G2 = 0x01<<2;

    public abstract void goNextStep();

    @Override
    public void onAttach(@NonNull Context context){
        super.onAttach(context);
        // The host must be a FragmentActivity. mActivity is null after onDetach, and the listeners
        // below use it.
        mActivity = (FragmentActivity)context;
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Must run first. It fills the band list and the support flags that every step below
        // reads.
        initSupportedValue();
        if(mSmartConnectSupport) {
            initSmartConnectView(view);
        } else {
            // SmartConnect switch is not supported, remove smart connect header
            Group g = view.findViewById(R.id.smartConnectGroup);
            g.setVisibility(View.GONE);
        }
        // Assigned before any band view is built, because each init method adds its view here. The
        // init order below is the on-screen order.
        mInputField = view.findViewById(R.id.section_label);  //mInputField is regarded as a group of input field

        // 2.4 GHz must come first. The other bands compare their default SSID with its text, and
        // the watchers dereference its layouts unconditionally.
        initWiFi24GView(view);
        // Example: with 2g, 5g1 and 6g1, Next needs 1|2|4|8|64|128 = 207.
        mFlagTotalInputCheck = FLAG_24G_SSID | FLAG_24G_PWD;
        if(mWirelessBandList.contains("5g1")) {
            initWiFi5G1View(view);
            mFlagTotalInputCheck |= FLAG_5G1_SSID | FLAG_5G1_PWD;

        }

        if(mWirelessBandList.contains("5g2")) {
            initWiFi5G2View(view);
            mFlagTotalInputCheck |= FLAG_5G2_SSID | FLAG_5G2_PWD;
        }

        if(mWirelessBandList.contains("6g1")) {
            initWiFi6GView(view);
            mFlagTotalInputCheck |= FLAG_6G_SSID | FLAG_6G_PWD;
        }

        if(mWirelessBandList.contains("6g2")) {
            initWiFi6G2View();
            mFlagTotalInputCheck |= FLAG_6G2_SSID | FLAG_6G2_PWD;
        }

        // Apply Button
        mNextBtn = view.findViewById(R.id.setup_next_btn);
        mNextBtn.setOnClickListener(v -> doConfirm());
        // Takes the flags preset from the default config into account before any typing.
        prepareApplyBtn();
        ASLog.debug("k99", TAG + " - mFlagTotalInputCheck : " + mFlagTotalInputCheck);

        // Show default SSID / Password button
        Button defaultBtn = view.findViewById(R.id.default_ssid_pwd_btn);
        defaultBtn.setVisibility(mShowDefaultConfig? View.VISIBLE : View.GONE);
        if(mShowDefaultConfig) {
            // "%@" in the label is replaced with the router info label.
            defaultBtn.setText(getString(R.string.qis_show_default_ssid_pwd_label).replace("%@", getString(R.string.qis_router_info_label)));
            defaultBtn.setOnClickListener(v -> {
                // Remove previous Fragment if it exist
                FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                // Any existing LocalInfoDialog is removed in the same transaction, so only one is
                // shown at a time.
                Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag(LocalInfoDialog.class.getSimpleName());
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // Create and show the LocalInfoDialog
                LocalInfoDialog localInfoDialog = LocalInfoDialog.newInstance(2);
                localInfoDialog.show(ft, LocalInfoDialog.class.getSimpleName());
            });
        }
    }

    /**
     * Reached from the Next button and from the Done key of the last password field. The enabled
     * check stops the keyboard path from passing input that the flags reject.
     */
    protected void doConfirm(){
        if(!mNextBtn.isEnabled()){
            return;
        }

        // If the PWD is weak security, display REMIND dialog to please user
        boolean weakPwd = isPWDWeak(m24GPwdInputLayout);
        // 5 GHz passwords count only when their fields are shown, that is, without Smart Connect
        // or in separate setup.
        if(!mSmartConnectSupport || mSeparateSetup) {
            weakPwd = weakPwd || (m5G1View!=null && m5G1PwdInputLayout.getEditText() != null && isPWDWeak(m5G1PwdInputLayout));
            weakPwd = weakPwd || (m5G2View!=null && m5G2PwdInputLayout.getEditText() != null && isPWDWeak(m5G2PwdInputLayout));
        }
        weakPwd = weakPwd || (m6GView!=null && m6GPwdInputLayout.getEditText() != null && isPWDWeak(m6GPwdInputLayout));
        weakPwd = weakPwd || (m6G2ViewBinding!=null && isPWDWeak(m6G2ViewBinding.passwordLayout));
        // A weak password only asks for confirmation. Yes still proceeds, No stays on the page.
        if(weakPwd){
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.remind_dialog_title);
            builder.setMessage(R.string.weak_password_alert_dialog_message);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> goNextStep());
            builder.setNegativeButton(R.string.no, null);
            builder.show();
        }else {
            goNextStep();
        }
    }

    /**
     * Attached only to the 2.4 GHz password, and only when there is more than one band. A password
     * field that still held the old 2.4 GHz text follows the new text. A field the user changed to
     * something else is left alone. Example: all fields hold "abc12345"; typing "6" in the 2.4 GHz
     * field turns every field that still held "abc12345" into "abc123456".
     */
    protected TextWatcher mPWDWatcher = new TextWatcher() {
        private String previousString;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Captured before the edit, so followers are recognised by the value they shared with
            // the 2.4 GHz field.
            previousString = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // not used
        }

        @Override
        public void afterTextChanged(Editable s) {
            String currentString = s.toString();

            if (m5G1View != null) {
                if (m5G1PwdInputLayout.getEditText() != null &&
                        m5G1PwdInputLayout.getEditText().getText().toString().equals(previousString)) {
                    // setText here also fires mInputWatcher for this field, so its flag and
                    // strength meter are updated as well.
                    m5G1PwdInputLayout.getEditText().setText(currentString);
                }
            }
            if (m5G2View != null) {
                if (m5G2PwdInputLayout.getEditText() != null &&
                        m5G2PwdInputLayout.getEditText().getText().toString().equals(previousString)) {
                    m5G2PwdInputLayout.getEditText().setText(currentString);
                }
            }
            if (m6GView != null) {
                if (m6GPwdInputLayout.getEditText() != null &&
                        m6GPwdInputLayout.getEditText().getText().toString().equals(previousString)) {
                    m6GPwdInputLayout.getEditText().setText(currentString);
                }
            }
            if (m6G2ViewBinding != null) {
                if (m6G2ViewBinding.passwordInput.getText() != null &&
                        m6G2ViewBinding.passwordInput.getText().toString().equals(previousString)) {
                    m6G2ViewBinding.passwordInput.setText(currentString);
                }
            }
        }
    };

    /**
     * Shared by every SSID and password field. It revalidates the field that changed, sets or
     * clears that field's bit in mFlagInputField, rechecks the 6 GHz SSIDs when any SSID changed,
     * refreshes the strength meter, and finally the Next button.
     */
    protected TextWatcher mInputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //not use
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //not use
        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputString = s.toString();
            // Set when any SSID changed, so the 6 GHz SSIDs are checked again
            boolean syncTo6GSSID = false;
            // The Editable handed to the watcher is matched against each field's own text by
            // hashCode to find which field fired. The 2.4 GHz pair uses if/else, but every later
            // band block is tested on its own, so each matching block updates its own bit pair.
            if (m24GSSIDInputLayout.getEditText() != null && m24GSSIDInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                // Runs before the 2.4 GHz SSID itself is validated. Each setText inside re-enters
                // this watcher for the follower field, which sets its own flag before this call
                // resumes.
                ssidSyncFrom24GField(inputString);
                syncTo6GSSID = true;
                if(checkSSIDInput(m24GSSIDInputLayout)) {
                    mFlagInputField |= FLAG_24G_SSID;
                }else{
                    mFlagInputField &= ~FLAG_24G_SSID;
                }
            }else if (m24GPwdInputLayout.getEditText() != null && m24GPwdInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                if(checkPWDInput(m24GPwdInputLayout)) {
                    mFlagInputField |= FLAG_24G_PWD;
                }else{
                    mFlagInputField &= ~FLAG_24G_PWD;
                }
            }
            if(m5G1View != null) {
                if (m5G1SSIDInputLayout.getEditText() != null && m5G1SSIDInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                    syncTo6GSSID = true;
                    if (checkSSIDInput(m5G1SSIDInputLayout)) {
                        mFlagInputField |= FLAG_5G1_SSID;
                    } else {
                        mFlagInputField &= ~FLAG_5G1_SSID;
                    }
                } else if (m5G1PwdInputLayout.getEditText() != null && m5G1PwdInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                    if (checkPWDInput(m5G1PwdInputLayout)) {
                        mFlagInputField |= FLAG_5G1_PWD;
                    } else {
                        mFlagInputField &= ~FLAG_5G1_PWD;
                    }
                }
            }
            if(m5G2View != null) {
                if (m5G2SSIDInputLayout.getEditText() != null && m5G2SSIDInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                    syncTo6GSSID = true;
                    if (checkSSIDInput(m5G2SSIDInputLayout)) {
                        mFlagInputField |= FLAG_5G2_SSID;
                    } else {
                        mFlagInputField &= ~FLAG_5G2_SSID;
                    }
                } else if (m5G2PwdInputLayout.getEditText() != null && m5G2PwdInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                    if (checkPWDInput(m5G2PwdInputLayout)) {
                        mFlagInputField |= FLAG_5G2_PWD;
                    } else {
                        mFlagInputField &= ~FLAG_5G2_PWD;
                    }
                }
            }
            if(m6GView != null){
                if(m6GSSIDInputLayout.getEditText()!=null && m6GSSIDInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                    syncTo6GSSID = true;
                }else if (m6GPwdInputLayout.getEditText() != null && m6GPwdInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                    if (checkPWDInput(m6GPwdInputLayout)) {
                        mFlagInputField |= FLAG_6G_PWD;
                    } else {
                        mFlagInputField &= ~FLAG_6G_PWD;
                    }
                }
            }
            if(m6G2ViewBinding != null){
                if(m6G2ViewBinding.confirmInput.getText()!=null && m6G2ViewBinding.confirmInput.getText().hashCode() == s.hashCode()) {
                    syncTo6GSSID = true;
                }else if(m6G2ViewBinding.passwordInput.getText()!=null && m6G2ViewBinding.passwordInput.getText().hashCode() == s.hashCode()) {
                    if(checkPWDInput(m6G2ViewBinding.passwordLayout)){
                        mFlagInputField |= FLAG_6G2_PWD;
                    }else{
                        mFlagInputField &= ~FLAG_6G2_PWD;
                    }
                }
            }
            // The 6 GHz SSID fields are validated only here, never in their own branch above.
            // Their rule depends on the other SSIDs, so a change to any SSID can make a 6 GHz SSID
            // valid or invalid.
            if(syncTo6GSSID && m6GView!=null) {
                if (checkSSIDInput(m6GSSIDInputLayout) && check6GSSIDRule(m6GSSIDInputLayout)) {
                    mFlagInputField |= FLAG_6G_SSID;
                } else {
                    mFlagInputField &= ~FLAG_6G_SSID;
                }
            }
            if(syncTo6GSSID && m6G2ViewBinding!=null) {
                if (checkSSIDInput(m6G2ViewBinding.confirmLayout) && check6GSSIDRule(m6G2ViewBinding.confirmLayout)) {
                    mFlagInputField |= FLAG_6G2_SSID;
                } else {
                    mFlagInputField &= ~FLAG_6G2_SSID;
                }
            }
            if(mShowStrengthView) {
                PwdStrengthView pwdStrengthView = null;
                if (m24GPwdInputLayout.getEditText() != null && m24GPwdInputLayout.getEditText().getText().hashCode() == s.hashCode()){
                    pwdStrengthView = m24GPwdStrengthView;
                }
                if(m5G1View != null) {
                    if (m5G1PwdInputLayout.getEditText() != null &&
                            m5G1PwdInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                        pwdStrengthView = m5GPwdStrengthView;
                    }
                }
                if(m5G2View != null) {
                    if (m5G2PwdInputLayout.getEditText() != null &&
                            m5G2PwdInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                        pwdStrengthView = m5G2PwdStrengthView;
                    }
                }
                if(m6GView != null) {
                    if (m6GPwdInputLayout.getEditText() != null &&
                            m6GPwdInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                        pwdStrengthView = m6GPwdStrengthView;
                    }
                }
                if(m6G2ViewBinding != null) {
                    if (m6G2ViewBinding.passwordInput.getText() != null &&
                            m6G2ViewBinding.passwordInput.getText().hashCode() == s.hashCode()) {
                        pwdStrengthView = m6G2ViewBinding.strengthView;
                    }
                }
                if(pwdStrengthView != null) {
                    if (inputString.isEmpty()) {
                        pwdStrengthView.setVisibility(View.GONE);
                    } else {
                        pwdStrengthView.setVisibility(View.VISIBLE);
                        pwdStrengthView.setPwd(inputString);
                    }
                }
            }

            prepareApplyBtn();
        }
    };

    /**
     * Returns true only for a non-empty SSID for which PwdUtil.getPasswordHint returns no message,
     * using mUtf8SSIDSupport. An empty field fails without showing an error, so its flag clears
     * quietly. A missing EditText counts as valid.
     */
    private boolean checkSSIDInput(TextInputLayout ssidTextInputLayout) {
        if(ssidTextInputLayout.getEditText() == null) {
            ASLog.debug("AiWizard", TAG + " - checkSSIDInput - Null exception");
            return true;
        }

        boolean ret = false;
        String ssidString = ssidTextInputLayout.getEditText().getText().toString();
        String message;

        if(ssidString.isEmpty()){
            ssidTextInputLayout.setError(null);
            return ret;
        }

        // Check hint
        message = PwdUtil.getPasswordHint(requireContext(), ssidString, mUtf8SSIDSupport);
        if(!message.isEmpty()){
            ssidTextInputLayout.setError(message);
            return ret;
        }else{
            ssidTextInputLayout.setError(null);
        }

        ret = true;
        return ret;
    }

    /**
     * Same pattern for passwords. An empty field fails quietly. Fewer than 8 characters fails with
     * the range message. Otherwise the strength message for mTcode and mMainFHSupported must be
     * empty.
     */
    private boolean checkPWDInput(TextInputLayout pwdInputLayout) {
        if(pwdInputLayout.getEditText() == null) {
            ASLog.debug("AiWizard", TAG + " - checkPWDInput - Null exception");
            return true;
        }
        boolean ret = false;
        String pwdString = pwdInputLayout.getEditText().getText().toString();
        String message;

        if(pwdString.equals("")){
            pwdInputLayout.setError(null);
            return ret;
        }

        // Check length first
        if(pwdString.length() < 8){
            pwdInputLayout.setError(getString(R.string.specified_pwd_range_alert_message));
            return ret;
        }

        message = PwdUtil.getPasswordStrengthMessage(requireContext(), pwdString, mTcode, mMainFHSupported);
        // Check strength
        if(!message.isEmpty()){
            // The form with the trailing space is removed first, so stripping the placeholder
            // leaves no doubled space.
            message = message.replace("[Name] ", "");
            message = message.replace("[Name]", "");

            pwdInputLayout.setError(message);
            return ret;
        }else{
            pwdInputLayout.setError(null);
        }

        ret = true;
        return ret;
    }

    /**
     * A 6 GHz SSID must differ from the 2.4 GHz SSID and, while the 5 GHz fields are in use, from
     * both 5 GHz SSIDs. Callers reach it only after checkSSIDInput passed, so this error replaces
     * a cleared one.
     */
    private boolean check6GSSIDRule(TextInputLayout ssidTextInputLayout) {
        if(ssidTextInputLayout.getEditText() == null){
            ASLog.debug("AiWizard", TAG + " - check6GSSIDRule - Null exception");
            return true;
        }
        String g6SSID = ssidTextInputLayout.getEditText().getText().toString();
        boolean equalTo24G = m24GSSIDInputLayout.getEditText() != null && g6SSID.equals(m24GSSIDInputLayout.getEditText().getText().toString());
        boolean equalTo5G = false;
        // In combined Smart Connect mode the 5 GHz fields are hidden and left out of the
        // comparison.
        if(!mSmartConnectSupport || mSeparateSetup) {
            equalTo5G = m5G1View != null && m5G1SSIDInputLayout.getEditText() != null && g6SSID.equals(m5G1SSIDInputLayout.getEditText().getText().toString());
            equalTo5G = equalTo5G || (m5G2View != null && m5G2SSIDInputLayout.getEditText() != null && g6SSID.equals(m5G2SSIDInputLayout.getEditText().getText().toString()));
        }

        if(equalTo24G || equalTo5G){
            ssidTextInputLayout.setError(getString(R.string.alert_msg_6g_ssid_eq_5g_ssid));
            return false;
        }else{
            ssidTextInputLayout.setError(null);
        }
        return true;
    }

    /**
     * Next is enabled only when the set bits equal mFlagTotalInputCheck exactly.
     */
    protected void prepareApplyBtn(){
        boolean enable;

        // In combined Smart Connect mode the hidden 5 GHz fields count as valid, so only the 2.4
        // GHz and 6 GHz input decides. Example: 2g, 5g1 and 6g1 with bits 1, 2, 64 and 128 set
        // gives 195 | 12 = 207.
        if(mSmartConnectSupport && !mSeparateSetup){
            int inputFlag = mFlagInputField;
            if(m5G1View!=null){
                inputFlag |= FLAG_5G1_SSID | FLAG_5G1_PWD;
            }
            if(m5G2View!=null){
                inputFlag |= FLAG_5G2_SSID | FLAG_5G2_PWD;
            }
            enable = (inputFlag == mFlagTotalInputCheck);
        }else{
            enable = (mFlagInputField == mFlagTotalInputCheck);
        }
        mNextBtn.setEnabled(enable);
    }

    /**
     * Each follower SSID takes the 2.4 GHz SSID plus its band suffix, but only while it is empty
     * or still ends in that suffix. A name the user typed is therefore kept. Example: "Home" gives
     * "Home_5G", or "Home_5G-1" and "Home_5G-2" when 5g2 exists. Clearing the 2.4 GHz SSID clears
     * the followers.
     */
    private void ssidSyncFrom24GField(String inputString) {
        String g5SSID;

        if(m5G1View != null) {
            if (m5G1SSIDInputLayout.getEditText() != null) {
                // Compare the SSID with SSID_5G or SSID_5G-1 regex by using Regular Expression
                g5SSID = m5G1SSIDInputLayout.getEditText().getText().toString();
                // The suffix tested here must be the one written below. With 5g2 present, 5G1 uses
                // "_5G-1".
                Pattern pattern = Pattern.compile("_5G$");
                if(mWirelessBandList.contains("5g2")){
                    pattern = Pattern.compile("_5G-1$");
                }
                Matcher matcher = pattern.matcher(g5SSID);
                boolean matchOldRegex = matcher.find();

                if (g5SSID.isEmpty() || matchOldRegex) {
                    String new5gSSID = "";
                    if (!inputString.isEmpty()) {
                        new5gSSID = inputString+"_5G";
                        if(mWirelessBandList.contains("5g2")){
                            new5gSSID = inputString+"_5G-1";
                        }
                    }
                    m5G1SSIDInputLayout.getEditText().setText(new5gSSID);
                }
            }
        }

        if(m5G2View != null) {
            if (m5G2SSIDInputLayout.getEditText() != null) {
                // Compare the SSID with SSID_5G-2 regex by using Regular Expression
                g5SSID = m5G2SSIDInputLayout.getEditText().getText().toString();
                Pattern pattern = Pattern.compile("_5G-2$");
                Matcher matcher = pattern.matcher(g5SSID);
                boolean matchOldRegex = matcher.find();

                if (g5SSID.isEmpty() || matchOldRegex) {
                    String new5g2SSID = "";
                    if (!inputString.isEmpty()) {
                        new5g2SSID = inputString+"_5G-2";
                    }
                    m5G2SSIDInputLayout.getEditText().setText(new5g2SSID);
                }
            }
        }
        if(m6GView != null){
            if(m6GSSIDInputLayout.getEditText() != null){
                // Compare the SSID with SSID_6G or SSID_6G-1 regex by using Regular Expression
                String g6SSID = m6GSSIDInputLayout.getEditText().getText().toString();
                // Same rule for 6 GHz: "_6G-1" when 6g2 exists, otherwise "_6G".
                Pattern pattern = Pattern.compile("_6G$");
                if(mWirelessBandList.contains("6g2")){
                    pattern = Pattern.compile("_6G-1$");
                }
                Matcher matcher = pattern.matcher(g6SSID);
                boolean matchOldRegex = matcher.find();

                if(g6SSID.isEmpty() || matchOldRegex){
                    String new6gSSID = "";
                    if(!inputString.isEmpty()) {
                        new6gSSID = inputString+"_6G";
                        if(mWirelessBandList.contains("6g2")){
                            new6gSSID = inputString+"_6G-1";
                        }
                    }
                    m6GSSIDInputLayout.getEditText().setText(new6gSSID);
                }
            }
        }
        if(m6G2ViewBinding != null){
            if(m6G2ViewBinding.confirmInput.getText() != null){
                String g6SSID = m6G2ViewBinding.confirmInput.getText().toString();
                Pattern pattern = Pattern.compile("_6G-2$");
                Matcher matcher = pattern.matcher(g6SSID);
                boolean matchOldRegex = matcher.find();

                if(g6SSID.isEmpty() || matchOldRegex){
                    String new6G2SSID = "";
                    if(!inputString.isEmpty()) {
                        new6G2SSID = inputString+"_6G-2";
                    }
                    m6G2ViewBinding.confirmInput.setText(new6G2SSID);
                }
            }
        }
    }

    private boolean isPWDWeak(TextInputLayout pwdInputLayout) {
        if(pwdInputLayout.getEditText() == null) {
            ASLog.debug("AiWizard", TAG + " - isPWDWeak - Null exception");
            return false;
        }
        return ASStringTool.isWeakPassword(pwdInputLayout.getEditText().getText().toString());
    }

    /**
     * The switch being checked means separate per-band setup, and it is initialised from
     * mSeparateSetup.
     */
    protected void initSmartConnectView(View v) {
        mSmartConnectSwitch = v.findViewById(R.id.smartConnectSwitch);
        // Title by band count. Four bands with 6g2 use the six-band title, four without 6g2 the
        // five-band title. Three bands with 6g1 use the four-band title, other three-band lists
        // the three-band title. Two or fewer use the two-band title.
        if(mWirelessBandList.size() > 2) {
            if (mWirelessBandList.size() == 4) {
                if (mWirelessBandList.contains("6g2")) {
                    mSmartConnectSwitch.setText(R.string.smart_connect_six_band_title);
                } else {
                    mSmartConnectSwitch.setText(R.string.smart_connect_five_band_title);
                }
            } else if (mWirelessBandList.contains("6g1")) {
                mSmartConnectSwitch.setText(R.string.smart_connect_four_band_title);
            } else {
                mSmartConnectSwitch.setText(R.string.smart_connect_three_band_title);
            }
        }else {
            mSmartConnectSwitch.setText(R.string.smart_connect_two_band_title);
        }
        mSmartConnectSwitch.setChecked(mSeparateSetup);
        mSmartConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mSeparateSetup = isChecked;
                String inputString;

                // Empty when the 2.4 GHz EditText is missing, which leaves the 5 GHz SSIDs
                // untouched.
                inputString = (m24GSSIDInputLayout.getEditText() != null) ? m24GSSIDInputLayout.getEditText().getText().toString():"";

                if(m5G1View != null) {
                    m5G1View.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                    // Only empty 5 GHz SSIDs are filled, so values the user typed survive
                    // toggling. setText runs mInputWatcher, which sets the 5G flags for separate
                    // mode.
                    if(mSeparateSetup && m5G1SSIDInputLayout.getEditText()!=null && m5G1SSIDInputLayout.getEditText().getText().toString().isEmpty()){
                        if(!inputString.isEmpty()) {
                            String new5gSSID = inputString + "_5G";
                            if (mWirelessBandList.contains("5g2")) {
                                new5gSSID = inputString + "_5G-1";
                            }
                            m5G1SSIDInputLayout.getEditText().setText(new5gSSID);
                        }
                    }
                }
                if(m5G2View != null) {
                    m5G2View.setVisibility(mSeparateSetup ? View.VISIBLE : View.GONE);
                    if(mSeparateSetup && m5G2SSIDInputLayout.getEditText()!=null && m5G2SSIDInputLayout.getEditText().getText().toString().isEmpty()){
                        if(!inputString.isEmpty()) {
                            String new5g2SSID = inputString + "_5G-2";
                            m5G2SSIDInputLayout.getEditText().setText(new5g2SSID);
                        }
                    }
                }
                // The 6 GHz SSIDs are rechecked because toggling changes whether the 5 GHz SSIDs
                // take part in check6GSSIDRule.
                if(m6GView != null){
                    if(checkSSIDInput(m6GSSIDInputLayout) && check6GSSIDRule(m6GSSIDInputLayout)) {
                        mFlagInputField |= FLAG_6G_SSID;
                    }else{
                        mFlagInputField &= ~FLAG_6G_SSID;
                    }
                }
                if(m6G2ViewBinding != null){
                    if(checkSSIDInput(m6G2ViewBinding.confirmLayout) && check6GSSIDRule(m6G2ViewBinding.confirmLayout)) {
                        mFlagInputField |= FLAG_6G2_SSID;
                    }else{
                        mFlagInputField &= ~FLAG_6G2_SSID;
                    }
                }

                // In separate setup the 2.4 GHz field is labelled for 2.4 GHz only. Otherwise it
                // carries the shared labels.
                if(mSeparateSetup){
                    m24GSSIDInputLayout.setHint(R.string.qis_main_ssid_name_2_4g_label);
                    m24GPwdInputLayout.setHint(R.string.qis_main_pwd_2_4g_label);
                }else{
                    if (mWirelessBandList.contains("6g1")) {
                        m24GSSIDInputLayout.setHint(R.string.qis_main_ssid_name_band24g_6g_label);
                        m24GPwdInputLayout.setHint(R.string.qis_main_pwd_band24g_6g_label);
                    } else {
                        m24GSSIDInputLayout.setHint(R.string.qis_shared_ssid_name_label);
                        m24GPwdInputLayout.setHint(R.string.qis_shared_pwd_label);
                    }
                }

                // Must follow the flag updates, since the enabled rule itself depends on
                // mSeparateSetup.
                prepareApplyBtn();
            }
        });
    }

    protected void initWiFi24GView(View view) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams iLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin_input_group = getResources().getDimensionPixelOffset(R.dimen.vg_input_group_topMargin);
        iLP.setMargins(0, topMargin_input_group, 0, 0);
        m24GView = inflater.inflate(R.layout.viewgroup_qis_wifi_setup2, (ViewGroup) view, false);
        m24GSSIDInputLayout = m24GView.findViewById(R.id.ssidInputLayout);
        m24GPwdInputLayout = m24GView.findViewById(R.id.pwdInputLayout);
        m24GPwdStrengthView = m24GView.findViewById(R.id.pwdStrengthView);
        int defaultColor = ContextCompat.getColor(mActivity, R.color.pwd_strength_otherSpecial_background_color);
        m24GPwdStrengthView.setDefaultColor(defaultColor);

        EditText ssidEdit = m24GSSIDInputLayout.getEditText();
        EditText pwdEdit = m24GPwdInputLayout.getEditText();

        Objects.requireNonNull(ssidEdit);
        Objects.requireNonNull(pwdEdit);

        // Uses the first router interface whose band or bandAlias is "2g1". Without one the fields
        // stay empty.
        if(mShowDefaultConfig){
            List<ASRouterWireless> wifiList = mRouter.wirelessList;
            for (ASRouterWireless wifiInterface : wifiList){
                if(wifiInterface.bandType.equalsIgnoreCase("2g1") || wifiInterface.bandAlias.equalsIgnoreCase("2g1")){
                    ssidEdit.setText(wifiInterface.ssid);
                    pwdEdit.setText(wifiInterface.wpaPsk);
                    // Flags are set directly because the watchers are attached only after the
                    // default text is in place. The prefilled values are neither validated nor
                    // passed through the SSID sync.
                    mFlagInputField |= FLAG_24G_SSID | FLAG_24G_PWD;
                    m24GPwdStrengthView.setVisibility(mShowStrengthView? View.VISIBLE : View.GONE);
                    m24GPwdStrengthView.setPwd(wifiInterface.wpaPsk);
                    break;
                }
            }
        }

        // Watch Input field
        ssidEdit.addTextChangedListener(mInputWatcher);
        // The password toggle uses a custom eye icon.
        m24GPwdInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        m24GPwdInputLayout.setEndIconDrawable(R.drawable.qis_eye_btn_selector);
        // No error icon, so it does not take the place of the password toggle while an error is
        // shown.
        m24GPwdInputLayout.setErrorIconDrawable(null);

        pwdEdit.setInputType(inputTypeForPassword);
        pwdEdit.addTextChangedListener(mInputWatcher);

        // The follow-the-2.4 GHz-password behaviour is needed only when other bands exist.
        if(mWirelessBandList.size() > 1) {
            pwdEdit.addTextChangedListener(mPWDWatcher);
        }

        // Hide the keyboard by Enter key
        pwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on the 2.4 GHz password only hides the keyboard, because more fields may follow.
        pwdEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return true;
            }
            return false;
        });

        // With Smart Connect, the 2.4 GHz-only labels appear only in separate setup. Without it
        // they appear whenever there is more than one band. Otherwise the 6g1-specific or shared
        // labels are used.
        if((mSmartConnectSupport)? mSeparateSetup:mWirelessBandList.size() > 1){
            m24GSSIDInputLayout.setHint(R.string.qis_main_ssid_name_2_4g_label);
            m24GPwdInputLayout.setHint(R.string.qis_main_pwd_2_4g_label);
        }else {
            if (mWirelessBandList.contains("6g1")) {
                m24GSSIDInputLayout.setHint(R.string.qis_main_ssid_name_band24g_6g_label);
                m24GPwdInputLayout.setHint(R.string.qis_main_pwd_band24g_6g_label);
            }else {
                m24GSSIDInputLayout.setHint(R.string.qis_shared_ssid_name_label);
                m24GPwdInputLayout.setHint(R.string.qis_shared_pwd_label);
            }
        }
        mInputField.addView(m24GView, iLP);
    }

    protected void initWiFi5G1View(View view) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams iLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin_input_group = getResources().getDimensionPixelOffset(R.dimen.vg_input_group_topMargin);
        iLP.setMargins(0, topMargin_input_group,0,0);
        m5G1View = inflater.inflate(R.layout.viewgroup_qis_wifi_setup2, (ViewGroup) view, false);
        m5G1SSIDInputLayout = m5G1View.findViewById(R.id.ssidInputLayout);
        m5G1PwdInputLayout = m5G1View.findViewById(R.id.pwdInputLayout);
        m5GPwdStrengthView = m5G1View.findViewById(R.id.pwdStrengthView);
        int defaultColor = ContextCompat.getColor(mActivity, R.color.pwd_strength_otherSpecial_background_color);
        m5GPwdStrengthView.setDefaultColor(defaultColor);
        TextView
                ssidEdit = m5G1SSIDInputLayout.getEditText();
        EditText pwdEdit = m5G1PwdInputLayout.getEditText();

        Objects.requireNonNull(ssidEdit);
        Objects.requireNonNull(pwdEdit);

        if(mShowDefaultConfig){
            List<ASRouterWireless> wifiList = mRouter.wirelessList;
            for (ASRouterWireless wifiInterface : wifiList){
                if(wifiInterface.bandType.equalsIgnoreCase("5g1") || wifiInterface.bandAlias.equalsIgnoreCase("5g1")){
                    // The router's SSID is compared with the 2.4 GHz text, which is one reason the
                    // 2.4 GHz view must already exist. An equal default SSID gets the band suffix:
                    // "Home" becomes "Home_5G", or "Home_5G-1" when 5g2 exists.
                    EditText main24GSSIDEdit = m24GSSIDInputLayout.getEditText();
                    Objects.requireNonNull(main24GSSIDEdit);
                    String main24GSSIDText = main24GSSIDEdit.getText().toString();

                    // If the Default SSID got the same SSID of 24G, then append the "_5G" or "_5G-1" into the string manually.
                    String defaultSSIDText = (main24GSSIDText.equals(wifiInterface.ssid)) ?
                                                            main24GSSIDText + ((mWirelessBandList.contains("5g2"))? "_5G-1":"_5G")
                                                            : wifiInterface.ssid;
                    ssidEdit.setText(defaultSSIDText);
                    pwdEdit.setText(wifiInterface.wpaPsk);
                    mFlagInputField |= FLAG_5G1_SSID | FLAG_5G1_PWD;
                    m5GPwdStrengthView.setVisibility(mShowStrengthView? View.VISIBLE : View.GONE);
                    m5GPwdStrengthView.setPwd(wifiInterface.wpaPsk);
                    break;
                }
            }
        }

        // Watch Input field
        ssidEdit.addTextChangedListener(mInputWatcher);
        m5G1PwdInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        m5G1PwdInputLayout.setEndIconDrawable(R.drawable.qis_eye_btn_selector);  // Show custom icon in the icon area of end.
        m5G1PwdInputLayout.setErrorIconDrawable(null);

        pwdEdit.setInputType(inputTypeForPassword);
        pwdEdit.addTextChangedListener(mInputWatcher);
        // Done submits only with exactly two bands, where this is the last password field.
        if(mWirelessBandList.size() == 2) {
            pwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            pwdEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doConfirm();

                    return true;
                }
                return false;
            });
        }

        if(mWirelessBandList.contains("5g2")) {
            m5G1SSIDInputLayout.setHint(R.string.qis_5g1_ssid_name_label);
            m5G1PwdInputLayout.setHint(R.string.qis_5g1_pwd_label);
        }else{
            m5G1SSIDInputLayout.setHint(R.string.qis_5g_ssid_name_label);
            m5G1PwdInputLayout.setHint(R.string.qis_5g_pwd_label);
        }  // Dynamic change the text of hint in view object
        mInputField.addView(m5G1View, iLP);
        // Added even when hidden, so that toggling the switch only changes its visibility.
        m5G1View.setVisibility((!mSmartConnectSupport || mSeparateSetup)? View.VISIBLE : View.GONE);
    }

    protected void initWiFi5G2View(View view) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams iLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin_input_group = getResources().getDimensionPixelOffset(R.dimen.vg_input_group_topMargin);
        iLP.setMargins(0, topMargin_input_group, 0, 0);
        m5G2View = inflater.inflate(R.layout.viewgroup_qis_wifi_setup2, (ViewGroup) view, false);
        m5G2SSIDInputLayout = m5G2View.findViewById(R.id.ssidInputLayout);
        m5G2PwdInputLayout = m5G2View.findViewById(R.id.pwdInputLayout);
        m5G2PwdStrengthView = m5G2View.findViewById(R.id.pwdStrengthView);
        int defaultColor = ContextCompat.getColor(mActivity, R.color.pwd_strength_otherSpecial_background_color);
        m5G2PwdStrengthView.setDefaultColor(defaultColor);
        TextView ssidEdit = m5G2SSIDInputLayout.getEditText();
        EditText pwdEdit = m5G2PwdInputLayout.getEditText();

        Objects.requireNonNull(ssidEdit);
        Objects.requireNonNull(pwdEdit);

        if(mShowDefaultConfig){
            List<ASRouterWireless> wifiList = mRouter.wirelessList;
            for (ASRouterWireless wifiInterface : wifiList){
                if(wifiInterface.bandType.equalsIgnoreCase("5g2") || wifiInterface.bandAlias.equalsIgnoreCase("5g2")){
                    // An equal default SSID becomes "Home_5G-2" for a 2.4 GHz SSID of "Home".
                    EditText main24GSSIDEdit = m24GSSIDInputLayout.getEditText();
                    Objects.requireNonNull(main24GSSIDEdit);
                    String main24GSSIDText = main24GSSIDEdit.getText().toString();

                    // If the Default SSID got the same SSID of 24G, then append the "_5G-2" into the string manually.
                    String defaultSSIDText = (main24GSSIDText.equals(wifiInterface.ssid)) ?
                                                                main24GSSIDText + "_5G-2"
                                                                : wifiInterface.ssid;
                    ssidEdit.setText(defaultSSIDText);
                    pwdEdit.setText(wifiInterface.wpaPsk);
                    mFlagInputField |= FLAG_5G2_SSID | FLAG_5G2_PWD;
                    m5G2PwdStrengthView.setVisibility(mShowStrengthView? View.VISIBLE : View.GONE);
                    m5G2PwdStrengthView.setPwd(wifiInterface.wpaPsk);
                    break;
                }
            }
        }

        m5G2SSIDInputLayout.setHint(R.string.qis_5g2_ssid_name_label);
        // Watch Input field
        ssidEdit.addTextChangedListener(mInputWatcher);
        m5G2PwdInputLayout.setHint(R.string.qis_5g2_pwd_label);
        m5G2PwdInputLayout.setErrorIconDrawable(null);
        m5G2PwdInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        m5G2PwdInputLayout.setEndIconDrawable(R.drawable.qis_eye_btn_selector);
        pwdEdit.setInputType(inputTypeForPassword);
        pwdEdit.addTextChangedListener(mInputWatcher);
        // Done submits only with exactly three bands, where this is the last password field.
        if(mWirelessBandList.size() == 3) {
            pwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
            pwdEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doConfirm();

                    return true;
                }
                return false;
            });
        }

        mInputField.addView(m5G2View, iLP);
        // Hidden in combined Smart Connect mode, like the 5G1 view.
        m5G2View.setVisibility((!mSmartConnectSupport || mSeparateSetup)? View.VISIBLE : View.GONE);
    }

    protected void initWiFi6G2View() {
        // Inflated without a parent, so the layout params are supplied with addView below.
        m6G2ViewBinding = ViewgroupQisWifiSetup2Binding.inflate(getLayoutInflater(), null, false);
        int defaultColor = ContextCompat.getColor(mActivity, R.color.pwd_strength_otherSpecial_background_color);
        m6G2ViewBinding.strengthView.setDefaultColor(defaultColor);

        if(mShowDefaultConfig){
            List<ASRouterWireless> wifiList = mRouter.wirelessList;
            for (ASRouterWireless wifiInterface : wifiList){
                if(wifiInterface.bandType.equalsIgnoreCase("6g2") || wifiInterface.bandAlias.equalsIgnoreCase("6g2")){
                    // An equal default SSID gets "_6G2" appended. For example, "Home" becomes
                    // "Home_6G2".
                    EditText main24GSSIDEdit = m24GSSIDInputLayout.getEditText();
                    Objects.requireNonNull(main24GSSIDEdit);
                    String main24GSSIDText = main24GSSIDEdit.getText().toString();

                    // If the Default SSID got the same SSID of 24G, then append the "_6G2" into the string manually.
                    String defaultSSIDText = (main24GSSIDText.equals(wifiInterface.ssid)) ?
                            main24GSSIDText + "_6G2"
                            : wifiInterface.ssid;
                    m6G2ViewBinding.confirmInput.setText(defaultSSIDText);
                    m6G2ViewBinding.passwordInput.setText(wifiInterface.wpaPsk);
                    mFlagInputField |= FLAG_6G2_SSID | FLAG_6G2_PWD;
                    m6G2ViewBinding.strengthView.setVisibility(mShowStrengthView? View.VISIBLE : View.GONE);
                    m6G2ViewBinding.strengthView.setPwd(wifiInterface.wpaPsk);
                    break;
                }
            }
        }

        m6G2ViewBinding.confirmInput.addTextChangedListener(mInputWatcher);
        m6G2ViewBinding.passwordInput.addTextChangedListener(mInputWatcher);
        // This is always the last field when present, so Done always submits.
        m6G2ViewBinding.passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        m6G2ViewBinding.passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                doConfirm();

                return true;
            }
            return false;
        });

        // "%@" in each label is replaced with the 6G2 band title.
        String title_ssid = getString(R.string.qis_band_ssid_name_label).replace("%@", getString(R.string.qis_child_title_6g2_label));
        m6G2ViewBinding.confirmLayout.setHint(title_ssid);
        String title_pwd = getString(R.string.qis_band_pwd_label).replace("%@", getString(R.string.qis_child_title_6g2_label));
        m6G2ViewBinding.passwordLayout.setHint(title_pwd);

        LinearLayout.LayoutParams iLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin_input_group = getResources().getDimensionPixelOffset(R.dimen.vg_input_group_topMargin);
        iLP.setMargins(0, topMargin_input_group, 0, 0);
        mInputField.addView(m6G2ViewBinding.getRoot(), iLP);
    }

    protected void initWiFi6GView(View view) {
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams iLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin_input_group = getResources().getDimensionPixelOffset(R.dimen.vg_input_group_topMargin);
        iLP.setMargins(0, topMargin_input_group, 0, 0);
        m6GView = inflater.inflate(R.layout.viewgroup_qis_wifi_setup2, (ViewGroup) view, false);
        m6GSSIDInputLayout = m6GView.findViewById(R.id.ssidInputLayout);
        m6GPwdInputLayout = m6GView.findViewById(R.id.pwdInputLayout);
        m6GPwdStrengthView = m6GView.findViewById(R.id.pwdStrengthView);
        int defaultColor = ContextCompat.getColor(mActivity, R.color.pwd_strength_otherSpecial_background_color);
        m6GPwdStrengthView.setDefaultColor(defaultColor);
        TextView ssidEdit = m6GSSIDInputLayout.getEditText();
        EditText pwdEdit = m6GPwdInputLayout.getEditText();

        Objects.requireNonNull(ssidEdit);
        Objects.requireNonNull(pwdEdit);

        if(mShowDefaultConfig){
            List<ASRouterWireless> wifiList = mRouter.wirelessList;
            for (ASRouterWireless wifiInterface : wifiList){
                if(wifiInterface.bandType.equalsIgnoreCase("6g1") || wifiInterface.bandAlias.equalsIgnoreCase("6g1")){
                    // An equal default SSID gets "_6G" appended. For example, "Home" becomes
                    // "Home_6G".
                    EditText main24GSSIDEdit = m24GSSIDInputLayout.getEditText();
                    Objects.requireNonNull(main24GSSIDEdit);
                    String main24GSSIDText = main24GSSIDEdit.getText().toString();

                    // If the Default SSID got the same SSID of 24G, then append the "_6G" into the string manually.
                    String defaultSSIDText = (main24GSSIDText.equals(wifiInterface.ssid)) ?
                            main24GSSIDText + "_6G"
                            : wifiInterface.ssid;
                    ssidEdit.setText(defaultSSIDText);
                    pwdEdit.setText(wifiInterface.wpaPsk);
                    mFlagInputField |= FLAG_6G_SSID | FLAG_6G_PWD;
                    m6GPwdStrengthView.setVisibility(mShowStrengthView? View.VISIBLE : View.GONE);
                    m6GPwdStrengthView.setPwd(wifiInterface.wpaPsk);
                    break;
                }
            }
        }

        // Watch Input field
        ssidEdit.addTextChangedListener(mInputWatcher);

        // The helper text stays under the 6 GHz SSID and is replaced while an error is shown.
        m6GSSIDInputLayout.setHelperTextEnabled(true);
        String helpTxt = "* "+ getString(R.string.qis_wifi_help_text);
        m6GSSIDInputLayout.setHelperText(helpTxt);

        m6GPwdInputLayout.setErrorIconDrawable(null);
        m6GPwdInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        m6GPwdInputLayout.setEndIconDrawable(R.drawable.qis_eye_btn_selector);
        pwdEdit.setInputType(inputTypeForPassword);
        pwdEdit.addTextChangedListener(mInputWatcher);

        pwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Done submits only when 6G is the last band, that is, when there is no 6g2.
        if(!mWirelessBandList.contains("6g2")){
            pwdEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    doConfirm();

                    return true;
                }
                return false;
            });
        }

        String father_title;
        // With 6g2 present, the labels name 6G1. Otherwise the shared title is used.
        if(!mWirelessBandList.contains("6g2")){
            father_title = getString(R.string.qis_shared_ssid_pwd_label);
        }else{
            father_title = getString(R.string.qis_child_title_6g1_label);
        }

        String title_ssid = getString(R.string.qis_band_ssid_name_label).replace("%@", father_title);
        m6GSSIDInputLayout.setHint(title_ssid);
        String title_pwd = getString(R.string.qis_band_pwd_label).replace("%@", father_title);
        m6GPwdInputLayout.setHint(title_pwd);
        mInputField.addView(m6GView, iLP);
    }

    public abstract void initSupportedValue();

}
