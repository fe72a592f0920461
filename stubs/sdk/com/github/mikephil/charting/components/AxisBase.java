// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** An axis: its range, where its labels and grid lines fall, and how they look. */
public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean centerAxisLabels;
    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private int labelCount = 6;
    private boolean forceLabels;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private ValueFormatter valueFormatter;
    private boolean customAxisMin;
    private boolean customAxisMax;
    private float axisMinimum;
    private float axisMaximum;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** Puts each label midway between two grid lines instead of on one. */
    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** In dp. */
    public void setGridLineWidth(float width) {
        gridLineWidth = Utils.convertDpToPixel(width);
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    /** About count labels (2 to 25); with force, exactly count, evenly spread from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    /** The least step between labels, used while granularity is enabled. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getAxisLabel(value, this);
        }
        // With no formatter, whole values print without decimals and all others with one; the
        // library's default formatter picks its decimals from the label interval.
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public void resetAxisMinimum() {
        customAxisMin = false;
    }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return customAxisMin;
    }

    public boolean isAxisMaxCustom() {
        return customAxisMax;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /** The values at which labels and grid lines fall between min and max. */
    public float[] computeEntries(float min, float max) {
        double range = Math.abs(max - min);
        if (labelCount <= 0 || range <= 0 || Double.isInfinite(range)) {
            return new float[0];
        }
        if (forceLabels) {
            float[] entries = new float[labelCount];
            double step = range / (labelCount - 1);
            for (int i = 0; i < labelCount; i++) {
                entries[i] = (float) (min + i * step);
            }
            return entries;
        }
        double interval = roundToNextSignificant(range / labelCount);
        if (granularityEnabled) {
            interval = Math.max(interval, granularity);
        }
        double magnitude = roundToNextSignificant(Math.pow(10, Math.floor(Math.log10(interval))));
        if ((int) (interval / magnitude) > 5) {
            interval = Math.floor(10 * magnitude);
        }
        double first = Math.ceil(min / interval) * interval;
        if (centerAxisLabels) {
            first -= interval;
        }
        double last = Math.floor(max / interval) * interval;
        List<Float> values = new ArrayList<>();
        for (double v = first; v <= last + interval * 1e-6 && values.size() < 1000; v += interval) {
            // Centred labels replace the grid positions in the one returned array; the library
            // keeps the grid positions and the centred label positions as two separate arrays.
            values.add((float) (centerAxisLabels ? v + interval / 2 : v));
        }
        float[] entries = new float[values.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = values.get(i);
        }
        return entries;
    }

    private static double roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0) {
            return 0;
        }
        double d = Math.ceil(Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        double magnitude = Math.pow(10, pw);
        return Math.round(number * magnitude) / magnitude;
    }
}
