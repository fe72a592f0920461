/*
 * Add-or-edit screen for one entry of a family schedule, built on TimeAddFragment. The intervals
 * are kept as codes joined by '<' in intervalText, which arrives in and is sent back through
 * fragment arguments. With a "time_index" argument it edits that entry of the passed
 * block_time_list; otherwise it adds a new entry that defaults to 08:00–12:00 on today. Save,
 * delete and back all end in returnToFamilyTime, which hands profileId and the resulting text to
 * the fragment tagged FamilyTimeV3Fragment and pops the back stack.
 */
package com.teltario.aihome.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.R;
import com.teltario.aihome.scheduleTime.TimeAddFragment;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.aihome.scheduleTime.TimeIntervalUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FamilyTimeAddFragment extends TimeAddFragment {
    private ArrayList timeIntervals;
    /**
     * -1 means no entry is being edited; the value is set only in edit mode and then indexes
     * timeIntervals.
     */
    private int editIndex = -1;
    /**
     * "M" picks the monthly highlight in the day picker, and any other value, including the
     * default "W", picks weekly; it is also passed to the base class when the new code is built.
     */
    private String repeatMode = "W";
    private ASDevice device;
    private String intervalText;
    private int profileId;

    public static FamilyTimeAddFragment newInstance()
    {
        FamilyTimeAddFragment fragment = new FamilyTimeAddFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // profileId is handed back unchanged in returnToFamilyTime, so the caller keeps the same
        // profile.
        profileId = getArguments().getInt(FamilyUtil.familyModeKey);
        device = AiHomeEngine.getInstance().currentDevice;

        if (getArguments() != null) {
            if (getArguments().containsKey(ParentalAddFragment.blockTimeKey)) {
                intervalText = getArguments().getString(ParentalAddFragment.blockTimeKey);
            }
            repeatMode = getArguments().getString(ParentalAddFragment.scheduleTimeModeKey);
            // A "time_index" argument switches to edit mode; the index must be valid for the
            // serialized block_time_list, and editCode takes that entry's code.
            if (getArguments().containsKey("time_index")) {
                mode = TimeAddFragment.MODE_EDIT;
                editIndex = getArguments().getInt("time_index");
                timeIntervals = (ArrayList) getArguments().getSerializable("block_time_list");
                TimeInterval interval = (TimeInterval) timeIntervals.get(editIndex);
                editCode = interval.code;
            }
        }

        // These read mode, editIndex and timeIntervals, so they must run after the arguments are
        // parsed above.
        setupDayPicker();
        setupTimeViews();
        setupDeleteButton();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.inflateMenu(R.menu.activity_wizard_save_menu);
        toolbar.setTitle(R.string.internet_schedule_title);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean handled = true;

                // With no day selected, the click is reported as not handled and the screen stays
                // open; otherwise the text is rebuilt and the screen returns.
                if (dayAdapter.countSelected() == 0) {
                    return false;
                } else {
                    if (mode == TimeAddFragment.MODE_ADD) {
                        applyRepeatModeToText();
                    } else if (mode == TimeAddFragment.MODE_EDIT) {
                        replaceEditedInterval();
                    }
                }

                returnToFamilyTime();
                return handled;
            }
        });
    }

    private void applyRepeatModeToText() {
        // In add mode, the base class's appendInterval adds the new interval to the text that was
        // passed in.
        intervalText = appendInterval(intervalText, repeatMode);
    }

    // Rebuilds the interval text with the edited interval in place of the old one.
    private void replaceEditedInterval() {
        String text = "";

        // Intervals A, B, C with editIndex 1 give "A<new<C", where new comes from
        // appendModeCode(repeatMode); '<' goes before every entry except the first, so the order
        // and count of entries are kept.
        for (int i = 0; i < timeIntervals.size(); i++) {
            if (i != 0) {
                text += '<';
            }

            if (i == editIndex) {
                text += appendModeCode(repeatMode);
            } else {
                TimeInterval interval = (TimeInterval) timeIntervals.get(i);
                text += interval.code;
            }
        }

        intervalText = text;
    }

    private void setupTimeViews()  {
        if (mode == TimeAddFragment.MODE_ADD) {
            startTimeText.setText("08:00");
            endTimeText.setText("12:00");
        } else if (mode == TimeAddFragment.MODE_EDIT) {
            TimeInterval interval = (TimeInterval) timeIntervals.get(editIndex);
            // Characters 4–7 of the code give the start time and 8–11 the end time, so a code with
            // "08301200" at those positions shows 08:30 to 12:00.
            setTimeRange(interval.code.substring(4, 6) + ":" + interval.code.substring(6, 8), interval.code.substring(8, 10) + ":" + interval.code.substring(10, 12));
        }
        updateCrossDayVisibility();
    }

    // returns the good list depend on apply mode
    private List getDayStates() {
        // Stays empty if mode is neither add nor edit.
        List dayStates = Collections.EMPTY_LIST;
        if (mode == TimeAddFragment.MODE_EDIT) {
            TimeInterval interval = (TimeInterval) timeIntervals.get(editIndex);
            dayStates = TimeIntervalUtil.decodeDayList(interval.dayMask);
        } else if (mode == TimeAddFragment.MODE_ADD) {
            dayStates = new ArrayList();
            for (int i = 0; i < 7; i++)
                dayStates.add(false);

            Date today =  FamilyUtil.cachedDate;
            if (today != null) {
                // Date.getDay returns 0 for Sunday through 6 for Saturday, which preselects
                // today's slot in the seven-entry list; without a cached date, no day is selected.
                dayStates.set(today.getDay(), true);
            }
        }
        return dayStates;
    }

    // show the correct list of day picker
    private void setupDayPicker() {
        List dayStates = getDayStates();
        dayAdapter.setSelectedDays(dayStates);

        if (repeatMode.equals("M")) {
            dayAdapter.setHighlightBackground(R.drawable.scheduler_option_toggle_monthly_on);
        } else {
            dayAdapter.setHighlightBackground(R.drawable.scheduler_option_toggle_weekly_on);
        }
    }

    // return the callback of back button
    @Override
    public boolean navigateBack() {
        if (getView() != null) {
            // Drops focus and the key listener so this view stops intercepting keys once it
            // leaves.
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        // intervalText changes only on save or delete, both of which return at once, so back hands
        // the received text back unchanged and on-screen edits are discarded.
        returnToFamilyTime();

        return true;
    }

    private void returnToFamilyTime() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment oneFamilyTimeFragment = fragmentManager.findFragmentByTag("FamilyTimeV3Fragment");
        // Arguments are passed only when the target fragment is found, and the new Bundle replaces
        // its earlier arguments; the back stack is popped either way.
        if (oneFamilyTimeFragment != null) {
            Bundle arguments = new Bundle();
            arguments.putInt(FamilyUtil.familyModeKey, profileId);
            arguments.putString(ParentalAddFragment.blockTimeKey, intervalText);
            oneFamilyTimeFragment.setArguments(arguments);
        }

        fragmentManager.popBackStack();
    }

    private void onDeleteClicked(View view) {
        deleteIntervalAndReturn();
    }

    private void setupDeleteButton() {
        View deleteButton = rootView.findViewById(R.id.delete_zone);
        Button delete = (Button)deleteButton;

        if (mode == TimeAddFragment.MODE_EDIT) {
            delete.setVisibility(View.VISIBLE);
            // Delete is offered only in edit mode, where editIndex names the entry to remove.
            delete.setOnClickListener(view -> onDeleteClicked(view));
        }
    }

    private void deleteIntervalAndReturn() {
        String text = "";
        for (int i = 0; i < timeIntervals.size(); i++) {
            // Skips the edited entry and adds a separator only once text is non-empty. Deleting A
            // from A, B, C gives "B<C" with no leading '<', and deleting the only entry gives "".
            if (i != editIndex) {
                if (text.length() != 0) {
                    text += '<';
                }
                TimeInterval interval = (TimeInterval) timeIntervals.get(i);
                text += interval.code;
            }
        }
        intervalText = text;

        returnToFamilyTime();
    }
}
