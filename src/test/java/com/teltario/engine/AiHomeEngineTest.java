/*
 * Exercises the engine against the router state kept by ShadowDUTUtil. Each engine call returns an
 * ASCommit whose state is polled until it finishes. discovered() runs discovery and picks the
 * router by its MAC, and signedIn() then signs in with the credentials from the router's own
 * nvram. The tests build on these helpers to check discovery details, a refused then accepted
 * sign-in, the client list and a Wi-Fi name written and read back.
 */
package com.teltario.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltario.host.ShadowDUTUtil;
import com.valvibex.DUTUtil.DUTUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine core's jobs: AiHomeEngine → ASDevice → DUTUtil → the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AiHomeEngineTest {
    private final AiHomeEngine engine = AiHomeEngine.getInstance();
    private JSONObject router;

    @Before
    public void readTheRouter() throws Exception {
        // The router state is read before each test, so the expected values come from it rather
        // than from fixed text.
        router = ShadowDUTUtil.state();
    }

    /**
     * Polls every 10 ms for up to 500 rounds, about 5 seconds. State 2 means finished; otherwise
     * the assertion fails with "commit finished".
     */
    private static ASCommit done(ASCommit commit) throws InterruptedException {
        for (int i = 0; i < 500 && commit.state != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals("commit finished", 2, commit.state);
        return commit;
    }

    private ASDevice discovered() throws Exception {
        // A result of 1 means success, and -1 means failure, as the wrong-password test shows.
        assertEquals(1, done(engine.startDeviceDiscover()).result);
        for (ASDevice device : engine.deviceList) {
            // The MACs are compared ignoring case, so a difference in letter case alone still
            // matches.
            if (device.macAddress.equalsIgnoreCase(router.getString("macAddress"))) {
                return device;
            }
        }
        throw new AssertionError("the router was not discovered");
    }

    private ASDevice signedIn() throws Exception {
        ASDevice device = discovered();
        device.username = router.getJSONObject("nvram").getString("http_username");
        device.setPassword(router.getJSONObject("nvram").getString("http_passwd"));
        assertEquals(1, done(device.signIn()).result);
        return device;
    }

    @Test
    public void discoveryFindsTheRouterAtLoopback() throws Exception {
        ASDevice device = discovered();
        assertEquals("127.0.0.1", device.ipAddress);
        assertEquals(router.getString("model"), device.modelName);
        assertEquals(router.getString("firmwareVersion"), device.firmwareVersion);
    }

    @Test
    public void signInRefusesAWrongPassword() throws Exception {
        ASDevice device = discovered();
        device.username = router.getJSONObject("nvram").getString("http_username");
        device.setPassword("not-the-password");
        ASCommit refused = done(device.signIn());
        assertEquals(-1, refused.result);
        // The code tells an authentication failure apart from other sign-in failures.
        assertEquals(DUTUtil.DUT_RESULT_LOGIN_AUTH_AUTHFAIL, refused.code);
        assertEquals("Auth failed", device.connectionStatus);

        device.setPassword(router.getJSONObject("nvram").getString("http_passwd"));
        assertEquals(1, done(device.signIn()).result);
        assertEquals("Connected", device.connectionStatus);
        // The SignIn entry holds the second, successful commit, not the refused one.
        assertTrue(device.actionCommits.get(ASDevice.Action.SignIn).result == 1);
    }

    @Test
    public void readsTheClientListIntoTheDevice() throws Exception {
        ASDevice device = signedIn();
        assertEquals(1, done(device.requestClientList()).result);
        // The router state lists four clients; the first, "Laptop", is online.
        assertEquals(4, device.clientList.size());
        assertEquals("Laptop", device.clientList.get(0).deviceName);
        assertTrue(device.clientList.get(0).online);
    }

    @Test
    public void aWiFiNameIsWrittenAndReadBack() throws Exception {
        ASDevice device = signedIn();
        assertEquals(1, done(device.getWirelessConfig()).result);
        // Only wl0_ssid is changed on a copy of the read config, and the whole object is written
        // back.
        JSONObject config = new JSONObject(device.wirelessConfig).put("wl0_ssid", "Attic");
        assertEquals(1, done(device.setWirelessConfig(config)).result);

        // Clearing the list makes the entry checked below come from the second read, not the
        // first.
        device.wirelessList.clear();
        assertEquals(1, done(device.getWirelessConfig()).result);
        assertEquals("Attic", device.wirelessList.get(0).ssid);
        assertEquals("wl0", device.wirelessList.get(0).prefix);
    }
}
