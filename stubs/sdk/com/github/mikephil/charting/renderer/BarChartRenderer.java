// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws a bar chart's bars, then their value texts. */
public class BarChartRenderer {
    protected BarDataProvider mChart;
    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler;
    protected BarBuffer[] mBarBuffers;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mBarBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mShadowPaint = new Paint();

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        this.mChart = chart;
        this.mAnimator = animator;
        this.mViewPortHandler = viewPortHandler;
        mRenderPaint.setStyle(Paint.Style.FILL);
        mBarBorderPaint.setStyle(Paint.Style.STROKE);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(Utils.convertDpToPixel(9f));
    }

    public void initBuffers() {
        BarData data = mChart.getBarData();
        if (data == null) {
            mBarBuffers = new BarBuffer[0];
            return;
        }
        mBarBuffers = new BarBuffer[data.getDataSetCount()];
        for (int i = 0; i < mBarBuffers.length; i++) {
            mBarBuffers[i] = new BarBuffer(data.getDataSets().get(i).getEntryCount() * 4);
        }
    }

    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        if (mBarBuffers == null || mBarBuffers.length != data.getDataSetCount()) {
            initBuffers();
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSets().get(i);
            if (mBarBuffers[i].buffer.length != set.getEntryCount() * 4) {
                mBarBuffers[i] = new BarBuffer(set.getEntryCount() * 4);
            }
            drawDataSet(c, set, i);
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet set, int index) {
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(set);
        mChart.getTransformer().pointValuesToPixel(buffer.buffer);
        float[] b = buffer.buffer;
        for (int j = 0; j + 3 < buffer.size(); j += 4) {
            // After the transform the corners may be swapped (horizontal bars): store left, top, right, bottom.
            float l = Math.min(b[j], b[j + 2]);
            float r = Math.max(b[j], b[j + 2]);
            float t = Math.min(b[j + 1], b[j + 3]);
            float bo = Math.max(b[j + 1], b[j + 3]);
            b[j] = l;
            b[j + 1] = t;
            b[j + 2] = r;
            b[j + 3] = bo;
        }
        mShadowPaint.setColor(set.getBarShadowColor());
        mRenderPaint.setColor(set.getColor());
        mBarBorderPaint.setColor(set.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getBarBorderWidth()));
        RectF content = mViewPortHandler.getContentRect();
        // Every bar is drawn, including bars outside the content area; the library skips a bar
        // whose right edge lies left of the content and stops at the first bar whose left edge
        // lies past its right edge.
        for (int j = 0; j + 3 < buffer.size(); j += 4) {
            if (mChart.isDrawBarShadowEnabled()) {
                drawShadow(c, b[j], b[j + 1], b[j + 2], b[j + 3], content);
            }
            c.drawRect(b[j], b[j + 1], b[j + 2], b[j + 3], mRenderPaint);
            if (set.getBarBorderWidth() > 0f) {
                c.drawRect(b[j], b[j + 1], b[j + 2], b[j + 3], mBarBorderPaint);
            }
        }
    }

    /** The shadow fills the whole height behind a bar. */
    protected void drawShadow(Canvas c, float left, float top, float right, float bottom, RectF content) {
        c.drawRect(left, content.top, right, content.bottom, mShadowPaint);
    }

    /** Each value above its bar (or just inside its top), centred. */
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart)) {
            return;
        }
        BarData data = mChart.getBarData();
        float offset = Utils.convertDpToPixel(4.5f);
        boolean above = mChart.isDrawValueAboveBarEnabled();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSets().get(i);
            if (!shouldDrawValues(set) || mBarBuffers == null || i >= mBarBuffers.length) {
                continue;
            }
            applyValueTextStyle(set);
            mValuePaint.setTextAlign(Paint.Align.CENTER);
            float textHeight = mValuePaint.getTextSize();
            ValueFormatter formatter = set.getValueFormatter();
            float[] b = mBarBuffers[i].buffer;
            for (int j = 0; j + 3 < mBarBuffers[i].size(); j += 4) {
                float x = (b[j] + b[j + 2]) / 2f;
                if (!mViewPortHandler.isInBoundsX(x)) {
                    continue;
                }
                BarEntry entry = set.getEntryForIndex(j / 4);
                // The text is always placed from the bar's top edge, whatever the value's sign;
                // the library places a negative value's text from the bar's bottom edge instead.
                float y = above ? b[j + 1] - offset : b[j + 1] + textHeight + offset;
                drawValue(c, formatter.getBarLabel(entry), x, y, set.getValueTextColor(j / 4));
            }
        }
    }

    /** Values are drawn only while the chart shows fewer entries than its most visible values. */
    protected boolean isDrawingValuesAllowed(BarDataProvider chart) {
        BarData data = chart.getBarData();
        return data != null && data.getEntryCount() < chart.getMaxVisibleCount() * mViewPortHandler.getScaleX();
    }

    protected boolean shouldDrawValues(IDataSet<?> set) {
        return set.isDrawValuesEnabled() && set.getEntryCount() > 0;
    }

    protected void applyValueTextStyle(IDataSet<?> set) {
        mValuePaint.setTextSize(set.getValueTextSize());
    }

    public void drawValue(Canvas c, String valueText, float x, float y, int color) {
        mValuePaint.setColor(color);
        c.drawText(valueText, x, y, mValuePaint);
    }
}
