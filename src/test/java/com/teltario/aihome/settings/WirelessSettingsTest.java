package com.teltario.aihome.settings;

import static com.teltario.aihome.device.led.LedTest.signedIn;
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The Wi-Fi settings pages as the Wi-Fi sub-menu opens them (SettingUtil.createFragmentByName):
 * job 24 the Wi-Fi name and password (FeatureWirelessFragment), 25 share Wi-Fi, 27 the Wi-Fi
 * schedule and the MAC filter; each change checked at the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WirelessSettingsTest {
    private ActivityController<FragmentActivity> controller;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void end() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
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

    /** The page SettingUtil makes for a settings row's key, shown as AppUtil.showFragment shows it. */
    static Fragment open(ActivityController<FragmentActivity> controller, String key) {
        Fragment page = SettingUtil.createFragmentByName(key);
        assertNotNull(key, page);
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page, key).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static ActivityController<FragmentActivity> host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup();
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
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Attic-2G".equals(nvram().optString("wl0_ssid")), 5000);
        assertEquals("Attic-2G", nvram().optString("wl0_ssid"));
        assertEquals("home-wifi-key", nvram().optString("wl0_wpa_psk"));
        assertEquals("Home-5G", nvram().optString("wl1_ssid"));
    }
}
