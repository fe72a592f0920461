package com.teltario.aihome.homepage;

import static org.junit.Assert.assertEquals;

import com.teltario.aihome.device.led.LedTest;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard's status (CPU, memory, traffic, WAN, nodes) read from the router. */
@RunWith(RobolectricTestRunner.class)
public class HomeStatusTest {

    /** Each test starts from the router stand-in's file state and leaves it so. */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @Test
    public void theDashboardFollowsTheRouter() throws Exception {
        ASDevice device = LedTest.signedIn();
        assertEquals(1, LedTest.waitFor(device.requestStatusUpdate()).result);
        assertEquals(3, device.showRouterSignInState);
        assertEquals(Long.valueOf(12), device.cpuUsage1.get(device.cpuUsage1.size() - 1));
        assertEquals(Long.valueOf(41), device.memorySeries.get(device.memorySeries.size() - 1));
        assertEquals(1250000L, device.downloadBps);
        assertEquals(ShadowDUTUtil.state().getJSONObject("nvram").getString("wan0_ipaddr"), device.wanIpAddress);
        assertEquals("1", device.wanLinkState);
        JSONArray nodes = ShadowDUTUtil.state().getJSONArray("meshNodes");
        assertEquals(nodes.length() + 1, device.totalNodeCount);

        // The network map: the router first, each node hanging from it, and the online clients
        // counted by the device that serves them.
        LedTest.waitFor(device.requestClientList());
        LedTest.waitFor(device.requestStatusUpdate());
        assertEquals(nodes.length() + 1, device.meshDevices.size());
        assertEquals(device, device.meshDevices.get(0));
        ASDevice node = device.findNodeByMac(nodes.getJSONObject(0).getString("mac"));
        assertEquals(device, node.parentDevice);
        assertEquals((nodes.length() + 1) * 10 + 1, device.topologyLayout);
        assertEquals(2, device.clientCount);
        assertEquals(1, node.clientCount);
        assertEquals(3, device.onlineClientCount);

        // The WAN goes down and every node drops off: the next reading shows both.
        ShadowDUTUtil.state().getJSONObject("nvram").put("wan0_enable", "0");
        for (int i = 0; i < nodes.length(); i++) {
            nodes.getJSONObject(i).put("online", false);
        }
        LedTest.waitFor(device.requestStatusUpdate());
        assertEquals("2", device.wanLinkState);
        assertEquals(1, device.onlineNodeCount);
    }
}
