package com.teltario.aihome.settings;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static com.teltario.aihome.settings.WanSettingsTest.child;
import static com.teltario.aihome.settings.WirelessSettingsTest.host;
import static com.teltario.aihome.settings.WirelessSettingsTest.idleUntil;
import static com.teltario.aihome.settings.WirelessSettingsTest.nvram;
import static com.teltario.aihome.settings.WirelessSettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.ASUSVIPLoginDialog;
import com.teltario.aihome.launch.LaunchRouterSignInTest;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.CloudServer;
import com.teltario.host.Phone;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The system settings: router information and its log, the scheduled reboot and the time zone, back up
 * and restore the settings and reboot, remote access; pages opened as the System sub-menu opens
 * them, or from the settings tab of MainActivity; each change checked at the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {
    private ActivityController<BaseActivity> controller;
    private ActivityController<? extends Activity> main;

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
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
        LaunchRouterSignInTest.newPhone();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a settings list titled title, scrolled into view. */
    public static View row(RecyclerView list, String title) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = child(list, R.id.title, title);
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** MainActivity as the launcher starts it (the router signed in), on its settings tab. */
    public static ActivityController<? extends Activity> startOnTheSettingsTab() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> main;
        try {
            main = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_tab_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private FragmentActivity settingsTab() {
        main = startOnTheSettingsTab();
        return (FragmentActivity) main.get();
    }

    /** Signed in to the first router by the launch flow (its EULA and privacy policy agreed), on MainActivity's settings tab. */
    private FragmentActivity settingsTabFromTheStart() throws Exception {
        AiHomeEngine.getInstance().getOrCreateDevice(ShadowDUTUtil.state().getString("macAddress")).resetStatus();
        Context app = RuntimeEnvironment.getApplication();
        Phone.startProviders(app);   // the app's process starts the manifest's providers (the Facebook SDK's among them)
        main = LaunchRouterSignInTest.signedInFromTheStart(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_tab_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return (FragmentActivity) main.get();
    }

    /** Opens a row of the settings tab (the row posts its page). */
    private static Fragment openFromTab(FragmentActivity activity, String title, String tag) throws InterruptedException {
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        RecyclerView list = tab.getView().findViewById(R.id.container_item_list);
        row(list, title).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 2000);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * From the settings tab, taps the rows titled titles in turn (a group's row opens its list,
     * a list's row its page): the page the last row opened.
     */
    public static Fragment openRows(FragmentActivity activity, String... titles) throws InterruptedException {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment page = fm.findFragmentByTag("SettingsFragment");
        for (String title : titles) {
            List<Fragment> before = new ArrayList<>(fm.getFragments());
            row(page.getView().findViewById(R.id.container_item_list), title).performClick();
            idleUntil(() -> opened(fm, before) != null, 3000);
            page = opened(fm, before);
            assertNotNull(title, page);
        }
        return page;
    }

    private static Fragment opened(FragmentManager fm, List<Fragment> before) {
        for (Fragment fragment : fm.getFragments()) {
            if (!before.contains(fragment) && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    /** A person's tap: down and up at the middle of the view where it shows, which a view without a size can't take. */
    public static void tapOnScreen(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown with a size: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /** The router information page shows the router's identity; the system log page its log. */
    @Test
    public void showsTheRoutersInformationAndLog() throws Exception {
        // The settings tab has read the router's status before its router information row opens.
        waitFor(signedIn().queryDeviceStatus());
        controller = host();
        Fragment info = open(controller, "RouterInformationFragment");
        View view = info.getView();
        idleUntil(() -> ((TextView) view.findViewById(R.id.mac)).getText().length() > 0, 2000);
        assertTrue(((TextView) view.findViewById(R.id.mac)).getText().toString().equalsIgnoreCase("02:00:5E:10:00:01"));
        assertEquals("SN00000001", ((TextView) view.findViewById(R.id.ap_mode)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.firmware)).getText().toString().contains("388"));

        Fragment log = open(controller, "SystemLogFragment");
        RecyclerView lines = log.getView().findViewById(R.id.log_list);
        idleUntil(() -> lines.getAdapter().getItemCount() == 2 && lines.getChildCount() > 0, 5000);
        assertEquals(2, lines.getAdapter().getItemCount());
        // The list follows the log's end.
        assertTrue(((TextView) lines.getChildAt(lines.getChildCount() - 1).findViewById(R.id.tv_content)).getText().toString().contains("wlceventd: Home-5G up"));

        // The page paused while its ten-second refresh reads the log: that read's end schedules no
        // further refresh; the page's resume refreshes again.
        SystemLogFragment page = (SystemLogFragment) log;
        page.refreshTask.run();
        controller.pause();
        idleUntil(() -> !page.loading, 5000);
        assertFalse(page.handler.hasCallbacks(page.refreshTask));
        controller.resume();
        assertTrue(page.handler.hasCallbacks(page.refreshTask));
    }

    /** The CPU page (Router info, CPU), opened after the session's status read, shows each core's load and the memory. */
    @Test
    public void showsTheCpuAndMemory() throws Exception {
        ASDevice device = signedIn();
        FragmentActivity activity = settingsTab();
        idleUntil(() -> !device.cpuUsage1.isEmpty(), 5000);
        View page = openRows(activity, activity.getString(R.string.systemstatus_routerinfo), activity.getString(R.string.preference_title_cpu)).getView();
        String cores = ((TextView) page.findViewById(R.id.text)).getText().toString();
        assertTrue(cores, cores.contains(activity.getString(R.string.router_cpu) + " 4"));
        String memory = ((TextView) ((View) page.findViewById(R.id.line_chart_ram).getParent()).findViewById(R.id.text)).getText().toString();
        assertTrue(memory, memory.contains("Used    210 MB") && memory.contains("Total    512 MB"));
    }

    /** A weekly reboot switched on for a day at 04:45 on the scheduled reboot page and saved to the router; the page reads it back. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port-xhdpi")   // a phone's screen, as the start has it: the switch is below the two day lists
    public void schedulesAWeeklyReboot() throws Exception {
        signedIn();
        FragmentActivity activity = settingsTab();
        Fragment page = openRows(activity, activity.getString(R.string.mainmenu_system), activity.getString(R.string.setting_reboot_schedule));
        View view = page.getView();
        RecyclerView days = view.findViewById(R.id.recycler_view_4);
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing(), 5000);   // the router's schedule has been read
        tapOnScreen(view.findViewById(R.id.enable_switch));
        tapOnScreen(days.getChildAt(1).findViewById(R.id.day_button));   // Monday, beside the preset Sunday
        // 04:45 typed in the time picker's keyboard mode.
        tapOnScreen(view.findViewById(R.id.end_dropdown));   // the first tap puts the focus in the time field, the second opens its picker
        tapOnScreen(view.findViewById(R.id.end_dropdown));
        View picker = activity.getSupportFragmentManager().findFragmentByTag("timePicker").requireView();
        picker.findViewById(com.google.android.material.R.id.material_timepicker_mode_button).performClick();
        ((TextView) picker.findViewById(com.google.android.material.R.id.material_hour_text_input).findViewById(com.google.android.material.R.id.material_timepicker_edit_text)).setText("4");
        ((TextView) picker.findViewById(com.google.android.material.R.id.material_minute_text_input).findViewById(com.google.android.material.R.id.material_timepicker_edit_text)).setText("45");
        picker.findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save_btn, 0);
        idleUntil(() -> "1".equals(nvram().optString("reboot_schedule_enable")), 5000);
        assertEquals("1", nvram().optString("reboot_schedule_enable"));
        assertEquals("0", nvram().optString("reboot_schedule_type"));
        JSONObject info = new JSONObject(nvram().optString("reboot_schedule_info"));
        assertEquals("1", info.getString("Sun"));
        assertEquals("1", info.getString("Mon"));
        assertEquals("0", info.getString("Tue"));
        assertEquals("04", info.getString("Hour"));
        assertEquals("45", info.getString("Min"));
        // The saved page closes; opened again from the System list, it reads the time back from the router.
        idleUntil(() -> page.getView() == null, 5000);
        RecyclerView system = activity.getSupportFragmentManager().findFragmentByTag("SystemFragment").getView().findViewById(R.id.container_item_list);
        row(system, activity.getString(R.string.setting_reboot_schedule)).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ScheduleRebootFragment") != null, 3000);
        View again = activity.getSupportFragmentManager().findFragmentByTag("ScheduleRebootFragment").getView();
        idleUntil(() -> "04:45 AM".equals(((TextView) again.findViewById(R.id.end_dropdown)).getText().toString()), 5000);
        assertEquals("04:45 AM", ((TextView) again.findViewById(R.id.end_dropdown)).getText().toString());
    }

    /** The time zone page of the System menu, once it has read the router's zone: the row of that zone, scrolled to. */
    private View zoneRow(String name) throws Exception {
        signedIn();
        FragmentActivity activity = settingsTab();
        Fragment page = openRows(activity, activity.getString(R.string.mainmenu_system), activity.getString(R.string.setting_timezone));
        RecyclerView zones = page.getView().findViewById(R.id.timezone_list);
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing(), 5000);   // the router's zone has been read
        View zone = null;
        for (int i = 0; zone == null && i < zones.getAdapter().getItemCount(); i++) {
            zones.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            zone = child(zones, R.id.name_text, name);
        }
        assertNotNull(zone);
        return zone;
    }

    /** A zone without DST picked on the time zone page (its list read from the app's zone database); the router takes it. */
    @Test
    public void picksATimeZone() throws Exception {
        tapOnScreen(zoneRow("Tokyo, Seoul"));
        idleUntil(() -> "UTC-9".equals(nvram().optString("time_zone")), 5000);
        assertEquals("UTC-9", nvram().optString("time_zone"));
        assertEquals("0", nvram().optString("time_zone_dst"));
    }

    /** A zone with DST opens its DST page (its start and end rows), whose save sends the zone with DST on. */
    @Test
    public void picksAZoneWithDst() throws Exception {
        tapOnScreen(zoneRow("Berlin, Paris"));
        FragmentActivity activity = (FragmentActivity) main.get();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(TimeZoneDstFragment.class.getName()) != null, 2000);
        View dst = activity.getSupportFragmentManager().findFragmentByTag(TimeZoneDstFragment.class.getName()).getView();
        assertTrue(dst.isShown());
        assertEquals(activity.getString(R.string.timeZone_month), ((TextView) dst.findViewById(R.id.startMonth).findViewById(R.id.sectionLabel)).getText().toString());
        ((Toolbar) dst.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.timezone_save, 0);
        idleUntil(() -> "1".equals(nvram().optString("time_zone_dst")), 5000);
        assertEquals("UTC-1DST_1", nvram().optString("time_zone"));
    }

    /** HTTPS picked on the access-ports page of the System menu, its HTTPS port changed and applied; the router takes them, and the app finds it again at the new port. */
    @Test
    public void setsTheRoutersWebAccessToHttps() throws Exception {
        FragmentActivity activity = settingsTabFromTheStart();   // signed in as the launch flow does it: HTTPS, 8443
        Fragment system = openFromTab(activity, activity.getString(R.string.mainmenu_system), "SystemFragment");
        RecyclerView rows = system.getView().findViewById(R.id.container_item_list);
        row(rows, activity.getString(R.string.access_config_title)).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("AccessConfigFragment") != null, 2000);
        View view = activity.getSupportFragmentManager().findFragmentByTag("AccessConfigFragment").getView();
        assertEquals(activity.getString(R.string.router_authentication), ((TextView) view.findViewById(R.id.authentication2).findViewById(R.id.title)).getText().toString());
        child(view.findViewById(R.id.authentication), R.id.title, "HTTPS").performClick();
        ((TextInputLayout) view.findViewById(R.id.local_port_section).findViewById(R.id.edit_layout)).getEditText().setText("8444");
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.apply, 0);
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        idleUntil(() -> "1".equals(nvram().optString("http_enable")), 5000);
        assertEquals("1", nvram().optString("http_enable"));
        assertEquals("8444", nvram().optString("https_lanport"));
        // The check after it signs in where the router now answers (HTTPS on its new port).
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(activity.getString(R.string.port_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(8444, AiHomeEngine.getInstance().currentDevice.port);
        AiHomeEngine.getInstance().currentDevice.port = 8443;   // the engine outlives the test; the stand-in's reset puts the router back on 8443
    }

    /** The router's login changed on its page (System, the router login row, modify): a short and a mismatched password keep save off; a good one is saved and the router takes it. */
    @Test
    public void changesTheRoutersLogin() throws Exception {
        signedIn();
        FragmentActivity activity = settingsTab();
        Fragment login = openRows(activity, activity.getString(R.string.mainmenu_system), activity.getString(R.string.preference_title_router_login_config));
        ((Toolbar) login.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.modify_account, 0);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("RouterLoginConfModifyFragment2") != null, 2000);
        View page = activity.getSupportFragmentManager().findFragmentByTag("RouterLoginConfModifyFragment2").getView();
        Menu menu = ((Toolbar) page.findViewById(R.id.toolbar)).getMenu();
        TextInputLayout password = page.findViewById(R.id.password_layout);
        TextInputLayout confirm = page.findViewById(R.id.username_layout);
        idleUntil(() -> password.isEnabled() && confirm.isEnabled(), 5000);
        ((TextInputLayout) page.findViewById(R.id.password_layout_2)).getEditText().setText(nvram().optString("http_passwd"));
        password.getEditText().setText("abc");
        confirm.getEditText().setText("abc");
        assertNotNull(password.getError());
        assertFalse(menu.findItem(R.id.modify_account_save).isEnabled());
        password.getEditText().setText("Better-Pass-9");
        confirm.getEditText().setText("Better-Pass-8");
        assertNotNull(confirm.getError());
        assertFalse(menu.findItem(R.id.modify_account_save).isEnabled());
        confirm.getEditText().setText("Better-Pass-9");
        menu.performIdentifierAction(R.id.modify_account_save, 0);
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        idleUntil(() -> "Better-Pass-9".equals(nvram().optString("http_passwd")), 5000);
        assertEquals("Better-Pass-9", nvram().optString("http_passwd"));
        // The app signs in again with it and tells so.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message) != null
                && activity.getString(R.string.login_pass_changed).equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()), 15000);
        assertEquals(activity.getString(R.string.login_pass_changed), ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The settings backed up to a file on the phone and restored over a later change; then the router rebooted. */
    @Test
    public void backsUpRestoresAndReboots() throws Exception {
        ASDevice device = signedIn();
        controller = host();
        Fragment page = open(controller, "FeatureBackupFragment");
        ViewGroup content = page.getView().findViewById(R.id.content_frame_layout);
        child(content, R.id.entry_text_view, controller.get().getString(R.string.backup_button_text)).performClick();
        confirm();
        File dir = new File(controller.get().getFilesDir(), "router_config");
        idleUntil(() -> dir.list() != null && dir.list().length == 1 && new File(dir, dir.list()[0]).length() > 0, 5000);
        assertEquals(1, dir.list().length);

        nvram().put("wl0_ssid", "Changed-Later");
        child(content, R.id.entry_text_view, controller.get().getString(R.string.restore_button_text)).performClick();
        confirm();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleUntil(() -> "Home-2G".equals(nvram().optString("wl0_ssid")), 5000);
        assertEquals("Home-2G", nvram().optString("wl0_ssid"));

        // Reboot from the System menu of the settings tab: the router ends the session.
        controller.pause().stop().destroy();
        controller = null;
        FragmentActivity activity = settingsTab();
        Fragment system = openFromTab(activity, activity.getString(R.string.mainmenu_system), "SystemFragment");
        RecyclerView rows = system.getView().findViewById(R.id.container_item_list);
        row(rows, activity.getString(device.aimeshNodes.isEmpty() ? R.string.set11ac_restart_router : R.string.reboot_system)).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 2000);
        confirm();
        idleUntil(() -> device.connectionStatus.isEmpty(), 5000);
        assertEquals("", device.connectionStatus);
    }

    /** Remote access switched on in the System menu of the settings tab, confirmed; the router turns it on. */
    @Test
    public void turnsRemoteAccessOn() throws Exception {
        // The second router: its remote connection is the first version, which needs no cloud account.
        signedIn(ShadowDUTUtil.state().getJSONArray("routers").getJSONObject(0));
        JSONObject study = ShadowDUTUtil.state().getJSONArray("routers").getJSONObject(0).getJSONObject("nvram");
        FragmentActivity activity = settingsTab();
        Fragment system = openFromTab(activity, activity.getString(R.string.mainmenu_system), "SystemFragment");
        RecyclerView rows = system.getView().findViewById(R.id.container_item_list);
        row(rows, activity.getString(R.string.remote_title)).findViewById(R.id.switch_widget).performClick();
        // The app's privacy policy comes first (not yet agreed in this app); agreed.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_fragment_tag") != null, 2000);
        activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_fragment_tag").getView().findViewById(R.id.agree_button).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("enable_remote_connection_fragment_tag") != null, 2000);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("enable_remote_connection_fragment_tag");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.enableRemoteConnectionOk).performClick();
        idleUntil(() -> "1".equals(study.optString("enableRemoteConnection")), 5000);
        assertEquals("1", study.optString("enableRemoteConnection"));
    }

    /**
     * Without a cloud account, the first router's remote access switch opens the binding sheet, which reads the
     * router's binding and asks for an account to sign in with; its global sign-in binds the router to the account, the
     * switch reads on, and the drawer and the settings tab's account row show the account.
     */
    @Test
    public void remoteAccessBindsTheRouterToACloudAccount() throws Exception {
        CloudServer cloud = CloudServer.start();
        // The engine outlives tests: no account signed in, and the app's remote access flag (kept with the router list) off.
        AiHomeEngine.getInstance().account = new ASAccount();
        AiHomeEngine.getInstance().getOrCreateDevice(ShadowDUTUtil.state().getString("macAddress")).remoteConnectionEnabled = false;
        FragmentActivity activity = settingsTabFromTheStart();
        Fragment system = openFromTab(activity, activity.getString(R.string.mainmenu_system), "SystemFragment");
        row(system.getView().findViewById(R.id.container_item_list), activity.getString(R.string.remote_title)).findViewById(R.id.switch_widget).performClick();
        // The app's privacy policy first, where an earlier test left it not agreed; agreed.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_fragment_tag") != null
                || activity.getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag") != null, 2000);
        Fragment policy = activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_fragment_tag");
        if (policy != null) {
            policy.getView().findViewById(R.id.agree_button).performClick();
        }
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag") != null, 2000);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag").getView();
        idleUntil(() -> sheet.findViewById(R.id.account_layout).isShown(), 5000);
        assertFalse(sheet.findViewById(R.id.layoutLoading).isShown());
        assertTrue(sheet.findViewById(R.id.asus_global_item).isShown());

        // The global sign-in with the cloud account: the sheet binds the router to it and closes.
        sheet.findViewById(R.id.asus_global_item).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag") != null, 3000);
        View form = ((ASUSVIPLoginDialog) activity.getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag")).getDialog().findViewById(R.id.et_username).getRootView();
        ((EditText) form.findViewById(R.id.et_username)).setText(cloud.accountName);
        ((EditText) form.findViewById(R.id.et_password)).setText(cloud.accountPassword);
        form.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag") == null, 30000);
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        assertEquals("2", nvram.optString("bind_state"));
        assertEquals(AiHomeEngine.getInstance().account.cusId, nvram.optString("oauth_dm_cusid"));
        assertTrue(((Checkable) row(system.getView().findViewById(R.id.container_item_list), activity.getString(R.string.remote_title)).findViewById(R.id.switch_widget)).isChecked());
        assertEquals(cloud.accountName, ((TextView) activity.findViewById(R.id.account_name)).getText().toString());

        // Back on the settings tab, the account row opens the account's page, not the binding sheet.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView().findViewById(R.id.container_item_list);
        row(rows, activity.getString(R.string.profile_management_title)).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("AccountBindingV2Fragment") != null, 3000);
        View page = activity.getSupportFragmentManager().findFragmentByTag("AccountBindingV2Fragment").getView();
        idleUntil(() -> cloud.accountName.equals(((TextView) page.findViewById(R.id.subtitle_text_6)).getText().toString()), 5000);
        assertEquals(cloud.accountName, ((TextView) page.findViewById(R.id.subtitle_text_6)).getText().toString());
    }
}
