/*
 * Runs the manual router sign-in step. The user enters the router password under a fixed admin
 * username, and a captcha when one is required; both are sent through DutUtilLoginViewModel, and
 * the fragment reacts to the integer result it publishes. Two text watchers keep mPwdInputOK and
 * mCaptchaInputOK current, and updateBtnState derives the next button's enabled state from them.
 * The button and the keyboard Done action both lead to tryToLogin. Login header info can start a
 * captcha load, and the captcha image path arrives through its own LiveData. On result 0 the
 * password goes to the shared QISWiFiGetViewModel and the flow moves to
 * WiFiRouterDefaultSignInFragment.
 */
package com.valvibex.aiwizard.wifirouter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisManualLoginBinding;
import com.teltario.aihome.dialogBottomSheet.LocalInfoDialog;
import com.teltario.aihome.settings.PwdChecker;
import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizard.viewmodel.DutUtilLoginViewModel;
import com.valvibex.aiwizard.viewmodel.QISWiFiGetViewModel;
import com.valvibex.aiwizard.viewmodel.QISWiFiViewModel;

public class WiFiRouterManualLogInFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_HOST_NAME = "hostName";

    private FragmentQisManualLoginBinding mViewBinding;

    /**
     * Stays null if the fragment is created without an arguments bundle, since onCreate only reads
     * it when getArguments() is non-null.
     */
    private String mHostName;

    private QISWiFiViewModel mViewModel;
    private QISWiFiGetViewModel mGetViewModel;
    private DutUtilLoginViewModel mDutUtilLoginViewModel;
    /**
     * Validity flags that updateBtnState combines with AND. The captcha flag starts true so that,
     * before any captcha is shown, only the password decides the button state.
     */
    private boolean mPwdInputOK = false;
    private boolean mCaptchaInputOK = true;
    /**
     * Checks the password in order: empty, then shorter than PwdChecker.weakMinLength, then
     * non-printable ASCII. The first failure stops the later checks, and the result is stored in
     * mPwdInputOK.
     */
    private final TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            String input = s.toString();
            boolean isOK = true;
            if (input.isEmpty()) {
                // An empty field clears any message but still counts as invalid, so erasing the
                // password hides the error while keeping the next button disabled.
                mViewBinding.pwdInputLayout.setError(null);
                isOK = false;
            }
            if (isOK && input.length() < PwdChecker.weakMinLength) {
                mViewBinding.pwdInputLayout.setError(getString(R.string.qis_over_max_length_msg));
                isOK = false;
            }
            if (isOK) {
                //Check Ascii printable
                if (!ASStringTool.isAsciiPrintable(input)) {
                    // The "%@" placeholder in the generic illegal-input message is replaced with
                    // the password field's label.
                    String error = getString(R.string.illegal_submit).replace("%@", getString(R.string.Enter_network_key));
                    mViewBinding.pwdInputLayout.setError(error);
                    isOK = false;
                }
            }

            if (isOK)
                mViewBinding.pwdInputLayout.setError(null);

            // The watcher runs on every edit, so the button state always follows the current text.
            mPwdInputOK = isOK;
            updateBtnState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    /**
     * Marks the captcha valid as soon as it is non-empty. No format check is done here.
     */
    private final TextWatcher mCaptchaInputWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            String input = s.toString();
            boolean isOK = true;
            // The captcha observer clears this field with setText(""), which fires this watcher.
            // Each new captcha image therefore shows this error and disables next until the user
            // types a code.
            if (input.isEmpty()) {
                String error = getString(R.string.confirm_Content_error);
                mViewBinding.captchaInputLayout.setError(error);
                isOK = false;
            }

            if (isOK) {
                mViewBinding.captchaInputLayout.setError(null);
            }

            mCaptchaInputOK = isOK;
            updateBtnState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };

    /**
     * Stores the host in the arguments so it is restored together with the fragment.
     */
    public static WiFiRouterManualLogInFragment newInstance(String hostName) {
        WiFiRouterManualLogInFragment fragment = new WiFiRouterManualLogInFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HOST_NAME, hostName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fallback host applies only when the bundle exists but lacks the key.
        if (getArguments() != null)
            mHostName = getArguments().getString(ARG_HOST_NAME, "192.168.50.1");
        // These two view models are scoped to the activity, so other steps see the values set
        // here. The login view model is scoped to this fragment, so its result, header and captcha
        // LiveData belong to this screen only.
        mGetViewModel = new ViewModelProvider(requireActivity())
                            .get(QISWiFiGetViewModel.class);
        mViewModel = new ViewModelProvider(requireActivity())
                            .get(QISWiFiViewModel.class);
        // Sets the plug-and-play flag on the shared model each time this fragment is created,
        // before any login attempt.
        mViewModel.setPlugAndPlayCaseLiveData(true);
        mDutUtilLoginViewModel = new ViewModelProvider(this).get(DutUtilLoginViewModel.class);
        mDutUtilLoginViewModel.setHostName(mHostName);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisManualLoginBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (requireActivity() instanceof WiFiRouterMainActivity){
            ((WiFiRouterMainActivity)requireActivity()).setFlag(0x00000008);
        }
        initUsernameView();
        initPWDView();
        initCaptchaView();
        initToggleView();

        // Disabled until the password watcher reports valid input.
        mViewBinding.nextBtn.setEnabled(false);
        mViewBinding.nextBtn.setOnClickListener(v -> {
            tryToLogin();
            // Hides the keyboard after the login request has been sent.
            InputMethodManager im = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(v.getWindowToken(),0);
        });

        mViewBinding.qrCodeScanBtn.setOnClickListener(v ->
                ((WiFiRouterMainActivity)requireActivity())
                        .goNextFragment(WiFiRouterQRCodeScanFragment.newInstance(1),
                                WiFiRouterQRCodeScanFragment.class.getName())
        );

        // Any non-null result ends the pending attempt: this re-enables next and hides the
        // progress indicator that tryToLogin showed, before branching on success or a failure
        // code.
        mDutUtilLoginViewModel.getLoginResultLiveData().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                Log.i("AiWizard", "getLoginResultLiveData result: " + result);
                mViewBinding.nextBtn.setEnabled(true);
                mViewBinding.loginProgress.setVisibility(View.INVISIBLE);
                if (result == 0) {
                    mViewBinding.captchaLayout.setVisibility(View.GONE);
                    // login success path
                    String qr_code_defaultPwd = mViewBinding.pwdEditText.getText().toString();
                    mGetViewModel.setQrCodeDefaultPWDLiveData(qr_code_defaultPwd);
                    // move to next step
                    Bundle bundle = new Bundle();
                    bundle.putInt("section_number", 1);
                    // SSID and BSSID come from the current QIS profile held by WiFiRouterUtils and
                    // are passed to the next page as arguments.
                    bundle.putString("wifi_ssid", WiFiRouterUtils.getInstance().getCurrentQISProfile().getTargetSsid());
                    bundle.putString("wifi_bssid", WiFiRouterUtils.getInstance().getCurrentQISProfile().getBssid());

                    WiFiRouterDefaultSignInFragment nextFragment = WiFiRouterDefaultSignInFragment.newInstance();
                    nextFragment.setArguments(bundle);
                    // The next fragment is registered as the network callback before
                    // requestNetwork(false) and navigation. Without the instanceof check passing,
                    // none of these steps run and the screen stays put.
                    if (requireActivity() instanceof WiFiRouterMainActivity){
                        ((WiFiRouterMainActivity)requireActivity()).setFlag(0x00000080);
                        ((WiFiRouterMainActivity)requireActivity()).setNetworkCallback(nextFragment);
                        ((WiFiRouterMainActivity)requireActivity()).requestNetwork(false);
                        ((WiFiRouterMainActivity)requireActivity())
                                .goNextFragment(nextFragment,
                                        WiFiRouterDefaultSignInFragment.class.getName());
                    }


                } else {
                    // Known failure codes are mapped to messages below. Any other non-zero code
                    // falls through to the generic login message.
                    int login_failed_due_to_auth_failure = -42;
                    int login_failed_due_to_auth_failure_1 = -41;
                    int login_failed_due_to_captcha = -70;
                    int login_failed_due_to_pwd_update = -72;
                    int login_failed_due_to_locked_unknown = -46;
                    // Codes -42 and -41 both get the same multi-line message: a title colored
                    // black, the wrong-password text, then recovery hints. Focus then returns to
                    // the password field.
                    if (result == login_failed_due_to_auth_failure
                            || result == login_failed_due_to_auth_failure_1) {
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                        String body = getString(R.string.error_detail_title);
                        SpannableString msgSpannable = new SpannableString(body);
                        msgSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.black)), 0, msgSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.append(msgSpannable);
                        stringBuilder.append("\n");
                        stringBuilder.append(getString(R.string.qis_pwd_wrong_msg)).append("\n\n");
                        stringBuilder.append(getString(R.string.forgor_pwd)).append(" : ").append("\n");
                        stringBuilder.append("- ").append(getString(R.string.ensure_connect_correctly)).append("\n");
                        stringBuilder.append("- ").append(getString(R.string.enter_default_pwd)).append("\n");

                        mViewBinding.errorMsgText.setVisibility(View.VISIBLE);
                        mViewBinding.errorMsgText.setText(stringBuilder);
                        mViewBinding.pwdInputLayout.requestFocus();
                    } else if (result == login_failed_due_to_captcha){
                        mViewBinding.errorMsgText.setVisibility(View.VISIBLE);
                        mViewBinding.errorMsgText.setText(R.string.confirm_code_mismatch);
                        mViewBinding.captchaInputLayout.requestFocus();
                    } else if (result == login_failed_due_to_pwd_update) {
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        String body = getString(R.string.error_detail_title);
                        SpannableString msgSpannable = new SpannableString(body);
                        msgSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.black)), 0, msgSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.append(msgSpannable);
                        spannableStringBuilder.append("\n");
                        spannableStringBuilder.append(getString(R.string.qis_error_repeat_pwd2) + " " + getString(R.string.qis_error_repeat_pwd3));
                        spannableStringBuilder.append("\n");
                        String msgSpannable1 = getString(R.string.aimesh_node_general_learn_more);
                        SpannableString learnMoreSpannable = new SpannableString(msgSpannable1);
                        // The learn-more text carries a URLSpan whose target comes from a string
                        // resource.
                        learnMoreSpannable.setSpan(new URLSpan(getString(R.string.QISGo_Learn_More)), 0, learnMoreSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.append(learnMoreSpannable);
                        mViewBinding.errorMsgText.setVisibility(View.VISIBLE);
                        // Without LinkMovementMethod, the URLSpan would render but taps would not
                        // open it.
                        mViewBinding.errorMsgText.setMovementMethod(LinkMovementMethod.getInstance());
                        mViewBinding.errorMsgText.setText(spannableStringBuilder);

                    } else if (result == login_failed_due_to_locked_unknown){
                        mViewBinding.errorMsgText.setVisibility(View.VISIBLE);
                        mViewBinding.errorMsgText.setText(R.string.qis_account_locked_try_again_later);
                    } else {
                        mViewBinding.errorMsgText.setVisibility(View.VISIBLE);
                        mViewBinding.errorMsgText.setText(R.string.qis_login_msg);
                    }

                }


            }
        });

        // Header info is used for two independent checks. A captcha flag of "1" triggers a captcha
        // fetch, and a lock-warning flag of "1" replaces the error text with a warning.
        mDutUtilLoginViewModel.getLoginHeaderInfoLiveData().observe(getViewLifecycleOwner(), header -> {
            if (header != null) {
                Log.i("AiWizard", "getLoginHeaderInfoLiveData loginHeaderInfoModel: " + header.getCaptchaOn());
                if ("1".equals(header.getCaptchaOn())) {
                    Log.i("AiWizard", "WiFiRouterManualLogInFragment: Need to show captcha!");
                    //Trigger load captcha here
                    mDutUtilLoginViewModel.getCaptcha();
                }
                if ("1".equals(header.getLastTimeLockWarning())) {
                    String msg = getString(R.string.error_detail_title) +"\n\n"+
                            getString(R.string.last_time_lock_warning);
                    mViewBinding.errorMsgText.setVisibility(View.VISIBLE);
                    mViewBinding.errorMsgText.setText(msg);
                }
            }
        });

        // The value is a file path to the captcha image. Null or empty paths are ignored, so the
        // captcha area stays hidden until a real path arrives.
        mDutUtilLoginViewModel.getCaptchaIconLiveData().observe(getViewLifecycleOwner(), bitmap -> {
            if (bitmap != null && !bitmap.isEmpty()) {
                Log.i("AiWizard", "getCaptchaIconLiveData bitmap: " + bitmap);
                mViewBinding.captchaLayout.setVisibility(View.VISIBLE);
                mViewBinding.captchaEditText.setText("");
                // Re-enables the refresh button that the refresh click disabled, once the new
                // image path is here.
                mViewBinding.refreshCaptchaBtn.setEnabled(true);
                showCaptchaIcon(bitmap);
            }
        });
    }

    /**
     * Shared submit path for the button and doConfirm. It always sends "admin" as the username,
     * matching the disabled username field.
     */
    private void tryToLogin() {
        Log.i("AiWizard", "TryToLogin");
        String pwd = mViewBinding.pwdEditText.getText().toString();
        String userCaptcha = mViewBinding.captchaEditText.getText().toString();

        // Disabling next blocks a second submit until the result observer re-enables it. Old error
        // text is cleared so it cannot be mistaken for the new outcome.
        mViewBinding.nextBtn.setEnabled(false);
        mViewBinding.errorMsgText.setVisibility(View.GONE);
        mViewBinding.errorMsgText.setText("");
        mViewBinding.loginProgress.setVisibility(View.VISIBLE);

        mDutUtilLoginViewModel.login("admin", pwd, userCaptcha);
    }


    /**
     * Username cannot be edited; the field only shows the fixed value that tryToLogin sends.
     */
    private void initUsernameView() {
        mViewBinding.usernameInputLayout.setEnabled(false);
        mViewBinding.usernameEditText.setText("admin");
    }

    private void initPWDView() {
        mViewBinding.pwdEditText.addTextChangedListener(mInputWatcher);
        mViewBinding.pwdEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done hides the keyboard and goes through doConfirm, so it obeys the same enabled-button
        // gate as a tap. Other actions return false and are left to the default handling.
        mViewBinding.pwdEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager im = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(),0);

                doConfirm();
                return true;
            }
            return false;
        });
    }

    private void initCaptchaView() {
        mViewBinding.refreshCaptchaBtn.setOnClickListener(v -> {
            // Disabled until the captcha observer receives a new image, so repeated taps do not
            // queue several fetches.
            mViewBinding.refreshCaptchaBtn.setEnabled(false);
            mDutUtilLoginViewModel.getCaptcha();

        });

        mViewBinding.captchaEditText.addTextChangedListener(mCaptchaInputWatcher);
        mViewBinding.captchaEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mViewBinding.captchaEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager im = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(),0);

                doConfirm();
                return true;
            }
            return false;
        });
    }

    private void initToggleView() {
        // Fills the "%@" placeholder with the default-password label.
        String defaultPWDMsg = getString(R.string.qis_login_default_PW_enter).replace("%@", getString(R.string.Defalt_pw));
        mViewBinding.defaultPwdHint.setText(defaultPWDMsg);
        mViewBinding.defaultPwdHint.setOnClickListener(v -> {

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Any dialog already shown under the same tag is removed in the same transaction, so
            // repeated taps leave a single dialog.
            Fragment prev = requireActivity().getSupportFragmentManager().findFragmentByTag(LocalInfoDialog.class.getSimpleName());
            if (prev != null)
                ft.remove(prev);

            ft.addToBackStack(null);
            LocalInfoDialog newFragment = LocalInfoDialog.newInstance(1);
            newFragment.show(ft, LocalInfoDialog.class.getSimpleName());
        });

    }

    /**
     * The keyboard Done action uses the button's enabled state as the validity check, so invalid
     * input or a login already in progress is skipped.
     */
    private void doConfirm() {
        if (!mViewBinding.nextBtn.isEnabled()) {
            Log.i("AiWizard", "doConfirm, nextBtn is disabled. Skip");
            return;
        }


        tryToLogin();


    }

    /**
     * Example: valid password with an empty captcha gives true AND false, so next is disabled.
     */
    private void updateBtnState() {
        mViewBinding.nextBtn.setEnabled(mPwdInputOK && mCaptchaInputOK);
    }

    /**
     * Scales the image to a fixed height from R.dimen.dimen_60x and keeps its aspect ratio. For
     * example, if that dimension is 180 px and the image is 100×40, the ratio is 4.5 and the width
     * becomes 450.
     */
    private void showCaptchaIcon(String path) {
        Drawable drawable = Drawable.createFromPath(path);
        if (drawable != null) {
            int height = getResources().getDimensionPixelSize(R.dimen.dimen_60x);
            // scale the width by the same factor as the height to keep the aspect ratio
            float ratio = (float) height / drawable.getIntrinsicHeight();
            int width = Math.round(ratio * drawable.getIntrinsicWidth());
            mViewBinding.captchaImage.getLayoutParams().height = height;
            mViewBinding.captchaImage.getLayoutParams().width = width;
            // requestLayout makes the changed layout params take effect.
            mViewBinding.captchaImage.requestLayout();
            mViewBinding.captchaImage.setImageDrawable(drawable);
        } else {
            Log.d("AiHome", "WiFiRouterManualLogInFragment - Drawable is null, failed to load image.");
        }
    }

}
