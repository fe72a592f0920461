package com.teltario.engine;

import android.util.Log;

/**
 * The app's logger: each level goes to android.util.Log under the caller's tag.
 */
public class ASLog {
    public static int d(String tag, String message) {
        return Log.d(tag, message);
    }

    public static int debug(String tag, String message) {
        return Log.d(tag, message);
    }

    public static int debugWithThrowable(String tag, String message, Throwable throwable) {
        return Log.d(tag, message, throwable);
    }

    public static int info(String tag, String message) {
        return Log.i(tag, message);
    }

    public static int infoWithThrowable(String tag, String message, Throwable throwable) {
        return Log.i(tag, message, throwable);
    }

    public static int log(String tag, String message) {
        return Log.v(tag, message);
    }

    public static int e(String tag, String message) {
        return Log.e(tag, message);
    }

    public static int e(String tag, String message, Throwable throwable) {
        return Log.e(tag, message, throwable);
    }

    public static int error(String tag, String message, Throwable throwable) {
        return Log.e(tag, message, throwable);
    }
}
