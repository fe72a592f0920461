/*
 * Login page with a name field, a password field, a login button that is enabled only while both
 * fields are non-empty, a sign-up link and a forgot-password button. A click starts one of two
 * LoginASUS logins chosen by the section number from the arguments, and holds AiHomeEngine's
 * isCancelled at true until the future completes. The result is handled on the UI thread: a
 * failure shows an alert and re-enables the button, a success pushes
 * WiFiRouterAccountBindingProcessing with the account and its access token. The activity's toolbar
 * is hidden between onStart and onStop, and back press is enabled only between onResume and
 * onPause.
 */
package com.valvibex.aiwizard.wifirouter;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.wizard.LoginASUS;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.google.android.material.textfield.TextInputLayout;

import java9.util.concurrent.CompletableFuture;

public class WiFiRouterASUSLoginFragment extends Fragment {
    public static final String FRAGMENT_TAG = "WiFiRouterASUSLoginFragment";
    private static final String ARG_SECTION_NUMBER = "section_number";

    private WiFiRouterMainActivity mActivity;

    private TextInputLayout mUsername;
    private TextInputLayout mPWD;

    private Button mLoginBtn;
    /**
     * Read from the arguments in onCreate with a default of 1; picks the login call.
     */
    private int mSectionNum;

    public static WiFiRouterASUSLoginFragment newInstance(int sectionNumber) {
        WiFiRouterASUSLoginFragment fragment = new WiFiRouterASUSLoginFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each edit of either field ends in prepareApplyBtn, so the button tracks both fields live.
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
            refreshApplyButton(WiFiRouterASUSLoginFragment.this);
        }
    };

    /**
     * Static helper that takes the fragment explicitly; the watcher's afterTextChanged routes
     * through it.
     */
    static void refreshApplyButton(WiFiRouterASUSLoginFragment self) {
        self.prepareApplyBtn();
    }

    private void prepareApplyBtn() {
        // getEditText can return null; a missing field counts as empty, which keeps the button
        // disabled.
        String username = mUsername.getEditText() != null ? mUsername.getEditText().getText().toString() : "";
        String password = mPWD.getEditText() != null ? mPWD.getEditText().getText().toString() : "";
        // Only emptiness is checked, so a single space in each field already enables the button.
        boolean enable = !username.isEmpty() && !password.isEmpty();
        mLoginBtn.setEnabled(enable);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (WiFiRouterMainActivity)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when there are no arguments, so instances
        // must come from newInstance.
        final Bundle args = requireArguments();
        mSectionNum = args.getInt(ARG_SECTION_NUMBER, 1);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_wifi_router_asus_login, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Back press is disabled when paused and enabled again in onResume, so it works only while
        // this page is in front.
        mActivity.setBackPressEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.setBackPressEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setMainToolbarVisibled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setMainToolbarVisibled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.ac_binding_fail_title);
        toolbar.setNavigationIcon(R.drawable.asus_icon_bar_btn_arrow_back_black);
        toolbar.setNavigationContentDescription(R.string.wizard_back_btn);
        toolbar.setNavigationOnClickListener(v -> mActivity.onBackPressed());
        EdgeToEdgeUtils.applyTopInsetPadding(toolbar);

        mUsername = view.findViewById(R.id.asus_account_filed);
        if (mUsername.getEditText() != null) {
            mUsername.getEditText().addTextChangedListener(mInputWatcher);
            mUsername.getEditText().setSaveEnabled(false);
        }
        // With saving off on both the layout and its edit text, Android does not restore typed
        // text after recreation, so both fields come back empty and the button disabled.
        mUsername.setSaveEnabled(false);
        mPWD = view.findViewById(R.id.asus_pwd_filed);
        mPWD.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        mPWD.setSaveEnabled(false);
        if (mPWD.getEditText() != null) {
            mPWD.getEditText().addTextChangedListener(mInputWatcher);
            mPWD.getEditText().setSaveEnabled(false);
            mPWD.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The Done action only hides the keyboard and consumes the event by returning true; it
            // does not start a login.
            mPWD.getEditText().setOnEditorActionListener((v, actionID, event) -> {
                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    final InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                }
                return false;
            });
        }

        mLoginBtn = view.findViewById(R.id.login_btn);
        // Starts disabled; the text watcher enables it once both fields have text.
        mLoginBtn.setEnabled(false);
        mLoginBtn.setOnClickListener(v -> {
            // Disabled at click to block repeat submissions; only the failure path enables it
            // again, while success navigates away.
            mLoginBtn.setEnabled(false);
            final InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            String name = "";
            if (mUsername.getEditText() != null) {
                name = mUsername.getEditText().getText().toString();
            }
            String pwd = "";
            if (mPWD.getEditText() != null) {
                pwd = mPWD.getEditText().getText().toString();
            }

            // Set before the login starts and reset to false on every completion path, including
            // when the page is no longer added.
            AiHomeEngine.getInstance().isCancelled = true;
            CompletableFuture<ASAccount> loginFuture;
            // Section 1 calls loginNwAccount; any other value, such as 2, calls loginCnnwAccount.
            if (mSectionNum == 1) {
                loginFuture = LoginASUS.loginNwAccount(name, pwd);
            } else {
                loginFuture = LoginASUS.loginCnnwAccount(name, pwd);
            }

            // The work is posted to the UI thread because it shows a dialog and touches views,
            // through the activity taken now, as the page may be left before the login ends.
            final WiFiRouterMainActivity activity = mActivity;
            loginFuture.whenComplete((account, throwable) -> activity.runOnUiThread(() -> {
                // A page left meanwhile has nothing to show the result on; the flag is still reset.
                if (!isAdded()) {
                    AiHomeEngine.getInstance().isCancelled = false;
                    return;
                }
                if (throwable != null) {
                    Log.d("ExpertWiFi", "WiFiRouterASUSLoginFragment - getQueryASUSTokenFuture - throwable : " + throwable.getMessage());
                    AlertDialog.Builder getERROR = new AlertDialog.Builder(requireActivity());
                    getERROR.setTitle(R.string.dialog_alert_title);
                    getERROR.setMessage(ASStringTool.replacePlaceholder(getString(R.string.ac_binding_fail_reason_others), getString(R.string.wifi_router_ac_login_fail_4)));
                    getERROR.setPositiveButton(R.string.btn_ok, null);
                    getERROR.show();
                    // Re-enabled only here so the user can retry after dismissing the alert.
                    mLoginBtn.setEnabled(true);
                } else {
                    // The success path assumes a non-null account, since goNext reads its
                    // accessToken.
                    goNext(account);
                }

                AiHomeEngine.getInstance().isCancelled = false;
            }));
        });

        TextView createAccount = view.findViewById(R.id.sign_up_btn);
        // Builds the prompt text, a space, then the highlight string wrapped in a URLSpan over its
        // full length.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String highlightStr = getString(R.string.sign_up_highlight_msg);
        String openIntent = "https://account.example/signup_way.aspx";

        builder.append(getString(R.string.asus_login_msg_no_account)).append(" ");
        SpannableString titleLink = new SpannableString(highlightStr);
        URLSpan urlSpan = new URLSpan(openIntent);
        titleLink.setSpan(urlSpan, 0, titleLink.length(), 0);
        builder.append(titleLink);

        // Without LinkMovementMethod the span would show but taps on it would not open the link.
        createAccount.setMovementMethod(LinkMovementMethod.getInstance());
        createAccount.setText(builder);

        Button forgotBtn = view.findViewById(R.id.forgot_pwd_btn);
        forgotBtn.setOnClickListener(v -> LoginASUS.openForgotPassword(requireActivity()));
    }

    private void goNext(ASAccount account) {
        WiFiRouterMainActivity activity = (WiFiRouterMainActivity) requireActivity();
        // The account and its access token are passed separately to the binding page.
        Fragment nextFragment = WiFiRouterAccountBindingProcessing.newInstance(1, account, account.accessToken);
        activity.goNextFragment(nextFragment, WiFiRouterAccountBindingProcessing.class.getName());
    }
}
