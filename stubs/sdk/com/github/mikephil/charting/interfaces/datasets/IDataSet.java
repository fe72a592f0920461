// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/** A labelled series of entries and how it is drawn. */
public interface IDataSet<T extends Entry> {
    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    void calcMinMax();

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter formatter);

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);

    int getValueTextColor(int index);

    float getValueTextSize();
}
