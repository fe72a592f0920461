// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The chart's content area inside its offsets, and its horizontal zoom and scroll. */
public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    private float chartWidth;
    private float chartHeight;
    private float scaleX = 1f;
    private float transX;

    public void setChartDimens(float width, float height) {
        chartWidth = width;
        chartHeight = height;
        clampTransX();
    }

    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, chartWidth - offsetRight, chartHeight - offsetBottom);
        clampTransX();
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getTransX() {
        return transX;
    }

    /** Zooms in horizontally to at least scaleX (1 shows all the data). */
    public void setMinimumScaleX(float minScaleX) {
        scaleX = Math.max(scaleX, Math.max(1f, minScaleX));
        clampTransX();
    }

    /** Scrolls the zoomed content by dx pixels, within its ends. */
    public void translateX(float dx) {
        transX += dx;
        clampTransX();
    }

    private void clampTransX() {
        float max = Math.max(0f, mContentRect.width() * (scaleX - 1f));
        transX = Math.min(Math.max(transX, 0f), max);
    }

    public boolean isInBoundsX(float x) {
        return isInBoundsLeft(x) && isInBoundsRight(x);
    }

    public boolean isInBoundsLeft(float x) {
        return mContentRect.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        x = (int) (x * 100.f) / 100.f;
        return mContentRect.right >= x - 1;
    }

    public boolean isInBoundsTop(float y) {
        return mContentRect.top <= y + 1;
    }

    public boolean isInBoundsBottom(float y) {
        y = (int) (y * 100.f) / 100.f;
        return mContentRect.bottom >= y - 1;
    }
}
