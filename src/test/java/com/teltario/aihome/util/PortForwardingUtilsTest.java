/*
 * Checks PortForwardingUtils' two port tests: a rule's ports are comma-separated with a colon for
 * a range, the reserved list uses commas and hyphens, and the v6plus list holds one hyphen range
 * per line.
 */
package com.teltario.aihome.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A rule's external ports against the router's reserved ports and the v6plus port ranges. */
public class PortForwardingUtilsTest {

    @Test
    public void ruleOverlappingAReservedPortIsRefused() {
        String reserved = "53, 80, 8000-8010";
        assertTrue(PortForwardingUtils.isPortRangeReserved("80", reserved));
        // 7990:8000 shares only the endpoint 8000 with 8000-8010, and that already counts as
        // overlap.
        assertTrue(PortForwardingUtils.isPortRangeReserved("21,7990:8000", reserved));
        // 81:7999 and 8011 sit just outside 80 and 8000-8010.
        assertFalse(PortForwardingUtils.isPortRangeReserved("81:7999,8011", reserved));
    }

    @Test
    public void ruleOutsideTheV6PlusRangesIsFlagged() {
        String v6plus = "1024-1039\n2048-2063";
        assertFalse(PortForwardingUtils.isOutOfV6PlusPortRange("1024:1039,2050", v6plus));
        // 1040 is one past 1039, so the range leaves the allowed ports.
        assertTrue(PortForwardingUtils.isOutOfV6PlusPortRange("1030:1040", v6plus));
        // An empty v6plus list flags nothing.
        assertFalse(PortForwardingUtils.isOutOfV6PlusPortRange("80", ""));
    }
}
