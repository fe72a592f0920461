/*
 * Shows and saves a weekly internet-time schedule as seven rows of 24 hour slots. The schedule
 * belongs to a member client group, to a list of parental-control clients, or to a setup mode that
 * only caches the result in FamilyUtil. When the view is created, parseSchedule decodes the first
 * client's stored schedule string into dayList. The adapter renders dayList as per-day summaries
 * and hands each day's own hour list to the hour picker. On save, commitSchedule walks the week
 * hour by hour, turns runs of disabled hours into "T<" codes, writes them into the clients and
 * sends them through device.setClientSchedules. engineCallback is registered only while the
 * fragment is resumed; it follows that commit and the applySettings commit after it, then leaves
 * the page.
 */
package com.teltario.aihome.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FamilyTimeFragment extends ToolbarFragment {

    private View view;
    /**
     * Mode from the FamilyUtil.familyModeKey argument. ROLE_1 edits memberGroup, ROLE_3 edits
     * parentalClients, and FamilyUtil.selectedIndex only caches the result. The mode also picks
     * the toolbar menu.
     */
    private int type;
    /**
     * Null unless the mode is ROLE_1 and device.clientGroups has an entry at the member_index
     * argument. While it is null, the edit button opens the picker only in the selectedIndex and
     * ROLE_3 modes.
     */
    private ASClientGroup memberGroup;
    /**
     * Seven DayInfo entries indexed by day digit. The field keeps them across view recreations of
     * the same instance, and the adapter is built over this same list.
     */
    private List dayList;
    private RecyclerView.Adapter adapter = null;
    private RecyclerView recyclerView = null;
    private ASDevice device;
    private Switch onOff;
    /**
     * Tracks the setClientSchedules call; familyCommit tracks the applySettings call made after
     * that call succeeds, and engineCallback checks both.
     */
    private ASCommit deviceCommit = null;
    private ASCommit familyCommit = null;
    /**
     * Set true in commitSchedule when the device API level is below 17; while it is true, each
     * saved client gets serviceName "1".
     */
    private boolean priorityFlag = false;
    /**
     * ROLE_3 only: the clients from the ParentalAddFragment.selectedClientListKey argument. The
     * first one supplies the schedule and the switch state that are shown.
     */
    private ArrayList parentalClients;
    /**
     * From the back_key argument; when true, the stored schedule is not parsed again, so the hour
     * states already in dayList stay as they are.
     */
    private boolean isBackKey = false;

    /**
     * One hour slot of a day. enable true means the hour is allowed: commitSchedule encodes runs
     * of false hours as blocked ranges, and parseSchedule sets the hours inside stored ranges to
     * false.
     */
    public static class HourInfo implements Serializable {
        int hourIndex;
        int startHour;
        int endHour;
        String hourInfo;
        public Boolean enable;

        public HourInfo(int hourIndex, int startHour, int endHour, String hourInfo, Boolean enable) {
            this.hourIndex = hourIndex;
            this.startHour = startHour;
            this.endHour = endHour;
            this.hourInfo = hourInfo;
            this.enable = enable;
        }
    }

    /**
     * Serializable so a day list can travel in a Bundle. Every hour starts disabled, so a fresh
     * day reads as fully blocked until parseSchedule runs. Slot i spans hour i to i+1, and only
     * the last slot ends at 24.
     */
    public static class DayInfo implements Serializable {
        List hours = new ArrayList();
        int dayIndex;
        public String dayName;

        public DayInfo(int dayIndex, String dayName) {
            this.dayIndex = dayIndex;
            this.dayName = dayName;

            hours.add(new HourInfo(0, 0, 1,"00:00 - 01:00", false));
            hours.add(new HourInfo(1, 1, 2,"01:00 - 02:00", false));
            hours.add(new HourInfo(2, 2, 3,"02:00 - 03:00", false));
            hours.add(new HourInfo(3, 3, 4, "03:00 - 04:00", false));
            hours.add(new HourInfo(4, 4, 5,"04:00 - 05:00", false));
            hours.add(new HourInfo(5, 5, 6,"05:00 - 06:00", false));
            hours.add(new HourInfo(6, 6, 7,"06:00 - 07:00", false));
            hours.add(new HourInfo(7, 7, 8,"07:00 - 08:00", false));
            hours.add(new HourInfo(8, 8, 9,"08:00 - 09:00", false));
            hours.add(new HourInfo(9, 9, 10,"09:00 - 10:00", false));
            hours.add(new HourInfo(10, 10, 11, "10:00 - 11:00", false));
            hours.add(new HourInfo(11, 11, 12,"11:00 - 12:00", false));
            hours.add(new HourInfo(12, 12, 13,"12:00 - 13:00", false));
            hours.add(new HourInfo(13, 13, 14,"13:00 - 14:00", false));
            hours.add(new HourInfo(14, 14, 15,"14:00 - 15:00", false));
            hours.add(new HourInfo(15, 15, 16,"15:00 - 16:00", false));
            hours.add(new HourInfo(16, 16, 17,"16:00 - 17:00", false));
            hours.add(new HourInfo(17, 17, 18,"17:00 - 18:00", false));
            hours.add(new HourInfo(18, 18, 19, "18:00 - 19:00", false));
            hours.add(new HourInfo(19, 19, 20,"19:00 - 20:00", false));
            hours.add(new HourInfo(20, 20, 21,"20:00 - 21:00", false));
            hours.add(new HourInfo(21, 21, 22,"21:00 - 22:00", false));
            hours.add(new HourInfo(22, 22, 23, "22:00 - 23:00", false));
            hours.add(new HourInfo(23, 23, 24, "23:00 - 24:00", false));
        }

        /**
         * Returns the day's own list, so a caller that changes enable changes this day.
         */
        public List getHours() {
            return hours;
        }
    }

    /**
     * Shows one row per DayInfo with its name and the allowed-hour summary from buildDaySummary.
     * The row checkbox is hidden, and the edit button opens the hour picker for that day.
     */
    public class FrequencyListAdapter extends RecyclerView.Adapter<FrequencyListAdapter.ViewHolder> {
        private List days;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView listName;
            public TextView listForWeek;
            public CheckBox checkBox;
            public ImageButton editButton;
            public LinearLayout linearLayout;

            public ViewHolder(View view) {
                super(view);
                listName = view.findViewById(R.id.list_name);
                listForWeek = view.findViewById(R.id.list_for_week);
                checkBox = view.findViewById(R.id.list_checkbox);
                editButton = view.findViewById(R.id.list_edit_button);
                linearLayout = view.findViewById(R.id.linearLayout);

                // work on edit button
                editButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // memberGroup can only be non-null in ROLE_1, so the picker opens for a
                        // ROLE_1 page that found its group, or in the selectedIndex and ROLE_3
                        // modes. Any other case only shows a toast and writes a log line.
                        if (null != memberGroup || type == FamilyUtil.selectedIndex || type == FamilyUtil.ROLE_3) {
                            FamilyTimePickerFragment familyTimePickerFragment = FamilyTimePickerFragment.newInstance();

                            Bundle bundle = new Bundle();
                            bundle.putInt(FamilyUtil.familyModeKey, type);

                            // The adapter position doubles as the day index, so rows must stay in
                            // dayList order 0 to 6.
                            bundle.putInt("day_index", getAdapterPosition());
                            familyTimePickerFragment.setArguments(bundle);
                            // The picker is handed this day's own hour list rather than a copy
                            // made here.
                            familyTimePickerFragment.setHourInfos(((DayInfo) days.get(getAdapterPosition())).getHours());
                            // Kept in the arguments for a picker and page made anew (a rotation).
                            getArguments().putSerializable("day_list", (ArrayList) days);
                            // commitAllowingStateLoss lets the replace run even after the activity
                            // state is saved, though the change can then be lost.
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, familyTimePickerFragment, "FamilyTimePickerFragment").addToBackStack(null).commitAllowingStateLoss();
                        } else {
                            Toast.makeText(getContext(), "Fail to set family member schedule!", Toast.LENGTH_SHORT).show();
                            Log.d("AiHome", "Create schedule time picker dialog, memberinfo is null");
                        }

                    }
                });
            }
        }

        public FrequencyListAdapter(List days) {
            this.days = days;
        }

        public List getDayList() {
            return this.days;
        }

        @Override
        public FrequencyListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_schedule, viewGroup, false);

            return new FrequencyListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FrequencyListAdapter.ViewHolder viewHolder, int i) {
            DayInfo dayInfo;
            // A position outside the list binds nothing and leaves the recycled row's old text.
            if (i >= 0 && i <= days.size() - 1)
                dayInfo = (DayInfo) days.get(i);
            else
                dayInfo = null;

            if (null != dayInfo) {
                viewHolder.listName.setText(dayInfo.dayName);

                String frequencyForWeek = buildDaySummary(dayInfo.hours);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.listForWeek.setText(frequencyForWeek);
            }
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }

    /**
     * Builds one blocked-range code: "T<", the start and end day as one digit each, then the start
     * and end hour as two digits each. For example, (1, 2, 22, 6) gives "T<122206", a block from
     * Monday 22:00 to Tuesday 06:00.
     */
    private String formatTimeCode(int d1, int d2, int t1, int t2) {
        String str = "";
        str += "T";
        str += "<";
        str += String.format("%d", d1);
        str += String.format("%d", d2);
        str += String.format("%02d", t1);
        str += String.format("%02d", t2);
        return str;
    }

    /**
     * Formats a range as "HH:00 - HH:00": (8, 17) gives "08:00 - 17:00" and (0, 24) gives "00:00 -
     * 24:00".
     */
    private String formatHourRange(int startTime, int endTime) {
        String str = "";
        str += String.format("%02d:00", startTime);
        str += " - ";
        str += String.format("%02d:00", endTime);
        return str;
    }

    /**
     * Lists the day's runs of enabled hours as comma-separated ranges. s1 and e1 hold the open
     * run, with 24 and 0 meaning no run is open. A disabled hour closes the run, and an enabled
     * last hour closes it at 24 and ends the loop. With no disabled hour, the whole day is
     * returned; with every hour disabled, the result is empty.
     */
    private String buildDaySummary(List list) {
        boolean allOff = true;
        String weekDays = "";
        int s1 = 24;
        int e1 = 0;
        // Example: hours 8 and 9 enabled and the rest disabled. Hour 8 opens 8 to 9, hour 9 widens
        // it to 8 to 10, and hour 10 closes it, giving "08:00 - 10:00".
        for (HourInfo aHourInfo : (List<HourInfo>)list) {
            if (!aHourInfo.enable) {
                allOff = false;
                if (s1 != 24 && e1 != 0) {
                    if (!weekDays.equals("")) {
                        weekDays += ", ";
                    }
                    weekDays += formatHourRange(s1, e1);

                    s1 = 24; e1 = 0;
                }
            } else if (aHourInfo.hourIndex != 23) {
                s1 = Math.min(s1, aHourInfo.startHour);
                e1 = Math.max(e1, aHourInfo.endHour);
            } else {
                s1 = Math.min(s1, aHourInfo.startHour);
                e1 = Math.max(e1, aHourInfo.endHour);

                if (!weekDays.equals("")) {
                    weekDays += ", ";
                }
                weekDays += formatHourRange(s1, aHourInfo.endHour);
                break;
            }
        }

        if (allOff)
            return formatHourRange(0, 24);
        return weekDays;
    }

    /**
     * Decodes the client's stored schedule (serviceType) into dayList. Every hour is first
     * enabled, then each code part "d1 d2 t1 t2" disables hours t1 up to t2 from day d1 to day d2,
     * with the days in between fully disabled. The list must hold seven days of 24 hours, indexed
     * by day digit.
     */
    public static void parseSchedule(ASClient mi, List dayList) {
        String name = mi.serviceName;
        String server = mi.serviceType;
        // The router's app API level (0 when unknown, the older mode), as the family pages read it.
        int apiLevel = AiHomeEngine.getInstance().currentDevice.apiLevel;
        boolean newProfileMode = apiLevel >= 17;

        boolean validSchedule = false;
        // From API level 17 on, an empty stored schedule counts as the whole week blocked. Older
        // API levels only read the schedule when the client is switched on ("1") and the string is
        // non-empty.
        if (newProfileMode) {
            if (server.equals(""))
                server = "T<000000";
            validSchedule = true;
        } else {
            if (name.equals("1")) {
                if (!server.equals(""))
                    validSchedule = true;
            }
        }

        // "T<000000" skips the loop, leaving the hours as they were. On a fresh day list that is
        // the whole week disabled, the same result that decoding the code would give. An invalid
        // schedule also leaves the hours untouched.
        if (validSchedule && !server.equalsIgnoreCase("T<000000")) {
            for (Object obj : dayList) {
                DayInfo dayInfo = (DayInfo)obj;
                for (Object hourObj : (List<HourInfo>)dayInfo.getHours()) {
                    HourInfo hourInfo = (HourInfo)hourObj;
                    hourInfo.enable = true;
                }
            }

            // "<" is what commitSchedule stores when no hour is disabled, so every hour stays
            // enabled.
            if (!server.equalsIgnoreCase("<")) {
                // Splitting "T<110817<T<220817" on "<" gives T, 110817, T, 220817, so the odd
                // indices hold the codes. A part shorter than six characters, or one with
                // non-digits, throws from substring or parseInt, and nothing here catches that.
                String[] parts = server.split("<");
                for (int i = 1; i < parts.length; i+=2) {
                    String part = parts[i];
                    int d1 = Integer.parseInt(part.substring(0, 1));
                    int d2 = Integer.parseInt(part.substring(1, 2));
                    int t1 = Integer.parseInt(part.substring(2, 4));
                    int t2 = Integer.parseInt(part.substring(4, 6));

                    // An end hour of 00 means midnight at the start of day d2. It becomes hour 24
                    // of the day before, with Sunday wrapping back to Saturday, so "T<602300"
                    // becomes day 6, from 23 to 24.
                    if (t2 == 0) {
                        d2--;
                        if (d2 < 0) {
                            d2 = 6;
                        }
                        t2 = 24;
                    }

                    // Only the first day starts at t1 and only the last day ends at t2; a one-day
                    // code uses both. Example "T<122217": day 1 loses hours 22 to 24 and day 2
                    // loses hours 0 to 17. If d2 is still below d1, nothing is disabled.
                    for (int d = d1; d <= d2; d++) {
                        int tt1 = (d == d1 || d2 == d1) ? t1 : 0;
                        int tt2 = (d == d2 || d2 == d1) ? t2 : 24;

                        for (int t = tt1; t < tt2; t++) {
                            DayInfo dayInfo = (DayInfo) dayList.get(d);
                            HourInfo hourInfo = (HourInfo) dayInfo.getHours().get(t);
                            hourInfo.enable = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Built only once per fragment instance, so later views reuse the same list and its edits; a
     * fragment made anew (a rotation) after its hour picker opened takes it back from its arguments.
     * Positions 0–6 are Sunday to Saturday and must match the day digits in the schedule codes.
     */
    private void initDayList() {
        if (null == this.dayList && null != getArguments()) {
            this.dayList = (List) getArguments().getSerializable("day_list");
        }
        if (null == this.dayList) {
            this.dayList = new ArrayList();
            dayList.add(new DayInfo(0, getActivity().getString(R.string.sunday)));
            dayList.add(new DayInfo(1, getActivity().getString(R.string.monday)));
            dayList.add(new DayInfo(2, getActivity().getString(R.string.tuesday)));
            dayList.add(new DayInfo(3, getActivity().getString(R.string.wednesday)));
            dayList.add(new DayInfo(4, getActivity().getString(R.string.thursday)));
            dayList.add(new DayInfo(5, getActivity().getString(R.string.friday)));
            dayList.add(new DayInfo(6, getActivity().getString(R.string.saturday)));
        }
    }

    /**
     * Switch state: on when the first client's serviceName is "1", or when the ROLE_1 group is
     * locked; any other mode leaves it as inflated. It is forced off when the device has parental
     * control disabled, whatever the clients say. ROLE_1 needs a non-null memberGroup, and ROLE_3
     * needs a non-empty parentalClients.
     */
    private void setupSwitch() {
        // The header, with the switch, is shared with FamilyTimeV3Fragment's layout, which leaves it hidden.
        View header = view.findViewById(R.id.header_text);
        header.setVisibility(View.VISIBLE);
        TextView textView = header.findViewById(R.id.title);
        textView.setText(R.string.lt_internet_time);

        onOff = view.findViewById(R.id.switch_device);
        if (type == FamilyUtil.ROLE_1) {
            if (memberGroup.isLocked) {
                onOff.setChecked(true);
            } else {
                ASClient mi = (ASClient) memberGroup.items.get(0);
                if (mi.serviceName.equals("1"))
                    onOff.setChecked(true);
                else
                    onOff.setChecked(false);
            }
        } else if (type == FamilyUtil.ROLE_3) {
            ASClient mi = (ASClient) parentalClients.get(0);
            if (mi.serviceName.equals("1"))
                onOff.setChecked(true);
            else
                onOff.setChecked(false);
        }

        if (!device.parentalControlEnabled) {
            onOff.setChecked(false);
        }
    }

    public FamilyTimeFragment() {
        // Required empty public constructor
    }

    public static FamilyTimeFragment newInstance() {
        FamilyTimeFragment fragment = new FamilyTimeFragment();
        return fragment;
    }

    /**
     * ROLE_3 save path. It joins the non-empty deviceClass values of parentalClients with commas,
     * the same way joinClientNames does. If FamilyUtil.needsClientConfirm accepts that list, it
     * asks first through showConfirmDialog2; otherwise it commits at once.
     */
    private void trySaveSchedule() {
        List<ASClient> items = parentalClients;
        
        String list = "";
        for (Object obj : items) {
            ASClient item = (ASClient)obj;
            if (item.deviceClass.length() != 0) {
                if (list.length() != 0)
                    list += ",";
                list += item.deviceClass;
            }
        }
        
        if (FamilyUtil.needsClientConfirm(list))
            showConfirmDialog2();
        else
            commitSchedule();

    }
    
    /**
     * Encodes the week and saves it. Hours are numbered 0 to 167 across the week; startIndex is
     * the hour after the latest enabled one, and foundStart false means a disabled run is open. An
     * enabled hour closes the run, from startIndex to the previous hour, into one code, and a
     * disabled last hour closes it at 167. Any exception, including one from an empty day list,
     * ends in an error toast.
     */
    private void commitSchedule() {
        try {
            List days = ((FrequencyListAdapter)adapter).getDayList();

            int dayDayCount = days.size();
            // Every day is taken to have as many hours as the first; the index arithmetic below
            // divides by this count.
            int dayHourCount = ((DayInfo)days.get(0)).getHours().size();

            String timeString = "";
            int startIndex = 0;
            int hourIndex = -1;
            boolean foundStart = true;

            // Disabled hours are encoded as ranges of blocked time
            for (Object obj : days) {
                DayInfo day = (DayInfo)obj;
                for (Object obj2 : day.getHours()) {
                    HourInfo hour = (HourInfo)obj2;
                    // currentIndex is this hour's week position, while hourIndex still holds the
                    // previous one.
                    int currentIndex = hourIndex + 1;
                    if (hour.enable) {
                        if (!foundStart) {
                            // The blocked range ends at the previous hour
                            int s0 = startIndex / dayHourCount;
                            int s1 = startIndex % dayHourCount;
                            int e0 = (currentIndex == 0) ? 0 : hourIndex / dayHourCount;
                            int e1 = (currentIndex == 0) ? 0 : hourIndex % dayHourCount;
                            int tm0 = ((HourInfo)((DayInfo)days.get(s0)).getHours().get(s1)).startHour;
                            // Example: Monday 08:00 to 17:00 disabled alone. When hour 41 is
                            // reached, startIndex is 32 and hourIndex 40, giving days 1 and 1,
                            // slots 8 and 16, hours 8 and 17, and the code "T<110817".
                            int tm1 = ((HourInfo)((DayInfo)days.get(e0)).getHours().get(e1)).endHour;

                            ASLog.d("k11", "a " + startIndex);
                            ASLog.d("k11", "a " + s0 + " " +  s1);
                            ASLog.d("k11", "a " + e0 + " " +  e1);
                            ASLog.d("k11", "a " + tm0 + " " +  tm1);

                            // An end at 24 is written as hour 00 of the next day, with Saturday
                            // wrapping to Sunday; parseSchedule turns this back.
                            if (tm1 == 24) {
                                e0++;
                                if (e0 >= 7) {
                                    e0 = 0;
                                }
                                tm1 = 0;
                            }

                            ASLog.d("k11", "b " + startIndex);
                            ASLog.d("k11", "b " + s0 + " " +  s1);
                            ASLog.d("k11", "b " + e0 + " " +  e1);
                            ASLog.d("k11", "b " + tm0 + " " +  tm1);

                            // Codes are joined with "<", so each new one adds "<T<" plus its
                            // digits.
                            if (!timeString.equals("")) timeString += "<";
                            timeString += formatTimeCode(s0, e0, tm0, tm1);

                            ASLog.d("k11", "c " + timeString);
                            foundStart = true;
                        }
                        // A disabled run can begin no earlier than the hour after this enabled
                        // one.
                        startIndex = hourIndex + 2;
                        hourIndex = currentIndex;
                        continue;
                    }

                    hourIndex = currentIndex;
                    // 7 × 24 − 1 = 167 is the last hour of the week; before it, a disabled hour
                    // just keeps the run open.
                    if (hourIndex != dayDayCount * dayHourCount - 1) {
                        foundStart = false;
                        continue;
                    }

                    // The last hour of the week is blocked: close the open range
                    int s0 = startIndex / dayHourCount;
                    int s1 = startIndex % dayHourCount;
                    int e0 = hourIndex / dayHourCount;
                    int e1 = hourIndex % dayHourCount;
                    int tm0 = ((HourInfo)((DayInfo)days.get(s0)).getHours().get(s1)).startHour;
                    // Example: with the whole week disabled, the slots are 0 and 167 and the hours
                    // 0 to 24. Day 6 then wraps to 0 with hour 0, so the code is "T<000000".
                    int tm1 = ((HourInfo)((DayInfo)days.get(e0)).getHours().get(e1)).endHour;

                    ASLog.d("k11", "last a " + startIndex);
                    ASLog.d("k11", "last a " + s0 + " " +  s1);
                    ASLog.d("k11", "last a " + e0 + " " +  e1);
                    ASLog.d("k11", "last a " + tm0 + " " +  tm1);

                    if (tm1 == 24) {
                        e0++;
                        if (e0 >= 7) {
                            e0 = 0;
                        }
                        tm1 = 0;
                    }

                    ASLog.d("k11", "last b " + startIndex);
                    ASLog.d("k11", "last b " + s0 + " " +  s1);
                    ASLog.d("k11", "last b " + e0 + " " +  e1);
                    ASLog.d("k11", "last b " + tm0 + " " +  tm1);

                    if (!timeString.equals("")) timeString += "<";
                    timeString += formatTimeCode(s0, e0, tm0, tm1);

                    ASLog.d("k11", "last c " + timeString);
                    break;
                }
            }

            // "<" marks a week with no disabled hour; parseSchedule reads it back as all hours
            // enabled.
            if (timeString.equals("")) timeString = "<";

            JSONObject schedule = new JSONObject();
            JSONObject rules = new JSONObject();

            ASDevice device = this.device;
            if (device.apiLevel < 17) {
                priorityFlag = true;
            }

            List groupItems = null;
            if (type == FamilyUtil.ROLE_1) {
                groupItems = this.memberGroup.items;
            } else if (type == FamilyUtil.ROLE_3) {
                groupItems = this.parentalClients;
            }

            if (type == FamilyUtil.ROLE_1 || type == FamilyUtil.ROLE_3) {
                schedule.put("enable", onOff.isChecked() ? "1" : "0");
                schedule.put("name", "T");
                schedule.put("daytime", timeString);

                // This local hides the field. It is true only for a fully disabled week in which
                // no client has priority set; the rule then gets the delete command, and each
                // client's schedule fields are cleared.
                boolean priorityFlag = false;
                if (timeString.equals("T<000000")) {
                    priorityFlag = true;
                    for (Object obj : groupItems) {
                        ASClient item = (ASClient)obj;
                        if (item.priority)
                            priorityFlag = false;
                    }
                }

                // Every client is put under its uuid with the same schedule object, so all of them
                // share one enable flag and one time string.
                for (Object obj : groupItems) {
                    ASClient item = (ASClient)obj;
                    if (priorityFlag) {
                        schedule.put("command", "delete");
                        item.serviceName = "";
                        item.serviceType = "";
                        item.priority = false;
                    } else {
                        // The field, set for API levels below 17, stores the client as enabled ("1")
                        // whatever the switch shows.
                        if (this.priorityFlag) {
                            item.serviceName = "1";
                            item.priority = false;
                        } else {
                            item.serviceName = onOff.isChecked() ? "1" : "0";
                            item.priority = false;
                        }
                        // Always save the schedule data
                        item.serviceType = timeString;
                    }

                    rules.put(item.uuid, schedule);
                }
            } else {
                FamilyUtil.cachedText = onOff.isChecked() ? "1" : "0";
                FamilyUtil.cachedSchedule = timeString;
                return;
            }

            showProgressDialog();

            // The result is picked up by engineCallback, not here.
            deviceCommit = device.setClientSchedules(rules);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation, with the client names put in place of "%@" in the message. Only the
     * OK button is set, and only it commits; the return value is always true.
     */
    private boolean showConfirmDialog2() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.profile_cntr_not_avai_confirm);
        String str = getString(R.string.profile_save_fail_confirm).replace("%@", joinClientNames());

        builder.setMessage(str);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commitSchedule();
            }
        });
        builder.show();

        return true;
    }

    /**
     * The non-empty deviceClass values of parentalClients, joined with commas; clients with an
     * empty value are left out.
     */
    private String joinClientNames() {
        List clients = parentalClients;

        String list = "";
        for (Object obj : clients) {
            ASClient item = (ASClient)obj;
            if (item.deviceClass.length() != 0) {
                if (list.length() != 0)
                    list += ",";
                list += item.deviceClass;
            }
        }
        return list;
    }

    /**
     * Each commit is moved from state 2 to 3, so it is handled once. A device commit with result 1
     * leads to applySettings, whose commit becomes familyCommit; any other result dismisses the
     * dialog and shows an error toast.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long udnToken) {
            if (null != deviceCommit && deviceCommit.state == 2) {
                deviceCommit.state = 3;

                if (deviceCommit.result == 1) {
                    device.setCommitListener(null);
                    device.applySettings();
                    // Only the ASCommit returned by this call is followed.
                    familyCommit = device.applySettings();
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), R.string.error_unknown, Toast.LENGTH_SHORT).show();
                }
            }
            if (null != familyCommit && familyCommit.state == 2) {
                familyCommit.state = 3;

                dismissProgressDialog();

                // For ROLE_1, the group's lock state and its groupIcon summary are recomputed from
                // the saved clients before leaving; the summary format depends on
                // device.familyTimeVersion.
                if (type == FamilyUtil.ROLE_1) {
                    memberGroup.isLocked = FamilyUtil.hasConflictingClients(memberGroup.items);
                    if (!memberGroup.isLocked) {
                        ASClient mi = (ASClient) memberGroup.items.get(0);
                        if (device.familyTimeVersion >= 1) {
                            memberGroup.groupIcon = FamilyUtil.getScheduleDaySummary(mi, getContext(), memberGroup.connectionMode);
                        } else {
                            memberGroup.groupIcon = FamilyUtil.getScheduleDaysText(mi, getContext());
                        }
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                } else if (type == FamilyUtil.ROLE_3) {
                    FragmentManager fragmentmanager = getActivity().getSupportFragmentManager();
                    // Pops up to and including the back stack entry named "parental_control".
                    fragmentmanager.popBackStack("parental_control", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            return true;
        }
    };

    /**
     * Reads the mode from the arguments and loads the first client's schedule into dayList unless
     * back_key is set. ROLE_3 parses it only when the stored string is non-empty. An unknown mode
     * returns the bare layout, with no list or switch set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_family_time, container, false);

        device = AiHomeEngine.getInstance().currentDevice;
        memberGroup = null;

        initDayList();
        if (null != getArguments()) {
            type = getArguments().getInt(FamilyUtil.familyModeKey);
            isBackKey = getArguments().getBoolean("back_key");

            if (type == FamilyUtil.ROLE_1) {
                // Get family group
                int memberId = getArguments().getInt("member_index");
                // member_index must be a valid index into device.clientGroups.
                memberGroup = (ASClientGroup) device.clientGroups.get(memberId);

                if (!isBackKey && memberGroup != null) {
                    ASClient mi = (ASClient)memberGroup.items.get(0);
                    parseSchedule(mi, dayList);
                }
            } else if (type == FamilyUtil.selectedIndex) {
                // No schedule to load in this mode
            } else if (type == FamilyUtil.ROLE_3) {
                parentalClients = (ArrayList)getArguments().getSerializable(ParentalAddFragment.selectedClientListKey);
                ASClient mi = (ASClient)parentalClients.get(0);
                if (mi.serviceType.length() != 0 && !isBackKey) {
                    parseSchedule(mi, dayList);
                }
            } else {
                return view;
            }
        }

        recyclerView = view.findViewById(R.id.schedule_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Each view gets a new adapter, but over the same dayList.
        adapter = new FrequencyListAdapter(dayList);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        setupSwitch();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered only between onResume and onPause. A commit that reaches
        // state 2 while the page is paused keeps that state and is handled by the first updateUI
        // call after resuming.
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(R.string.SCHEDULE));
        // The selectedIndex mode gets the save menu; every other mode gets the family-time menu.
        if (type == FamilyUtil.selectedIndex) {
            toolbar.inflateMenu(R.menu.menu_family_save);
        } else {
            toolbar.inflateMenu(R.menu.menu_family_time);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                switch (id) {
                    case R.id.save_schedule:
                        // Only ROLE_3 may stop to confirm its client list.
                        if (type == FamilyUtil.ROLE_3) {
                            trySaveSchedule();
                        } else {
                            commitSchedule();
                        }
                        break;
                    case R.id.next_content_block:
                        // commitSchedule runs before the page changes; in the selectedIndex mode,
                        // that only caches the schedule in FamilyUtil.
                        commitSchedule();

                        FamilyContentBlockFragment familyContentBlockFragment = FamilyContentBlockFragment.newInstance();
                        FragmentManager fm = getActivity().getSupportFragmentManager();

                        Bundle bundle = new Bundle();
                        bundle.putInt(FamilyUtil.familyModeKey, FamilyUtil.selectedIndex);
                        familyContentBlockFragment.setArguments(bundle);

                        fm.beginTransaction().replace(R.id.container, familyContentBlockFragment, "FamilyContentBlockFragment").addToBackStack(null).commitAllowingStateLoss();
                        break;
                }

                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }
}
