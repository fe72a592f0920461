/*
 * Collects a PPPoE account for wired WAN setup, asks the activity-scoped BLEViewModel to check it,
 * and moves on once a result arrives. Submitting locks the inputs and shows a progress bar fed by
 * getProgressLiveData. A non-empty status from getPPPoEDetailStatus unlocks them and then either
 * shows an alert for "420" or calls goNext. goNext stores a WANConfig in the view model, then
 * opens the IPTV option screen or the WAN apply screen depending on mIsIPTVSupported.
 */
package com.valvibex.aiwizard.newble;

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
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisPppoeSetup2Binding;
import com.valvibex.aiwizard.Common.ProgressBarUtils;
import com.valvibex.aiwizard.Common.Utils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class WiredPPPoESetupFragment extends Fragment {
    private boolean mIsIPTVSupported = false;
    private BLEViewModel mViewModel;
    private FragmentQisPppoeSetup2Binding mViewBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, not the fragment, so router data, progress and check status are
        // shared with the other screens of the flow and outlive this view.
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewBinding = FragmentQisPppoeSetup2Binding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Router router = mViewModel.getRouter().getValue();
        try {
            JSONObject rcJSONObj = new JSONObject(router.rcSupportJSONString);
            // IPTV is offered only when the router's RC JSON lacks noiptv_support or sets it to 0,
            // and Utils.isIPTVSetupNeeded also agrees. For example, {"noiptv_support":1} gives
            // false without consulting Utils. Unparsable JSON falls into the catch block and also
            // gives false.
            mIsIPTVSupported = (rcJSONObj.optInt("noiptv_support", 0) == 0)
                    && Utils.isIPTVSetupNeeded(router.tCode, String.valueOf(router.bleAPILevel), true);
        } catch (JSONException e) {
            Log.d("AiWizard", "WiredWanDetectFragment - Parse RC JSON String exception.", e);
            mIsIPTVSupported = false;
        }

        // A view made anew gets its listeners too; the restored field texts then re-evaluate the
        // submit button through mInputWatcher.
        initUsernameView();
        initPWDView();
        mViewBinding.submitButton.setEnabled(false);
        mViewBinding.submitButton.setOnClickListener(v -> checkPPPoEAccount());
        // Tapping the hint skips the account check and proceeds with whatever text is in the
        // fields.
        mViewBinding.hintText.setOnClickListener(v -> goNext());
        mViewBinding.loadingBar.setMax(100);
        // Progress is reset only on a fresh start. On recreation the view-model progress is kept,
        // so the bar resumes rather than restarting.
        if (savedInstanceState == null) {
            mViewModel.resetProgress();
        }

        // Null or empty statuses are ignored. Any other value unlocks the controls that
        // checkPPPoEAccount disabled and hides the bar. LiveData replays its latest value to a new
        // observer, so a status left from an earlier check is delivered again when this view is
        // created.
        mViewModel.getPPPoEDetailStatus().observe(getViewLifecycleOwner(), status -> {
            Log.d("k99", "mScanViewModel getPPPoEDetailStatus observe");
            if (status != null && !status.isEmpty()) {
                mViewBinding.submitButton.setEnabled(true);
                mViewBinding.passwordInput.setEnabled(true);
                mViewBinding.usernameLayout.setEnabled(true);
                mViewBinding.loadingBar.setVisibility(View.INVISIBLE);

                // "420" keeps the user on this screen, reveals the title and the skip hint, and
                // raises an alert built from fixed resource ids. Every other non-empty status
                // proceeds through goNext.
                if (status.equals("420")) {
                    Log.d("AiWizard", "PPPoESetupFragment Get PPPoE wan internet state error");
                    mViewBinding.titleText.setVisibility(View.VISIBLE);
                    mViewBinding.hintText.setVisibility(View.VISIBLE);

                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(2132019653);
                    builder.setMessage(2132020176);
                    builder.setPositiveButton(2132018179, null);
                    builder.show();
                } else {
                    goNext();
                }
            }
        });
        mViewModel.getProgressLiveData().observe(getViewLifecycleOwner(), integer -> {
            Log.d("k99", "mScanViewModel getProgressLiveData observe");
            Log.d("k99", "progress : " + integer);
            // Null and non-positive values are skipped, so the bar stays at the 0 set by
            // checkPPPoEAccount until real progress arrives.
            if (integer != null && integer > 0) {
                ProgressBarUtils.setProgressBarSmooth(mViewBinding.loadingBar, integer);
            }
        });
    }

    /**
     * The inputs and submit button stay locked for the whole check. Only the status observer
     * unlocks them, when a non-empty status comes back.
     */
    private void checkPPPoEAccount() {
        mViewBinding.submitButton.setEnabled(false);
        mViewBinding.passwordInput.setEnabled(false);
        mViewBinding.usernameLayout.setEnabled(false);
        ProgressBarUtils.resetProgress();
        mViewBinding.loadingBar.setVisibility(View.VISIBLE);
        mViewBinding.loadingBar.setProgress(0);

        String password = Objects.requireNonNull(mViewBinding.passwordInput.getText()).toString().trim();
        String username = Objects.requireNonNull(mViewBinding.usernameInput.getText()).toString().trim();
        // The view model receives the passwordInput text as its first argument and the
        // usernameInput text as its second, both trimmed.
        mViewModel.checkPPPoEAccount(password, username);
    }

    private void goNext() {
        setupWanConfig();

        if (mIsIPTVSupported) {
            navigationToIPTVOptionFragment();
        } else {
            navigateToWanApplyFragment();
        }
    }

    /**
     * Configures usernameInput. The keyboard's Done action hides the keyboard and runs the submit
     * button's click handler, and the field feeds mInputWatcher.
     */
    private void initPWDView() {
        mViewBinding.usernameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mViewBinding.usernameInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mViewBinding.submitButton.performClick();
                return true;
            }

            return false;
        });

        mViewBinding.usernameInput.addTextChangedListener(mInputWatcher);
    }

    private void initUsernameView() {
        // passwordInput gets the watcher here. For a router whose tCode Utils.isTW accepts,
        // passwordLayout also gets a placeholder.
        mViewBinding.passwordInput.addTextChangedListener(mInputWatcher);

        //for taiwan use only
        Router router = mViewModel.getRouter().getValue();
        if (router != null && Utils.isTW(router.tCode)) {
            mViewBinding.passwordLayout.setPlaceholderText("xxxxxxxx@hinet.net");
        }
    }

    private void navigateToWanApplyFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_WiredPPPoESetupFragment_to_WiredWanApplyFragment);
    }

    private void navigationToIPTVOptionFragment() {
        NavHostFragment.findNavController(this).navigate(R.id.action_WiredPPPoESetupFragment_to_WiredIPTVOptionFragment);
    }

    /**
     * Shared by both text fields. It is built as a field when the fragment is constructed, so it
     * already exists when onViewCreated attaches it.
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
            // A field counts as filled only if it has non-whitespace text: "  " trims to "" and
            // keeps submit disabled.
            boolean isUsernameFull = !Objects.requireNonNull(mViewBinding.usernameInput.getText()).toString().trim().equals("");
            boolean isPasswordFull = !Objects.requireNonNull(mViewBinding.passwordInput.getText()).toString().trim().equals("");

            boolean enableSubmit = isUsernameFull && isPasswordFull;

            mViewBinding.submitButton.setEnabled(enableSubmit);
            // Any edit hides the title and skip hint that a "420" status revealed.
            mViewBinding.hintText.setVisibility(View.GONE);
            mViewBinding.titleText.setVisibility(View.GONE);
        }
    };

    /**
     * Uses fixed values wanType 2 and wanDNSEnableString "0". pppoeName takes the passwordInput
     * text and pppoeKey takes the usernameInput text, both trimmed.
     */
    private void setupWanConfig() {
        WANConfig wanConfig = new WANConfig();

        wanConfig.wanType = 2;
        wanConfig.wanDNSEnableString = "0";
        wanConfig.pppoeName = Objects.requireNonNull(mViewBinding.passwordInput.getText()).toString().trim();
        wanConfig.pppoeKey = Objects.requireNonNull(mViewBinding.usernameInput.getText()).toString().trim();

        mViewModel.setConfigWanLiveData(wanConfig);
    }
}
