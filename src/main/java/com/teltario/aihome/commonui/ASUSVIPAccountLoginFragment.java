/*
 * Abstract login screen that takes a user name and password and starts an asynchronous login
 * through LoginASUS. The sign-in button is enabled only while both fields are non-empty. The
 * section number from the fragment arguments picks which of two login calls runs. The future's
 * completion is posted to the UI thread. There, a failure shows an alert and lets the user retry,
 * and a success is handed to the subclass's goNext. Subclasses also supply initToolbar, which
 * onViewCreated calls before it wires up the fields.
 */
package com.teltario.aihome.commonui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.wizard.LoginASUS;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.textfield.TextInputLayout;

import java9.util.concurrent.CompletableFuture;

public abstract class ASUSVIPAccountLoginFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    protected static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Read in onCreate; the value 1 selects loginNwAccount, and any other value selects
     * loginCnnwAccount.
     */
    protected int mSectionNum;

    private TextInputLayout mUsername;
    private TextInputLayout mPWD;

    private Button mLoginBtn;

    /**
     * Shared by both input fields, so that after every edit to either one the sign-in button's
     * enabled state is worked out again.
     */
    protected TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            onInputChanged(ASUSVIPAccountLoginFragment.this);
        }
    };

    /**
     * Routes a text change to the given fragment's button check; the watcher passes in its own
     * enclosing instance.
     */
    static void onInputChanged(ASUSVIPAccountLoginFragment fragment) {
        fragment.prepareApplyBtn();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws if the fragment was created without arguments; a bundle that
        // lacks the key falls back to section 1.
        Bundle args = requireArguments();
        mSectionNum = args.getInt(ARG_SECTION_NUMBER, 1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vip_login, container, false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);

        // Saving is turned off on both the layout and its EditText, so after the view is recreated
        // the credential fields come back empty rather than restored.
        mUsername = view.findViewById(R.id.un_plaintext_input);
        if (mUsername.getEditText() != null) {
            mUsername.getEditText().addTextChangedListener(mInputWatcher);
            mUsername.getEditText().setSaveEnabled(false);
        }
        mUsername.setSaveEnabled(false);

        mPWD = view.findViewById(R.id.pw_plaintext_input);
        mPWD.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        mPWD.setSaveEnabled(false);
        if (mPWD.getEditText() != null) {
            mPWD.getEditText().addTextChangedListener(mInputWatcher);
            mPWD.getEditText().setSaveEnabled(false);
            // Done on the keyboard only hides the keyboard through onEditorAction; it does not
            // submit the login.
            mPWD.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            mPWD.getEditText().setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        }

        mLoginBtn = view.findViewById(R.id.signin_btn);
        // Starts disabled because both fields are empty; the watcher enables it once both hold
        // text.
        mLoginBtn.setEnabled(false);
        // The button is disabled before the request starts, so further taps do nothing until
        // handleLoginResult re-enables it after a failure.
        mLoginBtn.setOnClickListener(v -> {
            //disable sign in button
            mLoginBtn.setEnabled(false);
            //close keyboard
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            //get input text
            String username = mUsername.getEditText() != null ? mUsername.getEditText().getText().toString() : "";
            String pwd = mPWD.getEditText() != null ? mPWD.getEditText().getText().toString() : "";
            AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
            // The engine's isCancelled flag stays true while the login runs; only the failure path
            // below sets it back to false.
            aiHomeEngine.isCancelled = true;
            CompletableFuture<ASAccount> getQueryASUSTokenFuture;

            if (mSectionNum == 1) {
                getQueryASUSTokenFuture = LoginASUS.loginNwAccount(username, pwd);
            } else {
                getQueryASUSTokenFuture = LoginASUS.loginCnnwAccount(username, pwd);
            }
            // whenComplete may run on whichever thread completes the future, so the result goes
            // through postLoginResult, which moves it onto the UI thread.
            getQueryASUSTokenFuture.whenComplete((account, throwable) -> {
                postLoginResult(account, throwable);
            });
        });

        TextView signUpLink = view.findViewById(R.id.link2signup);

        // Builds the prompt, a space, then the sign-up text; only the sign-up part carries a
        // URLSpan, and LinkMovementMethod makes that span clickable.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.dont_have_an_asus_account)).append(" ");

        //region link 2 sign up
        String signUpStr;
        signUpStr = getString(R.string.sign_up);

        SpannableString signUpStrSS = new SpannableString(signUpStr);
        signUpStrSS.setSpan(new URLSpan("https://account.example/signup_way.aspx"), 0, signUpStrSS.length(), 0);
        spannableStringBuilder.append(signUpStrSS);
        //endregion

        signUpLink.setMovementMethod(LinkMovementMethod.getInstance());
        signUpLink.setText(spannableStringBuilder);

        TextView forgotPasswordLink = view.findViewById(R.id.link2forgotpassword);
        forgotPasswordLink.setOnClickListener(v -> {
            LoginASUS.openForgotPassword(requireActivity());
        });
    }

    /**
     * Enables the button only when both fields are non-empty; there is no trimming, so a single
     * space counts as input.
     */
    private void prepareApplyBtn() {
        String username = mUsername.getEditText() != null ? mUsername.getEditText().getText().toString() : "";
        String pwd = mPWD.getEditText() != null ? mPWD.getEditText().getText().toString() : "";
        boolean enable = true;
        if (username.isEmpty() || pwd.isEmpty()) {
            enable = false;
        }

        mLoginBtn.setEnabled(enable);
    }

    /**
     * Returns true only for IME_ACTION_DONE, which it consumes after hiding the keyboard; every
     * other action falls through to default and returns false, leaving it to the system.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                //close keyboard
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handled = true;
                break;
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_PREVIOUS:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_GO:
            default:
                break;
        }

        return handled;
    }

    /**
     * requireActivity throws if the fragment is no longer attached when the future completes.
     */
    private void postLoginResult(ASAccount account, Throwable throwable) {

        requireActivity().runOnUiThread(() -> {
            handleLoginResult(throwable, account);
        });
    }

    /**
     * On failure, the message text is built from error_guide_msg with its placeholder filled. The
     * button and the engine flag are reset so that another attempt can start. On success, the
     * account goes straight to goNext.
     */
    private void handleLoginResult(Throwable throwable, ASAccount account) {
        if (throwable != null) {
            Log.d("ASUSExpertWiFi", "ASUSVIPAccountLoginFragment - getQueryASUSTokenFuture - throwable : " + throwable.getMessage());
            //show alert, does not do anything, just bye bye.
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.vip_service);
            String msg = getString(R.string.error_guide_msg);
            msg = ASStringTool.replacePlaceholder(msg, getString(2132017377));
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            mLoginBtn.setEnabled(true);
            AiHomeEngine.getInstance().isCancelled = false;

        } else {
            goNext(account);
        }
    }

    /**
     * Called on the UI thread with the account from a successful login.
     */
    public abstract void goNext(ASAccount account);
    /**
     * Called first in onViewCreated, with the inflated root view.
     */
    public abstract void initToolbar(View view);
}
