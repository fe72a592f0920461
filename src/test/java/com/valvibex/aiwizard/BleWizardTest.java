package com.valvibex.aiwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.BleRouter;
import com.teltario.host.Phone;
import com.teltario.host.ShadowDUTUtil;
import com.valvibex.aiwizard.prelink.PrelinkAccountSetupFragment;
import com.valvibex.aiwizard.prelink.PrelinkDeviceListFragment;
import com.valvibex.aiwizard.prelink.PrelinkFinalFragment;
import com.valvibex.aiwizard.prelink.PrelinkMainActivity;
import com.valvibex.aiwizard.prelink.PrelinkOptimizingFragment;
import com.valvibex.aiwizard.prelink.PrelinkSettingUpFragment;
import com.valvibex.aiwizard.prelink.PrelinkUtils;
import com.valvibex.aiwizard.prelink.PrelinkWelcomeFragment;
import com.valvibex.aiwizard.prelink.PrelinkWiFiSetupFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth setups (the classic wizard's and the pre-linked kit's) from the settings tab's setup row and its device type page: the routers the Bluetooth scan hears are listed
 * by what their advertisement tells (the router stand-in's "ble" entry): the Lyra choice lists the
 * unset router and goes on to connect to it (its WAN detected, or picked on the quick setup's list); the ZenWiFi choice lists the pre-linked kit as one
 * row, links to its main node over Bluetooth, reads its WAN, and sends the Wi-Fi and admin account
 * typed on its pages to the router, which then holds them.
 */
@RunWith(RobolectricTestRunner.class)
public class BleWizardTest {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    @After
    public void freshRouter() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().bluetoothDevices.clear();
        AiHomeEngine.getInstance().disconnectBLE();
        // the app's start hands the engine its context
        AiHomeEngine.getInstance().context = RuntimeEnvironment.getApplication();
        PrelinkUtils.getInstance().clearBLEGroupMap();
    }

    @Test
    public void theLyraChoiceSetsUpTheUnsetRouterOverItsOwnWiFi() throws Exception {
        FragmentActivity wizard = deviceTypePage();
        View welcome = lyraWelcome(wizard);
        welcome.findViewById(R.id.detect_box).findViewById(R.id.next_button).performClick();
        View pppoe = waitFor(wizard, R.id.container, ASPppoeSettingFragment.class).requireView();
        ((CustomEditText) pppoe.findViewById(R.id.layout_account).findViewById(R.id.custom_edittext)).setText("isp-user");
        ((CustomEditText) pppoe.findViewById(R.id.layout_password).findViewById(R.id.custom_edittext)).setText("isp-pass");
        pppoe.findViewById(R.id.next_button).performClick();
        JSONObject nvram = wifiAdminAndApply(wizard);
        assertEquals("pppoe", nvram.getString("wan0_proto"));
        assertEquals("isp-user", nvram.getString("wan0_pppoe_username"));
        assertEquals("Lyra home", nvram.getString("wl0_ssid"));
        assertEquals("lyra-key-2026", nvram.getString("wl0_wpa_psk"));
        assertEquals("owner", nvram.getString("http_username"));
        assertEquals("1", nvram.getString("x_Setting"));
    }

    /** The classic wizard's quick setup: the WAN type picked from its list (Static IP), its addresses typed; the router takes them. */
    @Test
    public void theQuickSetupSetsAStaticWan() throws Exception {
        FragmentActivity wizard = deviceTypePage();
        View staticIp = wanTypePage(wizard, 4, ASStaticIPSettingFragment.class, R.id.as_edit,
                new int[] {R.id.row_2, R.id.row_3, R.id.row_4, R.id.row_5, R.id.row_6},
                "203.0.113.7", "255.255.255.0", "203.0.113.1", "203.0.113.53", "203.0.113.54");
        staticIp.findViewById(R.id.button_action1).performClick();
        JSONObject nvram = wifiAdminAndApply(wizard);
        assertEquals("static", nvram.getString("wan0_proto"));
        assertEquals("203.0.113.7", nvram.getString("wan0_ipaddr"));
    }

    /** The classic wizard's quick setup with PPTP: the server, user name and password typed on its page reach the router as its WAN. */
    @Test
    public void theQuickSetupSetsAPptpWan() throws Exception {
        FragmentActivity wizard = deviceTypePage();
        View pptp = wanTypePage(wizard, 5, ASPptpSettingFragment.class, R.id.edit_text_username,
                new int[] {R.id.linear_row_vpn_server, R.id.linear_row_username, R.id.linear_row_password},
                "vpn.example.net", "vpn-user", "vpn-pass-7");
        pptp.findViewById(R.id.next_button_4).performClick();
        JSONObject nvram = wifiAdminAndApply(wizard);
        assertEquals("pptp", nvram.getString("wan0_proto"));
        assertEquals("vpn.example.net", nvram.getString("wan0_heartbeat_x"));
        assertEquals("vpn-user", nvram.getString("wan0_pppoe_username"));
    }

    /** The quick setup's WAN type picked by its list row, and each row's field of its page typed: the page. */
    private View wanTypePage(FragmentActivity wizard, int type, Class<? extends Fragment> page, int editId, int[] rows,
            String... typed) throws Exception {
        lyraWelcome(wizard).findViewById(R.id.qis_box).findViewById(R.id.next_button).performClick();
        ListView types = waitFor(wizard, R.id.container, ASWanTypeFragment.class).requireView().findViewById(R.id.as_listview);
        // rows: the title, a section, then DHCP, PPPoE, Static IP, PPTP, L2TP
        types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
        View view = waitFor(wizard, R.id.container, page).requireView();
        for (int i = 0; i < typed.length; i++) {
            ((CustomEditText) view.findViewById(rows[i]).findViewById(editId)).setText(typed[i]);
        }
        return view;
    }

    /** The unset router from the Lyra choice, signed in: the wizard's welcome page. */
    private View lyraWelcome(FragmentActivity wizard) throws Exception {
        // the router as it leaves the factory; the phone is on its open Wi-Fi
        ShadowDUTUtil.factoryDefault();
        Phone.onRouterWifi(RuntimeEnvironment.getApplication());
        row(wizard.findViewById(R.id.stw_rt), 2).performClick();
        idle(200);
        Fragment page = wizard.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof ASConnectToDeviceFragment);
        BleRouter.advertise();
        idle(6000);
        ListView rows = page.requireView().findViewById(R.id.lv_items);
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        String listed = ShadowDUTUtil.state().getString("model") + " (" + nvram.getString("wl0_ssid") + ")";
        int row = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (String.valueOf(rows.getAdapter().getItem(i)).contains(listed)) {
                row = i;
            }
        }
        assertTrue("the unset router is listed by its product and its Wi-Fi", row >= 0);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // the wizard finds the phone on the router's Wi-Fi and signs in with the factory account
        return waitFor(wizard, R.id.container, ASWelcomeFragment.class).requireView();
    }

    /** The Wi-Fi and admin account pages filled in and the settings applied: the router's nvram once it is set up. */
    private static JSONObject wifiAdminAndApply(FragmentActivity wizard) throws Exception {
        View wifi = waitFor(wizard, R.id.container, ASWifiSettingFragment.class).requireView();
        ((CustomEditText) wifi.findViewById(R.id.wifi_item_ssid0).findViewById(R.id.item_input)).setText("Lyra home");
        ((CustomEditText) wifi.findViewById(R.id.wifi_item_password0).findViewById(R.id.item_input)).setText("lyra-key-2026");
        wifi.findViewById(R.id.button_next).performClick();
        View admin = waitFor(wizard, R.id.container, ASSecuritySettingFragment.class).requireView();
        for (int rowId : new int[] {R.id.linear_row_vpn_server, R.id.linear_row_ip_address, R.id.linear_row_subnet_mask}) {
            ((CustomEditText) admin.findViewById(rowId).findViewById(R.id.edit_text_username)).setText(rowId == R.id.linear_row_vpn_server ? "owner" : "Owner#Pass2026");
        }
        admin.findViewById(R.id.next_button_4).performClick();
        waitFor(wizard, R.id.container, ASApplyingSettingFragment.class);
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        for (int i = 0; i < 300 && !"1".equals(nvram.optString("x_Setting")); i++) {
            idle(100);
        }
        return nvram;
    }

    @Test
    public void theZenWiFiChoiceSetsUpTheKitListedAsOneRow() throws Exception {
        FragmentActivity prelink = kitOptimizingPage();
        View done = waitFor(prelink, R.id.prelinkQISContainer, PrelinkFinalFragment.class, 600).requireView();
        assertEquals("Export account: kitadmin", ((TextView) done.findViewById(R.id.account_username_value).findViewById(R.id.wifi_name)).getText().toString());
    }

    /** The optimizing page skipped during its closing animation and the setup finished: the page, gone, reads no text (it threw). */
    @Test
    public void theKitsSetupFinishedDuringTheOptimizingPagesClosingAnimation() throws Exception {
        FragmentActivity prelink = kitOptimizingPage();
        // frames at a screen's pace (else Robolectric plays an animation through in one go)
        ShadowChoreographer.setPaused(true);
        View optimizing = prelink.getSupportFragmentManager().findFragmentById(R.id.prelinkQISContainer).requireView();
        TextView msg = optimizing.findViewById(R.id.text_msg);
        // the animation's first half (its step-2 text), before the page's own 36 s step
        for (int i = 0; i < 300 && !msg.getText().toString().startsWith(prelink.getString(R.string.prelink_asus_setting_optimizing_message)); i++) {
            idle(100);
        }
        optimizing.findViewById(R.id.skip_toggle).performClick();
        waitFor(prelink, R.id.prelinkQISContainer, PrelinkFinalFragment.class).requireView().findViewById(R.id.finish_btn).performClick();
        assertTrue(prelink.isFinishing());
        started.remove(started.size() - 1).pause().stop().destroy();
        idle(12000); // the animation's second half would start within 10 s
    }

    /** The kit listed as one row, set up over the air, and the phone back on its new Wi-Fi: its optimizing page. */
    private FragmentActivity kitOptimizingPage() throws Exception {
        FragmentActivity wizard = deviceTypePage();
        row(wizard.findViewById(R.id.stw_rt), 1).performClick();
        Intent intent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(PrelinkMainActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity prelink = start(PrelinkMainActivity.class, intent);
        idle(200);
        Fragment list = prelink.getSupportFragmentManager().findFragmentById(R.id.prelinkQISContainer);
        assertTrue(list instanceof PrelinkDeviceListFragment);
        BleRouter.advertise();
        idle(4000);
        // the phone's Wi-Fi scan ends (the list then merges both scans)
        prelink.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle(200);
        RecyclerView rows = list.requireView().findViewById(R.id.prelink_devlist_recyclerview);
        assertEquals(1, rows.getAdapter().getItemCount());
        row(rows, 0).performClick();
        Fragment welcome = waitFor(prelink, R.id.prelinkQISContainer, PrelinkWelcomeFragment.class);
        // the router's WAN (the cap node's, over the air) is up: the kit's Wi-Fi is asked for next
        welcome.requireView().findViewById(R.id.btn_start).performClick();
        Fragment wifi = waitFor(prelink, R.id.prelinkQISContainer, PrelinkWiFiSetupFragment.class);
        ViewGroup form = wifi.requireView().findViewById(R.id.content_layout_4);
        ((EditText) form.getChildAt(0)).setText("Kit home");
        ((EditText) form.getChildAt(1)).setText("kit-key-2026");
        wifi.requireView().findViewById(R.id.primary_button).performClick();
        View account = waitFor(prelink, R.id.prelinkQISContainer, PrelinkAccountSetupFragment.class).requireView();
        ((EditText) account.findViewById(R.id.ac_name_input)).setText("kitadmin");
        ((EditText) account.findViewById(R.id.pw_input_layout).findViewById(R.id.value)).setText("Kit#Admin2026x");
        ((EditText) account.findViewById(R.id.cf_pw_input_layout).findViewById(R.id.value)).setText("Kit#Admin2026x");
        account.findViewById(R.id.next_btn).performClick();
        waitFor(prelink, R.id.prelinkQISContainer, PrelinkSettingUpFragment.class);
        // the setup went over the air to the router: its WAN (auto), Wi-Fi and admin account
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        for (int i = 0; i < 100 && !"kitadmin".equals(nvram.optString("http_username")); i++) {
            idle(100);
        }
        assertEquals("0", ShadowDUTUtil.state().getJSONObject("ble").optString("setup_wanType"));
        // one name and key (smart connect): each band has them
        for (String band : new String[] {"wl0", "wl1"}) {
            assertEquals("Kit home", nvram.optString(band + "_ssid"));
            assertEquals("kit-key-2026", nvram.optString(band + "_wpa_psk"));
        }
        assertEquals("kitadmin", nvram.optString("http_username"));
        assertEquals("Kit#Admin2026x", nvram.optString("http_passwd"));
        // the phone back on the kit's new Wi-Fi: the optimizing page, then the final page once its
        // own steps (sign-in, firmware check, nodes) are done, well before its two-minute timer
        Phone.onRouterWifi(RuntimeEnvironment.getApplication());
        waitFor(prelink, R.id.prelinkQISContainer, PrelinkOptimizingFragment.class, 3000);
        return prelink;
    }

    /** The page on top of a setup's container once the router has answered (up to 20 seconds). */
    private static Fragment waitFor(FragmentActivity activity, int container, Class<? extends Fragment> page) throws InterruptedException {
        return waitFor(activity, container, page, 200);
    }

    private static Fragment waitFor(FragmentActivity activity, int container, Class<? extends Fragment> page, int tenths) throws InterruptedException {
        for (int i = 0; i < tenths && !page.isInstance(activity.getSupportFragmentManager().findFragmentById(container)); i++) {
            idle(100);
        }
        Fragment top = activity.getSupportFragmentManager().findFragmentById(container);
        assertEquals(page, top.getClass());
        return top;
    }

    /** The setup's first page (the device types), with the phone's Bluetooth and location on. */
    private FragmentActivity deviceTypePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleRouter.install();
        // signed in to the router, the settings tab's setup row and its entry
        LedTest.signedIn();
        ActivityController<? extends Activity> main = SystemSettingsTest.startOnTheSettingsTab();
        started.add(main);
        Fragment qis = SystemSettingsTest.openRows((FragmentActivity) main.get(), main.get().getString(R.string.mainmenu_qis));
        ((View) qis.requireView().findViewById(R.id.entry_text_view).getParent()).performClick();
        FragmentActivity wizard = start(AiWizardMainActivity.class, shadowOf(main.get()).getNextStartedActivity());
        idle(200);
        return wizard;
    }

    /** A row of a list, scrolled to. */
    public static View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 6000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        return controller.setup().get();
    }

    private static void idle(long ms) throws InterruptedException {
        for (long at = 0; at < ms; at += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
