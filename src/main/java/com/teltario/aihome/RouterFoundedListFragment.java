/*
 * Lists the routers that the engine currently exposes as visible and, when one is tapped, makes it
 * the engine's selected device and moves on to sign-in or to a guide for using another app. The
 * engine is fetched in onCreate, and the list is built in onViewCreated and shared with the
 * adapter. The click listener indexes that same list by adapter position, so each tap maps to the
 * row that was shown.
 */
package com.teltario.aihome;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.CategorizeAppFeature;
import com.valvibex.DUTUtil.PKT_TOAPP_INFO;

import java.util.List;

public class RouterFoundedListFragment extends MainActivityBaseFragment {
    public static String TAG = "RouterFoundedListFragment";
    private AiHomeEngine engine;
    /**
     * Same list instance handed to the adapter, so click positions index into it directly.
     */
    private List devices;
    private final DiscoverListAdapter.OnItemClickListener itemClickListener = new DiscoverListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            ASDevice device = (ASDevice)devices.get(position);
            Log.d("k99","RouterFoundedListFragment item click!");
            Log.d("k99", "mDataEngine.router : " + engine.currentDevice.macAddress);
            Log.d("k99", "Target router : " + device.macAddress);
            // Tapping the device that is already current does nothing; the match is by reference,
            // not by MAC address.
            if (engine.currentDevice != device) {
                engine.selectedDevice = device;
                ASLog.d(RouterFoundedListFragment.TAG, "RouterFoundedListFragment change from " + engine.currentDevice.macAddress + " to " + engine.selectedDevice.macAddress);
                // When the device has info, it can redirect to a guide instead of sign-in; with no
                // info, the sign-in path is taken.
                if (engine.selectedDevice.appGetInfo != null) {
                    PKT_TOAPP_INFO toapp_info = engine.selectedDevice.appGetInfo.DutPktGetInfo.ToAppInfo;
                    int app_mnt   = toapp_info.App_mnt;
                    int mtlancfg  = toapp_info.Mtlancfg;
                    int business  = toapp_info.Business;

                    ASLog.d("AiHome", "RouterFoundedListFragment - RT_getInfo app_mnt = " + app_mnt);
                    ASLog.d("AiHome", "RouterFoundedListFragment - RT_getInfo mtlancfg = " + mtlancfg);
                    ASLog.d("AiHome", "RouterFoundedListFragment - RT_getInfo business = " + business);

                    // An app_mnt of -1 skips the check. Otherwise the value is passed as a string
                    // along with "1" and business == 1, and a refusal opens the other-app guide
                    // for the selected model and returns before sign-in.
                    if (app_mnt != -1 && !CategorizeAppFeature.isAppMntAllowed("1", String.valueOf(app_mnt), business == 1)) {
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.main_fragment_content, GuideUseOtherAppFragment.newInstanceForModel(engine.selectedDevice.modelName))
                                .addToBackStack(GuideUseOtherAppFragment.class.getName())
                                .commit();
                        return;
                    }
                }

                // Reached when info is absent, app_mnt is -1 or the check allows it; the sign-in
                // screen goes on the back stack, so back returns to this list.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_fragment_content, RouterSignInFragment.newInstance(1))
                        .addToBackStack("RouterSignInFragment")
                        .commit();
            }
        }
    };

    public static RouterFoundedListFragment newInstance() {
        RouterFoundedListFragment fragment = new RouterFoundedListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so it is ready before onViewCreated and the click listener use it.
        engine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.router_discover_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.found_router_title));
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Which devices count as visible is decided by DeviceListUtils; the result is kept for
        // click handling.
        List devs = DeviceListUtils.getVisibleDevices(engine);
        this.devices = devs;
        DiscoverListAdapter adapter = new DiscoverListAdapter(devs);
        adapter.setItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }
}
