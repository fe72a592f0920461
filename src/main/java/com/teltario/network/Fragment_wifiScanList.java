/*
 * Builds the network list shared by this page and the channel graph. visibleNetworks walks the
 * scan results held by the global Wi-Fi manager and keeps those in range that pass the SSID
 * filter, when its setting is on, and the search query. refresh refills the adapter from that
 * list; it runs on setFilter and each time the view is created.
 */
package com.teltario.network;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The networks of the last Wi-Fi scan, strongest first, narrowed by the search query and, while
 * the SSID filter is on, to the SSIDs it lists.
 */
public class Fragment_wifiScanList extends Fragment {
    private View rootView = null;
    private ListAdapter_WifiInfo wifiAdapter = null;
    private String filter = "";

    public static Fragment_wifiScanList newInstance() {
        return new Fragment_wifiScanList();
    }

    /** The networks to show, in scan order. */
    static ArrayList<WifiScanInfo> visibleNetworks(Context context, String query) {
        AppGlobalWifiManager manager = AppGlobalWifiManager.getInstance();
        // The SSID filter switch is read from preferences on every call, so toggling it takes
        // effect at the next refresh.
        boolean filterOn = context.getSharedPreferences(AppConstant.preferencesName, Context.MODE_PRIVATE)
                .getBoolean("filter_function", false);
        ArrayList<WifiScanInfo> list = new ArrayList<>();
        // Before any scan there are no BSSIDs, and the empty list gives an empty page and an empty
        // graph.
        if (manager.getScanResultBssids() == null) {
            return list;
        }
        for (Object bssid : manager.getScanResultBssids()) {
            WifiScanInfo info = manager.getScanInfo((String) bssid);
            if (info == null || info.scanResult == null || !info.inRange) {
                continue;
            }
            // A null SSID counts as empty, so it fails any non-empty query but passes an empty
            // one.
            String ssid = info.scanResult.SSID == null ? "" : info.scanResult.SSID;
            if (filterOn && !manager.isFiltered(ssid)) {
                continue;
            }
            // An empty query keeps every network. Otherwise the lower-cased SSID must contain the
            // query as given, so the query "home" matches "MyHome".
            if (!query.isEmpty() && !ssid.toLowerCase().contains(query)) {
                continue;
            }
            list.add(info);
        }
        return list;
    }

    public void setFilter(String query) {
        filter = query == null ? "" : query;
        refresh();
    }

    private void refresh() {
        if (wifiAdapter == null || getActivity() == null) {
            return;
        }
        // Cleared first so rows from the previous scan or query do not remain.
        wifiAdapter.clear();
        ArrayList<WifiScanInfo> list = visibleNetworks(getActivity(), filter);
        for (int i = 0; i < list.size(); i++) {
            wifiAdapter.insertItem(i, list.get(i));
        }
        wifiAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wifi_scan_list, container, false);
            wifiAdapter = new ListAdapter_WifiInfo(getActivity());
            ((ListView) rootView.findViewById(R.id.wifi_scan_list)).setAdapter(wifiAdapter);
            // The cast requires the hosting activity to be an ActivityBase, whose onRescan asks
            // for the list to be scanned again.
            rootView.findViewById(R.id.scan_button).setOnClickListener(v -> ((ActivityBase) getActivity()).onRescan());
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        refresh();
        return rootView;
    }
}
