/*
 * Drives an account setup screen where the user picks a username and password. Each field is
 * checked as it is typed, and the next button is enabled only when all three fields pass. One text
 * watcher routes edits from the username, password and confirmation fields to their checkers,
 * which show or clear errors and set or clear one bit each in mFlagInputField. prepareApplyBtn
 * compares those bits to the full mask. An optional default-password mode fills the password from
 * mLocalPassword, hides the entry fields and marks both password bits as passed. Subclasses supply
 * settings, the local password and the confirm action through the abstract methods.
 */
package com.valvibex.aiwizard;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.commonui.PasswordCriteriaAdapter;
import com.teltario.aihome.dialogBottomSheet.LocalInfoDialog;
import com.teltario.aihome.settings.PwdChecker;
import com.teltario.aihome.settings.PwdStrengthView;
import com.teltario.aihome.util.PasswordCriteria;
import com.teltario.aihome.util.PasswordCriteriaFactory;
import com.teltario.engine.ASStringTool;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;
import java.util.Objects;

public abstract class AccountSetupFragment2 extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * One bit per input field; a field's bit is set in mFlagInputField only while its current text
     * passes its check.
     */
    private static final int FLAG_USERNAME = 1;
    private static final int FLAG_PWD = 1 << 1;
    private static final int FLAG_CONFIRM_PWD = 1 << 2;
    protected boolean isStrictAccountPWDRule;
    /**
     * Mask of all bits that must be set before the next button is enabled; it is 0 until
     * onViewCreated sets it to 1|2|4 = 7.
     */
    private int mFlagTotalInputCheck;
    /**
     * Bits of the fields that currently pass. For example, a valid username (1) and password (2)
     * with no confirmation gives 3, not 7, so the button stays disabled.
     */
    protected int mFlagInputField;
    protected int mMaxUsernameLength;
    protected int mMaxPasswordLength;
    protected boolean mDefPASSSupported;
    protected boolean mSecureDefaultSupport;
    protected String mLocalPassword;
    protected String mTcode;
    protected String acKey;
    protected TextInputLayout mUsernameInputLayout;
    protected TextInputLayout mPwdInputLayout;
    protected PwdStrengthView mPwdStrengthView;
    protected TextInputLayout mHintPwdInputLayout;
    protected TextInputLayout mConfirmPwdInputLayout;
    protected Group mDefPASSGroup;
    protected CheckBox mDefCheckbox;
    protected Button mNextBtn;
    protected Group mPWDCriteriaGroup;
    private List<PasswordCriteria> passwordCriteriaList;
    private PasswordCriteriaAdapter passwordCriteriaAdapter;
    private NestedScrollView scrollView;
    private RecyclerView recyclerView;
    /**
     * Starts with no field passing and empty strings, so code that reads mLocalPassword, mTcode or
     * acKey before subclass setup never sees null.
     */
    public AccountSetupFragment2() {
        mFlagInputField = 0;
        mLocalPassword = "";
        mTcode = "";
        acKey = "";
    }

    /**
     * An empty confirmation clears the error but still counts as not passing. Otherwise it must
     * equal the password exactly; password "abc123" with confirmation "abc12" shows the
     * invalid-password error and returns false.
     */
    private boolean checkConfirmPWDInput(TextInputLayout field, TextInputLayout pwdField) {
        String pwd = Objects.requireNonNull(pwdField.getEditText()).getText().toString();
        String confirmPWD = Objects.requireNonNull(field.getEditText()).getText().toString();

        if(confirmPWD.isEmpty()) {
            field.setError(null);
            return false;
        } else if (!confirmPWD.equals(pwd)) {
            field.setError(getString(R.string.nf_login_invalid_password));
            return false;
        }
        field.setError(null);

        return true;
    }

    /**
     * Validates the password against the username using the configured length limits, mTcode and
     * secure-default flag; a non-empty message from the checker means failure.
     */
    private boolean checkPWDInput(TextInputLayout field, TextInputLayout usernameField) {
        String username = Objects.requireNonNull(usernameField.getEditText()).getText().toString();
        String pwd = Objects.requireNonNull(field.getEditText()).getText().toString();

        // Empty field skip verification
        if(pwd.isEmpty()) {
            field.setError(null);
            return false;
        }

        // A new checker is built on each call, so changes to the limit or mode fields take effect
        // on the next keystroke.
        PwdChecker pwdChecker = new PwdChecker(
                requireActivity(),
                mMaxUsernameLength,
                mMaxPasswordLength,
                mTcode,
                mSecureDefaultSupport
        );
        String message = pwdChecker.validatePassword(pwd, username);

        if(!message.isEmpty()) {
            // Under the strict rule, the password-too-short text is removed from the message,
            // because the criteria list covers that case. The method still returns false after the
            // removal, even if nothing is left of the message.
            if (isStrictAccountPWDRule){
                String invalidMsg = getString(R.string.password_short);
                if (message.contains(invalidMsg)) {
                    message = message.replace(invalidMsg, "").trim();
                }
            }

            field.setError(message);

            return false;
        }
        field.setError(null);

        return true;
    }

    /**
     * Only the length of the username is validated here; an empty username clears the error but
     * leaves the username bit unset.
     */
    private boolean checkUsernameInput(TextInputLayout field) {
        String username = Objects.requireNonNull(field.getEditText()).getText().toString();

        // Empty field skip verification
        if(username.isEmpty()) {
            field.setError(null);
            return false;
        }

        PwdChecker pwdChecker = new PwdChecker(
                requireActivity(),
                mMaxUsernameLength,
                mMaxPasswordLength,
                mTcode,
                mSecureDefaultSupport
        );
        String message = pwdChecker.validateLength(username);

        if(!message.isEmpty()) {
            field.setError(message);
            return false;
        }
        field.setError(null);

        return true;
    }

    /**
     * Called from doConfirm with the username text, the password field's text and whether
     * default-password mode is checked.
     */
    public abstract void goToNextStage(String username, String password, boolean isDefPASS);

    /**
     * Runs first in onViewCreated, before any helper reads the strict-rule flag, the
     * default-password flag or the length limits.
     */
    public abstract void initSettings();

    /**
     * Runs after the input fields exist and before the checkbox is set up, so mLocalPassword can
     * be filled before default mode copies it into the password field.
     */
    public abstract void initLocalRandomPWD();

    /**
     * The listener is attached only when default-password mode is supported; otherwise the
     * checkbox stays in its layout state and is never read except by doConfirm.
     */
    private void initCheckBoxView(@NonNull View root) {
        mDefCheckbox = root.findViewById(R.id.cb_def_pass);

        if(mDefPASSSupported) {
            mDefCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                EditText pwdField = Objects.requireNonNull(mPwdInputLayout.getEditText());

                if (isChecked) {
                    mHintPwdInputLayout.setVisibility(View.VISIBLE);

                    mConfirmPwdInputLayout.setVisibility(View.GONE);

                    mPwdInputLayout.setVisibility(View.GONE);
                    mPwdInputLayout.setEnabled(false);
                    mPwdInputLayout.setEndIconVisible(false);
                    if (isStrictAccountPWDRule){
                        mPWDCriteriaGroup.setVisibility(View.GONE);
                    }
                    pwdField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Setting the text fires the input watcher, which checks the local password
                    // and the still-empty confirmation and may clear their bits.
                    pwdField.setText(mLocalPassword);

                    mPwdStrengthView.setVisibility(View.GONE);

                    // This runs after setText so that it overrides whatever the watcher just
                    // decided, marking both password bits as passed in default mode.
                    mFlagInputField |= FLAG_PWD | FLAG_CONFIRM_PWD;
                    prepareApplyBtn();
                } else {
                    mHintPwdInputLayout.setVisibility(View.GONE);

                    mConfirmPwdInputLayout.setVisibility(View.VISIBLE);
                    // Clearing both fields fires the watcher for each, which clears the
                    // confirmation and password bits and refreshes the button. No explicit flag
                    // change is needed in this branch.
                    Objects.requireNonNull(mConfirmPwdInputLayout.getEditText()).setText("");
                    mPwdInputLayout.setEnabled(true);
                    mPwdInputLayout.setEndIconVisible(true);
                    pwdField.setText("");
                    mPwdInputLayout.setVisibility(View.VISIBLE);
                    if (isStrictAccountPWDRule){
                        mPWDCriteriaGroup.setVisibility(View.VISIBLE);
                    }
                }
                Log.d("k8", "Checkbox - check changed - mFlagInputField : " + mFlagInputField);
            });

            // Turns default-password mode on at start when it is supported, so the form opens with
            // the generated password in place.
            mDefCheckbox.setChecked(true);
        }
    }

    private void initConfirmPWDView(@NonNull View root) {
        mConfirmPwdInputLayout = root.findViewById(R.id.til_confirm_pwd);
        // The confirmation field is capped at the same length as the password.
        mConfirmPwdInputLayout.setCounterMaxLength(mMaxPasswordLength);
        Objects.requireNonNull(mConfirmPwdInputLayout.getEditText()).addTextChangedListener(mInputWatcher);
    }

    private void initHintPWDView(@NonNull View root) {
        mHintPwdInputLayout = root.findViewById(R.id.til_hint_pwd);
        mHintPwdInputLayout.setEnabled(false);
        EditText et = Objects.requireNonNull(mHintPwdInputLayout.getEditText());
        // Ten bullet characters fill the disabled field as a masked placeholder shown in place of
        // the real password in default mode.
        StringBuilder modelPwdSb = new StringBuilder();
        for(int i = 0; i < 10; i++) {
            modelPwdSb.append("\u2022");
        }
        et.setText(modelPwdSb);
    }

    private void initPWDCriteriaView(@NonNull View root){
        //PWD Rule Driver
        if (isStrictAccountPWDRule){
            // The criteria list and its adapter exist only under the strict rule; the watcher's
            // strict branch relies on them having been created here.
            passwordCriteriaList = PasswordCriteriaFactory.create(requireContext(),mTcode);
            recyclerView = root.findViewById(R.id.pwd_criteria_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
            passwordCriteriaAdapter = new PasswordCriteriaAdapter(passwordCriteriaList);
            recyclerView.setAdapter(passwordCriteriaAdapter);
        }
    }

    private void initPWDStrengthView(@NonNull View root) {
        mPwdStrengthView = root.findViewById(R.id.pwdV_strength);
        // Starts invisible and is shown by the watcher once a non-empty password is typed outside
        // strict mode.
        mPwdStrengthView.setVisibility(View.INVISIBLE);
        @ColorInt int defColor = ContextCompat.getColor(requireContext(), R.color.purple_500);
        mPwdStrengthView.setDefaultColor(defColor);
    }

    private void initPWDView(@NonNull View root) {
        mPwdInputLayout = root.findViewById(R.id.til_pwd);
        mPwdInputLayout.setCounterMaxLength(mMaxPasswordLength);
        EditText editText = Objects.requireNonNull(mPwdInputLayout.getEditText());
        editText.addTextChangedListener(mInputWatcher);
        if(isStrictAccountPWDRule) {
            // When the password field gains focus, the view scrolls after a 100 ms delay to the
            // bottom of the username field. This keeps the password field and the criteria list
            // below it on screen. It uses recyclerView and scrollView, which exist only by then.
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus){
                    recyclerView.postDelayed(() -> scrollView.smoothScrollTo(0, mUsernameInputLayout.getBottom()), 100);}
            });
        }
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The keyboard's next action moves focus to the confirmation field; any other action is
        // left to the default handling.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mConfirmPwdInputLayout.requestFocus();
                return true;
            }
            return false;
        });
    }

    private void initToggleView(@NonNull View root) {
        TextView aiHomeBtnTV = root.findViewById(R.id.tv_aihome_btn);
        // The hint string carries a "%@" placeholder that is replaced with the login label text.
        String aihomeString = getString(R.string.aihome_login_hint)
                .replace("%@", getString(R.string.aihome_login));
        aiHomeBtnTV.setText(aihomeString);
        aiHomeBtnTV.setOnClickListener(v -> {
            FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
            // Any dialog already shown under the same tag is removed in the same transaction, so
            // repeated taps do not stack copies.
            Fragment prev = requireActivity().getSupportFragmentManager()
                    .findFragmentByTag(LocalInfoDialog.class.getSimpleName());
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            LocalInfoDialog dialog = LocalInfoDialog.newInstance(1);
            dialog.show(ft, LocalInfoDialog.class.getSimpleName());
        });
    }

    private void initUsernameView(@NonNull View root) {
        mUsernameInputLayout = root.findViewById(R.id.til_username);
        mUsernameInputLayout.setCounterMaxLength(mMaxUsernameLength);
        Objects.requireNonNull(mUsernameInputLayout.getEditText()).addTextChangedListener(mInputWatcher);
        // In default-password mode the username starts as "admin". Setting it fires the watcher,
        // which needs mNextBtn to exist already.
        if(mDefPASSSupported) {
            Objects.requireNonNull(mUsernameInputLayout.getEditText()).setText("admin");
        }
    }

    /**
     * Does nothing while the button is disabled, so callers other than the button cannot bypass
     * the field checks.
     */
    protected void doConfirm(){
        if(!mNextBtn.isEnabled()) return;

        final String username = Objects.requireNonNull(mUsernameInputLayout.getEditText()).getText().toString();
        final String localPWD = Objects.requireNonNull(mPwdInputLayout.getEditText()).getText().toString();

        // A weak password asks for confirmation first: Continue proceeds with the same values, and
        // Cancel just closes the dialog.
        if(ASStringTool.isWeakPassword(localPWD)) {    // Weak password
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.sa_wkpwd_title);
            builder.setMessage(R.string.sa_wkpwd_msg);
            builder.setPositiveButton(R.string.continue_str, (dialog, which) -> {
                dialog.dismiss();
                goToNextStage(username, localPWD, mDefCheckbox.isChecked());
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            goToNextStage(username, localPWD, mDefCheckbox.isChecked());
        }
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Must run before any init helper, because they read the flags and limits it is expected
        // to set.
        initSettings();

        // The button is looked up before any field gets text, since every watcher call ends in
        // prepareApplyBtn.
        mNextBtn = root.findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(v -> doConfirm());

        scrollView = root.findViewById(R.id.scrollview);

        initUsernameView(root);

        mPWDCriteriaGroup = root.findViewById(R.id.pwd_criteria_group);
        int visibility = isStrictAccountPWDRule ? View.VISIBLE : View.GONE;
        mPWDCriteriaGroup.setVisibility(visibility);
        // Needs to run before initPWDCriteriaView only in terms of listener setup; the focus
        // listener reads recyclerView lazily, when focus changes.
        initPWDView(root);

        initPWDStrengthView(root);

        initPWDCriteriaView(root);

        initConfirmPWDView(root);

        // Set after the fields are wired, so any earlier watcher run compares against 0 and leaves
        // the button disabled.
        mFlagTotalInputCheck = FLAG_USERNAME | FLAG_PWD | FLAG_CONFIRM_PWD;

        mDefPASSGroup = root.findViewById(R.id.def_pass_group);
        mDefPASSGroup.setVisibility(mDefPASSSupported ? View.VISIBLE : View.GONE);

        initHintPWDView(root);

        // Fills the local password before initCheckBoxView may copy it into the password field.
        initLocalRandomPWD();

        initCheckBoxView(root);

        initToggleView(root);

        // Final refresh so the button reflects every bit set during setup, including those from
        // default mode.
        prepareApplyBtn();
    }

    protected void prepareApplyBtn() {
        Log.d("k8", "prepareApplyBtn - mFlagInputField: " + mFlagInputField);
        Log.d("k8", "prepareApplyBtn - mFlagTotalInputCheck: " + mFlagTotalInputCheck);
        // Enabled only when every required bit is set; bits are never added beyond the three
        // fields, so equality means all pass.
        mNextBtn.setEnabled(mFlagInputField == mFlagTotalInputCheck);
    }

    /**
     * Shared by all three fields. It finds the edited field by comparing the hash of each field's
     * text with that of s, checks only the matching branch and then refreshes the button.
     */
    private final TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            final String valStr = s.toString();

            if(mUsernameInputLayout.getEditText() != null &&
                    mUsernameInputLayout.getEditText().getText().hashCode() == s.hashCode()) {
                if(checkUsernameInput(mUsernameInputLayout)) {
                    mFlagInputField |= FLAG_USERNAME;
                } else {
                    mFlagInputField &= ~FLAG_USERNAME;
                }

            } else if(mPwdInputLayout.getEditText() != null &&
                    mPwdInputLayout.getEditText().getText().hashCode() == s.hashCode()){

                if(checkPWDInput(mPwdInputLayout, mUsernameInputLayout)) {
                    mFlagInputField |= FLAG_PWD;
                } else {
                    mFlagInputField &= ~FLAG_PWD;
                }
                // Outside strict mode the strength meter tracks the text. Under the strict rule
                // the criteria items are re-evaluated against the password and username, and the
                // list is redrawn instead.
                if (!isStrictAccountPWDRule) {
                    if(valStr.isEmpty()) {
                        mPwdStrengthView.setVisibility(View.INVISIBLE);
                    } else {
                        mPwdStrengthView.setVisibility(View.VISIBLE);
                        mPwdStrengthView.setPwd(valStr);
                    }
                } else {
                    String username = Objects.requireNonNull(mUsernameInputLayout.getEditText()).getText().toString();
                    PasswordCriteriaFactory.checkAll(passwordCriteriaList, valStr, username);
                    passwordCriteriaAdapter.notifyDataSetChanged();
                }

                // Check confirm password
                if(checkConfirmPWDInput(mConfirmPwdInputLayout, mPwdInputLayout)) {
                    mFlagInputField |= FLAG_CONFIRM_PWD;
                } else {
                    mFlagInputField &= ~FLAG_CONFIRM_PWD;
                }

            } else if(mConfirmPwdInputLayout.getEditText() != null &&
                    mConfirmPwdInputLayout.getEditText().getText().hashCode() == s.hashCode()) {

                if(checkConfirmPWDInput(mConfirmPwdInputLayout, mPwdInputLayout)) {
                    mFlagInputField |= FLAG_CONFIRM_PWD;
                } else {
                    mFlagInputField &= ~FLAG_CONFIRM_PWD;
                }
            }

            // Runs after every edit, even when no branch matched, so the button always reflects
            // the current bits.
            prepareApplyBtn();
        }
    };
}
