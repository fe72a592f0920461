package com.teltario.aihome.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltario.aihome.device.led.LedTest;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.host.Phone;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The clients: offline clients cleaned, a client bound to a node and blocked, on the router. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    /** Each test starts from the router stand-in's file state and leaves it so. */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @Test
    public void offlineClientsAreCleanedAndAClientIsBoundAndBlocked() throws Exception {
        ASDevice device = LedTest.signedIn();
        assertEquals(1, LedTest.waitFor(device.requestClientList()).result);
        assertEquals(4, device.clientList.size());

        // The offline tablet leaves the router's list.
        assertEquals(1, LedTest.waitFor(device.clearOfflineClients(new JSONObject())).result);
        assertEquals(3, ShadowDUTUtil.state().getJSONArray("clients").length());
        for (ASClient client : device.clientList) {
            assertTrue(client.online);
        }

        // The phone keeps to the living-room node, then lets go.
        String phone = Phone.MAC;
        String node = ShadowDUTUtil.state().getJSONArray("meshNodes").getJSONObject(0).getString("mac");
        JSONObject bind = new JSONObject().put("CMD", 1).put("CLIENT_MAC", phone)
                .put("TARGET_PAP_OBJECT", new JSONObject().put("MAC", node));
        assertEquals(1, LedTest.waitFor(device.applyClientBinding(bind)).result);
        assertEquals("<" + phone + ">" + node, ShadowDUTUtil.state().getJSONObject("nvram").getString("sta_binding_list"));
        LedTest.waitFor(device.setClientBinding(new JSONObject().put("CMD", 2).put("CLIENT_MAC", phone)));
        assertFalse(device.clientBindings.containsKey(phone));

        // Its internet is blocked (an all-day block rule), then the rule is deleted.
        JSONObject block = new JSONObject().put(phone, new JSONObject().put("name", phone).put("enable", "2").put("daytime", "<"));
        assertEquals(1, LedTest.waitFor(device.setClientSchedules(block)).result);
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        assertEquals(phone, nvram.getString("MULTIFILTER_MAC"));
        assertEquals("2", nvram.getString("MULTIFILTER_ENABLE"));
        LedTest.waitFor(device.setClientSchedules(new JSONObject().put(phone, new JSONObject().put("name", phone).put("command", "delete"))));
        assertEquals("", ShadowDUTUtil.state().getJSONObject("nvram").getString("MULTIFILTER_MAC"));
    }
}
