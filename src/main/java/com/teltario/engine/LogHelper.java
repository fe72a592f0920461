/*
 * Writes long messages to the Android debug log in pieces of at most 2000 characters, optionally
 * masking them first with ASStringTool.maskSensitive.
 */
package com.teltario.engine;

public class LogHelper {
    private static final int LOG_MAX_SIZE = 2000;

    public static void logChunked(String message, String tag) {
        // Runs length/2000 + 1 times: a 4500-character message gives pieces 0-2000, 2000-4000 and
        // 4000-4500.
        for (int i = 0; i <= message.length() / LOG_MAX_SIZE; i++) {
            int start = i * LOG_MAX_SIZE;
            int end = (i + 1) * LOG_MAX_SIZE;
            end = end > message.length() ? message.length() : end;
            android.util.Log.d(tag, message.substring(start, end));
        }
    }

    public static void logChunkedEscaped(String message, String tag) {
        // Masking runs before splitting, so the 2000-character bounds count the masked text.
        message = ASStringTool.maskSensitive(message);
        for (int i = 0; i <= message.length() / LOG_MAX_SIZE; i++) {
            int start = i * LOG_MAX_SIZE;
            int end = (i + 1) * LOG_MAX_SIZE;
            end = end > message.length() ? message.length() : end;
            android.util.Log.d(tag, message.substring(start, end));
        }
    }
}
