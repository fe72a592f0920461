/*
 * Exercises the cloud account calls of the AppGlobalNatnlInstance singleton and AAEWebAPI against
 * a CloudServer started before each test, whose accountName and accountPassword form the valid
 * pair. Each call fills a HashMap passed to it and returns 0 on success or 1 for a refused
 * password. The bound-router test chains the calls: token and refresh token from the password,
 * then cusid and a refresh ticket from registerUser, then a user ticket from queryDmTicket, then a
 * device login for the router, then the app's own login, whose device ticket lets listProfile list
 * the router.
 */
package com.teltario.natnl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltario.host.CloudServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud account calls (AppGlobalNatnlInstance, AAEWebAPI, ParseFunction) against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {
    private CloudServer cloud;
    private final AppGlobalNatnlInstance natnl = AppGlobalNatnlInstance.getInstance();

    @Before
    public void startCloud() throws Exception {
        // A new server is started for every test, so no test depends on another's sign-ins.
        cloud = CloudServer.start();
    }

    @Test
    public void accountPasswordSignsIn() {
        HashMap<String, String> token = new HashMap<>();
        // On success the map holds userid and token, which the user info query takes next.
        assertEquals(0, natnl.acquireAsusNwToken(cloud.accountName, cloud.accountPassword, token));

        HashMap<String, String> user = new HashMap<>();
        assertEquals(0, natnl.queryAsusUserInfo(token.get("userid"), token.get("token"), user));
        assertEquals("Cloud User", user.get("nickname"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        HashMap<String, String> token = new HashMap<>();
        assertEquals(1, natnl.acquireAsusNwToken(cloud.accountName, cloud.accountPassword + "x", token));
        assertNull(token.get("token"));
    }

    @Test
    public void signedInAccountListsTheRouterBoundToIt() {
        // This MAC is read back through getFormattedWifiMac when the user ticket is requested.
        natnl.setWifiMac("02:11:22:33:44:55");
        HashMap<String, String> token = new HashMap<>();
        natnl.acquireAsusNwToken(cloud.accountName, cloud.accountPassword, token);

        // The app exchanges its sign-in for the DM account and a user ticket.
        HashMap<String, String> dm = new HashMap<>();
        assertEquals(0, natnl.registerUser("com.teltario.aihome", NatnlConfig.providerAsus,
                token.get("token"), token.get("refresh_token"), dm));
        String cusId = dm.get("cusid");
        HashMap<String, String> ticket = new HashMap<>();
        assertEquals(0, natnl.queryDmTicket(cusId, "", dm.get("userrefreshticket"), natnl.getFormattedWifiMac(), ticket));
        String userTicket = ticket.get("userticket");
        // The expiry time is in seconds, so it is compared with the current time in milliseconds
        // divided by 1000.
        assertTrue(Long.parseLong(ticket.get("userticketexpiretime")) > System.currentTimeMillis() / 1000);

        // The router, given the account's tickets, logs in under its own name and so binds itself.
        String routerMac = NatnlHelper.md5("04:D9:F5:00:00:01");
        // The router's id is the md5 of its MAC, and listProfile reports it with a "D" in front.
        assertEquals(0, AAEWebAPI.loginDevice(natnl.getServiceArea(), "", "", cusId, userTicket,
                routerMac, "ASUS-Router", "router", "0001", "1", new HashMap<>()));

        HashMap<String, String> login = new HashMap<>();
        assertEquals(0, natnl.login("", "", cusId, userTicket, login));
        ArrayList<HashMap<String, String>> devices = new ArrayList<>();
        // listProfile needs the deviceticket from the app's login as well as the cusid and user
        // ticket.
        assertEquals(0, AAEWebAPI.listProfile(natnl.getServiceArea(), cusId, userTicket, login.get("deviceticket"), devices));
        assertEquals(1, devices.size());
        assertEquals("D" + routerMac, devices.get(0).get("deviceid"));
        assertEquals("2", devices.get(0).get("devicestatus"));
    }
}
