package com.valvibex.aiwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.dialog.AuthNoticeDialog;
import com.teltario.aihome.gamemode.ConnectedGuideFragment;
import com.teltario.aihome.settings.WiredWiFiSetupFragment;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.util.WiFiUtils;
import com.teltario.engine.ASAmeshScanResult;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;
import com.valvibex.DUTUtil.DUTUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AmeshSearchFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String TAG = "AmeshSearchFragment";

    private AiHomeEngine dataEngine = null;

    private ASCommit mGetTriggerCommit = null;
    private ASCommit mGetInfoCommit = null;
    private MyAdapter adapter = null;
    private ListView listView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    private String currentWifiBSSID = "";
    private TextView debugTextView = null;
    private Button searchButton = null;
    private ProgressBar progressBar = null;

    private ProgressDialog mProgressDlg = null;

    private Context mContext;

    private AlertDialog mSearchDialog = null;


    private Handler timerHandler = null;
    private long timerInterval = 1 * 1000;
    private long timerCount = 0;

    private int mCurrentNetworkID = -1;

    private ASCommit mGetWirelessConfigCommit;
    private ASCommit mSleepWorkerCommit;
    private JSONObject mDesireWirelessConfig;
    private boolean mIsInChangeAuthProcess = false;
    private String mNoticeAuthText = "";

    private String currentSsid = "";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AmeshSearchFragment newInstance(int sectionNumber) {
        AmeshSearchFragment fragment = new AmeshSearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("k99", "Fragment request code : " + requestCode);

        // A result of OK from request 1010 finishes the host with OK. Any other result searches
        // again.
        if(requestCode == 1010){
            if(resultCode == Activity.RESULT_OK) {
                if (this.getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }else{
                startSearching();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mContext = this.getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_amesh_search, container, false);

        dataEngine = AiHomeEngine.getInstance();
        currentSsid = dataEngine.currentDevice.ssid;

        debugTextView = rootView.findViewById(R.id.debugTextView);
        String appVersion = dataEngine.appVersion;
        String libVersion = DUTUtil.libVersionText();
        debugTextView.setText(appVersion + " " + libVersion);
        debugTextView.setVisibility(View.GONE);


        searchButton = rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });


        progressBar = rootView.findViewById(R.id.progressBar1);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.INVISIBLE);


        WifiManager wifimanager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The BSSID is trimmed and upper-cased, and stays "" when none is available.
        if (wifimanager != null && wifimanager.getConnectionInfo().getBSSID() != null) {
            currentWifiBSSID = wifimanager.getConnectionInfo().getBSSID().trim().toUpperCase();
        }else{
            currentWifiBSSID = "";
        }


        adapter = new MyAdapter(getActivity());
        listView = rootView.findViewById(R.id.deviceListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);


        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(0xFF0F9D58, 0xFFDB4437, 0xFF4285F4, 0xFFF4B400);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        startSearching();
                    }
                }
        );
        // The spinner starts on, even before the first search runs.
        swipeRefreshLayout.setRefreshing(true);

        AiHomeEngine engine = dataEngine;
        // A network id is kept only for local connections. Remote connections pass -1 on to the
        // next screen.
        if(!engine.currentDevice.isRemote){
            mCurrentNetworkID = engine.networkId;
        }else{
            mCurrentNetworkID = -1;
        }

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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        timerPowerOff();
        dataEngine.removeCallback(callback);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The callback and timer run only between onResume and onPause, so no polling or UI
        // updates happen while paused.
        dataEngine.addCallback(callback);

        checkRequirement();


        timerPowerOn();
    }

    @Override
    public void onStart() {

        super.onStart();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) return;

        activity.getSupportActionBar().setTitle(getString(R.string.aiwizard_nav_back_title));
    }

    @Override
    public void onStop() {

        super.onStop();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) return;

        activity.getSupportActionBar().setTitle("");
    }

    public void showChangeAuthDialog(){
        ASLog.info(TAG, "showChangeAuthDialog");

        // The same tag is used in show below, so a dialog that is already shown is not opened
        // twice.
        if(getActivity().getSupportFragmentManager().findFragmentByTag("wpa3_from_Onboarding") != null){
            // It has been shown. Do not show again
            return;
        }

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        AuthNoticeDialog authNoticeDialog = AuthNoticeDialog.newInstance();

        Bundle bundle = new Bundle();
        bundle.putString("notice_text", mNoticeAuthText);

        authNoticeDialog.setArguments(bundle);

        authNoticeDialog.show(transaction, "wpa3_from_Onboarding");

        authNoticeDialog.setCallback(new AuthNoticeDialog.Callback() {
            @Override
            public void onFinish(int button) {

                // Only the second button applies the change. Any other button closes the dialog
                // without changing anything, and the selected node stays set.
                if(button == AuthNoticeDialog.secondResult)
                {
                    try {
                        // show progress dialog
                        showProgressDlg();
                        mIsInChangeAuthProcess = true;


                        Log.d(TAG, "mDesireWirelessConfig:" + mDesireWirelessConfig);
                        dataEngine.currentDevice.setWirelessConfig(mDesireWirelessConfig);
                        dataEngine.currentDevice.setWlanAuthGroup(null);
                        // Waits 10 s before the sleep worker reports, and its completion drives
                        // the move to the next screen in the callback.
                        mSleepWorkerCommit = dataEngine.currentDevice.sleep((long) 10 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void showSearchDialog() { // show search dialog
        // Only one search dialog at a time. Every close path (refresh, cancel button, back) nulls
        // the field so it can open again.
        if(mSearchDialog != null && mSearchDialog.isShowing()){
            return;
        }

        String title = getString(R.string.aiwizard_plzwarn);

        StringBuilder message = new StringBuilder();
        message.append(getString(R.string.hh_ssn_tip_plug_in_device));
        message.append("\n");
        message.append("1. ");
        message.append(getString(R.string.hh_ssn_tip_desc_plug_in_new_node));
        message.append("\n");
        message.append("2. ");
        message.append(getString(R.string.hh_ssn_tip_desc_wait_detecting_node));
        message.append("\n");
        message.append("3. ");
        message.append(getString(R.string.hh_ssn_tip_desc_check_node_status_after_adding));
        message.append("\n");

        ASDevice currentDevice = dataEngine.currentDevice;

        // Equivalent to meshMode == 0 or non-empty setup info. Only then are both empty-search
        // tips listed; otherwise the second tip alone is shown as item 4.
        if (currentDevice.meshMode == 0 || (currentDevice.meshMode != 0 && !currentDevice.wirelessConfig.isEmpty())) {
            message.append("4. ");
            message.append(getString(R.string.device_onboarding_tip_search_empty_desc1));
            message.append("\n");
            message.append("5. ");
            message.append(getString(R.string.device_onboarding_tip_search_empty_desc2));
            message.append("\n");
        } else {
            message.append("4. ");
            message.append(getString(R.string.device_onboarding_tip_search_empty_desc2));
            message.append("\n");
        }


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message.toString());
        dialogBuilder.setCancelable(true);

        dialogBuilder.setPositiveButton(R.string.aiwizard_menu_refresh, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSearchDialog = null;
                startSearching();
            }
        });

        dialogBuilder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSearchDialog = null;
            }
        });

        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mSearchDialog = null;
            }
        });


        mSearchDialog = dialogBuilder.create();
        mSearchDialog.show();

    }

    public void startSearching() {
        ASLog.info(TAG, "startSearching");

        swipeRefreshLayout.setRefreshing(true);
        listView.setEnabled(false);

        // Both requests are sent together. Replacing mGetInfoCommit makes the timer wait for this
        // new request. The list stays disabled until results arrive.
        mGetTriggerCommit = dataEngine.currentDevice.doAmeshTriggerSearch();
        mGetInfoCommit = dataEngine.currentDevice.doGetDeviceInfo();
    }

    public void timerPowerOff() {

        if (timerHandler == null) { // already power off
            return;
        }

        // Drops the pending tick. Nulling the handler lets timerPowerOn start a fresh one; both
        // methods do nothing when already in the requested state.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler = null;
    }

    public void timerPowerOn() {
        if (timerHandler != null) { // already power on
            return;
        }

        timerHandler = new Handler();
        timerHandler.postDelayed(timerRunnable, timerInterval);
    }

    /**
     * Runs on every 1 s tick but only polls when timerCount is a multiple of 3, so with the first
     * tick at count 0 the polls fall at about 1 s, 4 s, 7 s, and so on. timerCount is never reset,
     * so after a resume the 3-tick phase carries on from where it stopped.
     */
    public void timerUpdate() {
        if (timerCount % 3 == 0) {
            if (mGetInfoCommit != null) {
                // A state below 2 means the previous info request has not finished yet. Skipping
                // here keeps at most one info request in flight.
                if (mGetInfoCommit.state < 2) {
                    return;
                }
            }
            // Once an auth change starts, polling stops for good, because nothing in this class
            // sets the flag back to false.
            if(mIsInChangeAuthProcess){
                return;
            }

            mGetInfoCommit = dataEngine.currentDevice.doGetDeviceInfo();

        }
    }

    public Runnable timerRunnable = new Runnable(){
        @Override
        public void run() {

            // The next tick is posted before the work runs, so the 1 s cadence continues until
            // timerPowerOff removes it.
            timerHandler.postDelayed(timerRunnable, timerInterval);

            timerUpdate();

            timerCount++;
        }
    };

    /**
     * The engine calls this repeatedly. Each commit is handled once: state 2 means finished and
     * unhandled, and it is set to 3 so later calls skip it.
     */
    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        private Toast toast;

        @Override
        public boolean updateUI(long tag) {
            if (mGetTriggerCommit != null) {
                if (mGetTriggerCommit.state == 2) {
                    mGetTriggerCommit.state = 3;

                    if (mGetTriggerCommit.result != 1) {
                        Toast.makeText(getActivity(), R.string.bt_got_network_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            if (mGetInfoCommit != null) {
                if (mGetInfoCommit.state == 2) {
                    mGetInfoCommit.state = 3;

                    String dataText = "Status = " + dataEngine.currentDevice.onboardingStatus;
                    dataText += "\nResult = " + dataEngine.currentDevice.onboardingResult;
                    dataText += "\nReMacAddress = " + dataEngine.currentDevice.onboardingReMac;
                    dataText += "\nWifiRssi = " + dataEngine.currentDevice.ameshMinWifiRssi;
                    debugTextView.setText(dataText);

                    if (mGetInfoCommit.result == 1) {
                        // The spinner stops and the list is enabled only when results exist. An
                        // empty result leaves both as they are until the 10 s rule below.
                        if (dataEngine.currentDevice.ameshScanResults.size() > 0) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            if (!listView.isEnabled()) {
                                listView.setEnabled(true);
                            }
                        }

                        adapter.updateData();

                        if (dataEngine.currentDevice.onboardingStatus == "2") {
                            progressBar.setVisibility(View.VISIBLE);
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);

                            if (mGetTriggerCommit != null) {
                                // If more than 10 s have passed since the trigger commit ended,
                                // the search is treated as over. For example, endedAt 5 000 ms
                                // before now waits, while 12 000 ms stops the spinner. If nothing
                                // was found, the tips dialog opens, and showSearchDialog refuses
                                // to stack a second one.
                                long duration = System.currentTimeMillis() - mGetTriggerCommit.endedAt;
                                if (duration > 10*1000) {
                                    if (swipeRefreshLayout.isRefreshing()) {
                                        swipeRefreshLayout.setRefreshing(false);

                                        if (dataEngine.currentDevice.ameshScanResults.size() == 0) {
                                            showSearchDialog();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The sleep worker started after an auth change has ended. The progress dialog closes
            // and the flow moves to ConnectedGuideFragment with the saved network id (-1 for
            // remote), section 2 and the SSID captured when the view was created.
            if (mSleepWorkerCommit != null) {
                if (mSleepWorkerCommit.state == 2) {
                    mSleepWorkerCommit.state = 3;
                    dissmissProgressDlg();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in,R.anim.alpha_out);

                    Fragment fragment = ConnectedGuideFragment.newInstance();
                    transaction.replace(R.id.container, fragment, ConnectedGuideFragment.class.getName());
                    Bundle args = new Bundle();
                    args.putInt("target_network_id", mCurrentNetworkID);
                    args.putInt(ARG_SECTION_NUMBER, 2);
                    args.putString("target_ssid", currentSsid);
                    fragment.setArguments(args);
                    transaction.commit();
                }
            }

            // On success, the prerequisites decide between the pre-check screen and a new search,
            // and the commit is cleared. On failure, a toast appears and the request is sent again
            // at once, so it keeps retrying while the callback is registered.
            if(mGetWirelessConfigCommit != null){
                if(mGetWirelessConfigCommit.state == 2) {
                    mGetWirelessConfigCommit.state = 3;

                    if (mGetWirelessConfigCommit.result == 1) {
                        swipeRefreshLayout.setRefreshing(false);

                        AmeshPrerequisite amre = new AmeshPrerequisite();
                        boolean bCheckedRequired = amre.doesMeetRequirement();

                        if(bCheckedRequired == false) {
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.container, AmeshPreCheckFragment.newInstance(), AmeshPreCheckFragment.class.getName()).commitAllowingStateLoss();
                        }
                        else {
                            startSearching();
                        }
                        mGetWirelessConfigCommit = null;
                    } else {
                        // Cancelling the earlier toast keeps repeated failures from queuing one
                        // toast per retry.
                        if(toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(mContext, R.string.bt_got_network_fail, Toast.LENGTH_SHORT);
                        toast.show();
                        mGetWirelessConfigCommit = dataEngine.currentDevice.getWirelessConfig();
                    }

                }
            }

            return true;
        }
    };

    private void dissmissProgressDlg()
    {
        if(mProgressDlg != null && mProgressDlg.isShowing())
        {
            mProgressDlg.dismiss();
            mProgressDlg = null;
        }
    }

    private void showProgressDlg(){
        mProgressDlg = new ProgressDialog(getActivity());
        mProgressDlg.setMessage(getString(R.string.hh_ui_msg_modifing)+"...");
        // The dialog cannot be dismissed by the user; it closes only when the sleep worker
        // finishes.
        mProgressDlg.setCancelable(false);
        mProgressDlg.show();
    }

    /**
     * Records the band index and sets "<prefix>_auth_mode_x" in mDesireWirelessConfig. checkAuth
     * must parse that config first.
     */
    private void changeAuth(List<Integer> changeList, int index, String mode){
        changeList.add(index);

        ASRouterWireless wireless = (ASRouterWireless)dataEngine.currentDevice.wirelessList.get(index);
        String prefix = wireless.prefix;

        try {
            mDesireWirelessConfig.put(prefix + "_auth_mode_x", mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isEnterpriseAuth(String auth){
        if(auth == null){
            return false;
        }

        return (auth.toLowerCase().equals("wpa2") || auth.toLowerCase().equals("wpawpa2"));
    }

    private boolean isWPA3Auth(String auth){
        if(auth == null){
            return false;
        }

        return (auth.toLowerCase().equals("sae"));
    }

    /**
     * Returns true only when the router's capWiFi7Enabled is off, the new node does not report
     * wpa3Support "1", it is neither a Wi-Fi 6 model nor a band-B variant, and at least one
     * non-skipped band uses "sae". In that case it fills mDesireWirelessConfig and mNoticeAuthText
     * for the dialog.
     */
    private boolean checkAuth(ASAmeshScanResult result){
        ASLog.info(TAG, "checkAuth");
        boolean changeRouterAuthToPSK = false;
        boolean isCapWiFi7Enable = dataEngine.currentDevice.wifi7Support > 0;
        ASLog.info(TAG, "checkAuth isCapWiFi7Enable = " + isCapWiFi7Enable);
        if(isCapWiFi7Enable) {
            return false;
        }

        boolean isReWpa3Support = result.wpa3Support.equalsIgnoreCase("1");
        ASLog.info(TAG, "checkAuth isReWpa3Support = " + isReWpa3Support);

        if (isReWpa3Support) {
            // The new device can support WPA3.
            return false;
        }

        // The notice text is cleared first. A config that fails to parse returns false, so no
        // dialog is shown and nothing is changed.
        mNoticeAuthText = "";
        try{
            mDesireWirelessConfig = JSONUtils.parseJson(dataEngine.currentDevice.wirelessConfig);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        List<Integer> changeList = new ArrayList<Integer>();
        boolean isReAxDevice =
                ASProductDatabase.isWifi6Model(result.modelName) ||
                        ASProductDatabase.isWifi6Model(result.altModelName);
        boolean isReWifi7Device =
                ASProductDatabase.isBandBVariant(result.modelName) ||
                        ASProductDatabase.isBandBVariant(result.altModelName);

        ASLog.info(TAG, "checkAuth isReAxDevice = " + isReAxDevice);
        ASLog.info(TAG, "checkAuth isReWifi7Device = " + isReWifi7Device);

        for(int i=0; i<dataEngine.currentDevice.wirelessList.size(); i++){
            ASRouterWireless wireless = (ASRouterWireless)dataEngine.currentDevice.wirelessList.get(i);
            String auth = wireless.authMode;
            ASLog.info(TAG, "checkAuth auth = " + auth);
            String prefix = wireless.prefix;
            // Bands whose prefix starts with SKIPPED_BAND_PREFIX are neither checked nor changed.
            if(prefix.startsWith(ASDevice.SKIPPED_BAND_PREFIX)){
                continue;
            }

            if(isWPA3Auth(auth)){
                if(!isReAxDevice && !isReWifi7Device) {
                    changeRouterAuthToPSK = true;
                    changeAuth(changeList, i, "psk2sae");
                    ASLog.info(TAG, "checkAuth changeAuth psk2sae");
                }
            }
        }

        if(changeRouterAuthToPSK) {
            // The resource name is chosen by the number of changed bands. For example, 2 bands
            // select auth_current_method_2 and auth_alert_change_2. A count with no matching
            // string gives identifier 0, and getString then throws.
            String source = getString(mContext.getResources().getIdentifier("auth_current_method_" + changeList.size(), "string", mContext.getPackageName()));
            String target = getString(mContext.getResources().getIdentifier("auth_alert_change_" + changeList.size(), "string", mContext.getPackageName()));

            for(int i=0; i<changeList.size(); i++){
                int index = changeList.get(i);
                ASRouterWireless wireless = (ASRouterWireless)dataEngine.currentDevice.wirelessList.get(index);

                String prefix = wireless.prefix;
                String ssid = wireless.ssid;
                String authName = WiFiUtils.getAuthDisplayName(wireless.authMode, dataEngine.currentDevice.wpa3Support);

                // placeholders come in pairs per band: auth name, then SSID
                int authIndex = 2*i + 1;
                int ssidIndex = 2*i + 2;
                // For example, the second changed band (i = 1) fills %3$@ with the auth name and
                // %4$@ with its SSID.
                source = source.replace("%" + authIndex + "$@", authName);
                source = source.replace("%" + ssidIndex + "$@", ssid);

                try {
                    // This reads back the mode that changeAuth wrote, "psk2sae". If the key is
                    // missing, the JSON exception is caught and that band's target placeholders
                    // stay as they are.
                    String newAuth = mDesireWirelessConfig.getString(prefix + "_auth_mode_x");
                    {

                        String authShowText = WiFiUtils.getAuthDisplayName(newAuth, dataEngine.currentDevice.wpa3Support);

                        target = target.replace("%" + authIndex + "$@", authShowText);
                        target = target.replace("%" + ssidIndex + "$@", ssid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The source and target texts are joined with no separator. The result becomes the
            // dialog's "notice_text".
            mNoticeAuthText = source + target;
            return true;
        }

        return false;
    }

    /**
     * Runs on every resume. WPS info is fetched only when needCheckWps says so, and only the
     * wireless config commit is tracked; its completion decides whether a search starts.
     */
    private void checkRequirement() {
        ASLog.info(TAG, "checkRequirement");
        if(AmeshPrerequisite.needCheckWps(dataEngine.currentDevice)) {
            dataEngine.currentDevice.updateWpsStatus();
        }
        dataEngine.currentDevice.getWirelessCapability();

        mGetWirelessConfigCommit = dataEngine.currentDevice.getWirelessConfig();
    }

    public class MyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private LayoutInflater inflater;
        private Context mContext;

        public ArrayList<ASAmeshScanResult> scanResults = new ArrayList<>();

        public MyAdapter(Context context) {
            super();

            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return scanResults.size();
        }

        @Override
        public String getItem(int position) {
            return scanResults.get(position).modelName;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View oldView, ViewGroup parent) {
            LayoutInflater mInflater = inflater;
            View convertView = mInflater.inflate(R.layout.aimesh_search_list_item, parent, false);

            ASAmeshScanResult result = scanResults.get(position);

            TextView tv;
            {
                tv = convertView.findViewById(R.id.textView1);
                String deviceName = ASProductDatabase.getDisplayName(result.modelName, result.edition);
                if (result.alias.length() > 0) {
                    deviceName += " (" + result.alias + ")";
                }
                tv.setText(deviceName);
            }

            {
                tv = convertView.findViewById(R.id.textView2);
                tv.setText(result.macAddress);
            }

            {
                ImageView iv = convertView.findViewById(R.id.imageView1);
                // Icon sources are tried in order: the product database, then a bitmap stored in
                // commitsById under "<model>.png", then a tinted default image.
                Bitmap icon = ASProductDatabase.getInstance().loadIconWithEdition(getContext(), result.modelName, result.iconVariant, result.edition);
                if (icon != null) {
                    iv.setImageBitmap(icon);
                } else {
                    Bitmap bitmap = (Bitmap) dataEngine.commitsById.get(result.modelName + ".png");
                    if (bitmap != null) {
                        iv.setImageBitmap(bitmap);
                    } else {
                        iv.setImageResource(R.drawable.default_00);
                        iv.setColorFilter(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.colorControlContentTertiary));
                    }
                }
            }

            {
                ImageView iv = convertView.findViewById(R.id.backhaulImageView);
                tv = convertView.findViewById(R.id.backhaulTextView);
                // Backhaul "2" shows the wired icon with no signal text.
                if (result.backhaulType.equalsIgnoreCase("2")) {
                    iv.setImageResource(R.drawable.nd_ether);
                    tv.setText("");
                } else {
                    // Signal buckets: -65 and above is very good, -80 to -66 is good, and below
                    // -80 is bad. For example, -72 shows the middle icon.
                    if(result.rssi >= -65){
                        iv.setImageResource(R.drawable.nd_wifi_signal_0);
                        tv.setText(R.string.hh_ol_sysStatus_sig_strength_vgood);
                    }else if(result.rssi >= -80){
                        iv.setImageResource(R.drawable.nd_wifi_signal_1);
                        tv.setText(R.string.hh_ol_sysStatus_sig_strength_good);
                    }else {
                        iv.setImageResource(R.drawable.nd_wifi_signal_2);
                        tv.setText(R.string.ss_bad);
                    }
                }
            }

            // For example, position 3 is tagged 1003; onItemClick only logs the tag.
            int tag = 1000 + position;
            convertView.setTag(tag);


            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ASLog.info(TAG, "onItemClick " + view.getTag() + " " + position + " " + id);

            if (scanResults.size() == 0) {
                return;
            }


            // getItemId returns the position, so id indexes scanResults directly.
            ASAmeshScanResult result = scanResults.get((int) id);

            ASLog.info(TAG, "Select " + result.modelName + " " + result.identifier + " " + result.macAddress);

            // While the engine reports status "4", selection is refused with a message.
            if (dataEngine.currentDevice.onboardingStatus.equalsIgnoreCase("4")) {
                Toast.makeText(getActivity(), "Another device is running WPS.\nPlease wait a moment and try again.", Toast.LENGTH_LONG).show();
            } else if (dataEngine.currentDevice.meshMode > 0 && dataEngine.currentDevice.wirelessConfig.isEmpty()){
                FragmentManager sfm = requireActivity().getSupportFragmentManager();

                dataEngine.currentDevice.ameshScanResult = result;

                sfm.setFragmentResultListener(
                        "setup_wireless_settings",
                        requireActivity(),
                        (requestKey, bundle) -> {
                            if (requireActivity() instanceof AiWizardAmeshSetupActivity) {
                                ((AiWizardAmeshSetupActivity) requireActivity()).clickNextButton(null);
                            }
                        }
                );
                sfm.beginTransaction()
                    .replace(R.id.container, new WiredWiFiSetupFragment(), WiredWiFiSetupFragment.class.getName())
                    .addToBackStack(WiredWiFiSetupFragment.class.getName())
                    .commit();
            } else {
                // The threshold defaults to -65 and is overridden by ameshMinWifiRssi when that
                // value is non-empty and parses. Unparseable text keeps -65.
                int minWifiRssi = -65;
                try {
                    if (dataEngine.currentDevice.ameshMinWifiRssi.length() > 0) {
                        minWifiRssi = Integer.parseInt(dataEngine.currentDevice.ameshMinWifiRssi);
                    }
                }catch (Exception ex){
                    ASLog.debugWithThrowable(TAG, "AmeshSearchFragment minWifiRssi parser exception", ex);
                }

                // Wired backhaul ("2") is never blocked. Over Wi-Fi, for example, rssi -70 against
                // -65 shows the warning and stops here.
                if (!result.backhaulType.equals("2") && result.rssi < minWifiRssi) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.aimesh_tip_wifi_signal_poor);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.abc_ok, null);
                    builder.show();
                    ASLog.info(TAG, "Warning " + TAG + " " + result.modelName + " Wi-Fi signal is weak for AiMesh Onboarding");
                    return;
                }

                dataEngine.currentDevice.ameshScanResult = result;

                // The selection is stored first so it is set on either path. The next step casts
                // the host to AiWizardAmeshSetupActivity without checking.
                if(checkAuth(result)){
                    showChangeAuthDialog();
                }
                else {

                    ((AiWizardAmeshSetupActivity) getActivity()).clickNextButton(null);
                }
            }
        }

        /**
         * The adapter keeps its own copy of the engine's results, refreshed in full on each
         * successful poll.
         */
        public void updateData() {
            scanResults.clear();
            scanResults.addAll(dataEngine.currentDevice.ameshScanResults);

            notifyDataSetChanged();
        }

    }

}
