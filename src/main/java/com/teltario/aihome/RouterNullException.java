/*
 * Unchecked exception with the fixed message "Router is null", which also logs an error when it is
 * built.
 */
package com.teltario.aihome;

import android.util.Log;

public class RouterNullException extends RuntimeException
{
    public RouterNullException()
    {
        super("Router is null");
        Log.e("AiHome", "RouterNullException: Router is null");
    }
}
