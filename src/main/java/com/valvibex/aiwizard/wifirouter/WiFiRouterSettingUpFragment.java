package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.ASWanTagProfile;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.QISBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setup-progress step of the router wizard. It drives the router configuration as a chain of
 * engine commits polled in mCallback and shows a progress bar against one overall countdown. It
 * ends on the reconnect guide, the retry page, the final page or the optimizing page. The host
 * must be WiFiRouterMainActivity.
 */
public class WiFiRouterSettingUpFragment extends Fragment
                                         implements QISBaseActivity.WiFiCallback {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final long COUNTDOWN_TIMER_SETUP_TIME_IN_MILLIS = 120000;
    /**
     * Also the base wait for the wireless network to come back, and a third of it (20000 ms) is
     * the pause after the WAN service restart.
     */
    private static final long COUNTDOWN_TIMER_WAIT_WIFI_TIME_IN_MILLIS = 60000;
    private int mSectionNumber;
    private AiHomeEngine mDataEngine;
    private ASDevice mRouter;
    private ASCommit mTriggerCheckCommit;
    private ASCommit mGetLiveUpdateResultCommit;
    private ASCommit mGetWanInternetStateCommit;
    private ASCommit mSetWANFirstCommit;
    private ASCommit mRSWanCommit;
    private ASCommit mWaitWanCommit;
    private ASCommit mSleepCommit;
    private ASCommit mSetAccountCommit;
    private ASCommit mSetWiFiConfigCommit;
    private ASCommit mRestartCommit;
    private ASCommit mReSignInCommit;
    private ASCommit mQueryRestartServiceCommit;
    private CountDownTimer mTimer;
    private WiFiRouterMainActivity mActivity;
    private boolean mIsTimeout;
    private boolean mayNeedReboot = false;
    private boolean mFlagTimerRunning = false;
    private long mTimeLeftInMillis;
    private long mEndTime;
    private long mTimeTotalInMillis;
    private int mFWTryCount = 0;
    private int mFlagReSetupCount = 0;
    private String mSSID;
    Map<String, Pair<String, String>> mWiFiConfigs;
    private boolean isWiFi7Support;
    private ConstraintLayout mInnerLayout;
    private TextView titleTextView;
    private TextView messageTextView;
    private ProgressBar mPB;
    private int mProgress;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult before
     * the fragment reaches STARTED. The result list holds one status per suggested network, and
     * any success code counts. Cancel, a missing extra or a null list all go to the guide page.
     */
    @RequiresApi
    private final ActivityResultLauncher<Intent> mWiFiConnectLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - onActivityResult - Result code : " + result.getResultCode());
                    boolean isSuccess = false;

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (result.getData() != null) {
                            Intent data = result.getData();
                            if (data.hasExtra(Settings.EXTRA_WIFI_NETWORK_RESULT_LIST)) {
                                ArrayList<Integer> results = data.getIntegerArrayListExtra(
                                        Settings.EXTRA_WIFI_NETWORK_RESULT_LIST);
                                Log.d("AiWizard", "WiFiRouterSettingUpFragment - results is null : " + (results == null));
                                if (results != null) {
                                    for (int i = 0; i < results.size(); i++) {
                                        int resultCode = results.get(i);
                                        Log.d("AiWizard", "WiFiRouterSettingUpFragment - EXTRA list index : " + i);
                                        Log.d("AiWizard", "WiFiRouterSettingUpFragment - EXTRA list results : " + resultCode);
                                        if (resultCode == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                                            /**
                                             * Add a listener to monitor Wi-Fi state change only when
                                             * user success to set network suggestions.
                                             */
                                            mActivity.addWiFiStateChangeListener(WiFiRouterSettingUpFragment.this);
                                            isSuccess = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - WiFi launcher - isSuccess : " + isSuccess);
                    if (!isSuccess) {
                        goWiFiGuidePage();
                    }
                }
            }
    );

    /**
     * The index is read in onCreate as mSectionNumber. Section 1 applies the WAN first and waits
     * on its commit chain; any other value applies everything at once.
     */
    public static WiFiRouterSettingUpFragment newInstance(int index) {
        WiFiRouterSettingUpFragment fragment = new WiFiRouterSettingUpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Throws ClassCastException if hosted by any other activity.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are set by newInstance; creating the fragment another way leaves
        // getArguments() null here.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
        mWiFiConfigs = new HashMap<>();

        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        isWiFi7Support = mRouter.wifi7Support > 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi_router_setting_up, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops onTick from touching mPB after the view is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        mInnerLayout = null;

        // Pairs with the listener added in mWiFiConnectLauncher after a successful suggestion.
        mActivity.removeWiFiStateChangeListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After detach mActivity is null; the animation end in goNextPage checks for this.
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, no commit results are processed. removeCallbacksAndMessages(null) drops
        // every pending message on the engine handler, including the delayed live-update read,
        // which is not reposted on resume.
        mDataEngine.removeCallback(mCallback);
        mDataEngine.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);

        // onTick only draws while resumed, so redraw the progress it kept counting in the
        // meantime.
        if (!mIsTimeout){
            if (mTimer != null) {
                mPB.setProgress(mProgress, true);
            }
        }

        // A timeout that fired while not resumed left mIsTimeout set, and it is handled here
        // instead.
        if (mIsTimeout) {
            goWiFiGuidePage();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so mTimeTotalInMillis and mPB are already set from the device
        // capabilities. The saved end time is wall-clock, so the remaining time is recomputed
        // rather than taken from the saved left time.
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            mFlagTimerRunning = savedInstanceState.getBoolean("timer_running");
            mTimeLeftInMillis = savedInstanceState.getLong("countdown_timer_left_time");
            mEndTime = savedInstanceState.getLong("end_time");

            Log.d("k99", "onViewStateRestored mTimeLeftInMillis : " + mTimeLeftInMillis);
            Log.d("k99", "onViewStateRestored mEndTime : " + mEndTime);

            if (mFlagTimerRunning) {
                mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
                Log.d("k99", "onViewStateRestored real mTimeLeftInMillis : " + mTimeLeftInMillis);

                if (mTimeLeftInMillis > 0) {
                    double leftPresent = (double) mTimeLeftInMillis / mTimeTotalInMillis;

                    Log.d("k99", "onViewStateRestored leftPresent : " + leftPresent);

                    // Example: a total of 180000 ms with 45000 ms left gives leftPresent 0.25 and
                    // progress 75.
                    mProgress = (int) Math.round( (1 - leftPresent) * 100);

                    Log.d("k99", "onViewStateRestored real mProgress : " + mProgress);

                    startTimer();
                } else {
                    Log.d("k99", "onViewStateRestored timeout!");
                    mFlagTimerRunning = false;
                    mIsTimeout = true;
                    mProgress = 100;
                    mPB.setProgress(mProgress, true);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match those read in onViewStateRestored.
        outState.putBoolean("timer_running", mFlagTimerRunning);
        outState.putLong("countdown_timer_left_time", mTimeLeftInMillis);
        outState.putLong("end_time", mEndTime);

        Log.d("k99", "onSaveInstanceState mTimeLeftInMillis : " + mTimeLeftInMillis);
        Log.d("k99", "onSaveInstanceState mEndTime : " + mEndTime);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the inner ConstraintLayout for applyOrientationLayout on configuration changes.
        if (view instanceof ViewGroup) {
            View originalView = ((ViewGroup) view).getChildAt(0);
            if (originalView instanceof ConstraintLayout) {
                mInnerLayout = (ConstraintLayout) originalView;
            }
        }

        // Example: 120000 + 60000 = 180000 ms. WiFi 7 adds 30000, and each of the two SDN checks
        // below adds 60000, so the longest total is 330000 ms. The same extras are added in
        // waitForNewWirelessComeBack.
        mTimeTotalInMillis = COUNTDOWN_TIMER_SETUP_TIME_IN_MILLIS + COUNTDOWN_TIMER_WAIT_WIFI_TIME_IN_MILLIS;

        if (isWiFi7Support) {
            long wiFi7AdditionalWaitTimeInMillis = 30000;
            mTimeTotalInMillis += wiFi7AdditionalWaitTimeInMillis;
        }

        // Both checks can be true, and each adds its own 60000 ms.
        if (SdnView.isFirmwareSupported(mRouter.modelName, mRouter.firmwareVersion)) {
            mTimeTotalInMillis += 60000;
            //need wait 60 sec for reboot to apply wan
            mayNeedReboot = true;
        }

        if (SdnView.isSdnSupported(mRouter)) {
            mTimeTotalInMillis += 60000;
            //need wait 60 sec for reboot to apply wan
            mayNeedReboot = true;
        }

        // A fresh countdown starts at the full total; onViewStateRestored replaces this on
        // recreation.
        mTimeLeftInMillis = mTimeTotalInMillis;
        mPB = view.findViewById(R.id.progress);
        mPB.setMax(100);

        titleTextView = view.findViewById(R.id.WiFiRouterSetingUpTitle);
        messageTextView = view.findViewById(R.id.WiFiRouterSetingUpMessage);
        if (messageTextView != null) {
            String messageFormat = getString(R.string.setup_wifi_description_format);
            String message;
            if (mayNeedReboot) {
                message = messageFormat + "\n" + getString(
                        R.string.setup_wifi_could_take_longer);
            } else {
                message = messageFormat;
            }
            messageTextView.setText(message);
        }

        ImageView routerImage = view.findViewById(R.id.router_image);
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        int bundlePackedDrawableId = 0;

        // Uses a bundle drawable chosen by node count. It falls back to the profile's model bitmap
        // when no drawable id is found (0) or the model is not a bundle.
        if (Utils.isZenWiFi(mRouter.modelName) || Utils.isBundlePackedProduct(mRouter.modelName)) {
            int nodeCount;
            // Without prelink the image shows a single node.
            if (qisProfile.isPrelinkFeature()) {
                nodeCount = qisProfile.getBundleNum();
            } else {
                nodeCount = 1;
            }
            bundlePackedDrawableId = Utils.getBundlePackedDrawableId(mRouter.modelName,
                    nodeCount, mRouter.modelVariant);

            if (bundlePackedDrawableId != 0) {
                routerImage.setImageResource(bundlePackedDrawableId);
            }
        }

        if (bundlePackedDrawableId == 0) {
            Bitmap modelImage = qisProfile.getBitmap();
            if (modelImage != null) {
                routerImage.setImageBitmap(modelImage);
            }
        }

        // Only a fresh start launches the timer and the apply calls; a recreated fragment only
        // restores the timer in onViewStateRestored.
        if (savedInstanceState == null) {
            mProgress = 0;
            mPB.setProgress(mProgress);

            mEndTime = System.currentTimeMillis() + mTimeTotalInMillis;

            startTimer();
            Log.d("k99", "First start timer! mEndTime : " + mEndTime);

            // Section 1 keeps the WAN commit so mCallback can restart services and check the
            // internet before the rest is applied. Other sections apply everything at once.
            if (mSectionNumber == 1) {
                mSetWANFirstCommit = applyWanConfigFirst();
            } else {
                applyAll();
            }

            // mCallback branches on this type to take the path that skips the service restart.
            if (mRouter.modelName.contains("BLUE_CAVE") || mRouter.modelName.contains("BLUECAVE")) {
                mRouter.type = "BLUECAVE";
            }
            Log.d("AiWizard" , "targetDevice.type : " + mRouter.type);
        }
    }

    @Override
    public void onConnected() {
        Log.d("AiWizard", "WiFiRouterSettingUpFragment - Callback onConnected");

        boolean isMatched = false;
        // Any configured band SSID counts, not only the one suggested to the system.
        for (Map.Entry<String, Pair<String, String>> wifi : mWiFiConfigs.entrySet()) {
            if (mActivity.mCurrentWifiSSID.equals(wifi.getKey())) {
                isMatched = true;
                break;
            }
        }

        if (isMatched) {
            Log.d("AiWizard", "WiFiRouterSettingUpFragment - SSID matched!");
            mActivity.goNextFragment(WiFiRouterOptimizingFragment.newInstance(1),
                    WiFiRouterOptimizingFragment.class.getName());
        } else {
            Log.d("AiWizard", "WiFiRouterOptimizingFragment - SSID not matched. Go to guide page.");
            goWiFiGuidePage();
        }
    }

    @Override
    public void onWiFiEnable() {

    }

    @Override
    public void onWiFiDisable() {

    }

    /**
     * The tick interval is total/100, so one tick is about one percent of the whole run; 180000 ms
     * gives 1800 ms per tick. After recreation the interval stays the same but only the remaining
     * time is counted down, so progress continues from the restored value.
     */
    private void startTimer() {
        mFlagTimerRunning = true;

        Log.d("k99", "startTimer mTimeLeftInMillis : " + mTimeLeftInMillis);

        mTimer = new CountDownTimer(mTimeLeftInMillis, mTimeTotalInMillis / 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;

                Log.d("k99", "onTick mTimeLeftInMillis : " + mTimeLeftInMillis);

                // The bar is drawn before the increment, so it shows one step behind mProgress.
                if (isResumed()) {
                    mPB.setProgress(mProgress,true);
                }

                mProgress += 1;

                Log.d("AiWizard", "WiFiRouterSettingUpFragment onTick mProgress " + mProgress);
            }

            @Override
            public void onFinish() {
                Log.d("k99", "WiFiRouterSettingUpFragment timeout");

                mFlagTimerRunning = false;
                mIsTimeout = true;
                // When not resumed, mIsTimeout stays true and onResume performs the navigation.
                if (isResumed()) {
                    goWiFiGuidePage();
                    mIsTimeout = false;
                }
            }
        }.start();
    }

    private void applyAll() {
        Log.d("AiWizard", "WiFiRouterMainActivity - applyAll");

        // Its commit is dropped here, so the WAN restart and internet check in mCallback only run
        // for section 1.
        applyWanConfigFirst();

        applyTheRestConfig();
    }

    private ASCommit applyWanConfigFirst() {
        Log.d("AiWizard", "WiFiRouterMainActivity - applyWanConfigFirst");

        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        // A non-empty WISP key returns null, so no WAN commit is polled.
        if (!qisProfile.getWispKey().isEmpty()) {
            Log.d("AiWizard", "WiFiRouterMainActivity - User choose WISP mode, skip Wan setup.");
            return null;
        }

        ASDevice router = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        if (router.qisFlagSupport) {
            router.setQisFlag(15, false);
        }
        if (router.qisStateSupport) {
            router.setQisState(15, false);
        }

        ASCommit cmt = null;

        try {
            // A WAN config that is not valid JSON also returns null.
            JSONObject json = new JSONObject(qisProfile.getWanConfig());
            cmt = router.setWanConfig(json);
        } catch (JSONException e) {
            Log.d("AiWizard", "Setup Wan exception", e);
        }

        return cmt;
    }

    private void applyTheRestConfig() {
        Log.d("AiWizard", "WiFiRouterMainActivity - applyTheRestConfig");

        ASDevice targetDevice = mRouter;
        ASDeviceQISProfile targetProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        // The operation mode may be set again, to 2, further down when mode switching is
        // supported.
        if (targetDevice.operationMode !=0 ) {
            Log.d("AiWizard", "WiFiRouterMainActivity - Set operation mode as ROUTER.");
            targetDevice.setOperationMode(0);
        }

        String wanProfile = targetProfile.getWanConfig();

        boolean isRouterLocateInChina = Utils.isCN(targetDevice.locationCode);
        if (targetDevice.ipv6Support && isRouterLocateInChina) {

            // These are substring checks on the raw WAN JSON text. PPPoE is tested first, so it
            // wins if both words appear.
            if (wanProfile.contains("PPPoE")) {
                Log.d("AiWizard", "WiFiRouterSettingUpFragment: IPV6 is supported and router is in China. App need to setup IPv6 config!");

                targetDevice.setIPv6Service(2);

            } else if (wanProfile.contains("DHCP")) {

                // Nothing is changed for DHCP unless auto-detect is on and the detected IPv6 type
                // is non-zero.
                boolean isDhcpEnabled = targetProfile.isWanAutoDetection();
                boolean isAutoIpV6SetupNeeded = targetProfile.getIpv6DetectState() != 0;

                if (isDhcpEnabled && isAutoIpV6SetupNeeded) {
                    Log.i("AiWizard", "WiFiRouterSettingUpFragment: IPv6 is supported and router is in China. " +
                            "Also, WAN type is DHCP with auto-detect on. App need to setup IPv6 config!");

                    if (targetProfile.getIpv6DetectState() == 5) {
                        Log.i("AiWizard", "WiFiRouterSettingUpFragment: Auto-detected IPv6 type is Native. " +
                                "App need to setup Native DHCP6!");
                        targetDevice.setIPv6Service(2);
                    } else {
                        Log.i("AiWizard", "WiFiRouterSettingUpFragment: Auto-detected IPv6 type is Pass-Through or other. " +
                                "App need to setup Pass-Through!");
                        targetDevice.setIPv6Service(4);
                    }
                }
            }
        }

        // Static WAN on a device with auto-WAN: apply the static settings, move the LAN off the
        // gateway's address if they clash, then turn auto-WAN off. setAutoWan(0) runs even if the
        // WAN JSON fails to parse.
        if (targetDevice.autoWanSupport>0 && wanProfile.contains("Static IP")) {
            String staticIp = targetProfile.getWanExtraConfig();
            if (!staticIp.isEmpty()) {
                targetDevice.setStaticIpConfig(staticIp);
            }

            try {
                JSONObject jsonWAN = new JSONObject(wanProfile);
                String gatewayIp = jsonWAN.optString("wanGateway", "");

                // Only an exact match with the current LAN address triggers the move.
                if (gatewayIp.equals(targetDevice.lanIpAddress)) {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - Gateway IP is conflict with LAN IP, app need to change the LAN IP.");

                    String newLanIpAddr = Utils.getNewLanIPWhileConflictWithGateWay(gatewayIp);
                    String[] ipStartEnd = Utils.getLanDHCPStartEndIP(newLanIpAddr);

                    JSONObject jsonLan = new JSONObject();
                    jsonLan.put("lan_ipaddr", newLanIpAddr);
                    jsonLan.put("lan_ipaddr_rt", newLanIpAddr);
                    // The new LAN is always a /24, with the DHCP range that Utils derives from the
                    // new address.
                    jsonLan.put("lan_netmask", "255.255.255.0");
                    jsonLan.put("lan_netmask_rt", "255.255.255.0");
                    jsonLan.put("dhcp_start", ipStartEnd[0]);
                    jsonLan.put("dhcp_end", ipStartEnd[1]);

                    targetDevice.setLanConfig(jsonLan.toString());
                }
            } catch (JSONException e) {
                Log.d("AiWizard", "Setup Wan exception", e);
            }

            targetDevice.setAutoWan(0);
        }

        JSONObject jsonAccount = null;
        try {
            jsonAccount = new JSONObject(targetProfile.getAccountConfigJson());

            // The account commit is polled in mCallback, and its failure counts toward the shared
            // retry limit.
            if (targetDevice.altAccountSetupSupport) {
                mSetAccountCommit = targetDevice.setLoginAccountAlt(jsonAccount);
            } else {
                mSetAccountCommit = targetDevice.setLoginAccount(jsonAccount);
            }
        } catch (JSONException e) {
            Log.d("AiWizard", "Setup login account exception", e);
        }

        ASWanTagProfile wanTag = targetProfile.getWanTagProfile();
        if (wanTag != null) {
            // Config 1 is the main tag. The triple-VLAN profile also sends configs 2 and 3 as
            // extra VLANs 0 and 1.
            targetDevice.setWanTag(wanTag, targetProfile.getIptvConfigString(1));

            // Triple Play
            if (wanTag.profileName.equalsIgnoreCase("Movistar Triple VLAN")) {
                targetDevice.setWanTagExtraVlan(0 , wanTag, targetProfile.getIptvConfigString(2));
                targetDevice.setWanTagExtraVlan(1 , wanTag, targetProfile.getIptvConfigString(3));
            }
        }

        boolean isAPMODElgUplinkisLAN = targetProfile.getApUplinkType() == 1;
        boolean isDedicatedAPMode = targetProfile.getApMode() == 0;
        // Applied only when the device supports it, the uplink type is 1 and the AP mode is 0.
        if (targetDevice.apUplinkSupport) {
            if ( isAPMODElgUplinkisLAN && isDedicatedAPMode) {
                targetDevice.setApUplink();
            }
        }

        // Sets the 11ax flag on every band in the profile's AX list, and only when the device has
        // not configured it already.
        if (targetDevice.heFrameSupport) {
            if (!targetDevice.heFrameConfigured) {
                try {
                    ArrayList<String> bandList = targetProfile.getWirelessBandList();
                    JSONObject jsonBand = new JSONObject();
                    for (String band : bandList) {
                        jsonBand.put(band + "_11ax", "1");
                    }
                    mRouter.setHeFrame(jsonBand);
                } catch (Exception e) {
                    Log.d("AiWizard", "Enabled/Disable AX HE frame exception.", e);
                }
            }
        }

        if (Utils.isRU(mRouter.locationCode)) {
            JSONObject objRU = new JSONObject();
            try {
                objRU.put("LANG_CODE", "RU");
                mRouter.setLocationCode(objRU);
            } catch (JSONException e) {
                Log.d("AiWizard", "Set location code for RU exception.", e);
            }
        }

        mRouter.applyDefaultSettings();

        String sdnConfig = targetProfile.getSdnConfigJson();
        // An empty SDN config skips both setSdnConfig and updateSdnConfig. Once it is non-empty,
        // updateSdnConfig runs even if parsing fails.
        if (!sdnConfig.isEmpty()) {
            try {
                JSONObject jsonSDN = new JSONObject(sdnConfig);
                Log.d("AiWizard", "WiFiRouterSettingUpFragment - Setup SDN - Model : " + mRouter.modelName);

                // For these models an empty apg1_dut_list is filled from the router's own MAC
                // before sending.
                if (mRouter.modelName.equalsIgnoreCase("ExpertWiFi_EBM68")
                    || mRouter.modelName.equalsIgnoreCase("ExpertWiFi_BM68")
                    || mRouter.modelName.equalsIgnoreCase("EBM68")
                    || mRouter.modelName.equalsIgnoreCase("BM68")) {
                    if (jsonSDN.has("apg1_dut_list") && jsonSDN.getString("apg1_dut_list").isEmpty()) {
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment - Setup SDN - apg1_dut_list empty. Do workaround");
                        jsonSDN.put("apg1_dut_list", String.format("<%s>5>", mRouter.macAddress));
                    }
                }

                // action_mode and rc_service are taken out of the JSON, and rc_service is passed
                // separately.
                String rcService = jsonSDN.optString("rc_service");
                jsonSDN.remove("action_mode");
                jsonSDN.remove("rc_service");

                Log.d("AiWizard", "SDN apply config : " + jsonSDN);
                Log.d("AiWizard", "SDN rc service : " + rcService);

                targetDevice.setSdnConfig(jsonSDN.toString(), rcService);
            } catch (Exception e) {
                Log.d("AiWizard", "Setup SDN config exception.", e);
            }

            targetDevice.updateSdnConfig();
        }

        try {
            JSONObject objAsusNewEula = new JSONObject();
            objAsusNewEula.put("asusNewEulaValue", String.valueOf(1));

            mRouter.setAsusNewEulaInThread(objAsusNewEula);
        } catch (Exception e) {
            Log.d("AiWizard", "setAsusNewEulaInThread exception", e);
        }

        // Privacy-policy and EULA agreement are pushed only when the app holds a stored value.
        if (EulaUtil.hasAppPpValue(mDataEngine)) {
            EulaUtil.syncAppPpToRouter(mDataEngine);
            mRouter.setPrivacyPolicyAgreed(1);
            mRouter.setEulaAgreed(1);
        }

        int isAppMnt = 0;

        try {
            isAppMnt = Integer.parseInt("1");
        } catch (NumberFormatException nfe) {
            Log.d("AiWizard", "APP_MNT NumberFormatException.", nfe);
        }
        mRouter.setAppMnt(isAppMnt);

        // Comes after setOperationMode(0) above.
        if (targetDevice.operationModeSwitchSupport > 0) {
            targetDevice.setOperationMode(2);
        }

        // WISP setup turns auto-WAN off, sends the uplink SSID and credentials, and sets a fixed
        // LAN plan whose DHCP pool sits inside the LAN subnet.
        if (!targetProfile.getWispKey().isEmpty()) {
            Log.i("AiWizard", "WiFiRouterMainActivity - Setup WISP Mode Config.");
            if (targetDevice.autoWanSupport > 0) {
                Log.i("AiWizard", "WiFiRouterMainActivity - Disable auto-wan.");
                targetDevice.setAutoWan(0);
            }
            String ssid = targetProfile.getWispSsid();
            if (!ssid.isEmpty()) {
                targetDevice.setWispSsid(ssid);
            }

            String password = targetProfile.getWispPassword();
            String key = targetProfile.getWispKey();
            targetDevice.setWispConfig(true, password, key);

            Log.i("AiWizard", "WiFiRouterMainActivity - Set Lan IP for WISP Mode.");
            try {
                JSONObject objLan = new JSONObject();
                objLan.put("lan_ipaddr", "192.168.72.1");
                objLan.put("lan_ipaddr_rt", "192.168.50.1");
                objLan.put("lan_netmask", "255.255.255.0");
                objLan.put("lan_netmask_rt", "255.255.255.0");
                objLan.put("dhcp_start", "192.168.72.2");
                objLan.put("dhcp_end", "192.168.72.254");

                mRouter.setLanConfig(objLan.toString());
            } catch (JSONException e) {
                Log.d("AiWizard", "Set lan JSONException.", e);
            }
        }


        //enable ML
        if (targetDevice.wifi7Support > 0 && targetDevice.mloSupport > 0) {
            try {
                // Every key already in the device's MLO config is switched to "1". An unparsable
                // config sends nothing.
                JSONObject jsonMLO = new JSONObject(targetDevice.mloConfigJson);
                Iterator<String> iterator = jsonMLO.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonMLO.put(key, "1");
                }

                targetDevice.setMloConfig(jsonMLO);
            } catch (JSONException e) {
                Log.d("AiWizard", "setWiFi7 exception", e);
            }

            // This flag is read in mCallback's query-restart path, which turns MLO on before a
            // reboot-style restart.
            if (SdnView.isFirmwareSupported(targetDevice.modelName,targetDevice.firmwareVersion)) {
                targetDevice.flagNeedToEnableMLOAfterQIS = true;
                Log.d("AiWizard", "isQISForceMLOSpecialCase mFlagNeedToEnableMLOAfterQIS = " + targetDevice.flagNeedToEnableMLOAfterQIS);
            }

            Log.d("AiWizard", "applyTheRestConfig mMLOEnabled = " + targetDevice.mloEnabled);
            Log.d("AiWizard", "applyTheRestConfig isMainNetworkSdnSupport = " + SdnView.isSdnSupported(targetDevice));
            Log.d("AiWizard", "applyTheRestConfig hasPrelinkFeature = " + targetProfile.isPrelinkFeature());

            if (!targetDevice.mloEnabled && SdnView.isSdnSupported(targetDevice) && targetProfile.isPrelinkFeature()) {
                Log.d("AiWizard", "applyTheRestConfig skip setWiFi7MLOFeatureInThread");
            }
            if (!targetProfile.getMloWiFiConfigJson().isEmpty())
                targetDevice.setMloFeature(targetProfile.getMloWiFiConfigJson());

        }

        try {
            // Only this commit and the account commit are polled; the other setters above are not
            // tracked in mCallback.
            JSONObject jsonWiFi = new JSONObject(targetProfile.getWiFiConfigJson());

            if (targetDevice.type.equalsIgnoreCase("BLUECAVE")) {
                mSetWiFiConfigCommit = targetDevice.setBlueCaveWiFiConfig(jsonWiFi);
            } else {
                if (SdnView.isSdnSupported(targetDevice)) {
                    // isAppQIS is added only on SDN-capable devices, and never on the other-type
                    // path above.
                    jsonWiFi.put("isAppQIS", "1");
                }

                mSetWiFiConfigCommit = targetDevice.setWirelessConfig(jsonWiFi);
            }

        } catch (JSONException e) {
            Log.d("AiWizard", "Setup WiFi config exception", e);
        }
    }

    // Commit states: 2 = response arrived, 3 = handled. Result 1 = success.
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {

        // Each block marks its commit handled (state 3) before acting, so a response is processed
        // once even though updateUI is called repeatedly.
        @Override
        public boolean updateUI(long index) {

            // Section 1 chain: WAN set, then service restart, a 20 s wait, the internet check, the
            // firmware check, the live-update result, and finally applyTheRestConfig. Each failure
            // falls through to applyTheRestConfig, so the rest is applied whatever the WAN
            // outcome.
            if (mSetWANFirstCommit != null && mSetWANFirstCommit.state == 2) {
                mSetWANFirstCommit.state = 3;

                if (mSetWANFirstCommit.result != 1) {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - Set WAN failed. ");
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - Re-apply all! ");
                    // applyAll does not track a new WAN commit, so this retry goes straight on to
                    // the rest config.
                    applyAll();
                } else {
                    mRSWanCommit = mRouter.restartServiceInThread(null);
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment mRSWanCommit restartServiceInThread");
                }
                mSetWANFirstCommit = null;
            }

            if (mRSWanCommit != null && mRSWanCommit.state == 2) {
                mRSWanCommit.state = 3;

                if (mRSWanCommit.result != 1) {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - restart service failed ");
                    applyTheRestConfig();
                } else {
                    // wait for 20 sec for DUT applying wan settings
                    mWaitWanCommit = mRouter.sleep( COUNTDOWN_TIMER_WAIT_WIFI_TIME_IN_MILLIS / 3);
                }
                mRSWanCommit = null;
            }

            if (mWaitWanCommit != null && mWaitWanCommit.state == 2) {
                mWaitWanCommit.state = 3;

                mGetWanInternetStateCommit = mRouter.getWanInternetState();
                mWaitWanCommit = null;
            }

            if (mGetWanInternetStateCommit != null && mGetWanInternetStateCommit.state == 2) {
                mGetWanInternetStateCommit.state = 3;

                if (mGetWanInternetStateCommit.result != 1) {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - Get Wan internet state failed");
                    applyTheRestConfig();
                } else {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - code: " + mRouter.wanInternetStateCode);
                    // Only the exact code "200" counts as internet available.
                    if (mRouter.wanInternetStateCode.equals("200")) {
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment - internet is OK!");
                        mTriggerCheckCommit = mRouter.triggerFirmwareCheck();
                    } else {
                        applyTheRestConfig();
                    }
                }
            }

            if (mTriggerCheckCommit != null && mTriggerCheckCommit.state == 2) {
                mTriggerCheckCommit.state = 3;

                // On success the live-update read is scheduled 10 s later on the engine handler.
                // onPause clears that handler, so a pause in this window drops the read.
                if (mTriggerCheckCommit.result == 1) {

                    // get the FW check result after 10 sec
                    mDataEngine.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("k99", "Try to get live update result!");
                            mGetLiveUpdateResultCommit = mRouter.getLiveUpdateResult();
                            // Resets the shared try counter so live-update reads get their own
                            // retries.
                            mFWTryCount = 0;
                        }
                    }, 10000);

                    mTriggerCheckCommit = null;

                } else {
                    // Retries stop after 6 extra attempts or once the countdown has timed out, and
                    // the setup then continues with applyTheRestConfig.
                    Log.d("k99", "FW check error");

                    // retry the FW check several times
                    if (mFWTryCount < 6 && !mIsTimeout) {
                        Log.d("k99", "FW check again : " + mFWTryCount);
                        mTriggerCheckCommit = mRouter.triggerFirmwareCheck();

                        mFWTryCount++;
                    } else {
                        applyTheRestConfig();

                        mTriggerCheckCommit = null;
                    }
                }
            }

            if (mGetLiveUpdateResultCommit != null && mGetLiveUpdateResultCommit.state == 2) {
                mGetLiveUpdateResultCommit.state = 3;

                boolean needToRetry = false;

                // webs_state_update "1" means the result is ready. Any other value, a parse error
                // or a failed commit retries under the same limit as the firmware check.
                if (mGetLiveUpdateResultCommit.result == 1) {
                    //to check the flag if support force upgrade
                    if (mGetLiveUpdateResultCommit.response != null) {
                        String liveUpdateString = mGetLiveUpdateResultCommit.response.toString();

                        try {
                            JSONObject jObj = new JSONObject(liveUpdateString);

                            String webs_state_update = "";
                            if (jObj.has("webs_state_update"))
                                webs_state_update = jObj.getString("webs_state_update");
                            if (webs_state_update.equals("1"))
                            {
                                if (SdnView.isFirmwareSupported(mRouter.modelName,mRouter.firmwareVersion)) {

                                    String webs_state_flag = "";
                                    if (jObj.has("webs_state_flag"))
                                        webs_state_flag = jObj.getString("webs_state_flag");
                                    String webs_state_level = jObj.optString("webs_state_level", "");

                                    // A force upgrade needs flag "2" and level "1" or "2". It sets
                                    // activity flag 1024 (0x400), which is read back as
                                    // needForceUpgradeRightNow when the WiFi commit succeeds.
                                    boolean needForceUpgrade = webs_state_flag.equals("2");
                                    boolean hasNewFW = webs_state_level.equals("1") || webs_state_level.equals("2");

                                    if (needForceUpgrade && hasNewFW)
                                        mActivity.setFlag(1024);
                                }

                                // webs_chg_sku == 1 means a reboot is needed
                                String changeSkuFlagFromWebs = "";
                                if (jObj.has("webs_chg_sku"))
                                    changeSkuFlagFromWebs = jObj.getString("webs_chg_sku");

                                Log.d("k99", "changeSkuFlag : " + changeSkuFlagFromWebs);
                                // 64 is 0x40, read back as needReboot; goWiFiGuidePage and
                                // goNextPage clear it.
                                if (changeSkuFlagFromWebs.equalsIgnoreCase("1"))
                                    mActivity.setFlag(64);

                                applyTheRestConfig();
                            } else {
                                needToRetry = true;
                            }

                        } catch (Exception e) {
                            Log.d("k99", "webs_chg_sku exception", e);
                            needToRetry = true;
                        }
                    }
                } else {
                    Log.d("k99", "get live update result error");
                    needToRetry = true;
                }

                mGetLiveUpdateResultCommit = null;

                //if get live update result failed, try again
                if (needToRetry) {
                    if (mFWTryCount < 6 && !mIsTimeout) {
                        Log.d("k99", "get live update result again : " + mFWTryCount);
                        mGetLiveUpdateResultCommit = mRouter.getLiveUpdateResult();

                        mFWTryCount++;
                    } else {
                        Log.d("k99", "get live update result failed!");
                        applyTheRestConfig();
                    }
                }
            }

            if (mSleepCommit != null && mSleepCommit.state == 2) {
                mSleepCommit.state = 3;

                // Network suggestions through ACTION_WIFI_ADD_NETWORKS need API 30 (R); older
                // versions go to the guide page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    final List<WifiNetworkSuggestion> suggestions = new ArrayList<>();

                    // Only the 2.4 GHz SSID (mSSID) is suggested. If no entry matches, an empty
                    // list is still launched.
                    for (Map.Entry<String, Pair<String, String>> wifi : mWiFiConfigs.entrySet()) {
                        if (wifi.getKey().equals(mSSID)) {
                            WifiNetworkSuggestion.Builder builder =
                                    new WifiNetworkSuggestion.Builder()
                                            .setSsid(wifi.getKey());

                            // Pair.first is the passphrase and Pair.second the auth mode; "sae"
                            // selects WPA3 and anything else WPA2.
                            if ("sae".equals(
                                    wifi.getValue().second)) {
                                builder.setWpa3Passphrase(wifi.getValue().first);

                            } else {
                                builder.setWpa2Passphrase(wifi.getValue().first);
                            }

                            suggestions.add(builder.build());
                            break;
                        }
                    }

                    try {
                        Intent intent = new Intent(Settings.ACTION_WIFI_ADD_NETWORKS);
                        intent.putExtra(Settings.EXTRA_WIFI_NETWORK_LIST, new ArrayList<>(suggestions));
                        mWiFiConnectLauncher.launch(intent);

                    } catch (Exception e) {
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment mWiFiConnectLauncher exception "
                                + e.getMessage());
                        goWiFiGuidePage();
                    }

                } else {
                    goWiFiGuidePage();
                }
            }

            if (mSetAccountCommit != null && mSetAccountCommit.state == 2) {
                mSetAccountCommit.state = 3;

                if (mSetAccountCommit.result != 1) {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - Setup account failed.");

                    // Account and WiFi failures share one counter. The first failure moves it to 1
                    // and the retry flow moves it to 2; a failure at 2 ends on the retry page. The
                    // account check runs before the WiFi check in the same pass.
                    if (mFlagReSetupCount == 0) {
                        mFlagReSetupCount++;
                    }
                    Log.d("AiWizard", "Re-setup flag : " + mFlagReSetupCount);

                    // go to the retry page once the retry flow has also failed
                    if (mFlagReSetupCount == 2) {
                        goReStartPage();
                    }
                }
                mSetAccountCommit = null;
            }

            if (mSetWiFiConfigCommit != null && mSetWiFiConfigCommit.state == 2) {
                mSetWiFiConfigCommit.state = 3;

                if (mSetWiFiConfigCommit.result != 1) {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - Setup wifi config failed.");

                    if (mFlagReSetupCount == 0) {
                        mFlagReSetupCount++;
                    }
                    Log.d("AiWizard", "Re-setup flag : " + mFlagReSetupCount);

                    // sign in again and retry once, otherwise go to the retry page
                    if (mFlagReSetupCount == 1) {
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment - Go retry flow!");
                        mFlagReSetupCount++;
                        mReSignInCommit = mRouter.reSignIn();
                    } else {
                        goReStartPage();
                    }
                } else {
                    // This type skips the service restart and goes straight to waiting for the new
                    // wireless network.
                    if (mRouter.type.equalsIgnoreCase("BLUECAVE")) {
                        setupASDeviceSettings();
                        waitForNewWirelessComeBack();
                    } else {
                        if (mRouter.qisFlagSupport) {
                            mRouter.setQisFlag(2, true);
                        }

                        if (mRouter.qisStateSupport) {
                            mRouter.setQisState(2, true);
                        }

                        // The flags were set during live-update handling, with 0x400 = 1024 and
                        // 0x40 = 64. A force upgrade on force-MLO firmware wins over the SKU
                        // reboot, which wins over the normal restart.
                        int currentFlag = mActivity.getCurrentFlag();
                        boolean needReboot = (currentFlag & 0x40) != 0;
                        boolean needForceUpgradeRightNow = (currentFlag & 0x400) != 0;

                        Log.d("AiWizard", "WiFiRouterSettingUpFragment currentFlag  = " + currentFlag);
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment needReboot = " + needReboot);
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment needForceUpgradeRightNow = " + needForceUpgradeRightNow);

                        boolean isQISForceMLOSpecialCase = SdnView.isFirmwareSupported(mRouter.modelName,mRouter.firmwareVersion);

                        // In case QIS support force ML mode, application will query the services to restart
                        // when needForceUpgradeRightNow is on.
                        if (needForceUpgradeRightNow && isQISForceMLOSpecialCase) {
                            Log.d("AiWizard", "WiFiRouterSettingUpFragment Case 3 : BQ16 Pro 33786, 33823");
                            Log.d("AiWizard", "WiFiRouterSettingUpFragment isQISForceMLOSpecialCase");
                            mQueryRestartServiceCommit = mRouter.queryRestartService(null);

                        }
                        else if (needReboot) {
                            Log.d("AiWizard", "WiFiRouterSettingUpFragment Case 2 : Change SKU");
                            Log.d("AiWizard", "Change SKU reboot!");
                            mRestartCommit = mRouter.rebootInThread(null);

                        }
                        else {
                            Log.d("AiWizard", "WiFiRouterSettingUpFragment Case 1 : Normal case");
                            mRouter.setRestartOption(14);
                            Log.d("AiWizard", "Restart service!");
                            mRestartCommit = mRouter.restartServiceInThread(null);
                            Log.d("AiWizard", "WiFiRouterSettingUpFragment mRestartCommit restartServiceInThread");
                        }
                    }
                }
                mSetWiFiConfigCommit = null;
            }

            if (mQueryRestartServiceCommit != null && mQueryRestartServiceCommit.state == 2) {
                mQueryRestartServiceCommit.state = 3;

                // A failed query falls back to the full restart with the same option as the normal
                // case.
                if (mQueryRestartServiceCommit.result != 1) {
                    // If failed, run restartServiceInThread!
                    mRouter.setRestartOption(14);
                    Log.d("AiWizard", "Restart service!");
                    mRestartCommit = mRouter.restartServiceInThread(null);
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment mRestartCommit restartServiceInThread");

                } else {
                    String services = mRouter.restartServices;
                    // A "reboot" entry forces the full restart. Otherwise only the listed services
                    // are restarted, without the httpd restart.
                    if (services.contains("reboot")) {
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment Case 3.1 : Reboot for Static IP or IPTV");

                        // Turns MLO on once and clears the flag before the full restart.
                        if (mDataEngine.currentDevice.flagNeedToEnableMLOAfterQIS) {
                            Log.d("AiWizard", "WiFiRouterSettingUpFragment mFlagNeedToEnableMLOAfterQIS = " + mDataEngine.currentDevice.flagNeedToEnableMLOAfterQIS);
                            mDataEngine.currentDevice.flagNeedToEnableMLOAfterQIS = false;
                            mDataEngine.currentDevice.setMloEnabledInThread(true);
                        }

                        Log.d("AiWizard", "Restart service!");
                        mRestartCommit = mRouter.restartServiceInThread(null);
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment mRestartCommit restartServiceInThread");
                    } else {
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment Case 3.2 : No need to reboot");
                        Log.d("AiWizard", "WiFiRouterSettingUpFragment 1 restartSingleServiceInThread services = " + services);

                        services=services.replace("restart_httpd;", "");

                        Log.d("AiWizard", "WiFiRouterSettingUpFragment 2 restartSingleServiceInThread services = " + services);
                        mRestartCommit = mRouter.restartSingleServiceInThread(services);
                    }
                }
            }

            if (mRestartCommit != null && mRestartCommit.state == 2) {
                mRestartCommit.state = 3;

                // Stores the new SSID and account on the device even when the restart failed.
                setupASDeviceSettings();

                if (mRestartCommit.result == 1) {

                    waitForNewWirelessComeBack();

                } else {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - Restart commit failed. Skip!!!");
                    // A failed restart skips the wait and the network suggestion and goes to the
                    // final page.
                    goNextPage(false);
                }

                mRestartCommit = null;
            }

            if (mReSignInCommit != null && mReSignInCommit.state == 2) {

                mReSignInCommit.state = 3;

                // On success the whole apply is replayed from the start after signing in again.
                if (mReSignInCommit.result != 1) {
                    Log.d("AiWizard", "WiFiRouterSettingUpFragment - Re sign in failed. Skip!!!");
                    goReStartPage();
                } else {
                    applyAll();
                }
                mReSignInCommit = null;
            }
            return true;
        }
    };

    /**
     * Records the configured SSIDs and account in mWiFiConfigs and on the device, then saves the
     * device list.
     */
    private void setupASDeviceSettings() {
        Log.d("k99", "setupASDeviceSettings");
        ASDeviceQISProfile qisProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        String oriWiFi = qisProfile.getWiFiConfigJson();
        try {
            JSONObject jsonWiFi = new JSONObject(oriWiFi);
            mSSID = jsonWiFi.optString("2g1_ssid", "");
            String password2g = jsonWiFi.optString("2g1_wpa_psk", "");
            String auth2g = jsonWiFi.optString("2g1_auth_mode_x", "");
            // Entries are keyed by SSID. Bands sharing a name keep one entry, and a later band's
            // password and auth mode replace the earlier ones. The 2.4 GHz entry is stored without
            // checking its SSID.
            mWiFiConfigs.put(mSSID, new Pair<>(password2g, auth2g));


            String ssid5g = jsonWiFi.optString("5g1_ssid", "");
            String password5g = jsonWiFi.optString("5g1_wpa_psk", "");
            String auth5g = jsonWiFi.optString("5g1_auth_mode_x", "");
            if (!ssid5g.isEmpty()) {
                mWiFiConfigs.put(ssid5g, new Pair<>(password5g, auth5g));
            }

            String ssid5g2 = jsonWiFi.optString("5g2_ssid", "");
            String password5g2 = jsonWiFi.optString("5g2_wpa_psk", "");
            String auth5g2 = jsonWiFi.optString("5g2_auth_mode_x", "");
            if (!ssid5g2.isEmpty()) {
                mWiFiConfigs.put(ssid5g2, new Pair<>(password5g2, auth5g2));
            }

            String ssid6g = jsonWiFi.optString("6g1_ssid", "");
            String password6g = jsonWiFi.optString("6g1_wpa_psk", "");
            String auth6g = jsonWiFi.optString("6g1_auth_mode_x", "");
            if (!ssid6g.isEmpty()) {
                mWiFiConfigs.put(ssid6g, new Pair<>(password6g, auth6g));
            }

            String ssid6g2 = jsonWiFi.optString("6g2_ssid", "");
            String password6g2 = jsonWiFi.optString("6g2_wpa_psk", "");
            String auth6g2 = jsonWiFi.optString("6g2_auth_mode_x", "");
            if (!ssid6g2.isEmpty()) {
                mWiFiConfigs.put(ssid6g2, new Pair<>(password6g2, auth6g2));
            }

        } catch (JSONException e) {
            Log.d("AiWizard", "Get WiFi data exception", e);
        }

        String oriAccount = qisProfile.getAccountConfigJson();
        String accountName = "";
        String accountPassword = "";
        try {
            JSONObject jsonAccount = new JSONObject(oriAccount);

            accountName = jsonAccount.optString("username", "");
            accountPassword = jsonAccount.optString("password", "");


        } catch (JSONException e) {
            Log.d("AiWizard", "Get account data exception", e);
        }

        // Old session values are blanked, and the device is marked signed in, locally connected
        // and up to date with the new credentials.
        mRouter.authToken = "";
        mRouter.authCookie = "";
        mRouter.sessionId = "";
        mRouter.ssid = mSSID;
        mRouter.username = accountName;
        mRouter.setPassword(accountPassword);
        mRouter.isQisSetupDone = true;
        mRouter.signedIn = true;
        mRouter.isOnline = true;
        mRouter.isRemoteAccess = false;
        mRouter.isLocalAccess = true;
        mRouter.hasFirmwareUpdate = false;
        mRouter.hasFirmwareUpdate = false;
        mRouter.forceUpgrade = false;
        mRouter.loginStatusCode = 101;
        mRouter.loginTime = System.currentTimeMillis();

        // Removing before adding keeps one copy in the list and moves it to the end.
        mDataEngine.devices.remove(mRouter);
        mDataEngine.devices.add(mRouter);
        mDataEngine.currentDevice = mRouter;

        mDataEngine.saveRouterList();
    }

    private void waitForNewWirelessComeBack() {
        Log.d("AiWizard", "WiFiRouterMainActivity - waitForNewWirelessComeBack");

        mActivity.releaseNetworkCallback();
        mActivity.bindProcessToNetwork(null);

        // Example: 60000 base, plus 30000 for WiFi 7 and 60000 for each SDN check, gives up to
        // 210000 ms. These are the same extras as in the overall countdown.
        long waitTimeInMilli = COUNTDOWN_TIMER_WAIT_WIFI_TIME_IN_MILLIS;

        if (isWiFi7Support) {
            long wiFi7AdditionalWaitTimeInMillis = 30000;
            waitTimeInMilli += wiFi7AdditionalWaitTimeInMillis;
        }

        if (SdnView.isFirmwareSupported(mRouter.modelName,mRouter.firmwareVersion)) {
            waitTimeInMilli += 60000;
        }

        if (SdnView.isSdnSupported(mRouter)) {
            waitTimeInMilli += 60000;
        }
        Log.d("AiWizard", "WiFiRouterMainActivity - waitForNewWirelessComeBack waitTimeInMilli = " + waitTimeInMilli);

        // Completion of mSleepCommit triggers the network suggestion in mCallback.
        mSleepCommit = mDataEngine.currentDevice.sleep(waitTimeInMilli);
    }

    private void goReStartPage() {
        mActivity.goNextFragment(GuideWiFiRetryFragment.newInstance(2),
                GuideWiFiRetryFragment.class.getName());
    }

    /**
     * Clears flag 64 so the SKU reboot flag is not carried to the next page.
     */
    private void goWiFiGuidePage() {
        mActivity.disableFlag(64);

        Log.d("AiWizard", "WiFiRouterMainActivity WiFiRouterSettingUpFragment releaseNetworkCallback");
        mActivity.releaseNetworkCallback();

        mActivity.goNextFragment(GuideWiFiReconnectAfterSetupFragment.newInstance(
                2, mRouter.ssid),
                GuideWiFiReconnectAfterSetupFragment.class.getName());
    }

    /**
     * Cancels the countdown so onFinish cannot route to the guide page, then fills the bar to 100
     * over 5 s before navigating.
     */
    private void goNextPage(boolean isReceiveWifiLogoutSuccess) {
        mActivity.disableFlag(64);

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        ObjectAnimator progressAnimator =
                ObjectAnimator.ofInt(mPB, "progress", mPB.getProgress(), 100);

        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The activity may be gone after the 5 s animation, and navigation is skipped
                // then.
                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    if (isReceiveWifiLogoutSuccess) {
                        mActivity.goNextFragment(WiFiRouterOptimizingFragment.newInstance(1),
                                WiFiRouterOptimizingFragment.class.getName());
                    } else {
                        mActivity.goNextFragment(WiFiRouterFinalFragment.newInstance(0),
                                WiFiRouterFinalFragment.class.getName());
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        progressAnimator.setDuration(5000)
                .start();
    }

    /**
     * Inflates an unattached copy of the layout and clones the constraints of its inner
     * ConstraintLayout. mInnerLayout is null before onViewCreated and after onDestroyView, and
     * nothing happens then.
     */
    private void applyOrientationLayout() {
        if (mInnerLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(requireContext());

            View tmp = inflater.inflate(R.layout.fragment_wifi_router_setting_up, null, false);
            if (tmp instanceof ViewGroup) {
                tmp = ((ViewGroup) tmp).getChildAt(0);
                if (tmp instanceof ConstraintLayout) {

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone((ConstraintLayout) tmp);
                    constraintSet.applyTo(mInnerLayout);
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onDisconnected() {

    }
}
