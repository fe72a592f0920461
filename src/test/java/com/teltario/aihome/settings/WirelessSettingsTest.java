package com.teltario.aihome.settings;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.feature.ShareWifiToFamilyFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The Wi-Fi settings pages as the Wi-Fi sub-menu opens them (SettingUtil.createFragmentByName):
 * the Wi-Fi name and password (FeatureWirelessFragment), share Wi-Fi, the Wi-Fi
 * schedule and the MAC filter; each change checked at the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WirelessSettingsTest {
    private ActivityController<BaseActivity> controller;
    private ActivityController<? extends android.app.Activity> main;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void end() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
        // developer mode (for the Wi-Fi schedule) lives on in the engine: off again for the next test
        AiHomeEngine.getInstance().betaMode = false;
        AiHomeEngine.getInstance().accountReady = false;
    }

    /** Runs the main looper until done (commits answer on the device's worker) or the time is up. */
    static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static JSONObject nvram() {
        return ShadowDUTUtil.state().optJSONObject("nvram");
    }

    /** The page SettingUtil makes for a settings row's key, shown as the sub-menu shows it (AppUtil.showFragment). */
    static Fragment open(ActivityController<BaseActivity> controller, String key) {
        Fragment page = SettingUtil.createFragmentByName(key);
        assertNotNull(key, page);
        AppUtil.showFragment(controller.get(), page);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** An activity with the frames the settings pages open their pages in (as in MainActivity). */
    static ActivityController<BaseActivity> host() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        FrameLayout root = new FrameLayout(controller.get());
        for (int id : new int[] {R.id.frame_main_content, R.id.main_content, R.id.container, R.id.fragment_container}) {
            FrameLayout frame = new FrameLayout(controller.get());
            frame.setId(id);
            root.addView(frame);
        }
        controller.get().setContentView(root);
        return controller;
    }

    /** The row of the page's container whose title (item_content) reads title. */
    static View row(ViewGroup container, String title) {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView name = container.getChildAt(i).findViewById(R.id.item_content);
            if (name != null && name.getText().toString().equals(title)) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    static DialogFragment dialog(FragmentActivity activity, String tag) throws InterruptedException {
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void renamesTheWifiAndRefusesAShortKey() throws Exception {
        signedIn();
        controller = host();
        FragmentActivity activity = controller.get();
        Fragment page = open(controller, "FeatureWirelessFragment");
        ViewGroup container = page.getView().findViewById(R.id.container);
        String nameTitle = activity.getString(R.string.wireless_network_name);
        idleUntil(() -> row(container, nameTitle) != null, 5000);
        View name = row(container, nameTitle);
        assertEquals("Home-2G", ((TextView) name.findViewById(R.id.value)).getText().toString());

        // The name: typed into the edit dialog, OK.
        name.performClick();
        DialogFragment edit = dialog(activity, "NetworkEditDlg");
        ((EditText) edit.getView().findViewById(R.id.extt)).setText("Attic-2G");
        edit.getView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Attic-2G", ((TextView) row(container, nameTitle).findViewById(R.id.value)).getText().toString());

        // A 5-character key is refused by the app's rule: the row keeps the old key.
        View password = row(container, activity.getString(R.string.wireless_passwrod_title));
        password.findViewById(R.id.show_password).performClick();
        DialogFragment key = dialog(activity, "NetworkEditDlg");
        ((EditText) key.getView().findViewById(R.id.password_edit_text)).setText("short");
        key.getView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("home-wifi-key", ((TextView) row(container, activity.getString(R.string.wireless_passwrod_title))
                .findViewById(R.id.value)).getText().toString());

        // Save and confirm: the router takes the new name.
        Toolbar toolbar = page.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_save_settings, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Attic-2G".equals(nvram().optString("wl0_ssid")), 5000);
        assertEquals("Attic-2G", nvram().optString("wl0_ssid"));
        assertEquals("home-wifi-key", nvram().optString("wl0_wpa_psk"));
        assertEquals("Home-5G", nvram().optString("wl1_ssid"));
    }

    /** The family network shared from the share page of the settings tab's Wi-Fi menu (the second router: no SDN): the router's name and key, copied. */
    @Test
    public void sharesTheFamilyNetworkFromTheWifiMenu() throws Exception {
        signedIn(ShadowDUTUtil.state().getJSONArray("routers").getJSONObject(0));
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        View share = WanSettingsTest.openFromMenu(activity, "WifiFragment", activity.getString(R.string.setting_wifi),
                activity.getString(R.string.setting_share_wifi), "FeatureShareWifiFragment");
        WanSettingsTest.child(share.findViewById(R.id.content_frame_layout), R.id.text, activity.getString(R.string.family_network_zone_dlg_title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getSupportFragmentManager().findFragmentByTag(ShareWifiToFamilyFragment.class.getName()).getView();
        assertEquals(activity.getString(R.string.share_wifi_to_family_title), ((Toolbar) view.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Study-2G", ((TextView) view.findViewById(R.id.ssid)).getText().toString());
        view.findViewById(R.id.button_copy_to_clipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("Study-2G"));
    }

    /** A guest network shared from the share page: picked by band, then its name, key and QR code, sent as text. */
    @Test
    public void sharesAGuestNetworkAsQrCodeAndText() throws Exception {
        FragmentActivity activity = pickGuestNetworkOn24GHz();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // its guest network
        shadowOf(Looper.getMainLooper()).idle();

        Fragment share = activity.getSupportFragmentManager().findFragmentByTag("ShareWifiToFriendFragment");
        assertNotNull(share);
        View view = share.getView();
        assertEquals("Study-Guest", ((TextView) view.findViewById(R.id.ssid)).getText().toString());
        assertEquals("guest-key-01", ((TextView) view.findViewById(R.id.password)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.qr_code)).getDrawable());
        view.findViewById(R.id.button_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Study-Guest\nWi-Fi Password\nguest-key-01"));
    }

    /**
     * Share Wi-Fi's "create new": a new guest network on the 2.4 GHz band (its free slot 2), for a set time; the
     * router takes a new key, and the share page that opens shows it.
     */
    @Test
    public void sharesANewGuestNetworkWithANewKey() throws Exception {
        study().put("wl0.2_wpa_psk", "old-guest-key");
        FragmentActivity activity = pickGuestNetworkOn24GHz();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.asus_aihome_guest_wireless_create_new), picker.getListView().getAdapter().getItem(1));
        shadowOf(picker).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_done).performClick();   // 3 hours

        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareWifiToFriendFragment") != null, 10000);
        String key = study().optString("wl0.2_wpa_psk");
        assertEquals("1", study().optString("wl0.2_bss_enabled"));
        assertFalse(key.isEmpty() || key.equals("old-guest-key"));
        // 12 random letters and digits, not two lower-case words from a short list
        assertTrue(key, key.matches("[A-Za-z0-9]{12}") && !key.matches("[a-z]+"));
        View view = activity.getSupportFragmentManager().findFragmentByTag("ShareWifiToFriendFragment").getView();
        assertEquals("Study-Guest-2", ((TextView) view.findViewById(R.id.ssid)).getText().toString());
        assertEquals(key, ((TextView) view.findViewById(R.id.password)).getText().toString());
    }

    /** The second router's settings (a router with guest networks, not SDN). */
    private static JSONObject study() throws Exception {
        return ShadowDUTUtil.state().getJSONArray("routers").getJSONObject(0).getJSONObject("nvram");
    }

    /**
     * The share page of the second router (its 2.4 GHz guest network 1 on, the phone on Wi-Fi), its guest
     * row, the 2.4 GHz band: the network picker shows.
     */
    private FragmentActivity pickGuestNetworkOn24GHz() throws Exception {
        ASDevice device = signedIn(ShadowDUTUtil.state().getJSONArray("routers").getJSONObject(0));
        // The sign-in has read the router's Wi-Fi, the settings tab its capabilities; the phone is on Wi-Fi.
        waitFor(device.queryRCSupport());
        waitFor(device.getWirelessConfig());
        controller = host();
        FragmentActivity activity = controller.get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Fragment page = open(controller, "FeatureShareWifiFragment");

        ViewGroup rows = page.getView().findViewById(R.id.content_frame_layout);
        View guestRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(activity.getString(R.string.guest_wifi_click))) {
                guestRow = rows.getChildAt(i);
            }
        }
        assertNotNull(guestRow);
        guestRow.performClick();
        AlertDialog bands = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2.4 GHz", bands.getListView().getAdapter().getItem(0));
        shadowOf(bands).clickOnItem(0);   // the 2.4 GHz band
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * In developer mode (the drawer's settings, the vendor row tapped 20 times) the settings
     * tab's Wi-Fi list has the schedule row; its page reads the router's schedule, and switching it
     * on saves it to the router.
     */
    @Test
    public void turnsTheWifiScheduleOn() throws Exception {
        // The sign-in has read the router's Wi-Fi (its bands name the schedule's entries).
        waitFor(signedIn().getWirelessConfig());
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        activity.findViewById(R.id.drawer_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View about = activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        for (int i = 0; i < 20; i++) {
            about.findViewById(R.id.layout_vendor_setting).performClick();
        }
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_wifi),
                activity.getString(R.string.setting_wireless_schedule));
        View root = page.getView();
        idleUntil(() -> root.findViewById(R.id.last_update_view).getVisibility() == View.VISIBLE, 5000);
        Switch enable = root.findViewById(R.id.enable_switch_2).findViewById(R.id.switch_dhcp_enable);
        assertFalse(enable.isChecked());
        enable.performClick();
        idleUntil(() -> nvram().optString("wl_sched_json").contains("\"wl_timesched\":\"1\""), 5000);
        JSONObject schedules = new JSONObject(nvram().optString("wl_sched_json"));
        assertTrue(schedules.length() > 0);
        assertEquals("1", schedules.getJSONObject(schedules.keys().next()).getString("wl_timesched"));
        idleUntil(() -> WirelessScheduleData.scheduleEnabled, 5000);
        assertTrue(enable.isChecked());

        // Monday's card opens the add page; its start row's picker takes noon, and done saves it.
        ((ViewGroup) root.findViewById(R.id.bottom_layout)).getChildAt(1).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("WirelessScheduleAddFragment") != null, 2000);
        Fragment add = activity.getSupportFragmentManager().findFragmentByTag("WirelessScheduleAddFragment");
        SystemSettingsTest.tapOnScreen(add.getView().findViewById(R.id.start_time));
        DialogFragment picker = dialog(activity, "timePicker");
        picker.requireDialog().findViewById(R.id.material_clock_period_pm_button).performClick();
        picker.requireDialog().findViewById(R.id.material_timepicker_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) add.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("WirelessScheduleAddFragment") == null, 5000);

        // Read back from the router: the schedule page again, Monday's card lists the time.
        WirelessScheduleData.dayIntervals[1].clear();
        activity.getOnBackPressedDispatcher().onBackPressed();
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment again = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_wifi),
                activity.getString(R.string.setting_wireless_schedule));
        idleUntil(() -> again.getView().findViewById(R.id.last_update_view).getVisibility() == View.VISIBLE, 5000);
        ((ViewGroup) again.getView().findViewById(R.id.bottom_layout)).getChildAt(1).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("WirelessScheduleCardViewFragment") != null, 2000);
        RecyclerView times = activity.getSupportFragmentManager().findFragmentByTag("WirelessScheduleCardViewFragment").getView().findViewById(R.id.list_item_time);
        idleUntil(() -> times.getChildCount() == 1, 2000);
        assertEquals("12:00 - 23:59", ((TextView) times.getChildAt(0).findViewById(R.id.list_item_time)).getText().toString());
    }

    /**
     * The MAC filter (Wi-Fi sub-menu's row -> filter list -> add): a client picked on the
     * edit page goes on the router's deny list, and the list names it.
     */
    @Test
    public void addsAClientToTheMacFilter() throws Exception {
        ASDevice device = signedIn();
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_wifi), activity.getString(R.string.preference_title_macFilter));
        idleUntil(() -> device.commitMap.get(ASDevice.Action.GetMacFilter).state == 3, 5000);
        ((View) page.getView().findViewById(R.id.entry_text_view).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("MacFilterListFragment");
        ((Toolbar) list.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The edit page lists the online clients; the laptop is picked and saved.
        Fragment edit = activity.getSupportFragmentManager().findFragmentByTag("MacFilterEditFragment");
        RecyclerView clients = edit.getView().findViewById(R.id.mac_filter_recycler_view);
        assertEquals(3, clients.getAdapter().getItemCount());
        row(clients, "Laptop").performClick();
        edit.getView().findViewById(R.id.save_filter_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("MacFilterEditFragment") == null, 5000);
        assertEquals("deny", nvram().optString("wl0_macmode"));
        assertEquals("<02:00:5E:20:00:01", nvram().optString("wl0_maclist_x"));
        assertEquals("<02:00:5E:20:00:01", nvram().optString("wl1_maclist_x"));

        RecyclerView filtered = list.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> filtered.getChildCount() == 1, 5000);
        assertEquals("Laptop", ((TextView) filtered.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    /** The MAC filter page of a router that already denies a client: its header note is drawn in a visible colour. */
    @Test
    public void showsTheMacFilterNoteVisibly() throws Exception {
        nvram().put("wl0_macmode", "deny").put("wl0_maclist_x", "<02:00:5E:20:00:01");
        waitFor(signedIn().getMacFilter());
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_wifi), activity.getString(R.string.preference_title_macFilter));
        TextView note = (TextView) ((ViewGroup) page.getView().findViewById(R.id.content_frame_layout)).getChildAt(0);
        assertEquals(activity.getString(R.string.an_wifi_security_disables) + " " + activity.getString(R.string.an_wan_access_disabled), note.getText().toString());
        assertEquals(0xff, android.graphics.Color.alpha(note.getCurrentTextColor()));
    }

    /** The row of a client list whose name reads name. */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
