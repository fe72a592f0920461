// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Turns values into pixels: x over the value range maps onto the content's width and y onto its
 * height (swapped for horizontal charts, whose x runs upwards), with the horizontal zoom and scroll.
 */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private final boolean horizontal;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler, boolean horizontal) {
        this.viewPortHandler = viewPortHandler;
        this.horizontal = horizontal;
    }

    public void prepare(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xRange = xMax > xMin ? xMax - xMin : 1f;
        this.yMin = yMin;
        this.yRange = yMax > yMin ? yMax - yMin : 1f;
    }

    /** Converts (x, y) value pairs in place into pixel pairs. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = viewPortHandler.getContentRect();
        float scaleX = viewPortHandler.getScaleX();
        float transX = viewPortHandler.getTransX();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            float fx = (pts[i] - xMin) / xRange;
            float fy = (pts[i + 1] - yMin) / yRange;
            float across = horizontal ? fy : fx;
            float up = horizontal ? fx : fy;
            pts[i] = r.left + across * r.width() * scaleX - transX;
            pts[i + 1] = r.bottom - up * r.height();
        }
    }
}
