/*
 * Draws value labels for non-stacked horizontal bars by reading the bar rectangles the base
 * renderer stored in mBarBuffers. It walks each data set's buffer four floats at a time. A label
 * is drawn for each bar inside the viewport.
 */
package com.teltario.aihome.family;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.AbstractBuffer;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Horizontal bar renderer that draws each value label left aligned, centred on its bar and raised
 * by Utils.convertDpToPixel(24.0f).
 */
public class Top5HorizontalBarChartRenderer extends HorizontalBarChartRenderer {
    public Top5HorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void drawValues(Canvas c) {
        if(this.isDrawingValuesAllowed(this.mChart)) {
            List dataSets = this.mChart.getBarData().getDataSets();

            for(int i = 0; i < this.mChart.getBarData().getDataSetCount(); ++i) {
                IBarDataSet dataSet = (IBarDataSet) dataSets.get(i);
                if(this.shouldDrawValues(dataSet) && !dataSet.isStacked()) {
                    this.applyValueTextStyle(dataSet);
                    // With left alignment, the x passed below (buffer[j], the bar's first
                    // coordinate) becomes the start of the text.
                    this.mValuePaint.setTextAlign(Paint.Align.LEFT);
                    Paint.FontMetrics fm = this.mValuePaint.getFontMetrics();

                    ValueFormatter formatter = dataSet.getValueFormatter();
                    AbstractBuffer buffer = this.mBarBuffers[i];
                    float dotTop;

                    // Four floats per bar. Scaling the length by the animation phase labels only
                    // revealed bars: 5 bars give 20 floats, and phase 0.5 gives j = 0, 4, 8, so
                    // three labels.
                    for(int j = 0; j < buffer.buffer.length * this.mAnimator.getPhaseX(); j += 4) {
                        float x = buffer.buffer[j];
                        dotTop = buffer.buffer[j + 1];
                        float bottom = buffer.buffer[j + 3];
                        // Ends this data set at the first bar above the top bound instead of
                        // skipping just that bar.
                        if(!this.mViewPortHandler.isInBoundsTop(dotTop)) {
                            break;
                        }

                        if(this.mViewPortHandler.isInBoundsX(x) && this.mViewPortHandler.isInBoundsBottom(dotTop) && dataSet.isDrawValuesEnabled()) {
                            BarEntry entry = (BarEntry)dataSet.getEntryForIndex(j / 4);
                            // j / 4 turns the buffer offset into the entry index. Since ascent is
                            // negative, subtracting (ascent + descent) / 2 centres the glyphs on
                            // the raised midpoint. Example: top 100, bottom 140, 24dp = 72px,
                            // ascent -30, descent 8 gives 120 - 72 + 11 = 59.
                            drawValue(c, formatter.getBarLabel(entry), x,(dotTop + bottom) / 2.0F - Utils.convertDpToPixel(24.0f) - (fm.ascent + fm.descent) / 2.0F, dataSet.getValueTextColor(j / 2));
                        }
                    }
                }
            }
        }
    }
}
