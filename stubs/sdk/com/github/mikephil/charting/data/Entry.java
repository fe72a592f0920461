// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no package registry serves: a small
// chart library that keeps the data it is given and draws it plainly on a Canvas.
package com.github.mikephil.charting.data;

/** One point: x, y and any data the app attaches. */
public class Entry {
    private final float x;
    private final float y;
    private final Object data;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }
}
