// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private float barBorderWidth;
    private int barBorderColor = Color.BLACK;
    private final int barShadowColor = Color.rgb(215, 215, 215);

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public boolean isStacked() {
        return false;
    }

    public void setBarBorderWidth(float width) {
        this.barBorderWidth = width;
    }

    @Override
    public float getBarBorderWidth() {
        return barBorderWidth;
    }

    public void setBarBorderColor(int color) {
        this.barBorderColor = color;
    }

    @Override
    public int getBarBorderColor() {
        return barBorderColor;
    }

    @Override
    public int getBarShadowColor() {
        return barShadowColor;
    }
}
