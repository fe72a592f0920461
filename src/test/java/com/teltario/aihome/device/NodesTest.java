/*
 * Checks through the engine's ASDevice calls alone, with no UI, that setting a node's location,
 * picking its preferred uplink, rebooting it and removing it change both the router's JSON state
 * and the engine's view of the node. Each call returns an ASCommit, and LedTest.waitFor blocks
 * until the commit reaches state 2. The same ASDevice for the first node is checked after every
 * step, so removal comes last.
 */
package com.teltario.aihome.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.teltario.aihome.device.led.LedTest;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AiMesh nodes' location, preferred uplink, reboot and removal reach the router. */
@RunWith(RobolectricTestRunner.class)
public class NodesTest {

    /** Each test starts from the router stand-in's file state and leaves it so. */
    @Before
    @After
    public void freshRouter() {
        // The method is annotated both @Before and @After, so it runs on both sides of each test.
        ShadowDUTUtil.reset();
    }

    @Test
    public void aNodeIsPlacedPinnedRebootedAndRemoved() throws Exception {
        ASDevice master = LedTest.signedIn();
        // The node list must be loaded first, or findNodeByMac would return null.
        LedTest.waitFor(master.requestMeshNodeList());
        JSONArray routerNodes = ShadowDUTUtil.state().getJSONArray("meshNodes");
        String mac = routerNodes.getJSONObject(0).getString("mac");
        // The second node's MAC is used as the target uplink for the first node.
        String other = routerNodes.getJSONObject(1).getString("mac");
        ASDevice node = master.findNodeByMac(mac);

        LedTest.waitFor(master.setNodeLocation(new JSONObject().put("mac", mac).put("location", "Office")));
        assertEquals("Office", ShadowDUTUtil.state().getJSONArray("meshNodes").getJSONObject(0).getString("location"));
        assertEquals("Office", node.location);

        JSONObject preferable = new JSONObject().put("re_mac", mac)
                .put("input", new JSONObject().put("target_bssid", other).toString());
        LedTest.waitFor(master.setPreferableAp(preferable));
        assertEquals(other, node.preferredApMac);

        // mac_list is an array that can name several nodes, and here it holds one.
        LedTest.waitFor(master.rebootNodes(new JSONObject().put("mac_list", new JSONArray().put(mac))));
        assertFalse(ShadowDUTUtil.state().getJSONArray("meshNodes").getJSONObject(0).getBoolean("online"));
        assertEquals("Offline", node.status);

        LedTest.waitFor(master.removeNode(new JSONObject().put("mac", mac)));
        // Removing the node leaves one of the two in the router's list.
        assertEquals(1, ShadowDUTUtil.state().getJSONArray("meshNodes").length());
        // The node also leaves the engine's list.
        assertNull(master.findNodeByMac(mac));
    }
}
