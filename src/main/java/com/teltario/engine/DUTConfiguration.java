/*
 * Carries the repeater's own AP settings and the parent AP settings for both bands.
 */
package com.teltario.engine;

import com.valvibex.DUTUtil.AP_INFO;
import com.valvibex.DUTUtil.PAP_INFO;

public class DUTConfiguration
{
    public AP_INFO ap2g;
    public AP_INFO ap5g;
    public PAP_INFO pap2g;
    public PAP_INFO pap5g;
}
