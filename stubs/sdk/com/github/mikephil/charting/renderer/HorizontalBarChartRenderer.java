// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws bars that grow to the right, each value just past its bar's end. */
public class HorizontalBarChartRenderer extends BarChartRenderer {
    public HorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawShadow(Canvas c, float left, float top, float right, float bottom, RectF content) {
        c.drawRect(content.left, top, content.right, bottom, mShadowPaint);
    }

    @Override
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart)) {
            return;
        }
        BarData data = mChart.getBarData();
        float offset = Utils.convertDpToPixel(5f);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSets().get(i);
            if (!shouldDrawValues(set) || mBarBuffers == null || i >= mBarBuffers.length) {
                continue;
            }
            applyValueTextStyle(set);
            mValuePaint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fm = mValuePaint.getFontMetrics();
            ValueFormatter formatter = set.getValueFormatter();
            float[] b = mBarBuffers[i].buffer;
            for (int j = 0; j + 3 < mBarBuffers[i].size(); j += 4) {
                float centreY = (b[j + 1] + b[j + 3]) / 2f;
                if (!mViewPortHandler.isInBoundsTop(b[j + 1]) || !mViewPortHandler.isInBoundsBottom(b[j + 3])) {
                    continue;
                }
                BarEntry entry = set.getEntryForIndex(j / 4);
                // Each text starts past the bar's right edge whatever the value's sign, and
                // isDrawValueAboveBarEnabled is not read; the library puts a negative value's text
                // left of its bar and, with that option off, inside the bar's end.
                drawValue(c, formatter.getBarLabel(entry), b[j + 2] + offset, centreY - (fm.ascent + fm.descent) / 2f,
                        set.getValueTextColor(j / 4));
            }
        }
    }
}
