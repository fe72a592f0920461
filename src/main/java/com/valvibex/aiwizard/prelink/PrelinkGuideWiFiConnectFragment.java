/*
 * Shows a three-step guide for joining the target Wi-Fi network and polls the connection until the
 * phone is on that SSID. onCreate reads the section number and the engine, onCreateView reads the
 * target SSID from the host activity and wires the buttons, and onResume/onPause start and stop
 * the polling on the engine's handler. A match, or a return from the Wi-Fi settings screen, sends
 * section 1 to the optimizing page and any other section to finishSetup. The next button instead
 * shows the EULA dialog and, once its callback fires, opens the feedback page.
 */
package com.valvibex.aiwizard.prelink;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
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

import androidx.fragment.app.Fragment;

import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.ConnectivityUtils;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizardlibrary.R;

public class PrelinkGuideWiFiConnectFragment extends Fragment {
    /**
     * Bundle key for the section number; a value of 1 routes to PrelinkOptimizingFragment and any
     * other value ends setup.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private PrelinkMainActivity mActivity;
    private AiHomeEngine mDataEngine;

    private int mSectionNumber;
    /**
     * Taken from the host's "wifiName" setup data when the view is built; it must not be null,
     * since onCreateView calls isEmpty on it and the poll compares against it.
     */
    private String mTargetSSID;

    // Polls the Wi-Fi state and moves on once the phone is connected to the target SSID.
    private Runnable mDetectWiFiRunnable = new Runnable() {
        @Override
        public void run() {
            // Relies on mActivity being set; the poll is queued only between onResume and onPause,
            // while the fragment is attached.
            Context context = mActivity.getApplicationContext();

            if (!ConnectivityUtils.isWifiEnabled(context)) {
                Log.d("k99", "Error : "+getString(R.string.setup_err_wifi_not_enabled));
            } else if (!ConnectivityUtils.isOnWifiTransport(context)) {
                Log.d("k99", "Error : "+getString(R.string.setup_err_wifi_not_connected));
            } else {
                boolean hasPermission = mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                Log.d("k99", "WiFi guide page has permission : " + hasPermission);

                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                boolean enabled = false;

                if (locationManager != null) {
                    enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }

                Log.d("k99", "GPS enabled : " + enabled);

                // Both the fine-location grant and an enabled GPS provider are needed before the
                // SSID is compared; otherwise the miss is only logged and the next poll retries.
                if (!hasPermission || !enabled) {
                    Log.d("k99", "Error : "+getString(R.string.setup_err_location_not_enabled));
                } else if (ConnectivityUtils.isConnectedToSsid(context, mTargetSSID)) {
                    Log.d("k99", "Same SSID : "+ mTargetSSID);
                    // Section 1 continues to the optimizing page with section 1; any other section
                    // finishes setup directly.
                    if (mSectionNumber == 1) {
                        mActivity.goNextFragment(PrelinkOptimizingFragment.newInstance(1), PrelinkOptimizingFragment.class.getName());
                    } else {
                        mActivity.finishSetup();
                    }
                }
            }

            // Re-posts itself every 2000 ms whatever the outcome, even after navigating, so
            // polling only ends when onPause removes it.
            mDataEngine.handler.postDelayed(mDetectWiFiRunnable, 2000);
        }
    };

    /**
     * The host context is cast to PrelinkMainActivity, so attaching to any other activity throws
     * ClassCastException.
     */
    @TargetApi(Build.VERSION_CODES.M)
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
     * The section number travels in the arguments bundle so onCreate can read it back after
     * re-creation; onCreate expects these arguments to exist.
     */
    public static PrelinkGuideWiFiConnectFragment newInstance(int sectionNumber) {
        PrelinkGuideWiFiConnectFragment fragment = new PrelinkGuideWiFiConnectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("k99", "Wifi request code : "+requestCode);

        // Any return from the settings screen advances with the same routing as a successful poll,
        // without checking the request code or result code.
        if (mSectionNumber == 1) {
            mActivity.goNextFragment(PrelinkOptimizingFragment.newInstance(1), PrelinkOptimizingFragment.class.getName());
        } else {
            mActivity.finishSetup();
        }
    }

    protected void onAttachToContext(Context context) {
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments() returns null for an instance built without newInstance, and this getInt
        // call would then throw.
        mSectionNumber = args.getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prelink_guidewificonnect, container, false);

        mTargetSSID = mActivity.getSetupData("wifiName");

        TextView tvSSID = rootView.findViewById(R.id.tv_ssid);
        // When the SSID is empty the layout's own text stays in the view.
        if (!mTargetSSID.isEmpty()) {
            tvSSID.setText(mTargetSSID);
        }

        Button btnSettingsWiFi = rootView.findViewById(R.id.btn_settings_wifi);
        btnSettingsWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("AiWizard", "PrelinkGuideWiFiConnectFragment click");
                if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                    Log.i("AiWizard", "PrelinkGuideWiFiConnectFragment Settings.Panel.ACTION_WIFI");
                    // Launches the system Wi-Fi settings with request code 3001; the result lands
                    // in onActivityResult.
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 3001);
                } else {
                    Log.i("AiWizard", "PrelinkGuideWiFiConnectFragment Settings.ACTION_WIFI_SETTINGS");
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 3001);
                }
            }
        });

        View connectItem = rootView.findViewById(R.id.item_connect);
        TextView connectItemTitle = connectItem.findViewById(R.id.title);
        connectItemTitle.setText("1.");
        ImageView connectItemIcon = connectItem.findViewById(R.id.icon);
        connectItemIcon.setImageResource(R.drawable.ic_setup_connect);
        TextView connectItemTipMsg = connectItem.findViewById(R.id.tip_msg);
        // The "%@" placeholder in the string resource is replaced with the app name; the third
        // step does the same.
        connectItemTipMsg.setText(getString(R.string.setup_guide_wifi_connect1).replace("%@", AppUtil.getAppName(getContext())));

        View createItem = rootView.findViewById(R.id.item_create);
        TextView createItemTitle = createItem.findViewById(R.id.title);
        createItemTitle.setText("2.");
        ImageView createItemIcon = createItem.findViewById(R.id.icon);
        createItemIcon.setImageResource(R.drawable.ic_setup_create);
        TextView createItemTipMsg = createItem.findViewById(R.id.tip_msg);
        createItemTipMsg.setText(R.string.setup_guide_wifi_connect2);

        View openItem = rootView.findViewById(R.id.item_open);
        TextView openItemTitle = openItem.findViewById(R.id.title);
        openItemTitle.setText("3.");
        ImageView openItemIcon = openItem.findViewById(R.id.icon);
        openItemIcon.setImageResource(R.drawable.ic_setup_open);
        TextView openItemTipMsg = openItem.findViewById(R.id.tip_msg);
        openItemTipMsg.setText(getString(R.string.setup_guide_wifi_connect3).replace("%@", AppUtil.getAppName(getContext())));

        var nextButton = (Button)rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> {
            var eulaDlg = FeedbackEULADialog.newInstance();

            AppUtil.showDialogOnce(requireActivity(), eulaDlg);

            // The callback is set after the dialog is handed to showDialogOnce, so it only takes
            // effect for callbacks fired after this point.
            eulaDlg.setCallback(() -> {
                var fbFragment = FeedbackFragment.newInstance();
                Bundle b = new Bundle();
                // Marks the feedback page as opened from this setup flow.
                b.putBoolean("FB_FROM_QIS", true);
                fbFragment.setArguments(b);
                mActivity.goNextFragment(fbFragment, "FeedbackFragment");
            });
        });

        EdgeToEdgeUtils.applyBottomInsetMargin(nextButton);

        return rootView;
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
        // Cleared so no reference to the activity outlives attachment; a poll still queued after
        // this would dereference null.
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes any pending poll so the runnable stops while the page is not in the foreground.
        mDataEngine.handler.removeCallbacks(mDetectWiFiRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first check runs 1000 ms after resuming, and each later check follows 2000 ms after
        // the previous one.
        mDataEngine.handler.postDelayed(mDetectWiFiRunnable, 1000);
    }
}
