package com.teltario.aihome.util;

import android.graphics.Bitmap;

/**
 * Holds the router icon fetched on one setup screen so the following screens can show it
 * without fetching it again. clear() drops it at the end of the flow.
 */
public class BitmapCache {
    private static BitmapCache instance;
    private Bitmap bitmap;

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public synchronized void put(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Null until an icon was put. */
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void clear() {
        bitmap = null;
    }
}
