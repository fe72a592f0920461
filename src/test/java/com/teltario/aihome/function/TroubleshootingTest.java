package com.teltario.aihome.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.teltario.aihome.device.led.LedTest;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 51: a router that shows a fault (WAN down, the wrong setting) and its fix. */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootingTest {

    /** Each test starts from the router stand-in's file state and leaves it so. */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    private static void idleUntil(ASCommit commit) throws InterruptedException {
        LedTest.waitFor(commit);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownWanIsFoundAndBroughtBackUp() throws Exception {
        ShadowDUTUtil.state().getJSONObject("nvram").put("wan0_enable", "0");
        ASDevice device = LedTest.signedIn();
        assertEquals(1, LedTest.waitFor(device.getBlockAllDevicesStatus()).result);

        device.actionCommits.remove(ASDevice.Action.GetWanUpDown);
        List<Boolean> results = new ArrayList<>();
        FuncBlockAllDevices func = new FuncBlockAllDevices(RuntimeEnvironment.getApplication());
        func.setCallBack(results::add);
        idleUntil(device.actionCommits.get(ASDevice.Action.GetWanUpDown));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.contains(true));
        assertTrue(func.isWanAbnormal());

        func.setBlockEnabled(false);
        LedTest.waitFor(device.applySettings());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ShadowDUTUtil.state().getJSONObject("nvram").getString("wan0_enable"));
        assertFalse(func.isWanAbnormal());
        func.onDestroy();
    }

    @Test
    public void theWrongSettingIsPutBack() throws Exception {
        ShadowDUTUtil.state().getJSONObject("nvram").put("oom_fix_needed", "1");
        ASDevice device = LedTest.signedIn();
        LedTest.waitFor(device.requestFixOomIssueState());
        assertEquals(1, device.showFixOomIssueUI);
        assertEquals(1, LedTest.waitFor(device.fixOomIssue(null)).result);
        assertEquals("0", ShadowDUTUtil.state().getJSONObject("nvram").getString("oom_fix_needed"));
        assertTrue(device.runFixOomIssue >= 100);

        // The LAN IP conflict the router reports, and its fix.
        ShadowDUTUtil.state().getJSONObject("nvram").put("lan_ip_conflict", "1");
        LedTest.waitFor(device.requestTroubleshootingState());
        assertEquals("1", device.ipConflictState);
        assertTrue(device.fixLanIPConflict(new ASCommit()));
        assertEquals("0", device.ipConflictState);
    }
}
