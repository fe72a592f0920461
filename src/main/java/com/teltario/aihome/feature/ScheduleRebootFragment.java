/*
 * Shows and edits a device's scheduled reboot: on or off, either a weekly set of days or a day of
 * the month, and a time of day. On view creation it takes the engine's current device and builds
 * the day buttons. At feature support level 2 it also builds the weekly/monthly choice and a 1 to
 * 31 day dropdown, then asks the view model to fetch the schedule, and the fetch result reloads
 * the fields from the device and redraws the screen. Edits live in dayValues, scheduleType, the
 * switch, the month dropdown and the time field, and each edit rechecks hasUnsavedChanges to
 * enable or disable the toolbar save item. Saving builds a JSON object of day flags and
 * Hour/Min/Month_* fields, sends it with the type and switch state, and leaves the page once the
 * view model reports success.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment2;
import com.teltario.aihome.databinding.FragmentScheduleRebootBinding;
import com.teltario.aihome.databinding.ListItemWithIconRightBinding;
import com.teltario.aihome.util.FeatureSupportUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.viewmodel.ScheduleRebootViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.DUTUtil.DUTUtilInteger;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ScheduleRebootFragment extends ToolbarFragment2 {
    /**
     * JSON keys of the weekly day flags; index 0 is Sunday, and dayLabels, dayValues and
     * savedDayValues all use the same order.
     */
    private static final String[] dayKeys = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private String[] dayLabels;
    /**
     * Edited day flags, "1" for a chosen day and "0" otherwise, changed by the day buttons and
     * sent by saveSchedule.
     */
    private String[] dayValues = {"0", "0", "0", "0", "0", "0", "0"};
    /**
     * Day flags as last read from the device; hasUnsavedChanges compares dayValues against these.
     */
    private String[] savedDayValues = {"0", "0", "0", "0", "0", "0", "0"};
    /**
     * Month day as a string without leading zeros, so it matches the "1" to "31" entries of the
     * month dropdown.
     */
    private String monthDay = "1";
    //0: weekly, 1: monthly
    private int scheduleType = 0;
    /**
     * Hour and minute as read from the device; they feed the time field and are the baseline for
     * spotting a changed time.
     */
    private String hour = "00";
    private String minute = "00";

    private FragmentScheduleRebootBinding binding;
    private ASDevice device;
    private ScheduleRebootViewModel viewModel;
    private DayOfWeekAdapter dayAdapter;
    private SchemeAdapter schemeAdapter;

    /**
     * Observed on the fetch result in setupViewModel; whatever the value, it re-reads the device
     * fields and redraws every view from them.
     */
    private void onSaveSuccess(Boolean aBoolean) {
        dismissProgressDialog();
        loadFromDevice();
        refreshUi();
    }

    private void onSaveResult(Boolean aBoolean) {
        dismissProgressDialog();
        if (aBoolean) {
            // A successful save leaves the page without the unsaved-changes prompt, since exitPage
            // bypasses this class's navigateBack.
            exitPage();
        } else {
            // On failure the page stays open with the user's edits intact.
            Toast.makeText(getContext(), R.string.error_hints_saving_setiings, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.save_btn) {
            showSaveConfirmation();
        }
        // Returning false for every item.
        return false;
    }

    private void onConfirmSave(DialogInterface dialogInterface, int i) {
        saveSchedule();
    }

    private void exitPage() {
        // Calls the parent's navigateBack directly so the override below, which may show the
        // unsaved-changes dialog, is not entered again.
        super.navigateBack();
    }

    public static ScheduleRebootFragment newInstance() {
        return new ScheduleRebootFragment();
    }

    /**
     * Copies the device's schedule into this fragment's fields; refreshUi must run afterwards to
     * show them.
     */
    private void loadFromDevice() {
        for (int i = 0; i < dayKeys.length; i++) {
            try {
                // A failure for one day is ignored and leaves that day's previous values in place.
                savedDayValues[i] = device.scheduleRebootInfo.optString(dayKeys[i], "0");
                dayValues[i] = savedDayValues[i];
            } catch (Exception e) {
                //do nothing
            }
        }

        //select the first day if no day is selected
        boolean allEmpty = noDaysSelected();
        // Only dayValues gets the default Sunday, not savedDayValues, so in weekly mode this
        // default counts as an unsaved change and enables save.
        if (allEmpty) {
            dayValues[0] = "1";
        }

        // For a type other than 0 or 1, scheduleType, hour, minute and monthDay keep their current
        // values.
        if (device.scheduleRebootType == 0) {
            this.scheduleType = 0;
            //weekly reboot
            hour = device.scheduleRebootInfo.optString("Hour", "03");
            minute = device.scheduleRebootInfo.optString("Min", "00");

            // With no day set and a stored time of 00:00, the shown default becomes 03:00.
            if (allEmpty) {
                if (hour.equals("00") && minute.equals("00")) hour = "03";
            }

        } else if (device.scheduleRebootType == 1) {
            this.scheduleType = 1;
            //monthly reboot
            hour = device.scheduleRebootInfo.optString("Month_Hour", "03");
            minute = device.scheduleRebootInfo.optString("Month_Min", "00");
            // A weekly save stores "00" here, which parses to 0 and falls into the out-of-range
            // branch below.
            String day = device.scheduleRebootInfo.optString("Month_Day", "1");
            if (day.isEmpty()) {
                day = "1";
            }
            int d = Integer.parseInt(day);

            //check value is a valid day
            if (d < 1 || d > 31) {
                monthDay = "1";
            } else {
                // Re-parsing drops leading zeros, so "05" becomes "5" and matches a dropdown
                // entry.
                monthDay = String.valueOf(Integer.parseInt(day));
            }

            // A stored day of "00" with time 00:00 gets the 03:00 default, as in weekly mode.
            if (d == 0) {
                if (hour.equals("00") && minute.equals("00")) hour = "03";
            }
        }

    }

    private void showSaveConfirmation() {
        //no confirmation is shown when the device has no reboot schedule value
        if (device.rebootScheduleValue.isEmpty()) {
            saveSchedule();
        } else {
            // Only OK saves; dismissing this dialog sends nothing.
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.restart_confirmations)
                    .setMessage(R.string.reboot_message)
                    .setPositiveButton(android.R.string.ok, this::onConfirmSave)
                    .show();
        }
    }

    private void setMonthViewsVisible(boolean b) {
        binding.summaryText.setVisibility(b ? View.VISIBLE : View.GONE);
        binding.startInputLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void setDetailVisible(boolean isVisible) {
        binding.optionsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the full record for both modes: the active mode's fields carry the edited values and
     * the other mode's fields are zeroed.
     */
    private void saveSchedule() {
        JSONObject jsonObject = new JSONObject();

        try {
            String[] timeParts = getTimeParts();
            // Two digits each, e.g. "03", as the router keeps them and updateTimeDisplay reads them.
            String hour = timeParts[0];
            String minute = timeParts[1];

            // Weekly: the seven day flags plus Hour and Min, with the monthly fields set to "00".
            if (scheduleType == 0) {
                for (int i = 0; i < dayKeys.length; i++) {
                    jsonObject.put(dayKeys[i], dayValues[i]);
                }

                jsonObject.put("Hour", hour);
                jsonObject.put("Min", minute);

                jsonObject.put("Month_Day", "00");
                jsonObject.put("Month_Hour", "00");
                jsonObject.put("Month_Min", "00");

            } else if (scheduleType == 1) {
                // Monthly: every day flag "0", Hour and Min "00", and the month fields from the
                // dropdown and time field.
                for (int i = 0; i < dayKeys.length; i++) {
                    jsonObject.put(dayKeys[i], "0");
                }

                jsonObject.put("Hour", "00");
                jsonObject.put("Min", "00");

                jsonObject.put("Month_Day", binding.startDropdown.getText().toString().trim());
                jsonObject.put("Month_Hour", hour);
                jsonObject.put("Month_Min", minute);
            }

        } catch (Exception e) {
            // A JSON error is only logged; the request below is still sent with the fields already
            // put.
            Log.e("AiHome", "ScheduleRebootFragment - setScheduleRebootInfo:", e);
        }

        showProgressDialog();
        // The outcome comes back through getSetResult and is handled by onSaveResult, which closes
        // the progress dialog.
        viewModel.setScheduleReboot(scheduleType, jsonObject, binding.enableSwitch.isChecked());

    }

    private void setWeeklyViewsVisible(boolean b) {
        binding.recyclerView.setVisibility(b ? View.VISIBLE : View.GONE);
        binding.titleText.setVisibility(b ? View.VISIBLE : View.GONE);
        binding.divider.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void showTimePicker() {
        // parse 12-hour to 24-hour
        String[] timeParts = getTimeParts();
        // Opens the picker on the time now shown, or 03:00 if the field cannot be parsed.
        int hourOfDay = Integer.parseInt(timeParts[0]);
        int minute = Integer.parseInt(timeParts[1]);

        MaterialTimePicker picker = new MaterialTimePicker.Builder()
                .setTimeFormat(1)
                .setInputMode(0)
                .setHour(hourOfDay)
                .setMinute(minute)
                .build();

        // The new time is applied only when the positive button is pressed.
        picker.addOnPositiveButtonClickListener(v -> onTimeSet(picker, v));
        picker.show(getParentFragmentManager(), "timePicker");
    }

    /**
     * Puts the picked time into the time field as 12-hour text; for example, 15:05 becomes "03:05
     * PM" in an English locale.
     */
    private void onTimeSet(MaterialTimePicker picker, View view) {
        Calendar selected = Calendar.getInstance();
        selected.set(Calendar.HOUR_OF_DAY, picker.getHour());
        selected.set(Calendar.MINUTE, picker.getMinute());

        Locale locale = ((BaseActivity) requireActivity()).getLocale();
        if (locale == null) locale = Locale.getDefault();

        // Uses the same locale as getTimeParts so the AM/PM text can be parsed back.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("hh:mm a", locale);
        String formatted = formatter.format(selected.toInstant().atZone(ZoneId.systemDefault()));

        // Rechecks for changes at once, because the picker is the only way this read-only field
        // changes.
        binding.endDropdown.setText(formatted);
        setSaveMenuEnabled(hasUnsavedChanges());
    }

    /**
     * Reads the time field back as two-digit 24-hour parts; for example, "03:05 PM" gives {"15",
     * "05"}.
     */
    private String[] getTimeParts() {
        String[] result = new String[]{"03", "00"};
        try {
            // get user's locale from BaseActivity
            Locale locale = ((BaseActivity) getActivity()).getLocale();
            if (locale == null) locale = Locale.getDefault();

            // The 12-hour pattern and locale must match those used by onTimeSet and
            // updateTimeDisplay, or the parse fails.
            DateTimeFormatter inputFormat = DateTimeFormatter.ofPattern("hh:mm a", locale);
            DateTimeFormatter outputFormat = DateTimeFormatter.ofPattern("HH:mm");

            LocalTime time = LocalTime.parse(binding.endDropdown.getText().toString(), inputFormat);
            return outputFormat.format(time).split(":");

        } catch (Exception e) {
            Log.e("AiHome", "ScheduleRebootFragment - timeFormat12To24:", e);
            // An empty or unparsable field yields the 03:00 default.
            return result;
        }
    }

    private void onMonthDaySelected(AdapterView<?> parent, View view, int position, long id) {
        setSaveMenuEnabled(hasUnsavedChanges());
    }

    /**
     * A click on the details row does not toggle the switch itself, so it is flipped here before
     * the change check and visibility update.
     */
    private void onSwitchToggled(View v) {
        binding.enableSwitch.setChecked(!binding.enableSwitch.isChecked());
        setSaveMenuEnabled(hasUnsavedChanges());
        setDetailVisible(binding.enableSwitch.isChecked());
    }

    private void onTimeFieldClick(View v) {
        showTimePicker();
    }

    private void onTimeIconClick(View v) {
        showTimePicker();
    }

    /**
     * The switch has already flipped itself when this runs, so only the follow-up work is done.
     */
    private void onSwitchClick(View v) {
        setSaveMenuEnabled(hasUnsavedChanges());
        setDetailVisible(binding.enableSwitch.isChecked());
    }

    private void setSaveMenuEnabled(boolean isEnabled) {
        // Needs the save_btn menu inflated in onViewCreated.
        toolbar.getMenu().findItem(R.id.save_btn).setEnabled(isEnabled);
    }

    /**
     * Both parts are two digits ("HH:mm"), as saveSchedule sends them; a value that fails to parse
     * shows "03:00 AM". For example, "15:05" shows as "03:05 PM".
     */
    private void updateTimeDisplay() {
        // Both parts come from loadFromDevice.
        String rawTime = hour + ":" + minute;
        String formattedTime;
        Locale locale = ((BaseActivity) getActivity()).getLocale();
        if (locale == null) locale = Locale.getDefault();

        DateTimeFormatter inputFormatter = DateTimeFormatter.ofPattern("HH:mm", locale);
        DateTimeFormatter outputFormatter = DateTimeFormatter.ofPattern("hh:mm a", locale);

        try {
            LocalTime time = LocalTime.parse(rawTime, inputFormatter);
            formattedTime = time.format(outputFormatter);  // e.g., "03:00 AM"
        } catch (DateTimeParseException e) {
            // if default time is wrong, show "03:00 AM"
            Log.e("AiHome", "ScheduleRebootFragment - updateScheduleTime:", e);
            formattedTime = "03:00 AM";
        }

        binding.endDropdown.setText(formattedTime);
    }

    /**
     * One choice in the schedule type list; id is the scheduleType value it sets, 0 for weekly and
     * 1 for monthly.
     */
    static class SchemeData {
        private int id;
        private final String label;
        private boolean selected;

        public SchemeData(int id, String label, boolean selected) {
            this.id = id;
            this.label = label;
            this.selected = selected;
        }

        public int getId() {
            return id;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    /**
     * Lists the weekly and monthly choices with a checkmark on the chosen one, and writes the
     * choice straight into the fragment's scheduleType.
     */
    public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.SchemeViewHolder> {
        private List<SchemeData> items;

        public SchemeAdapter() {
            refreshItems();
        }

        public static class SchemeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView iconView;

            public SchemeViewHolder(ListItemWithIconRightBinding b) {
                super(b.getRoot());
                titleView = b.title;
                iconView = b.icon;
            }
        }

        @NonNull
        @Override
        public SchemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ListItemWithIconRightBinding itemBinding = ListItemWithIconRightBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new SchemeViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull SchemeViewHolder holder, int position) {
            // The checkmark is set to invisible rather than gone, so rows keep the same layout
            // whether chosen or not.
            holder.titleView.setText(items.get(position).label);
            holder.iconView.setImageResource(R.drawable.checkmark_24px);
            holder.iconView.setColorFilter(ThemeUtil.getThemeAttributeValue(requireContext(), R.attr.dropdown_text_color));
            holder.iconView.setVisibility(items.get(position).selected ? View.VISIBLE : View.INVISIBLE);

            holder.itemView.setOnClickListener((v) -> {
                //reset all
                for (SchemeData item : items) {
                    // Single choice: every row is cleared before the tapped one is marked.
                    item.setSelected(false);
                }

                items.get(position).setSelected(true);
                notifyDataSetChanged();

                //update
                scheduleType = items.get(position).getId();
                // Switching mode swaps the weekly and monthly views but keeps each mode's edited
                // values.
                updateModeVisibility(scheduleType);
                setSaveMenuEnabled(hasUnsavedChanges());
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Rebuilds both rows from the current scheduleType; the caller must notify the adapter
         * afterwards.
         */
        public void refreshItems() {
            if (items == null) items = new ArrayList<>();
            items.clear();
            items.add(new SchemeData(0, getString(R.string.scheme_weekly), scheduleType == 0));
            items.add(new SchemeData(1, getString(R.string.scheme_monthly), scheduleType == 1));
        }
    }

    /**
     * Any value other than 0 or 1 leaves visibility unchanged.
     */
    private void updateModeVisibility(int scheduleType) {
        if (scheduleType == 0) {
            setMonthViewsVisible(false);
            setWeeklyViewsVisible(true);
        } else if (scheduleType == 1) {
            setMonthViewsVisible(true);
            setWeeklyViewsVisible(false);
        }
    }

    private void refreshUi() {
        // Set the switch to reflect the device setting.
        binding.enableSwitch.setChecked(device.scheduleRebootEnable == 1);
        // Show and hide the enableOptions accordingly.
        setDetailVisible(device.scheduleRebootEnable == 1);
        // Update the displayed time.
        updateTimeDisplay();
        // Refresh the day adapter so that each button's selected state is updated.
        dayAdapter.notifyDataSetChanged();

        // The scheme adapter and month dropdown exist only at support level 2, as set up in
        // onCreateView, so they are touched only then.
        if (FeatureSupportUtils.getSupportLevel() == 2) {
            updateModeVisibility(scheduleType);
            schemeAdapter.refreshItems();
            schemeAdapter.notifyDataSetChanged();

            // Passing false sets the text without filtering or opening the dropdown list.
            binding.startDropdown.setText(monthDay, false);
        }

        // Run last, so the comparison sees the switch, time, days and month day just restored.
        setSaveMenuEnabled(hasUnsavedChanges());
    }

    /**
     * Seven square, toggleable day buttons that read and write the fragment's dayValues.
     */
    public class DayOfWeekAdapter extends RecyclerView.Adapter<DayOfWeekAdapter.DayViewHolder> {
        /**
         * Side length in pixels for each day button; it stays 0 if no window manager is available.
         */
        private int itemSize = 0;

        public DayOfWeekAdapter() {
            //Dynamic calculation and set size for button

            //Use WindowManager to get the screen size
            WindowManager windowManager = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) return;  // Prevent null pointer

            //Get screen width of equipment
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // For example, a 1080-pixel-wide screen at 3 pixels per dp gives 1080 − 7 × 6 − 2 × 48
            // = 942, and 942 / 7 gives 134 pixels per button.
            int screenWidth = displayMetrics.widthPixels;

            //Get the margins
            float container_margin = getResources().getDimension(R.dimen.dimen_16dp);
            float listitem_margin = getResources().getDimension(R.dimen.dimen_2dp);

            //Calculate available width
            float totalContainerWidthInPx = screenWidth - listitem_margin * 7 - container_margin * 2;

            //Calculate the width and height of each item
            itemSize = (int) (totalContainerWidthInPx / 7);
        }

        public static class DayViewHolder extends RecyclerView.ViewHolder {
            Button dayButton;

            public DayViewHolder(View itemView) {
                super(itemView);
                dayButton = itemView.findViewById(R.id.day_button);
            }
        }

        @NonNull
        @Override
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_schedule_day, parent, false);
            return new DayViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
            //Set the width and height of this view
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.dayButton.getLayoutParams();
            // The cast needs the day button's parent in item_schedule_day to be a LinearLayout.
            params.width = itemSize;
            params.height = itemSize;

            holder.dayButton.setText(dayLabels[position]);
            holder.dayButton.setLayoutParams(params);
            // Selection mirrors dayValues, so a rebind after notifyDataSetChanged shows the loaded
            // days.
            holder.dayButton.setSelected(dayValues[position].equals("1"));

            holder.dayButton.setOnClickListener(v -> {
                boolean isSelected = holder.dayButton.isSelected();
                holder.dayButton.setSelected(!isSelected);
                // isSelected holds the state before the toggle, so an unselected day becomes "1".
                dayValues[position] = isSelected ? "0" : "1";
                setSaveMenuEnabled(hasUnsavedChanges());
            });
        }

        @Override
        public int getItemCount() {
            // Always seven, matching dayKeys and dayLabels.
            return dayValues.length;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = FragmentScheduleRebootBinding.inflate(getLayoutInflater());
        // The fragment's own layout is placed inside the parent's base layout, whose root is what
        // this method returns.
        baseBinding.firstLayout.addView(binding.getRoot());

        //initialize ASDevice
        device = AiHomeEngine.getInstance().currentDevice;

        // Labels must exist before the day adapter binds any button.
        loadDayLabels();

        // The schedule type list and the month day dropdown are only set up at support level 2.
        if (FeatureSupportUtils.getSupportLevel() == 2) {
            // This adapter reads scheduleType, still 0 here, so weekly shows as chosen until the
            // fetch result refreshes it.
            schemeAdapter = new SchemeAdapter();
            binding.secondRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            binding.secondRecyclerView.setAdapter(schemeAdapter);
            binding.secondRecyclerView.setVisibility(View.VISIBLE);
            setupMonthDropdown();
            // Both mode views stay visible until the fetch result calls updateModeVisibility.
            setMonthViewsVisible(true);
        }

        setWeeklyViewsVisible(true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        dayAdapter = new DayOfWeekAdapter();
        binding.recyclerView.setAdapter(dayAdapter);

        binding.detailsLayout.setOnClickListener(this::onSwitchToggled);
        // Removing the key listener and soft keyboard makes the time field read-only, so only the
        // picker sets it.
        binding.endDropdown.setKeyListener(null);
        binding.endDropdown.setShowSoftInputOnFocus(false);
        binding.endDropdown.setOnClickListener(this::onTimeFieldClick);
        binding.endInputLayout.setEndIconOnClickListener(this::onTimeIconClick);
        binding.enableSwitch.setOnClickListener(this::onSwitchClick);

        //init viewModel
        setupViewModel();
        // The view model must be set up first; the fetch is sent with the initial scheduleType of
        // 0.
        sendModeRequest();

        return baseBinding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Set title and menu item
        toolbar.setTitle(R.string.reboot_schedule_title);
        toolbar.inflateMenu(R.menu.save_btn_menu);

        // The menu item exists only after the inflate above.
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

    /**
     * The progress dialog opened here is closed by onSaveSuccess when the fetch result arrives.
     */
    private void sendModeRequest() {
        showProgressDialog();
        viewModel.fetchScheduleReboot(new DUTUtilInteger(scheduleType));
    }

    private void loadDayLabels() {
        dayLabels = new String[7];

        dayLabels[0] = getString(R.string.sun);
        dayLabels[1] = getString(R.string.mon);
        dayLabels[2] = getString(R.string.tue);
        dayLabels[3] = getString(R.string.wed);
        dayLabels[4] = getString(R.string.thu);
        dayLabels[5] = getString(R.string.fri);
        dayLabels[6] = getString(R.string.sat);
    }

    private void setupViewModel() {
        viewModel = new ViewModelProvider(ScheduleRebootFragment.this).get(ScheduleRebootViewModel.class);
        // The view model gets the same device object that loadFromDevice later reads.
        viewModel.referenceASDevice(device);
        // Both observers are tied to the view lifecycle, so results are delivered only while this
        // view is started.
        viewModel.getFetchResult().observe(getViewLifecycleOwner(), this::onSaveSuccess);
        viewModel.getSetResult().observe(getViewLifecycleOwner(), this::onSaveResult);
    }

    /**
     * Fills the dropdown with "1" to "31" and starts it on "1" until refreshUi sets the loaded
     * day.
     */
    private void setupMonthDropdown() {
        List<String> days = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            days.add(String.valueOf(i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, days);
        binding.startDropdown.setAdapter(adapter);
        binding.startDropdown.setText("1", false);

        binding.startDropdown.setOnItemClickListener(this::onMonthDaySelected);
    }

    /**
     * Compares the edited state against the device's enable flag and type and the values from
     * loadFromDevice, checking the active mode's fields and then the time.
     */
    private boolean hasUnsavedChanges() {
        // A weekly schedule with no day chosen never counts as a change, so save stays disabled
        // even if other fields differ.
        if (!hasSelectedDay()) return false;
        if (device.scheduleRebootType != scheduleType) return true;
        int currentEnable = binding.enableSwitch.isChecked() ? 1 : 0;
        if (device.scheduleRebootEnable != currentEnable) return true;

        if (scheduleType == 0) {
            for (int i = 0; i < dayValues.length; i++) {
                if (!dayValues[i].equals(savedDayValues[i])) return true;
            }
        } else if (scheduleType == 1) {
            // Compared as text, so "5" differs from "05"; monthDay is stored without leading zeros
            // for this reason.
            if (!binding.startDropdown.getText().toString().equals(monthDay)) return true;
        }

        String[] timeParts = getTimeParts();
        // Numeric comparison, so "03" and "3" count as equal; for example, a stored 03:00 against
        // "03:30 AM" returns true on the minute.
        if (Integer.parseInt(hour) != Integer.parseInt(timeParts[0])) return true;
        if (Integer.parseInt(minute) != Integer.parseInt(timeParts[1])) return true;

        return false;
    }

    /**
     * Unlike hasSelectedDay, this ignores the schedule type.
     */
    private boolean noDaysSelected() {
        boolean allUnselected = true;
        for (int i = 0; i < dayValues.length; i++) {
            if (dayValues[i].equals("1")) {
                allUnselected = false;
                break;
            }
        }
        return allUnselected;
    }

    // for weekly mode, check if any day is selected
    // other modes always return true
    private boolean hasSelectedDay() {
        // Monthly mode does not use the day flags, so it always passes.
        if (scheduleType != 0) return true;

        boolean isSelected = false;
        for (int i = 0; i < dayValues.length; i++) {
            if (dayValues[i].equals("1")) {
                isSelected = true;
                break;
            }
        }

        return isSelected;
    }

    /**
     * Returns true in every case, as the back action is handled here.
     */
    @Override
    public boolean navigateBack() {
        if (hasUnsavedChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.unsaved_changes);
            builder.setMessage(getString(R.string.unsaved_modify_msg2));
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes goes through the usual save path; after a successful save onSaveResult
                    // leaves the page, and a failed one keeps it open.
                    showSaveConfirmation();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No leaves at once and drops the edits.
                    exitPage();
                }
            });
            builder.show();
        } else {
            super.navigateBack();
        }
        return true;
    }
}
