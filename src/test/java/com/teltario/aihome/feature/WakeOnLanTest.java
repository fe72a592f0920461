/*
 * Opens the Wake-on-LAN page through MainActivity's settings tab, then works it the way a user
 * would: the row's menu button, the toolbar menu items, and the add screen found by its fragment
 * tag. Each action is checked by polling the "wol" object in ShadowDUTUtil's state, where "sent"
 * lists the woken MACs and "profile" the saved clients, until the expected change shows. The
 * feature-status query must finish before the activity starts. main is kept in a field so that
 * endActivities can destroy it even when an assertion fails partway through.
 */
package com.teltario.aihome.feature;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static com.teltario.aihome.feature.ChannelBandwidthTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Wake-on-LAN: the list from the settings tab's network tools list: wake a listed client, add one
 * by MAC address, remove one, on the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WakeOnLanTest {

    /**
     * Runs before and after the test, so the wol profile and sent lists always start from the file
     * state.
     */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    private final List<ActivityController<FragmentActivity>> started = new ArrayList<>();

    /**
     * Set only once the settings tab has started; it stays null if the test fails earlier, which
     * endActivities checks before tearing it down.
     */
    private ActivityController<? extends Activity> main;

    @After
    public void endActivities() {
        ChannelBandwidthTest.end(started);
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Reads the state on each call, so polling lambdas see the router's later writes.
     */
    private static JSONObject wol() {
        return ShadowDUTUtil.state().optJSONObject("wol");
    }

    @Test
    public void wakesAddsAndRemoves() throws Exception {
        // Waits for the feature-status answer before starting the settings tab, so the page opens
        // with that answer already on the device.
        waitFor(signedIn().queryFeatureStatus());
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.setting_networktool), activity.getString(R.string.homebridge_item_wol));
        RecyclerView list = page.getView().findViewById(R.id.wol_list);
        // One client is expected at the start.
        idleUntil(() -> list.getChildCount() == 1, 5000);
        assertEquals("02:00:5E:20:00:03", ((TextView) list.getChildAt(0).findViewById(R.id.mac)).getText().toString());

        // Wake the listed client: the router sends the packet to its MAC.
        SystemSettingsTest.tapOnScreen(list.getChildAt(0).findViewById(R.id.menu_button));
        // The router's sent list grows from 0 to 1 when the wake request arrives.
        idleUntil(() -> wol().optJSONArray("sent").length() == 1, 5000);
        assertEquals("02:00:5E:20:00:03", wol().optJSONArray("sent").optString(0));

        // Add one by MAC address on the add screen.
        Toolbar toolbar = page.getView().findViewById(R.id.toolbar);
        // Runs the toolbar's add_device item directly, as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.add_device, 0);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("WolAddDeviceFragment") != null, 2000);
        Fragment add = activity.getSupportFragmentManager().findFragmentByTag("WolAddDeviceFragment");
        EditText mac = add.getView().findViewById(R.id.mac_address_edit);
        mac.requestFocus();   // typed in, as a person does
        mac.setText("02:00:5E:20:00:09");
        ((Toolbar) add.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.energy_saving_ai_advanced_setting_view_0081, 0);
        // The new client is added after the existing one, so it sits at index 1 of a profile list
        // of length 2.
        idleUntil(() -> wol().optJSONArray("profile").length() == 2, 5000);
        assertEquals("02:00:5E:20:00:09", wol().optJSONArray("profile").optJSONObject(1).optString("mac"));

        // Back on the list, which reads the router's again: remove the first (edit mode, check it, save, confirm); the list reloads with the other.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("WolAddDeviceFragment") == null && page.getView() != null, 5000);
        // page.getView() can be null while the add screen covers the page, so the list and toolbar
        // are looked up again from the view the page has now.
        RecyclerView listAgain = page.getView().findViewById(R.id.wol_list);
        Toolbar toolbarAgain = page.getView().findViewById(R.id.toolbar);
        idleUntil(() -> listAgain.getChildCount() == 2, 5000);
        // Edit mode adds a checkbox to each row; the test waits until the first row has one.
        toolbarAgain.getMenu().performIdentifierAction(R.id.action_edit, 0);
        idleUntil(() -> listAgain.getChildAt(0) != null && listAgain.getChildAt(0).findViewById(R.id.view_checkbox) != null, 2000);
        ((CheckBox) listAgain.getChildAt(0).findViewById(R.id.view_checkbox)).setChecked(true);
        // Save asks for confirmation, and the test accepts it through the latest AlertDialog.
        toolbarAgain.getMenu().performIdentifierAction(R.id.save, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing the first client leaves one entry, the MAC added above.
        idleUntil(() -> wol().optJSONArray("profile").length() == 1, 5000);
        JSONArray profile = wol().optJSONArray("profile");
        assertEquals("02:00:5E:20:00:09", profile.optJSONObject(0).optString("mac"));
        // The menu_button coming back shows the rows have been rebuilt in normal mode after the
        // reload.
        idleUntil(() -> listAgain.getChildCount() == 1 && listAgain.getChildAt(0).findViewById(R.id.menu_button) != null, 5000);
        assertEquals("02:00:5E:20:00:09", ((TextView) listAgain.getChildAt(0).findViewById(R.id.mac)).getText().toString());
    }
}
