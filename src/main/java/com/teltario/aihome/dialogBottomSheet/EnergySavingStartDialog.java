/*
 * Shows a bottom sheet that introduces energy saving with a two-line stepped chart and offers two
 * ways forward. Each way turns energy saving on if the current device has it off, then replaces
 * the activity's container with another screen. The action button opens the settings screen. The
 * summary view opens either the schedule editor or the schedule list, chosen by showEditSchedule,
 * which onScheduleResult updates from the view model's schedule LiveData. observeScheduleResult
 * registers the observer and then asks the view model to load schedules. The sheet is forced fully
 * expanded when it appears.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.DialogFragmentEnergySavingStartBinding;
import com.teltario.aihome.energysaving.EnergySavingSettingsFragment2;
import com.teltario.aihome.energysaving.EnergySavingTimeScheduleEditFragment;
import com.teltario.aihome.energysaving.EnergySavingTimeScheduleListFragment;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.AiHomeEngine;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class EnergySavingStartDialog extends BottomSheetDialogFragment {

    private EnergySavingViewModel viewModel;
    private DialogFragmentEnergySavingStartBinding binding;
    /**
     * Defaults to true, so tapping the summary before any schedule result arrives opens the
     * editor.
     */
    private boolean showEditSchedule = true;

    private void openSettingsFragment() {
        // The dialog is dismissed first; the transaction then runs on the activity's fragment
        // manager, because the new screen belongs to the activity's container and not to this
        // dialog.
        dismiss();
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, EnergySavingSettingsFragment2.newInstance(), "EnergySavingSettingsFragment2");
        // Adding to the back stack lets Back return to the screen under this dialog; the tag and
        // the back-stack name match.
        transaction.addToBackStack("EnergySavingSettingsFragment2");
        transaction.commit();
    }

    private void bindFirstOptionClick() {
        binding.actionButton.setOnClickListener(this::onFirstOptionClicked);
    }

    private void bindSecondOptionClick() {
        binding.summaryView.setOnClickListener(this::onSecondOptionClicked);
    }

    private void onFirstOptionClicked(View v) {
        // setEsMode(true) is called only when energy saving is currently off, so an enabled device
        // is not switched again.
        if (!AiHomeEngine.getInstance().currentDevice.energySavingEnabled) {
            viewModel.setEsMode(true);
        }
        openSettingsFragment();
    }

    private void onSecondOptionClicked(View v) {
        dismiss();
        if (!AiHomeEngine.getInstance().currentDevice.energySavingEnabled) {
            viewModel.setEsMode(true);
        }

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // Worked case: a schedule result of "" leaves this true and opens the editor, while a
        // non-empty result opens the list.
        if(showEditSchedule) {
            transaction.replace(R.id.container, EnergySavingTimeScheduleEditFragment.newInstance(), "EnergySavingTimeScheduleEditFragment");
            transaction.addToBackStack("EnergySavingTimeScheduleEditFragment");
        } else {
            transaction.replace(R.id.container, EnergySavingTimeScheduleListFragment.newInstance(), "EnergySavingTimeScheduleListFragment");
            transaction.addToBackStack("EnergySavingTimeScheduleListFragment");
        }

        transaction.commit();
    }

    /**
     * A null result is skipped so the last known state is kept; otherwise an empty string means no
     * schedules exist yet.
     */
    private void onScheduleResult(String allSched) {
        if (allSched == null) return;
        Log.i("AiHome", "EnergySavingStartDialog schedule result : " + allSched);
        if (allSched.isEmpty()) {
            showEditSchedule = true;
        } else {
            showEditSchedule = false;
        }
    }

    public static EnergySavingStartDialog newInstance() {
        return new EnergySavingStartDialog();
    }

    /**
     * Builds two datasets over the same nine x values from 0 to 24 in steps of 3, then sets up the
     * axes, legend and redraw.
     */
    private void setupChart() {
        // 紅色線數據
        List<Entry> esiEntries = new ArrayList<>();
        // 青綠色線數據
        List<Entry> batteryEntries = new ArrayList<>();

        // 模擬24小時數據 (每3小時一個數據點)
        float[] hours = {0, 3, 6, 9, 12, 15, 18, 21, 24};
        float[] esiValues = {85, 85, 95, 95, 95, 90, 90, 80, 80}; // 紅色線
        float[] batteryValues = {65, 65, 70, 70, 60, 60, 60, 65, 65}; // 青綠色線

        // 兩條線使用相同的時間點
        for (int i = 0; i < hours.length; i++) {
            // The same index i pairs each hour with its red and teal values, so both lines share x
            // positions.
            esiEntries.add(new Entry(hours[i], esiValues[i]));
            batteryEntries.add(new Entry(hours[i], batteryValues[i]));
        }

        // 第一個數據集 (紅色)
        LineDataSet set1 = new LineDataSet(esiEntries, getString(R.string.eco_status));
        set1.setColor(Color.parseColor("#FF6B6B")); // 紅色
        set1.setLineWidth(3f);
        set1.setDrawCircles(false);
        set1.setDrawFilled(false);
        // In stepped mode each value is held flat until the next point. For example, the red line
        // stays at 85 from 0 to 6, steps to 95 until 15, then 90 until 21, then 80 until 24.
        set1.setMode(LineDataSet.Mode.STEPPED); // 關鍵：設置為階梯模式
        set1.setDrawValues(false);

        // 第二個數據集 (青綠色)
        LineDataSet set2 = new LineDataSet(batteryEntries, getString(R.string.esi_input_dialog_title));
        set2.setColor(Color.parseColor("#4ECDC4")); // 青綠色
        set2.setLineWidth(3f);
        set2.setDrawCircles(false);
        set2.setDrawFilled(false);
        set2.setMode(LineDataSet.Mode.STEPPED); // 關鍵：設置為階梯模式
        set2.setDrawValues(false);

        // 將兩個數據集加入 LineData
        LineData lineData = new LineData(set1, set2);
        // The data is attached before the axes are configured; the invalidate() at the end draws
        // everything in one pass.
        binding.energyChart.setData(lineData);

        // 設置圖表描述
        Description description = new Description();
        // An empty text hides the chart's default description label.
        description.setText(""); // 清空圖表描述文字
        binding.energyChart.setDescription(description);
        binding.energyChart.setDrawGridBackground(false);
        binding.energyChart.setTouchEnabled(true);
        binding.energyChart.setPinchZoom(false);
        binding.energyChart.setDoubleTapToZoomEnabled(false);

        // 設置 X 軸
        XAxis xAxis = binding.energyChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // 底部
        // Forcing 9 labels across the fixed range 0 to 24 puts them at 0, 3, ..., 24, lining up
        // with the data points.
        xAxis.setLabelCount(9, true); // 顯示9個標籤
        xAxis.setGranularity(3f);
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(24f);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(Color.parseColor("#E8E8E8"));
        xAxis.setGridLineWidth(1f);
        xAxis.setTextColor(Color.parseColor("#666666"));
        xAxis.setTextSize(10f);

        // 自定義 X 軸標籤格式
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Only the last label gets the unit suffix: 24 shows as "24(hr)" and 12 shows as
                // "12".
                if (value == 24) {
                    return (int)value + "(hr)";
                }
                return String.valueOf((int)value);
            }
        });

        // 設置 Y 軸（左）
        YAxis leftAxis = binding.energyChart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisMaximum(100f);
        // Forcing 6 labels over 0 to 100 gives 0, 20, 40, 60, 80 and 100, which the formatter
        // below shows as "40%" and so on.
        leftAxis.setLabelCount(6, true); // 顯示6個標籤
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridColor(Color.parseColor("#E8E8E8"));
        leftAxis.setGridLineWidth(1f);
        leftAxis.setTextColor(Color.parseColor("#666666"));
        leftAxis.setTextSize(10f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(20f);

        // 自定義 Y 軸標籤格式
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return (int)value + "%";
            }
        });

        // 禁用右側 Y 軸
        binding.energyChart.getAxisRight().setEnabled(false);

        // 設置圖例
        Legend legend = binding.energyChart.getLegend();
        legend.setEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setTextColor(Color.parseColor("#666666"));
        legend.setTextSize(12f);
        legend.setFormSize(12f);
        legend.setXEntrySpace(20f);
        legend.setYEntrySpace(5f);
        legend.setFormToTextSpace(8f);

        // Asks the chart to redraw with the new data and settings.
        binding.energyChart.invalidate();
    }

    private void observeScheduleResult() {
        viewModel.getAllSchedule().observe(getViewLifecycleOwner(), this::onScheduleResult);
        // The observer is registered before the load is requested, so the loaded result reaches
        // onScheduleResult.
        viewModel.loadAllSchedule();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(EnergySavingViewModel.class);
        // Binds the shared view model to the engine's current device before the view observes it.
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Runs after the dialog is shown, when the material bottom-sheet container exists;
        // expanding shows the whole content instead of the collapsed peek height.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

            FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);

            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);

            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogFragmentEnergySavingStartBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    // 在 onViewCreated 中初始化視圖和設置監聽器
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This needs getViewLifecycleOwner, so it runs here and not in onCreate.
        observeScheduleResult();
        setupChart();
        bindFirstOptionClick();
        bindSecondOptionClick();
    }
}
