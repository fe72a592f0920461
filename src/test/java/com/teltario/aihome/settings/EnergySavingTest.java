package com.teltario.aihome.settings;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static com.teltario.aihome.settings.SystemSettingsTest.row;
import static com.teltario.aihome.settings.SystemSettingsTest.startOnTheSettingsTab;
import static com.teltario.aihome.settings.WirelessSettingsTest.idleUntil;
import static com.teltario.aihome.settings.WirelessSettingsTest.nvram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.viewmodel.EnergySavingViewModel;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Energy saving: from the settings tab's Energy Saving row, its welcome page and start
 * sheet; turned on, a time schedule added on the router stand-in and edited, and a schedule that
 * overlaps one the router has refused by the editor's own check.
 */
@RunWith(RobolectricTestRunner.class)
public class EnergySavingTest {
    private ActivityController<? extends Activity> main;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void end() {
        if (main != null) {
            // The engine's device and the welcome page's "shown" flag outlive the test (the view model's
            // factory is a static of the lifecycle library and keeps the first test's application):
            // energy saving is switched off again and the flag cleared, as the app does both.
            ASDevice device = AiHomeEngine.getInstance().currentDevice;
            device.setEnergySavingOnOff(new ASCommit(), false);
            new ViewModelProvider((FragmentActivity) main.get()).get(EnergySavingViewModel.class).clearAnimationShown(device.deviceId);
            main.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
    }

    /** The page under tag, once the main looper has shown it. */
    private static Fragment page(FragmentActivity activity, String tag) throws InterruptedException {
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null, 3000);
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, page);
        return page;
    }

    /** The settings tab's Energy Saving row, its welcome page's start button: the start sheet. */
    private Fragment startSheet() throws Exception {
        // The settings tab has read the router's feature versions (energy_saving_ver) before it lists its rows.
        waitFor(signedIn().queryFeatureStatus());
        main = startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        RecyclerView rows = tab.getView().findViewById(R.id.container_item_list);
        row(rows, activity.getString(R.string.setting_energy_saving)).performClick();
        page(activity, "EnergySavingWelcomeFragment").getView().findViewById(R.id.button).performClick();
        return page(activity, "EnergySavingStartDialog");
    }

    private static void save(Fragment editor) {
        ((Toolbar) editor.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
    }

    @Test
    public void turnsItOnAddsAScheduleAndEditsIt() throws Exception {
        Fragment sheet = startSheet();
        FragmentActivity activity = sheet.requireActivity();
        // "Turn on": the router's energy saving goes on, the settings page shows it.
        sheet.getView().findViewById(R.id.action_button).performClick();
        Fragment settings = page(activity, "EnergySavingSettingsFragment2");
        CompoundButton on = settings.getView().findViewById(R.id.settings_switch_first);
        idleUntil(() -> "1".equals(nvram().optString("es_enable")) && on.isChecked(), 5000);
        assertEquals("1", nvram().optString("es_enable"));
        assertTrue(on.isChecked());

        // The schedules (none yet), a new one: the editor's weekdays 22:00-06:00, saved.
        SystemSettingsTest.tapOnScreen(settings.getView().findViewById(R.id.layout_row_six));
        page(activity, "EnergySavingTimeScheduleListFragment").getView().findViewById(R.id.title_text).performClick();
        Fragment editor = page(activity, "EnergySavingTimeScheduleEditFragment");
        assertTrue(((ToggleButton) editor.getView().findViewById(R.id.toggle_mon)).isChecked());
        assertFalse(((ToggleButton) editor.getView().findViewById(R.id.toggle_sun)).isChecked());
        save(editor);
        idleUntil(() -> !nvram().optString("es_msched").isEmpty(), 5000);
        assertEquals("E13E22000600I1", nvram().optString("es_msched"));
        assertEquals("1", nvram().optString("es_sched_enable"));
        assertEquals("ES Rule", ShadowDUTUtil.state().getJSONObject("energySavingItems").getJSONObject("1").getString("name"));

        // Back on the list, the rule is its one row; edited there: Sunday added.
        RecyclerView list = page(activity, "EnergySavingTimeScheduleListFragment").getView().findViewById(R.id.recycler_view);
        idleUntil(() -> list.getChildCount() == 1, 3000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Fragment edit = page(activity, "EnergySavingTimeScheduleEditFragment");
        // the editor reads the rule (its name) from the router before it is saved again
        EnergySavingViewModel model = new ViewModelProvider(activity).get(EnergySavingViewModel.class);
        idleUntil(() -> model.getTargetScheduleData().getValue() != null, 3000);
        assertTrue(((ToggleButton) edit.getView().findViewById(R.id.toggle_mon)).isChecked());
        ((ToggleButton) edit.getView().findViewById(R.id.toggle_sun)).setChecked(true);
        save(edit);
        idleUntil(() -> "E13F22000600I1".equals(nvram().optString("es_msched")), 5000);
        assertEquals("E13F22000600I1", nvram().optString("es_msched"));
        assertEquals("ES Rule", ShadowDUTUtil.state().getJSONObject("energySavingItems").getJSONObject("1").getString("name"));
    }

    @Test
    public void refusesAScheduleThatOverlapsOne() throws Exception {
        // The router keeps a rule: Monday to Friday, 23:00-07:00.
        nvram().put("es_msched", "E13E23000700I1");
        Fragment sheet = startSheet();
        FragmentActivity activity = sheet.requireActivity();
        // "Schedule": with a rule on the router the sheet opens the list; a new rule from there.
        EnergySavingViewModel model = new ViewModelProvider(activity).get(EnergySavingViewModel.class);
        idleUntil(() -> model.getAllSchedule().getValue() != null, 3000);
        sheet.getView().findViewById(R.id.title_text).performClick();
        Fragment list = page(activity, "EnergySavingTimeScheduleListFragment");
        list.getView().findViewById(R.id.title_text).performClick();
        Fragment editor = page(activity, "EnergySavingTimeScheduleEditFragment");
        // The editor's 22:00-06:00 on weekdays overlaps it: refused with the rule named, nothing sent.
        save(editor);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Monday,Tuesday,Wednesday,Thursday,Friday 23:00-07:00"));
        idleUntil(() -> false, 500);
        assertEquals("E13E23000700I1", nvram().optString("es_msched"));
        assertEquals(0, ShadowDUTUtil.state().getJSONObject("energySavingItems").length());
        assertEquals("0", nvram().optString("es_sched_enable"));
    }
}
