/*
 * Drives the AiHomeEngine singleton through discovery, sign-in, an account change and a reboot
 * against the ShadowDUTUtil router state, which is reset before each test. Every engine call
 * returns an ASCommit that finishes later, so each one is passed through done, which blocks until
 * the commit finishes; each step therefore sees the result of the step before it. The signIn
 * helper discovers devices again each time and uses the first one listed, so a later sign-in in
 * the same test uses the current account on the router.
 */
package com.teltario.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router sign-in rules the launch pages rest on: the forced login change and the reboot step. */
@RunWith(RobolectricTestRunner.class)
public class RouterSignInRulesTest {
    private final AiHomeEngine engine = AiHomeEngine.getInstance();

    @Before
    public void freshRouter() {
        // a shadow named in robolectric.properties keeps its static state from test class to class
        ShadowDUTUtil.reset();
    }

    /**
     * Polls up to 500 times at 10 ms each (about 5 seconds) for state 2, which the assertion
     * treats as finished. A commit that never finishes fails the test, and the commit is returned
     * so callers can read its result.
     */
    private static ASCommit done(ASCommit commit) throws InterruptedException {
        for (int i = 0; i < 500 && commit.state != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals("commit finished", 2, commit.state);
        return commit;
    }

    /**
     * Discovery must report result 1 before deviceList is read. A rejected login still returns the
     * device, so tests can check a connectionStatus of "Auth failed".
     */
    private ASDevice signIn(String user, String password) throws Exception {
        assertEquals(1, done(engine.startDeviceDiscover()).result);
        ASDevice device = engine.deviceList.get(0);
        device.resetStatus();
        device.username = user;
        device.setPassword(password);
        done(device.signIn());
        return device;
    }

    @Test
    public void aFactoryLoginMustBeChangedAndOnlyTheNewAccountSignsIn() throws Exception {
        // Setting http_passwd to "admin" makes admin/admin a valid pair, and isDefaultLogin then
        // reports it as the default login.
        ShadowDUTUtil.state().getJSONObject("nvram").put("http_passwd", "admin");
        ASDevice device = signIn("admin", "admin");
        assertEquals("Connected", device.connectionStatus);
        assertTrue(device.isDefaultLogin());

        // The new name and password are passed as one JSON object; once the commit returns 1, the
        // old pair is refused at the next sign-in.
        ASCommit change = done(device.setAccount(new JSONObject().put("username", "owner").put("password", "New-Pass-2")));
        assertEquals(1, change.result);
        assertFalse(device.isDefaultLogin());

        assertEquals("Auth failed", signIn("admin", "admin").connectionStatus);
        assertEquals("Connected", signIn("owner", "New-Pass-2").connectionStatus);
    }

    @Test
    public void aRebootEndsTheSessionUntilTheAppSignsInAgain() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        ASDevice device = signIn(nvram.getString("http_username"), nvram.getString("http_passwd"));
        // The null is cast to JSONObject to select that overload of reboot.
        assertEquals(1, done(device.reboot((JSONObject) null)).result);

        // Right after the reboot, a client list request gives -1; it gives 1 again only after
        // reconnect succeeds.
        assertEquals(-1, done(device.requestClientList()).result);
        assertEquals(1, done(device.reconnect()).result);
        assertEquals(1, done(device.requestClientList()).result);
    }
}
