package com.teltario.aihome.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/** Edits the weekly schedule of a family member group, day by day */
public class FamilyMembersScheduleEditDialog extends ThemeBaseDialog implements View.OnClickListener {
    private ASClientGroup clientGroup = null;

    private AiHomeEngine engine = AiHomeEngine.getInstance();

    private RecyclerView.Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView = null;

    private Button saveButton;
    private Button cancelButton;
    private ProgressBar progressBar;

    private Context context;

    private ASCommit scheduleCommit = null;
    private ASCommit updateCommit = null;

    private boolean forceEnable = false;

    public interface Callback {
        /** Called after the schedule has been saved */
        void onDone();
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setClientGroup(ASClientGroup cgi) {
        clientGroup = cgi;
    }

    public void setForceEnable(boolean enable) {
        forceEnable = enable;
    }

    /**
     * One hour slot of a day. index equals startHour, and endHour is startHour + 1.
     */
    public static class HourInfo {
        public HourInfo(int i, int s, int e, String l, Boolean b) {
            index = i;
            startHour = s;
            endHour = e;
            label = l;
            selected = b;
        }

        int index;
        int startHour;
        int endHour;
        String label;
        public Boolean selected;
    }

    /**
     * day 0 is Sunday through 6 Saturday, matching the position in dayList that
     * applyClientSchedule indexes. A new day starts with 24 unselected hours.
     */
    public static class DayInfo {
        int day;
        public String label;
        ArrayList hours = new ArrayList();

        public DayInfo(int d, String l) {
            day = d;
            label = l;
            Boolean bFalse = Boolean.FALSE;
            hours.add(new HourInfo(0, 0, 1, "00:00 - 01:00", bFalse));
            hours.add(new HourInfo(1, 1, 2, "01:00 - 02:00", bFalse));
            hours.add(new HourInfo(2, 2, 3, "02:00 - 03:00", bFalse));
            hours.add(new HourInfo(3, 3, 4, "03:00 - 04:00", bFalse));
            hours.add(new HourInfo(4, 4, 5, "04:00 - 05:00", bFalse));
            hours.add(new HourInfo(5, 5, 6, "05:00 - 06:00", bFalse));
            hours.add(new HourInfo(6, 6, 7, "06:00 - 07:00", bFalse));
            hours.add(new HourInfo(7, 7, 8, "07:00 - 08:00", bFalse));
            hours.add(new HourInfo(8, 8, 9, "08:00 - 09:00", bFalse));
            hours.add(new HourInfo(9, 9, 10, "09:00 - 10:00", bFalse));
            hours.add(new HourInfo(10, 10, 11, "10:00 - 11:00", bFalse));
            hours.add(new HourInfo(11, 11, 12, "11:00 - 12:00", bFalse));
            hours.add(new HourInfo(12, 12, 13, "12:00 - 13:00", bFalse));
            hours.add(new HourInfo(13, 13, 14, "13:00 - 14:00", bFalse));
            hours.add(new HourInfo(14, 14, 15, "14:00 - 15:00", bFalse));
            hours.add(new HourInfo(15, 15, 16, "15:00 - 16:00", bFalse));
            hours.add(new HourInfo(16, 16, 17, "16:00 - 17:00", bFalse));
            hours.add(new HourInfo(17, 17, 18, "17:00 - 18:00", bFalse));
            hours.add(new HourInfo(18, 18, 19, "18:00 - 19:00", bFalse));
            hours.add(new HourInfo(19, 19, 20, "19:00 - 20:00", bFalse));
            hours.add(new HourInfo(20, 20, 21, "20:00 - 21:00", bFalse));
            hours.add(new HourInfo(21, 21, 22, "21:00 - 22:00", bFalse));
            hours.add(new HourInfo(22, 22, 23, "22:00 - 23:00", bFalse));
            hours.add(new HourInfo(23, 23, 24, "23:00 - 24:00", bFalse));
        }

        public ArrayList getHours() {
            return hours;
        }

        public void setHours(ArrayList item) {
            hours = item;
        }
    }

    private ArrayList dayList = new ArrayList();

    /**
     * Each day takes a single digit. Example: (1, 2, 22, 0) gives "T<122200".
     */
    private String formatScheduleCode(int sday, int eday, int shour, int ehour) {
        String scode = "";
        scode = "T";

        scode += "<";
        scode += String.format("%d", sday);
        scode += String.format("%d", eday);
        scode += String.format("%02d", shour);
        scode += String.format("%02d", ehour);

        return scode;
    }

    private String formatHourRange(int sh, int eh) {
        String hr = "";
        hr += String.format("%02d:00", sh);
        hr += " - ";
        hr += String.format("%02d:00", eh);
        return hr;
    }

    /**
     * Lists the selected hour ranges, separated by commas, merging consecutive selected hours;
     * startHour 24 with endHour 0 means no run is open. The hours must be in order. Example: 08-12
     * and 20-24 selected gives "08:00 - 12:00, 20:00 - 24:00". No selected hour gives an empty
     * string, and an empty list gives "00:00 - 24:00".
     */
    private String buildDaySummary(ArrayList hours) {
        String hr = "";
        Iterator itr;
        HourInfo hi;
        boolean allSelected = true;
        int startHour = 24;
        int endHour = 0;

        itr = hours.iterator();
        while (itr.hasNext()) {
            hi = (HourInfo) itr.next();
            if (hi.selected == true) {
                // Hour 23 ends the day, so an open run is closed at 24:00 and returned at once.
                // This also yields "00:00 - 24:00" when every hour is selected.
                if (hi.index == 23) {
                    int sh = Math.min(startHour, hi.startHour);
                    int eh = Math.max(endHour, hi.endHour);

                    if (hr.equals("") == false) {
                        hr += ", ";
                    }
                    hr += formatHourRange(sh, hi.endHour);
                    return hr;
                }
                startHour = Math.min(startHour, hi.startHour);
                endHour = Math.max(endHour, hi.endHour);
            }
            else {
                allSelected = false;
                if (startHour == 24 || endHour == 0) {
                    continue;
                }

                if (hr.equals("") == false) {
                    hr += ", ";
                }
                hr += formatHourRange(startHour, endHour);
                startHour = 24;
                endHour = 0;
            }
        }

        if (allSelected != false) {
            hr = formatHourRange(0, 24);
        }

        return hr;
    }

    public static void applyClientSchedule(ASClient c, ArrayList dayList) {
        String e = c.serviceName;
        String s = c.serviceType;
        boolean validVersion = false;
        int ver = 0;

        String verStr = String.valueOf(AiHomeEngine.getInstance().currentDevice.apiLevel);
        if (verStr.length() > 0) {
            // A non-numeric apiLevel throws here. onCreateView drops the exception, so loading
            // stops with the hours applied so far.
            ver = Integer.parseInt(verStr);
        }

        if (ver >= 17) {
            validVersion = true;

            if (s.equals("")) {
                s = "T<000000";
            }
        }
        else if (e.equals("1") != false && s.equals("") == false) {
            validVersion = true;
        }

        // "T<000000" is what saving writes when every hour of the week is unselected, so returning
        // here leaves the hours untouched. On API level 17 or above an empty stored schedule is
        // read the same way.
        if (validVersion == false || s.equalsIgnoreCase("T<000000")) {
            return;
        }

        // Once a client's schedule passes the checks, every hour is reset to selected before its
        // blocks are cleared. With several clients the list therefore shows the last such client's
        // schedule, and clients that returned earlier leave it as it was.
        for (Object d : dayList) {
            for (Object hi : ((DayInfo) d).getHours()) {
                ((HourInfo) hi).selected = Boolean.valueOf(true);
            }
        }

        // A lone "<" is what saving writes when no hour is unselected, so every hour stays
        // selected.
        if (s.equalsIgnoreCase("<")) {
            return;
        }

        // Each stored block is "T<" plus six digits, and blocks are joined with "<". Splitting
        // "T<122200<T<330812" on "<" gives T, 122200, T, 330812, so the codes sit at the odd
        // indices. Each code is start day, end day, two-digit start hour and two-digit end hour.
        String tokens[] = s.split("<");
        for (int ndx = 1; ndx < tokens.length; ndx += 2) {
            String sc = tokens[ndx];
            int sday = Integer.parseInt(sc.substring(0, 1));
            int eday = Integer.parseInt(sc.substring(1, 2));
            int shour = Integer.parseInt(sc.substring(2, 4));
            int ehour = Integer.parseInt(sc.substring(4, 6));

            // An end hour of 00 means midnight at the close of the previous day, so it becomes
            // hour 24 of that day, and end day 0 wraps back to 6. Example: 122200 marks Monday
            // 22:00 and 23:00 unselected.
            if (ehour == 0) {
                ehour = 24;
                eday--;
                if (eday < 0) {
                    eday = 6;
                }
            }

            for (int day = sday; day <= eday; day++) {
                int fromhour = (day == sday || eday <= sday) ? shour : 0;
                int tohour = (day == eday || eday <= sday) ? ehour : 24;
                for (int hour = fromhour; hour < tohour; hour++) {
                    Boolean bFalse = Boolean.FALSE;

                    HourInfo hi = (HourInfo) ((DayInfo) dayList.get(day)).getHours().get(hour);
                    hi.selected = bFalse;
                }
            }
        }
    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long args) {
            // State 2 is taken as finished. Setting 3 makes each commit handled once even if
            // updateUI runs again.
            if (scheduleCommit != null && scheduleCommit.state == 2) {
                scheduleCommit.state = 3;

                if (scheduleCommit.result == 1) {
                    updateCommit = engine.currentDevice.requestClientGroups();
                }
                else {
                    Toast.makeText(FamilyMembersScheduleEditDialog.this.context, R.string.s_setting_optimus_failed, Toast.LENGTH_SHORT).show();
                }
            }

            if (updateCommit != null && updateCommit.state == 2) {
                updateCommit.state = 3;

                showProgress(false);
                if (updateCommit.result == 1) {
                    FamilyMembersScheduleEditDialog.this.dismissAllowingStateLoss();
                    if (callback != null) {
                        callback.onDone();
                    }
                }
                else {
                    Toast.makeText(FamilyMembersScheduleEditDialog.this.context, R.string.s_setting_optimus_failed, Toast.LENGTH_SHORT).show();
                }
            }

            return true;
        }
    };

    private void showProgress(boolean f) {
        saveButton.setVisibility(f ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(f ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_family_members_schedule_edit, container);

        getDialog().setTitle(R.string.s_time_schedule);
        // Not cancelable, so the dialog closes only through a successful save or Cancel.
        getDialog().setCancelable(false);

        context = getActivity();

        progressBar = v.findViewById(R.id.progress_bar);
        saveButton = v.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        cancelButton = v.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        dayList.add(new DayInfo(0, getActivity().getString(R.string.s_sunday)));
        dayList.add(new DayInfo(1, getActivity().getString(R.string.s_monday)));
        dayList.add(new DayInfo(2, getActivity().getString(R.string.s_tuesday)));
        dayList.add(new DayInfo(3, getActivity().getString(R.string.s_wednesday)));
        dayList.add(new DayInfo(4, getActivity().getString(R.string.s_thursday)));
        dayList.add(new DayInfo(5, getActivity().getString(R.string.s_friday)));
        dayList.add(new DayInfo(6, getActivity().getString(R.string.s_saturday)));

        // Exceptions while reading stored schedules are dropped, and the dialog opens with
        // whatever hours were applied.
        try {
            if (clientGroup != null) {
                for (ASClient c : (List<ASClient>) clientGroup.items) {
                    applyClientSchedule(c, dayList);
                }
            }
        } catch (Exception e) {

        }

        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new FrequencyListAdapter(dayList);
        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onPause() {
        super.onPause();

        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback is attached only while resumed. A commit that finishes while paused keeps
        // state 2 and can still be handled on a later updateUI.
        engine.addCallback(engineCallback);
    }

    public void onClick(View v) {
        if (v.equals(saveButton) != false) {
            if (clientGroup == null) {
                return;
            }

            try {
                ArrayList dayList = ((FrequencyListAdapter) adapter).getItems();

                int dayCount = dayList.size();
                // Week indices assume every day has as many hours as Sunday, and that the list is
                // ordered Sunday (0) to Saturday (6).
                int hourCount = ((DayInfo) dayList.get(0)).getHours().size();
                boolean blockOpen = false;
                int timeBlockBegin = 0;
                int timeBlockEnd = -1;

                // The saved string lists only the runs of unselected hours. Selected hours are not
                // written.
                String scsout = "";
                for (Object day : dayList) {
                    for (Object hour : ((DayInfo) day).getHours()) {
                        HourInfo hr = (HourInfo) hour;
                        // nextIndex is the week-wide index of the current hour (day * hourCount +
                        // hour), because timeBlockEnd advances by one for every hour visited.
                        // Example: Monday 22:00 is 1 * 24 + 22 = 46.
                        int nextIndex = timeBlockEnd + 1;
                        if (hr.selected == true) {
                            if (blockOpen) {
                                // close the run of unselected hours that ended at the previous hour
                                int sDay = timeBlockBegin / hourCount;
                                int sIndex = timeBlockBegin % hourCount;
                                int eDay = nextIndex == 0 ? 0 : timeBlockEnd / hourCount;
                                int eIndex = nextIndex == 0 ? 0 : timeBlockEnd % hourCount;

                                int sHour = ((HourInfo) ((DayInfo) dayList.get(sDay)).getHours().get(sIndex)).startHour;
                                int eHour = ((HourInfo) ((DayInfo) dayList.get(eDay)).getHours().get(eIndex)).endHour;

                                ASLog.d("k11", "a " + timeBlockBegin);
                                ASLog.d("k11", "a " + sDay + " " + sIndex);
                                ASLog.d("k11", "a " + eDay + " " + eIndex);
                                ASLog.d("k11", "a " + sHour + " " + eHour);

                                // A run ending at 24:00 is written as hour 00 of the following
                                // day, with Saturday wrapping to Sunday, and loading undoes this.
                                // Example: Monday 22:00 - 24:00 unselected becomes "T<122200".
                                if (eHour == 24) {
                                    eDay++;
                                    if (eDay >= 7) {
                                        eDay = 0;
                                    }

                                    eHour = 0;
                                }

                                ASLog.d("k11", "b " + timeBlockBegin);
                                ASLog.d("k11", "b " + sDay + " " + sIndex);
                                ASLog.d("k11", "b " + eDay + " " + eIndex);
                                ASLog.d("k11", "b " + sHour + " " + eHour);

                                if (!scsout.equals("")) {
                                    scsout += "<";
                                }

                                scsout += formatScheduleCode(sDay, eDay, sHour, eHour);
                                ASLog.d("k11", "c " + scsout);
                                blockOpen = false;
                            }
                            // timeBlockEnd still holds the previous index here, so +2 points the
                            // next possible run at the hour after this selected one.
                            timeBlockBegin = timeBlockEnd + 2;
                            timeBlockEnd = nextIndex;
                            continue;
                        }

                        timeBlockEnd = nextIndex;
                        // Runs are otherwise closed only when a selected hour follows. A run that
                        // reaches the last hour of the week (dayCount * hourCount - 1, which is
                        // 167 for 7 x 24) must therefore be closed below.
                        if (timeBlockEnd != dayCount * hourCount - 1) {
                            blockOpen = true;
                            continue;
                        }

                        // last hour of the week: close the final run of unselected hours
                        int sDay = timeBlockBegin / hourCount;
                        int sIndex = timeBlockBegin % hourCount;
                        int eDay = timeBlockEnd / hourCount;
                        int eIndex = timeBlockEnd % hourCount;

                        int sHour = ((HourInfo) ((DayInfo) dayList.get(sDay)).getHours().get(sIndex)).startHour;
                        int eHour = ((HourInfo) ((DayInfo) dayList.get(eDay)).getHours().get(eIndex)).endHour;

                        ASLog.d("k11", "last a " + timeBlockBegin);
                        ASLog.d("k11", "last a " + sDay + " " + sIndex);
                        ASLog.d("k11", "last a " + eDay + " " + eIndex);
                        ASLog.d("k11", "last a " + sHour + " " + eHour);

                        if (eHour == 24) {
                            eDay++;
                            if (eDay >= 7) {
                                eDay = 0;
                            }

                            eHour = 0;
                        }

                        ASLog.d("k11", "last b " + timeBlockBegin);
                        ASLog.d("k11", "last b " + sDay + " " + sIndex);
                        ASLog.d("k11", "last b " + eDay + " " + eIndex);
                        ASLog.d("k11", "last b " + sHour + " " + eHour);

                        if (!scsout.equals("")) {
                            scsout += "<";
                        }

                        scsout += formatScheduleCode(sDay, eDay, sHour, eHour);
                        ASLog.d("k11", "last c " + scsout);
                        // This leaves only the hour loop, but the hour is on the final day, so the
                        // day loop ends as well.
                        break;
                    }
                }
                // With no unselected hour the result would be empty, so "<" is sent instead, which
                // loading reads as fully selected.
                if (scsout.equals("")) {
                    scsout = "<";
                }

                JSONObject schedule = new JSONObject();
                JSONObject mapObject = new JSONObject();

                int ver = 0;

                String verStr = String.valueOf(engine.currentDevice.apiLevel);
                if (verStr.length() > 0) {
                    ver = Integer.parseInt(verStr);
                }

                boolean clearRequired = false;
                // With the whole week unselected and no client marked priority, the schedule is
                // deleted and each client's local schedule fields are cleared, instead of storing
                // "T<000000".
                if (scsout.equals("T<000000") == true) {
                    clearRequired = true;
                    for (ASClient ii : (List<ASClient>) clientGroup.items) {
                        if (ii.priority) {
                            clearRequired = false;
                            break;
                        }
                    }
                }

                // Below API level 17 the schedule is always sent enabled, and every client's
                // serviceName is set to "1".
                if (ver < 17) {
                    forceEnable = true;
                }

                if (forceEnable) {
                    schedule.put("enable", "1");
                }
                else {
                    // Otherwise the enable flag is copied from the first client. An empty group
                    // throws here and shows the failure toast.
                    schedule.put("enable", ((ASClient) clientGroup.items.get(0)).serviceName);
                }
                schedule.put("name", "T");
                schedule.put("daytime", scsout);

                for (ASClient ii : (List<ASClient>) clientGroup.items) {
                    if (clearRequired) {
                        schedule.put("command", "delete");

                        ii.serviceName = "";
                        ii.serviceType = "";
                        ii.priority = false;
                    }
                    else {
                        if (forceEnable) {
                            ii.serviceName = "1";
                            ii.priority = false;
                        }

                        ii.serviceType = scsout;
                    }

                    // Every client in the group maps to the same JSON object, so all of them
                    // receive one identical schedule.
                    mapObject.put(ii.uuid, schedule);
                }

                // Saving finishes in engineCallback. Success of this commit triggers a client
                // refresh, and the dialog is dismissed only after that refresh also succeeds.
                scheduleCommit = engine.currentDevice.setClientSchedules(mapObject);
                showProgress(true);
            } catch (Exception e) {
                showProgress(false);
                Toast.makeText(context, R.string.s_setting_optimus_failed, Toast.LENGTH_SHORT).show();
            }
        }
        else if (v.equals(cancelButton) != false) {
            dismiss();
        }
    }

    public class FrequencyListAdapter extends RecyclerView.Adapter<FrequencyListAdapter.ViewHolder> {
        private ArrayList days;

        public FrequencyListAdapter(ArrayList i) {
            days = i;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            DayInfo item = null;

            if (position >= 0 && position <= days.size() - 1) {
                item = (DayInfo)days.get(position);
            }

            if (item != null) {
                viewHolder.titleText.setText(item.label);
                viewHolder.checkBox.setTag(item);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.setBoundDay(item);
                viewHolder.summaryText.setText(buildDaySummary(item.getHours()));
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View itemView = LayoutInflater.
                    from(viewGroup.getContext()).
                    inflate(R.layout.list_item_general108, viewGroup, false);

            ViewHolder vh = new ViewHolder(itemView, new ListItemHelper.OnClickListener() {
                public void onClick(View view, int position) {

                }
            });

            return vh;
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        public ArrayList getItems() {
            return (ArrayList)days;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, FamilyMembersScheduleTimePickerDialog.ButtonEventListener {
            public TextView titleText;
            public TextView summaryText;
            public CheckBox checkBox;
            public ImageButton editButton;
            public LinearLayout container;
            public ListItemHelper.OnClickListener clickListener;
            private DayInfo boundDay = null;
            private FamilyMembersScheduleTimePickerDialog.ButtonEventListener buttonListener = this;

            public ViewHolder(View itemView, ListItemHelper.OnClickListener clickListener) {
                super(itemView);

                titleText = itemView.findViewById(R.id.txt_title);
                summaryText = itemView.findViewById(R.id.txt_summary);
                checkBox = itemView.findViewById(R.id.check_box);
                editButton = itemView.findViewById(R.id.btn_edit);
                container = (LinearLayout)itemView.findViewById(R.id.list_item);

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clientGroup != null) {
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            FamilyMembersScheduleTimePickerDialog dialog = new FamilyMembersScheduleTimePickerDialog();
                            dialog.setHourInfos(boundDay.getHours());
                            dialog.setButtonEventListener(buttonListener);
                            dialog.findClientGroup(clientGroup.groupName);

                            dialog.show(ft, "dialog");
                        }
                        else {
                            Toast.makeText(context, "Fail to set family member schedule!", Toast.LENGTH_SHORT).show();
                            Log.d("AiHome", "Create schedule time picker dialog, memberinfo is null");
                        }
                    }
                });

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
            }

            protected void setBoundDay(DayInfo item) {
                boundDay = item;
            }

            @Override
            public void onConfirmed(DialogFragment d) {
                FamilyMembersScheduleTimePickerDialog dialog = (FamilyMembersScheduleTimePickerDialog)d;

                if (dialog == null) {
                    return;
                }

                // The picker's hour list replaces this day's list, and it is what saving later
                // reads.
                boundDay.setHours(dialog.hourInfos);
                summaryText.setText(buildDaySummary(boundDay.getHours()));
            }

            @Override
            public void onClick(View v) {

                clickListener.onClick(v, getLayoutPosition());
            }

        }
    }
}
