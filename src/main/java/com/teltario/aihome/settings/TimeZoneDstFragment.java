/*
 * Lets the user edit when daylight saving time starts and ends for a selected time zone, then
 * sends those values to the current device. When the view is created, it reads the zone chosen in
 * TimeZoneFragment and the engine's current device. It then fills a DstOffset and shows six rows:
 * month, week plus weekday, and hour, each for the start and the end. Tapping a row opens a
 * TimeZoneBottomDialog keyed by an int picker type, and the dialog's callback writes the chosen
 * values back and refreshes the labels. Saving builds a JSON request and starts a device commit;
 * the engine callback, registered only between onResume and onPause, closes the progress dialog
 * and navigates back once that commit reaches state 2.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TimeZoneDstFragment extends ToolbarFragment implements View.OnClickListener {
    /**
     * Bundle key under which showPicker passes the picker type to TimeZoneBottomDialog.
     */
    protected static String pickerTypeKey = "PICKER_TYPE";
    private ASDevice device;
    private View rootView;
    /**
     * Assigned from TimeZoneFragment.selectedSetting in onCreateView and read by loadDstOffset,
     * setupViews and saveDst, so it must be set before any of them runs.
     */
    private TimeZoneFragment.TimeZoneSetting timeZoneSetting;
    /**
     * When true, loadDstOffset parses the selected zone's rule string; when false, it copies the
     * DST fields already stored on the device.
     */
    private boolean useDeviceDst = true;
    private DstOffset dstOffset;
    /**
     * Null until the first save; holds the commit returned by setTimeZone so updateCallback can
     * watch its state.
     */
    private ASCommit saveCommit;

    AiHomeEngine.Callback updateCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long now) {
            // state 2: finished, 3: handled
            if (saveCommit != null) {
                // Moving the state from 2 to 3 means a later updateUI call finds it no longer 2,
                // so the dialog is dismissed and navigation happens once per commit.
                if (saveCommit.state == 2) {
                    saveCommit.state = 3;

                    dismissProgressDialog();
                    navigateBack();
                }
            }

            return true;
        }
    };

    public static TimeZoneDstFragment newInstance() {
        TimeZoneDstFragment instance = new TimeZoneDstFragment();
        return instance;
    }

    private String logTag = "TimeZoneDstFragment";
    /**
     * Each call replaces dstOffset with a new DstOffset, dropping any picker edits, so call it
     * only after timeZoneSetting and device are set.
     */
    private void loadDstOffset() {
        dstOffset = new DstOffset(getContext());
        if (useDeviceDst) {
            String dst = timeZoneSetting.dstRule;
            // Matches two "M<month>.<week>.<day>/<time>" parts joined by a comma; for
            // "M3.5.0/2,M10.5.0/3" the groups are 3, 5, 0, 2 and then 10, 5, 0, 3. Because find()
            // is used, text before the first "M" is skipped.
            Pattern r = Pattern.compile("M([^;]*)\\.([^;]*)\\.([^;]*)\\/([^;]*),M([^;]*)\\.([^;]*)\\.([^;]*)\\/([^;]*)");
            Matcher m = r.matcher(dst);

            if (m.find()) {
                dstOffset.startMonth = m.group(1);
                dstOffset.startWeek = m.group(2);
                dstOffset.startDay = m.group(3);
                dstOffset.startTime = m.group(4);

                dstOffset.endMonth = m.group(5);
                dstOffset.endWeek = m.group(6);
                dstOffset.endDay = m.group(7);
                dstOffset.endTime = m.group(8);
            } else {
                // On no match, every field keeps the value the DstOffset constructor gave it.
                Log.d(logTag, "not match");
            }
        } else {
            // The device's stored hour fields go into startTime and endTime, the same fields the
            // parsed "/time" part fills.
            dstOffset.startMonth = device.dstStartMonth;
            dstOffset.startWeek = device.dstStartWeek;
            dstOffset.startDay = device.dstStartDay;
            dstOffset.startTime = device.dstStartHour;

            dstOffset.endMonth = device.dstEndMonth;
            dstOffset.endWeek = device.dstEndWeek;
            dstOffset.endDay = device.dstEndDay;
            dstOffset.endTime = device.dstEndHour;
        }
    }

    /**
     * Each row layout has a valueLabel child; this rewrites all six from dstOffset, so it needs
     * rootView inflated and dstOffset loaded.
     */
    private void updateLabels() {
        View startMonthView = rootView.findViewById(R.id.startMonth);
        TextView startMonthLabel = startMonthView.findViewById(R.id.valueLabel);
        startMonthLabel.setText(dstOffset.getMonthName(dstOffset.startMonth));

        View startWeekView = rootView.findViewById(R.id.startWeek);
        TextView startWeekLabel = startWeekView.findViewById(R.id.valueLabel);
        startWeekLabel.setText(dstOffset.formatWeekDay(dstOffset.startWeek, dstOffset.startDay));

        View startHourView = rootView.findViewById(R.id.startHour);
        TextView startHourLabel = startHourView.findViewById(R.id.valueLabel);
        startHourLabel.setText(dstOffset.formatHour(dstOffset.startTime));

        View endMonthView = rootView.findViewById(R.id.endMonth);
        TextView endMonthLabel = endMonthView.findViewById(R.id.valueLabel);
        endMonthLabel.setText(dstOffset.getMonthName(dstOffset.endMonth));

        View endWeekView = rootView.findViewById(R.id.endWeek);
        TextView endWeekLabel = endWeekView.findViewById(R.id.valueLabel);
        endWeekLabel.setText(dstOffset.formatWeekDay(dstOffset.endWeek, dstOffset.endDay));

        View endHourView = rootView.findViewById(R.id.endHour);
        TextView endHourLabel = endHourView.findViewById(R.id.valueLabel);
        endHourLabel.setText(dstOffset.formatHour(dstOffset.endTime));
    }

    // picker types: 16/64 start/end month, 3/12 start/end week and day, 32/128 start/end hour
    private void showPicker(int type) {
        // Any earlier dialog under the same tag is removed in this same transaction, so only one
        // picker is shown at a time.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        Fragment lastFragment = fm.findFragmentByTag(TimeZoneBottomDialog.class.getName());
        if (lastFragment != null) {
            tx.remove(lastFragment);
        }

        // Adding the transaction to the back stack lets Back pop the dialog instead of leaving the
        // fragment.
        tx.addToBackStack(null);
        TimeZoneBottomDialog dstDialog = TimeZoneBottomDialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt(pickerTypeKey, type);
        // The dialog receives the current value as text under "var1"; the week pickers 3 and 12
        // also pass the weekday under "var2".
        if (type == 16) {
            bundle.putString("var1", dstOffset.startMonth);
        } else if (type == 3) {
            bundle.putString("var1", dstOffset.startWeek);
            bundle.putString("var2", dstOffset.startDay);
        } else if (type == 32) {
            bundle.putString("var1", dstOffset.startTime);
        } else if (type == 64) {
            bundle.putString("var1", dstOffset.endMonth);
        } else if (type == 12) {
            bundle.putString("var1", dstOffset.endWeek);
            bundle.putString("var2", dstOffset.endDay);
        } else if (type == 128) {
            bundle.putString("var1", dstOffset.endTime);
        }
        dstDialog.setArguments(bundle);
        dstDialog.show(tx, TimeZoneBottomDialog.class.getName());

        dstDialog.setCallback(new TimeZoneBottomDialog.Callback() {
            @Override
            public void onValueSelected(int pickerType, int firstValue, int secondValue) {

                // Picked ints are stored back as strings, so week 2 and day 0 become "2" and "0",
                // the same form the regex and saveDst use.
                String firstText = Integer.toString(firstValue);
                String secondText = Integer.toString(secondValue);

                // The branch uses the pickerType the dialog reports, not the type this method was
                // called with.
                if (pickerType == 16) {
                    dstOffset.startMonth = firstText;
                } else if (pickerType == 3) {
                    dstOffset.startWeek = firstText;
                    dstOffset.startDay = secondText;
                } else if (pickerType == 32) {
                    dstOffset.startTime = firstText;
                } else if (pickerType == 64) {
                    dstOffset.endMonth = firstText;
                } else if (pickerType == 12) {
                    dstOffset.endWeek = firstText;
                    dstOffset.endDay = secondText;
                } else if (pickerType == 128) {
                    dstOffset.endTime = firstText;
                }

                updateLabels();
            }
        });
    }

    private void setupViews() {
        // In onCreateView, loadDstOffset always assigns dstOffset first, so this early return only
        // applies if setupViews is called elsewhere before loading.
        if (dstOffset == null) {
            return;
        }

        TextView titleTextView = rootView.findViewById(R.id.title);
        // Shows the title as "label (region)", for example "Berlin (Europe)".
        titleTextView.setText(timeZoneSetting.label + " (" + timeZoneSetting.region + ")");

        View startMonthView = rootView.findViewById(R.id.startMonth);
        ((TextView)startMonthView.findViewById(R.id.sectionLabel)).setText(R.string.timeZone_month);
        startMonthView.setOnClickListener(this);

        View startWeekView = rootView.findViewById(R.id.startWeek);
        ((TextView)startWeekView.findViewById(R.id.sectionLabel)).setText(R.string.timeZone_week);
        startWeekView.setOnClickListener(this);

        View startHourView = rootView.findViewById(R.id.startHour);
        ((TextView)startHourView.findViewById(R.id.sectionLabel)).setText(R.string.timeZone_hour);
        startHourView.setOnClickListener(this);

        View endMonthView = rootView.findViewById(R.id.endMonth);
        ((TextView)endMonthView.findViewById(R.id.sectionLabel)).setText(R.string.timeZone_month);
        endMonthView.setOnClickListener(this);

        View endWeekView = rootView.findViewById(R.id.endWeek);
        ((TextView)endWeekView.findViewById(R.id.sectionLabel)).setText(R.string.timeZone_week);
        endWeekView.setOnClickListener(this);

        View endHourView = rootView.findViewById(R.id.endHour);
        ((TextView)endHourView.findViewById(R.id.sectionLabel)).setText(R.string.timeZone_hour);
        endHourView.setOnClickListener(this);

        updateLabels();
    }

    @Override
    public void onClick(View view) {
        // -1 marks a view that is not one of the six rows; clicks on such a view are ignored.
        int pickerType = -1;
        switch (view.getId()) {
            case R.id.startMonth:
                pickerType = 16;
                break;
            case R.id.startWeek:
                pickerType = 3;
                break;
            case R.id.startHour:
                pickerType = 32;
                break;
            case R.id.endMonth:
                pickerType = 64;
                break;
            case R.id.endWeek:
                pickerType = 12;
                break;
            case R.id.endHour:
                pickerType = 128;
                break;
        }

        if (pickerType == -1) {
            return;
        }

        showPicker(pickerType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timezone_dst, container, false);
        // Reads a static selection, so the time zone must be chosen in TimeZoneFragment before
        // this fragment is shown.
        timeZoneSetting = TimeZoneFragment.selectedSetting;
        this.device = AiHomeEngine.getInstance().currentDevice;

        // If the device already uses the selected zone, its saved DST values are edited; for any
        // other zone the zone's own rule is parsed.
        if (device.timeZone.equalsIgnoreCase(timeZoneSetting.zoneId)) {
            useDeviceDst = false;
        } else {
            useDeviceDst = true;
        }

        // loadDstOffset must run before setupViews, which skips all row wiring while dstOffset is
        // null.
        loadDstOffset();
        setupViews();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // After removal, a commit that finishes while paused stays in state 2 and is handled by a
        // later updateUI call once onResume re-registers the callback.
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

        toolbar.setTitle(getString(R.string.td_title));
        toolbar.inflateMenu(R.menu.fragment_timezone_dst);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the save item acts; the listener returns false for every item.
                if (menuItem.getItemId() == R.id.timezone_save) {
                    saveDst();
                }
                return false;
            }
        });
    }

    private void saveDst() {
        // Reads the engine's current device again instead of the field set in onCreateView.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        JSONObject rc = new JSONObject();
        try {
            rc.put("timeZoneID", this.timeZoneSetting.zoneId);
            // DST is always sent as enabled, and the device's existing NTP server is sent back
            // unchanged.
            rc.put("timeZoneUseDST", "1");

            rc.put("timeZoneNTPServer", device.ntpServer);

            rc.put("time_zone_dstoff_start_month", dstOffset.startMonth);
            // The week number goes under the "_th" key and the weekday under the "_week" key; the
            // end keys below use the same mapping.
            rc.put("time_zone_dstoff_start_th", dstOffset.startWeek);
            rc.put("time_zone_dstoff_start_week", dstOffset.startDay);
            rc.put("time_zone_dstoff_start_hour", dstOffset.startTime);

            rc.put("time_zone_dstoff_end_month", dstOffset.endMonth);
            rc.put("time_zone_dstoff_end_th", dstOffset.endWeek);
            rc.put("time_zone_dstoff_end_week", dstOffset.endDay);
            rc.put("time_zone_dstoff_end_hour", dstOffset.endTime);
        } catch (Exception e) {
        }

        // The progress dialog is closed only by updateCallback when saveCommit reaches state 2.
        showProgressDialog();

        // The commit is stored before applySettings runs, so updateCallback has a commit to watch
        // when the settings are applied.
        saveCommit = device.setTimeZone(rc);
        device.applySettings();
    }
}
