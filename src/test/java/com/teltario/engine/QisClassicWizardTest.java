package com.teltario.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltario.host.ShadowDUTUtil;
import com.valvibex.DUTUtil.DUTUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The classic AiWizard's steps on a router fresh from the factory: sign in with the factory
 * account, the WAN type the router detects, then PPPoE, Wi-Fi name and key, the new admin account
 * and the end of the setup, each changing the router.
 */
@RunWith(RobolectricTestRunner.class)
public class QisClassicWizardTest {

    @Test
    public void aFactoryRouterIsSetUpWithPPPoEWiFiAndANewAdminAccount() throws Exception {
        ShadowDUTUtil.reset();
        ShadowDUTUtil.factoryDefault();
        AiWizardEngine wizard = AiWizardEngine.getInstance();
        wizard.reset();
        AiWizardScanResult found = new AiWizardScanResult();
        found.dutInfo = AiWizardEngine.Global.defaultRouterInfo;
        assertTrue(wizard.init(RuntimeEnvironment.getApplication(), found));
        wizard.gatewayIp = "127.0.0.1";
        wizard.dutUtil = new DUTUtil();
        wizard.dutUtil.init("");

        assertTrue("signs in with the factory account", wizard.signIn());
        assertEquals("PPPoE", wizard.wanTypeName);
        assertEquals(1, wizard.loginState);

        wizard.selectedWanType = "PPPoE";
        wizard.pppoeUser = "isp-user";
        wizard.pppoePassword = "isp-pass";
        assertTrue(wizard.setWanType());
        AiWizardWireless band2g = (AiWizardWireless) wizard.wirelessSettings.get(0);
        band2g.ssid = "Family";
        band2g.wpaPsk = "family-key-1";
        assertTrue(wizard.setWifiSettings());
        wizard.adminLoginName = "owner";
        wizard.adminLoginPassword = "Owner-Pass-9";
        assertTrue(wizard.setLoginAccount());
        assertTrue(wizard.enableXSetting());

        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        assertEquals("pppoe", nvram.getString("wan0_proto"));
        assertEquals("isp-user", nvram.getString("wan0_pppoe_username"));
        assertEquals("Family", nvram.getString("wl0_ssid"));
        assertEquals("psk2", nvram.getString("wl0_auth_mode_x"));
        assertEquals("family-key-1", nvram.getString("wl0_wpa_psk"));
        assertEquals("owner", nvram.getString("http_username"));
        assertEquals("1", nvram.getString("x_Setting"));
        // the factory account no longer signs in
        assertFalse(wizard.signIn());
    }
}
