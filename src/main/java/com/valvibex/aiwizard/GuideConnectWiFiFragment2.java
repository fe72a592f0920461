package com.valvibex.aiwizard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizardlibrary.R;

import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

/**
 * Listens to the host's Wi-Fi callbacks and runs device discovery whenever the connected SSID
 * changes. A device reporting the target SSID leads to next(). Otherwise the failure hint and the
 * skip button are shown.
 */
public abstract class GuideConnectWiFiFragment2 extends Fragment implements QISBaseActivity.WiFiCallback {
    protected static final String ARG_TARGET_SSID = "target_ssid";
    protected static final String ARG_SECTION_NUMBER = "section_number";

    protected String mTargetSSID;
    protected String mCurrentSSID = "";
    protected QISBaseActivity mActivity;

    protected TextView mMainMsg;
    protected ProgressBar mPB;

    protected TextView mSkipBtn;
    protected boolean isDiscovering;

    public GuideConnectWiFiFragment2(){
        // The settings result is only logged. Discovery is driven by onConnected, not by returning
        // from settings.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment2 - ActivityResult : "+result.getResultCode());
        });
    }

    abstract public void initMainMsg(View v);
    abstract public void initToolbar(View v);
    abstract public void skip();
    abstract public void next();

    ActivityResultLauncher<Intent> resultLauncher;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);
        initMainMsg(view);
        initGuideMessageView(view);

        mPB = view.findViewById(R.id.progress_bar);

        TextView tvSSID = view.findViewById(R.id.tv_target_ssid);
        tvSSID.setText(mTargetSSID);

        Button goToSetting = view.findViewById(R.id.btn_go_to_setting);
        goToSetting.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment2 - User click go to settings button.");
            mPB.setVisibility(View.INVISIBLE);
            // Skip stays hidden while the user is in settings. It comes back only after a
            // discovery that fails.
            mSkipBtn.setVisibility(View.GONE);

            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            resultLauncher.launch(intent);
        });

        TextView feedback = view.findViewById(R.id.btn_feedback);
        feedback.setVisibility(View.VISIBLE);
        EdgeToEdgeUtils.applyBottomInsetMargin(feedback);
        feedback.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment2 - User click feedback button.");
            FeedbackEULADialog feedbackEULADialog = FeedbackEULADialog.newInstance();
            AppUtil.showDialogOnce(requireActivity(), feedbackEULADialog);
            feedbackEULADialog.setCallback(() -> goToFeedbackPage());
        });

        mSkipBtn = view.findViewById(R.id.btn_skip);
        mSkipBtn.setOnClickListener(v -> {
            Log.d("AiWizard", "GuideWiFiConnectFragment2 - User click skip button.");
            skip();
        });

        // SSID已經是目標SSID時，不會觸發onConnected()，在此直接開始搜尋
        if (mActivity.mCurrentWifiSSID.equals(mTargetSSID)) {
            Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment - onViewCreated - SSID already matched!");
            // 等3秒後再去發DUTUtil command
            new Handler().postDelayed(() -> {
                // The delayed task can outlive the view, so it checks isAdded before touching the
                // UI.
                if (isAdded()) {
                    Log.d("AiWizard", "GuideWiFiReconnectAfterSetupFragment - handler - Start to discover device!");
                    tryToDiscoverASUSDevice();
                }
            }, 3000);
        }
        // Paired with the removal in onDestroyView. Registering per view keeps one listener for
        // each view lifetime.
        mActivity.addWiFiStateChangeListener(this);
    }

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

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a QISBaseActivity.
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mTargetSSID = getArguments().getString(ARG_TARGET_SSID, "ASUS");
        } else {
            // 拿不到ARG_TARGET_SSID時，在此做防呆保護
            mTargetSSID = "ASUS";
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_guide_connect_wifi, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // mActivity is still set here, because onDetach runs after onDestroyView.
        mActivity.removeWiFiStateChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void goToFeedbackPage(){
        Fragment fragment = FeedbackFragment.newInstance();
        Bundle arg = new Bundle();
        arg.putBoolean("FB_FROM_QIS", true);
        fragment.setArguments(arg);
        mActivity.goNextFragment(fragment, "FeedbackFragment");
    }

    @Override
    public void onConnected() {
        Log.d("AiWizard", "GuideConnectWiFiFragment2 - Callback onConnected");
        Log.d("AiWizard", "GuideConnectWiFiFragment2 mActivity.mCurrentWifiSSID : "+mActivity.mCurrentWifiSSID);

        // SSID有改變才重新搜尋
        if (!mCurrentSSID.equals(mActivity.mCurrentWifiSSID)) {
            Log.d("AiWizard", "GuideConnectWiFiFragment2 - SSID changed!");
            mCurrentSSID = mActivity.mCurrentWifiSSID;
            tryToDiscoverASUSDevice();
        }
    }
    @Override
    public void onWiFiEnable() { }
    @Override
    public void onWiFiDisable() { }
    @Override
    public void onDisconnected() { }
    @Override
    public void onConnecting() { }

    private void tryToDiscoverASUSDevice() {
        Log.d("AiWizard", "GuideConnectWiFiFragment2 - tryToDiscoverASUSDevice");

        // Only one discovery runs at a time. Every exit path of the completion handler clears this
        // flag, so a later SSID change can start a new run.
        if (isDiscovering) {
            Log.d("AiWizard", "GuideConnectWiFiFragment2 - Already running! Skip!");
            return;
        }

        isDiscovering = true;

        mSkipBtn.setVisibility(View.GONE);
        mPB.setVisibility(View.VISIBLE);
        mMainMsg.setVisibility(View.VISIBLE);
        mMainMsg.setText(R.string.qis_start_device_discover);

        // The blocking discovery loop runs off the UI thread. whenComplete runs on whichever
        // thread finished the future, so UI work is posted back with runOnUiThread.
        CompletableFuture<Boolean> async = CompletableFuture.supplyAsync(() -> discoverDevicesInBackground());
        async.whenComplete((result, exception) -> {

            // mActivity is null once the fragment has detached. The flag is still reset, and
            // nothing is posted to a host that no longer exists.
            if (mActivity == null) {
                Log.d("AiWizard", "GuideConnectWiFiFragment2 - whenComplete - activity is null, skip");
                isDiscovering = false;
                return;
            }

            mActivity.runOnUiThread(() -> {

                // fragment已移除或狀態已保存時不更新UI
                if(!isAdded() || isStateSaved()) {
                    Log.d("AiWizard", "GuideConnectWiFiFragment2 - whenComplete - fragment not added or state saved, skip");
                    isDiscovering = false;
                    return;
                }

                isDiscovering = false;
                if(result){
                    next();
                }else{
                    mMainMsg.setText(R.string.qis_connectfailed_hint);
                    mSkipBtn.setVisibility(View.VISIBLE);
                }
            });
        });
    }

    private Boolean discoverDevicesInBackground() {
        boolean result = false;

        // Up to 5 discovery rounds with a 1 s sleep after each miss, including the last one. The
        // worst case is 5 discovery calls plus 5 s of sleeping.
        for (int i = 0; i < 5; i++) {
            Log.d("AiWizard", "GuideConnectWiFiFragment2 - simpleDeviceDiscover : " + i);
            ASCommit step = new ASCommit();
            AiHomeEngine.getInstance().simpleDeviceDiscover(step);

            int steps_size = (step.steps == null) ? 0 : step.steps.size();
            if (steps_size != 0) {
                for (int j = 0; j < steps_size; j++) {
                    // Every entry in steps is cast to DUT_PKT_GET_INFO.
                    DUT_PKT_GET_INFO dutInfo = (DUT_PKT_GET_INFO) step.steps.get(j);

                    // Null fields are turned into empty strings so that logging and the SSID
                    // comparison cannot throw.
                    String productID = (dutInfo.ProductID == null) ? "" : dutInfo.ProductID;
                    String SSID = (dutInfo.SSID == null) ? "" : dutInfo.SSID;
                    String macAddress = (dutInfo.MacAddress == null) ? "" : dutInfo.MacAddress;
                    Log.d("AiWizard", "GuideConnectWiFiFragment2 - dutInfo.ProductID : " + productID);
                    Log.d("AiWizard", "GuideConnectWiFiFragment2 - dutInfo.SSID : " + SSID);
                    Log.d("AiWizard", "GuideConnectWiFiFragment2 - dutInfo.MacAddress : " + macAddress);

                    // 找出和SSID一樣的
                    if (SSID.equals(mTargetSSID)) {
                        Log.d("AiWizard", "GuideConnectWiFiFragment2 - Same SSID. Check by info server. ");
                        result = true;
                        // This leaves only the inner loop. The outer loop is left by the check on
                        // result below.
                        break;
                    }
                }
            }

            // 有找到就跳出這個loop
            if (result) {
                break;
            } else {
                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    Log.d("AiWizard", "GuideConnectWiFiFragment2 - sleep exception 2", e);
                }
            }
        }
        return result;
    }
}
