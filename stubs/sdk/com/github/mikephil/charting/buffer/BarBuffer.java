// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Four values a bar, in value units: x - width/2, top, x + width/2, bottom (bars grow from 0). */
public class BarBuffer extends AbstractBuffer<IBarDataSet> {
    private float barWidth = 1f;

    public BarBuffer(int size) {
        super(size);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    @Override
    public void feed(IBarDataSet data) {
        reset();
        int count = (int) Math.ceil(data.getEntryCount() * phaseX);
        for (int i = 0; i < count && index + 4 <= buffer.length; i++) {
            BarEntry e = data.getEntryForIndex(i);
            float y = e.getY() * phaseY;
            buffer[index++] = e.getX() - barWidth / 2f;
            buffer[index++] = Math.max(y, 0f);
            buffer[index++] = e.getX() + barWidth / 2f;
            buffer[index++] = Math.min(y, 0f);
        }
    }
}
