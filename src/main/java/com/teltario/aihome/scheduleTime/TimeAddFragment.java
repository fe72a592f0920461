package com.teltario.aihome.scheduleTime;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.DayAdapter;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.ThemeUtil;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for choosing days and a start/end time. In edit mode it is seeded from a 12-character
 * code: chars 2–3 are the day part, 4–7 the start and 8–11 the end, both as HHmm.
 */
public class TimeAddFragment extends ToolbarFragment {

    public static String ARG_MODE = "time_mode";
    public static String ARG_EDIT_TIME = "edit_time";
    public static int MODE_ADD = 1;
    public static int MODE_EDIT = 0;
    protected View rootView;
    protected DayAdapter dayAdapter;

    protected TextView startTimeText;
    protected TextView endTimeText;

    protected String editCode;

    protected int mode = MODE_ADD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the mode stays MODE_ADD.
        if(getArguments()!=null){
            mode = getArguments().getInt(ARG_MODE, MODE_ADD);
        }
        // Reset so that add mode, or an edit without the argument, leaves an empty code, and the
        // length checks below fall back to a blank form.
        editCode = "";
        if(mode == MODE_EDIT){
            // MODE_EDIT can only come from the arguments, since the default is MODE_ADD, so
            // getArguments() is non-null here.
            editCode = getArguments().getString(ARG_EDIT_TIME,"");
        }

        rootView = inflater.inflate(R.layout.time_schedule_edit_content, container, false);

        setupDayPicker();
        setupTimeViews();
        return rootView;
    }

    private void setupDayPicker() {
        RecyclerView recyclerView = rootView.findViewById(R.id.day_picker);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        dayAdapter = new DayAdapter(getContext());
        dayAdapter.setHighlightBackground(R.drawable.oval_button_grey);
        dayAdapter.setOnDayClickListener(this::onDaySelected);
        recyclerView.setAdapter(dayAdapter);

        List<Boolean> initial;
        // A code that is not exactly 12 characters is treated like add mode, with all seven days
        // unselected.
        if(mode == MODE_EDIT && editCode.length() == 12) {
            initial = TimeIntervalUtil.decodeDayList(editCode.substring(2, 4));
        } else {
            initial = new ArrayList<>();
            for (int i = 0; i < 7; i++) initial.add(false);
        }
        dayAdapter.setSelectedDays(initial);
        dayAdapter.notifyDataSetChanged();
    }

    private void onDaySelected(int index) {
        setSaveMenuEnabled(hasChanges());
    }

    private void setupTimeViews() {
        View startRow = rootView.findViewById(R.id.start_time);
        View endRow = rootView.findViewById(R.id.end_time);
        CheckBox allDayCheck = rootView.findViewById(R.id.all_day_checked);

        TextView startLabel = startRow.findViewById(R.id.label);
        startLabel.setText(getString(R.string.device_pref_filter_timestart));
        startTimeText = startRow.findViewById(R.id.value);
        startRow.setOnClickListener(this::onStartClick);

        TextView endLabel = endRow.findViewById(R.id.label);
        endLabel.setText(getString(R.string.device_pref_filter_timeend));
        endTimeText = endRow.findViewById(R.id.value);
        endRow.setOnClickListener(this::onEndClick);

        // For example, chars 4–11 "08001730" show as "08:00" and "17:30". Any other code leaves
        // the texts as the layout set them.
        if(mode == MODE_EDIT && editCode.length() == 12)
        {
            String start = editCode.substring(4,6) +":"+editCode.substring(6,8);
            String end = editCode.substring(8,10) +":"+editCode.substring(10,12);

            startTimeText.setText(start);
            endTimeText.setText(end);
        }

        // onAllDayChanged later replaces or clears the row listeners set above.
        allDayCheck.setOnClickListener(v -> onAllDayChanged(allDayCheck, startRow, endRow, v));
    }

    private void onStartClick(View v) {
        showTimePicker(startTimeText);
    }

    private void onEndClick(View v) {
        showTimePicker(endTimeText);
    }

    /**
     * Checked: fixes the range to 00:00–24:00, greys the values and removes the row listeners so
     * the times cannot be picked. Unchecked: restores the listeners but leaves the texts as they
     * are.
     */
    private void onAllDayChanged(CheckBox checkBox, View startRow, View endRow, View v) {
        boolean isChecked = checkBox.isChecked();
        if (isChecked) {
            startTimeText.setTextColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.color_text_secondary));
            endTimeText.setTextColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.color_text_secondary));
            startTimeText.setText("00:00");
            endTimeText.setText("24:00");
            startRow.setOnClickListener(null);
            endRow.setOnClickListener(null);
        } else {
            startTimeText.setTextColor(ThemeUtil.getThemeColor(getContext(), android.R.attr.textColor));
            endTimeText.setTextColor(ThemeUtil.getThemeColor(getContext(), android.R.attr.textColor));
            startRow.setOnClickListener(this::onStartClickEnabled);
            endRow.setOnClickListener(this::onEndClickEnabled);
        }
        setSaveMenuEnabled(hasChanges());
    }

    private void onStartClickEnabled(View v) {
        showTimePicker(startTimeText);
    }

    private void onEndClickEnabled(View v) {
        showTimePicker(endTimeText);
    }

    /**
     * Expects the shown text in "H:m" form. Text without a colon or with non-digits throws.
     */
    private void showTimePicker(final TextView targetText) {
        int hour = Integer.parseInt(targetText.getText().toString().split(":")[0]);
        int minute = Integer.parseInt(targetText.getText().toString().split(":")[1]);

        MaterialTimePicker picker = new MaterialTimePicker.Builder()
                .setTimeFormat(1)
                .setHour(hour)
                .setMinute(minute)
                .build();

        picker.addOnPositiveButtonClickListener(button -> onTimePicked(picker, targetText, button));
        picker.show(requireFragmentManager(), "timePicker");
    }

    /**
     * Uses a zero-padded 24-hour format so showTimePicker, isCrossDay and buildScheduleCode can
     * parse the text back. For example, 9:05 becomes "09:05".
     */
    private void onTimePicked(MaterialTimePicker picker, TextView targetText, View button) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, picker.getHour());
        cal.set(Calendar.MINUTE, picker.getMinute());
        targetText.setText(new SimpleDateFormat("HH:mm").format(cal.getTime()));
        updateCrossDayVisibility();
        setSaveMenuEnabled(hasChanges());
    }

    /**
     * A stored range of 00:00 to 00:00 is treated as all day: the box is ticked, the rows are
     * locked and the end is shown as "24:00".
     */
    protected void setTimeRange(String startTime, String endTime) {
        if(startTime.equals("00:00") && endTime.equals("00:00"))
        {
            View startRow = rootView.findViewById(R.id.start_time);
            View endRow = rootView.findViewById(R.id.end_time);
            CheckBox allDayCheck = rootView.findViewById(R.id.all_day_checked);

            allDayCheck.setChecked(true);

            startRow.setOnClickListener(null);
            endRow.setOnClickListener(null);

            startTimeText.setTextColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.color_text_secondary));
            endTimeText.setTextColor(ThemeUtil.getThemeAttributeValue(getContext(), R.attr.color_text_secondary));

            endTime = "24:00";
        }

        startTimeText.setText(startTime);
        endTimeText.setText(endTime);

    }

    public void updateCrossDayVisibility() {
        View crossWarning = rootView.findViewById(R.id.cross_day_warning);
        crossWarning.setVisibility(isCrossDay() ? View.VISIBLE : View.GONE);
    }

    /**
     * Cross-day means the start is not before the end, e.g. 22:00–06:00, or two equal times.
     * Unparseable text such as "24:00", which LocalTime rejects, is logged and reported as not
     * cross-day.
     */
    public boolean isCrossDay() {
        String startTimeStr = startTimeText.getText().toString();
        String endTimeStr = endTimeText.getText().toString();
        if(endTimeText.getText().equals("24:00"))
            return false;
        try {
            LocalTime start = LocalTime.parse(startTimeStr);
            LocalTime end = LocalTime.parse(endTimeStr);
            return !start.isBefore(end);
        } catch (Exception e) {
            Log.d("AiHome", "TimeAddFragment - isCrossDay: " + e);
        }
        return false;
    }

    /**
     * In add mode, any selected day counts as a change. In edit mode, the code minus its first two
     * characters is compared with a fresh build, and a malformed code never enables saving.
     */
    protected boolean hasChanges() {
        if(mode == MODE_ADD) {
            return dayAdapter.countSelected() != 0;
        } else if(mode == MODE_EDIT) {
            if(editCode.length() != 12) return false;
            return !editCode.substring(2).equals(buildScheduleCode());
        }
        return false;
    }

    // day bits as two hex parts, then start and end time as HHmm
    protected String buildScheduleCode() {
        // Day indices 0–3 and 4–6 are gathered into separate ints, and each becomes unpadded
        // uppercase hex.
        int mon_thu = 0;
        for(int i = 0; i < 4; i++) {
            if (dayAdapter.isSelected(i)) mon_thu = TimeIntervalUtil.setDayBit(mon_thu, i);
        }
        int fri_sun = 0;
        for(int i = 4; i < 7; i++) {
            if (dayAdapter.isSelected(i)) fri_sun = TimeIntervalUtil.setDayBit(fri_sun, i);
        }
        String day_from_sun = Integer.toHexString(mon_thu).toUpperCase();
        String day_from_mon = Integer.toHexString(fri_sun).toUpperCase();

        String time = endTimeText.getText().toString();
        String startTime = startTimeText.getText().toString();

        // The colon is dropped, so "08:00" becomes "0800". Result order: the 4–6 part, the 0–3
        // part, then start, then end.
        String _timeStart = startTime.split(":")[0]+startTime.split(":")[1];
        String _timeEnd  = time.split(":")[0]+time.split(":")[1];
        return day_from_mon + day_from_sun + _timeStart + _timeEnd;
    }

    /**
     * Appends S, then one mode character ("1" when adding, or the existing code's second character
     * when editing), then the schedule code. Any other mode returns "".
     */
    protected String appendModeCode(String S) {
        StringBuilder codeBuf = new StringBuilder();
        codeBuf.append(S);
        if(mode == MODE_ADD) codeBuf.append("1");
        else if(mode == MODE_EDIT) codeBuf.append(editCode.substring(1,2));
        else return "";

        codeBuf.append(buildScheduleCode());
        return codeBuf.toString();
    }

    /**
     * Joins entries with "<", with no separator before the first. With no day selected, the list
     * is returned unchanged.
     */
    protected String appendInterval(final String intervals, final String S) {
        String buf = intervals;
        if(dayAdapter.countSelected() == 0)
            return buf;
        else {
            if(buf.length() != 0) {
                buf += "<";
            }
            final String intervalMask = appendModeCode(S);
            buf += intervalMask;
            return buf;
        }
    }

    /**
     * Assumes the toolbar menu already contains the save item. It is called after every change.
     */
    public void setSaveMenuEnabled(boolean enabled) {
        MenuItem saveItem = toolbar.getMenu().findItem(R.id.toolbar_action_save);
        saveItem.setEnabled(enabled);
    }
}
