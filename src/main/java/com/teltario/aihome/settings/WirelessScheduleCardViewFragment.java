package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.DayAdapter;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

import java.util.List;

import org.json.JSONObject;

public class WirelessScheduleCardViewFragment
        extends ToolbarFragment
        implements View.OnClickListener {

    private int dayIndex;
    private TextView actionLabel;
    private ScheduleTimeAdapter timeAdapter;

    // 0 shows the interval rows, 1 shows the rows for picking intervals to delete
    private int editMode = 0;
    private ASCommit pendingCommit;

    AiHomeEngine.Callback commitCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long i) {
            // The toggle switches and deletions both set pendingCommit, so both finish here.
            if (pendingCommit != null && pendingCommit.state == 2) {
                pendingCommit.state = 3;
                // The label is reset before the result is checked, so it reads "close" after a
                // failure too.
                actionLabel.setText(R.string.wireless_schedule_close);
                dismissProgressDialog();

                if (pendingCommit.result != 1) {
                    Toast.makeText(getActivity(), R.string.setting_scheduled_time_failed, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // Any interval still marked checked is removed once the device accepts the
                    // commit. Walking from the end keeps the items not yet visited at the same
                    // positions.
                    List<TimeInterval> schedule = WirelessScheduleData.dayIntervals[dayIndex];
                    for (int position = schedule.size(); position > 0; position--) {
                        TimeInterval interval = schedule.get(position - 1);
                        if (interval.checked) {
                            schedule.remove(interval);
                        }
                    }
                    // If the day has no intervals left, there is nothing to show, so the view goes
                    // back.
                    if (schedule.size() == 0) {
                        navigateBack();
                    } else {
                        timeAdapter.notifyDataSetChanged();
                    }
                    pendingCommit = null;
                }
            }
            return true;
        }
    };

    /**
     * One commit carries the whole schedule, however many intervals are checked. If none is
     * checked, only the label is reset.
     */
    private void submitDeletion() {
        List<TimeInterval> schedule = WirelessScheduleData.dayIntervals[dayIndex];
        for (TimeInterval interval : schedule) {
            if (interval.checked) {
                JSONObject json = WirelessScheduleData.buildScheduleJson(true, true);
                pendingCommit = AiHomeEngine.getInstance().currentDevice.commitWirelessSchedule(json);
                showProgressDialog();
                return;
            }
        }
        actionLabel.setText(R.string.wireless_schedule_close);
    }

    public static WirelessScheduleCardViewFragment newInstance() {
        return new WirelessScheduleCardViewFragment();
    }

    /**
     * The confirmation dialog appears only if at least one interval is checked. Otherwise the view
     * simply leaves delete mode.
     */
    private void requestDelete() {
        List<TimeInterval> schedule = WirelessScheduleData.dayIntervals[dayIndex];
        for (TimeInterval interval : schedule) {
            if (interval.checked) {
                showDeleteConfirm();
                return;
            }
        }
        actionLabel.setText(R.string.wireless_schedule_close);
    }

    /**
     * Called on entering delete mode so that no earlier marks carry into a new selection.
     */
    private void clearSelections() {
        List<TimeInterval> schedule = WirelessScheduleData.dayIntervals[dayIndex];
        for (TimeInterval interval : schedule) {
            interval.checked = false;
        }
    }

    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.wireless_schedule_card_view_delete));
        builder.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitDeletion();
            }
        });
        builder.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionLabel.setText(R.string.wireless_schedule_close);
            }
        });
        builder.show();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.action_delete) {
            // The same control toggles between the modes. Leaving delete mode asks to delete what
            // was marked.
            if (editMode == 1) {
                editMode = 0;
                requestDelete();
            } else if (editMode == 0) {
                editMode = 1;
                actionLabel.setText(R.string.wireless_schedule_left_grid_delete);
                clearSelections();
            }
            // getItemViewType returns editMode, so a full refresh rebuilds every row with the
            // other layout.
            timeAdapter.notifyDataSetChanged();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dayIndex = getArguments().getInt(WirelessScheduleFragment.dayOfWeekKey);
        View root = inflater.inflate(R.layout.fragment_wireless_schedule_card_view, container, false);

        RecyclerView timeList = root.findViewById(R.id.list_item_time);
        timeList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        timeAdapter = new ScheduleTimeAdapter();
        timeList.setAdapter(timeAdapter);

        TextView dayLabel = root.findViewById(R.id.list_item_day);
        dayLabel.setText(DayAdapter.getDayName(getContext(), dayIndex));

        actionLabel = root.findViewById(R.id.action_delete);
        actionLabel.setOnClickListener(this);

        return root;
    }

    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(commitCallback);
    }

    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(commitCallback);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.wireless_schedule_card_view_title));
        toolbar.inflateMenu(R.menu.wireless_schedule_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_add) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putInt(WirelessScheduleFragment.dayOfWeekKey, dayIndex);
                    // The add screen opens for this day in add mode, with no schedule index.
                    args.putInt(WirelessScheduleAddFragment.launchModeKey, WirelessScheduleAddFragment.MODE_ADD);
                    Fragment addFragment = WirelessScheduleAddFragment.newInstance();
                    ft.replace(R.id.settingPage, addFragment, "WirelessScheduleAddFragment");
                    addFragment.setArguments(args);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
                return false;
            }
        });
    }

    public class ScheduleTimeAdapter extends RecyclerView.Adapter<ScheduleTimeAdapter.ScheduleTimeViewHolder> {

        /**
         * This is the same list object as the shared day entry, so removals made in commitCallback
         * show up after a notify.
         */
        private List<TimeInterval> intervals = WirelessScheduleData.dayIntervals[dayIndex];

        private void openEditor(int position) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putInt(WirelessScheduleFragment.dayOfWeekKey, dayIndex);
            args.putInt(WirelessScheduleAddFragment.launchModeKey, WirelessScheduleAddFragment.MODE_EDIT);
            // The row position is the index that the edit screen reads and writes in the shared
            // list.
            args.putInt(WirelessScheduleAddFragment.scheduleIndexKey, position);
            Fragment addFragment = WirelessScheduleAddFragment.newInstance();
            ft.replace(R.id.settingPage, addFragment, "WirelessScheduleAddFragment");
            addFragment.setArguments(args);
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }

        /**
         * The listeners capture the position from bind time. They use that index until the row is
         * bound again.
         */
        public void onBindViewHolder(ScheduleTimeViewHolder holder, final int position) {
            String start = WirelessScheduleTimeCalculator.formatMinutes(intervals.get(position).start);
            String end = WirelessScheduleTimeCalculator.formatMinutes(intervals.get(position).end);
            holder.rangeText.setText(start + " - " + end);

            if (intervals.get(position).enabled) {
                holder.rangeText.setTextColor(getResources().getColor(R.color.sub_menu_text_light_blue_color));
            } else {
                holder.rangeText.setTextColor(getResources().getColor(R.color.dark_sub_text_disable_color));
            }

            if (holder instanceof InfoViewHolder) {
                InfoViewHolder infoHolder = (InfoViewHolder) holder;
                // Detach the listener of a recycled row so setChecked does not fire it
                infoHolder.enabledSwitch.setOnCheckedChangeListener(null);
                infoHolder.enabledSwitch.setChecked(intervals.get(position).enabled);
                infoHolder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each switch toggle sends the whole schedule at once, with no
                        // confirmation.
                        intervals.get(position).enabled = isChecked;
                        JSONObject json = WirelessScheduleData.buildScheduleJson(true, false);
                        pendingCommit = AiHomeEngine.getInstance().currentDevice.commitWirelessSchedule(json);
                        showProgressDialog();
                    }
                });
                infoHolder.rowContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditor(position);
                    }
                });
            } else if (holder instanceof RemoveViewHolder) {
                RemoveViewHolder removeHolder = (RemoveViewHolder) holder;
                if (intervals.get(position).checked) {
                    removeHolder.removeIcon.setImageResource(R.drawable.schedule_delect_checked);
                } else {
                    removeHolder.removeIcon.setImageResource(R.drawable.schedule_delect_default);
                }
                removeHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean wasChecked = intervals.get(position).checked;
                        // This only flips the mark locally. Nothing is sent until the deletion is
                        // confirmed.
                        intervals.get(position).checked = !wasChecked;
                        notifyItemChanged(position);
                    }
                });
            }
        }

        /**
         * The layout follows editMode, which is also the view type. Any other value returns null.
         */
        public ScheduleTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (editMode == 0) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_wireless_schedule_card_view_grid_item_default, parent, false);
                return new InfoViewHolder(itemView);
            } else if (editMode == 1) {
                itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_wireless_schedule_card_view_delete, parent, false);
                return new RemoveViewHolder(itemView);
            }
            return null;
        }

        public int getItemCount() {
            return intervals.size();
        }

        public int getItemViewType(int position) {
            return editMode;
        }

        class InfoViewHolder extends ScheduleTimeViewHolder {
            Switch enabledSwitch;

            public InfoViewHolder(View itemView) {
                super(itemView);
                enabledSwitch = itemView.findViewById(R.id.enabled_switch);
            }
        }

        class RemoveViewHolder extends ScheduleTimeViewHolder {
            View removeButton;
            ImageView removeIcon;

            public RemoveViewHolder(View itemView) {
                super(itemView);
                removeIcon = itemView.findViewById(R.id.schedule_delete);
                removeButton = itemView.findViewById(R.id.delete);
            }
        }

        class ScheduleTimeViewHolder extends RecyclerView.ViewHolder {
            TextView rangeText;
            TextView timeLabel;
            View rowContainer;

            public ScheduleTimeViewHolder(View itemView) {
                super(itemView);
                timeLabel = itemView.findViewById(R.id.text_time_range);
                rangeText = itemView.findViewById(R.id.list_item_time);
                rowContainer = itemView.findViewById(R.id.row_container);
            }
        }
    }
}
