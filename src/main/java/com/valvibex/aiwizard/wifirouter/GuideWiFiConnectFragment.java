/*
 * Guides the user to join a target Wi-Fi network during router setup, then confirms that the phone
 * actually joined it. The section number given at creation selects the behaviour: sections 0, 1
 * and 3 show a nested toolbar with their own back handling, section 0 also shows a title and a
 * feedback link, and sections 2 and 3 verify the connection. After the user returns from system
 * Wi-Fi settings, onActivityResult sets a flag and onResume checks the current SSID; if it does
 * not match, an engine device discovery is started and its results, delivered through
 * mCallback.updateUI, are matched against the target SSID. Discovery is retried until
 * mDiscoverTryCount reaches ten, after which section 2 moves on to the final page and section 3
 * cancels setup.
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
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.ConnectivityUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtil;
import com.valvibex.DUTUtil.DUT_PKT_GET_INFO;
import com.valvibex.aiwizard.QISBaseActivity;

public class GuideWiFiConnectFragment extends Fragment {
	 /** The fragment argument representing the section number for a fragment. */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Bundle key for the SSID the user must join; it is written by newInstance and read back in
     * onCreate.
     */
    private static final String ARG_TARGET_SSID = "target_ssid";

    /**
     * Host activity, set in onAttachToContext and cleared in onDetach; every navigation call in
     * this fragment goes through it.
     */
    private QISBaseActivity mActivity;

    private AiHomeEngine mDataEngine;
    /**
     * Discovery run used by section 2; its results lead to the optimizing page or, after ten
     * misses, the final page.
     */
    private ASCommit mDeviceDiscoverCommit;
    /**
     * Discovery run used by section 3; its results lead back to the default sign-in page or, after
     * ten misses, cancel setup.
     */
    private ASCommit mDeviceDiscoverCommit2;

    private TextView mMainMsg;

    private int mSectionNumber;
    /**
     * Finished discoveries since the last return from Wi-Fi settings, shared by both commits and
     * compared against the limit of ten.
     */
    private int mDiscoverTryCount;

    /**
     * Set when returning from Wi-Fi settings and cleared by onResume once it starts a discovery,
     * so a later resume without a fresh settings visit does not start another one.
     */
    private boolean mFlagCheckSSIDByDiscover = false;

    private String mTargetSSID;

    /**
     * Returns a status code: 0 when Wi-Fi is off, 1 when the active transport is not Wi-Fi, 2 when
     * the SSID cannot be checked or does not match, and 3 when connected to mTargetSSID. Callers
     * only test for 3, so every other code is treated as not yet connected.
     */
    private int checkWiFiState(){
        Context context = mActivity.getApplicationContext();

        // Check WiFi function enabled or not
        if (!ConnectivityUtils.isWifiEnabled(context)){
            Log.d("k99","Error : "+getString(R.string.add_other_lyra_connection_info_disable));
            return 0;
        }

        // Check WiFi is connected or not
        if (!ConnectivityUtils.isOnWifiTransport(context)){
            Log.d("k99","Error : "+getString(R.string.add_other_lyra_connection_info_no));
            return 1;
        }

        boolean checkLocation = true;
        boolean checkGps = false;
        // From Android M on, reading the SSID needs fine location permission and an enabled GPS
        // provider; on older versions both flags end up true and only the SSID decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocation = (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            Log.d("k99", "WiFi guide page has permission : " + checkLocation);

            // Check GPS
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // With no LocationManager, checkGps stays false, so the method returns 2 even when
            // permission is granted.
            if (manager != null) {
                checkGps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }

            Log.d("k99", "GPS enabled : " + checkGps);
        } else {
            checkGps = true;
        }

        // We can't check SSID if not get GPS.
        if (!(checkLocation && checkGps)){
            Log.d("k99","Error : No permission to check.");
            return 2;
        }

        // Check SSID
        if (ConnectivityUtils.isConnectedToSsid(context, mTargetSSID)) {
            Log.d("k99","Same SSID : "+mTargetSSID);
            return 3;
        }

        Log.d("k99","Error : "+getString(R.string.add_other_lyra_connection_info_wrong));
        // Uses the same code as the no-permission case, so a wrong network and an unverifiable one
        // are handled identically by callers.
        return 2;
    }

    /**
     * Arguments are stored in a Bundle so they survive the fragment being re-created; onCreate
     * reads them back.
     */
    public static GuideWiFiConnectFragment newInstance(int sectionNumber, String targetSsid) {
        GuideWiFiConnectFragment fragment = new GuideWiFiConnectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_TARGET_SSID, targetSsid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the network ID of the current Wi-Fi connection in the current QIS profile. It is
     * called only after the SSID matched, so the stored ID belongs to the target network. If the
     * WifiManager or WifiInfo is null, the profile is left unchanged.
     */
    private void updateTargetNetworkID(){
        Context cxt = mActivity.getApplicationContext();
        WifiManager wManager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
        if(wManager!=null) {
            WifiInfo wifiInfo = wManager.getConnectionInfo();
            if (wifiInfo != null) {
                int targetID = wifiInfo.getNetworkId();
                Log.d("AiWizard", "Update target network ID : " + targetID);
                WiFiRouterUtils.getInstance().getCurrentQISProfile().setTargetNetworkId(targetID);
            } else {
                Log.d("AiWizard", "wifiInfo null");
            }
        } else {
            Log.d("AiWizard", "wManager null");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("k99", "Wifi request code : " + requestCode);

        if(mActivity instanceof WiFiRouterMainActivity) {
            // Sections 0 and 1 do not verify the connection: returning from settings exits the
            // guide the same way as the toolbar back button.
            if (mSectionNumber == 0 || mSectionNumber == 1) {
                if (((WiFiRouterMainActivity) mActivity).isZenWiFiCD6) {
                    ((WiFiRouterMainActivity) mActivity).releaseNetworkCallback();
                    ((WiFiRouterMainActivity) mActivity).cancelSetupProcess();
                } else {
                    mActivity.goNextFragmentWithClearBackStack(null, 1);
                }
            } else if (mSectionNumber == 2) {
                // Resetting the count gives each visit to Wi-Fi settings a fresh budget of ten
                // discoveries.
                mDiscoverTryCount = 0;
                mFlagCheckSSIDByDiscover = true;
                Log.d("k99", "2 mFlagCheckSSIDByDiscover set true");
            } else {
                mDiscoverTryCount = 0;
                mFlagCheckSSIDByDiscover = true;
                Log.d("k99", "3 mFlagCheckSSIDByDiscover set true");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both attach paths funnel into onAttachToContext so mActivity is assigned on every API
        // level.
        onAttachToContext(context);
    }

    protected void onAttachToContext(Context context) {
        // The cast assumes the host is a QISBaseActivity; any other host throws ClassCastException
        // here.
        mActivity = (QISBaseActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is assumed non-null, which holds when the fragment is built through
        // newInstance.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // Falls back to a fixed default SSID when the key is missing from the arguments.
        mTargetSSID = getArguments().getString(ARG_TARGET_SSID, "ASUS");

        mDataEngine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide_wifi_connection, container, false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Restores the main toolbar that onViewCreated hid for the same three sections.
        if(mActivity instanceof WiFiRouterMainActivity) {
            if (mSectionNumber == 0 || mSectionNumber == 1 || mSectionNumber == 3) {
                mActivity.setMainToolbarVisibled(true);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops discovery results from being handled while the fragment is paused; onResume
        // registers the callback again for sections 2 and 3.
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        // The check runs on every resume, so a user who joined the target network without using
        // the settings button still advances on the next resume.
        super.onResume();
        if(mActivity instanceof WiFiRouterMainActivity) {
            if (mSectionNumber == 2) {
                mDataEngine.addCallback(mCallback);

                int result = checkWiFiState();
                // Code 3 means the phone is already on the target SSID, so no discovery is needed.
                if (result == 3) {
                    updateTargetNetworkID();
                    mActivity.goNextFragment(WiFiRouterOptimizingFragment.newInstance(1), WiFiRouterOptimizingFragment.class.getName());
                } else if (mFlagCheckSSIDByDiscover) {
                    mDeviceDiscoverCommit = mDataEngine.startDeviceDiscover();
                    mFlagCheckSSIDByDiscover = false;
                }
            } else if (mSectionNumber == 3) {
                mDataEngine.addCallback(mCallback);

                int result = checkWiFiState();
                if (result == 3) {
                    // The sign-in fragment is looked up by its class-name tag; if it is not in the
                    // fragment manager, nothing happens and the user stays on this page.
                    Fragment signInFragment = mActivity.getSupportFragmentManager().findFragmentByTag(WiFiRouterDefaultSignInFragment.class.getName());
                    if (signInFragment != null) {
                        ((WiFiRouterMainActivity) mActivity).setNetworkCallback((WiFiRouterDefaultSignInFragment) signInFragment);
                        ((WiFiRouterMainActivity) mActivity).requestNetwork(false);

                        // The network callback is handed to the sign-in fragment and the network
                        // request is issued before the back stack is cleared to that fragment.
                        mActivity.goNextFragmentWithClearBackStack(WiFiRouterDefaultSignInFragment.class.getName(), 0);
                    }
                } else if (mFlagCheckSSIDByDiscover) {
                    mDeviceDiscoverCommit2 = mDataEngine.startDeviceDiscover();
                    mFlagCheckSSIDByDiscover = false;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(mActivity instanceof WiFiRouterMainActivity) {
            // These sections use their own nested toolbar and hide the activity's main toolbar,
            // which onDestroyView shows again.
            if (mSectionNumber == 0 || mSectionNumber == 1 || mSectionNumber == 3) {
                Toolbar toolbar = view.findViewById(R.id.nested_toolbar);
                toolbar.setTitle(R.string.prelink_setup_guide);
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sections 0 and 1 leave the guide exactly as onActivityResult does;
                        // section 3 returns to the welcome page instead.
                        if (mSectionNumber == 0 || mSectionNumber == 1) {
                            if (((WiFiRouterMainActivity) mActivity).isZenWiFiCD6) {
                                ((WiFiRouterMainActivity) mActivity).releaseNetworkCallback();
                                ((WiFiRouterMainActivity) mActivity).cancelSetupProcess();
                            } else {
                                mActivity.goNextFragmentWithClearBackStack(null, 1);
                            }
                        } else {
                            mActivity.goNextFragmentWithClearBackStack(WiFiRouterWelcomeFragment.class.getName(), 0);
                        }
                    }
                });
                toolbar.setVisibility(View.VISIBLE);

                mActivity.setMainToolbarVisibled(false);
            }
        }

        TextView ssidText = view.findViewById(R.id.wifi_name);
        ssidText.setText(mTargetSSID);

        Button goBtn = view.findViewById(R.id.go_btn);
        goBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("AiWizard", "GuideWiFiConnectFragment click");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Log.i("AiWizard", "GuideWiFiConnectFragment Settings.Panel.ACTION_WIFI");
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // Request code 3001 is not checked on return; coming back from this activity
                    // is what triggers the connection check.
                    startActivityForResult(intent, 3001);
                } else {
                    Log.i("AiWizard", "GuideWiFiConnectFragment Settings.ACTION_WIFI_SETTINGS");
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intent, 3001);
                }
            }
        });

        mMainMsg = view.findViewById(R.id.main_msg);
        // The title line is shown only for section 0.
        if (mSectionNumber == 0) {
            mMainMsg.setVisibility(View.VISIBLE);
            mMainMsg.setText(R.string.prelink_guide_no_device_found_title);
        } else {
            mMainMsg.setVisibility(View.GONE);
        }

        // The three guide rows share one layout with icon and message views, so each row is filled
        // the same way with its own icon and text.
        View msg1 = view.findViewById(R.id.msg1);
        ImageView msg1Icon = msg1.findViewById(R.id.icon);
        msg1Icon.setImageResource(R.drawable.settings_icon);
        TextView msg1Text = msg1.findViewById(R.id.message);
        msg1Text.setText(getString(R.string.connected_wifi_guide_1));

        View msg2 = view.findViewById(R.id.msg2);
        ImageView msg2Icon = msg2.findViewById(R.id.icon);
        msg2Icon.setImageResource(R.drawable.wifi_icon);
        TextView msg2Text = msg2.findViewById(R.id.message);
        msg2Text.setText(getString(R.string.connected_wifi_guide_2));

        View msg3 = view.findViewById(R.id.msg3);
        ImageView msg3Icon = msg3.findViewById(R.id.icon);
        msg3Icon.setImageResource(R.drawable.default_router_icon_s);
        TextView msg3Text = msg3.findViewById(R.id.message);
        msg3Text.setText(getString(R.string.connected_wifi_guide_3));

        TextView feedbackBtn = view.findViewById(R.id.feedback_toggle);
        // The feedback link exists only on section 0; in other sections it keeps its layout
        // visibility and has no click handler.
        if (this.mSectionNumber == 0) {
            feedbackBtn.setVisibility(View.VISIBLE);
            feedbackBtn.setOnClickListener(v -> {
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                String eulaTag = "feedback_eula_fragment_tag";
                Fragment eulaFragment = mActivity.getSupportFragmentManager().findFragmentByTag(eulaTag);

                // Any dialog already shown under this tag is removed first, so repeated taps do
                // not stack several EULA dialogs.
                if (eulaFragment != null) {
                    ft.remove(eulaFragment);
                }

                // Create and show the dialog.
                ft.addToBackStack((String) null);
                // The dialog is shown through the same transaction that removed the old one and
                // added the back-stack entry.
                FeedbackEULADialog feedbackDiaglogFragment = FeedbackEULADialog.newInstance();
                // Called only when the user agreed to the feedback EULA
                feedbackDiaglogFragment.setCallback(() -> {
                    Fragment fragment = FeedbackFragment.newInstance();
                    Bundle bundle = new Bundle();
                    // These flags tell the feedback page it was opened from the setup flow without
                    // a device connection.
                    bundle.putBoolean("FB_FROM_QIS", true);
                    bundle.putBoolean("FB_DUT_CONNECT", false);
                    fragment.setArguments(bundle);
                    mActivity.goNextFragment(fragment, "FeedbackFragment");
                });
                feedbackDiaglogFragment.show(ft, eulaTag);
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * The engine calls updateUI repeatedly; on each call both commits are checked, and a commit is
     * handled only when its state is 2. Setting it to 3 right away ensures every finished
     * discovery is processed once.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback(){

        @Override
        public boolean updateUI(long l) {
            // status 2: discovery finished, 3: result handled
            if(mDeviceDiscoverCommit != null && mDeviceDiscoverCommit.state == 2) {
                mDeviceDiscoverCommit.state = 3;
                // Every finished discovery, found or not, counts toward the limit of ten.
                mDiscoverTryCount ++;
                Log.d("k99","mDiscoverTryCount : "+mDiscoverTryCount);

                boolean foundSameSSID = false;
                int size = 0;
                // A null or empty step list leaves foundSameSSID false, which leads to a retry or
                // the give-up path.
                if(mDeviceDiscoverCommit.steps!=null){
                    size = mDeviceDiscoverCommit.steps.size();
                }

                if(size!=0){
                    for(int i=0;i<size;i++){
                        // Each step is cast to DUT_PKT_GET_INFO; its string fields are replaced
                        // with empty strings when null so the logging and the comparison below
                        // cannot throw.
                        DUT_PKT_GET_INFO dutInfo = (DUT_PKT_GET_INFO) mDeviceDiscoverCommit.steps.get(i);
                        String productID = (dutInfo.ProductID != null) ? dutInfo.ProductID : "";
                        String tempSsid = (dutInfo.SSID != null) ? dutInfo.SSID : "";
                        String macAddress = (dutInfo.MacAddress != null) ? dutInfo.MacAddress : "";
                        String netMask = (dutInfo.NetMask != null) ? dutInfo.NetMask : "";
                        long ipAddr = dutInfo.IPAddress;
                        Log.d("k99","dutInfo.ProductID "+productID);
                        Log.d("k99","dutInfo.SSID "+tempSsid);
                        Log.d("k99","dutInfo.MacAddress "+macAddress);
                        Log.d("k99","dutInfo.NetMask "+netMask);
                        Log.d("k99","dutInfo.IPAddress "+DUTUtil.inetNtoA(ipAddr));

                        // The comparison is exact and case-sensitive, and the first matching
                        // device ends the loop.
                        if(tempSsid.equals(mTargetSSID)){
                            foundSameSSID = true;
                            Log.d("k99","Same SSID. Check by info server. ");
                            break;
                        }
                    }
                }

                mDeviceDiscoderFinish(foundSameSSID);
            }

            // Same handling as above for the section 3 discovery, ending in
            // mDeviceDiscoderFinish2.
            if(mDeviceDiscoverCommit2 != null && mDeviceDiscoverCommit2.state == 2) {
                mDeviceDiscoverCommit2.state = 3;
                mDiscoverTryCount ++;
                Log.d("k99","2 mDiscoverTryCount : "+mDiscoverTryCount);

                boolean foundSameSSID = false;
                int size = 0;
                if(mDeviceDiscoverCommit2.steps!=null){
                    size = mDeviceDiscoverCommit2.steps.size();
                }

                if(size!=0){
                    for(int i=0;i<size;i++){
                        DUT_PKT_GET_INFO dutInfo = (DUT_PKT_GET_INFO) mDeviceDiscoverCommit2.steps.get(i);
                        String productID = (dutInfo.ProductID != null) ? dutInfo.ProductID : "";
                        String tempSsid = (dutInfo.SSID != null) ? dutInfo.SSID : "";
                        String macAddress = (dutInfo.MacAddress != null) ? dutInfo.MacAddress : "";
                        String netMask = (dutInfo.NetMask != null) ? dutInfo.NetMask : "";
                        long ipAddr = dutInfo.IPAddress;
                        Log.d("k99","dutInfo.ProductID "+productID);
                        Log.d("k99","dutInfo.SSID "+tempSsid);
                        Log.d("k99","dutInfo.MacAddress "+macAddress);
                        Log.d("k99","dutInfo.NetMask "+netMask);
                        Log.d("k99","dutInfo.IPAddress "+ DUTUtil.inetNtoA(ipAddr));

                        if(tempSsid.equals(mTargetSSID)){
                            foundSameSSID = true;
                            Log.d("k99","2 Same SSID. Check by info server. ");
                            break;
                        }
                    }
                }

                mDeviceDiscoderFinish2(foundSameSSID);
            }

            return true;
        }

    };

    /**
     * Clears the commit first so updateUI cannot handle it again; a retry installs a new commit.
     * Example: a miss after the first discovery leaves the count at 1, which is below 10, so
     * discovery restarts; the tenth miss brings the count to 10 and the flow moves to the final
     * page with argument 0.
     */
    private void mDeviceDiscoderFinish(boolean foundSSID){
        mDeviceDiscoverCommit = null ;

        if(foundSSID){
            // On a match the network ID is recorded before navigating, just as onResume does when
            // the SSID check succeeds.
            updateTargetNetworkID();
            mActivity.goNextFragment(WiFiRouterOptimizingFragment.newInstance(1), WiFiRouterOptimizingFragment.class.getName());
		} else {
			if(mDiscoverTryCount < 10){
                mDeviceDiscoverCommit = mDataEngine.startDeviceDiscover();
			}else{
                Log.d("k99","Go next anyway!");
                mActivity.goNextFragment(WiFiRouterFinalFragment.newInstance(0), WiFiRouterFinalFragment.class.getName());
            }
		}
	}

    /**
     * Section 3 counterpart: a match returns to the default sign-in page the same way onResume
     * does, and ten misses show a failure toast and cancel setup.
     */
    private void mDeviceDiscoderFinish2(boolean foundSSID){
        mDeviceDiscoverCommit2 = null ;

        if(foundSSID){
            Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(WiFiRouterDefaultSignInFragment.class.getName());
            // If the sign-in fragment is gone, a match does nothing and no new discovery is
            // started, so the page waits for the next resume.
            if(fragment != null) {
                ((WiFiRouterMainActivity) mActivity).setNetworkCallback((WiFiRouterDefaultSignInFragment) fragment);
                ((WiFiRouterMainActivity) mActivity).requestNetwork(false);


                mActivity.goNextFragmentWithClearBackStack(WiFiRouterDefaultSignInFragment.class.getName(), 0);
            }
        } else {
            if(mDiscoverTryCount < 10){
                mDeviceDiscoverCommit2 = mDataEngine.startDeviceDiscover();
            }else{
                // The instanceof guard keeps the WiFiRouterMainActivity casts below from running
                // against another host.
                if(mActivity instanceof WiFiRouterMainActivity) {
                    Toast.makeText(mActivity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    ((WiFiRouterMainActivity) mActivity).releaseNetworkCallback();
                    ((WiFiRouterMainActivity) mActivity).cancelSetupProcess();
                }
            }
        }
    }
}
