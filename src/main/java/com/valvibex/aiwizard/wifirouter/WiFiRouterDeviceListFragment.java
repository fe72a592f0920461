/*
 * Scans for nearby Wi-Fi networks, lists the grouped results and sends a tap on a network to the
 * matching setup step. A scan starts from onStart, pull-to-refresh, the refresh menu item, or a
 * granted permission or activity result. startScanWiFi either registers a one-shot broadcast
 * receiver or, if the system rejects the scan, posts a 3-second delayed fallback. Both paths end
 * in handleWiFiScanResult, which fills mList, the list shared with DeviceListAdapter, or moves on
 * to the QR welcome step. mFlagScanWiFiRunning keeps scans from overlapping, and mCurrentKey
 * decides which row is marked as the connected network.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.util.ListItemHelper;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizard.GuidePermissionFragment;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.quickstartguide.QuickStartGuildFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the host activity's permission, activity-result and Wi-Fi state callback; onCreateView
 * registers all three and onDestroyView clears them.
 */
public class WiFiRouterDeviceListFragment extends Fragment implements QISBaseActivity.PermissionCallback, QISBaseActivity.ActivityResultCallback, QISBaseActivity.WiFiCallback
{
    private int mSectionNumber;
    /**
     * Set in onAttach and cleared in onDetach; nearly every method here dereferences it, so it is
     * only valid between those two calls.
     */
    private WiFiRouterMainActivity mActivity;
    private static final String ARG_SECTION_NUMBER = "section_number";

    private DeviceListAdapter mAdapter;
    /**
     * The adapter holds this same instance, so it is only changed in place (clear, addAll) and
     * followed by notifyDataSetChanged; reassigning it would leave the adapter showing the old
     * list.
     */
    private LinkedList<WiFiRouterUtils.DisplayItem> mList;
    private ConstraintLayout mRootLayout;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mNoDeviceMsgZone;
    /**
     * Non-null while the VPN warning is up; the dismiss callback nulls it, so showSnackbar builds
     * at most one at a time.
     */
    private Snackbar mVPNAlertSnackbar;

    /**
     * Non-null only between registerBroadcastReceiver and unregisterBroadcastReceiver.
     */
    private WiFiScanReceiver mWiFiScanReceiver;
    private WifiManager mWiFiManager;

    private Handler mHandler;
    /**
     * Kept so a second rejected scan can cancel the first pending fallback before posting its own.
     */
    private Runnable mScanFailRunnable;
    /**
     * Key of the network the phone is connected to, built from the activity's current BSSID and
     * SSID; empty after a disconnect. Rows and clicks compare against it with isSameMacFamily.
     */
    private String mCurrentKey = "";

    /**
     * True from an accepted startScan until the result is handled or the view is destroyed; it
     * blocks new scans and suppresses the no-device message.
     */
    private boolean mFlagScanWiFiRunning = false;

    /**
     * onCreate reads the page with getArguments(), so the fragment must be built through this
     * factory rather than the bare constructor.
     */
    public static WiFiRouterDeviceListFragment newInstance(int page)
    {
        WiFiRouterDeviceListFragment fragment = new WiFiRouterDeviceListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One-shot receiver: it handles the first scan-results broadcast and then unregisters itself,
     * so each accepted scan is processed once.
     */
    private class WiFiScanReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context c, Intent intent)
        {
            if (intent == null)
            {
                return;
            }

            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
            {
                Log.d("AiHome", "WiFiRouterDeviceListFragment Wifi scan onReceive");

                // EXTRA_RESULTS_UPDATED is only logged; results are handled even when the system
                // reports cached, not fresh, results.
                Log.d("AiHome", "WiFiRouterDeviceListFragment - EXTRA_RESULTS_UPDATED : " + intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false));

                handleWiFiScanResult();
                // Unregistering after handling also nulls mWiFiScanReceiver, so the next
                // startScanWiFi registers a fresh receiver.
                unregisterBroadcastReceiver();
            }
        }
    }

    /**
     * Counts distinct devices by keeping one representative key per group of keys that
     * isSameMacIgnoringLastByte reports as matching. For example, keys A, A2 and B, where A2
     * matches A, keep [A, B] and give 2. A null list gives 0.
     */
    private int calculateWiFiDeviceCount(LinkedList<WiFiRouterUtils.DisplayItem> list)
    {
        if (list == null)
        {
            ASLog.d("AiHome", "WiFiRouterDeviceListFragment calculateWiFiDeviceCount null");
            return 0;
        }

        ASLog.d("AiHome", "WiFiRouterDeviceListFragment calculateWiFiDeviceCount list.size = " + list.size());

        int deviceCount = list.size();

        try
        {
            WiFiRouterUtils.DisplayItem curDisplayitem;
            ArrayList<String> bssidList = new ArrayList<>();
            for(int i = 0; i < list.size(); i++)
            {
                curDisplayitem = list.get(i);
                ASLog.d("AiHome", "WiFiRouterDeviceListFragment i = " + i + " " + curDisplayitem.key + " " + curDisplayitem.targetScanResult.SSID);
                boolean sameDevice = false;
                for(int j = 0;j< bssidList.size();j++)
                {
                    if(ASStringTool.isSameMacIgnoringLastByte(curDisplayitem.key, bssidList.get(j)))
                    {
                        ASLog.d("AiHome", "WiFiRouterDeviceListFragment find " + curDisplayitem.key + " and " + bssidList.get(j) + " are same device");
                        sameDevice = true;
                        break;
                    }
                }

                // Only the first key of each group is stored; later keys are compared against
                // stored keys, never added next to them.
                if(!sameDevice)
                {
                    bssidList.add(curDisplayitem.key);
                }
            }

            deviceCount = bssidList.size();
            ASLog.d("AiHome", "WiFiRouterDeviceListFragment calculateWiFiDeviceCount deviceCount = " + deviceCount);
        }
        catch (Exception e)
        {
            ASLog.d("AiHome", "WiFiRouterDeviceListFragment calculateWiFiDeviceCount exception");
        }

        return deviceCount;
    }

    /**
     * Turns the latest scan into display items, puts the connected network first, and then either
     * jumps to the QR welcome step or shows the list. Both the receiver and the rejected-scan
     * fallback call it.
     */
    private void handleWiFiScanResult()
    {
        // The flag is cleared first so showNoDeviceMsg at the end is not skipped and a new scan
        // may start.
        mFlagScanWiFiRunning = false;

        if (mSwipeRefreshLayout.isRefreshing())
        {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        ASLog.d("AiHome", "WiFiRouterDeviceListFragment handleWiFiScanResult");

        List<ScanResult> scanResultList = null;
        try
        {
            scanResultList = mWiFiManager.getScanResults();
        }
        catch (Exception exception)
        {
            ASLog.e("AiHome", "WiFiRouterDeviceListFragment handleWiFiScanResult exception.", exception);
        }

        // A null result, including one caused by a thrown exception, returns early. The list stays
        // empty from startScanWiFi, and the no-device message keeps its previous visibility.
        if(scanResultList ==  null)
        {
            ASLog.d("AiHome", "WiFiRouterDeviceListFragment - Scanresult is null");
            return;
        }

        WiFiRouterUtils utils = WiFiRouterUtils.getInstance();
        // Business-router mode passes "BUSINESS" as the encryption filter to the grouping step;
        // otherwise it passes an empty string.
        String targetEncryption = mActivity.isBusinessRouter ? "BUSINESS" : "";
        utils.groupScanResultMap(scanResultList, targetEncryption);

        List<WiFiRouterUtils.DisplayItem> targetDeviceList = utils.getDisplayItemList();
        WiFiRouterUtils.DisplayItem currentDisplayItem = null;

        if(targetDeviceList.size() != 0)
        {
            for(WiFiRouterUtils.DisplayItem deviceItem:targetDeviceList)
            {
                // The first item whose SSID matches the current SSID (ignoring case) and whose key
                // is in the same family as mCurrentKey counts as the connected network.
                if(deviceItem.targetScanResult.SSID.equalsIgnoreCase(mActivity.mCurrentWifiSSID)
                && ASStringTool.isSameMacFamily(mCurrentKey, deviceItem.key))
                {
                    currentDisplayItem = deviceItem;
                    break;
                }
            }

            if(currentDisplayItem != null)
            {
                // Moves the connected item to the top, e.g. [B, C, Current] becomes [Current, B,
                // C], before the list is copied into mList.
                targetDeviceList.add(0, targetDeviceList.remove(targetDeviceList.indexOf(currentDisplayItem)));
            }

            // mList was cleared in startScanWiFi, so after this it holds exactly this scan's
            // items.
            mList.addAll(targetDeviceList);
        }

        // Unlike the search above, this check is case-sensitive, and it is skipped entirely when
        // the phone has no current SSID.
        boolean resultContainCurrenetSSID = false;
        if(!mActivity.mCurrentWifiSSID.isEmpty())
        {
            for(int i = 0;i<targetDeviceList.size();i++)
            {
                WiFiRouterUtils.DisplayItem item = targetDeviceList.get(i);
                if(mActivity.mCurrentWifiSSID.equals(item.targetScanResult.SSID))
                {
                    resultContainCurrenetSSID = true;
                    break;
                }
            }
        }

        // Bit 0x10 of the activity's current flag is read here as the mesh-setup marker.
        boolean isMeshSetupProcess = (mActivity.getCurrentFlag() & 0x10) != 0;

        // Example: two distinct devices, no mesh setup, and the phone on a network missing from
        // the results, so the flow goes to the QR welcome step. One device, or the current SSID
        // present, shows the list instead.
        if(calculateWiFiDeviceCount(mList) > 1 && !isMeshSetupProcess && !resultContainCurrenetSSID)
        {
            mActivity.goNextFragment(WiFiQRCodeWelcomeFragment.newInstance(1), WiFiQRCodeWelcomeFragment.class.getName());
        }
        else
        {
            mAdapter.notifyDataSetChanged();

            boolean isListHasItem = mList.size() != 0;

            showNoDeviceMsg(isListHasItem);
        }
    }

    /**
     * Replaces any receiver already registered, so repeated calls never leave two receivers
     * listening.
     */
    private void registerBroadcastReceiver()
    {
        Log.d("k99", "registerBroadcastReceiver wifi");

        if (mWiFiScanReceiver != null)
        {
            unregisterBroadcastReceiver();
        }

        mWiFiScanReceiver = new WiFiScanReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This action string is the value of WifiManager.SCAN_RESULTS_AVAILABLE_ACTION, which the
        // receiver checks.
        intentFilter.addAction("android.net.wifi.SCAN_RESULTS");

        // From UPSIDE_DOWN_CAKE on, the receiver is registered with an explicit
        // RECEIVER_NOT_EXPORTED flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            mActivity.registerReceiver(mWiFiScanReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            mActivity.registerReceiver(mWiFiScanReceiver, intentFilter);
        }
    }

    /**
     * Exceptions from unregistering, such as a receiver that is no longer registered, are
     * swallowed and the field is nulled regardless, so calling this twice is harmless.
     */
    private void unregisterBroadcastReceiver()
    {
        if (mWiFiScanReceiver != null)
        {
            try
            {
                Log.d("k99", "unregisterBroadcastReceiver wifi");
                mActivity.unregisterReceiver(mWiFiScanReceiver);
            }
            catch (Exception exception)
            {
            }

            mWiFiScanReceiver = null;
        }
    }

    /**
     * Needs onCreateView to have run, since it uses the refresh layout and the adapter. Does
     * nothing while a scan is already in flight.
     */
    private void startScanWiFi()
    {
        ASLog.d("AiHome", "WiFiRouterDeviceListFragment startScanWiFi");

        WiFiRouterUtils.isCurrentNetworkUsingVPN(mActivity);

        if (mFlagScanWiFiRunning)
        {
            ASLog.d("AiHome", "WiFiRouterDeviceListFragment already scanning. Skip");
            return;
        }

        boolean isWiFiEnabled = mWiFiManager.isWifiEnabled();
        if (!isWiFiEnabled)
        {
            // Scanning continues whether or not this enable request takes effect.
            mWiFiManager.setWifiEnabled(true);
        }

        if (!mSwipeRefreshLayout.isRefreshing())
        {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        // startScan returns false when the system refuses the request, which picks the fallback
        // branch below.
        boolean scanResult = mWiFiManager.startScan();

        Log.d("AiHome", "WiFiRouterDeviceListFragment StartScan : " + scanResult);

        WiFiRouterUtils utils = WiFiRouterUtils.getInstance();
        // Both the grouping map and the shown list are emptied before results arrive, so the list
        // is blank while the spinner runs and both paths fill it from empty.
        utils.clearScanResulGroupMap();
        mList.clear();
        mAdapter.notifyDataSetChanged();

        // On rejection no receiver is kept and the flag stays false. After 3000 ms the fallback
        // processes whatever results getScanResults already holds.
        if (!scanResult)
        {
            // Scan request rejected: show the available results after a delay instead
            unregisterBroadcastReceiver();

            if (mScanFailRunnable != null)
            {
                mHandler.removeCallbacks(mScanFailRunnable);
                mScanFailRunnable = null;
            }

            mScanFailRunnable = () ->
            {
                // The fallback checks the activity because mActivity becomes null after detach and
                // the activity may be finishing.
                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing())
                {
                    handleWiFiScanResult();

                    mScanFailRunnable = null;
                }
            };

            // onPause and onDestroyView clear all handler callbacks, so a pending fallback is
            // dropped if the fragment pauses first.
            mHandler.postDelayed(mScanFailRunnable, 3000);
        }
        else
        {
            // The flag is set only on this path, so the rejected-scan fallback never blocks a new
            // scan.
            registerBroadcastReceiver();
            mFlagScanWiFiRunning = true;
        }
    }

    /**
     * While a scan is in flight the message is left as it is, so it does not flash while the list
     * is briefly empty.
     */
    private void showNoDeviceMsg(boolean isListHasItem)
    {
        if (mFlagScanWiFiRunning)
        {
            ASLog.d("AiHome", "WiFiRouterDeviceListFragment -  showNoDeviceMsg skip");
            return;
        }

        mNoDeviceMsgZone.setVisibility(isListHasItem ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host must be WiFiRouterMainActivity; any other activity makes this cast throw.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        // The no-argument Handler binds to the current thread's looper, here the one running
        // onCreate.
        mHandler = new Handler();

        mList = new LinkedList<>();

        // The system service is taken from the application context, not the activity. If it is
        // unavailable, the fragment asks the activity to go back.
        mWiFiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWiFiManager == null)
        {
            Log.d("AiHome", "WiFiRouterDeviceListFragment wifi manager null");
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Passing null removes every pending runnable, including the rejected-scan fallback.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        inflater.inflate(R.menu.ap_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_refresh)
        {
            // The menu item is consumed even when the settings check fails and no scan starts.
            if (mActivity.checkNecessarySettings())
            {
                startScanWiFi();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ap_list, container, false);

        mRootLayout = (ConstraintLayout) view;

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (mActivity.checkNecessarySettings())
                {
                    startScanWiFi();
                }
            }
        });

        // The adapter gets the shared mList, so handleWiFiScanResult only needs
        // notifyDataSetChanged to update rows.
        mAdapter = new DeviceListAdapter(mList);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        Button btQRCode = view.findViewById(R.id.btQRCode);
        btQRCode.setOnClickListener((v) ->
        {
            WiFiRouterQRCodeScanFragment qrCodeScanFragment = WiFiRouterQRCodeScanFragment.newInstance(1);
            mActivity.goNextFragment(qrCodeScanFragment, WiFiRouterQRCodeScanFragment.class.getName());
        });

        Button btManual = view.findViewById(R.id.btManual);
        btManual.setOnClickListener((v) ->
        {
            mActivity.goNextFragment(ManualConnectionFragment2.newInstance(), ManualConnectionFragment2.class.getName());
        });

        Button btGuide = view.findViewById(R.id.btGuide);
        btGuide.setOnClickListener((v) ->
        {
            mActivity.goNextFragment(QuickStartGuildFragment.newInstance(1), QuickStartGuildFragment.class.getName());
        });

        mNoDeviceMsgZone = view.findViewById(R.id.no_device_msg_zone);

        // These registrations pair with the clears in onDestroyView; the callbacks use view fields
        // that exist only while the view does.
        mActivity.setPermissionCallback(this);
        mActivity.setActivityResultCallback(this);
        mActivity.addWiFiStateChangeListener(this);

        return view;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        applyOrientationLayout();
    }

    /**
     * Re-clones the constraints from the layout resource so the orientation-specific variant
     * applies to the existing views. The cloned set would reset the no-device zone to its XML
     * visibility, so the current visibility is copied in first.
     */
    public void applyOrientationLayout()
    {
        if(mRootLayout == null)
        {
            return;
        }

        int visibility = View.GONE;
        if(mNoDeviceMsgZone != null)
        {
            visibility = mNoDeviceMsgZone.getVisibility();
        }

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mActivity, R.layout.fragment_ap_list);
        constraintSet.setVisibility(R.id.no_device_msg_zone, visibility);
        constraintSet.applyTo(mRootLayout);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Computed once the view exists; onConnected and onDisconnected keep it current
        // afterwards.
        mCurrentKey = WiFiRouterUtils.getUniqueKey(mActivity.mCurrentWifiBSSID, mActivity.mCurrentWifiSSID);
        Log.d("AiWizard", "WiFiRouterDeviceListFragment - onViewCreated - mCurrentKey : " + mCurrentKey);
    }

    /**
     * A new scan starts every time the fragment becomes visible, and onStop restores the app-name
     * title set elsewhere.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.wifi_router_router_connection_title);

        if (mActivity.checkNecessarySettings())
        {
            startScanWiFi();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Checked on every resume, so the warning appears or disappears as VPN state changes while
        // the app is in the background.
        boolean usingVPN = WiFiRouterUtils.isCurrentNetworkUsingVPN(mActivity);
        if (usingVPN)
        {
            showSnackbar();
        }
        else if (mVPNAlertSnackbar != null && mVPNAlertSnackbar.isShown())
        {
            mVPNAlertSnackbar.dismiss();
            mVPNAlertSnackbar = null;
        }
    }

    /**
     * Builds the indefinite VPN warning only when none is showing. Its action opens a details
     * dialog, and its dismiss callback resets the field so a later resume can show it again.
     */
    private void showSnackbar()
    {
        if (mVPNAlertSnackbar == null)
        {
            mVPNAlertSnackbar = Snackbar.make(mRecyclerView, R.string.wifi_router_connection_warn_QVPN, Snackbar.LENGTH_INDEFINITE);
            mVPNAlertSnackbar.setBackgroundTint(getResources().getColor(R.color.asus_color_warning));
            mVPNAlertSnackbar.setAction(R.string.wifi_router_connection_warn_details, (v) ->
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.dialog_title_tips);
                builder.setMessage(R.string.wifi_router_connection_warn_QVPN_message);
                builder.setPositiveButton(R.string.dialog_ok, null);
                builder.show();
            });
            mVPNAlertSnackbar.setActionTextColor(Color.WHITE);
            mVPNAlertSnackbar.addCallback(new Snackbar.Callback()
            {
                @Override
                public void onDismissed(Snackbar snackbar, int event)
                {
                    super.onDismissed(snackbar, event);
                    mVPNAlertSnackbar = null;
                }
            });
            mVPNAlertSnackbar.show();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        ((AppCompatActivity) requireActivity()).getSupportActionBar().setTitle(R.string.app_name);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The flag is reset so the next view can scan; the receiver is removed because its handler
        // uses views that are now gone.
        mFlagScanWiFiRunning = false;
        unregisterBroadcastReceiver();

        mRootLayout = null;
        mActivity.removeWiFiStateChangeListener(this);
        mActivity.setPermissionCallback(null);
        mActivity.setActivityResultCallback(null);
        mHandler.removeCallbacksAndMessages(null);

        if (mVPNAlertSnackbar != null && mVPNAlertSnackbar.isShown())
        {
            mVPNAlertSnackbar.dismiss();
            mVPNAlertSnackbar = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Code 4001 rescans if the settings check passes, 5001 opens the QR scanner, and any other
     * code does nothing.
     */
    @Override
    public void permissionChecked(int requestCode)
    {
        if (requestCode == 4001)
        {
            if (mActivity.checkNecessarySettings())
            {
                startScanWiFi();
            }
        }
        else if (requestCode == 5001)
        {
            WiFiRouterQRCodeScanFragment qrCodeScanFragment = WiFiRouterQRCodeScanFragment.newInstance(1);
            mActivity.goNextFragment(qrCodeScanFragment, WiFiRouterQRCodeScanFragment.class.getName());
        }
    }

    @Override
    public void permissionDenied(int requestCode)
    {
        // Only 4001 is handled: the setup is cancelled and the spinner stopped. Other codes are
        // ignored.
        if (requestCode == 4001)
        {
            mActivity.cancelSetupProcess();

            if (mSwipeRefreshLayout.isRefreshing())
            {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void permissionDeniedDoNoAskAgain(int requestCode)
    {
        // 4001 maps to guide type 1 and every other code to type 2.
        int type = requestCode == 4001
                ? 1
                : 2;
        mActivity.goNextFragment(GuidePermissionFragment.newInstance(type), GuidePermissionFragment.class.getName());
    }

    @Override
    public void activityResultOK(int requestCode)
    {
        // Any successful request code triggers the settings check and a rescan.
        if (mActivity.checkNecessarySettings())
        {
            startScanWiFi();
        }
    }

    @Override
    public void activityResultFailed(int requestCode)
    {
        // The spinner stops for any failure, but only 3002 and 3003 cancel the setup.
        if (mSwipeRefreshLayout.isRefreshing())
        {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        if (requestCode == 3003)
        {
            mActivity.cancelSetupProcess();
        }
        else if (requestCode == 3002)
        {
            mActivity.cancelSetupProcess();
        }
    }

    @Override
    public void onWiFiEnable()
    {

    }

    @Override
    public void onWiFiDisable()
    {
    }

    /**
     * Rebuilds the key from the activity's new connection and rebinds all rows so the
     * connected-row marking follows the change.
     */
    @Override
    public void onConnected()
    {
        Log.d("AiWizard", "Callback onConnected");

        mCurrentKey = WiFiRouterUtils.getUniqueKey(mActivity.mCurrentWifiBSSID, mActivity.mCurrentWifiSSID);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConnecting()
    {
        Log.d("AiWizard", "Callback onConnecting");
    }

    @Override
    public void onDisconnected()
    {
        Log.d("AiWizard", "Callback onDisconnected");

        // Clearing the key and rebinding changes which rows match the connected-network test.
        mCurrentKey = "";
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the fragment's mList directly, so list positions are row positions.
     */
    public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder>
    {
        private LinkedList<WiFiRouterUtils.DisplayItem> mDataSet;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private ViewGroup rootView;
            private ImageView rssiIcon;

            private TextView deviceName;
            private TextView deviceInfo;
            private TextView rssiText;
            private ImageView lockIcon;

            private ListItemHelper.OnClickListener listener;

            public ViewHolder(View view, ListItemHelper.OnClickListener listener)
            {
                super(view);

                rootView = view.findViewById(R.id.rootView);
                deviceName = view.findViewById(R.id.deviceName);
                deviceInfo = view.findViewById(R.id.deviceInfo);
                rssiIcon = view.findViewById(R.id.rssiIcon);
                rssiText = view.findViewById(R.id.rssiText);
                lockIcon = view.findViewById(R.id.lockIcon);
                this.listener = listener;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View itemView)
            {
                // getLayoutPosition gives the row as currently laid out, which indexes the shared
                // list in the click listener.
                listener.onClick(itemView, getLayoutPosition());
            }
        }

        public DeviceListAdapter(LinkedList<WiFiRouterUtils.DisplayItem> dataSet)
        {
            mDataSet = dataSet;
        }

        @Override
        public DeviceListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewholder_device, viewGroup, false);
            return new ViewHolder(view, new ListItemHelper.OnClickListener()
            {
                @Override
                public void onClick(View view, int position)
                {
                    // A tap takes one of four routes. Connected and encrypted opens the default
                    // encryption step; connected and open opens sign-in. Not connected and
                    // encrypted opens manual connection for that SSID; not connected and open
                    // opens the connecting step with the scan result.
                    WiFiRouterUtils.DisplayItem displayItem = mDataSet.get(position);

                    // A new profile holding the tapped scan result is created before any route, so
                    // every next step starts from it.
                    WiFiRouterUtils.getInstance().createNewQISProfile().setTargetScanResult(displayItem.targetScanResult);

                    String targetSSID = displayItem.targetScanResult.SSID;
                    // The same connected test as onBindViewHolder, so the row marked connected is
                    // the one routed as connected.
                    if (targetSSID.equals(mActivity.mCurrentWifiSSID) && ASStringTool.isSameMacFamily(mCurrentKey, displayItem.key))
                    {
                        // if connecting to this same SSID & KEY
                        if (!WiFiRouterUtils.isOpenNetwork(displayItem.targetScanResult.capabilities))
                        {
                            // EncryptionFragment
                            mActivity.goNextFragment(WiFiRouterDefaultEncryptionFragment.newInstance(1, targetSSID, displayItem.targetScanResult.BSSID), WiFiRouterDefaultEncryptionFragment.class.getName());
                        }
                        else
                        {
                            // SignInFragment
                            Bundle data = new Bundle();
                            data.putInt(ARG_SECTION_NUMBER, 1);
                            data.putString("wifi_ssid", targetSSID);
                            data.putString("wifi_bssid", displayItem.targetScanResult.BSSID);
                            WiFiRouterDefaultSignInFragment signInFragment = WiFiRouterDefaultSignInFragment.newInstance();
                            signInFragment.setArguments(data);
                            // The sign-in fragment becomes the activity's network callback before
                            // requestNetwork(false) is issued and before navigation.
                            mActivity.setNetworkCallback(signInFragment);
                            mActivity.requestNetwork(false);
                            mActivity.goNextFragment(signInFragment, WiFiRouterDefaultSignInFragment.class.getName());
                        }
                    }
                    else
                    {
                        if (!WiFiRouterUtils.isOpenNetwork(displayItem.targetScanResult.capabilities))
                        {
                            // manual
                            mActivity.goNextFragment(ManualConnectionFragment2.newInstance(targetSSID), ManualConnectionFragment2.class.getName());
                        }
                        else
                        {
                            //connect directly
                            Fragment connectingFragment = WiFiRouterConnectingFragment2.newInstance();
                            Bundle data = new Bundle();
                            data.putInt(ARG_SECTION_NUMBER, 1);
                            data.putParcelable("wifi_scan_result", displayItem.targetScanResult);
                            connectingFragment.setArguments(data);
                            mActivity.goNextFragment(connectingFragment, WiFiRouterConnectingFragment2.class.getName());
                        }
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position)
        {
            WiFiRouterUtils.DisplayItem deviceItem = mDataSet.get(position);

            // Show device information
            // Show SSID highlight
            StringBuilder sb = new StringBuilder();
            String targetSSID = deviceItem.targetScanResult.SSID;
            // Connected rows get a different background and the text "SSID (connected)"; all other
            // rows show the plain SSID.
            if (targetSSID.equals(mActivity.mCurrentWifiSSID) && ASStringTool.isSameMacFamily(mCurrentKey, deviceItem.key))
            {
                viewHolder.rootView.setBackgroundResource(R.drawable.bg_white_delete_round_top);
                sb.append(targetSSID).append(" (").append(getString(R.string.wifi_router_connection_item_connected)).append(")");
                viewHolder.deviceName.setText(sb.toString());
            }
            else
            {
                viewHolder.deviceName.setText(targetSSID);
                viewHolder.rootView.setBackgroundResource(R.drawable.bg_white_round_top);
            }

            viewHolder.deviceInfo.setText(deviceItem.displayInfo);

            // Level indexes 0, 1 and 2 pick the low, medium and high icons; any other index gets
            // the generic signal icon.
            switch (RSSIUtils.getLevelIndex(deviceItem.targetScanResult.level))
            {
                case 0:
                {
                    viewHolder.rssiIcon.setImageResource(R.drawable.signal_low);
                    break;
                }
                case 1:
                {
                    viewHolder.rssiIcon.setImageResource(R.drawable.signal_medium);
                    break;
                }
                case 2:
                {
                    viewHolder.rssiIcon.setImageResource(R.drawable.signal_high);
                    break;
                }
                default:
                {
                    viewHolder.rssiIcon.setImageResource(R.drawable.signal);
                    break;
                }
            }
            viewHolder.rssiText.setText(RSSIUtils.getText(deviceItem.targetScanResult.level));

            // The lock icon is hidden only for networks that isOpenNetwork reports as open.
            if (WiFiRouterUtils.isOpenNetwork(deviceItem.targetScanResult.capabilities))
            {
                viewHolder.lockIcon.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount()
        {
            return mDataSet.size();
        }
    }
}
