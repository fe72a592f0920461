package com.teltario.aihome.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Search screen over the time zone list. Picking a result applies that zone to the current device
 * and returns once the commit finishes.
 */
public class TimeZoneSearchFragment
        extends ToolbarFragment
        implements TimeZoneAdapter.OnDataSaveListener {

    private TimeZoneAdapter adapter;
    private ASCommit commit;
    private List timeZones;

    /**
     * Registered only between onResume and onPause, so a commit that completes while paused is
     * handled on the next resume.
     */
    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        public boolean updateUI(long paramLong) {
            // Acts only on a commit in state 2. Moving it to 3 means later updateUI calls don't
            // dismiss or navigate a second time.
            if ((TimeZoneSearchFragment.this.commit != null)
                    && (TimeZoneSearchFragment.this.commit.state == 2)) {
                TimeZoneSearchFragment.this.commit.state = 3;
                // Any result other than 1 shows the failure toast. The screen still closes either
                // way.
                if (TimeZoneSearchFragment.this.commit.result != 1) {
                    Toast.makeText(
                            TimeZoneSearchFragment.this.getContext(),
                            TimeZoneSearchFragment.this.getString(2132019819),
                            Toast.LENGTH_SHORT
                            ).show();
                }
                TimeZoneSearchFragment.this.dismissProgressDialog();
                TimeZoneSearchFragment.this.navigateBack();
            }
            return true;
        }
    };

    private void hideKeyboard() {
        View localView = getActivity().getCurrentFocus();
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (localView != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    private void loadTimeZones() {
        this.timeZones = TimeZoneFragment.loadTimeZones(getContext());
    }

    public static TimeZoneSearchFragment newInstance() {
        return new TimeZoneSearchFragment();
    }

    private void setupSearchView() {
        SearchView view = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(2131363649));
        // Opens the search field expanded instead of showing only the icon.
        view.setIconified(false);
        view.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                adapter.setSettings(null);
                return false;
            }
        });
        view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String paramString) {
                return false;
            }
            // Filters the time zone list by the query text
            @Override
            public synchronized boolean onQueryTextChange(String newText) {
                // The list may not be loaded yet; no query is filtered until it is.
                if (TimeZoneSearchFragment.this.timeZones == null) {
                    return false;
                }
                // An empty or null query clears the results rather than listing every zone.
                if ((newText == null) || (newText.length() == 0)) {
                    TimeZoneSearchFragment.this.adapter.setSettings(null);
                    TimeZoneSearchFragment.this.adapter.notifyDataSetChanged();
                    return false;
                }
                List localList = new ArrayList();
                for (TimeZoneFragment.TimeZoneSetting setting : (List<TimeZoneFragment.TimeZoneSetting>) timeZones) {
                    // Case-insensitive substring match on label or region. For example, "par"
                    // matches a label "Paris" or a region containing "PAR".
                    if (setting.label.toLowerCase().contains(newText.toLowerCase()) ||
                            (setting.region.toLowerCase().contains(newText.toLowerCase())))
                        localList.add(setting);
                }
                adapter.setSettings(localList);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
                TimeZoneSearchFragment.this.hideKeyboard();
            }
        });
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = layoutInflater.inflate(2131559374, container, false);
        loadTimeZones();
        RecyclerView recyclerView = contentView.findViewById(2131364244);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.adapter = new TimeZoneAdapter(this.getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setSaveListener(this);
        return contentView;
    }

    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(this.callback);
        hideKeyboard();
    }

    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(this.callback);
    }

    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);
        this.toolbar = ((Toolbar) paramView.findViewById(2131363765));
        this.toolbar.setTitle("");
        this.toolbar.inflateMenu(2131689521);
        // Must run after the toolbar is assigned, because it reads the toolbar's menu.
        setupSearchView();
    }

    @Override
    public void onSaved(String timezoneId) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        JSONObject params = new JSONObject();
        try {
            params.put("timeZoneID", timezoneId);
            params.put("timeZoneUseDST", "0");
            // The device's current NTP server is sent back unchanged alongside the new zone. DST
            // is always sent as "0".
            params.put("timeZoneNTPServer", device.ntpServer);
        } catch (Exception ignored) {}
        showProgressDialog();
        // Kept so the engine callback can detect when this commit completes.
        this.commit = device.applyTimeZone(params);
        device.executeCommits(null);
    }

    public interface OnItemClickListener {
    }
}
