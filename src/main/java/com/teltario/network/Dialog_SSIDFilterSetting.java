package com.teltario.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Dialog for choosing which SSIDs are filtered. The choice is saved in shared preferences as a
 * "filter_function" flag plus a tab-separated "filter_list", and copied into the global filter
 * list.
 */
public class Dialog_SSIDFilterSetting {
    private Context context = null;
    private View dialogView = null;

    private CheckBox selectAllBox = null;

    private ListAdapter_WifiChecker wifiListAdapter = null;
    private ListView wifiListView = null;

    private RadioGroup filterModeGroup;
    private RadioButton disableFilterButton;
    private RadioButton enableFilterButton;

    private LinearLayout filterListLayout;

    private AppGlobalWifiManager wifiManager = AppGlobalWifiManager.getInstance();

    public Dialog_SSIDFilterSetting(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.dialog_ssid_filter, null);

        // Checker selection
        selectAllBox = dialogView.findViewById(R.id.select_all_checkbox);
        // Gives every adapter row the box's new state, then refreshes the list once.
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean tChecked = ((CheckBox)view).isChecked();
                int i;
                for (i = 0; i < wifiListAdapter.size(); i++) {
                    wifiListAdapter.getItem(i).selected = tChecked;
                }
                wifiListAdapter.notifyDataSetChanged();
            }
        });

        // Filter mode
        filterModeGroup = dialogView.findViewById(R.id.filter_mode_group);
        disableFilterButton = dialogView.findViewById(R.id.disable_filter_button);
        enableFilterButton = dialogView.findViewById(R.id.enable_filter_button);
        filterListLayout = dialogView.findViewById(R.id.filter_list_layout);

        // Buttons are matched by their tag strings, not by id. A button with any other tag leaves
        // the list's visibility unchanged.
        filterModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton tButton = dialogView.findViewById(i);
                String tString = (String)(tButton.getTag());

                if (tString.equals("disable_filter")) {
                    filterListLayout.setVisibility(View.GONE);
                } else if (tString.equals("enable_filter")) {
                    filterListLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Set filter mode
        SharedPreferences tSharedPrefs = context.getSharedPreferences(AppConstant.preferencesName, Context.MODE_PRIVATE);
        // Filtering is off when the flag was never saved.
        if (!tSharedPrefs.getBoolean("filter_function", false)) {
            disableFilterButton.setChecked(true);
            filterListLayout.setVisibility(View.GONE);
        } else {
            enableFilterButton.setChecked(true);

            filterListLayout.setVisibility(View.VISIBLE);

            // Global filters are rebuilt from the saved list only when filtering is on; otherwise
            // they keep whatever they held.
            AppGlobalWifiManager.getInstance().clearFilters();
            try {
                String tFilterString = tSharedPrefs.getString("filter_list", "");
                // The saved list ends with a tab, e.g. "A\tB\t". split drops the trailing empty
                // piece, giving ["A", "B"].
                String[] strs = tFilterString.split("\t");

                List<String> tList = Arrays.asList(strs);
                int i;
                for (i = 0; i < tList.size(); i++) {
                    AppGlobalWifiManager.getInstance().addFilter(tList.get(i));
                }
            } catch (Exception e) {
            }
        }

        wifiListAdapter = new ListAdapter_WifiChecker(context);
        wifiListView = dialogView.findViewById(R.id.wifi_list_view);
        wifiListView.setAdapter(wifiListAdapter);

        Collection collection = wifiManager.getScanResultBssids();
        Iterator<String> iterator = collection.iterator();

        // Saved filters are listed first. Visible scanned SSIDs follow, skipping any already in
        // the filter list.
        wifiListAdapter.clear();
        ArrayList<String> tFilterList = AppGlobalWifiManager.getInstance().getFilters();
        int i;
        for (i = 0; i < tFilterList.size(); i++) {
            wifiListAdapter.addItem(tFilterList.get(i));
        }

        while (iterator.hasNext()) {
            String key = iterator.next();
            WifiScanInfo tInfo = wifiManager.getScanInfo(key);
            // Entries without scan info, without a scan result, or with a blank SSID are not
            // offered.
            if (tInfo == null) {
                continue;
            }
            if (tInfo.scanResult == null || tInfo.scanResult.SSID.equals("")) {
                continue;
            }
            if (tInfo.inRange) {
                boolean tRedundant = false;
                for (i = 0; i < tFilterList.size(); i++) {
                    if (tFilterList.get(i).equals(tInfo.scanResult.SSID)) {
                        tRedundant = true;
                        break;
                    }
                }
                if (!tRedundant) {
                    wifiListAdapter.addItem(tInfo.scanResult.SSID);
                }
            }
        }
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("SSID Filter");
        builder.setView(dialogView);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Save
                SharedPreferences.Editor tEditor = context.getSharedPreferences(AppConstant.preferencesName, Context.MODE_PRIVATE).edit();
                boolean isFiltering = enableFilterButton.isChecked();
                tEditor.putBoolean("filter_function", isFiltering);

                // With filtering off, only the flag is written. The stored list and the global
                // filters keep their previous contents.
                if (isFiltering) {
                    AppGlobalWifiManager.getInstance().clearFilters();
                    int j = 0;
                    while (j < wifiListAdapter.size()) {
                        if (wifiListAdapter.getItem(j).selected) {
                            AppGlobalWifiManager.getInstance().addFilter(wifiListAdapter.getItem(j).ssid);
                        }
                        j++;
                    }
                    ArrayList<String> tFilterList = AppGlobalWifiManager.getInstance().getFilters();

                    StringBuilder sb = new StringBuilder();
                    for (String str : tFilterList) {
                        // A tab follows each SSID, matching the split used when the list is
                        // loaded.
                        sb.append(str).append("\t");
                    }
                    tEditor.putString("filter_list", sb.toString());
                }
                // commit() writes synchronously, so the values are stored before
                // onFilterSettingChanged runs.
                tEditor.commit();
                dialogInterface.dismiss();

                // The context must be an ActivityBase; any other context makes this cast throw
                // ClassCastException.
                ActivityBase tActivity = (ActivityBase)context;
                if (tActivity != null) {
                    tActivity.onFilterSettingChanged();
                }
                return;

            }
        });
        builder.show();
        return;
    }
}
