/*
 * Checks QoSUtils in two ways. buildQosMessage returns the confirmation text for turning on a QoS
 * type, or an empty string when nothing needs confirming. toQosValue maps a custom priority
 * category to its row number, or to -1 when the category has none.
 */
package com.teltario.aihome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltario.engine.ASDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QoS confirmation messages and the adaptive QoS row of a custom priority. */
@RunWith(RobolectricTestRunner.class)
public class QoSUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void switchingTypeOrRebootingIsConfirmedFirst() {
        // The qosEnable and qosType fields are set by hand to pick each case.
        ASDevice device = new ASDevice();
        device.qosEnable = 0;
        // With QoS off, or on with the same type 1 as requested, there is nothing to confirm.
        assertEquals("", QoSUtils.buildQosMessage(context, device, false, 1, "Games"));
        device.qosEnable = 1;
        device.qosType = 1;
        assertEquals("", QoSUtils.buildQosMessage(context, device, false, 1, "Games"));
        device.qosType = 2;
        assertEquals("Turning on Games turns off the QoS now in use.",
                QoSUtils.buildQosMessage(context, device, false, 1, "Games"));
        // With the reboot flag set, the reboot line follows the switch line after a blank line.
        String both = QoSUtils.buildQosMessage(context, device, true, 4, "QoE");
        assertTrue(both.endsWith("\n\nThe router reboots to apply QoE."));
    }

    @Test
    public void customPriorityCategoryMapsToItsRow() {
        // Category 5 maps to row 20, category 3 to itself, and category 6 to no row.
        assertEquals(20, QoSUtils.toQosValue(5));
        assertEquals(3, QoSUtils.toQosValue(3));
        assertEquals(-1, QoSUtils.toQosValue(6));
    }
}
