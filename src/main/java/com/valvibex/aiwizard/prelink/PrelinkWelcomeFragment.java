/*
 * Runs the welcome screen of the prelink setup flow: it shows the model name and router image, and
 * offers Start, manual setup and, on some models, a wall-mount guide. Start either uses a WAN
 * status the engine already holds or asks the device for one over BLE through requestBleWanStatus.
 * The engine then drives mCallback, which follows the returned commit's progress and result.
 * checkWanStatus turns the status into the next page or an error dialog. State is shared through
 * the AiHomeEngine singleton's fields and the host activity's flags and setup data, and mCallback
 * is only registered between onResume and onPause.
 */
package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.BleIPTVSetupFragment1;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.Common.ManualSetupListFragment;
import com.valvibex.aiwizard.Common.PPPoESetupFragment;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.WallMountedGuideFragment;

/**
 * Must be hosted by PrelinkMainActivity, because attaching casts the context to that class.
 */
public class PrelinkWelcomeFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private int mSectionNumber;
    private PrelinkMainActivity mActivity;

    /**
     * False while WAN detection runs, so the toolbar back arrow is ignored until
     * refreshView(false) sets it again.
     */
    private boolean mFlagBackPressEnabled = true;

    private AiHomeEngine mDataEngine;
    /**
     * Commit returned by requestBleWanStatus; null whenever no detection is pending, which is the
     * only condition mCallback checks before acting.
     */
    private ASCommit mDetectCommit;

    private Button mStartBtn;
    private Button mAdvancedSetting;
    private Button mWallMountedToggle;
    private View mProgressView;
    private ProgressBar mPB;
    private TextView mProgressMsg;

    /**
     * Decides whether a detected DHCP-style WAN leads to the IPTV page or straight to the Wi-Fi
     * page.
     */
    private boolean mIsIPTVSupported;

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Activity overload below only calls super, so the activity reference is kept only
        // through this Context path.
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Keeps a reference to the hosting prelink activity.
     */
    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host is any other activity.
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the argument bundle set by newInstance; a fragment built without it fails here
        // with a NullPointerException.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
        Log.d("AiWizard", "t code : " + mDataEngine.countryCode);
        // Starts from the country and mesh-version rule, then may be narrowed by the device's WAN
        // tag table below.
        mIsIPTVSupported = Utils.isIPTVSetupNeeded(mDataEngine.countryCode, mDataEngine.aiMeshVersionCode, true);

        if(mIsIPTVSupported){
            String deviceKey;
            // Uses the ODM product id as the table key and falls back to the product id when the
            // ODM id is empty, e.g. "" becomes bleDeviceProductId.
            deviceKey = mDataEngine.bleDeviceOdmpid;

            if(deviceKey.length() == 0)
                deviceKey = mDataEngine.bleDeviceProductId;

            // IPTV is turned off only when the lookup succeeds and yields no profiles; a failed
            // lookup keeps the earlier result.
            if(mDataEngine.getIptvWanTagTable(deviceKey)){
                if(mDataEngine.wanTagProfiles.size() <= 0) mIsIPTVSupported = false;
            }
        }

        // Prepares the activity's setup data before checkWanStatus writes wanType and wanDNSEnable
        // into it.
        mActivity.initSetupData();

        Log.d("AiWizard", "Is IPTV supported : " + mIsIPTVSupported);
        Log.d("AiWizard", "type : " + mDataEngine.bleDeviceModelType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prelink_getstart, container, false);

        // Flag 1 marks this view as shown; onDestroyView clears it again with disableFlag(1).
        mActivity.setFlag(1);

        TextView textModel = rootView.findViewById(R.id.model_name);
        textModel.setText(ASProductDatabase.getDisplayName(mDataEngine.bleDeviceOdmpid, mDataEngine.bleDeviceCoBrand));

        mAdvancedSetting = rootView.findViewById(R.id.btn_advance_setting);
        mAdvancedSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToManualListPage();
            }
        });
        // The lowest visible button gets the bottom inset margin: Advanced setting by default, or
        // the wall-mount button when that model supports it.
        Button bottomActionTarget = mAdvancedSetting;
        mWallMountedToggle = rootView.findViewById(R.id.btn_wall_mounted);
        boolean isWallMountEnabled = Utils.isWallMountedSupport(mDataEngine.bleDeviceOdmpid);
        if (isWallMountEnabled) {
            mWallMountedToggle.setVisibility(View.VISIBLE);
            mWallMountedToggle.setOnClickListener(v -> {
                mActivity.goNextFragment(
                        WallMountedGuideFragment.newInstance(
                                1,
                                mDataEngine.bleDeviceOdmpid),
                        WallMountedGuideFragment.class.getName());
            });
            bottomActionTarget = mWallMountedToggle;
        }
        EdgeToEdgeUtils.applyBottomInsetMargin(bottomActionTarget);
        // Flag 0x10 is set once the start button has been pressed
        boolean isBleDeviceFound = (mActivity.getCurrentFlag() & 0x10) != 0;

        mStartBtn = rootView.findViewById(R.id.btn_start);
        // When the view is rebuilt after Start was already pressed, the same button reads Retry
        // instead of Start.
        mStartBtn.setText(isBleDeviceFound ? R.string.retry : R.string.start);
        mStartBtn.setOnClickListener(v -> {
            mActivity.setFlag(16);

            // A status already held by the engine is routed at once without a new detection. A
            // non-numeric value is only logged, leaving the screen as it is; an empty value starts
            // detection.
            String wanStatus = mDataEngine.bleWanStatus;
            if (!wanStatus.isEmpty()) {
                try {
                    Log.d("k99", "First Wan status : " + wanStatus);
                    checkWanStatus(Integer.parseInt(wanStatus));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startWanTypeDetectFlow();
            }
        });

        mProgressView = rootView.findViewById(R.id.view_progress);
        // Stays hidden until refreshView(true) shows it during detection.
        mProgressView.setVisibility(View.INVISIBLE);
        mPB = rootView.findViewById(R.id.pb_wan_detecting);
        mProgressMsg = rootView.findViewById(R.id.tv_progress_msg);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pref_device_setup_btn);
        toolbar.setNavigationIcon(R.drawable.back_select);
        toolbar.setNavigationContentDescription(R.string.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mFlagBackPressEnabled)
                    return ;

                mActivity.onBackPressed();
            }
        });
        EdgeToEdgeUtils.applyTopInsetPadding(toolbar);
        mActivity.setToolbarTitle(getString(R.string.pref_device_setup_btn));

        // The returned device is not used here.
        mActivity.getTargetBLEDevice();
        String modelName = mActivity.getModelName();
        int bundleNum = mActivity.getBundleNum();

        ImageView imageRouter = rootView.findViewById(R.id.image_router);
        // The image is chosen from the model name, the bundle count and the co-brand.
        imageRouter.setImageResource(Utils.getZenWiFiProductDrawableId(modelName, bundleNum, mDataEngine.bleDeviceCoBrand));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.disableFlag(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Called by the engine on each update while resumed. It does nothing unless a detection commit
     * is pending, and it always returns true.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long updateType) {
            // Commit state 1: in progress, 2: finished (then marked 3 once handled)
            if (mDetectCommit != null && mDetectCommit.state == 1) {
                mPB.setProgress(mDetectCommit.progress);
            }
            if(mDetectCommit != null && mDetectCommit.state == 2) {
                // Moves the commit out of state 2 so the completion handling below runs once for
                // it.
                mDetectCommit.state = 3 ;

                // Animates the bar from its current value to 100 over 500 ms, e.g. 60 to 100.
                // refreshView(false) then unlocks the buttons and back navigation and hides the
                // progress view.
                ObjectAnimator animation = ObjectAnimator.ofInt(mPB, "progress", mPB.getProgress(), 100);
                animation.setDuration(500);
                animation.start();
                refreshView(false);

                // Result 1 is handled as success: the status now held in bleWanStatus is parsed
                // and routed, and a parse failure is only logged.
                if(mDetectCommit.result == 1) {
                    try {
                        String bleWanStatus = mDataEngine.bleWanStatus;
                        Log.d("k99", "Wan status : " + bleWanStatus);
                        int wanStatus = Integer.parseInt(bleWanStatus);

                        checkWanStatus(wanStatus);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mActivity, R.string.detect_fail, Toast.LENGTH_SHORT).show();
                    // Return to the BLE connection guide when the device is no longer connected
                    if(mActivity.getTargetBLEDevice() != null){
                        int connectionState = mActivity.getBLEConnectionState();
                        Log.d("k99", "PrelinkGetStartFragment connectionState : " + connectionState);
                        // Leaves this screen only when a target device exists and its profile
                        // state is anything other than STATE_CONNECTED; otherwise the user stays
                        // here to retry.
                        if(connectionState != BluetoothProfile.STATE_CONNECTED)
                            mActivity.goNextFragment(PrelinkGuideBLEConnectionFragment.newInstance(1),
                                    PrelinkGuideBLEConnectionFragment.class.getName());
                    }
                }
                // Clearing the commit makes later engine updates no-ops until the next detection
                // starts.
                mDetectCommit = null;
            }
            return true;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addCallback in onResume, so progress and results are only applied while this
        // fragment is resumed.
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the activity's main toolbar while started, since this layout has its own; onStop
        // shows it again.
        mActivity.setMainToolbarVisibled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setMainToolbarVisibled(true);
    }

    private void checkWanStatus(int wanStatus){
        Log.d("k99", "checkWanStatus ble api level = " + String.valueOf(mDataEngine.aiMeshVersionCode));
        Log.d("k99", "checkWanStatus territory code = " + mDataEngine.countryCode);
        Log.d("k99", "checkWanStatus odmpid = " + mDataEngine.bleDeviceOdmpid);
        Log.d("k99", "checkWanStatus productid = " + mDataEngine.bleDeviceProductId);
        Log.d("k99", "checkWanStatus wan status = " + String.valueOf(wanStatus));
        Log.d("k99", "checkWanStatus wan link internet = " + mDataEngine.bleWanInternetStatus);

        // Pick the next setup page from the WAN status reported over BLE
        switch(wanStatus){
            // Status 0 shows the DHCP-address error; Retry runs a fresh detection and Cancel just
            // closes the dialog.
            case 0 :
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.wan_error_title);
                    builder.setMessage(R.string.DHCP_IP_NOT_EXIST);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            startWanTypeDetectFlow();
                        }
                    });
                    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            // Status 1 shows the authentication failure with the same Retry and Cancel choices.
            case 1 :
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.Auth_FAIL_title);
                    builder.setMessage(R.string.Auth_FAIL);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            startWanTypeDetectFlow();
                        }
                    });
                    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            case 2:
            case 5:
                // For 2 and 5, an internet status of "2" stores wanType "0" and wanDNSEnable "0"
                // and then opens IPTV or Wi-Fi setup. Any other internet status opens the manual
                // list; e.g. 5 with "2" and no IPTV support opens Wi-Fi setup.
                if(mDataEngine.bleWanInternetStatus.equalsIgnoreCase("2")) {
                    mActivity.insertSetupData("wanType", "0");
                    mActivity.insertSetupData("wanDNSEnable", "0");

                    if(mIsIPTVSupported)
                        goToIPTVSetupPage();
                    else
                        goToWiFiSetupPage();

                }
                else
                    goToManualListPage();
                break;
            case 3:
            case 6:
                // Statuses 3 and 6 always lead to PPPoE setup.
                goToPPPoEPage();
                break;
            case 4:
            case 7:
                // Statuses 4 and 7, like any value not listed, show the WAN-unknown dialog.
                showWANUnknownDialog();
                break;
            case 8:
            case 9:
                // For 8 and 9 with internet status "2", Japan goes to PPPoE and other countries
                // follow the 2/5 path. Without internet status "2", these statuses go to PPPoE.
                if(mDataEngine.bleWanInternetStatus.equalsIgnoreCase("2")) {
                    if(Utils.isJapan(mDataEngine.countryCode)){
                        goToPPPoEPage();
                    }else {
                        mActivity.insertSetupData("wanType", "0");
                        mActivity.insertSetupData("wanDNSEnable", "0");

                        if(mIsIPTVSupported)
                            goToIPTVSetupPage();
                        else
                            goToWiFiSetupPage();
                    }
                }
                else
                    goToPPPoEPage();
                break;
            default :
                showWANUnknownDialog();
                break;

        }
        // Clearing the stored status makes the next Start press run a new detection instead of
        // reusing this value.
        mDataEngine.bleWanStatus = "";
    }

    private void goToIPTVSetupPage(){
        mActivity.goNextFragment(BleIPTVSetupFragment1.newInstance(1),
                BleIPTVSetupFragment1.class.getName());
    }

    private void goToManualListPage(){
        // The manual list is opened with section number 2, while the other setup pages get 1.
        mActivity.goNextFragment(ManualSetupListFragment.newInstance(2),
                ManualSetupListFragment.class.getName());
    }

    private void goToPPPoEPage(){
        mActivity.goNextFragment(PPPoESetupFragment.newInstance(1),
                PPPoESetupFragment.class.getName());
    }

    private void goToWiFiSetupPage(){
        mActivity.goNextFragment(PrelinkWiFiSetupFragment.newInstance(1),
                PrelinkWiFiSetupFragment.class.getName());
    }

    /**
     * The only path that sets the section-number argument onCreate reads.
     */
    public static PrelinkWelcomeFragment newInstance(int sectionNumber) {
        PrelinkWelcomeFragment fragment = new PrelinkWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True locks the screen during detection: Start and Advanced setting are disabled, the
     * progress view is shown, and both toolbar and activity back are blocked. The wall-mount
     * button is left as it is.
     */
    private void refreshView(boolean isSearching) {
        mStartBtn.setEnabled(!isSearching);
        mAdvancedSetting.setEnabled(!isSearching);
        mProgressView.setVisibility(isSearching ? View.VISIBLE : View.INVISIBLE);
        mFlagBackPressEnabled = !isSearching;
        mActivity.setBackPressEnabled(!isSearching);
    }

    private void showWANUnknownDialog(){
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = mActivity.getSupportFragmentManager().findFragmentByTag("prelink_wan_unknown_fragment_tag");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        PrelinkGuideWanUnknownDialog dialog = PrelinkGuideWanUnknownDialog.newInstance(2);

        // Retry reruns WAN detection from this fragment; Skip sends the user to the manual setup
        // list.
        dialog.setCallback(new PrelinkGuideWanUnknownDialog.Callback() {
            @Override
            public void onRetry() {
                startWanTypeDetectFlow();
            }

            @Override
            public void onSkip() {
                goToManualListPage();
            }
        });
        dialog.show(mActivity.getSupportFragmentManager(), "prelink_wan_unknown_fragment_tag");
    }

    private void startWanTypeDetectFlow() {
        // Locks the screen and resets the bar to 0 before the request, so mCallback starts from a
        // clean state. The stored commit is what mCallback watches for progress and the result.
        refreshView(true);
        mPB.setProgress(0);
        mDetectCommit = mDataEngine.requestBleWanStatus(null);
    }
}
