/*
 * Shows live CPU and RAM usage for the engine's current device as two line charts, each with a
 * text legend. onCreateView builds both sections and draws whatever samples already exist.
 * onViewCreated finds or requests the device's GetSystemStatus commit and may show a cancellable
 * loading dialog. Between onResume and onPause a callback is registered with the engine and
 * device.systemStatusMonitoring is set; each engine update that finds a commit in state 2 marks it
 * 3, redraws through refreshCharts and dismisses the dialog. refreshCharts copies the device's
 * sample lists and plots the newest 60 entries of each.
 */
package com.teltario.aihome.feature;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.CustomLineChart;
import com.teltario.aihome.CustomSpeedLineChart;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

public class FeatureCPUFragment extends FeatureBasedFragment
{
    /**
     * Copied from the fragment arguments in onCreate.
     */
    private int sectionNumber = 0;

    private AiHomeEngine engine = null;

    private ASDevice device = null;
    /**
     * The GetSystemStatus commit found or requested in onViewCreated; the callback checks this one
     * before looking the commit up again on the device.
     */
    private ASCommit commit = null;

    /**
     * Non-null only while the loading dialog is on screen; the callback dismisses it and clears
     * the field, so a later update never dismisses it twice.
     */
    private ProgressDialog progressDialog6 = null;

    /**
     * The legend views and charts below are assigned in onCreateView; refreshCharts skips any
     * section whose chart is still null.
     */
    private TextView cpuText = null;
    private TextView ramText = null;

    private CustomSpeedLineChart cpuChart = null;
    private CustomLineChart ramChart = null;

    /**
     * Rounds to a whole number and left-pads single-character results with two spaces so four-line
     * legends line up, e.g. 7.4 gives "  7" while 45.6 gives "46". Only the four-CPU legend uses
     * it.
     */
    private String formatPercent(float value)
    {
        String formatted = String.format("%.0f", value);
        if (formatted.length() == 1)
        {
            formatted = "  " + formatted;
        }
        return formatted;
    }

    /**
     * Builds "label ■ value" and swaps the ■ glyph for a solid square of the given color, 12
     * scaled pixels on each side, aligned to the text baseline.
     */
    private SpannableStringBuilder buildLegendItem(String label, String value, int color)
    {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label);
        builder.append(" ■ ");
        builder.append(value);
        Drawable drawable = new ColorDrawable(color);
        int size = (int) (12 * getResources().getDisplayMetrics().scaledDensity);
        drawable.setBounds(0, 0, size, size);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The glyph sits one character after the label, past the leading space. For the label "CPU
        // 1" (length 5) the text is "CPU 1 ■ 40%", so start is 6 and end is 7, covering only ■.
        int start = label.length() + 1;
        int end = start + 1;
        builder.setSpan(span, start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public FeatureCPUFragment()
    {
    }

    /**
     * onCreate reads "section_number" from the arguments, so the fragment must be created here
     * rather than with the bare constructor, which leaves the arguments null.
     */
    public static FeatureCPUFragment newInstance(int sectionNumber)
    {
        FeatureCPUFragment fragment = new FeatureCPUFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean navigateBack()
    {
        // Clears focus and the key listener before popping, so the departing view no longer
        // receives key events. Returns true after the back stack is popped.
        Log.i("AiHome", "ASRouterCpuFragment goBack");
        if (getView() != null)
        {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        getActivity().getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sectionNumber = getArguments().getInt("section_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // The engine and device are captured here, before onResume and onViewCreated use them.
        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        // Both sections are appended to this body layout, each below the last with a top margin of
        // the section spacing.
        LinearLayout bodyLayout = rootView.findViewById(2131362583);
        int sectionSpacing = getResources().getDimensionPixelSize(R.dimen.feature_settings_section_spacing);

        View cpuSection = inflater.inflate(R.layout.layout_feature_content_cpu, bodyLayout, false);
        cpuText = cpuSection.findViewById(R.id.text);
        cpuText.setText("");
        cpuChart = cpuSection.findViewById(R.id.line_chart);
        // The CPU axis is pinned to 100 so percentages keep a fixed scale; both charts start with
        // no series until refreshCharts fills them.
        cpuChart.setFixedMaxY(100);
        cpuChart.setSeries(null, null, null, null);
        LinearLayout.LayoutParams cpuSectionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cpuSectionParams.setMargins(0, sectionSpacing, 0, 0);
        bodyLayout.addView(cpuSection, cpuSectionParams);

        View ramSection = inflater.inflate(R.layout.layout_feature_content_ram, bodyLayout, false);
        ramText = ramSection.findViewById(R.id.text);
        ramText.setText("");
        ramChart = ramSection.findViewById(R.id.line_chart_ram);
        ramChart.setData(null);
        LinearLayout.LayoutParams ramSectionParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ramSectionParams.setMargins(0, sectionSpacing, 0, 0);
        bodyLayout.addView(ramSection, ramSectionParams);

        // Draws any samples the device already holds, so a return to this screen shows data before
        // the next update.
        refreshCharts();

        return rootView;
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Released with the view; onResume and onPause rely on it being set again by onCreateView
        // first.
        engine = null;
    }

    public void onDetach()
    {
        super.onDetach();
    }

    public void onPause()
    {
        super.onPause();
        // Paired with onResume: the callback and the monitoring flag are switched off together, so
        // updates arrive only while the fragment is resumed.
        engine.removeCallback(callback);
        device.systemStatusMonitoring = false;
    }

    public void onResume()
    {
        super.onResume();
        engine.addCallback(callback);
        device.systemStatusMonitoring = true;
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setHeaderIcon(R.drawable.feature_richicon_cpu);
        setHeaderText(R.string.cpu);
        toolbar.setTitle(R.string.title_settings_router_cpu);

        // Reuses a commit already pending on the device and requests a new one only when none is
        // stored.
        commit = (ASCommit) device.actionCommits.get(ASDevice.Action.GetSystemStatus);
        if (commit == null) {
            commit = device.requestSystemStatus();
        }
        // Show a loading dialog only while no CPU samples have arrived yet
        if (commit != null
                && commit.state < 2
                && device.cpuUsage1.size() == 0)
        {
            // The dialog can be cancelled; cancelling leaves the screen, but only if the fragment
            // is still attached, since navigateBack needs the activity.
            progressDialog6 = ProgressDialog.show(this.getActivity(), "", "Loading...", true, true, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (FeatureCPUFragment.this.isAdded())
                    {
                        FeatureCPUFragment.this.navigateBack();
                    }
                }
            });
        }
    }
    /**
     * Added in onResume and removed in onPause. updateUI returns true on every path.
     */
    AiHomeEngine.Callback callback = new AiHomeEngine.Callback()
    {
        public boolean updateUI(long journeyID)
        {
            // Setting state 3 consumes the completion, so each commit reaching state 2 causes one
            // redraw and one dismissal even if updates keep coming.
            if (commit != null && (commit.state == 2))
            {
                commit.state = 3;
                refreshCharts();
                if (progressDialog6 != null)
                {
                    progressDialog6.dismiss();
                    progressDialog6 = null;
                }
            }
            else
            {
                // Falls back to the commit currently stored on the device, which may differ from
                // the field when a newer request replaced it.
                ASCommit tempCommit = (ASCommit) device.actionCommits.get(ASDevice.Action.GetSystemStatus);
                if (tempCommit != null
                        && (tempCommit.state == 2))
                {
                    tempCommit.state = 3;
                    refreshCharts();
                    if (progressDialog6 != null)
                    {
                        progressDialog6.dismiss();
                        progressDialog6 = null;
                    }
                    // Only this branch checks the result; a result of 1 asks MainActivity to check
                    // for a gateway address change.
                    if (tempCommit.result == 1) {
                        if (getActivity() instanceof MainActivity)
                        {
                            ((MainActivity) getActivity()).checkGatewayAddressChange();
                        }
                    }
                }
            }
            return true;
        }
    };

    public void refreshCharts()
    {
        if (cpuChart != null)
        {

            // Clones give shallow snapshot copies, so later changes to the device's lists cannot
            // shift indices while they are read.
            ArrayList<Long> list = (ArrayList<Long>)device.cpuUsage1.clone();
            ArrayList<Long> list1 = (ArrayList<Long>)device.cpuUsage2.clone();
            ArrayList<Long> list2 = (ArrayList<Long>)device.cpuUsage3.clone();
            ArrayList<Long> list3 = (ArrayList<Long>)device.cpuUsage4.clone();

            // size is the shortest of the four lists, even when fewer CPUs are drawn, so every
            // index used below is valid in all four copies.
            int size = list.size();
            if (list1.size() < size)
            {
                size = list1.size();
            }
            if (list2.size() < size)
            {
                size = list2.size();
            }
            if (list3.size() < size)
            {
                size = list3.size();
            }
            // Use the last 60 samples, padding with zeros at the front when fewer exist
            float[] values1 = new float[60];
            for (int i = 0; i < 60; i++)
            {
                // With size 25, index runs from -35 to 24: slots 0 to 34 stay zero and slots 35 to
                // 59 take samples 0 to 24. With size 100 they take samples 40 to 99. Slot 59 is
                // always the newest sample, or zero when none exist.
                int index = size - 60 + i;
                if (index < 0)
                {
                    values1[i] = 0.0F;
                }
                else
                {
                    values1[i] = ((Long) list.get(index)).floatValue();
                }
            }
            float[] values2 = new float[60];
            for (int i = 0; i < 60; i++)
            {
                int index = size - 60 + i;
                if (index < 0)
                {
                    values2[i] = 0.0F;
                }
                else
                {
                    values2[i] = ((Long) list1.get(index)).floatValue();
                }
            }
            float[] values3 = new float[60];
            for (int i = 0; i < 60; i++)
            {
                int index = size - 60 + i;
                if (index < 0)
                {
                    values3[i] = 0.0F;
                }
                else
                {
                    values3[i] = ((Long) list2.get(index)).floatValue();
                }
            }
            float[] values4 = new float[60];
            for (int i = 0; i < 60; i++)
            {
                int index = size - 60 + i;
                if (index < 0)
                {
                    values4[i] = 0.0F;
                }
                else
                {
                    values4[i] = ((Long) list3.get(index)).floatValue();
                }
            }

            // Two, three and four CPUs get one colored legend line each; any other count,
            // including 0 and 1, falls through to the single-series text.
            if (device.cpuCount == 2)
            {
                int colorCpu1Value = getResources().getColor(R.color.gray20_8);
                int colorCpu2Value = getResources().getColor(R.color.gray40_8);
                SpannableStringBuilder legend;
                String legend1Label = getString(R.string.router_cpu) + " 1";
                String legend2Label = getString(R.string.router_cpu) + " 2";
                // The two- and three-CPU legends use plain rounding with no padding; only the
                // four-CPU case pads.
                String legend1Value = String.format("%.0f", values1[59]) + "%";
                String legend2Value = String.format("%.0f", values2[59]) + "%";
                legend = new SpannableStringBuilder();
                legend.append(buildLegendItem(legend1Label, legend1Value, colorCpu1Value));
                legend.append("\n");
                legend.append(buildLegendItem(legend2Label, legend2Value, colorCpu2Value));
                cpuChart.setSeries(values1, values2, null, null);
                cpuText.setText(legend);
            }
            else if (device.cpuCount == 3)
            {
                int colorCpu1Value = getResources().getColor(R.color.gray20_8);
                int colorCpu2Value = getResources().getColor(R.color.gray40_8);
                // Fixed color ints are used here for the third and fourth series instead of color
                // resources.
                int colorCpu3Value = -13312;

                SpannableStringBuilder legend;
                String legend1Label = getString(R.string.router_cpu) + " 1";
                String legend2Label = getString(R.string.router_cpu) + " 2";
                String legend3Label = getString(R.string.router_cpu) + " 3";
                String legend1Value = String.format("%.0f", values1[59]) + "%";
                String legend2Value = String.format("%.0f", values2[59]) + "%";
                String legend3Value = String.format("%.0f", values3[59]) + "%";
                legend = new SpannableStringBuilder();
                legend.append(buildLegendItem(legend1Label, legend1Value, colorCpu1Value));
                legend.append("\n");
                legend.append(buildLegendItem(legend2Label, legend2Value, colorCpu2Value));
                legend.append("\n");
                legend.append(buildLegendItem(legend3Label, legend3Value, colorCpu3Value));
                cpuChart.setSeries(values1, values2, values3, null);
                cpuText.setText(legend);
            }
            else if (device.cpuCount == 4)
            {
                int colorCpu1Value = getResources().getColor(R.color.gray20_8);
                int colorCpu2Value = getResources().getColor(R.color.gray40_8);
                int colorCpu3Value = -13312;
                int colorCpu4Value = -47873;

                SpannableStringBuilder legend;
                String legend1Label = getString(R.string.router_cpu) + " 1";
                String legend2Label = getString(R.string.router_cpu) + " 2";
                String legend3Label = getString(R.string.router_cpu) + " 3";
                String legend4Label = getString(R.string.router_cpu) + " 4";
                String legend1Value = formatPercent(values1[59]) + "%";
                String legend2Value = formatPercent(values2[59]) + "%";
                String legend3Value = formatPercent(values3[59]) + "%";
                String legend4Value = formatPercent(values4[59]) + "%";
                legend = new SpannableStringBuilder();
                legend.append(buildLegendItem(legend1Label, legend1Value, colorCpu1Value));
                legend.append("\n");
                legend.append(buildLegendItem(legend2Label, legend2Value, colorCpu2Value));
                legend.append("\n");
                legend.append(buildLegendItem(legend3Label, legend3Value, colorCpu3Value));
                legend.append("\n");
                legend.append(buildLegendItem(legend4Label, legend4Value, colorCpu4Value));
                cpuChart.setSeries(values1, values2, values3, values4);
                cpuText.setText(legend);
            }
            else
            {
                // Formats with the literal "CPU" and then replaces it with the localized string,
                // e.g. 37.6 gives "CPU 38 %" before the replacement.
                String text = String.format("CPU %.0f %%", values1[59]).replace("CPU", getString(R.string.router_cpu));
                cpuChart.setSeries(values1, null, null,  null);
                cpuText.setText(text);
            }
        }

        if (ramChart != null)
        {
            // The RAM series is padded and trimmed to 60 slots the same way, using only the memory
            // list's own size.
            ArrayList<Long> list = (ArrayList<Long>)device.memorySeries.clone();

            int size = list.size();
            float[] values1 = new float[60];
            for (int i = 0; i < 60; i++)
            {
                int index = size - 60 + i;
                if (index < 0)
                {
                    values1[i] = 0.0F;
                }
                else
                {
                    values1[i] = ((Long) list.get(index)).floatValue();
                }
            }
            ramChart.setData(values1);

            String text = "";
            Object[] array = new Object[4];
            // Used and total are each divided by 1024 and rounded half up, e.g. 524800 gives 513.
            // Free is total minus used after rounding, so the three displayed figures always add
            // up.
            long used = Math.round(device.ramUsed / 1024.0);
            long total = Math.round(device.ramTotal / 1024.0);
            // values1[59] is the newest memory sample and fills the leading "%.0f %%" field.
            array[0] = values1[59];
            array[1] = used;
            array[2] = total - used;
            array[3] = total;
            // Only the "RAM" label is replaced with the localized string; the "Used", "Free" and
            // "Total" labels stay as written.
            text = String.format("RAM    %.0f %%\nUsed    %d MB\nFree    %d MB\nTotal    %d MB", array).replace("RAM", getString(R.string.ram));
            ramText.setText(text);
        }
    }


}
