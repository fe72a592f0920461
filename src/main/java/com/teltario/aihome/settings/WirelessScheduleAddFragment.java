package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.DayAdapter;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class WirelessScheduleAddFragment extends ToolbarFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // Upper bound on the number of intervals summed over all days
    private static int maxIntervals = 64;

    protected static String launchModeKey = "launch_mode";
    protected static String scheduleIndexKey = "schedule_index";
    protected static int MODE_EDIT = 0;
    protected static int MODE_ADD = 1;

    private int dayIndex;
    private int launchMode;
    private int intervalIndex;

    private View rootView;
    private TextView dayLabel;
    private Switch enableSwitch;
    private TextView startTimeView;
    private TextView endTimeView;
    private DayAdapter dayAdapter;

    private ASCommit pendingCommit;

    AiHomeEngine.Callback commitCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long i) {
            // State 2 is moved to 3 so the same finished commit is handled only once. A result of
            // 1 is success.
            if (pendingCommit != null && pendingCommit.state == 2) {
                pendingCommit.state = 3;
                dismissProgressDialog();

                // On failure the toast is shown, and pendingCommit stays set with state 3.
                if (pendingCommit.result != 1) {
                    Toast.makeText(getActivity(), R.string.setting_scheduled_time_failed, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    navigateBack();
                    pendingCommit = null;
                }
            }
            return true;
        }
    };

    /**
     * Turns the two "HH:mm" labels into minutes after midnight, e.g. "07:30" is 7*60+30 = 450. The
     * shared day lists are changed here, before the commit is sent, and commitCallback leaves them
     * as they are whatever the result.
     */
    private void commitInterval() {
        TimeInterval interval;
        String[] startParts = startTimeView.getText().toString().split(":");
        String[] endParts = endTimeView.getText().toString().split(":");
        int startMinutes = Integer.parseInt(startParts[0]) * 60 + Integer.parseInt(startParts[1]);
        int endMinutes = Integer.parseInt(endParts[0]) * 60 + Integer.parseInt(endParts[1]);

        if (launchMode == MODE_EDIT) {
            List<TimeInterval> schedule = WirelessScheduleData.dayIntervals[dayIndex];
            // An out-of-range index returns before submitSchedule, so nothing is sent to the
            // device.
            if (intervalIndex < 0 || intervalIndex >= schedule.size()) {
                return;
            }
            interval = schedule.get(intervalIndex);
            interval.start = startMinutes;
            interval.end = endMinutes;
        } else {
            // Adds one new enabled interval to every selected day. If no day is selected nothing
            // is added, but the whole schedule is still submitted.
            for (int i = 0; i < DayAdapter.DAY_ABBREVIATIONS.length; i++) {
                if (dayAdapter.isSelected(i)) {
                    WirelessScheduleData.dayIntervals[i].add(new TimeInterval(startMinutes, endMinutes, true));
                }
            }
        }

        submitSchedule();
    }

    /**
     * The label text must be "HH:mm". The picker opens at the time the label currently shows.
     */
    private void showTimePicker(TextView timeView) {
        int hour = Integer.parseInt(timeView.getText().toString().split(":")[0]);
        int minute = Integer.parseInt(timeView.getText().toString().split(":")[1]);

        MaterialTimePicker picker = new MaterialTimePicker.Builder()
                .setTimeFormat(0)
                .setHour(hour)
                .setMinute(minute)
                .build();
        picker.addOnPositiveButtonClickListener(v -> onTimePicked(picker, timeView, v));
        picker.show(requireFragmentManager(), "timePicker");
    }

    /**
     * Lists only wireless clients, as "name(mac)" joined by ", ". An empty result means there are
     * none, and validateAndSave then commits without asking.
     */
    private String buildDeviceNames() {
        String result = "";
        ArrayList<ASClient> devices = AiHomeEngine.getInstance().currentDevice.clientList;
        for (ASClient device : devices) {
            if (!"W".equals(device.connectionMode)) {
                if (result.length() != 0) {
                    result = result + ", ";
                }
                result = result + device.deviceName + "(" + device.mac + ")";
            }
        }
        return result;
    }

    private void setupDayList(View root) {
        RecyclerView dayList = root.findViewById(R.id.day_list);
        dayList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        dayAdapter = new DayAdapter(getContext());

        List<Boolean> initialSelections = new ArrayList<>();
        // Seven entries, one per day. Only dayIndex starts selected, so dayIndex must be 0..6.
        for (int i = 0; i < 7; i++) {
            initialSelections.add(false);
        }
        initialSelections.set(dayIndex, true);
        dayAdapter.setSelectedDays(initialSelections);
        dayAdapter.setHighlightBackground(R.drawable.schedule_day_selector);
        dayList.setAdapter(dayAdapter);
    }

    private void bindViews(View root) {
        dayLabel = root.findViewById(R.id.day_of_week);
        dayLabel.setText(DayNameGetter.getDayName(getContext(), dayIndex));

        View enableRow = root.findViewById(R.id.enable);
        TextView enableText = enableRow.findViewById(R.id.preference_text);
        enableText.setText(R.string.preference_enable_temporary);
        enableSwitch = enableRow.findViewById(R.id.preference_switch);
        enableSwitch.setOnCheckedChangeListener(this);

        View startRow = root.findViewById(R.id.start_time);
        View endRow = root.findViewById(R.id.end_time);

        TextView startLabel = startRow.findViewById(R.id.preference_text);
        startLabel.setText(getString(R.string.device_list_coloum_office_hour_start_time_title));
        startTimeView = startRow.findViewById(R.id.preference_time);
        startRow.setOnClickListener(this);

        TextView endLabel = endRow.findViewById(R.id.preference_text);
        endLabel.setText(getString(R.string.device_list_coloum_office_hour_end_time_title));
        endTimeView = endRow.findViewById(R.id.preference_time);
        endRow.setOnClickListener(this);

        if (launchMode == MODE_ADD) {
            setupDayList(root);
            // The default range in minutes is 0 to 1439, which already passes isTimeRangeValid.
            startTimeView.setText("00:00");
            endTimeView.setText("23:59");
        } else {
            TextView dayTitle = root.findViewById(R.id.day_title);
            View dayListView = root.findViewById(R.id.day_list_container);
            dayTitle.setVisibility(View.GONE);
            dayListView.setVisibility(View.GONE);

            // Unlike commitInterval, this has no bounds check. intervalIndex must be a valid
            // position in the day's list.
            TimeInterval interval = (TimeInterval) WirelessScheduleData.dayIntervals[dayIndex].get(intervalIndex);
            startTimeView.setText(WirelessScheduleTimeCalculator.formatMinutes(interval.start));
            endTimeView.setText(WirelessScheduleTimeCalculator.formatMinutes(interval.end));
        }
    }

    private boolean isTimeRangeValid() {
        String[] startParts = startTimeView.getText().toString().split(":");
        String[] endParts = endTimeView.getText().toString().split(":");
        int startMinutes = Integer.parseInt(startParts[0]) * 60 + Integer.parseInt(startParts[1]);
        int endMinutes = Integer.parseInt(endParts[0]) * 60 + Integer.parseInt(endParts[1]);
        // Strictly less than, so an equal start and end is rejected, and so is a range that
        // crosses midnight.
        return startMinutes < endMinutes;
    }

    /**
     * Only add mode creates intervals, so only add mode counts against maxIntervals. dayAdapter is
     * set up only in add mode.
     */
    private boolean exceedsLimit() {
        if (launchMode == MODE_EDIT) {
            return false;
        }
        if (dayAdapter == null) {
            return false;
        }

        int total = 0;
        for (int i = 0; i < DayAdapter.DAY_ABBREVIATIONS.length; i++) {
            total += WirelessScheduleData.dayIntervals[i].size();
        }
        for (int i = 0; i < DayAdapter.DAY_ABBREVIATIONS.length; i++) {
            if (dayAdapter.isSelected(i)) {
                total++;
            }
        }
        // Existing intervals on all days plus one per selected day. For example, 62 existing and 3
        // selected days gives 65 > 64, which is rejected. A total of exactly 64 is allowed.
        return total > maxIntervals;
    }

    private void onTimePicked(MaterialTimePicker picker, TextView timeView, View v) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, picker.getHour());
        cal.set(Calendar.MINUTE, picker.getMinute());
        // Zero-padded 24-hour "HH:mm" is the format every split(":") parse in this class expects.
        SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
        timeView.setText(fmt.format(cal.getTime()));
        // Re-checks the range so the done item stays disabled while start is not before end.
        updateSaveMenu();
    }

    public static WirelessScheduleAddFragment newInstance() {
        return new WirelessScheduleAddFragment();
    }

    /**
     * Order: time range, then limit, then warning about wireless clients, then commit. An invalid
     * range returns without a message.
     */
    private void validateAndSave() {
        if (!isTimeRangeValid()) return;

        if (exceedsLimit()) {
            showLimitError();
            return;
        }

        String deviceNames = buildDeviceNames();
        if (deviceNames.length() != 0) {
            confirmDeviceWarning(deviceNames);
        } else {
            commitInterval();
        }
    }

    private void submitSchedule() {
        JSONObject json = WirelessScheduleData.buildScheduleJson(true, false);
        // commitCallback matches on this field, so it must be set before the progress dialog
        // shows. Any earlier commit is no longer tracked once it is replaced.
        pendingCommit = AiHomeEngine.getInstance().currentDevice.commitWirelessSchedule(json);
        showProgressDialog();
    }

    private void confirmDeviceWarning(String names) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String msg = getString(R.string.device_list_dialog_is_assigned_to_following_client_content_1);
        msg = msg + getString(R.string.device_list_dialog_is_assigned_to_following_client_content_2);
        // "%@" in the joined strings is the placeholder for the client list.
        msg = msg.replace("%@", names);
        builder.setMessage(msg + "\n" + getString(R.string.device_list_dialog_is_assigned_to_following_client_content_3) + "\n\n" + getString(R.string.device_list_dialog_is_assigned_to_following_client_content_4));
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commitInterval();
            }
        });
        // Cancel closes the dialog and commits nothing. The interval is only added or edited from
        // OK.
        builder.setNegativeButton(R.string.general_cancel, null);
        builder.show();
    }

    private void showLimitError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // "%@" is replaced by the interval limit.
        String msg = getString(R.string.mac_filter_13).replace("%@", String.valueOf(maxIntervals));
        msg = msg + "\n" + getString(R.string.mac_filter_13_1);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void updateSaveMenu() {
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_done);
        item.setEnabled(isTimeRangeValid());
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View startRow = rootView.findViewById(R.id.start_time);
        View endRow = rootView.findViewById(R.id.end_time);
        // While the switch is on, the time rows ignore taps and are greyed out. Turning it off
        // restores both.
        if (isChecked) {
            startRow.setOnClickListener(null);
            endRow.setOnClickListener(null);
            startTimeView.setTextColor(getResources().getColor(R.color.dark_sub_text_disable_color));
            endTimeView.setTextColor(getResources().getColor(R.color.dark_sub_text_disable_color));
        } else {
            startRow.setOnClickListener(this);
            endRow.setOnClickListener(this);
            startTimeView.setTextColor(getResources().getColor(R.color.sub_menu_text_light_blue_color));
            endTimeView.setTextColor(getResources().getColor(R.color.sub_menu_text_light_blue_color));
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time:
                showTimePicker(startTimeView);
                break;
            case R.id.end_time:
                showTimePicker(endTimeView);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dayIndex = getArguments().getInt(WirelessScheduleFragment.dayOfWeekKey);
        launchMode = getArguments().getInt(launchModeKey);
        // Add mode passes no schedule index, so getInt returns 0 here.
        intervalIndex = getArguments().getInt(scheduleIndexKey);

        rootView = inflater.inflate(R.layout.fragment_wireless_schedule_add, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(commitCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The commit result is only watched while this fragment is resumed.
        AiHomeEngine.getInstance().addCallback(commitCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.inflateMenu(R.menu.wireless_schedule_add_menu);
        if (launchMode == MODE_EDIT) {
            toolbar.setTitle(R.string.wireless_schedule_left_grid_edit_time_interval);
        } else {
            toolbar.setTitle(R.string.wireless_schedule_left_grid_title);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_done) {
                    validateAndSave();
                    // Both branches return false. Saving is done only through validateAndSave.
                    return false;
                }
                return false;
            }
        });
    }
}
