/*
 * Calls DUTUtil's own methods against the router state held by ShadowDUTUtil, reading the admin
 * name, password and LAN address from its nvram before each test. init and hostAddress must both
 * succeed before authorization. The tests check that a wrong password is refused, that the client
 * list needs a sign-in, and that a changed Wi-Fi name reads back.
 */
package com.valvibex.DUTUtil;

import static org.junit.Assert.assertEquals;

import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The router's jobs through DUTUtil's own Java methods, against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DUTUtilTest {
    /**
     * JUnit builds a new test object for each method, so each test gets its own DUTUtil.
     */
    private final DUTUtil dut = new DUTUtil();
    private String admin;
    private String password;

    @Before
    public void connect() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        admin = nvram.getString("http_username");
        password = nvram.getString("http_passwd");
        assertEquals(DUTUtil.DUT_RESULT_SUCCESS, dut.init(""));
        assertEquals(DUTUtil.DUT_RESULT_SUCCESS, dut.hostAddress(nvram.getString("lan_ipaddr"), 80, 0));
    }

    @Test
    public void signInRefusesAWrongPassword() {
        // Appending "x" makes the password certainly wrong; the correct one still succeeds right
        // after, so one failed attempt does not block later sign-ins.
        assertEquals(DUTUtil.DUT_RESULT_LOGIN_AUTH_AUTHFAIL, dut.authorization(admin, password + "x", ""));
        assertEquals(DUTUtil.DUT_RESULT_SUCCESS, dut.authorization(admin, password, ""));
    }

    @Test
    public void readsTheClientList() throws Exception {
        StringBuilder list = new StringBuilder();
        assertEquals(DUTUtil.DUT_RESULT_NOT_LOGGED, dut.RT_getAllClientList(list));
        dut.authorization(admin, password, "");
        // The builder is emptied so that only the signed-in call's output is parsed.
        list.setLength(0);
        assertEquals(DUTUtil.DUT_RESULT_SUCCESS, dut.RT_getAllClientList(list));
        assertEquals(4, new JSONObject(list.toString()).getJSONArray("clients").length());
    }

    @Test
    public void changesThe24GHzWiFiName() throws Exception {
        dut.authorization(admin, password, "");
        StringBuilder config = new StringBuilder();
        assertEquals(DUTUtil.DUT_RESULT_SUCCESS, dut.RT_getWirelessConfig(config));
        // The whole config read from the router is sent back with one key changed, so the other
        // settings keep their values.
        JSONObject wireless = new JSONObject(config.toString()).put("wl0_ssid", "Attic");
        assertEquals(DUTUtil.DUT_RESULT_SUCCESS, dut.RT_setWirelessConfig(wireless.toString()));

        StringBuilder readBack = new StringBuilder();
        assertEquals(DUTUtil.DUT_RESULT_SUCCESS, dut.RT_getWirelessConfig(readBack));
        assertEquals("Attic", new JSONObject(readBack.toString()).getString("wl0_ssid"));
    }
}
