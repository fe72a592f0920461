package com.teltario.aihome.feature;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.util.AfcUtil;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.text.Format;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class FeatureAfcFragment extends FeatureBasedFragment implements FeatureAfcPermissionDialogFragment.PermissionDialogCallback {
    private static String logTag = "AiHome";

    /**
     * Step values shared by flagHandleAfcStatus (getting a location) and flagSendLocation
     * (uploading it). The usual order is 1 need, 2 prepare, 3 do, 4 done, with -1 fail possible
     * from several steps.
     */
    private static int initialFlag = 0;
    private static int FLAG_NEED = 1;
    private static int FLAG_PREPARE = 2;
    private static int FLAG_DO = 3;
    private static int FLAG_DONE = 4;
    private static int FLAG_FAIL = -1;

    private AiHomeEngine engine = null;
    private ASDevice device = null;

    private ASCommit afcGetCommit = null;
    private ASCommit afcSetCommit = null;
    private ASCommit locationCommit = null;
    private ASCommit sendLocationCommit = null;
    private ASCommit afcStatusCommit = null;
    private ASCommit envCommit = null;
    private ASCommit refreshCommit = null;
    private int checkAfcConfigCount = 0;
    private ASCommit checkCommit = null;

    boolean isEnablingAfc = false;
    private ProgressDialog progressDialog5 = null;

    private View loadingView = null;
    private View switchRow = null;
    private TextView switchTitle = null;
    private Switch afcSwitch = null;
    private boolean afcEnabled = false;
    private View bandwidthRow = null;
    private TextView bandwidthTitle = null;
    private TextView bandwidthSummary = null;
    private ImageView bandwidthArrow = null;
    private View detailRow = null;
    private TextView detailTitle = null;
    private TextView detailSummary = null;
    private View errorPanel = null;
    private TextView errorMessage = null;
    private TextView debugText = null;
    private View retryRow = null;
    private Button retryButton = null;

    private boolean showErrorMessage = false;
    private String pendingMessage = "";

    /**
     * Both machines start at 0, which matches no step. The retry button treats 0 like DONE or
     * FAIL, meaning no location round is in progress.
     */
    private int flagHandleAfcStatus = FeatureAfcFragment.initialFlag;
    private int flagSendLocation = FeatureAfcFragment.initialFlag;

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        // Runs on every engine update. Each block handles its commit once, when its state is 2,
        // and sets it to 3 so later calls skip it. An early return true leaves any later commit
        // still at 2, and that commit is handled on a later call. The order of the blocks matters,
        // because one block often starts the commit the next block waits for.
        @Override
        public boolean updateUI(long updateFlag) {
            if (afcGetCommit != null && afcGetCommit.state == 2) {
                afcGetCommit.state = 3;
                // NEED is set only after a successful config write, or by the initial flow. If AFC
                // is on and afcStatus is not "1", this starts the location step and returns before
                // refreshUI and dismissProgressDialog. The progress dialog therefore stays up
                // through location, upload and polling.
                if (flagHandleAfcStatus == FLAG_NEED) {
                    boolean hasAfcSystemError = device.afcStatus.equalsIgnoreCase("1");
                    if (device.afcEnable.equals("1") && !hasAfcSystemError) {
                        flagHandleAfcStatus = FLAG_PREPARE;
                        ASLog.d(logTag, "mGetAFCConfigCommit flagHandleAfcStatus = " + flagToString(flagHandleAfcStatus));
                        getLocation();
                        return true;
                    }
                    flagHandleAfcStatus = FLAG_DONE;
                    ASLog.d(logTag, "mGetAFCConfigCommit flagHandleAfcStatus = " + flagToString(flagHandleAfcStatus));
                }
                afcEnabled = device.afcEnable.equals("1");
                refreshUI();
                dismissProgressDialog();
            }

            // On success the config is re-read with NEED armed, so the afcGetCommit handler drives
            // the location step. Refresh flags are cleared whether the write succeeded or failed.
            if (afcSetCommit != null && afcSetCommit.state == 2) {
                afcSetCommit.state = 3;
                if (afcSetCommit.result == 1) {
                    afcGetCommit = AfcUtil.getStatusCommit(device);
                    flagHandleAfcStatus = FLAG_NEED;
                    ASLog.d(logTag, "mSetAFCConfigCommit flagHandleAfcStatus = " + flagToString(flagHandleAfcStatus));
                } else {
                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                }
                resetRefreshFlags();
            }

            if (afcStatusCommit != null && afcStatusCommit.state == 2) {
                afcStatusCommit.state = 3;
            }

            // locationCommit is a 10 s delayCommit made in getLocation, and its completion ends
            // the location window. Only the round armed by getLocation (DO) is closed here. The
            // last fix the listener stored decides between sending (NEED) and FAIL.
            if (locationCommit != null && locationCommit.state == 2) {
                locationCommit.state = 3;

                if (flagHandleAfcStatus == FLAG_DO) {
                    flagHandleAfcStatus = FLAG_DONE;
                    if (currentLocation != null) {
                        flagSendLocation = FLAG_NEED;
                    }
                    else {
                        ASLog.d(logTag, "mGetCurrentLocationCommit currentLocation = null");
                        flagSendLocation = FLAG_FAIL;
                    }
                    ASLog.d(logTag, "mGetCurrentLocationCommit flagHandleAfcStatus = " + flagToString(flagHandleAfcStatus));
                    ASLog.d(logTag, "mGetCurrentLocationCommit flagSendLocation = " + flagToString(flagSendLocation));
                    if (getContext() != null) {
                        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                        locationManager.removeUpdates(locationListener);
                        ASLog.d(logTag, "mGetCurrentLocationCommit LocationManager removeUpdates");
                    }
                }

                if (flagSendLocation == FLAG_NEED) {
                    // sendAfcLocation acts only in PREPARE, so the flag must move there first. It
                    // also returns true when it skips.
                    flagSendLocation = FLAG_PREPARE;
                    ASLog.d(logTag, "mGetCurrentLocationCommit flagSendLocation = " + flagToString(flagSendLocation));
                    boolean sendAfcLocation = sendAfcLocation(currentLocation);
                    ASLog.d(logTag, "mGetCurrentLocationCommit sendAfcLocation = " + sendAfcLocation);
                    if (sendAfcLocation) {
                        // wait for the send location commit
                        showErrorMessage = false;
                        pendingMessage = "";
                    }
                }

                // Reached both when no fix arrived and when sendAfcLocation rejected the fix in
                // the same pass. The message stays pending, and the config re-read calls
                // refreshUI, which shows it in place of the status message.
                if (flagSendLocation == FLAG_FAIL) {
                    String message = AfcUtil.getErrorMessage(getContext(), "1010");
                    ASLog.d(logTag, "mGetCurrentLocationCommit 1010 message = " + message);
                    showErrorMessage = true;
                    pendingMessage = message;
                    afcGetCommit = AfcUtil.getStatusCommit(device);
                }
            }

            if (sendLocationCommit != null && sendLocationCommit.state == 2) {
                sendLocationCommit.state = 3;

                if (sendLocationCommit.result == 1) {
                    flagSendLocation = FLAG_DONE;
                    ASLog.d(logTag, "mSendAFCLocationCommit flagSendLocation = " + flagToString(flagSendLocation));
                    ASLog.d(logTag, "mSendAFCLocationCommit success");
                } else {
                    flagSendLocation = FLAG_FAIL;
                    ASLog.d(logTag, "mSendAFCLocationCommit flagSendLocation = " + flagToString(flagSendLocation));
                    ASLog.d(logTag, "mSendAFCLocationCommit fail");
                }

                // Polling starts whatever the upload result was. A failed upload only records FAIL
                // here.
                device.delayCommit(10*1000L);
                checkAfcConfigCount = 0;
                checkCommit = AfcUtil.getStatusCommit(device);
                ASLog.d(logTag, "mCheckAFCConfigCommit success mCheckAfcConfigCount = " + checkAfcConfigCount);
            }

            // Polls the config until afcStatus is "1", "2", "3" or "6", a check fails, or the
            // count reaches 10. The first check follows a 10 s delayCommit and the rest follow 3 s
            // each, so there are at most 11 checks and about 10 + 10×3 = 40 s of delay. Every exit
            // re-reads the config through afcGetCommit. flagHandleAfcStatus is DONE by then, so
            // that read refreshes the UI and dismisses the dialog without starting another
            // location round.
            if (checkCommit != null && checkCommit.state == 2) {
                checkCommit.state = 3;

                if (checkCommit.result == 1) {

                    if (device.afcStatus.equalsIgnoreCase("1") ||
                        device.afcStatus.equalsIgnoreCase("2") ||
                        device.afcStatus.equalsIgnoreCase("3") ||
                        device.afcStatus.equalsIgnoreCase("6")) {

                        afcGetCommit = AfcUtil.getStatusCommit(device);
                        ASLog.d(logTag, "mCheckAFCConfigCommit break afcStatus = " + device.afcStatus);
                        return true;
                    }

                    if (checkAfcConfigCount >= 10) {
                        afcGetCommit = AfcUtil.getStatusCommit(device);
                        ASLog.d(logTag, "mCheckAFCConfigCommit break mCheckAfcConfigCount = " + checkAfcConfigCount);
                        return true;
                    }

                    device.delayCommit(3*1000L);
                    checkAfcConfigCount += 1;
                    checkCommit = AfcUtil.getStatusCommit(device);
                    ASLog.d(logTag, "mCheckAFCConfigCommit success mCheckAfcConfigCount = " + checkAfcConfigCount);
                }
                else {
                    afcGetCommit = AfcUtil.getStatusCommit(device);
                    ASLog.d(logTag, "mCheckAFCConfigCommit fail");
                    return true;
                }
            }

            if (envCommit != null && envCommit.state == 2) {
                envCommit.state = 3;
                refreshUI();
            }

            // refreshCommit is the 1.5 s delayCommit from onResume, and its completion hides the
            // loading view.
            if (refreshCommit != null && refreshCommit.state == 2) {
                refreshCommit.state = 3;
                loadingView.setVisibility(View.INVISIBLE);
            }

            return true;
        }
    };

    /**
     * Agreeing resumes enableAFC only while an enable is pending. isEnablingAfc stays true after a
     * failed check, so each prompt answer re-enters the same flow.
     */
    private void onPpFragmentResult(boolean isAgree) {
        ASLog.d(logTag, "checkAfcEnvironment EulaUtil.PpFragmentCallback isAgree = " + isAgree);
        ASLog.d(logTag, "checkAfcEnvironment EulaUtil.PpFragmentCallback isEnablingAFC = " + isEnablingAfc);

        if (isAgree && isEnablingAfc) {
            enableAFC();
        }
    }

    private void onLocationPermissionResult(Boolean isGranted) {
        ASLog.d(logTag, "checkAfcEnvironment requestLocationPermissionLauncher isGranted = " + isGranted);
        ASLog.d(logTag, "checkAfcEnvironment requestLocationPermissionLauncher isEnablingAFC = " + isEnablingAfc);

        if (isGranted) {
            Toast.makeText(getActivity(), R.string.location_permission_updated, Toast.LENGTH_SHORT).show();
            if (isEnablingAfc) {
                enableAFC();
            }
        }
        else {
            Toast.makeText(getActivity(), R.string.location_permission_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void onBackgroundLocationPermissionResult(Boolean isGranted) {
        ASLog.d(logTag, "checkAfcEnvironment requestBackgroundLocationPermissionLauncher isGranted = " + isGranted);
        ASLog.d(logTag, "checkAfcEnvironment requestBackgroundLocationPermissionLauncher isEnablingAFC = " + isEnablingAfc);

        if (isGranted) {
            Toast.makeText(getActivity(), R.string.background_location_updated, Toast.LENGTH_SHORT).show();
            if (isEnablingAfc) {
                enableAFC();
            }
        }
        else {
            Toast.makeText(getActivity(), R.string.background_location_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the fragment is created.
     */
    private final ActivityResultLauncher<String> requestLocationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onLocationPermissionResult);

    private final ActivityResultLauncher<String> requestBackgroundLocationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            this::onBackgroundLocationPermissionResult);

    /**
     * The result code is only logged. The decision re-reads the location setting, because the user
     * may have changed it whatever code came back.
     */
    private void onLocationSettingResult(ActivityResult result) {
        ASLog.d(logTag, "requestLocationSettingLauncher result.getResultCode = " + result.getResultCode());
        ASLog.d(logTag, "requestLocationSettingLauncher isEnablingAFC = " + isEnablingAfc);

        if (AfcUtil.isGpsEnabled(getContext())) {
            Toast.makeText(getActivity(), R.string.location_setting_updated, Toast.LENGTH_SHORT).show();
            if (isEnablingAfc) {
                enableAFC();
            }
        }
        else {
            Toast.makeText(getActivity(), R.string.location_setting_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private final ActivityResultLauncher<Intent> requestLocationSettingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onLocationSettingResult);

    public static FeatureAfcFragment newInstance(int sectionNumber) {
        FeatureAfcFragment fragment = new FeatureAfcFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The switch starts unchecked and disabled until refreshUI sees a non-empty afcEnable. The
     * error panel and retry row start INVISIBLE so they keep their place in the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        LinearLayout layout = rootView.findViewById(R.id.feature_layout);

        loadingView = inflater.inflate(R.layout.feature_listview_loading, layout, false);
        layout.addView(loadingView);
        loadingView.setVisibility(View.INVISIBLE);

        switchRow = inflater.inflate(R.layout.feature_afc_switch, layout, false);
        switchTitle = switchRow.findViewById(R.id.feature_simpleRow_title);
        switchTitle.setText(R.string.wifi_afc_switch_title);
        afcSwitch = switchRow.findViewById(R.id.feature_afc_switch);
        afcSwitch.setChecked(false);
        afcSwitch.setEnabled(false);
        layout.addView(switchRow);

        bandwidthRow = inflater.inflate(R.layout.feature_simplerow, layout, false);
        bandwidthTitle = bandwidthRow.findViewById(R.id.feature_simpleRow_title);
        String bandwidthTitleString = AfcUtil.get6GText(getContext(), device);
        bandwidthTitle.setText(bandwidthTitleString);
        bandwidthSummary = bandwidthRow.findViewById(R.id.feature_simpleRow_summary);
        bandwidthSummary.setText("");
        bandwidthArrow = bandwidthRow.findViewById(R.id.feature_simpleRow_arrow);
        bandwidthArrow.setVisibility(View.VISIBLE);
        layout.addView(bandwidthRow);

        detailRow = inflater.inflate(R.layout.feature_simplerow, layout, false);
        detailTitle = detailRow.findViewById(R.id.feature_simpleRow_title);
        detailTitle.setText(R.string.wifi_afc_detail_title);
        detailSummary = detailRow.findViewById(R.id.feature_simpleRow_summary);
        detailSummary.setText("");
        layout.addView(detailRow);

        errorPanel = inflater.inflate(R.layout.feature_panel_message, layout, false);
        ImageView icon = errorPanel.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_error_cloud);
        errorMessage = errorPanel.findViewById(R.id.feature_simpleRow_title);
        debugText = errorPanel.findViewById(R.id.feature_simpleRow_summary);
        errorPanel.setVisibility(View.INVISIBLE);
        layout.addView(errorPanel);

        retryRow = inflater.inflate(R.layout.simple_row_button, layout, false);
        retryButton = retryRow.findViewById(R.id.button);
        retryButton.setText(R.string.try_again_button);
        retryRow.setVisibility(View.INVISIBLE);
        layout.addView(retryRow);

        // Resetting to initialFlag drops any location or upload round left from an earlier view.
        flagHandleAfcStatus = flagSendLocation = FeatureAfcFragment.initialFlag;
        afcEnabled = device.afcEnable.equals("1");
        refreshUI();

        // Opens FeatureAfcBandwidthFragment in R.id.container.
        bandwidthRow.setOnClickListener(v -> {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new FeatureAfcBandwidthFragment())
                    .addToBackStack(null)
                    .commit();
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        engine = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }

    /**
     * The config and AFC info are re-read on every resume. The loading view stays visible until
     * the 1.5 s delayCommit completes in updateUI.
     */
    @Override
    public void onResume() {
        super.onResume();
        engine.addCallback(engineCallback);

        loadingView.setVisibility(View.VISIBLE);
        envCommit = AfcUtil.getAfcInfoCommit(device);
        afcGetCommit = AfcUtil.getStatusCommit(device);
        refreshCommit = device.delayCommit(1500L);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setHeaderIcon(R.drawable.feature_signal_strength_illustration);
        setHeaderText(R.string.wifi_5ghz_ch_icon_title);
        toolbar.setTitle(R.string.wifi_afc_title);
    }

    // check SDK version, VPN, privacy policy, location permissions and setting,
    // local login and connection to the CAP
    public boolean checkAfcEnvironment() {
        // Every condition is evaluated so all of them are logged, but only the first failing one
        // is acted on. SDK, VPN, local login and CAP failures only store a pending message.
        // Consent, permission and setting failures open a prompt, and the prompt's result calls
        // enableAFC again, so the checks run from the start after each answer.
        boolean isSdkVersionSupported = AfcUtil.isAndroid11OrLater();
        boolean isVpnDisabled = AfcUtil.isVpnInactive(getContext());
        boolean isAfcPpGranted = AfcUtil.canStartAfc(engine, device);
        boolean isLocationPermissionGranted = AfcUtil.hasFineLocationPermission(getContext());
        boolean isBackgroundLocationPermissionGranted = AfcUtil.hasLocationPermissions(getContext());
        boolean isLocationSettingEnabled = AfcUtil.isGpsEnabled(getContext());
        boolean isLocalLogin = AfcUtil.isDeviceOnlineLocal(device);
        boolean isConnectedToCapBssid = AfcUtil.isSameDeviceMac(engine, device);

        ASLog.d(logTag, "checkAfcEnvironment isSdkVersionSupported = " + isSdkVersionSupported);
        ASLog.d(logTag, "checkAfcEnvironment isVpnDisabled = " + isVpnDisabled);
        ASLog.d(logTag, "checkAfcEnvironment isAfcPpGranted = " + isAfcPpGranted);
        ASLog.d(logTag, "checkAfcEnvironment isLocationPermissionGranted = " + isLocationPermissionGranted);
        ASLog.d(logTag, "checkAfcEnvironment isBackgroundLocationPermissionGranted = " + isBackgroundLocationPermissionGranted);
        ASLog.d(logTag, "checkAfcEnvironment isLocationSettingEnabled = " + isLocationSettingEnabled);
        ASLog.d(logTag, "checkAfcEnvironment isLocalLogin = " + isLocalLogin);
        ASLog.d(logTag, "checkAfcEnvironment isConnectedToCapBssid = " + isConnectedToCapBssid);

        if (!isSdkVersionSupported) {
            String message = AfcUtil.getErrorMessage(getContext(), "1009");
            // "%@" is the placeholder in the message text. The 1003 message gets
            // device.displayName the same way.
            message = message.replace("%@", "Android 11");
            ASLog.d(logTag, "checkAfcEnvironment message = " + message);
            showErrorMessage = true;
            pendingMessage = message;
            return false;
        }

        if (!isVpnDisabled) {
            String message = AfcUtil.getErrorMessage(getContext(), "1001");
            ASLog.d(logTag, "checkAfcEnvironment message = " + message);
            showErrorMessage = true;
            pendingMessage = message;
            return false;
        }

        if (!isAfcPpGranted) {
            EulaUtil.PpFragmentCallback ppFragmentCallback = this::onPpFragmentResult;
            AfcUtil.showPrivacyPolicy(getActivity(), ppFragmentCallback);
            return false;
        }

        // Foreground location is requested before background location, because Android grants
        // background location only after foreground location is granted.
        if (!isLocationPermissionGranted) {
            AfcUtil.requestFineLocation(requestLocationPermissionLauncher);
            return false;
        }

        if (!isBackgroundLocationPermissionGranted) {
            AfcUtil.requestBackgroundLocation(requestBackgroundLocationPermissionLauncher);
            return false;
        }

        if (!isLocationSettingEnabled) {
            AfcUtil.openLocationSettings(requestLocationSettingLauncher);
            return false;
        }

        if (!isLocalLogin) {
            String message = AfcUtil.getErrorMessage(getContext(), "1003");
            message = message.replace("%@", device.deviceName);
            ASLog.d(logTag, "checkAfcEnvironment message = " + message);
            showErrorMessage = true;
            pendingMessage = message;
            return false;
        }

        if (!isConnectedToCapBssid) {
            String message = AfcUtil.getErrorMessage(getContext(), "1002");
            ASLog.d(logTag, "checkAfcEnvironment message = " + message);
            showErrorMessage = true;
            pendingMessage = message;
            return false;
        }

        return true;
    }

    /**
     * Events where the switch already matches afcEnabled are ignored. Turning the switch on goes
     * through the permission dialog first and does not change afcEnabled until enableAFC passes.
     * Turning it off writes the config at once, with no checks.
     */
    public void clickSwitchButton(View view) {
        ASLog.d(logTag, "clickSwitchButton");

        Switch s = (Switch) view;
        boolean enableStatus = s.isChecked();
        if (enableStatus == afcEnabled) {
            return;
        }

        showErrorMessage = false;
        pendingMessage = "";

        if (enableStatus) {
            showPermissionDialog();
        }
        else {
            afcEnabled = enableStatus;
            setAfcConfig(enableStatus);
        }
    }

    /**
     * Example: FLAG_DO gives "3 do", FLAG_FAIL gives "-1 fail", and initialFlag gives just "0".
     */
    public String flagToString(int flag) {
        String resultString = String.valueOf(flag);
        if (flag == FLAG_NEED) {
            return resultString + " need";
        }
        else if (flag == FLAG_PREPARE) {
            return resultString + " prepare";
        }
        else if (flag == FLAG_DO) {
            return resultString + " do";
        }
        else if (flag == FLAG_DONE) {
            return resultString + " done";
        }
        else if (flag == FLAG_FAIL) {
            return resultString + " fail";
        }
        else {
            return resultString;
        }
    }

    /**
     * Logging only. The dates use the device's default time zone.
     */
    public void debugLocationData(Location location) {
        ASLog.d(logTag, "debugLocationData");
        ASLog.d(logTag, "debugLocationData location.getLatitude = " + location.getLatitude());
        ASLog.d(logTag, "debugLocationData location.getLongitude = " + location.getLongitude());
        ASLog.d(logTag, "debugLocationData location.getAltitude = " + location.getAltitude());
        ASLog.d(logTag, "debugLocationData location.getAccuracy = " + location.getAccuracy());
        ASLog.d(logTag, "debugLocationData location.getVerticalAccuracyMeters = " + location.getVerticalAccuracyMeters());
        ASLog.d(logTag, "debugLocationData location.getProvider = " + location.getProvider());
        ASLog.d(logTag, "debugLocationData location.getSpeed = " + location.getSpeed());
        ASLog.d(logTag, "debugLocationData location.getSpeedAccuracyMetersPerSecond = " + location.getSpeedAccuracyMetersPerSecond());
        ASLog.d(logTag, "debugLocationData location.getTime = " + location.getTime());

        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String locationDate = formatter.format(location.getTime());
        ASLog.d(logTag, "debugLocationData location date = " + locationDate);
        String currentDate = formatter.format(System.currentTimeMillis());
        ASLog.d(logTag, "debugLocationData current date = " + currentDate);

        ASLog.d(logTag, "debugLocationData");
    }

    public void dismissProgressDialog() {
        if (progressDialog5 != null) {
            progressDialog5.dismiss();
            progressDialog5 = null;
        }
    }

    /**
     * isEnablingAfc marks an enable that is waiting on a prompt, so the prompt callbacks know to
     * resume it. It is cleared only after the config write is issued. The return value reflects
     * the environment check only; the result of setAfcConfig is just logged. afcEnabled is set
     * before the write so refreshUI shows the switch on while it is pending.
     */
    public boolean enableAFC() {
        ASLog.d(logTag, "enableAFC");
        isEnablingAfc = true;

        if (!checkAfcEnvironment()) {
            refreshUI();
            return false;
        }

        afcEnabled = true;
        boolean result = setAfcConfig(true);
        ASLog.d(logTag, "enableAFC setAfcConfig result = " + result);

        showProgressDialog();

        isEnablingAfc = false;
        return true;
    }

    /**
     * Runs only from PREPARE. Moving to DO before any other check makes a second call skip.
     * currentLocation is cleared so a fix from an earlier round is never sent. When permission or
     * the location setting is missing the flag becomes FAIL and no locationCommit is created for
     * this round.
     */
    public boolean getLocation() {
        ASLog.d(logTag, "getLocation flagHandleAfcStatus = " + flagToString(flagHandleAfcStatus));

        if (flagHandleAfcStatus != FLAG_PREPARE) {
            ASLog.d(logTag, "getLocation skip");
            return true;
        }

        currentLocation = null;
        flagHandleAfcStatus = FLAG_DO;
        ASLog.d(logTag, "getLocation flagHandleAfcStatus = " + flagToString(flagHandleAfcStatus));

        boolean isLocationPermissionGranted = AfcUtil.hasFineLocationPermission(getContext());
        boolean isLocationSettingEnabled = AfcUtil.isGpsEnabled(getContext());
        if (!isLocationPermissionGranted || !isLocationSettingEnabled) {
            flagHandleAfcStatus = FLAG_FAIL;
            return false;
        }

        if (getContext() == null) {
            ASLog.d(logTag, "getLocation skip context is null");
            return true;
        }

        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        ASLog.d(logTag, "getLocation isGpsEnabled = " + isGpsEnabled);
        ASLog.d(logTag, "getLocation isNetworkEnabled = " + isNetworkEnabled);

        // Last known locations are only logged. Only fixes delivered to locationListener during
        // the 10 s window are sent.
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (gpsLocation != null) {
            ASLog.d(logTag, "getLocation getLastKnownLocation gps location = " + gpsLocation.toString());
            debugLocationData(gpsLocation);
        }

        Location netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (netLocation != null) {
            ASLog.d(logTag, "getLocation getLastKnownLocation net location = " + netLocation.toString());
            debugLocationData(netLocation);
        }

        // minTime 0 and minDistance 0 deliver every update from both providers. The listener keeps
        // only the most recent fix, whichever provider sent it.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        ASLog.d(logTag, "getLocation LocationManager requestLocationUpdates GPS_PROVIDER");
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        ASLog.d(logTag, "getLocation LocationManager requestLocationUpdates NETWORK_PROVIDER");
        locationCommit = device.delayCommit(10*1000L);

        return true;
    }

    public void refreshUI() {
        if (device == null) {
            return;
        }

        ASLog.d(logTag, "refreshUI afcEnable = " + device.afcEnable);
        ASLog.d(logTag, "refreshUI afcStatus = " + device.afcStatus);

        // The listener is detached before setChecked so this programmatic change does not reach
        // clickSwitchButton. An empty afcEnable means the config has not been read yet, so the
        // switch stays disabled.
        if (!device.afcEnable.isEmpty()) {
            afcSwitch.setOnCheckedChangeListener(null);
            afcSwitch.setChecked(afcEnabled);
            afcSwitch.setEnabled(true);
            afcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    clickSwitchButton(buttonView);
                }
            });
        }
        else {
            afcSwitch.setOnCheckedChangeListener(null);
            afcSwitch.setChecked(false);
            afcSwitch.setEnabled(false);
        }

        if (device.afcEnable.equals("1") && !device.afcStatus.isEmpty()) {
            String summary = AfcUtil.getStatusDescription(getContext(), device);
            detailSummary.setText(summary);

            String message = AfcUtil.getStatusDescription(getContext(), device);
            if (message.isEmpty()) {
                errorPanel.setVisibility(View.INVISIBLE);
            } else {
                // pendingMessage replaces the status text only when the status message is
                // non-empty. When it is empty the panel stays hidden even if an error is pending.
                if (showErrorMessage) {
                    message = pendingMessage;
                }
                errorMessage.setText(message);

                String debug = "";
                // for local test beta mode
                if (engine.accountReady) {
                    debug += "beta mode";
                    debug += "\n";
                    debug += "status code = " + device.afcStatus;
                    debug += "\n";

                    boolean isSdkVersionSupported = AfcUtil.isAndroid11OrLater();
                    debug += "isSdkVersionSupported = " + isSdkVersionSupported;
                    debug += "\n";
                    boolean isVpnDisabled = AfcUtil.isVpnInactive(getContext());
                    debug += "isVpnDisabled = " + isVpnDisabled;
                    debug += "\n";
                    boolean isAfcPpGranted = AfcUtil.canStartAfc(engine, device);
                    debug += "isAfcPpGranted = " + isAfcPpGranted;
                    debug += "\n";
                    boolean isLocationPermissionGranted = AfcUtil.hasFineLocationPermission(getContext());
                    debug += "isLocationPermissionGranted = " + isLocationPermissionGranted;
                    debug += "\n";
                    boolean isBackgroundPermissionGranted = AfcUtil.hasLocationPermissions(getContext());
                    debug += "isBackgroundPermissionGranted = " + isBackgroundPermissionGranted;
                    debug += "\n";
                    boolean isLocationSettingEnabled = AfcUtil.isGpsEnabled(getContext());
                    debug += "isLocationSettingEnabled = " + isLocationSettingEnabled;
                    debug += "\n";
                    boolean isLocalLogin = AfcUtil.isDeviceOnlineLocal(device);
                    debug += "isLocalLogin = " + isLocalLogin;
                    debug += "\n";
                    boolean isConnectedToCapBssid = AfcUtil.isSameDeviceMac(engine, device);
                    debug += "isConnectedToCapBssid = " + isConnectedToCapBssid;
                }
                debugText.setText(debug);

                errorPanel.setVisibility(View.VISIBLE);
            }

            // Retry is offered for every known status except "1", which matches the statuses for
            // which the get handler skips the location step.
            if (!device.afcStatus.equalsIgnoreCase("1")) {
                retryRow.setVisibility(View.VISIBLE);
                retryButton.setEnabled(true);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ASLog.d(logTag, "retryButton flagHandleAfcStatus = " + flagToString(flagHandleAfcStatus));
                        showErrorMessage = false;
                        pendingMessage = "";
                        retryButton.setEnabled(false);
                        errorPanel.setVisibility(View.INVISIBLE);

                        // skip while the location request is in progress
                        if (flagHandleAfcStatus == FLAG_NEED ||
                            flagHandleAfcStatus == FLAG_PREPARE ||
                            flagHandleAfcStatus == FLAG_DO) {
                            return;
                        }

                        boolean isAfcPpGranted = AfcUtil.canStartAfc(engine, device);
                        boolean isLocationPermissionGranted = AfcUtil.hasFineLocationPermission(getContext());
                        boolean isBackgroundPermissionGranted = AfcUtil.hasLocationPermissions(getContext());
                        // Missing consent or permission reopens the permission dialog. Agreeing
                        // there goes through enableAFC, which writes the config again instead of
                        // only fetching a location.
                        if (!isAfcPpGranted || !isLocationPermissionGranted || !isBackgroundPermissionGranted) {
                            ASLog.d(logTag, "retryButton isAfcPpGranted = " + isAfcPpGranted);
                            ASLog.d(logTag, "retryButton isLocationPermissionGranted = " + isLocationPermissionGranted);
                            ASLog.d(logTag, "retryButton isBackgroundLocationPermissionGranted = " + isBackgroundPermissionGranted);
                            showPermissionDialog();
                            return;
                        }

                        if (!checkAfcEnvironment()) {
                            refreshUI();
                            return;
                        }

                        // Retry starts a location round directly from PREPARE without writing the
                        // config. The retry button stays disabled until the next refreshUI
                        // replaces it.
                        flagHandleAfcStatus = FLAG_PREPARE;
                        ASLog.d(logTag, "retryButton flagHandleAfcStatus = " + flagToString(flagHandleAfcStatus));
                        getLocation();
                        showProgressDialog();
                    }
                });
            }
            else {
                retryRow.setVisibility(View.INVISIBLE);
            }
        }
        else {
            detailSummary.setText("");
            errorPanel.setVisibility(View.INVISIBLE);
            retryRow.setVisibility(View.INVISIBLE);
        }

        if (!device.selectedChannelWidth.isEmpty()) {
            String bandwidthSummaryString = AfcUtil.getBandwidthDescription(getContext(), device);
            bandwidthSummary.setText(bandwidthSummaryString);
        }
        else {
            bandwidthSummary.setText("");
        }

        // Visibility follows the local afcEnabled rather than device.afcEnable, so the rows react
        // to the switch before the device confirms. INVISIBLE keeps their space in the layout.
        if (afcEnabled) {
            bandwidthRow.setVisibility(View.VISIBLE);
            detailRow.setVisibility(View.VISIBLE);
        }
        else {
            bandwidthRow.setVisibility(View.INVISIBLE);
            detailRow.setVisibility(View.INVISIBLE);
        }
    }

    // from FeatureAfcPermissionDialogFragment
    @Override
    public void onPermissionDialogResult(boolean isAgree) {
        // A decline calls refreshUI, which sets the switch back to afcEnabled, still false for an
        // enable that was never confirmed.
        if (isAgree) {
            enableAFC();
        }
        else {
            refreshUI();
        }
    }

    /**
     * Written by locationListener and read when locationCommit completes. It is null until a fix
     * arrives in the current round.
     */
    private Location currentLocation = null;
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ASLog.d(logTag, "locationListener onLocationChanged location = " + location.toString());

            debugLocationData(location);

            currentLocation = location;
        }

        @Override
        public void onProviderEnabled(String provider) {
            LocationListener.super.onProviderEnabled(provider);
            ASLog.d(logTag, "locationListener onProviderEnabled provider = " + provider);
        }
    };

    /**
     * Uploads only from PREPARE; otherwise it returns true without sending. On success the flag
     * becomes DO until sendLocationCommit completes. A null location ends in the catch as FAIL,
     * but the caller passes one only after checking currentLocation is not null.
     */
    public boolean sendAfcLocation(Location location) {
        ASLog.d(logTag, "sendAfcLocation flagSendLocation = " + flagToString(flagSendLocation));

        if (flagSendLocation != FLAG_PREPARE) {
            ASLog.d(logTag, "sendAfcLocation skip");
            return true;
        }

        try {
            // check if location accuracy is too high
            float accuracy = location.getAccuracy();
            float verticalAccuracy = location.getVerticalAccuracyMeters();
            if (!AfcUtil.isWithinRange(accuracy, verticalAccuracy)) {
                ASLog.d(logTag, "sendAfcLocation location accuracy is too high, accuracy = " + accuracy + ", verticalAccuracy = " + verticalAccuracy);
                flagSendLocation = FLAG_FAIL;
                return false;
            }

            // check if location altitude is out of range
            double altitude = location.getAltitude();
            if (!AfcUtil.isAltitudeValid(altitude)) {
                ASLog.d(logTag, "sendAfcLocation location altitude is out of range, altitude = " + altitude);
                flagSendLocation = FLAG_FAIL;
                return false;
            }

            // Every value is sent as a string.
            JSONObject jsonData = new JSONObject();

            // Location coordinates expressed in decimal degrees, south latitude is negative.
            jsonData.put("latitude", String.valueOf(location.getLatitude()));

            // Location coordinates expressed in decimal degrees, west longitude is negative.
            jsonData.put("longitude", String.valueOf(location.getLongitude()));

            // the height (in meters) above the WGS84 reference ellipsoid.
            jsonData.put("altitude", String.valueOf(location.getAltitude()));

            // the estimated maximum error of the latitude and longitude in meters.
            jsonData.put("accuracy", String.valueOf(location.getAccuracy()));

            // the estimated maximum error of the altitude in meters.
            jsonData.put("verticalAccuracy", String.valueOf(location.getVerticalAccuracyMeters()));

            // the speed of the mobile device when the measurement was taken in meters per second.
            jsonData.put("speed", String.valueOf(location.getSpeed()));

            // the estimated maximum error of the speed in meters per second.
            jsonData.put("speedAccuracy", String.valueOf(location.getSpeedAccuracyMetersPerSecond()));

            // the time (in milliseconds) at which the measurement was taken in Unix time.
            jsonData.put("timestamp", String.valueOf(location.getTime()));

            sendLocationCommit = AfcUtil.sendJsonRequest(device, jsonData);

        } catch (Exception e) {
            ASLog.d(logTag, "locationListener sendAFCLocationInThread exception = " + e.toString());
            flagSendLocation = FLAG_FAIL;
            ASLog.d(logTag, "sendAfcLocation flagSendLocation = " + flagToString(flagSendLocation));
            return false;
        }

        flagSendLocation = FLAG_DO;
        ASLog.d(logTag, "sendAfcLocation flagSendLocation = " + flagToString(flagSendLocation));
        return true;
    }

    /**
     * Sends "enable" as "1" or "0". If building the JSON throws, no commit is made and the method
     * returns false.
     */
    public boolean setAfcConfig(boolean enable) {
        ASLog.d(logTag, "setAfcConfig enable = " + enable);
        try {
            JSONObject jsonData = new JSONObject();

            String state = "0";
            if (enable) {
                state = "1";
            }
            jsonData.put("enable", state);

            afcSetCommit = AfcUtil.sendJsonCommit(device, jsonData);
        } catch (Exception e) {
            ASLog.d(logTag, "setAfcConfig exception " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The target fragment is how the dialog delivers onPermissionDialogResult back to this
     * fragment.
     */
    public void showPermissionDialog() {
        FragmentManager fragmentManager = getParentFragmentManager();
        FeatureAfcPermissionDialogFragment alertDialogFragment = new FeatureAfcPermissionDialogFragment();
        alertDialogFragment.setTargetFragment(FeatureAfcFragment.this, 0);
        alertDialogFragment.show(fragmentManager, "FeatureAfcPermissionDialogFragment");
    }

    /**
     * Any existing dialog is dismissed first so only one is shown. The dialog is indeterminate and
     * cannot be cancelled. "About 1 minute" covers the 10 s location window plus up to about 40 s
     * of polling delays.
     */
    @Override
    public void showProgressDialog() {
        if (progressDialog5 != null) {
            progressDialog5.dismiss();
        }
        String waitingMessage = getString(R.string.please_wait) + " (about 1 minute)";
        progressDialog5 = ProgressDialog.show(getActivity(), "", waitingMessage, true, false);
    }

    /**
     * Clears the refresh flag in both the engine and MainActivity, and does nothing once the
     * fragment has no context.
     */
    private void resetRefreshFlags() {
        if (getContext() == null) {
            return;
        }

        AiHomeEngine.getInstance().setRefreshFlag(false);
        MainActivity.updateRefreshFlag(getContext(), false);
    }
}
