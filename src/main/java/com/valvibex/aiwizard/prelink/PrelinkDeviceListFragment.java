package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.engine.ASBluetoothDevice;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.GuidePermissionFragment;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.quickstartguide.QuickStartGuildFragment;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class PrelinkDeviceListFragment extends Fragment implements QISBaseActivity.PermissionCallback,
        QISBaseActivity.ActivityResultCallback, QISBaseActivity.WiFiCallback{

    private static final String ARG_SECTION_NUMBER = "section_number";

    private PrelinkMainActivity mActivity;
    private AiHomeEngine mDataEngine;
    private PrelinkUtils mPrelinkUtils;
    private DeviceListAdapter mAdapter;
    private WiFiScanReceiver mWiFiScanReceiver;
    private LinkedList<Object> mList;
    private WifiManager mWiFiManager;
    private WiFiRouterUtils mUtils;
    private ASCommit mScanCommit = null;
    private Handler mHandler;
    private Runnable mScanFailRunnable;

    private ProgressBar mPB = null;
    private View mNoDeviceMsgZone;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinkedList<PrelinkUtils.DisplayItem> mBLEDataSets;
    private boolean mFlagScanWiFiAfterScanBLE = false;
    private boolean mFlagHasBLEDataBeforeScan;
    private boolean mFlagScanWiFiRunning = false;
    private boolean mFlagScanBLERunning = false;
    private boolean mFlagCanScanWiFi;
    private String mCurrentWiFiKey = "";
    private ConstraintLayout mRootLayout;
    private int mSectionNumber;

    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long aEventId) {
            // The engine calls this for every event. Only a pending BLE commit whose state has
            // reached 2 or more is handled here. The commit is then marked state 3 and BLE is no
            // longer counted as running.
            if (mScanCommit != null && mScanCommit.state >= 2) {
                mScanCommit.state = 3;
                mFlagScanBLERunning = false;

                boolean needWiFiScan = true;
                if(mFlagScanWiFiAfterScanBLE){
                    mFlagScanWiFiAfterScanBLE = false;
                    // The chain flag is cleared before the WiFi scan starts, so a later engine
                    // event cannot start a second WiFi scan. If the WiFi scan starts, the merge
                    // waits for the broadcast or the 3 s fallback. If it cannot start (no
                    // WifiManager), BLE results are merged right here.
                    needWiFiScan = !startScanWiFi();
                }

                // A result of 1 is treated as success. Any other value stops the refresh indicator
                // and drops the commit, so later events skip this block.
                if(mScanCommit.result == 1) {
                    if (!mList.isEmpty() && mBLEDataSets != null) {
                        // This removes the BLE rows added by the previous pass. removeAll returns
                        // true if at least one element was removed.
                        boolean noNeedScanAll = mList.removeAll(mBLEDataSets);
                        Log.d("k99","PrelinkDeviceList removeBLEDataSet : " + noNeedScanAll);
                        mBLEDataSets.clear();
                        mBLEDataSets = null;
                        // If nothing matched, every PrelinkUtils.DisplayItem is swept out by type
                        // instead. WiFi rows are kept either way.
                        if(noNeedScanAll == false) {
                            Log.d("k99","PrelinkDeviceList remove BLE item by iterator");
                            for (Iterator<Object> iterator = mList.iterator(); iterator.hasNext(); ) {
                                Object displayItem = iterator.next();
                                if (displayItem instanceof PrelinkUtils.DisplayItem) {
                                    iterator.remove();
                                }
                            }
                        }
                    }

                    // Every device the engine reports is regrouped into the PrelinkUtils
                    // singleton. Its group map is cleared only by a fresh scan in startTotalScan.
                    ArrayList<ASBluetoothDevice> bleDevices = mDataEngine.bluetoothDevices;
                    for(ASBluetoothDevice d : bleDevices){
                        Log.d("k99","PrelinkDeviceList result d : " + d.name);
                        mPrelinkUtils.groupBLEDevices(d);
                    }

                    LinkedList<PrelinkUtils.DisplayItem> list = mPrelinkUtils.transformToDisplayItem();
                    for(int i = 0 ;i < list.size() ; i++){
                        PrelinkUtils.DisplayItem item = list.get(i);
                        Log.d("AiHome","PrelinkDeviceList item " + item.key + " " + item.displayName + " " + item.displayInfo);
                    }
                    // This is kept in the field so that handleTotalScanResult can append it to
                    // mList, either below or after the WiFi scan finishes.
                    mBLEDataSets = list;

                    if(needWiFiScan) {
                        handleTotalScanResult(false);
                    }
                }else{
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    Log.d("k99","PrelinkDeviceListFragment BLE scan failed");
                    mScanCommit = null;
                }

            }
            return true;
        }
    };

    public static PrelinkDeviceListFragment newInstance(int sectionNumber) {
        PrelinkDeviceListFragment fragment = new PrelinkDeviceListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the host is not a PrelinkMainActivity.
        mActivity = (PrelinkMainActivity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The constraints are rebuilt on rotation, keeping the current visibility of the progress
        // bar and the empty message.
        applyOrientationLayout();
    }

    @Override
    public void onConnected() {
        Log.d("AiWizard", "Callback onConnected");
        // The key is recomputed so that rebinding rows updates the connected highlight.
        mCurrentWiFiKey = WiFiRouterUtils.getUniqueKey(mActivity.mCurrentWifiBSSID, mActivity.mCurrentWifiSSID);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnecting() {
        Log.d("AiWizard", "Callback onConnecting");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from newInstance; otherwise getArguments() is null here.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
        mPrelinkUtils = PrelinkUtils.getInstance();
        mList = new LinkedList<>();
        // A null WifiManager disables WiFi scanning, so only BLE results are ever listed.
        WifiManager wm = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mFlagCanScanWiFi = wm != null;
        mWiFiManager = wm;
        Log.d("AiWizard","PrelinkDeviceListFragment mFlagCanScanWiFi : " + mFlagCanScanWiFi);
        mUtils = WiFiRouterUtils.getInstance();
        // The handler is bound to the looper of the thread running onCreate and is used for the
        // delayed WiFi fallback.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prelink_devicelist, container, false);
        ASLog.d("AiHome","PrelinkDeviceListFragment onCreateView");
        mRootLayout = (ConstraintLayout) rootView;

        Toolbar mToolbar = rootView.findViewById(R.id.prelink_devlist_toolbar);
        mToolbar.setTitle(R.string.prelink_devicelist_title);
        mToolbar.setNavigationIcon(R.drawable.common_ic_back);
        mToolbar.setNavigationContentDescription(R.string.string_bmt_content_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPrelinkActivity().onBackPressed();
            }
        });

        mToolbar.inflateMenu(R.menu.qis_menu_setup_wirelesscheck);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.menu_setup_wifichek_refresh)
                    startTotalScan();
                return false;
            }
        });
        EdgeToEdgeUtils.applyTopInsetPadding(mToolbar);

        mSwipeRefreshLayout = rootView.findViewById(R.id.prelink_devlist_swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startTotalScan();
            }
        });

        mAdapter = new DeviceListAdapter(mList);
        // BLE groups left in PrelinkUtils from an earlier pass are shown at once. The flag makes
        // the next scan keep them instead of clearing the list.
        if(mPrelinkUtils.getBLEGroupSize() != 0){
            Log.d("k99","PrelinkDeviceList has ZenWiFi data");
            mBLEDataSets = mPrelinkUtils.transformToDisplayItem();
            mFlagHasBLEDataBeforeScan = true;
            mList.clear();
            mList.addAll(mBLEDataSets);
            mAdapter.notifyDataSetChanged();
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.prelink_devlist_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);

        Button confirm = rootView.findViewById(R.id.prelink_devlist_confirmbtn);
        confirm.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, WiFiRouterMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_ZENWIFI_QR_CODE", true);
            bundle.putBoolean("IS_ZENWIFI_WITHOUT_BLE",true);
            intent.putExtras(bundle);

            mActivity.startActivityForResult(intent, 777);
        });

        Button cancel = rootView.findViewById(R.id.prelink_devlist_cancelbtn);
        cancel.setOnClickListener(v -> {
            // Removing the engine action and nulling mScanCommit makes the callback ignore any
            // late BLE result.
            mDataEngine.actionCommits.remove(AiHomeEngine.Action.BleDiscoverWithUUID);
            mScanCommit = null;
            mFlagScanBLERunning = false;

            Intent intent = new Intent(mActivity, WiFiRouterMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("ZENWIFI_BLE_GO_WIFI_MANUAL", true);
            bundle.putBoolean("IS_ZENWIFI_WITHOUT_BLE",true);
            intent.putExtras(bundle);
            mActivity.mStartActivityForResult.launch(intent);
        });

        Button btn = rootView.findViewById(R.id.prelink_devlist_btn);
        btn.setOnClickListener(view -> {
            mActivity.goNextFragment(QuickStartGuildFragment.newInstance(0),QuickStartGuildFragment.class.getName());
        });
        btn.setVisibility(View.VISIBLE);
        EdgeToEdgeUtils.applyBottomInsetMargin(btn);

        mPB = rootView.findViewById(R.id.progressbar);
        mNoDeviceMsgZone = rootView.findViewById(R.id.prelink_devlist_nodevicefoundzone);

        // The activity holds one callback of each kind. They are set here and set back to null in
        // onDestroyView.
        mActivity.setPermissionCallback(this);
        mActivity.setActivityResultCallback(this);
        mActivity.addWiFiStateChangeListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("k99","PrelinkDevicelistFragment - onDestroyView");
        // The receiver is registered on the activity and would otherwise call
        // handleWiFiScanResult, which touches views, after they are gone. The flags are reset so a
        // new view can scan.
        unregisterBroadcastReceiver();
        mRootLayout = null;
        mFlagScanWiFiRunning = false;
        mFlagScanBLERunning = false;
        mActivity.removeWiFiStateChangeListener(this);
        mActivity.setPermissionCallback(null);
        mActivity.setActivityResultCallback(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDisconnected() {
        Log.d("AiWizard","Callback onDisconnected");
        // An empty key matches no row, so every highlight is removed.
        mCurrentWiFiKey = "";
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The engine callback is active only between onResume and onPause. Removing posted
        // messages also cancels a pending 3 s WiFi fallback.
        mDataEngine.removeCallback(mCallback);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("k99","Prelink list onResume");
        mDataEngine.addCallback(mCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("k99","Prelink list onStart");
        getPrelinkActivity().setMainToolbarVisibled(false);
        // A full scan runs every time the fragment becomes visible, unless one is already running.
        startTotalScan();
    }

    @Override
    public void onStop() {
        super.onStop();
        getPrelinkActivity().setMainToolbarVisibled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCurrentWiFiKey = WiFiRouterUtils.getUniqueKey(mActivity.mCurrentWifiBSSID,mActivity.mCurrentWifiSSID);
        Log.d("AiWizard","PrelinkDeviceListFragment - onViewCreated - mCurrentWiFiKey : " + mCurrentWiFiKey);
    }

    @Override
    public void onWiFiDisable() {}

    @Override
    public void onWiFiEnable() {}

    @Override
    public void permissionChecked(int requestCode) {
        // 4001 and 7001 restart the scan; 5001 opens the QR code flow with request code 777.
        if(requestCode == 4001){
            startTotalScan();
        }else if(requestCode == 5001){
            Intent intent = new Intent(mActivity, WiFiRouterMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_ZENWIFI_QR_CODE", true);
            bundle.putBoolean("IS_ZENWIFI_WITHOUT_BLE",true);
            intent.putExtras(bundle);
            mActivity.startActivityForResult(intent, 777);
        }else if(requestCode == 7001){
            startTotalScan();
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        // Denying 4001 or 7001 cancels setup. A denied 5001 does nothing here.
        if(requestCode == 4001
                || requestCode == 7001) {
            mActivity.cancelSetupProcess();
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void permissionDeniedDoNoAskAgain(int requestCode) {
        // Any other request code falls back to guide type 1.
        int type = 1;
        switch (requestCode) {
            case 4001:
                type = 1;
                break;
            case 5001:
                type = 2;
                break;
            case 7001:
                type = 3;
                break;
        }
        mActivity.goNextFragment(GuidePermissionFragment.newInstance(type), GuidePermissionFragment.class.getName());
    }

    private PrelinkMainActivity getPrelinkActivity(){
        return mActivity;
    }

    private void handleTotalScanResult(boolean isWiFiScanResult){
        ASLog.d("AiHome","PrelinkDeviceListFragment - handleTotalScanResult");
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // mList is appended here, never reset. Old rows are removed only in the engine callback
        // and in a fresh startTotalScan.
        if(mBLEDataSets != null && !mBLEDataSets.isEmpty()){
            ASLog.d("AiHome","PrelinkDeviceListFragment - BLE data is not empty!");
            mList.addAll(mBLEDataSets);
        }

        boolean currentWiFiIsInList = false;
        if(isWiFiScanResult) {
            List<WiFiRouterUtils.DisplayItem> wiFiRouterDisplayItems = mUtils.getDisplayItemList();
            if (!wiFiRouterDisplayItems.isEmpty()) {
                ASLog.d("AiHome","PrelinkDeviceListFragment - WiFi data is not empty!");
                mList.addAll(wiFiRouterDisplayItems);
            }

            // An empty current SSID skips the match, so currentWiFiIsInList stays false.
            if (!getPrelinkActivity().mCurrentWifiSSID.isEmpty()) {
                for (int i = 0; i < wiFiRouterDisplayItems.size(); i++) {
                    WiFiRouterUtils.DisplayItem item = wiFiRouterDisplayItems.get(i);
                    if (getPrelinkActivity().mCurrentWifiSSID.equals(item.targetScanResult.SSID)) {
                        currentWiFiIsInList = true;
                        break;
                    }
                }
            }
        }

        ASLog.d("AiHome","PrelinkDeviceListFragment - handleTotalScanResult - mCurrentWifiSSID " + getPrelinkActivity().mCurrentWifiSSID);
        ASLog.d("AiHome","PrelinkDeviceListFragment - handleTotalScanResult - isDefaultWiFiConnected " + currentWiFiIsInList);

        mPB.setVisibility(View.INVISIBLE);
        // Bit 2 is cleared by disableFlag(2) when any row is tapped.
        boolean isDefaultConnected =
                (getPrelinkActivity().getCurrentFlag() & 2) != 0;

        // This navigates only with more than one row, bit 2 of the activity flag unset and the
        // current SSID absent from the WiFi results. For example, with 2 BLE rows, flag 0 and no
        // WiFi match, it goes to PrelinkQRCodeWelcomeFragment(1). With 1 row, the list is shown.
        if(mList.size() > 1 && !isDefaultConnected && !currentWiFiIsInList){
            getPrelinkActivity().goNextFragment(PrelinkQRCodeWelcomeFragment.newInstance(1),PrelinkQRCodeWelcomeFragment.class.getName());
        }else {
            mAdapter.notifyDataSetChanged();
            // true means rows exist and the empty message is hidden. The message appears only for
            // an empty list with no scan running.
            showNoDeviceMsg(mList.size() == 0 ? false : true);
        }
    }

    private void handleWiFiScanResult(){
        // The running flag is cleared first so that showNoDeviceMsg is not skipped and a new
        // startTotalScan is accepted.
        mFlagScanWiFiRunning = false;
        ASLog.d("AiHome","PrelinkDeviceListFragment handleWiFiScanResult");
        List<ScanResult> scanResults = null;
        // getScanResults can throw, for example without location permission. Null results still
        // fall through, so BLE data is merged and shown.
        try{
            scanResults = mWiFiManager.getScanResults();
        }catch (Exception e){
            ASLog.e("AiHome","PrelinkDeviceListFragment handleWiFiScanResult exception.",e);
        }

        if(scanResults == null) {
            ASLog.d("AiHome","PrelinkDeviceListFragment - Scanresult is null");
        }else {
            // This groups only the results under "ZENWIFI". The map was cleared in startScanWiFi,
            // so it holds this pass only.
            mUtils.groupScanResultMap(scanResults, "ZENWIFI");
        }
        handleTotalScanResult(true);
    }

    public void applyOrientationLayout() {
        // After onDestroyView the root is null, so a configuration change does nothing.
        if (mRootLayout == null) {
            return;
        }
        // Loading the constraints from XML resets visibility. The current values are read first
        // and restored on the new set.
        int progressVisibility = mPB != null ? mPB.getVisibility() : View.INVISIBLE;
        int noDeviceMsgVisibility = mNoDeviceMsgZone != null ? mNoDeviceMsgZone.getVisibility() : View.GONE;

        ConstraintSet constraintSet = new ConstraintSet();
        int layoutRes = R.layout.fragment_prelink_devicelist;
        constraintSet.clone(mActivity, layoutRes);
        constraintSet.setVisibility(R.id.progressbar, progressVisibility);
        constraintSet.setVisibility(R.id.prelink_devlist_nodevicefoundzone, noDeviceMsgVisibility);
        constraintSet.applyTo(mRootLayout);
    }

    private void registerBroadcastReceiver() {
        // Any earlier receiver is unregistered first so that two receivers are never registered at
        // once.
        if (mWiFiScanReceiver != null)
            unregisterBroadcastReceiver();
        mWiFiScanReceiver = new WiFiScanReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // On Android 14 and later, the receiver is registered as not exported. The scan broadcast
        // comes from the system and still reaches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mActivity.registerReceiver(mWiFiScanReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mWiFiScanReceiver, intentFilter);
        }
    }

    private void showNoDeviceMsg(boolean noDeviceFoundedflag){
        // The message is left untouched while a scan is running, so a partial result does not show
        // it.
        if(mFlagScanWiFiRunning || mFlagScanBLERunning) {
            ASLog.d("AiHome","PrelinkDeviceListFragment showNoDeviceMsg skip");
            return;
        }

        ASLog.d("AiHome","PrelinkDeviceListFragment showNoDeviceMsg " + noDeviceFoundedflag);
        mNoDeviceMsgZone.setVisibility(noDeviceFoundedflag ? View.GONE : View.VISIBLE);
    }

    /**
     * Start WiFi scan
     */
    private boolean startScanWiFi(){
        ASLog.d("AiWizard","PrelinkDeviceListFragment startScanWiFi");
        // This returns false only when no WifiManager exists. It returns true even when startScan
        // is refused, because the delayed fallback still delivers results.
        if(!mFlagCanScanWiFi){
            return false;
        }

        if (!mWiFiManager.isWifiEnabled()) {
            // On apps targeting Android 10 and later, setWifiEnabled has no effect and returns
            // false.
            mWiFiManager.setWifiEnabled(true);
        }

        // The platform may throttle startScan and return false. In that case, cached results are
        // read after 3000 ms instead of waiting for a broadcast.
        boolean scandone = mWiFiManager.startScan();
        Log.d("AiWizard","PrelinkDeviceListFragment - StartScan : " + scandone);
        // The map is cleared before results arrive so that stale groups from an earlier pass are
        // not merged.
        mUtils.clearScanResulGroupMap();

        if (!scandone) {
            unregisterBroadcastReceiver();
            // At most one fallback is pending; an earlier one is cancelled before a new one is
            // posted.
            if (mScanFailRunnable != null) {
                mHandler.removeCallbacks(mScanFailRunnable);
                mScanFailRunnable = null;
            }
            mScanFailRunnable = () -> {
                // The fallback is skipped if the activity is gone or finishing, since it updates
                // views.
                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing()) {
                    handleWiFiScanResult();
                    mScanFailRunnable = null;
                }
            };
            mHandler.postDelayed(mScanFailRunnable, 3000);
        }else {
            // The running flag is set only when a broadcast is expected. The fallback path leaves
            // it false.
            mFlagScanWiFiRunning = true;
            registerBroadcastReceiver();
        }

        return true;
    }

    /**
     * Start BLE & WiFi scan
     * 1. start BLE scan
     * 2. handle BLE result callback
     * 3. start WiFi scan
     * 4. handle WiFi result callback
     */
    private void startTotalScan(){
        ASLog.d("AiHome","PrelinkDeviceListFragment startTotalScan");

        // A refresh from the menu, a swipe or a permission result is ignored while either scan is
        // running.
        if(mFlagScanWiFiRunning || mFlagScanBLERunning){
            ASLog.d("AiHome","PrelinkDeviceListFragment - Already scanning. Skip");
            return;
        }

        if(!getPrelinkActivity().checkNecessarySettings(true)){
            ASLog.d("AiHome","PrelinkDeviceListFragment - No feature to scan. Skip");
            return;
        }

        // When rows from an earlier pass are already shown, the refresh indicator is not started.
        if(!mSwipeRefreshLayout.isRefreshing() && !mFlagHasBLEDataBeforeScan) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        mNoDeviceMsgZone.setVisibility(View.GONE);
        mPB.setVisibility(View.VISIBLE);

        // On a fresh scan, the list and BLE groups are cleared and BLE is marked running until the
        // engine callback fires.
        if (!mFlagHasBLEDataBeforeScan) {
            getList().clear();
            mAdapter.notifyDataSetChanged();
            mFlagScanBLERunning = true;
            mPrelinkUtils.clearBLEGroupMap();
            ASLog.d("AiHome","PrelinkDeviceListFragment - startTotalScan - bleDiscoverWithUUIDInThread 3 true");
            mScanCommit = mDataEngine.bleDiscoverWithUuid(3, true, mPrelinkUtils.getPrelinkUUIDStrings());
        }else {
            // This is a one-shot flag: the next scan after this one takes the fresh path. The BLE
            // running flag is not set on this path.
            mFlagHasBLEDataBeforeScan = false;
            ASLog.d("AiHome","PrelinkDeviceListFragment - startTotalScan -  bleDiscoverWithUUIDInThread 3 false");
            mScanCommit = mDataEngine.bleDiscoverWithUuid(3, false, PrelinkUtils.getInstance().getPrelinkUUIDStrings());
        }

        //start WiFi scan after BLE scan
        mFlagScanWiFiAfterScanBLE = true;
    }

    private void unregisterBroadcastReceiver() {
        if (mWiFiScanReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver is not registered. The field is nulled
                // either way, so repeated calls are harmless.
                mActivity.unregisterReceiver(mWiFiScanReceiver);
            } catch (Exception e) {
                //Ignore exception
            }
            mWiFiScanReceiver = null;
        }
    }

    private class WiFiScanReceiver extends BroadcastReceiver {

        public WiFiScanReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    Log.d("AiHome", "PrelinkDeviceListFragment - Wifi scan onReceive");
                    // The updated flag is only logged; results are merged whether or not they are
                    // fresh.
                    final boolean updated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
                    Log.d("AiHome", "PrelinkDeviceListFragment - EXTRA_RESULTS_UPDATED : " + updated);
                    handleWiFiScanResult();
                    // This is a one-shot receiver: each WiFi scan registers a new one.
                    unregisterBroadcastReceiver();
                }
            }
        }
    }

    @Override
    public void activityResultFailed(int requestCode) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // 3002 and 3003 cancel setup. 3001 goes to PrelinkGuideTurnOnBLEFragment(10) in
        // prelink_main_container. Other codes only stop the refresh indicator.
        if(requestCode == 3003){
            mActivity.cancelSetupProcess();
        }else if(requestCode == 3002){
            mActivity.cancelSetupProcess();
        }else if(requestCode == 3001){
            getPrelinkActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.prelink_main_container,
                            PrelinkGuideTurnOnBLEFragment.newInstance(10),
                            PrelinkGuideTurnOnBLEFragment.class.getName()).commit();
        }
    }

    @Override
    public void activityResultOK(int requestCode) {
        startTotalScan();
    }
    
    /**
     * The adapter shares mList by reference, so every change to mList needs a
     * notifyDataSetChanged.
     */
    public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private LinkedList<Object> mDataSet;
        private static final int TYPE_BLE = 1;
        private static final int TYPE_WIFI = 2;

        public DeviceListAdapter(LinkedList<Object> dataSet){
            mDataSet = dataSet;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = mDataSet.get(position);
            // Anything that is not a PrelinkUtils.DisplayItem is cast to
            // WiFiRouterUtils.DisplayItem when bound or clicked.
            return (item instanceof PrelinkUtils.DisplayItem) ? TYPE_BLE : TYPE_WIFI;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View customLayout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_prelink_device_item, parent, false);

            //BLE ViewHolder
            if (viewType == TYPE_BLE) {
                return new BLEViewHolder(customLayout, (v, layoutPosition) -> {
                    // This clears the bit that handleTotalScanResult tests before leaving for the
                    // QR code welcome screen.
                    getPrelinkActivity().disableFlag(2);
                    PrelinkUtils.DisplayItem item = (PrelinkUtils.DisplayItem) mDataSet.get(layoutPosition);
                    ASBluetoothDevice d = item.capDevice;
                    getPrelinkActivity().setModelName(d.modelName);
                    getPrelinkActivity().setBundleNum(d.bundleNum);
                    getPrelinkActivity().goNextFragment(PrelinkBLELoadingFragment.newInstance(1,item.key),PrelinkBLELoadingFragment.class.getName());
                });
            }

            //WiFi ViewHolder
            else {
                return new WiFiViewHolder(customLayout, (v, layoutPosition) -> {
                    getPrelinkActivity().disableFlag(2);

                    //cancel BLE scan
                    mDataEngine.actionCommits.remove(AiHomeEngine.Action.BleDiscoverWithUUID);
                    mScanCommit = null;
                    
                    WiFiRouterUtils.DisplayItem item = (WiFiRouterUtils.DisplayItem) mDataSet.get(layoutPosition);
                    ScanResult scanResult = item.targetScanResult;
                    WiFiRouterUtils.getInstance().createNewQISProfile().setTargetScanResult(scanResult);

                    String ssid = scanResult.SSID;
                    Intent intent = new Intent(getPrelinkActivity(), WiFiRouterMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_ZENWIFI_WITHOUT_BLE",true);
                    // IS_WIFI_CONNECTED is sent only when both the SSID and the key
                    // (case-insensitive) match the current network.
                    if(ssid.equals(getPrelinkActivity().mCurrentWifiSSID)
                            && getCurrentWiFiKey().equalsIgnoreCase(item.key)){
                        bundle.putBoolean("IS_WIFI_CONNECTED", true);
                    }

                    bundle.putString("WIFI_CAPABILITY", scanResult.capabilities);
                    bundle.putString("WIFI_SSID", scanResult.SSID);
                    bundle.putString("WIFI_BSSID", scanResult.BSSID);
                    intent.putExtras(bundle);

                    getPrelinkActivity().mStartActivityForResult.launch(intent);
                });
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            //BLE zenwifi
            if(holder instanceof BLEViewHolder){
                PrelinkUtils.DisplayItem item = (PrelinkUtils.DisplayItem) mDataSet.get(position);
                BLEViewHolder viewHolder = (BLEViewHolder) holder;
                viewHolder.getDeviceName().setText(item.displayName);
                viewHolder.getDeviceInfo().setText(item.displayInfo);

                ASBluetoothDevice d = item.capDevice;
                // An empty model name shows the question icon.
                if(d.modelName.length() > 0){
                    int drawable = Utils.getZenWiFiProductDrawableId(d.modelName, d.bundleNum, "");
                    viewHolder.getDeviceIcon().setImageResource(drawable);
                }else{
                    viewHolder.getDeviceIcon().setImageResource(R.drawable.common_ic_zenwifi_question);
                }

                // Index 0 is the strongest signal. Any index other than 0, 1 or 2 gets one bar.
                int level = RSSIUtils.getLevelIndex(d.rssi);
                ASLog.d("PrelinkDeviceListFragment","d.level " + level + " " + d.address + " " + d.rssi);
                if(level == 0){
                    viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_four_bars);
                }else if(level == 1){
                    viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_three_bars);
                }else if(level == 2){
                    viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_two_bars);
                }else{
                    viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_one_bar);
                }
                viewHolder.getRssiText().setText(RSSIUtils.getText(d.rssi));
            }

            //WiFi zenwifi
            else if(holder instanceof WiFiViewHolder){
                WiFiRouterUtils.DisplayItem item = (WiFiRouterUtils.DisplayItem) mDataSet.get(position);
                WiFiViewHolder viewHolder = (WiFiViewHolder) holder;
                ScanResult scanResult = item.targetScanResult;
                String ssid = scanResult.SSID;

                // An SSID containing "CD6" passes 3, otherwise 1, in the slot where BLE rows pass
                // bundleNum.
                int productIdData = ssid.contains("CD6") ? 3 : 1;
                String modelname = ssid;

                // "ASUS_" followed by two uppercase hex digits becomes "ZenWiFi". For example,
                // "ASUS_3C_2G" becomes "ZenWiFi_2G". Lowercase hex digits are not matched.
                Pattern pattern = Pattern.compile("(ASUS_[0-9A-F][0-9A-F])");
                modelname = pattern.matcher(modelname).replaceAll("ZenWiFi");

                viewHolder.getDeviceIcon().setImageResource(Utils.getZenWiFiProductDrawableId(modelname,productIdData, ""));
                if(ssid.equals(getPrelinkActivity().mCurrentWifiSSID)
                        && getCurrentWiFiKey().equalsIgnoreCase(item.key)){
                    holder.itemView.setBackgroundResource(R.drawable.prelink_devlist_highlight);
                    String zendevicename = ASProductDatabase.getDisplayName(modelname,"");
                    String connectedText = getString(R.string.prelink_devlist_connected);
                    viewHolder.getDeviceName().setText(zendevicename + " (" + connectedText + ")");
                }else{
                    holder.itemView.setBackgroundResource(R.drawable.prelink_devlist_borderline);
                    String zendevicename = ASProductDatabase.getDisplayName(modelname,"");
                    viewHolder.getDeviceName().setText(zendevicename);
                }
                viewHolder.getDeviceInfo().setText(ssid);

                int level = RSSIUtils.getLevelIndex(scanResult.level);
                // Open networks get the plain icons and secured ones the locked icons, at the same
                // four levels.
                boolean isOpenNetwork = WiFiRouterUtils.isOpenNetwork(scanResult.capabilities);
                if(level == 0){
                    if(isOpenNetwork)
                        viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_four_bars);
                    else
                        viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_four_bars_locked);
                }else if(level == 1){
                    if(isOpenNetwork)
                        viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_three_bars);
                    else
                        viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_three_bars_locked);
                }else if(level == 2){
                    if(isOpenNetwork)
                        viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_two_bars);
                    else
                        viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_two_bars_locked);
                }else{
                    if(isOpenNetwork)
                        viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_one_bar);
                    else
                        viewHolder.getRssiIcon().setImageResource(R.drawable.asus_signal_one_bar_locked);
                }
                viewHolder.getRssiText().setText(RSSIUtils.getText(scanResult.level));
            }
        }

        /**
         * Both holder types use the same item layout. The view type decides which click handler is
         * attached.
         */
        public class BLEViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView deviceIcon;
            private TextView deviceName;
            private TextView deviceInfo;
            private ImageView rssiIcon;
            private TextView rssiText;
            private ListItemHelper.OnClickListener listener;

            public BLEViewHolder(@NonNull View itemView, ListItemHelper.OnClickListener l) {
                super(itemView);

                deviceIcon = itemView.findViewById(R.id.asus_item_select_icon);
                deviceName = itemView.findViewById(R.id.asus_item_text);
                deviceInfo = itemView.findViewById(R.id.asus_item_text_2);
                rssiIcon = itemView.findViewById(R.id.wifi_rssi_icon);
                rssiText = itemView.findViewById(R.id.wifi_rssi_text);
                listener = l;
                itemView.setOnClickListener(this);
            }

            public ImageView getDeviceIcon() {
                return deviceIcon;
            }

            public TextView getDeviceName() {
                return deviceName;
            }

            public TextView getDeviceInfo() {
                return deviceInfo;
            }

            public ImageView getRssiIcon() {
                return rssiIcon;
            }

            public TextView getRssiText(){
                return rssiText;
            }

            @Override
            public void onClick(View v) {
                listener.onClick(v, getLayoutPosition());
            }
        }

        public class WiFiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView deviceIcon;
            private TextView deviceName;
            private TextView deviceInfo;
            private ImageView rssiIcon;
            private TextView rssiText;
            private ListItemHelper.OnClickListener listener;

            public WiFiViewHolder(@NonNull View itemView, ListItemHelper.OnClickListener l) {
                super(itemView);

                deviceIcon = itemView.findViewById(R.id.asus_item_select_icon);
                deviceName = itemView.findViewById(R.id.asus_item_text);
                deviceInfo = itemView.findViewById(R.id.asus_item_text_2);
                rssiIcon = itemView.findViewById(R.id.wifi_rssi_icon);
                rssiText = itemView.findViewById(R.id.wifi_rssi_text);
                listener = l;
                itemView.setOnClickListener(this);
            }

            public ImageView getDeviceIcon() {
                return deviceIcon;
            }

            public TextView getDeviceName() {
                return deviceName;
            }

            public TextView getDeviceInfo() {
                return deviceInfo;
            }

            public ImageView getRssiIcon() {
                return rssiIcon;
            }

            public TextView getRssiText(){
                return rssiText;
            }

            @Override
            public void onClick(View v) {
                listener.onClick(v, getLayoutPosition());
            }
        }

    }

    private LinkedList<Object> getList(){
        return mList;
    }

    private String getCurrentWiFiKey(){
        return mCurrentWiFiKey;
    }
}
