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
 * by Utils.e(24.0f).
 */
public class Top5HorizontalBarChartRenderer extends HorizontalBarChartRenderer {
    public Top5HorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    public void e(Canvas c) {
        if(this.g(this.h)) {
            List dataSets = this.h.getBarData().g();

            for(int i = 0; i < this.h.getBarData().f(); ++i) {
                IBarDataSet dataSet = (IBarDataSet) dataSets.get(i);
                if(this.i(dataSet) && !dataSet.H0()) {
                    this.a(dataSet);
                    this.f.setTextAlign(Paint.Align.LEFT);
                    Paint.FontMetrics fm = this.f.getFontMetrics();

                    ValueFormatter formatter = dataSet.p();
                    AbstractBuffer buffer = this.j[i];
                    float dotTop;

                    // The buffer holds four floats per bar, so j steps by 4 and the entry index is
                    // j / 4. For example, j = 8 is the third bar.
                    for(int j = 0; j < buffer.b.length * this.b.a(); j += 4) {
                        float x = buffer.b[j];
                        dotTop = buffer.b[j + 1];
                        float bottom = buffer.b[j + 3];
                        if(!this.a.B(dotTop)) {
                            break;
                        }

                        if(this.a.C(x) && this.a.y(dotTop) && dataSet.J()) {
                            BarEntry entry = (BarEntry)dataSet.r(j / 4);
                            // The label line is the bar's vertical centre minus the lift. With top
                            // 100 and bottom 140 the centre is 120. Subtracting half of ascent
                            // plus descent then centres the glyphs on that line, since ascent is
                            // negative.
                            k(c, formatter.b(entry), x,(dotTop + bottom) / 2.0F - Utils.e(24.0f) - (fm.ascent + fm.descent) / 2.0F, dataSet.y(j / 2));
                        }
                    }
                }
            }
        }
    }
}
