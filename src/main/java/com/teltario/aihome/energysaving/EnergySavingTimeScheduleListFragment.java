/*
 * Lists energy-saving time schedules as plain text rows of "HH:MM - HH:MM". Each schedule update
 * from the activity-scoped EnergySavingViewModel is parsed and sorted into the intervals list; the
 * empty text is toggled and the anonymous adapter redraws from that list. Tapping the title opens
 * the editor with no rule. Tapping a row opens it with that interval and the rule index parsed
 * from its code. Both replace the container and join the back stack.
 */
package com.teltario.aihome.energysaving;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentEnergySavingTimeScheduleListBinding;
import com.teltario.aihome.scheduleTime.TimeInterval;
import com.teltario.aihome.scheduleTime.TimeIntervalUtil;
import com.teltario.aihome.util.EnergySavingTimeScheduleUtils;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Energy saving's time schedules (the router's es_msched rules), one row each; a row opens its
 * rule in the editor, and the title opens the editor for a new one.
 */
public class EnergySavingTimeScheduleListFragment extends MainActivityBaseFragment {
    private FragmentEnergySavingTimeScheduleListBinding binding;
    /**
     * The adapter's data, refilled in place on each update, so the adapter always reads this same
     * list object.
     */
    private final ArrayList<TimeInterval> intervals = new ArrayList<>();

    public static EnergySavingTimeScheduleListFragment newInstance() {
        return new EnergySavingTimeScheduleListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentEnergySavingTimeScheduleListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.toolbar.title.setText(R.string.energy_saving_time_schedule_edit_title);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerView.setAdapter(adapter);
        binding.titleText.setOnClickListener(v -> openEditor(EnergySavingTimeScheduleEditFragment.newInstance()));

        EnergySavingViewModel viewModel = new ViewModelProvider(requireActivity()).get(EnergySavingViewModel.class);
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
        viewModel.getAllSchedule().observe(getViewLifecycleOwner(), schedules -> {
            // A null value leaves the current rows untouched; an empty list clears them and shows
            // the empty text.
            if (schedules == null) {
                return;
            }
            intervals.clear();
            if (!schedules.isEmpty()) {
                TimeIntervalUtil.parseAndSortIntervals(intervals, schedules);
            }
            binding.emptyText.setVisibility(intervals.isEmpty() ? View.VISIBLE : View.GONE);
            // A full refresh, since the list is rebuilt from scratch on every update.
            adapter.notifyDataSetChanged();
        });
        viewModel.loadAllSchedule();
    }

    private void openEditor(EnergySavingTimeScheduleEditFragment editor) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, editor, "EnergySavingTimeScheduleEditFragment")
                .addToBackStack("EnergySavingTimeScheduleEditFragment")
                .commit();
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are bare TextViews, which is why onBindViewHolder casts itemView back to
            // TextView.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // start and end are minutes of the day, split by /60 and %60: start 450 and end 1290
            // show as "07:30 - 21:30", zero-padded in a fixed locale.
            TimeInterval interval = intervals.get(position);
            ((TextView) holder.itemView).setText(String.format(Locale.ROOT, "%02d:%02d - %02d:%02d",
                    interval.start / 60, interval.start % 60, interval.end / 60, interval.end % 60));
            // A rule that is switched off is shown as a disabled view.
            holder.itemView.setEnabled(interval.enabled);
            // Unlike the title's entry, the editor is given both the tapped interval and the rule
            // index parsed from its code.
            holder.itemView.setOnClickListener(v -> openEditor(EnergySavingTimeScheduleEditFragment.newInstanceWithInterval(interval, EnergySavingTimeScheduleUtils.parseRuleIndex(interval.code))));
        }

        @Override
        public int getItemCount() {
            return intervals.size();
        }
    };
}
