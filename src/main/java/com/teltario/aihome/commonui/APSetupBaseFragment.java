package com.teltario.aihome.commonui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWifiApSetupBinding;
import com.teltario.aihome.model.APModel;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.util.WifiQrParser;
import com.teltario.aihome.viewmodel.WISPModeViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Abstract base for entering the password of the AP passed in the ARG_TARGET_AP argument.
 * Subclasses do the next step and the error handling.
 */
public abstract class APSetupBaseFragment extends Fragment {
    protected static final String ARG_TARGET_AP = "target_ap";


    protected ASDevice mRouter;
    protected APModel mTargetAPModel;
    protected int mBand;
    protected String mSSID;

    protected FragmentQisWifiApSetupBinding mViewBinding;

    protected WISPModeViewModel mWISPModeViewModel;

    protected ObjectAnimator mProgressAnim;

    // Launcher for permission
    private final ActivityResultLauncher<String> mRequestCameraPermission =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (isGranted) {
                            openQrScanner();
                        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            showPermissionDeniedDialog();
                        }
                    }
            );

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, mTargetAPModel and mSSID stay null. handleQrResult treats a null
        // mSSID as an empty string.
        if (getArguments() != null) {
            mTargetAPModel = getArguments().getParcelable(ARG_TARGET_AP);

            mBand = 0;
            // Only 2G and 5G are mapped. Any other band, 6G included, leaves mBand at 0.
            if (mTargetAPModel.getBand().equalsIgnoreCase("2G")) {
                mBand = 0;
            } else if (mTargetAPModel.getBand().equalsIgnoreCase("5G")) {
                mBand = 1;
            }

            mSSID = mTargetAPModel.getSsid();
            try {
                // Decoded the same way as the list, so the SSID shown here matches the list entry.
                // If decoding throws, the raw value is kept.
                mSSID = URLDecoder.decode(mTargetAPModel.getSsid(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d("AiWizard", "APListFragment - URLDecoder exception", e);
            }
            Log.i("AiWizard", "APSetupBaseFragment: onCreate - AP SSID : = " + mSSID);
            Log.i("AiWizard", "APSetupBaseFragment: onCreate - AP MAC : = " + mTargetAPModel.getMac());
            Log.d("AiWizard", "APSetupBaseFragment: onCreate - Select band = " + mBand);
        }

        mWISPModeViewModel = new ViewModelProvider(this).get(WISPModeViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        mViewBinding = FragmentQisWifiApSetupBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        AiHomeEngine.getInstance().isCancelled = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        AiHomeEngine.getInstance().isCancelled = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fillSsid();
        initInputListeners();
        initBtnView();
        initQrScanListeners();
        SystemBarsUtils.applyTopInsetsMargin(view.findViewById(R.id.layout_container));

        mWISPModeViewModel.getPreAuthResultLiveData().observe(
                getViewLifecycleOwner(), this::onPreAuthResult);
    }

    private void initQrScanListeners() {
        mViewBinding.passwordToggle.setOnClickListener(this::onQrButtonClick);

        // The request key "wisp_qr_scan_request" and the result key "wisp_qr_scan_text" must match
        // what the scan dialog sends. The listener is on the child manager because openQrScanner
        // shows the dialog there.
        getChildFragmentManager().setFragmentResultListener(
                "wisp_qr_scan_request",
                getViewLifecycleOwner(),
                this::onQrScanResult
        );
    }

    private void onQrScanResult(String requestKey, Bundle result) {
        String qrText = result.getString("wisp_qr_scan_text");
        handleQrResult(qrText);
    }

    private void fillSsid() {
        mViewBinding.ssidInput.setText(mSSID);
    }

    private void initInputListeners() {
        TextView.OnEditorActionListener listener = this::onEditorAction;
        mViewBinding.passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mViewBinding.passwordInput.setOnEditorActionListener(listener);
        mViewBinding.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Next is enabled only while the password is not empty. initBtnView starts it
                // disabled.
                mViewBinding.nextButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });
    }

    private void initBtnView() {
        mViewBinding.nextButton.setEnabled(false);
        mViewBinding.nextButton.setOnClickListener(this::onNextClick);
    }

    private void onNextClick(View view) {
        goToNextStage();
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            mViewBinding.nextButton.performClick();
            return true;
        }
        return false;
    }

    private void onQrButtonClick(View view) {
        checkCameraPermission();
    }

    public abstract void goToNextStage();
    public abstract void handleException();

    private void onPreAuthResult(String preAuthResult) {
        if (preAuthResult != null) {
            Log.d("AiWizard", "RT_setWISPPreAuthPAP result = " + preAuthResult);

            // The progress bar animates from where it is to 100 over 1000 ms, and the result is
            // acted on only when that animation ends.
            mProgressAnim.cancel();

            ObjectAnimator progressAnim = ObjectAnimator.ofInt(
                    mViewBinding.progressBar, "progress",
                    mViewBinding.progressBar.getProgress(), 100
            );
            progressAnim.setDuration(1_000);
            progressAnim.start();

            progressAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The animation can end after the user has left, so views are touched only
                    // while the fragment is resumed.
                    if (requireActivity().isDestroyed()
                            || requireActivity().isFinishing()
                            || !isResumed()
                    ) {
                        Log.d("AiHome", "APSetupBaseFragment - onAnimationEnd - Activity not exist!");
                        return;
                    }

                    mViewBinding.passwordLayout.setEnabled(true);
                    mViewBinding.nextButton.setEnabled(true);
                    mViewBinding.progressBar.setVisibility(View.INVISIBLE);

                    // Any result containing the exception marker goes to handleException. Exactly
                    // "completed" goes to the next stage. Anything else is reported as a wrong
                    // password.
                    if (preAuthResult.contains("getWISPPreAuthPAP exception")) {
                        handleException();
                    } else if (preAuthResult.equals("completed")) {
                        goToNextStage();
                    } else {
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(requireContext());
                        builder.setTitle(R.string.popup_title_warning);
                        builder.setMessage(R.string.qis_wifiap_password_wrong_hint);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                }
            });
        }
    }

    /**
     * A Wi-Fi QR code must name exactly the current SSID and carry a non-empty password. Plain
     * text is accepted only if isValidWpaPassword passes. Anything else shows a toast.
     */
    private void handleQrResult(String qrText) {
        WifiQrParser.WifiQrInfo info = WifiQrParser.parseWifiQr(qrText);

        if (info.isWifi) {
            String qrSsid = info.ssid != null ? info.ssid : "";
            String currentSsid = mSSID != null ? mSSID : "";

            if (!qrSsid.equals(currentSsid)) {
                // The string uses "%1$@" and "%2$@" placeholders, so they are replaced literally
                // rather than through String.format.
                String message = getString(R.string.qis_wifiap_qr_mismatch)
                        .replace("%1$@", qrSsid)
                        .replace("%2$@", currentSsid);
                new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.popup_title_warning)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
                return;
            }

            if (info.password.isEmpty()) {
                Toast.makeText(requireContext(),
                        R.string.qis_wifiap_qr_no_password, Toast.LENGTH_SHORT).show();
                return;
            }

            setInputText(info.password);

        } else if (info.isPlainText) {
            if (WifiQrParser.isValidWpaPassword(info.password)) {
                setInputText(info.password);
            } else {
                Toast.makeText(requireContext(),
                        R.string.qis_wifiap_qr_password_invalid, Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(requireContext(),
                    2132021217, Toast.LENGTH_SHORT).show();
        }
    }

    private void setInputText(String password) {
        mViewBinding.passwordInput.setText(password);
        // Puts the cursor after the inserted password.
        mViewBinding.passwordInput.setSelection(password.length());
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
        ) {
            openQrScanner();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // 用戶之前拒絕過，顯示說明 dialog
            showPermissionRationale();
        } else {
            // 直接向系統要權限
            mRequestCameraPermission.launch(Manifest.permission.CAMERA);
        }
    }

    // 前往掃描介面
    private void openQrScanner() {
        // Showing a dialog after state is saved throws IllegalStateException, so the scan is
        // skipped then.
        if (!isAdded() || getChildFragmentManager().isStateSaved()) {
            Log.d("AiHome", "APSetupBaseFragment - openQrScanner - fragment not added or state saved, skip");
            return;
        }
        WISPQrScanDialogFragment dialog = WISPQrScanDialogFragment.newInstance();
        dialog.show(getChildFragmentManager(), "WISPQrScanDialogFragment");
    }


    private void showPermissionRationale() {
        // "%@" in the description is replaced with the app name.
        String body = getString(R.string.qis_wifiappass_camera_permission_desc)
                .replace("%@", AppUtil.getAppName(requireContext()));
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.qis_wifiappass_camera_permission_allow_title)
                .setMessage(body)
                .setPositiveButton(2132017620, this::onPermissionDialogConfirm)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onPermissionDialogConfirm(DialogInterface dialog, int which) {
        mRequestCameraPermission.launch(Manifest.permission.CAMERA);
    }

    private void showPermissionDeniedDialog() {
        // Same description as the rationale dialog, plus the denied text on a new line. The
        // positive button opens app settings, since the system will not ask again.
        String body = getString(R.string.qis_wifiappass_camera_permission_desc)
                .replace("%@", AppUtil.getAppName(requireContext()))
                + "\n"
                + getString(R.string.qis_wifiappass_camera_permission_denied);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.qis_wifiappass_camera_permission_allow_title)
                .setMessage(body)
                .setPositiveButton(2132017620, this::openAppSettings)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen needs a "package:" URI naming this app.
        intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
        startActivity(intent);
    }
}
