/*
 * Shows the current device's weekly wireless schedule as seven day cards, along with an on/off
 * switch, a clear action and the device's last-update time. Reads and writes go through ASCommit
 * objects returned by the device. uiCallback, registered only between onResume and onPause, polls
 * those commits, and a successful load calls refreshUi, which reparses the device JSON through
 * WirelessScheduleData and rebinds every card. Toggling the switch or confirming the clear dialog
 * sends a new schedule and then requests a reload, so the screen redraws from the device's reply.
 * Tapping a card opens the add screen or the card-view screen for that day.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.scheduleTime.TimeCard;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WirelessScheduleFragment extends ToolbarFragment {
    private ASDevice device;
    /**
     * Pending schedule read; it stays non-null while a load is outstanding and after a failed one.
     */
    private ASCommit loadCommit = null;
    /**
     * Pending schedule write, with the same lifetime rules as loadCommit.
     */
    private ASCommit saveCommit = null;
    private Switch enableSwitch;
    /**
     * One card per day in dayNames order, so index 0 is the "Sun" card, matching
     * WirelessScheduleData.dayIntervals.
     */
    private TimeCard[] dayCards;
    /**
     * Compared with the first three characters of device.systemTime to pick today's card.
     */
    private String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private LinearLayout cardContainer;
    private View rootView;
    /**
     * Bundle key under which showDayDetail passes the day index to the detail screens.
     */
    public static String dayOfWeekKey = "day_of_week";

    /**
     * A commit seen at state 2 is moved to state 3, so each finished commit is handled once. The
     * progress dialog is dismissed on any finished load, whether it succeeded or not. A result
     * other than 1 shows a toast and returns false at once, which skips the save check on that
     * pass and leaves the field set. A successful load redraws the screen before its field is
     * cleared.
     */
    AiHomeEngine.Callback uiCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long now) {
            if (loadCommit != null && loadCommit.state == 2) {
                loadCommit.state = 3;
                WirelessScheduleFragment.this.dismissProgressDialog();
                if (loadCommit.result != 1) {
                    Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                    return false;
                }
                refreshUi();
                loadCommit = null;
            }
            if (saveCommit != null && saveCommit.state == 2) {
                saveCommit.state = 3;
                if (saveCommit.result != 1) {
                    Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                    return false;
                }
                saveCommit = null;
            }
            return true;
        }
    };

    /**
     * Applies the switch at once by hiding or showing the cards and the last-update row. It then
     * sends the full schedule (onlyChecked false) with the new enable flag and requests a reload;
     * the progress dialog stays up until uiCallback sees the load finish.
     */
    private void onSwitchClicked(View v) {
        Switch sw = enableSwitch;
        boolean enabled = sw.isChecked();
        int visibility = enabled ? View.VISIBLE : View.GONE;
        cardContainer.setVisibility(visibility);
        View lastUpdateView = rootView.findViewById(2131362635);
        lastUpdateView.setVisibility(visibility);
        JSONObject scheduleData = WirelessScheduleData.buildScheduleJson(enabled, false);
        saveCommit = device.setWirelessSchedule(scheduleData);
        loadCommit = device.getWirelessSchedule(0);
        showProgressDialog();
    }

    /**
     * Sends wl_timesched "1" with an empty array for each of w_0 to w_6, placing one shared object
     * under every MAC, and then reloads. The local lists are untouched here; they empty only when
     * the reload reaches refreshUi.
     */
    private void clearSchedule() {
        JSONObject daySchedule = new JSONObject();
        try {
            daySchedule.put("wl_timesched", "1");
            for (int day = 0; day < 7; day++) {
                String key = "w_" + day;

                daySchedule.put(key, new JSONArray());
            }
            JSONObject clearedData = new JSONObject();
            for (Object mac : device.macList) {
                String macString = (String) mac;
                clearedData.put(macString, daySchedule);
            }
            saveCommit = device.setWirelessSchedule(clearedData);
            loadCommit = device.getWirelessSchedule(0);
            showProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Linear search over dayNames; any string not found returns 0, which selects the "Sun" card.
     */
    private int dayIndexOf(String day) {
        for (int i = 0; i < dayNames.length; ++i) {
            if (day.equals(dayNames[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The saved language only decides whether formatting is attempted; the date itself uses the
     * activity's getLocale(). A value such as "en-US" is split into language and country. The
     * result is the weekday abbreviation, a comma, and a medium date-time, parsed from
     * device.systemTime with the Date(String) constructor.
     */
    private String formatLastUpdated() {
        String str = "";
        try {
            SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("settings", 0);
            String prefLanguage = sharedPreferences2.getString(LangSettingFragment.languageKey, "");
            Locale l = null;

            if (prefLanguage.length() > 0) {
                if (prefLanguage.contains("-")) {
                    l = new Locale(prefLanguage.split("-")[0], prefLanguage.split("-")[1]);
                } else {
                    l = new Locale(prefLanguage);

                }
            }

            if (l != null) {

                DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, ((BaseActivity) this.getActivity()).getLocale());
                str = format.format(new Date(device.systemTime));
                str = new SimpleDateFormat("EEE", ((BaseActivity) getActivity()).getLocale()).format(new Date(device.systemTime)) + ", " + str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means no language was saved or formatting threw, so the raw text the
        // device reported is returned instead.
        if (str.length() == 0) {
            str = device.systemTime;
        }
        return str;
    }

    /**
     * A day with no intervals opens WirelessScheduleAddFragment in add mode; otherwise
     * WirelessScheduleCardViewFragment opens and receives only the day index. Both replace the
     * same container and go on the back stack, so Back returns here. commitAllowingStateLoss lets
     * the transaction run even after the state has been saved.
     */
    private void showDayDetail(int day) {
        Fragment fragment;
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt(WirelessScheduleFragment.dayOfWeekKey, day);

        LinkedList events = WirelessScheduleData.dayIntervals[day];
        if (events == null || events.size() == 0) {
            bundle.putInt(WirelessScheduleAddFragment.launchModeKey, WirelessScheduleAddFragment.MODE_ADD);
            fragment = WirelessScheduleAddFragment.newInstance();
            transaction.replace(2131362575, fragment, "WirelessScheduleAddFragment");

        } else {
            fragment = WirelessScheduleCardViewFragment.newInstance();
            transaction.replace(2131362575, fragment, "WirelessScheduleCardViewFragment");
        }
        fragment.setArguments(bundle);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }


    public static WirelessScheduleFragment newInstance() {
        return new WirelessScheduleFragment();
    }

    /**
     * Confirmation step: only the positive button calls clearSchedule, while the negative button
     * just dismisses the dialog.
     */
    private void showClearDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setMessage(getString(2132021196));
        ab.setPositiveButton(2132019597,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        WirelessScheduleFragment.this.clearSchedule();
                    }
                });
        ab.setNegativeButton(2132019580, null);
        ab.show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Resolves the device once for the fragment's lifetime and builds the cards bound to empty
     * lists; real data arrives when the load started in onResume completes.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        device = AiHomeEngine.getInstance().currentDevice;
        View view = inflater.inflate(2131559110, container, false);
        rootView = view;
        cardContainer = rootView.findViewById(2131362577);
        enableSwitch = rootView.findViewById(2131364337).findViewById(2131364616);
        enableSwitch.setOnClickListener(v -> WirelessScheduleFragment.this.onSwitchClicked(v));
        TextView clear = rootView.findViewById(2131362491);
        clear.setOnClickListener(v -> WirelessScheduleFragment.this.showClearDialog());

        dayCards = new TimeCard[7];
        // Must run before the loop so that every dayIntervals entry is a list the cards can bind.
        WirelessScheduleData.resetIntervals();

        for (int i = 0; i < dayNames.length; i++) {
            TimeCard card = new TimeCard(getContext());
            cardContainer.addView(card);

            // Layout params exist only after addView. They are the LinearLayout's params, which
            // extend MarginLayoutParams, so the cast holds; the bottom margin is 20 pixels.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
            params.setMargins(0, 0, 0, 20);
            dayCards[i] = card;
            card.setDay(DayNameGetter.getDayLabel(getContext(), i));
            final String dayName = DayNameGetter.getDayDescription(getContext(), i);
            card.setContentDescription(dayName);
            card.setScheduleData(WirelessScheduleData.dayIntervals[i]);
            // A per-iteration copy of the index, so each listener keeps its own day.
            int day = i;
            card.setOnClickListener(() -> showDayDetail(day));
        }
        return rootView;
    }

    /**
     * While paused, commits are not polled; a save that finishes meanwhile is handled after the
     * next resume.
     */
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(uiCallback);
    }

    /**
     * Each resume shows the dialog and starts a fresh load, replacing any earlier loadCommit.
     */
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(uiCallback);
        showProgressDialog();
        loadCommit = device.getWirelessSchedule(0);

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(2132021202));
    }

    /**
     * Because loadSchedules replaces every day list, each card must be handed its new list before
     * refresh. The summed interval count decides whether the clear action is visible and which
     * colour it gets.
     */
    public void refreshUi() {
        WirelessScheduleData.loadSchedules();
        int total = 0;
        for (int i = 0; i < 7; i++) {
            dayCards[i].setScheduleData(WirelessScheduleData.dayIntervals[i]);
            dayCards[i].refresh();
            total = total + WirelessScheduleData.dayIntervals[i].size();
        }
        TextView clear = rootView.findViewById(2131362491);
        if (total == 0) {
            clear.setVisibility(View.GONE);
            clear.setTextColor(getResources().getColor(2131100798));
        } else {
            clear.setVisibility(View.VISIBLE);
            clear.setTextColor(getResources().getColor(2131100801));
        }
        enableSwitch.setChecked(WirelessScheduleData.scheduleEnabled);
        cardContainer.setVisibility(View.VISIBLE);
        rootView.findViewById(2131362635).setVisibility(View.VISIBLE);
        String dateStr = formatLastUpdated();
        TextView lastUpdateTextView = rootView.findViewById(2131362634);
        lastUpdateTextView.setText(dateStr);

        // Today is read from the first three characters of systemTime, e.g. "Tue" selects
        // dayCards[2]; a string shorter than three characters makes substring throw.
        String day = device.systemTime.substring(0, 3);
        int index = dayIndexOf(day);
        dayCards[index].setDaySelected(true);
    }
}
