package com.teltario.aihome.util;

import android.animation.TimeInterpolator;

/**
 * Eases in and out: a half cosine from 0 to 1, so an animation starts and ends without a jump.
 */
public class SmoothInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) ((1 - Math.cos(input * Math.PI)) / 2.0);
    }
}
