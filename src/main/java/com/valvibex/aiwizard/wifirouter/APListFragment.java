/*
 * Handles the user's pick from the inherited access-point scan list and recovers when that scan
 * fails. Encrypted networks open APSetupFragment to ask for the password. Open networks get a WISP
 * profile written into the current QIS profile, then go straight to the Wi-Fi setup page. Scan
 * errors arrive through handleException and raise an indefinite snackbar that opens a reconnect
 * guide. When the guide posts a "wifi_reconnect" result, the stored router credentials are
 * cleared, a fresh sign-in runs off the main thread, and the list is scanned again.
 */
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
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.teltario.aihome.commonui.APScanListBaseFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.model.APModel;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.WiFiUtils;
import com.teltario.engine.ASCommit;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONObject;

/**
 * Use the {@link APListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class APListFragment extends APScanListBaseFragment {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Host activity, set in onAttach and cleared in onDetach; used for navigation, dialogs, toasts
     * and colours.
     */
    private WiFiRouterMainActivity mActivity;
    /**
     * Progress dialog shown during re-sign-in; it is nulled once dismissed, so the completion
     * handler dismisses it at most once.
     */
    private CommonProgressDialog2 mDialog;
    /**
     * Reconnect snackbar; it is non-null only until its dismissal callback runs, so at most one is
     * built at a time.
     */
    private Snackbar mWiFiSnackbar;

    /**
     * Acts only on a snackbar that exists and is on screen; the dismissal callback then resets the
     * field.
     */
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
     * @return A new instance of fragment APListFragment.
     */
    public static APListFragment newInstance(int sectionNumber) {
        APListFragment fragment = new APListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds and shows the snackbar only when none exists, so repeated scan errors do not stack
     * snackbars.
     */
    private void showSnackbar() {
        Log.d("AiWizard", "APSetupFragment - showSnackbar");
        if (mWiFiSnackbar == null) {
            Log.d("AiWizard", "APSetupFragment - New snackbar");
            mWiFiSnackbar = Snackbar.make(mViewBinding.getRoot(), R.string.network_may_be_disconnected, Snackbar.LENGTH_INDEFINITE);
            mWiFiSnackbar.setBackgroundTint(ContextCompat.getColor(mActivity, R.color.slbc_wifi_error));
            mWiFiSnackbar.setAction(R.string.reconnect_wifi_wispmode, view -> {
                Log.d("AiWizard", "APSetupFragment - Snackbar - onClick");
                // Registered with the activity as lifecycle owner before navigating, so the
                // guide's "wifi_reconnect" result triggers a new sign-in; registering again under
                // the same key replaces the earlier listener.
                mActivity.getSupportFragmentManager().setFragmentResultListener("wifi_reconnect", mActivity, (requestKey, result) -> {
                    Log.d("AiWizard", "APListFragment - Snackbar - onFragmentResult");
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
                    // Clearing the field lets the next handleException build a new snackbar,
                    // whether this one left by swipe, by its action or by dismissSnackbar.
                    mWiFiSnackbar = null;
                }
            });
            mWiFiSnackbar.show();
        }
    }

    /**
     * Re-authenticates with the router and then rescans, with the progress dialog covering the
     * whole attempt.
     */
    private void tryToSignIn() {
        Log.d("AiWizard", "APSetupFragment - tryToSignIn");
        mDialog = DialogManager.showProgressDialog(mActivity, getString(R.string.connecting_status));

        CompletableFuture.supplyAsync(()->{
            // Token, cookie and session are blanked first, so signIn starts without the previous
            // session's values.
            mRouter.authToken = "";
            mRouter.authCookie = "";
            mRouter.authSession = "";

            boolean signedIn = mRouter.signIn(new ASCommit());
            Log.d("AiHome", "APSetupFragment - Sign in again!");
            if (!signedIn) {
                // A false result becomes an exception, so every failure, thrown or returned,
                // reaches whenComplete through the ex argument.
                throw new RuntimeException("signIn exception");
            }

            return Boolean.TRUE;

        }).whenComplete((result, ex) -> requireActivity().runOnUiThread(() -> {

            // The completion callback runs off the main thread, so this block is posted with
            // runOnUiThread; the dialog is closed first in both outcomes.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            // On failure, pull-to-refresh is re-enabled and the spinner hidden so the user can
            // retry by hand; on success, scanAPList restarts the scan.
            if (ex != null) {
                Log.d("AiHome", "APSetupFragment - Sign in again exception : " + ex);
                Toast.makeText(mActivity, R.string.internet_disconnected, Toast.LENGTH_SHORT).show();
                mViewBinding.swipeRefresh.setEnabled(true);
                mViewBinding.progressBar.setVisibility(View.INVISIBLE);
            }
            else {
                scanAPList();
            }
        }));
    }

    //
    // APScanListBaseFragment
    //

    @Override
    public void goToNextStage(APModel apModel) {

        // Set only for encrypted access points; the open case navigates inline instead.
        boolean needScanSigningAP = false;

        // Any encryption value other than "NONE", compared case-insensitively, counts as
        // encrypted.
        if (!apModel.getEncryption().equalsIgnoreCase("NONE")) {
            // Encrypted AP: the password is asked on the setup page
            needScanSigningAP = true;
        }
        else {
            // No encryption case.
            Log.d("AiWizard", "APListFragment - Choose the AP with open Wi-Fi.");

            // Band "2G" maps to index 0 and "5G" to 1; any other band string falls back to 0.
            final int bandIndex;
            if (apModel.getBand().equalsIgnoreCase("2G")) bandIndex = 0;
            else if (apModel.getBand().equalsIgnoreCase("5G")) bandIndex = 1;
            else bandIndex = 0;

            // The SSID is URL-decoded, so "My%20AP" becomes "My AP"; if decoding throws, the raw
            // value is kept.
            String ssid = apModel.getSsid();
            try {
                ssid = URLDecoder.decode(apModel.getSsid(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d("AiWizard", "APListFragment - URLDecoder exception", e);
            }

            try {
                // The open-network profile carries an empty wpa_psk and an empty wan_hwaddr_x;
                // auth_mode is derived from the AP's authentication through WiFiUtils.
                JSONObject ssidObj = new JSONObject();
                ssidObj.put("ssid", ssid);
                ssidObj.put("wan_hwaddr_x", "");
                ssidObj.put("auth_mode", WiFiUtils.toAuthKey(apModel.getAuthentication()));
                ssidObj.put("crypto", "aes");
                ssidObj.put("wpa_psk", "");

                // The JSON text and band index go into the singleton's current QIS profile; a JSON
                // failure is only logged, and navigation still proceeds.
                String profile = ssidObj.toString();
                WiFiRouterUtils.getInstance().getCurrentQISProfile().setWISPProfile(profile);
                WiFiRouterUtils.getInstance().getCurrentQISProfile().setWISPBand(bandIndex);
            } catch (Exception ex) {
                Log.d("AiWizard", "setupWISPConfig exception", ex);
            }

            NavigationHelper.goToWiFiSetupPage(
                mActivity,
                mRouter
            );
        }

        if (needScanSigningAP) {
            // Encrypted access points hand the chosen model to APSetupFragment.
            WiFiRouterMainActivity activity = (WiFiRouterMainActivity) requireActivity();
            activity.goNextFragment(
                APSetupFragment.newInstance(1, apModel),
                APSetupFragment.class.getName()
            );
        }
    }

    /**
     * Scan errors reach the user only through the reconnect snackbar.
     */
    @Override
    public void handleException() {
        Log.d("AiWizard", "APSetupFragment - handleException");
        showSnackbar();
    }

    //
    // Fragment
    //

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be WiFiRouterMainActivity.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the indefinite snackbar from outliving the view it is attached to.
        dismissSnackbar();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The main toolbar is hidden while this screen is started and shown again in onStop, so
        // the two calls pair up.
        if (requireActivity() instanceof WiFiRouterMainActivity) {
            WiFiRouterMainActivity wfActivity = (WiFiRouterMainActivity) requireActivity();
            wfActivity.setMainToolbarVisibled(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (requireActivity() instanceof WiFiRouterMainActivity) {
            WiFiRouterMainActivity wfActivity = (WiFiRouterMainActivity) requireActivity();
            wfActivity.setMainToolbarVisibled(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mRouter must be set here, before the snackbar action or tryToSignIn read its ssid and
        // credentials.
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        mWISPModeViewModel.referenceASDevice(mRouter);

        // Only the bottom padding changes, set to the system-bar inset so the content clears the
        // bottom bar; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(mViewBinding.getRoot(), (v, insets) -> {
            Insets systemBar = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), systemBar.bottom);

            return insets;
        });
    }
}
