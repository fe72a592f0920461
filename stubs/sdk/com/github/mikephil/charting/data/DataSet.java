// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/** The entries of one series with its label, colour and value texts. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
    };

    protected final List<T> mEntries;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public DataSet(List<T> entries, String label) {
        this.mEntries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
        calcMinMax();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T e : mEntries) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
    }

    @Override
    public float getXMin() {
        return xMin;
    }

    @Override
    public float getXMax() {
        return xMax;
    }

    @Override
    public float getYMin() {
        return yMin;
    }

    @Override
    public float getYMax() {
        return yMax;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return valueFormatter == null ? DEFAULT_FORMATTER : valueFormatter;
    }

    @Override
    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    /**
     * The index is ignored here and one colour serves every value; the library keeps a list of
     * value text colours and returns the one at the index, wrapping round the list.
     */
    @Override
    public int getValueTextColor(int index) {
        return valueTextColor;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        this.valueTextSize = Utils.convertDpToPixel(size);
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    /** Whether a tap highlights an entry, and in what colour; charts here take no taps, so neither changes anything. */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setHighLightColor(int color) {
    }
}
