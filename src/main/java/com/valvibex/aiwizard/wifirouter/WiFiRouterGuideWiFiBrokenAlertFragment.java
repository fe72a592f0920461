/*
 * Recovery screen for router setup when the phone is not on the target Wi-Fi network. It sends the
 * user to the system Wi-Fi settings and checks the connection on every resume; on the target SSID
 * it records the network ID and returns to the sign-in fragment when one is found. Otherwise, only
 * after a return from settings, it starts a device discovery through the shared engine. The
 * registered callback compares each discovered device's SSID with the target and retries for up to
 * ten rounds before cancelling setup. The callback is attached only between onResume and onPause.
 */
package com.valvibex.aiwizard.wifirouter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.ConnectivityUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.aiwizardlibrary.R;

public class WiFiRouterGuideWiFiBrokenAlertFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_TARGET_SSID = "target_ssid";

    private int mSectionNumber;
    private WiFiRouterMainActivity mActivity;
    /**
     * This is the SSID the phone must be on. It is shown in the current-network cell and compared
     * exactly, case-sensitive, in both the connection check and the discovery results.
     */
    private String mTargetSSID;
    private AiHomeEngine mDataEngine;
    /**
     * Counts the discovery results handled since the last return from settings. It is reset to 0
     * in onActivityResult and incremented once per handled result, which bounds the retries.
     */
    private int mDiscoverTryCount;
    /**
     * Set by onActivityResult and cleared by the next onResume, so a discovery starts only after
     * the user comes back from the settings screen, not on every resume.
     */
    private boolean mFlagCheckSSIDByDiscover = false;
    /**
     * Holds the discovery that mCallback is waiting on; it is null when none is pending. It is
     * read and written through the getter and setter at the end of the class.
     */
    private ASCommit mDeviceDiscoverCommit2;

    /**
     * Returns a new instance of this fragment
     */
    public static WiFiRouterGuideWiFiBrokenAlertFragment newInstance(int sectionNumber, String targetSSID) {
        WiFiRouterGuideWiFiBrokenAlertFragment fragment = new WiFiRouterGuideWiFiBrokenAlertFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_TARGET_SSID, targetSSID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; without them getArguments() is null and this
        // line throws.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
        // getString with a default returns the fixed fallback name when the key is missing or maps
        // to null.
        mTargetSSID = getArguments().getString(ARG_TARGET_SSID, "ASUS");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("k99","Wifi request code : " + requestCode);
        // Any request code starts the check again. Android delivers this result before onResume,
        // so the onResume that follows the return from settings sees the flag set here.
        mDiscoverTryCount = 0;
        mFlagCheckSSIDByDiscover = true;
        Log.d("k99","3 mFlagCheckSSIDByDiscover set true");
    }

    @TargetApi(23)
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // The host must be a WiFiRouterMainActivity; any other host fails with a
        // ClassCastException at attach.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131559006, container, false);
    }


    /**
     * Classifies the connection, checking in order and returning at the first failure. It returns
     * 0 when Wi-Fi is off, 1 when Wi-Fi is on but not the active transport, 2 when the target SSID
     * cannot be confirmed, and 3 when the phone is on the target SSID. Callers test only for 3.
     */
    private int checkWiFiState() {
        int state = -1;
        Context context = mActivity.getApplicationContext();
        boolean isWiFiEnabled = ConnectivityUtils.isWifiEnabled(context);
        if (!isWiFiEnabled) {
            state = 0;
            Log.d("k99", "Error : " + getString(2132017443));
            return state;
        }

        boolean isTransportWifi = ConnectivityUtils.isOnWifiTransport(context);
        if (!isTransportWifi) {
            state = 1;
            Log.d("k99", "Error : " + getString(2132017444));
            return state;
        }

        // The SSID is compared only when fine location is granted and the GPS provider is enabled.
        // Otherwise the state is 2, even if the phone is in fact on the target network.
        boolean permission = mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Log.d("k99", "WiFi guide page has permission : " + permission);

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager counts as GPS being off.
        boolean gps_enabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.d("k99", "GPS enabled : " + gps_enabled);

        if (permission && gps_enabled) {
            if (ConnectivityUtils.isConnectedToSsid(context, mTargetSSID)) {
                state = 3;
                Log.d("k99", "Same SSID : " + mTargetSSID);
            } else {
                state = 2;
                Log.d("k99", "Error : " + getString(2132017445));
            }
        } else {
            state = 2;
            Log.d("k99", "Error : No permission to check.");
        }

        return state;
    }

    /**
     * Sets up the toolbar, the hint cells and the buttons.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set up the toolbar
        Toolbar toolbar = view.findViewById(R.id.asus_toolbar);
        toolbar.setTitle(2132020065);
        toolbar.setNavigationIcon(2131232127);
        toolbar.setNavigationContentDescription(2132019530);
        // This layout's own toolbar stands in for the main one, which is hidden in onStart, so
        // back navigation is wired here to the activity's onBackPressed.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.onBackPressed();
                    }
                });
        toolbar.setVisibility(View.VISIBLE);

        TextView currentWiFiName = view.findViewById(R.id.fragment_wi_fi_broken_alert_cell_current_text_view);
        currentWiFiName.setText(mTargetSSID);

        Button gotoSettingsBtn = view.findViewById(R.id.fragment_wi_fi_broken_alert_goto_settings_button);
        gotoSettingsBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("AiWizard", "WiFiRouterGuideWiFiBrokenAlertFragment click");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Log.i("AiWizard", "WiFiRouterGuideWiFiBrokenAlertFragment Settings.Panel.ACTION_WIFI");
                            // onActivityResult does not check code 3001, so returning from the
                            // settings screen by any means starts the discovery check.
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 3001);
                        } else {
                            Log.i("AiWizard", "WiFiRouterGuideWiFiBrokenAlertFragment Settings.ACTION_WIFI_SETTINGS");
                            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 3001);
                        }
                    }
                });

        // The four hint cells share one item layout, each filled through its icon and
        // dialog_item_left_text_view children.
        View cellMakeSure1 = view.findViewById(R.id.fragment_wi_fi_broken_make_sure_1_cell);
        ImageView cellMakeSure1IV = cellMakeSure1.findViewById(R.id.icon);
        cellMakeSure1IV.setImageResource(2131233267);
        TextView cellMakeSure1TV = cellMakeSure1.findViewById(R.id.dialog_item_left_text_view);
        cellMakeSure1TV.setText(getString(2132018323));

        View cellMakeSure2 = view.findViewById(R.id.fragment_wi_fi_broken_make_sure_2_cell);
        ImageView cellMakeSure2IV = cellMakeSure2.findViewById(R.id.icon);
        cellMakeSure2IV.setImageResource(2131233455);
        TextView cellMakeSure2TV = cellMakeSure2.findViewById(R.id.dialog_item_left_text_view);
        cellMakeSure2TV.setText(getString(2132018324));

        View cellMakeSure3 = view.findViewById(R.id.fragment_wi_fi_broken_make_sure_3_cell);
        ImageView cellMakeSure3IV = cellMakeSure3.findViewById(R.id.icon);
        cellMakeSure3IV.setImageResource(2131233455);
        TextView cellMakeSure3TV = cellMakeSure3.findViewById(R.id.dialog_item_left_text_view);
        cellMakeSure3TV.setText(getString(2132018325));

        View cellMakeSure4 = view.findViewById(R.id.fragment_wi_fi_broken_make_sure_4_cell);
        ImageView cellMakeSure4IV = cellMakeSure4.findViewById(R.id.icon);
        cellMakeSure4IV.setImageResource(2131231450);
        TextView cellMakeSure4TV = cellMakeSure4.findViewById(R.id.dialog_item_left_text_view);
        // The string's %@ placeholder is replaced with the app's name.
        cellMakeSure4TV.setText(getString(2132018326).replace("%@", AppUtil.getAppName(getContext())));

        Button restartQISButton = view.findViewById(R.id.fragment_wi_fi_broken_alert_restart_button);
        restartQISButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EULA dialog is shown through AppUtil.showDialogOnce. Only when its callback
                // fires is FeedbackFragment pushed, with FB_FROM_QIS set to true.
                FeedbackEULADialog dialog = FeedbackEULADialog.newInstance();
                AppUtil.showDialogOnce(requireActivity(), dialog);
                dialog.setCallback(() -> {
                    Fragment feedbackFragment = FeedbackFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FB_FROM_QIS", true);
                    feedbackFragment.setArguments(bundle);
                    mActivity.goNextFragment(feedbackFragment, "FeedbackFragment");
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("AiWizard","WiFiRouterGuideWiFiBrokenAlertFragment - onResume");

        // Registered here and removed in onPause, so discovery results are handled only while the
        // fragment is resumed.
        mDataEngine.addCallback(mCallback);

        int wifiState = checkWiFiState();
        // State 3 means the phone is already on the target SSID, so no discovery is needed.
        if (wifiState == 3) {
            updateTargetNetworkID();
            // Posting runs the back-stack pop on a later pass of the main looper, after onResume
            // returns, rather than inside the fragment manager's lifecycle dispatch.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Fragment signInFragment = mActivity.getSupportFragmentManager().findFragmentByTag(WiFiRouterDefaultSignInFragment.class.getName());
                    if (signInFragment != null) {
                        Log.d("AiWizard","signInFragment not null");
                        mActivity.setNetworkCallback((WiFiRouterDefaultSignInFragment)signInFragment);
                        mActivity.requestNetwork(false);
                        // Flag 0 pops every entry above the named sign-in entry and keeps that
                        // entry. The call returns false when no entry has that name, and the stack
                        // is then cleared through goNextFragmentWithClearBackStack.
                        boolean signInFragmentInBackStack = mActivity.getSupportFragmentManager().popBackStackImmediate(WiFiRouterDefaultSignInFragment.class.getName(), 0);
                        if (!signInFragmentInBackStack) {
                            Log.d("AiWizard","signInFragment is not in back stack");
                            mActivity.goNextFragmentWithClearBackStack(null, 1);
                        }
                    } else {
                        // Here a missing sign-in fragment leaves this screen in place, unlike the
                        // discovery path in mCallback.
                        Log.d("AiWizard","signInFragment null");
                    }
                }
            });
        } else {
            // For the other states, a discovery starts once per return from settings; clearing the
            // flag stops later resumes from repeating it.
            if (mFlagCheckSSIDByDiscover) {
                mDeviceDiscoverCommit2 = mDataEngine.simpleDeviceDiscoverInThread();
                mFlagCheckSSIDByDiscover = false;
            }
        }
    }

    /**
     * Stores the network ID of the current Wi-Fi connection in the current QIS profile. A null
     * WifiManager or WifiInfo leaves the profile unchanged.
     */
    private void updateTargetNetworkID() {

        WifiManager wManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wManager != null) {
            WifiInfo wifiInfo = wManager.getConnectionInfo();
            if (wifiInfo != null) {
                int currentNetworkID = wifiInfo.getNetworkId();
                Log.d("AiWizard", "Update target network ID : " + currentNetworkID);
                WiFiRouterUtils.getInstance().getCurrentQISProfile().setTargetNetworkId(currentNetworkID);
            } else {
                Log.d("AiWizard", "wifiInfo null");
            }
        } else {
            Log.d("AiWizard", "wManager null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with addCallback in onResume; while the fragment is paused, engine updates do not
        // reach it.
        mDataEngine.removeCallback(mCallback);
    }

    /**
     * set main toolbar visibility
     */
    @Override
    public void onStart() {
        super.onStart();

        // Hidden because this layout has its own toolbar; onStop shows the main toolbar again.
        mActivity.setMainToolbarVisibled(false);
    }

    /**
     * restore main toolbar visibility
     */
    @Override
    public void onStop() {
        super.onStop();

        mActivity.setMainToolbarVisibled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Engine callback that drives the discovery retry loop. It reads and writes the fragment's
     * pending commit, try counter and activity, and it is attached only while the fragment is
     * resumed.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {

        /**
         * Looks for a discovered device with the target SSID; retries the discovery up to 10 times.
         */
        @Override
        public boolean updateUI(long callbackId) {
            // Only a pending commit whose state is 2 is handled. Setting it to 3 first stops a
            // later updateUI call from handling the same result again.
            if (getDeviceDiscoverCommit() != null
                    && getDeviceDiscoverCommit().state == 2) {
                getDeviceDiscoverCommit().state = 3;

                int matchResult = 0;
                mDiscoverTryCount++;
                Log.d("k99","2 mDiscoverTryCount : " + mDiscoverTryCount);
                // A null step list counts as zero devices found.
                int foundDeviceQuantity = getDeviceDiscoverCommit().steps != null ? getDeviceDiscoverCommit().steps.size() : 0;

                if(foundDeviceQuantity != 0)
                {
                    for (int i = 0; i < foundDeviceQuantity; i++) {
                        // Each step is cast to DUT_PKT_GET_INFO. Null text fields become empty
                        // strings, so neither the logs nor the SSID comparison see null.
                        DUT_PKT_GET_INFO dutInfo = (DUT_PKT_GET_INFO)getDeviceDiscoverCommit().steps.get(i);
                        String dutModelName = dutInfo.ProductID != null ? dutInfo.ProductID : "";
                        String dutSSID = dutInfo.SSID != null ? dutInfo.SSID : "";
                        String dutMac = dutInfo.MacAddress != null ? dutInfo.MacAddress : "";
                        String dutNetMask = dutInfo.NetMask != null ? dutInfo.NetMask : "";
                        long dutIP = dutInfo.IPAddress;
                        // The numeric address is converted only for the log line below.
                        String dutIPStr = DUTUtil.inetNtoA(dutIP);

                        Log.d("k99", "dutInfo.ProductID " + dutModelName);
                        Log.d("k99", "dutInfo.SSID " + dutSSID);
                        Log.d("k99", "dutInfo.MacAddress " + dutMac);
                        Log.d("k99", "dutInfo.NetMask " + dutNetMask);
                        Log.d("k99", "dutInfo.IPAddress " + dutIPStr);

                        // For example, with three discovered devices where the second reports the
                        // target SSID, matchResult becomes 3 and the loop stops, so the third
                        // device is never logged.
                        if (dutSSID.equals(mTargetSSID)) {
                            matchResult = 3;
                            Log.d("k99","2 Same SSID. Check by info server. ");
                            break;
                        }
                    }
                }

                // Cleared before acting, so a finished result is not handled twice and any new
                // discovery started below takes its place.
                setDeviceDiscoverCommit(null);

                if (matchResult == 3) {
                    // Same sign-in return as in onResume, except that a missing sign-in fragment
                    // here also clears the back stack.
                    Fragment signInFragment = mActivity.getSupportFragmentManager().findFragmentByTag(WiFiRouterDefaultSignInFragment.class.getName());
                    if (signInFragment != null) {
                        Log.d("AiWizard","signInFragment not null");
                        mActivity.setNetworkCallback((WiFiRouterDefaultSignInFragment)signInFragment);
                        mActivity.requestNetwork(false);
                        boolean signInFragmentInBackStack = mActivity.getSupportFragmentManager().popBackStackImmediate(WiFiRouterDefaultSignInFragment.class.getName(), 0);
                        if (!signInFragmentInBackStack) {
                            Log.d("AiWizard","signInFragment is not in back stack");
                            mActivity.goNextFragmentWithClearBackStack(null, 1);
                        }
                    } else {
                        Log.d("AiWizard","signInFragment null");
                        mActivity.goNextFragmentWithClearBackStack(null, 1);
                    }
                } else if (mDiscoverTryCount < 10) {
                    mDataEngine.sleepWorker(1000L);
                    setDeviceDiscoverCommit(mDataEngine.simpleDeviceDiscoverInThread());
                } else {
                    // After ten unmatched results, a toast is shown, the activity's network
                    // callback is released and setup is cancelled.
                    Toast.makeText(mActivity, 2132019819, Toast.LENGTH_SHORT).show();
                    mActivity.releaseNetworkCallback();
                    mActivity.cancelSetupProcess();
                }
            }

            return true;
        }
    };

    private ASCommit getDeviceDiscoverCommit(){
        return mDeviceDiscoverCommit2;
    }

    private void setDeviceDiscoverCommit(ASCommit value){
        mDeviceDiscoverCommit2 = value;
    }

}
