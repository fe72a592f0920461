/*
 * Abstract fragment that collects an account name, a password and its confirmation, validates them
 * as the user types and hands the result to a subclass. The host is stored on attach, the engine
 * singleton is fetched in onCreate, and onViewCreated runs initSettings before binding and wiring
 * the views. Every edit in any of the three fields goes through one shared watcher into updateBtn,
 * which sets the error text and enables or disables the Next button. Both the Next button and the
 * keyboard's Done action call doConfirm, which may show a weak-password dialog before calling
 * goToNextStage.
 */
package com.valvibex.aiwizard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.settings.PwdChecker;
import com.teltario.aihome.settings.PwdStrengthView;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizardlibrary.R;

public abstract class AccountSetupFragment extends
        Fragment {

    protected FragmentActivity mActivity;

    protected AiHomeEngine mDataEngine;

    private EditText mACInput;
    private EditText mPWInput;
    private EditText mPWConfirmInput;
    private ImageView mShowKeyIcon;
    private ImageView mShowKeyConfirmIcon;

    private TextView mErrorMessage;
    protected PwdStrengthView mPwdStrengthView;
    protected String mTcode;
    protected Button mNextBtn;

    /**
     * Length limits passed to every PwdChecker built in updateBtn; they are protected, so a
     * subclass can change them before the first validation.
     */
    protected int mMaxUsernameLength = 20;
    protected int mMaxPasswordLength = 16;

    /**
     * One watcher instance is attached to all three inputs, so any edit revalidates the whole
     * form.
     */
    private TextWatcher mInputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateBtn();

            // Only the password field drives the strength indicator
            if (mPWInput.getText().hashCode() == s.hashCode()) {
                // When the strict-rules check returns true, the strength view is never touched
                // here and stays hidden as set in onViewCreated.
                if (!PwdChecker.requiresStrictRules(mTcode, false)) {
                    String pw = s.toString();

                    if (pw.isEmpty()) {
                        mPwdStrengthView.setVisibility(View.GONE);
                    } else {
                        mPwdStrengthView.setVisibility(View.VISIBLE);
                        mPwdStrengthView.setPwd(pw);
                    }
                }

            }

        }
    };

    /**
     * The Context overload is the one that records the host activity through onAttachToContext.
     */
    @TargetApi(23)
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        onAttachToContext(context);
    }

    /**
     * This deprecated overload only calls super and does not set mActivity.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        mDataEngine = AiHomeEngine.getInstance();
    }


    public abstract void initSettings();


    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach; updateBtn, doConfirm and the Done handler all read mActivity, so they
        // need the fragment to be attached.
        mActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before any view is looked up or validated, so fields it sets, such as mTcode or the
        // length limits, are in place before the first call to updateBtn.
        initSettings();

        mACInput = view.findViewById(R.id.ac_name_input);
        mACInput.addTextChangedListener(mInputWatcher);

        View pwGroup = view.findViewById(R.id.pw_input_layout);

        mShowKeyIcon = pwGroup.findViewById(R.id.icon);
        // A null transformation means the password is shown in plain text, so a click masks it
        // again, and the reverse. The lambda reads mPWInput only when clicked, so it can be
        // assigned below.
        mShowKeyIcon.setOnClickListener(v -> {
            if (mPWInput.getTransformationMethod() == null) {
                mPWInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mShowKeyIcon.setImageResource(R.drawable.ic_qs_visibility_hide);
            }  else {
                mPWInput.setTransformationMethod(null);
                mShowKeyIcon.setImageResource(R.drawable.ic_visibility_show);
            }
        });
        mPWInput = pwGroup.findViewById(R.id.value);
        mPWInput.setTextColor(getResources().getColor(R.color.welcome_page_input_text));
        // The password variation makes the field start masked, which matches the first click of
        // the eye icon revealing it.
        mPWInput.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mPWInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mPWInput.setHint(R.string.password_must_be_22chars_and_cannot_contain);
        mPWInput.addTextChangedListener(mInputWatcher);
        // Next moves focus to the confirmation field instead of relying on default focus order.
        mPWInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mPWConfirmInput.requestFocus();
                return true;
            }

            return false;
        });

        View cfPwGroup = view.findViewById(R.id.cf_pw_input_layout);

        mShowKeyConfirmIcon = cfPwGroup.findViewById(R.id.icon);
        mShowKeyConfirmIcon.setOnClickListener(v -> {
            if (mPWConfirmInput.getTransformationMethod() == null) {
                mPWConfirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mShowKeyConfirmIcon.setImageResource(R.drawable.ic_qs_visibility_hide);
            }  else {
                mPWConfirmInput.setTransformationMethod(null);
                mShowKeyConfirmIcon.setImageResource(R.drawable.ic_visibility_show);
            }
        });

        mPWConfirmInput = cfPwGroup.findViewById(R.id.value);
        mPWConfirmInput.setTextColor(getResources().getColor(R.color.welcome_page_input_text));
        mPWConfirmInput.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mPWConfirmInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPWConfirmInput.setHint(R.string.password_must_be_22chars_and_cannot_contain);
        mPWConfirmInput.addTextChangedListener(mInputWatcher);
        // Done hides the keyboard and then follows the same path as the Next button.
        mPWConfirmInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                doConfirm();
                return true;
            }

            return false;
        });

        mErrorMessage = view.findViewById(R.id.error_message);

        mPwdStrengthView = view.findViewById(R.id.pwd_strength_view);
        // Hidden until the watcher sees a non-empty password.
        mPwdStrengthView.setVisibility(View.GONE);

        int color = getResources().getColor(R.color.color_surface_container_highest);
        mPwdStrengthView.setDefaultColor(color);

        mNextBtn = view.findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(v -> {
            doConfirm();
        });
        EdgeToEdgeUtils.applyBottomInsetMargin(mNextBtn);
        // The initial call disables the button while all fields are still empty.
        updateBtn();

    }

    /**
     * Checks run in order: name length, password rules, then confirmation match. The first
     * non-empty message wins and later checks are skipped. For example, a valid name with password
     * "secret1" and confirmation "secret2" gives the wrong-password message and a disabled button.
     */
    private void updateBtn() {
        String ac = mACInput.getText().toString();
        String pw = mPWInput.getText().toString();
        String cfPw = mPWConfirmInput.getText().toString();

        String message = "";
        mErrorMessage.setText(message);

        // All three fields must be non-empty before any rule can allow the button.
        boolean allow = !ac.isEmpty() && !pw.isEmpty() && !cfPw.isEmpty();

        if (!ac.isEmpty()) {
            message = new PwdChecker(mActivity, mMaxUsernameLength, mMaxPasswordLength, mTcode,
                    false).validateLength(ac);

            if (!message.isEmpty()) {
                allow = false;
            }
        }

        if (message.isEmpty() && !pw.isEmpty()) {
            message = new PwdChecker(mActivity, mMaxUsernameLength, mMaxPasswordLength, mTcode,
                    false).validatePassword(pw, ac);
            if (!message.isEmpty()) {
                allow = false;
            }
        }

        if (message.isEmpty() && !cfPw.isEmpty() && !pw.equals(cfPw)) {
            message = getString(R.string.error_wrong_password);
            allow = false;
        }

        // A weak password only shows a warning; it does not block the button
        if (message.isEmpty() && !pw.equals("")) {
            if (ASStringTool.isWeakPassword(pw)) {
                message = getString(R.string.security_alert_the_password_is_too_weak_it_is_recommended_to_set_a_stronger_password_click_to_continue);
            }
        }

        if (!message.isEmpty()) {
            mErrorMessage.setText(message);
        }

        mNextBtn.setEnabled(allow);
    }

    protected void doConfirm() {
        // This guard makes the keyboard's Done action obey the same validation as the button,
        // since the button's enabled state reflects the last updateBtn result.
        if (!mNextBtn.isEnabled()) {
            return;
        }

        String username = mACInput.getText().toString();
        String password = mPWInput.getText().toString();

        // A weak password asks for confirmation. The positive button proceeds with the values
        // captured above, and Back has no listener, so it only closes the dialog and leaves the
        // user on this form.
        if (ASStringTool.isWeakPassword(password)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.error_password_too_weak);
            builder.setMessage(
                    R.string.security_alert_the_password_is_too_weak_it_is_recommended_to_set_a_stronger_password_click_to_continue);
            builder.setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                dialogInterface.dismiss();
                goToNextStage(username, password);
            });
            builder.setNegativeButton(R.string.back, null);
            builder.show();
        } else {
            goToNextStage(username, password);
        }
    }

    /**
     * Receives the name and password after validation and, for a weak password, after the user has
     * confirmed in the dialog.
     */
    public abstract void goToNextStage(String username, String password);
}
