/*
 * Guides the user to join a given Wi-Fi network, then reports how far the phone's Wi-Fi state is
 * from that goal. The fragment reads the target SSID and section number from its arguments,
 * inflates a shared layout and lets subclasses fill the toolbar, the main message and the skip
 * action. The settings button opens the system Wi-Fi screen through a result launcher, and any
 * return resets the discover counter and raises the discover flag for subclass code.
 * checkWiFiState ranks the current state from 0 to 3 and needs the host activity, which is held
 * only between onAttach and onDetach.
 */
package com.valvibex.aiwizard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.ConnectivityUtils;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizardlibrary.R;

/**
 * Subclasses supply the toolbar, the main message and what skipping does; the rest of the screen
 * and the Wi-Fi check are shared.
 */
public abstract class GuideConnectWiFiFragment extends Fragment {
    protected static final String ARG_TARGET_SSID = "target_ssid";
    protected static final String ARG_SECTION_NUMBER = "section_number";

    protected int mSectionNumber;
    protected String mTargetSSID;
    protected TextView mMainMsg;
    protected FragmentActivity mActivity;
    protected Button mSkipBtn;
    protected ProgressBar mPB;
    /**
     * Raised whenever the user comes back from the Wi-Fi settings screen; the shown code only sets
     * it and leaves reading it to subclasses.
     */
    protected boolean mFlagCheckSSIDByDiscover;
    /**
     * Reset to 0 on each return from settings, so every settings visit starts a fresh count.
     */
    protected int mDiscoverTryCount = 0;
    protected String mOldSSID = "";

    public GuideConnectWiFiFragment(){
        // Registered in the constructor because AndroidX requires result callbacks to be
        // registered before the fragment is created. The callback ignores the result code, so
        // backing out of settings counts as a return too.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment - ActivityResult : "+result.getResultCode());
            mDiscoverTryCount = 0;
            mFlagCheckSSIDByDiscover = true;
        });
    }

    abstract public void initMainMsg(View v);
    abstract public void initToolbar(View v);
    abstract public void skip();

    ActivityResultLauncher<Intent> resultLauncher;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclass hooks run first, before the shared buttons and SSID label are bound.
        initToolbar(view);
        initMainMsg(view);
        initGuideMessageView(view);

        mPB = view.findViewById(R.id.progress_bar);

        TextView tvSSID = view.findViewById(R.id.tv_target_ssid);
        tvSSID.setText(mTargetSSID);

        Button goToSetting = view.findViewById(R.id.btn_go_to_setting);
        goToSetting.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment - User click go to settings button.");
            // The progress bar is hidden before leaving for settings.
            mPB.setVisibility(View.INVISIBLE);

            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            resultLauncher.launch(intent);
        });

        Button feedback = view.findViewById(R.id.btn_feedback);
        feedback.setVisibility(View.VISIBLE);
        EdgeToEdgeUtils.applyBottomInsetMargin(feedback);

        // The dialog's callback opens the feedback page, which only happens when the host is the
        // router main activity.
        feedback.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment - User click feedback button.");
            FeedbackEULADialog feedbackEULADialog = FeedbackEULADialog.newInstance();
            AppUtil.showDialogOnce(requireActivity(), feedbackEULADialog);
            feedbackEULADialog.setCallback(() -> goToFeedbackPage());
        });

        mSkipBtn = view.findViewById(R.id.btn_skip);
        mSkipBtn.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment - User click skip button.");
            skip();
        });
    }

    /**
     * Fills the three fixed guide rows, each with an icon and a text; subclasses may override this
     * to show other steps.
     */
    protected void initGuideMessageView(View view){
        View step1View = view.findViewById(R.id.guide_msg_1);
        ((ImageView)step1View.findViewById(R.id.icon)).setImageResource(R.drawable.ic_qis_router_btn);
        ((TextView)step1View.findViewById(R.id.tv_msg)).setText(getString(R.string.qis_newclient_explored_click_wps_new));

        View step2View = view.findViewById(R.id.guide_msg_2);
        ((ImageView)step2View.findViewById(R.id.icon)).setImageResource(R.drawable.ic_qis_mobiledevice_wifi);
        ((TextView)step2View.findViewById(R.id.tv_msg)).setText(getString(R.string.qis_newclient_explored_slow_blinking_new));

        View step3View = view.findViewById(R.id.guide_msg_3);
        ((ImageView)step3View.findViewById(R.id.icon)).setImageResource(R.drawable.ic_qis_warning_icon);
        ((TextView)step3View.findViewById(R.id.tv_msg)).setText(getString(R.string.qis_newclient_not_connect_internet).replace("%@", AppUtil.getAppName(getContext())));
    }

    // 0: WiFi disabled, 1: not on WiFi, 2: on WiFi but not the target SSID (or unable to check), 3: on the target SSID
    protected int checkWiFiState(){
        Log.d("AiWizard", "GuideWiFiConnectFragment - checkWiFiState");
        int result;
        // Uses mActivity, so calling this before onAttach or after onDetach hits a null reference.
        Context context = mActivity.getApplicationContext();
        if (!ConnectivityUtils.isWifiEnabled(context)){
            result = 0;
            Log.d("AiWizard", "GuideWiFiConnectFragment - checkWiFiState : "+getString(R.string.wifi_disable));
        }else if (!ConnectivityUtils.isOnWifiTransport(context)){
            result = 1;
            Log.d("AiWizard", "GuideWiFiConnectFragment - checkWiFiState : "+getString(R.string.disconnected));
        }else {
            // The SSID is compared only when fine location permission is granted and the GPS
            // provider is on. Otherwise the result is 2 without a check, the same code as a
            // confirmed wrong network. For example: Wi-Fi on, on Wi-Fi, permission granted, GPS
            // off gives 2.
            boolean hasPermission = mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            Log.d("k99", "WiFi guide page has permission : "+hasPermission);
            boolean isGPSEnabled = false;
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // A missing location service leaves isGPSEnabled false, which also ends in result 2.
            if(lm != null) {
                isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            Log.d("k99", "GPS enabled : "+isGPSEnabled);

            if(hasPermission && isGPSEnabled) {
                if (ConnectivityUtils.isConnectedToSsid(context, mTargetSSID)) {
                    result = 3;
                    Log.d("AiWizard", "GuideWiFiConnectFragment - checkWiFiState - Same SSID: " + mTargetSSID);
                } else {
                    result = 2;
                    Log.d("AiWizard", "GuideWiFiConnectFragment - checkWiFiState : " + getString(R.string.wifi_aval_not_same_ssid));
                }
            }else{
                result = 2;
                Log.d("AiWizard", "GuideWiFiConnectFragment - checkWiFiState : No permission to check");
            }
        }

        return result;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity; any other host makes this cast throw.
        mActivity = (FragmentActivity)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing section number reads as 0; a missing target SSID falls back to the fixed
        // default name.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mTargetSSID = getArguments().getString(ARG_TARGET_SSID, "ASUS");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_guide_connect_wifi, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment stops referring to its old activity.
        mActivity = null;
    }

    private void goToFeedbackPage(){
        Fragment fragment = FeedbackFragment.newInstance();
        Bundle arg = new Bundle();
        arg.putBoolean("FB_FROM_QIS", true);
        fragment.setArguments(arg);
        // The feedback fragment is opened only inside the router main activity; under any other
        // host the tap does nothing.
        if(mActivity instanceof WiFiRouterMainActivity) {
            ((WiFiRouterMainActivity)mActivity).goNextFragment(fragment, "FeedbackFragment");
        }
    }

}
