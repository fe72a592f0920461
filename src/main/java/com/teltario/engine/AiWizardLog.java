/*
 * Forwards wizard logging to ASLog.d; log is an alias of debug and both return ASLog's result.
 */
package com.teltario.engine;

public class AiWizardLog
{
    public static int debug(final String tag, final String message) {
        return ASLog.d(tag, message);
    }

    public static int log(final String tag, final String message) {
        return debug(tag, message);
    }
}
