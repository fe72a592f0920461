package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.teltario.aihome.commonui.APSetupBaseFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.model.APModel;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.WiFiUtils;
import com.teltario.engine.ASCommit;
import com.google.android.material.snackbar.Snackbar;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use the {@link APSetupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class APSetupFragment extends APSetupBaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private WiFiRouterMainActivity mActivity;
    private boolean mFlagLoseWiFi;
    private Snackbar mWiFiSnackbar;
    private CommonProgressDialog2 mDialog;

    private void dismissSnackbar() {
        Log.d("AiWizard", "APSetupFragment - dismissSnackbar");
        if (mWiFiSnackbar != null) {
            if (mWiFiSnackbar.isShown()) {
                mWiFiSnackbar.dismiss();
            }
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment APSetupFragment.
     */
    public static APSetupFragment newInstance(int sectionNumber, @NonNull APModel apModel) {

        // apModel must be non-null. Because it travels in the arguments under "target_ap", it is
        // restored with the fragment after recreation.
        APSetupFragment fragment = new APSetupFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putParcelable("target_ap", apModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the WISP profile from the typed password and the target AP. Crypto is "aes" for an
     * open AP; otherwise it is the encryption in lower case, for example "AES" becomes "aes".
     * Exceptions are only logged, so navigation can proceed without this profile being set.
     */
    private void setupWISPConfig() {
        try {
            String passphrase = mViewBinding.passwordInput.getText().toString();

            JSONObject ssidObj = new JSONObject();
            ssidObj.put("ssid", mSSID);
            ssidObj.put("wan_hwaddr_x", "");
            ssidObj.put("auth_mode", WiFiUtils.toAuthKey(mTargetAPModel.getAuthentication()));
            ssidObj.put("crypto", mTargetAPModel.getEncryption().equalsIgnoreCase("NONE") ? "aes" : mTargetAPModel.getEncryption().toLowerCase());
            ssidObj.put("wpa_psk", passphrase);

            String profile = ssidObj.toString();
            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWISPProfile(profile);
            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWISPBand(mBand);
        } catch (Exception ex) {
            Log.d("AiWizard", "setupWISPConfig exception", ex);
        }
    }

    /**
     * Builds a one-entry wlc_profile_list. It uses "auth_mode_x" where the WISP profile uses
     * "auth_mode". The band is stored as a string, so mBand 1 becomes "1".
     */
    private void setupWispWlcProfile() {
        try {
            String passphrase = mViewBinding.passwordInput.getText().toString();

            JSONObject ssidObj = new JSONObject();
            ssidObj.put("band", String.valueOf(mBand));
            ssidObj.put("ssid", mSSID);
            ssidObj.put("wpa_psk", passphrase);
            ssidObj.put("auth_mode_x", WiFiUtils.toAuthKey(mTargetAPModel.getAuthentication()));
            ssidObj.put("crypto", mTargetAPModel.getEncryption().equalsIgnoreCase("NONE") ? "aes" : mTargetAPModel.getEncryption().toLowerCase());
            ssidObj.put("pin", "0");
            ssidObj.put("nickname", "");
            // The timestamp is in whole seconds: 1700000000123 ms becomes "1700000000".
            ssidObj.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

            JSONArray profileList = new JSONArray();
            profileList.put(ssidObj);

            JSONObject profileListObj = new JSONObject();
            profileListObj.put("wlc_profile_list", profileList);

            String profile = profileListObj.toString();
            WiFiRouterUtils.getInstance().getCurrentQISProfile().setWlcProfileList(profile);
        } catch (Exception ex)
        {
            Log.d("AiWizard", "setupWISPConfig exception", ex);
        }
    }

    /**
     * Shows at most one reconnect snackbar. The dismiss callback clears the field so that a later
     * failure can show a new one.
     */
    private void showSnackbar() {
        Log.d("AiWizard", "APSetupFragment - showSnackbar");
        if (mWiFiSnackbar == null) {
            Log.d("AiWizard", "APSetupFragment - New snackbar");
            mWiFiSnackbar = Snackbar.make(mViewBinding.getRoot(), R.string.network_may_be_disconnected, Snackbar.LENGTH_INDEFINITE);
            mWiFiSnackbar.setBackgroundTint(ContextCompat.getColor(mActivity, R.color.slbc_wifi_error));
            mWiFiSnackbar.setAction(R.string.reconnect_wifi_wispmode, view -> {
                Log.d("AiWizard", "APSetupFragment - Snackbar - onClick");
                mActivity.getSupportFragmentManager().setFragmentResultListener("wifi_reconnect", mActivity, (requestKey, result) -> {
                    Log.d("AiWizard", "WiFiRouterOptimizingFragment - Snackbar - onFragmentResult");
                    tryToSignIn();
                });

                mActivity.goNextFragment(
                    GuideWiFiReconnectAfterPreAuthAPFragment.newInstance(1, mRouter.ssid),
                    GuideWiFiReconnectAfterPreAuthAPFragment.class.getName()
                );
            });
            mWiFiSnackbar.setActionTextColor(Color.WHITE);
            mWiFiSnackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);
                    mWiFiSnackbar = null;
                }
            });
            mWiFiSnackbar.show();
        }
    }

    /**
     * After reconnecting, signs in from scratch. On success it reconnects to the AP on mBand
     * instead of rescanning. On failure it re-enables the connect controls and stops the progress
     * animation.
     */
    private void tryToSignIn() {
        Log.d("AiWizard", "APSetupFragment - tryToSignIn");
        mDialog = DialogManager.showProgressDialog(mActivity, getString(R.string.connecting_status));

        CompletableFuture.supplyAsync(()->{
            // Cleared first so that signIn starts without the earlier token, cookie and session.
            mRouter.authToken = "";
            mRouter.authCookie = "";
            mRouter.authSession = "";

            boolean signedIn = mRouter.signIn(new ASCommit());
            if (!signedIn) {
                // A false result becomes an exception so that the completion handler has a single
                // failure path, through ex.
                throw new RuntimeException("signIn exception");
            }

            return Boolean.TRUE;

        }).whenComplete((result, ex) -> requireActivity().runOnUiThread(() -> {

            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            if (ex != null) {
                Log.d("AiHome", "APSetupFragment - Sign in again exception : " + ex);
                Toast.makeText(mActivity, R.string.internet_disconnected, Toast.LENGTH_SHORT).show();
                mViewBinding.nextButton.setEnabled(true);
                mViewBinding.getRoot().setEnabled(true);
                mProgressAnim.cancel();
                mViewBinding.progressBar.setVisibility(View.INVISIBLE);
            }
            else {
                mWISPModeViewModel.fetchPreAuthResult(mBand);
            }
        }));
    }

    //
    // APSetupBaseFragment
    //

    @Override
    public void goToNextStage() {
        // Both profiles are written before navigating so they are in place when the setup page
        // opens.
        setupWISPConfig();
        setupWispWlcProfile();

        NavigationHelper.goToWiFiSetupPage(
            mActivity,
            mRouter
        );
    }

    @Override
    public void handleException() {
        // Shows the reconnect snackbar. If one is already showing, it is reused.
        Log.d("AiWizard", "APSetupFragment - handleException");
        showSnackbar();
    }

    //
    // Fragment
    //

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that mRouter is ready before onViewCreated passes it to the view
        // model.
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissSnackbar();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWISPModeViewModel.referenceASDevice(mRouter);
    }
}
