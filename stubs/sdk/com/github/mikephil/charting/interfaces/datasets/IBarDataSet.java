// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
    /** Whether the bars stack several values; this stand-in keeps one value a bar. */
    boolean isStacked();

    float getBarBorderWidth();

    int getBarBorderColor();

    int getBarShadowColor();
}
