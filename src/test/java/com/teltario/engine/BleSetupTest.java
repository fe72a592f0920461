/*
 * Runs the engine's Bluetooth setup path against BleRouter, each call returning an ASCommit that
 * LedTest.waitFor waits on. freshRouter runs before and after each test: it drops any link, resets
 * the shared router state and hands the engine the application context, so no test sees another's
 * link or writes. One test connects, reads the device info and WAN state, applies setup data and
 * checks the router's nvram. The other shows that the WAN state fails with no link.
 */
package com.teltario.engine;

import static org.junit.Assert.assertEquals;

import com.teltario.aihome.device.led.LedTest;
import com.teltario.host.BleRouter;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The setup of a router over Bluetooth as the pre-linked kit's pages drive it through the engine:
 * the GATT link to the router stand-in, its device info and WAN state, and the setup it
 * is sent and applies.
 */
@RunWith(RobolectricTestRunner.class)
public class BleSetupTest {
    private final AiHomeEngine engine = AiHomeEngine.getInstance();

    @Before
    @After
    public void freshRouter() {
        engine.disconnectBLE();
        ShadowDUTUtil.reset();
        engine.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theRouterIsReadAndSetUpOverBluetooth() throws Exception {
        // BleRouter is installed before connecting; the other test skips this, so it has no link.
        BleRouter.install();
        // The connect request names its target by BleRouter's address.
        ASCommit connect = LedTest.waitFor(engine.connectBle(new JSONObject().put("targetMacAddress", BleRouter.address())));
        assertEquals(1, connect.result);
        assertEquals("RT-AX3000", engine.bleDeviceProductId);
        assertEquals("US/01", engine.countryCode);

        LedTest.waitFor(engine.requestBleWanStatus(null));
        assertEquals("2", engine.bleWanStatus);
        assertEquals("2", engine.bleWanInternetStatus);

        JSONObject setup = new JSONObject().put("wifiName", "Kit").put("wifiPassword", "kit-password").put("username", "owner");
        // The setup data is keyed by the device address and maps it to the fields to apply.
        ASCommit apply = LedTest.waitFor(engine.applyBLESetupData(new JSONObject().put(BleRouter.address(), setup)));
        assertEquals(1, apply.result);
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        assertEquals("Kit", nvram.getString("wl0_ssid"));
        assertEquals("owner", nvram.getString("http_username"));
        assertEquals("1", nvram.getString("x_Setting"));
        // After applying, setupDeviceKey is the router's MAC from the shared state.
        assertEquals(ShadowDUTUtil.state().getString("macAddress"), engine.setupDeviceKey);
    }

    @Test
    public void withoutTheLinkTheWanStateIsNotRead() throws Exception {
        // With no link, the request finishes with result -1.
        assertEquals(-1, LedTest.waitFor(engine.requestBleWanStatus(null)).result);
    }
}
