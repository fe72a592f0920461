package com.teltario.aihome.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ClientBindingFragment;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.homepage.HomeDashboardTest;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ClientComparator;
import com.teltario.host.Phone;
import com.teltario.host.ShadowDUTUtil;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The clients through the devices tab: its client list, the offline clients cleaned, a client's page blocking it; their IP reservations from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTabTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void endTheApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
        // the sort chosen here is not the next test's
        ClientComparator.getInstance().setSortOrder(ClientComparator.defaultAscending, ClientComparator.defaultSortType);
    }

    /** Lets the router stand-in's threads answer and the main thread act on it, until done says so. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the screen got there", done.getAsBoolean());
    }

    /** The texts of a list's rows (each row's name_text). */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_text);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The devices tab, opened from its bottom tab. */
    public static View openDevicesTab(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.main_tab_devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = activity.getSupportFragmentManager().findFragmentById(R.id.flContentMain).getView();
        waitUntil(() -> names(tab.findViewById(R.id.main_device_list)).contains("Laptop"));
        return tab;
    }

    @Test
    public void theDevicesTabListsTheClientsAndCleansTheOfflineOnes() throws Exception {
        LedTest.signedIn();
        controller = HomeDashboardTest.startHome(0);
        MainActivity activity = controller.get();
        View tab = openDevicesTab(activity);

        List<String> online = names(tab.findViewById(R.id.main_device_list));
        assertTrue(online.toString(), online.containsAll(List.of("Laptop", "Phone", "Desktop")));
        // The offline section, opened by its toggle.
        RecyclerView offline = tab.findViewById(R.id.rv_offline);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.cl_offline).getVisibility());
        tab.findViewById(R.id.tv_toggle_offline).performClick();
        waitUntil(() -> names(offline).equals(List.of("Tablet")));

        // Edit, then finish: the clean dialog, whose "clear all" drops the selected offline clients.
        tab.findViewById(R.id.tv_offline_done).performClick();
        tab.findViewById(R.id.tv_offline_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OfflineCleanDialog");
        assertNotNull(dialog);
        assertEquals("Clear all", ((TextView) dialog.getView().findViewById(R.id.clear_all_button)).getText().toString());
        dialog.getView().findViewById(R.id.clear_all_button).performClick();
        // No offline client is left: the section goes.
        waitUntil(() -> tab.findViewById(R.id.cl_offline).getVisibility() == View.GONE);
        assertEquals(3, ShadowDUTUtil.state().getJSONArray("clients").length());
        for (int i = 0; i < ShadowDUTUtil.state().getJSONArray("clients").length(); i++) {
            assertTrue(ShadowDUTUtil.state().getJSONArray("clients").getJSONObject(i).getBoolean("online"));
        }
    }

    /** The toolbar's sort sheet, its choice (by name, ascending) applied: kept, and the list, read again, follows it. */
    @Test
    public void theSortSheetOrdersTheClientsByName() throws Exception {
        LedTest.signedIn();
        controller = HomeDashboardTest.startHome(0);
        MainActivity activity = controller.get();
        RecyclerView list = openDevicesTab(activity).findViewById(R.id.main_device_list);
        activity.findViewById(R.id.action_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = activity.getSupportFragmentManager().findFragmentByTag(DeviceSortingDialogFragment.class.getName()).getView();
        assertEquals(activity.getString(R.string.mainMenu_deviceSortMethod_1), ((TextView) sheet.findViewById(R.id.sort_by_name).findViewById(R.id.label_2)).getText().toString());
        sheet.findViewById(R.id.sort_by_name).performClick();
        sheet.findViewById(R.id.ascending_item).performClick();
        sheet.findViewById(R.id.apply_button).performClick();
        // The sheet closes on the engine's next screen update after the list has been read again.
        for (int i = 0; i < 250 && activity.getSupportFragmentManager().findFragmentByTag(DeviceSortingDialogFragment.class.getName()) != null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(DeviceSortingDialogFragment.class.getName()) == null);
        android.content.SharedPreferences prefs = activity.getSharedPreferences("MainActivity", android.content.Context.MODE_PRIVATE);
        assertEquals(ClientComparator.SORT_BY_NAME, prefs.getInt("client_sorting_type", 0));
        assertTrue(prefs.getBoolean("client_sorting_ascending", false));
        // The router lists the laptop first; by name, the desktop comes before it.
        waitUntil(() -> names(list).indexOf("Desktop") >= 0 && names(list).indexOf("Desktop") < names(list).indexOf("Laptop"));
    }

    /** The page of the client named name, opened from its row. */
    private static View openClient(MainActivity activity, String name) throws InterruptedException {
        RecyclerView list = openDevicesTab(activity).findViewById(R.id.main_device_list);
        list.getChildAt(names(list).indexOf(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("ClientDetailAimesh2Fragment").getView();
    }

    /**
     * A client renamed from its page; the router keeps the name under its MAC, and the page
     * shows it. From the same page: its safe browsing row, a mode saved, shows that mode.
     */
    @Test
    public void aClientsPageRenamesIt() throws Exception {
        LedTest.signedIn();
        controller = HomeDashboardTest.startHome(0);
        MainActivity activity = controller.get();
        View page = openClient(activity, "Laptop");
        page.findViewById(R.id.edit_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("edit_device_name_fragment_tag").getView();
        ((TextInputLayout) dialog.findViewById(R.id.text_field)).getEditText().setText("Study laptop");
        dialog.findViewById(R.id.ok).performClick();
        waitUntil(() -> ShadowDUTUtil.state().optJSONObject("nvram").optString("custom_clientlist").contains("Study laptop"));
        assertEquals("Study laptop", new JSONObject(ShadowDUTUtil.state().optJSONObject("nvram").optString("custom_clientlist"))
                .getJSONObject("02:00:5E:20:00:01").getString("name"));
        TextView name = page.findViewById(R.id.device_name_view);
        waitUntil(() -> "Study laptop".contentEquals(name.getText()));

        page.findViewById(R.id.view_6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View safe = activity.getSupportFragmentManager().findFragmentByTag(com.teltario.aihome.family.SafeBrowsingFragment.class.getName()).getView();
        ((RecyclerView) safe.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        ((Toolbar) safe.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        waitUntil(() -> ShadowDUTUtil.state().optJSONObject("nvram").optString("dnsfilter_rule").contains("02:00:5E:20:00:01"));
        TextView mode = page.findViewById(R.id.view_6).findViewById(R.id.label_2);
        waitUntil(() -> activity.getString(R.string.family_4pages_securesafety).contentEquals(mode.getText()));
        // Back, and the devices tab again: the list, read anew from the router, has the new name.
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.findViewById(R.id.main_tab_devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = activity.getSupportFragmentManager().findFragmentById(R.id.flContentMain).getView();
        waitUntil(() -> names(tab.findViewById(R.id.main_device_list)).containsAll(List.of("Study laptop", "Desktop")));
    }

    /** A client bound to a node from its page's router row, on the binding page's list. */
    @Test
    public void aClientsPageBindsItToANode() throws Exception {
        LedTest.signedIn();
        controller = HomeDashboardTest.startHome(0);
        MainActivity activity = controller.get();
        openClient(activity, "Laptop").findViewById(R.id.view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        RecyclerView nodes = page.findViewById(R.id.list);
        TextView message = nodes.getChildAt(0).findViewById(R.id.title);
        assertTrue(message.getText().toString().contains("02:00:5E:20:00:01"));
        // The last row: a node of the router, checked, then Bind.
        View node = nodes.getChildAt(nodes.getChildCount() - 1);
        String nodeName = ((TextView) node.findViewById(R.id.name)).getText().toString();
        String room = ((TextView) node.findViewById(R.id.location)).getText().toString();
        node.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_bind, 0);
        waitUntil(() -> ShadowDUTUtil.state().optJSONObject("nvram").optString("sta_binding_list").startsWith("<02:00:5E:20:00:01>"));
        assertTrue(nodeName, !nodeName.isEmpty());
        // bound: the binding page closes, back on the client's page
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ClientDetailAimesh2Fragment").isResumed()
                && !(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ClientBindingFragment));
        // back, and the client's page again: its router row names the node it is bound to
        activity.getOnBackPressedDispatcher().onBackPressed();
        TextView bound = openClient(activity, "Laptop").findViewById(R.id.view).findViewById(R.id.label_2);
        waitUntil(() -> bound.getText().toString().equals(nodeName + " (" + room + ")"));
    }

    /** A client without a limit shows the limiter off; a limit turned on from its page reaches the router as typed; the page, opened again, shows the router's limit. */
    @Test
    public void aClientsPageShowsItsBandwidthLimitAgain() throws Exception {
        LedTest.signedIn();
        controller = HomeDashboardTest.startHome(0);
        MainActivity activity = controller.get();
        View limiter = openClient(activity, "Laptop").findViewById(R.id.limite_bandwidth);
        Switch limit = limiter.findViewById(R.id.switch_control);
        waitUntil(limit::isEnabled);
        assertFalse(limit.isChecked());
        assertEquals(View.GONE, ((View) limiter.getParent()).findViewById(R.id.download_speed_view).getVisibility());
        limit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("edit_bandwidth_limiter_fragment_tag").getView();
        ((TextView) dialog.findViewById(R.id.download_edit_view)).setText("10");
        ((TextView) dialog.findViewById(R.id.upload_edit_view)).setText("5");
        dialog.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> ShadowDUTUtil.state().optJSONObject("nvram").optString("qos_bw_rulelist").contains("1>02:00:5E:20:00:01>"));
        String rules = ShadowDUTUtil.state().optJSONObject("nvram").optString("qos_bw_rulelist");
        String[] rule = rules.substring(rules.indexOf("1>02:00:5E:20:00:01>")).split(">");
        assertEquals("10240", rule[2]);   // download, as typed (10 Mbps)
        assertEquals("5120", rule[3]);    // upload
        // back, and the client's page again: its rows give the router's limits
        activity.getOnBackPressedDispatcher().onBackPressed();
        View page = openClient(activity, "Laptop");
        TextView download = page.findViewById(R.id.download_speed_view).findViewById(R.id.label_2);
        waitUntil(() -> (Float.parseFloat(rule[2]) / 1024 + " Mbps").replace(".0 ", " ").contentEquals(download.getText()));
        assertTrue(((Switch) page.findViewById(R.id.limite_bandwidth).findViewById(R.id.switch_control)).isChecked());
        assertEquals((Float.parseFloat(rule[3]) / 1024 + " Mbps").replace(".0 ", " "),
                ((TextView) page.findViewById(R.id.upload_speed_view).findViewById(R.id.label_2)).getText().toString());
    }

    /**
     * Settings, the LAN's IP reservation list: the laptop and the phone, picked from the
     * router's clients, get fixed addresses; a malformed address typed for the desktop is refused.
     * The router's static list holds the two, and so does the page's list, read back from it.
     */
    @Test
    public void theLanSettingsReserveAddressesForTwoClients() throws Exception {
        LedTest.signedIn();
        controller = HomeDashboardTest.startHome(0);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.main_tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_lan), activity.getString(R.string.dhcp_binding_list_title)).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view_ipbinding);
        reserve(activity, page, 0, "Laptop", "127.0.0.50");
        waitUntil(() -> list.getChildCount() == 1);
        reserve(activity, page, 0, "Phone", "127.0.0.51");
        waitUntil(() -> list.getChildCount() == 2);
        // Typed by hand (the add dialog's second choice): the desktop's MAC and a malformed address.
        View dialog = reserve(activity, page, 1, "02:00:5E:20:00:03", "127.0.0.300");
        assertEquals(activity.getString(R.string.check_ip), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals("<02:00:5E:20:00:01>127.0.0.50<02:00:5E:20:00:02>127.0.0.51",
                ShadowDUTUtil.state().getJSONObject("nvram").getString("dhcp_staticlist"));
        assertEquals("127.0.0.50 & 02:00:5E:20:00:01", ((TextView) list.getChildAt(1).findViewById(R.id.info)).getText().toString());
    }

    /** The reservation list's add, its choice (0: a client of the list, 1: a MAC typed), the client, the address, Next: the add dialog. */
    private static View reserve(MainActivity activity, View page, int choice, String client, String ip) {
        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("add_ipbinding_list_dialog_fragment_tag").getView();
        if (choice == 1) {
            ((TextView) dialog.findViewById(R.id.macAddressInput)).setText(client);
        } else {
            RecyclerView clients = dialog.findViewById(R.id.list);
            for (int i = 0; i < clients.getChildCount(); i++) {
                if (client.contentEquals(((TextView) clients.getChildAt(i).findViewById(R.id.title)).getText())) {
                    clients.getChildAt(i).performClick();
                }
            }
        }
        ((TextView) dialog.findViewById(R.id.ipAddressInput)).setText(ip);
        dialog.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void aClientsPageBlocksItsInternet() throws Exception {
        LedTest.signedIn();
        controller = HomeDashboardTest.startHome(0);
        MainActivity activity = controller.get();
        RecyclerView list = openDevicesTab(activity).findViewById(R.id.main_device_list);
        list.getChildAt(names(list).indexOf("Phone")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("ClientDetailAimesh2Fragment").getView();
        assertEquals("MAC | 02:00:5E:20:00:02", ((TextView) page.findViewById(R.id.mac_address_edit)).getText().toString());

        // The quick action that blocks its internet, confirmed: an all-day block rule on the router.
        ViewGroup actions = page.findViewById(R.id.quick_actions);
        String block = activity.getString(R.string.client_detail_aimesh2_text);
        View action = null;
        // The first with its text: the block action comes before the game actions, whose placeholder labels read alike.
        for (int i = 0; i < actions.getChildCount() && action == null; i++) {
            TextView text = actions.getChildAt(i).findViewById(R.id.text);
            if (text != null && block.contentEquals(text.getText())) {
                action = actions.getChildAt(i);
            }
        }
        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Phone.MAC.equals(ShadowDUTUtil.state().optJSONObject("nvram").optString("MULTIFILTER_MAC")));
        assertEquals("2", ShadowDUTUtil.state().optJSONObject("nvram").optString("MULTIFILTER_ENABLE"));
        // The page follows: the wait ends and the action now lifts the block.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        TextView label = action.findViewById(R.id.text);
        assertEquals(activity.getString(R.string.client_detail_aimesh2_text_2), label.getText().toString());
    }
}
