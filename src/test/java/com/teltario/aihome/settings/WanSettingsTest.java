package com.teltario.aihome.settings;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static com.teltario.aihome.settings.WirelessSettingsTest.idleUntil;
import static com.teltario.aihome.settings.WirelessSettingsTest.nvram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.EditIGWiFiClientNameDialog;
import com.teltario.aihome.feature.PortForwardingSetupFragment;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;
import com.valvibex.DUTUtil.DUTUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The WAN and VPN settings pages as their sub-menus open them (SettingUtil.createFragmentByName,
 * AppUtil.showFragment): the WAN connection type and static IP, DNS and a port forwarding rule, the VPN client
 * list, Instant Guard's site-to-site share link; each change checked at the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WanSettingsTest {
    private ActivityController<? extends android.app.Activity> main;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void end() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The child of group whose view with id textId reads text. */
    static View child(ViewGroup group, int textId, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView view = group.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** The page a row of the settings tab's sub-menu opens: the tab's row menuTitle, then the menu's row title. */
    static View openFromMenu(FragmentActivity activity, String menu, String menuTitle, String title, String tag) throws InterruptedException {
        RecyclerView tab = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView().findViewById(R.id.container_item_list);
        SystemSettingsTest.row(tab, menuTitle).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(menu) != null, 2000);
        RecyclerView rows = activity.getSupportFragmentManager().findFragmentByTag(menu).getView().findViewById(R.id.container_item_list);
        SystemSettingsTest.row(rows, title).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The Dual WAN page from the settings tab's WAN menu: its title and the router's dual WAN state. */
    @Test
    public void showsTheDualWanPageFromTheWanMenu() throws Exception {
        signedIn();
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        View page = openFromMenu(activity, "WanFragment", activity.getString(R.string.setting_wan), activity.getString(R.string.dual_wan2), "DualWanFragment");
        assertEquals(activity.getString(R.string.dual_wan_title), ((Toolbar) page.findViewById(R.id.toolbar)).getTitle().toString());
        ViewGroup rows = page.findViewById(R.id.container);
        idleUntil(() -> child(rows, R.id.primary_text, activity.getString(R.string.dual_wan_text_0513)) != null, 5000);
        // wans_dualwan "wan none": dual WAN off.
        assertEquals(activity.getString(R.string.dual_wan_text_0514),
                ((TextView) child(rows, R.id.primary_text, activity.getString(R.string.dual_wan_text_0513)).findViewById(R.id.secondary_text)).getText().toString());
    }

    /** USB tethering turned on from its row of the WAN menu; the router takes it and the page tells what follows. */
    @Test
    public void turnsOnUsbTethering() throws Exception {
        signedIn();
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        View page = openFromMenu(activity, "WanFragment", activity.getString(R.string.setting_wan), activity.getString(R.string.usb_tethering), "UsbTetheringFragment");
        Switch tethering = page.findViewById(R.id.onoff);
        idleUntil(() -> tethering.hasOnClickListeners() && !tethering.isChecked(), 5000);
        tethering.performClick();
        idleUntil(() -> "1".equals(nvram().optString("usb_tethering_enable")) && tethering.isChecked(), 5000);
        assertTrue(tethering.isChecked());
        assertEquals(activity.getString(R.string.sign_out_account_message_1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Static IP picked on the WAN connection type page (the WAN menu's row), the auto WAN detection dialog confirmed, and filled in; the router takes it. */
    @Test
    public void setsAStaticWanAddress() throws Exception {
        // auto WAN detection on, the router's WAN port listed without a name: the page asks before static IP
        nvram().put("wans_cap_json", "{\"autowan_enable\":\"1\",\"ethernet_wan_list\":{\"wan\":{\"extra_settings\":{\"wan_ifname_x\":\"eth0\"}}}}");
        signedIn();
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        View page = openFromMenu(activity, "WanFragment", activity.getString(R.string.setting_wan), activity.getString(R.string.setting_wan_type), "WanConnectTypeFragment");
        RecyclerView types = page.findViewById(R.id.rv_connect_type);
        String staticIp = com.teltario.aihome.util.NetUtil.getWanTypeDisplayName(activity, "Static IP");
        types.scrollToPosition(2);
        idleUntil(() -> child(types, R.id.title, staticIp) != null && child(types, R.id.title, staticIp).hasOnClickListeners(), 5000);
        child(types, R.id.title, staticIp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog autoWan = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(autoWan.isShowing());
        autoWan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View view = form.getView();
        ((EditText) view.findViewById(R.id.ip_address_division).findViewById(R.id.et_text_field)).setText("192.0.2.30");
        ((EditText) view.findViewById(R.id.subnet_mask_division).findViewById(R.id.et_text_field)).setText("255.255.255.0");
        ((EditText) view.findViewById(R.id.gateway_division).findViewById(R.id.et_text_field)).setText("192.0.2.1");
        ((EditText) view.findViewById(R.id.dns_1_division).findViewById(R.id.et_text_field)).setText("192.0.2.53");
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item, 0);
        idleUntil(() -> "static".equals(nvram().optString("wan0_proto")), 5000);
        assertEquals("static", nvram().optString("wan0_proto"));
        assertEquals("192.0.2.30", nvram().optString("wan0_ipaddr"));
        assertEquals("192.0.2.1", nvram().optString("wan0_gateway"));
    }

    /** The WAN's primary DNS picked on the DNS page (its select page) and saved to the router. */
    @Test
    public void setsTheWanDns() throws Exception {
        waitFor(signedIn().queryFeatureStatus());
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_wan), activity.getString(R.string.setting_dns));
        ViewGroup panel = page.getView().findViewById(R.id.content_frame_layout);
        String primary = activity.getString(R.string.advance_dns_pdns_title);
        idleUntil(() -> child(panel, R.id.title, primary) != null, 5000);
        Switch manual = panel.findViewById(R.id.sw);
        if (!manual.isChecked()) {
            manual.performClick();
        }
        child(panel, R.id.title, primary).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment select = activity.getSupportFragmentManager().findFragmentByTag("com.teltario.aihome.feature.DnsSelectFragment");
        assertNotNull(select);
        ((EditText) select.getView().findViewById(R.id.dnsEntry)).setText("9.9.9.9");   // the address field (above the list)
        ((Toolbar) select.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panelAgain = page.getView().findViewById(R.id.content_frame_layout);
        assertEquals("9.9.9.9", ((TextView) child(panelAgain, R.id.title, primary).findViewById(R.id.value)).getText().toString());

        ((Toolbar) page.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        confirm();
        idleUntil(() -> "9.9.9.9".equals(nvram().optString("wan0_dns1_x")), 5000);
        assertEquals("9.9.9.9", nvram().optString("wan0_dns1_x"));
        assertEquals("0", nvram().optString("wan0_dnsenable_x"));
    }

    /** A port forwarding rule added from the port forwarding row (Add, set up manually) and saved to the router. */
    @Test
    public void addsAPortForwardingRule() throws Exception {
        waitFor(signedIn().queryFeatureStatus());
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_wan), activity.getString(R.string.preference_group_layout));
        ((Toolbar) page.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_port_forwarding_add, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment setup = activity.getSupportFragmentManager().findFragmentByTag(PortForwardingSetupFragment.class.getName());
        View form = setup.getView();
        ((TextInputLayout) form.findViewById(R.id.service_name_layout)).getEditText().setText("Web");
        ((TextInputLayout) form.findViewById(R.id.port_range_layout)).getEditText().setText("8080");
        ((TextInputLayout) form.findViewById(R.id.local_ip_layout)).getEditText().setText("127.0.0.11");
        ((TextInputLayout) form.findViewById(R.id.local_port_layout)).getEditText().setText("80");
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_send, 0);

        // set, service restart, read back: the setup page goes back to the port forwarding page
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(PortForwardingSetupFragment.class.getName()) == null, 10000);
        assertTrue(nvram().optString("vts_rulelist"), nvram().optString("vts_rulelist").contains("<Web>8080>127.0.0.11>80>0>"));
        assertTrue(page.isResumed());
        // The list shows the rule; its toggle opens the rule's details.
        RecyclerView rules = page.getView().findViewById(R.id.rcv_content);
        idleUntil(() -> child(rules, R.id.title, "Web") != null, 5000);
        View rule = child(rules, R.id.title, "Web");
        SystemSettingsTest.tapOnScreen(rule.findViewById(R.id.toggle));
        idleUntil(() -> child(rules, R.id.title, "Web").findViewById(R.id.expand).isShown(), 2000);
        assertTrue(child(rules, R.id.title, "Web").findViewById(R.id.expand).isShown());
        // its protocol by name (the router keeps the index)
        assertEquals(activity.getString(R.string.protocol_label) + " : " + activity.getResources().getStringArray(R.array.port_forwarding_rule_list_0008)[0],
                ((TextView) child(rules, R.id.title, "Web").findViewById(R.id.protocol)).getText().toString());
    }

    /** A VPN client added from the VPN client list's Add and turned on there; the router makes it the active one. */
    @Test
    public void addsAVpnClientAndTurnsItOn() throws Exception {
        ASDevice device = signedIn();
        waitFor(device.queryRCSupport());
        waitFor(device.queryFeatureStatus());
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.server_VPN), SettingUtil.getVpnClientTitle(activity, device));

        // Add: a PPTP client, saved; the list shows it.
        ((Toolbar) page.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add_item, 0);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("VpnClientAddFragment") != null, 2000);
        View form = activity.getSupportFragmentManager().findFragmentByTag("VpnClientAddFragment").getView();
        ((EditText) form.findViewById(R.id.vpn_description)).setText("Office");
        ((EditText) form.findViewById(R.id.vpn_server)).setText("192.0.2.77");
        ((EditText) form.findViewById(R.id.vpn_username)).setText("staff");
        ((EditText) form.findViewById(R.id.vpn_password)).setText("staff-pass");
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        idleUntil(() -> page.getView() != null && ((RecyclerView) page.getView().findViewById(R.id.vpn_list_recycler_view)).getChildCount() == 1, 5000);
        JSONObject added = ShadowDUTUtil.state().getJSONArray("vpnClients").getJSONObject(0);
        assertEquals(0, added.getInt("type"));
        assertEquals("192.0.2.77", added.getString("server"));
        RecyclerView list = page.getView().findViewById(R.id.vpn_list_recycler_view);
        assertEquals("Office", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // Turned on from the list: the router makes it the active one.
        SystemSettingsTest.tapOnScreen(list.getChildAt(0).findViewById(R.id.onoff));
        JSONObject client = ShadowDUTUtil.state().getJSONArray("vpnClients").getJSONObject(0);
        idleUntil(() -> client.optInt("active") == 1, 5000);
        assertEquals(1, client.optInt("active"));
    }

    /** The settings tab, once it has read the router's capabilities and settings (it lists the Instant Guard row then). */
    private FragmentActivity settingsTabWithInstantGuard() throws Exception {
        ASDevice device = signedIn();
        waitFor(device.queryRCSupport());
        waitFor(device.queryFeatureStatus());
        waitFor(device.querySettings());
        main = SystemSettingsTest.startOnTheSettingsTab();
        return (FragmentActivity) main.get();
    }

    /** Instant Guard's site-to-site row asks the router for its share link and opens the message with it. */
    @Test
    public void sharesTheInstantGuardLink() throws Exception {
        FragmentActivity activity = settingsTabWithInstantGuard();
        // The page as the settings tab opens its row (SettingsFragment: over the drawer layout of MainActivity).
        Fragment page = SettingUtil.createFragmentByName("InstantGuardWelcomeFragment");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.drawer_layout, page, "InstantGuardWelcomeFragment")
                .addToBackStack("InstantGuardWelcomeFragment").commit();
        shadowOf(Looper.getMainLooper()).idle();
        View row = null;
        for (View v : page.getView().getTouchables()) {
            TextView text = v.findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(activity.getString(R.string.tv1))) {
                row = v;
            }
        }
        assertNotNull(row);
        row.performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("IGVPNWiFiShareMessageEditFragment") != null, 5000);
        Fragment message = activity.getSupportFragmentManager().findFragmentByTag("IGVPNWiFiShareMessageEditFragment");
        assertNotNull(message);
        String link = ((TextView) message.getView().findViewById(R.id.link_text)).getText().toString();
        assertTrue(link, link.contains("igshare:"));
    }

    /**
     * Instant Guard from the settings row: its check turns the router's DDNS on (its dialog's OK), the
     * row again opens the install page (its Install button labelled), and its FAQ's DDoS row opens its page.
     */
    @Test
    public void opensInstantGuardFromTheSettingsRow() throws Exception {
        FragmentActivity activity = settingsTabWithInstantGuard();
        // Signed in without the launch flow, the privacy policy is asked first (unless an earlier test
        // agreed to it); agreed, the check goes on to DDNS.
        float ppVersion = AiHomeEngine.getInstance().appPpVersion;
        View agree = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_instant_guard)).requireView().findViewById(R.id.agree_button);
        if (agree != null) {
            agree.performClick();
        }
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("enable_ddns_config_fragment_tag") != null, 5000);
        Fragment ddns = activity.getSupportFragmentManager().findFragmentByTag("enable_ddns_config_fragment_tag");
        ddns.getView().findViewById(R.id.button_confirm).performClick();
        idleUntil(() -> ddns.getView() == null, 5000);
        assertEquals("1", nvram().optString("ddns_enable_x"));

        Fragment install = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_instant_guard));
        assertEquals("InstantGuardInstallFragment", install.getTag());
        assertEquals("Install", ((TextView) install.getView().findViewById(R.id.install_button)).getText().toString());
        ((Toolbar) install.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_faq, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View faq = activity.getSupportFragmentManager().findFragmentByTag("InstantGuardFaqFragment").getView();
        SystemSettingsTest.tapOnScreen(faq.findViewById(R.id.instant_guard_how_to_ddos));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        AiHomeEngine.getInstance().appPpVersion = ppVersion;
    }

    /** Instant Guard's saved routers page renames the client it was tapped on (Save on for a typed name), also after its dialog is re-created (a rotation). */
    @Test
    public void renamesTheChosenVpnWiFiClientAfterARotation() throws Exception {
        signedIn();
        JSONObject tablet = new JSONObject().put("index", "2").put("name", "Tablet").put("type", DUTUtil.VPNC_TYPE_WIREGUARD);
        ShadowDUTUtil.state().put("vpnClients", new JSONArray()
                .put(new JSONObject().put("index", "1").put("name", "Phone").put("type", DUTUtil.VPNC_TYPE_WIREGUARD)).put(tablet));
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        main = host;
        EditIGWiFiClientNameDialog.newInstance(1, 2, "Tablet").show(host.get().getSupportFragmentManager(), "add_router_profile_fragment_tag");
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        Fragment dialog = host.get().getSupportFragmentManager().findFragmentByTag("add_router_profile_fragment_tag");
        ((EditText) dialog.requireView().findViewById(R.id.name_edit)).setText("Kid tablet");
        assertTrue(dialog.requireView().findViewById(R.id.save_button).isEnabled());
        dialog.requireView().findViewById(R.id.save_button).performClick();
        idleUntil(() -> tablet.optString("name").equals("Kid tablet"), 5000);
        assertEquals("Kid tablet", tablet.optString("name"));
    }
}
