/*
 * Maps animation progress to a breathing pulse. The value rises quickly from 0 to 1 over the first
 * third of the input, then falls back to 0 along a squared sine over the remaining two thirds.
 */
package com.teltario.aihome.util;

import android.animation.TimeInterpolator;

public class BreatheInterpolator implements TimeInterpolator
{
    @Override
    public float getInterpolation(float input)
    {
        float frequency = 6;
        float divider = 0.6666666f;

        float x_param = input * frequency;
        float y_param = 0;                 // argument constant

        double finalValue;

        if (x_param >= y_param && x_param < (1 - divider) * frequency)  // fast rising part
        {
            float width = frequency * 0.33333334f;
            finalValue = Math.sin(3.1416f / width * (x_param - width / 2.0f - y_param)) * 0.5 + 0.5;
            return (float) finalValue;
        }

        // Outside 0 <= input < 1 the result is 0. In the falling part, input 2/3 gives x = 4 and a
        // sine of -π, so the result is 0.5 squared, 0.25.
        if (!(x_param >= (1 - divider) * frequency) || !(x_param < frequency)) {
            return 0.0f;
        }

        // Slow falling part, squared sine
        finalValue = Math.pow(Math.sin(3.1416f / (divider * frequency) * (x_param - 2.6666667f * frequency / 2.0f - y_param)) * 0.5 + 0.5, 2.0);
        return (float) finalValue;
    }
}
