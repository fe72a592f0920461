package com.teltario.aihome.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASTimeZoneDatabase;
import com.teltario.engine.AiHomeEngine;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Lists the zones from timeZoneDB.json, marks the device's current zone, and saves a picked zone
 * to the device with DST off.
 */
public class TimeZoneFragment extends ToolbarFragment implements TimeZoneAdapter.OnDataSaveListener {
    private LinkedList settingList;
    private TimeZoneAdapter adapter;
    private ASCommit queryCommit = null;

    protected static TimeZoneSetting selectedSetting;
    private ASCommit saveZoneCommit;
    private ASCommit saveDstCommit;

    AiHomeEngine.Callback updateCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long now) {
            // state 2: finished, 3: handled
            if (queryCommit != null) {
                // The device's zone is marked selected and moved to the front. For a match at
                // index 4, offerFirst puts it at 0 and shifts the old entry to 5, which remove(i +
                // 1) then drops.
                if (queryCommit.state == 2) {
                    dismissProgressDialog();

                    ASDevice device = AiHomeEngine.getInstance().currentDevice;
                    for(int i = 0; i < settingList.size(); i++) {
                        TimeZoneSetting s = (TimeZoneSetting)settingList.get(i);
                        // Entries up to the match are cleared. The loop stops at the first match,
                        // so entries after it keep their flag.
                        s.selected = false;
                        if (!device.timeZone.equalsIgnoreCase(s.zoneId)) {
                            continue;
                        }

                        s.selected = true;
                        if (i != 0) {
                            settingList.offerFirst(s);
                            settingList.remove(i + 1);
                        }

                        break;
                    }

                    adapter.setSettings(settingList);
                    adapter.notifyDataSetChanged();
                }
            }

            if (saveZoneCommit != null) {
                if (saveZoneCommit.state == 2) {
                    saveZoneCommit.state = 3;

                    // Any result other than 1 counts as failure. On success the zone is queried
                    // again so the list marks it, and the progress dialog closes when that query
                    // finishes.
                    if (saveZoneCommit.result != 1) {
                        dismissProgressDialog();

                        Toast.makeText(getContext(), getString(R.string.timeZone_save_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        queryCommit = AiHomeEngine.getInstance().currentDevice.queryTimeZone();
                    }
                }
            }

            if (saveDstCommit != null) {
                if (saveDstCommit.state == 2) {
                    // The applySettings commit is only marked handled and changes neither the list
                    // nor the dialog.
                    saveDstCommit.state = 3;
                }
            }

            return true;
        }
    };

    public static TimeZoneFragment newInstance() {
        TimeZoneFragment tz = new TimeZoneFragment();
        return tz;
    }

    /**
     * One entry of the zone list. label and region stay null when the zone name does not fit the
     * expected pattern.
     */
    public static class TimeZoneSetting {
        public String zoneId;
        public String label;
        public String dstRule;
        public String region;
        boolean selected = false;
    }

    public static LinkedList loadTimeZones(Context context) {
        ASLog.d("TimeZoneFragment", "getData");

        ASTimeZoneDatabase db = ASTimeZoneDatabase.getInstance();
        db.loadDatabase(context, "timeZoneDB.json");
        List<ASTimeZoneDatabase.ASTimeZone> zones = db.getTimeZoneList();
        LinkedList tmpSettings = new LinkedList();

        for(ASTimeZoneDatabase.ASTimeZone zone : zones) {
            // Matches a name such as "(R) <#K1#>, <#K2#>": group 1 is R, group 2 the first key,
            // and group 3 the last repeated key. A repeated group keeps only its last match, so
            // with three keys the middle one is not in the label.
            Pattern pattern = Pattern.compile("\\(([^;]+?)\\)\\s*<#([^;]+?)#>(?:,\\s*<#([^;]+?)#>)*");

            Matcher matcher = pattern.matcher(zone.name);
            TimeZoneSetting setting = new TimeZoneSetting();
            setting.zoneId = zone.id;
            setting.dstRule = zone.offset;

            if (matcher.find()) {
                // Each key is looked up as a string resource. getIdentifier returns 0 when none
                // exists, and the raw key is shown instead.
                int id = context.getResources().getIdentifier(matcher.group(2), "string", context.getPackageName());
                String label = id > 0 ? context.getResources().getString(id) : matcher.group(2);
                if (matcher.group(3) != null) {
                    id = context.getResources().getIdentifier(matcher.group(3), "string", context.getPackageName());
                    label += ", " + (id > 0 ? context.getResources().getString(id) : matcher.group(3));
                }

                setting.label = label;
                setting.region = matcher.group(1);
            }

            tmpSettings.add(setting);
        }

        return tmpSettings;
    }

    private void showSearchFragment() {
        getActivity().getSupportFragmentManager().beginTransaction()
            .replace(R.id.pushFragment, TimeZoneSearchFragment.newInstance(), TimeZoneSearchFragment.class.getName())
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timezone, container, false);

        showProgressDialog();
        // settingList is the copy the query handler reorders. The adapter starts on a separate
        // fresh load and gets settingList once the query finishes.
        settingList = loadTimeZones(getContext());
        queryCommit = AiHomeEngine.getInstance().currentDevice.queryTimeZone();

        showProgressDialog();

        RecyclerView list = rootView.findViewById(R.id.timezone_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new TimeZoneAdapter(getActivity());
        adapter.setSettings(loadTimeZones(getContext()));
        list.setAdapter(adapter);
        adapter.setSaveListener(this);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        AiHomeEngine.getInstance().removeCallback(updateCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        AiHomeEngine.getInstance().addCallback(updateCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(R.string.timezone_title);
        toolbar.inflateMenu(R.menu.fragment_timezone);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.timezone_custom_dst) {
                    showSearchFragment();
                }
                return false;
            }
        });
    }

    @Override
    public void onSaved(String timeZoneID) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        JSONObject rc = new JSONObject();
        try {
            rc.put("timeZoneID", timeZoneID);
            // A zone picked from the list is saved with DST off. TimeZoneDstFragment sends "1"
            // together with its own DST fields.
            rc.put("timeZoneUseDST", "0");

            rc.put("timeZoneNTPServer", device.ntpServer);
        } catch (Exception e) {
        }

        showProgressDialog();

        saveZoneCommit = device.setTimeZone(rc);
        saveDstCommit = device.applySettings();
    }
}
