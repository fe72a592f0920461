/*
 * Runs the IP-conflict repair step of the router setup wizard. Tapping the button asks the router
 * to fix the conflict and animates a progress bar. The engine callback, registered only between
 * onResume and onPause, watches the two commit fields set here. When the fix succeeds, it waits
 * for the router to restart, then reconnects the phone to the router's Wi-Fi. From there it
 * returns to the default sign-in fragment or, failing that, shows a reconnect guide. When the fix
 * fails, it shows a toast and goes back.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;

public class WiFiRouterIPConflictFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private WiFiRouterMainActivity mActivity;
    private int mSectionNumber;

    private AiHomeEngine mDataEngine;
    private ASDevice mRouter;

    /**
     * Commits returned by the router engine; the callback acts on one when its state equals 2,
     * then sets it to 3 and nulls the field so no later update handles the same result twice.
     */
    private ASCommit mFixIPConflictCommit;
    private ASCommit mWaitRouterReStartCommit;

    private ProgressBar mPB;

    /**
     * Called by the engine on data updates; it ignores dataType and checks both commits on every
     * call, so the restart wait is only started after the fix commit reports back.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long dataType) {
            if(mFixIPConflictCommit != null && mFixIPConflictCommit.state == 2) {
                mFixIPConflictCommit.state = 3;

                // A result of 1 counts as success; any other value takes the failure path.
                if (mFixIPConflictCommit.result == 1) {
                    // The activity's network callback is released before the router restarts; the
                    // commit returned by waitForRouterRestart is then polled by this same callback
                    // further down.
                    mActivity.releaseNetworkCallback();
                    mWaitRouterReStartCommit = mRouter.waitForRouterRestart(35000);
                    //--- wait callback of ASDevice to connect WiFi

                }else{
                    Toast.makeText(mActivity, R.string.wizard_ip_conflict_failed, Toast.LENGTH_SHORT).show();

                    // Back press was disabled in onViewCreated, so it must be re-enabled before
                    // onBackPressed or the call would be blocked.
                    mActivity.setBackPressEnabled(true);
                    mActivity.onBackPressed();
                }

                mFixIPConflictCommit = null;
            }

            if(mWaitRouterReStartCommit != null && mWaitRouterReStartCommit.state == 2) {
                mWaitRouterReStartCommit.state = 3;

                // The click handler leaves the bar climbing toward 84 over 30 s; this finishes it
                // from its current value to 100 over 5 s, for example from 60 up to 100.
                ObjectAnimator a =  ObjectAnimator.ofInt(mPB, "progress", new int[] {mPB.getProgress(), 100});
                a.setDuration(5000);
                a.start();


                connectToPreviousWiFi();

                mWaitRouterReStartCommit = null;
            }

            return true;
        }
    };

    /**
     * Called when the Fragment is attached to its parent Activity.
     *
     * @param context The Activity to which the Fragment has been associated.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Reconnects to the router using the current QIS profile. On Android Q and later it builds a
     * NetworkSpecifier; earlier versions use the profile's saved network id. If the sign-in
     * fragment exists, it becomes the activity's network callback, the network is requested, and
     * the back stack is popped to it. Otherwise the reconnect guide is shown.
     */
    private void connectToPreviousWiFi() {
        Log.d("AiWizard", "WiFiRouterIPConflictFragment - connectToPreviousWiFi()");

        ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
        String bssid = profile.getBssid();
        String ssid = profile.getTargetSsid();
        String password = profile.getDefaultWiFiKey();
        ScanResult scanResult = profile.getScanResult();

        Log.d("AiWizard", "IP Confict bssid : " + bssid);
        Log.d("AiWizard", "IP Confict SSID : " + ssid);
        // Only whether a key exists is logged, as "****", never the key itself.
        Log.d("AiWizard", "IP Confict key : " + (password != null && !password.isEmpty() ? "****" : ""));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // A null scan result counts as not OWE; otherwise OWE is detected by substring in the
            // capabilities string.
            boolean isOWE = (scanResult != null && scanResult.capabilities.contains("OWE"));
            NetworkSpecifier specifier = WiFiRouterUtils.getInstance().tryToConnectToASUSRouter(ssid, bssid, password, isOWE);
            Fragment temp = mActivity.getSupportFragmentManager().findFragmentByTag(WiFiRouterDefaultSignInFragment.class.getName());
            if(temp != null){
                Log.d("AiWizard", "signInFragment not null");
                mActivity.setNetworkCallback((WiFiRouterDefaultSignInFragment) temp);
                mActivity.requestNetwork(specifier, false);
                // With flags 0 this pops entries above the named one and keeps it; it returns
                // false when no entry has that name, and then the fragment is shown after clearing
                // the back stack.
                if(!mActivity.getSupportFragmentManager().popBackStackImmediate(WiFiRouterDefaultSignInFragment.class.getName(), 0)){
                    Log.d("AiWizard", "signInFragment is not in back stack");
                    mActivity.goNextFragmentWithClearBackStack(null, 1);
                }
            }else{
                Log.d("AiWizard", "signInFragment null");
                goGuidePage();
            }
        } else {
            int networkId = profile.getNetworkId();
            Log.d("AiWizard", "IP Confict NetworkID : " + networkId);

            // The pre-Q helper reports success as a boolean; false skips the sign-in lookup and
            // goes straight to the guide page.
            boolean ret = WiFiRouterUtils.getInstance().tryToConnectToASUSRouter(mActivity.getApplicationContext(), networkId);
            Log.d("AiWizard", "tryToConnectToASUSRouter : " + ret);

            if (ret) {
                Fragment temp = mActivity.getSupportFragmentManager().findFragmentByTag(WiFiRouterDefaultSignInFragment.class.getName());
                if(temp != null){
                    Log.d("AiWizard", "signInFragment not null");
                    mActivity.setNetworkCallback((WiFiRouterDefaultSignInFragment) temp);
                    mActivity.requestNetwork(false);
                    if(!mActivity.getSupportFragmentManager().popBackStackImmediate(WiFiRouterDefaultSignInFragment.class.getName(), 0)){
                        Log.d("AiWizard", "signInFragment is not in back stack");
                        mActivity.goNextFragmentWithClearBackStack(null, 1);
                    }
                }else{
                    Log.d("AiWizard", "signInFragment null");
                    goGuidePage();
                }
            }else{
                goGuidePage();
            }
        }
    }

    /**
     * Re-enables back press, since this fragment disabled it, and opens the reconnect guide with
     * section number 3 and the target SSID.
     */
    private void goGuidePage(){
        Log.d("AiWizard", "WiFiRouterIPConflictFragment - goGuidePage()");
        mActivity.setBackPressEnabled(true);
        String ssid = WiFiRouterUtils.getInstance().getCurrentQISProfile().getTargetSsid();
        mActivity.goNextFragment(GuideWiFiReconnectAfterIPConflictFragment.newInstance(3, ssid),
                GuideWiFiReconnectAfterIPConflictFragment.class.getName());
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static WiFiRouterIPConflictFragment newInstance(int sectionNumber) {
        WiFiRouterIPConflictFragment fragment = new WiFiRouterIPConflictFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public WiFiRouterIPConflictFragment() {
    }

    protected void onAttachToContext(Context context) {
        // The host must be a WiFiRouterMainActivity; any other context throws ClassCastException
        // here.
        this.mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only through newInstance; a fragment built with the bare constructor
        // has none, and this call would throw.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View _default = inflater.inflate(R.layout.fragment_wifi_router_ip_conflict, container, false);
        return _default;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the callback is removed, so a commit finishing meanwhile keeps state 2 and
        // is only handled by an update after onResume.
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("AiWizard", "WiFiRouterIPConflictFragment - onViewCreated()");
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        ASDeviceQISProfile currentQISProfile = WiFiRouterUtils.getInstance().getCurrentQISProfile();

        ImageView device = view.findViewById(R.id.deviceIcon);
        int resourceId = 0;
        // Bundle products take a drawable chosen by model, bundle size and variant, with bundle
        // size 1 unless the profile reports a valid count; a resource id of 0 means none was
        // found.
        if (Utils.isZenWiFi(mRouter.modelName) || Utils.isBundlePackedProduct(mRouter.modelName)) {
            //Prepare bundle number to get resource ID
            int bundleSize = 1;
            if(currentQISProfile.isBundleNumValid()){
                bundleSize = currentQISProfile.getBundleNum();
            }
            resourceId = Utils.getBundlePackedDrawableId(mRouter.modelName,
                    bundleSize, mRouter.modelVariant);

            if (resourceId != 0) {
                device.setImageResource(resourceId);
            }
        }

        // Falls back to the profile's bitmap when no bundle drawable was set, and leaves the
        // layout's default image if that is null too.
        if(resourceId == 0){
            Bitmap bitmap = currentQISProfile.getBitmap();
            if(bitmap != null){
                device.setImageBitmap(bitmap);
            }
        }

        mPB = view.findViewById(R.id.pb);
        // The range 0 to 100 matches the animation targets of 84 on click and 100 after restart.
        mPB.setProgress(0);
        mPB.setMax(100);

        Button fixIP = view.findViewById(R.id.btn_go);
        fixIP.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The button is disabled after one click, so only one fix commit is started; the
                // callback picks up its result.
                mFixIPConflictCommit = mRouter.fixIPConflict();

                mPB.setVisibility(View.VISIBLE);
                ObjectAnimator a =  ObjectAnimator.ofInt(mPB, "progress", new int[] {mPB.getProgress(), 84});
                a.setDuration(30000);
                a.start();

                v.setEnabled(false);
            }
        });


        // Back press stays disabled while the repair runs; only the failure path and goGuidePage
        // turn it back on.
        mActivity.setBackPressEnabled(false);
    }
}
