// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.animation;

/** How much of the data a chart draws while it animates; charts here are drawn whole, so both phases stay 1. */
public class ChartAnimator {
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
