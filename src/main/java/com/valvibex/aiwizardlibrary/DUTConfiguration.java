/*
 * Holds two PAP_INFO and two AP_INFO references exactly as passed to the constructor, with no
 * copying or checks; reset sets all four back to null.
 */
package com.valvibex.aiwizardlibrary;

import com.valvibex.DUTUtil.AP_INFO;
import com.valvibex.DUTUtil.PAP_INFO;

public class DUTConfiguration {

    public PAP_INFO             pap0;
    public PAP_INFO             pap1;
    public AP_INFO              ap0;
    public AP_INFO              ap1;

    void reset() {

        pap0 = null;
        pap1 = null;
        ap0  = null;
        ap1  = null;
    }

    public DUTConfiguration(PAP_INFO pap0, PAP_INFO pap1, AP_INFO ap0, AP_INFO ap1) {

        this.pap0 = pap0;
        this.pap1 = pap1;
        this.ap0  = ap0;
        this.ap1  = ap1;
    }
}
