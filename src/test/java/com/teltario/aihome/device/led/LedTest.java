package com.teltario.aihome.device.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltario.aihome.viewmodel.LedScheduleViewModel;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A node's LED and night mode and the LED schedule, on the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LedTest {

    /** Each test starts from the router stand-in's file state and leaves it so. */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    public static ASDevice signedIn() throws Exception {
        return signedIn(ShadowDUTUtil.state());
    }

    /** Signed in to the given router of the state (it, or one of its "routers"), as the current router. */
    public static ASDevice signedIn(JSONObject router) throws Exception {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        waitFor(engine.startDeviceDiscover());
        ASDevice device = engine.getOrCreateDevice(router.getString("macAddress"));
        // the engine outlives a test: the session starts afresh, as after a new start
        device.resetStatus();
        device.username = router.getJSONObject("nvram").getString("http_username");
        device.setPassword(router.getJSONObject("nvram").getString("http_passwd"));
        assertEquals(1, waitFor(device.signIn()).result);
        engine.currentDevice = device;
        return device;
    }

    public static ASCommit waitFor(ASCommit commit) throws InterruptedException {
        for (int i = 0; i < 500 && commit.state != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals("commit finished", 2, commit.state);
        return commit;
    }

    private static JSONObject node(String mac) throws Exception {
        for (int i = 0; i < ShadowDUTUtil.state().getJSONArray("meshNodes").length(); i++) {
            JSONObject node = ShadowDUTUtil.state().getJSONArray("meshNodes").getJSONObject(i);
            if (node.getString("mac").equalsIgnoreCase(mac)) {
                return node;
            }
        }
        throw new AssertionError(mac);
    }

    @Test
    public void switchesTheLedsNightModeAndSchedule() throws Exception {
        ASDevice master = signedIn();
        assertTrue(master.getLedStatus(new ASCommit()));
        assertEquals(2, master.nodeList.size());

        // The node's LED, as the LED page switches it: the factory's strategy for that node.
        ASDevice node = master.nodeList.get(0);
        LedDevice nodeLed = new LedDeviceFactory(master, node, false).createLedDevice();
        assertTrue(nodeLed instanceof GeneralRE);
        nodeLed.bind(master, node);
        assertTrue(nodeLed.isOn());
        ASCommit off = new ASCommit();
        assertTrue(nodeLed.applyLed(off, false));
        assertEquals(1, off.result);
        assertEquals(0, node(node.macAddress).getInt("led_onoff"));
        assertFalse(nodeLed.isOn());

        // The router's own LED and night mode.
        SystemLedCtrl systemLed = new SystemLedCtrl();
        systemLed.bind(master, master);
        assertTrue(systemLed.applyLed(new ASCommit(), false));
        assertEquals("0", ShadowDUTUtil.state().getJSONObject("nvram").getString("led_onoff"));
        SystemNightModeCtrl night = new SystemNightModeCtrl();
        night.bind(master, master);
        assertTrue(night.applyLed(new ASCommit(), true));
        assertEquals("1", ShadowDUTUtil.state().getJSONObject("nvram").getString("night_mode"));
        assertTrue(night.isOn());

        // The LED-off schedule page sends its rules and reads them back.
        LedScheduleViewModel schedule = new LedScheduleViewModel();
        schedule.referenceASDevice(master);
        schedule.submitLedAutoMode(true, "W03E21000700");
        for (int i = 0; i < 500 && schedule.getResultLiveData().getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, schedule.getResultLiveData().getValue());
        assertEquals("W03E21000700", ShadowDUTUtil.state().getJSONObject("nvram").getString("led_sched"));
        assertTrue(master.ledSchedEnabled);
        assertEquals("W03E21000700", master.ledSchedOffTime);
    }

    @Test
    public void theFactoryPicksTheStrategyByCapabilityBits() {
        ASDevice master = new ASDevice();
        ASDevice node = new ASDevice();
        master.nodeList.add(node);
        master.ledCtrlCapSupport = 64 | 4;
        node.ledSupport = 4;
        // The master alone decides for itself; a node needs the bit on both sides.
        assertTrue(new LedDeviceFactory(master, master, false).createLedDevice() instanceof CentralLedDevice);
        assertTrue(new LedDeviceFactory(master, node, false).createLedDevice() instanceof GeneralRE);
        node.ledSupport = 64 | 4;
        LedDeviceFactory blocked = new LedDeviceFactory(master, node, false);
        blocked.setBlocked(true);
        assertNull(blocked.createLedDevice());
        // No shared bit: the fallback by product family, unless the others are skipped.
        master.ledCtrlCapSupport = 0;
        node.ledSupport = 0;
        node.type = "BLUECAVE";
        assertTrue(new LedDeviceFactory(master, node, false).createLedDevice() instanceof BlueCaveRe);
        assertNull(new LedDeviceFactory(master, node, true).createLedDevice());

        // Night mode counts only the linked nodes.
        master.nightModeCtrlSupport = true;
        node.nightModeOn = 1;
        assertFalse(LedUtil.anyActiveInGroup(master));
        node.reNightModeSupport = true;
        assertTrue(LedUtil.anyActiveInGroup(master));
        assertTrue(LedUtil.isOnlyActiveInGroup(master));
        // Switching a user-defined LED off sends enabled 1 with color 101 and behavior 300.
        JSONObject off = LedUtil.buildUserDefinitionJson(false);
        assertEquals(1, off.optInt("ledUserDefinitionEnabled"));
        assertEquals("101", off.optString("ledUserDefinitionColor"));
        assertEquals("300", off.optString("ledUserDefinitionBehavior"));
    }
}
