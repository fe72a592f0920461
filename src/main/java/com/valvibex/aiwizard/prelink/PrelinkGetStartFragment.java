/*
 * Runs the first page of router setup over Bluetooth. The start button either reuses a WAN status
 * the shared AiHomeEngine already holds or requests a new detection, and the engine's polled
 * callback follows that request's commit object until it finishes. checkWanStatus then turns the
 * numeric status, the engine's internet-link status and its country code into an IPTV, Wi-Fi,
 * PPPoE, manual-list or retry path. refreshView locks the buttons and back navigation while
 * detection runs and unlocks them when it ends. The host must be PrelinkMainActivity, which stores
 * the setup data and performs the page changes.
 */
package com.valvibex.aiwizard.prelink;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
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

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.BleIPTVSetupFragment1;
import com.valvibex.aiwizard.Common.ManualSetupListFragment;
import com.valvibex.aiwizard.Common.PPPoESetupFragment;
import com.valvibex.aiwizard.Common.Utils;

import org.json.JSONObject;

/**
 * Start page of the prelink setup flow. It runs WAN type detection on the router through
 * AiHomeEngine and routes to the IPTV, Wi-Fi, PPPoE or manual setup page by the result.
 */
public class PrelinkGetStartFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionNumber;

    /**
     * Shared engine from AiHomeEngine.getInstance(), set in onCreate; it carries the BLE device
     * identity, country code and WAN status fields read throughout.
     */
    private AiHomeEngine mDataEngine;

    private PrelinkMainActivity mActivity;
    private View mProgressView;
    private ProgressBar mPB;
    private TextView mProgressMsg;
    private Button mStartBtn;
    /**
     * Commit returned by requestBleWanStatus; non-null only between a detection request and the
     * poll that handles its result.
     */
    private ASCommit mDetectCommit;
    /**
     * Read by the toolbar navigation listener; refreshView keeps it in step with the activity's
     * own back-press flag.
     */
    private boolean mFlagBackPressEnabled = true;

    /**
     * Decided once in onCreate; picks IPTV setup over Wi-Fi setup on the routes that save wanType
     * "0".
     */
    private boolean mIsIPTVSupported;
    private TextView mAdvancedSetting;

    /**
     * Polled by AiHomeEngine while the fragment is resumed. The task walks through status 1
     * (running), 2 (finished) and 3 (handled here), so setting 3 before doing any work keeps a
     * later call from handling one result twice.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long detail) {

            // 1: detection running
            if (mDetectCommit != null && mDetectCommit.state == 1) {
                // The bar follows the commit's progress value on every poll while detection runs.
                mPB.setProgress(mDetectCommit.progress);
            }

            // 2: detection finished, mark it handled (3)
            if (mDetectCommit != null && mDetectCommit.state == 2) {
                mDetectCommit.state = 3;

                // Animates from wherever the bar stopped up to 100 over 500 ms, so a detection
                // that ended at, say, 60 still shows as complete.
                ObjectAnimator animation = ObjectAnimator.ofInt(mPB, "progress", mPB.getProgress(), 100);
                animation.setDuration(500);
                animation.start();

                // Unlocks the controls before routing, so the buttons work again on every path,
                // including failure.
                refreshView(false);

                // Any result other than 1 counts as failure.
                if (mDetectCommit.result != 1) {
                    Toast.makeText(mActivity, R.string.qis_setup_wan_detect_failed, Toast
                            .LENGTH_SHORT)
                            .show();
                    // Beyond the toast, the user is sent to the BLE connection guide only when a
                    // target device exists and its GATT state is not connected.
                    if (mActivity.getTargetBLEDevice() != null) {
                        int connectionState = mActivity.getBLEConnectionState();
                        Log.d("k99", "PrelinkGetStartFragment connectionState : "+
                                connectionState);
                        if (connectionState != BluetoothGatt.STATE_CONNECTED) {
                            mActivity.goNextFragment(PrelinkGuideBLEConnectionFragment
                                            .newInstance(1),
                                    PrelinkGuideBLEConnectionFragment.class.getName());
                        }
                    }
                } else {
                    try {
                        String wanStatus = mDataEngine.bleWanStatus;
                        Log.d("k99", "Wan status : " + wanStatus);
                        // A non-numeric status throws here; the exception is printed and no page
                        // is opened.
                        int status = Integer.parseInt(wanStatus);
                        checkWanStatus(status);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Clearing the commit stops later polls from entering either branch until
                // startWanTypeDetectFlow stores a new one.
                mDetectCommit = null;
            }
            return true;
        }
    };

    /**
     * Maps a detected WAN status code to the next step. Codes 0 and 1 show a dialog whose retry
     * button restarts detection. Codes 2 and 5 continue automatically only when the internet-link
     * status is "2", otherwise they open the manual list. Codes 3 and 6 always open PPPoE setup.
     * Codes 4, 7 and any unlisted value open the unknown-WAN dialog.
     */
    private void checkWanStatus(int status) {
        Log.d("k99", "checkWanStatus ble api level = " + mDataEngine.aiMeshVersionCode);
        Log.d("k99", "checkWanStatus territory code = " + mDataEngine.countryCode);
        Log.d("k99", "checkWanStatus odmpid = " + mDataEngine.bleDeviceOdmpid);
        Log.d("k99", "checkWanStatus productid = " + mDataEngine.bleDeviceProductId);
        Log.d("k99", "checkWanStatus wan status = " + String.valueOf(status));
        Log.d("k99", "checkWanStatus wan link internet = " + mDataEngine.bleWanInternetStatus);

        switch (status) {
            case 0: //QISDetectedResultType.QISDRT_CABLE_UNPLUGGED:
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string
                        .qis_setup_wan_detect_no_cable_dialog_title);
                builder.setMessage(R.string
                        .qis_setup_wan_detect_no_cable_dialog_msg);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener
                        () {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        startWanTypeDetectFlow();
                    }
                });
                builder.setNeutralButton(R.string.aiwizard_cancel, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
                break;

            case 1: //QISDetectedResultType.QISDRT_TWO_CABLES_DETECDTED:
                AlertDialog.Builder twoCablesBuilder = new AlertDialog.Builder(mActivity);
                twoCablesBuilder.setTitle(R.string
                        .qis_setup_wan_detect_2_cables_detected_title);
                twoCablesBuilder.setMessage(R.string
                        .qis_setup_wan_detect_2_cables_detected_message);
                twoCablesBuilder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener
                        () {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        startWanTypeDetectFlow();
                    }
                });
                twoCablesBuilder.setNeutralButton(R.string.aiwizard_cancel, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                twoCablesBuilder.show();
                break;

            case 2:

            case 5:
                // check link internet
                if (mDataEngine.bleWanInternetStatus.equalsIgnoreCase("2")) {

                    // These two entries are saved in the activity's setup data before the IPTV or
                    // Wi-Fi page opens; the PPPoE and manual routes do not save them.
                    mActivity.insertSetupData("wanType", "0");
                    mActivity.insertSetupData("wanDNSEnable", "0");
                    if (mIsIPTVSupported){
                        goToIPTVSetupPage();
                    } else {
                        goToWiFiSetupPage();
                    }

                } else {
                    goToManualListPage();
                }

                break;

            case 3:
            case 6:
                goToPPPoEPage();
                break;
            case 8:
            case 9:
                // Codes 8 and 9 use the country too. With link status "2", a Japan or Taiwan
                // country code goes to PPPoE and any other goes the same way as code 2. Without
                // link status "2" they go to PPPoE.
                if (mDataEngine.bleWanInternetStatus.equalsIgnoreCase("2")) {
                    if (Utils.isJapan(mDataEngine.countryCode) || Utils.isTW(mDataEngine.countryCode)) {
                        goToPPPoEPage();
                    } else {
                        mActivity.insertSetupData("wanType", "0");
                        mActivity.insertSetupData("wanDNSEnable", "0");
                        if (mIsIPTVSupported){
                            goToIPTVSetupPage();
                        } else {
                            goToWiFiSetupPage();
                        }
                    }
                } else {
                    goToPPPoEPage();
                }
                break;
            case 4:
            case 7:
            default:
                showWANUnknownDialog();
                break;

        }
        // Clearing the stored status makes the next start-button press request a fresh detection
        // instead of reusing this result. It runs right after a dialog is shown, without waiting
        // for the user's choice.
        mDataEngine.bleWanStatus = "";
    }

    private void goToIPTVSetupPage() {
        mActivity.goNextFragment(BleIPTVSetupFragment1
                        .newInstance(1),
                BleIPTVSetupFragment1.class.getName());
    }

    private void goToManualListPage() {
        mActivity.goNextFragment(ManualSetupListFragment
                        .newInstance(2),
                ManualSetupListFragment.class.getName());
    }

    private void goToPPPoEPage() {
        mActivity.goNextFragment(PPPoESetupFragment.newInstance
                        (1),
                PPPoESetupFragment.class.getName());
    }

    private void goToWiFiSetupPage() {
        mActivity.goNextFragment(PrelinkWiFiSetupFragment
                        .newInstance(1),
                PrelinkWiFiSetupFragment.class.getName());
    }

    /**
     * Creates the page with its section number in the arguments; onCreate reads those arguments
     * without a null check, so this factory is the expected way to create it.
     */
    public static PrelinkGetStartFragment newInstance(int sectionNumber) {
        PrelinkGetStartFragment fragment = new PrelinkGetStartFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and above the Context overload already handles attachment, so this overload
        // casts the activity only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        // The cast fails with ClassCastException if the host activity is not PrelinkMainActivity.
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();

        Log.d("AiWizard", "t code : " + mDataEngine.countryCode);
        // IPTV support starts from the country code and mesh version code. It is then switched off
        // when the WAN tag table lookup succeeds but yields no profiles.
        mIsIPTVSupported = Utils.isIPTVSetupNeeded(
                mDataEngine.countryCode, mDataEngine.aiMeshVersionCode, true);
        if (mIsIPTVSupported) {
            // An empty odmpid falls back to the product id, so the table lookup always receives
            // some identifier.
            String odmpid = mDataEngine.bleDeviceOdmpid.length() == 0 ?
                    mDataEngine.bleDeviceProductId : mDataEngine.bleDeviceOdmpid;
            if (mDataEngine.getIptvWanTagTable(odmpid) &&
                    mDataEngine.wanTagProfiles.size() <= 0) {
                mIsIPTVSupported = false;
            }
        }

        // Resets the activity's setup data each time this page is created, before any route can
        // insert wanType entries.
        mActivity.initSetupData();
        Log.d("AiWizard", "Is IPTV supported : " + mIsIPTVSupported);
        Log.d("AiWizard", "type : " + mDataEngine.bleDeviceModelType);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_prelink_get_start, container, false);
        // Paired with disableFlag(1) in onDestroyView.
        mActivity.setFlag(1);
        TextView mainTitle = rootView.findViewById(R.id.main_title);
        mainTitle.setText(ASProductDatabase.getDisplayName(mDataEngine.bleDeviceOdmpid, ""));

        mAdvancedSetting = rootView.findViewById(R.id.advanced_settings_toggle);
        mAdvancedSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToManualListPage();
            }
        });

        mStartBtn = rootView.findViewById(R.id.start_btn);
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String wanStatus = mDataEngine.bleWanStatus;
                // An empty status means no result is cached, so a new detection is started;
                // otherwise the cached value is routed at once.
                if (!wanStatus.isEmpty()) {
                    try {
                        Log.d("k99", "First Wan status : " + wanStatus);
                        int status = Integer.parseInt(wanStatus);
                        checkWanStatus(status);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    startWanTypeDetectFlow();
                }

            }
        });

        mProgressView = rootView.findViewById(R.id.progress_view);
        mProgressView.setVisibility(View.INVISIBLE);

        mPB = rootView.findViewById(R.id.progressbar_horizontal);
        mProgressMsg = rootView.findViewById(R.id.progress_msg);

        Toolbar toolbar = rootView.findViewById(R.id.nested_toolbar);
        toolbar.setTitle(R.string.prelink_system_setup);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow does nothing while detection is running.
                if (!mFlagBackPressEnabled) {
                    return;
                }
                mActivity.onBackPressed();
            }
        });

        mActivity.setToolbarTitle(getString(R.string.prelink_system_setup));
        // This page shows its own nested toolbar, so the activity's main toolbar is hidden until
        // onDestroyView shows it again.
        mActivity.setMainToolbarVisibled(false);

        mActivity.getTargetBLEDevice();

        // set device icon
        ImageView mainIcon = rootView.findViewById(R.id.main_icon);
        String model = mActivity.getModelName();
        int bundleNum = mActivity.getBundleNum();
        // The icon drawable is chosen from the model name and bundle number the activity reports.
        int productIconId = Utils.getZenWiFiProductDrawableId(model, bundleNum, "");
        mainIcon.setImageResource(productIconId);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.setMainToolbarVisibled(true);
        mActivity.disableFlag(1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Polling is tied to the resumed state. mDetectCommit is kept while paused, so the callback
     * checks it again after onResume registers it once more.
     */
    @Override
    public void onPause() {
        super.onPause();
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);
    }

    /**
     * Passing true locks the page for a detection: the start and advanced buttons are disabled,
     * the progress view is shown, and back navigation is blocked both here and in the activity.
     * Passing false reverses all of these.
     */
    private void refreshView(boolean disableFlag) {
        mStartBtn.setEnabled(!disableFlag);
        mAdvancedSetting.setEnabled(!disableFlag);
        mProgressView.setVisibility((disableFlag) ? View.VISIBLE : View
                .INVISIBLE);
        mFlagBackPressEnabled = !disableFlag;
        mActivity.setBackPressEnabled(!disableFlag);
    }

    private void showWANUnknownDialog() {
        final String TAG = "prelink_wan_unknown_fragment_tag";
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

        // remove existing fragment
        Fragment prevFragment = mActivity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack((String) null);

        PrelinkGuideWanUnknownDialog dialog =
                PrelinkGuideWanUnknownDialog.newInstance(2);
        // From the unknown-WAN dialog, retry runs a new detection and skip opens the manual setup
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
        dialog.show(mActivity.getSupportFragmentManager(), TAG);
    }

    /**
     * Order matters. The page is locked and the bar reset before the request, and the returned
     * commit is stored so the polled callback can follow it through its states.
     */
    private void startWanTypeDetectFlow() {
        refreshView(true);
        mPB.setProgress(0);
        mDetectCommit = mDataEngine.requestBleWanStatus((JSONObject) null);
    }

}
