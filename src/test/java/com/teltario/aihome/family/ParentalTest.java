package com.teltario.aihome.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teltario.aihome.R;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Jobs 20 to 23 from MainActivity's parental tab, on the router stand-in: each change is checked
 * in the router's state. The pages are found by their tags and MainActivity is named, not
 * imported, so that the test compiles (and is skipped) while they are still on pom.xml's exclude
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalTest {
    private static final String PHONE = "02:00:5E:20:00:02";

    private FragmentActivity main;
    private ActivityController<? extends Activity> controller;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void endScreens() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
    }

    private static JSONObject nvram() {
        return ShadowDUTUtil.state().optJSONObject("nvram");
    }

    /** Signed in to the router, MainActivity started and its parental tab chosen. */
    private void startOnParentalTab() throws Exception {
        Class<? extends Activity> mainActivity;
        try {
            mainActivity = Class.forName("com.teltario.aihome.MainActivity").asSubclass(Activity.class);
            Class.forName("com.teltario.aihome.family.TabParentalControlFragment");
        } catch (ClassNotFoundException e) {
            assumeNoException(e);
            return;
        }
        // The clients as the dashboard has read them before the parental tab is chosen.
        LedTest.waitFor(LedTest.signedIn().requestClientList());
        controller = Robolectric.buildActivity(mainActivity).setup();
        main = (FragmentActivity) controller.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_tab_parental);
        settle(() -> page("TabParentalControlFragment") != null);
    }

    /** Lets the router's answers reach the screens until the condition holds. */
    private void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the screen did not get there");
    }

    private Fragment page(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The page of that tag, once it is shown. */
    private View shown(String tag) throws InterruptedException {
        settle(() -> page(tag) != null && page(tag).getView() != null);
        return page(tag).requireView();
    }

    private void menu(View page, int item) {
        ((Toolbar) page.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The parental tab's manage row: the per-device rules, or the family page on a router that has it. */
    private void manage() {
        ((ViewGroup) page("TabParentalControlFragment").requireView().findViewById(R.id.content_frame_layout)).getChildAt(1).performClick();
    }

    private void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parentalHomeBlocksAllDevicesAndOneDevice() throws Exception {
        // A router with the per-device rules (MULTIFILTER version 1) and one rule: the phone's
        // schedule.
        nvram().put("MULTIFILTER_MAC", PHONE).put("MULTIFILTER_ENABLE", "1")
                .put("MULTIFILTER_MACFILTER_DAYTIME", "W03E21000700").put("MULTIFILTER_DEVICENAME", "Phone");
        startOnParentalTab();
        View tab = page("TabParentalControlFragment").requireView();
        ViewGroup rows = tab.findViewById(R.id.content_frame_layout);

        // Block all devices: the switch is usable once the router's state arrived; turning it on asks first.
        View blockAll = rows.getChildAt(0).findViewById(R.id.switch_control);
        settle(blockAll::isEnabled);
        blockAll.performClick();
        clickPositive();
        settle(() -> "1".equals(nvram().optString("block_all_state")));

        // The manage row opens the per-device rules; blocking the phone there reaches the router.
        rows.getChildAt(1).performClick();
        settle(() -> page("ParentalControlFragment") != null && page("ParentalControlFragment").getView() != null);
        View rules = page("ParentalControlFragment").requireView();
        RecyclerView online = rules.findViewById(R.id.parental_control_online_list);
        RecyclerView offline = rules.findViewById(R.id.parental_control_offline_list);
        settle(() -> online.getChildCount() + offline.getChildCount() == 1);
        (online.getChildCount() == 1 ? online : offline).getChildAt(0).findViewById(R.id.block_button).performClick();
        clickPositive();
        // On this router's API level (23) the rule keeps its schedule and is marked blocked (2).
        settle(() -> "2".equals(nvram().optString("MULTIFILTER_ENABLE")));
        assertEquals(PHONE, nvram().getString("MULTIFILTER_MAC"));
    }

    @Test
    public void aDeviceGetsAnInternetScheduleAndAnEmptyOneIsRefused() throws Exception {
        startOnParentalTab();
        manage();
        menu(shown("ParentalControlFragment"), R.id.manage_btn_add);

        // Pick the phone, then Next: its schedule page (version 1 of the schedules).
        View add = shown("ParentalAddFragment");
        RecyclerView online = add.findViewById(R.id.fpa_rv_paused);
        settle(() -> online.getChildCount() > 0);
        for (int i = 0; i < online.getChildCount(); i++) {
            View row = online.getChildAt(i);
            if (PHONE.contentEquals(((TextView) row.findViewById(R.id.fifi_tv_detail)).getText())) {
                row.findViewById(R.id.relative_layout).performClick();
            }
        }
        menu(add, R.id.next_btn);
        View schedule = shown("FamilyTimeV3Fragment");

        // A time block with no day is not taken: the page stays and the router is unchanged.
        schedule.findViewById(R.id.btn_cancel).performClick();
        View block = shown("FamilyTimeAddFragment");
        RecyclerView days = block.findViewById(R.id.day_picker);
        settle(() -> days.getChildCount() == 7);
        for (int i = 0; i < 7; i++) {
            View day = days.getChildAt(i).findViewById(R.id.dayButton);
            if (day.isSelected()) {
                day.performClick();
            }
        }
        menu(block, R.id.toolbar_action_save);
        assertNotNull(page("FamilyTimeAddFragment"));

        // With Monday it is, and saving the schedule sends it to the router.
        days.getChildAt(1).findViewById(R.id.dayButton).performClick();
        menu(block, R.id.toolbar_action_save);
        settle(() -> page("FamilyTimeAddFragment") == null);
        menu(shown("FamilyTimeV3Fragment"), R.id.toolbar_cancel);
        settle(() -> PHONE.equals(nvram().optString("MULTIFILTER_MAC")));
        assertEquals("1", nvram().getString("MULTIFILTER_ENABLE"));
        // The page's default blocks and the new one: weekly ("W"), on, Monday (day bits "02"), 08:00 to 12:00.
        String daytime = nvram().getString("MULTIFILTER_MACFILTER_DAYTIME");
        assertTrue(daytime, daytime.endsWith("<W10208001200"));
    }

    @Test
    public void aFamilyProfileFromTheRouterIsShownAndPaused() throws Exception {
        // A router with family profiles (its model's line) and one profile, "Kid", holding the phone.
        ShadowDUTUtil.state().put("model", "ExpertWiFi");
        nvram().put("family_client_group", new JSONObject().put(PHONE, new JSONObject().put("group", "Kid").put("age", "2")).toString());
        startOnParentalTab();
        manage();

        // The family page shows the profile's card; its lock pauses the profile's devices.
        RecyclerView cards = shown("FamilyCardFragment").findViewById(R.id.recycler_view);
        settle(() -> cards.getChildCount() == 1);
        assertEquals("Kid", ((TextView) cards.getChildAt(0).findViewById(R.id.card_title)).getText().toString());
        cards.getChildAt(0).findViewById(R.id.card_lock).performClick();
        clickPositive();
        settle(() -> PHONE.equals(nvram().optString("MULTIFILTER_MAC")));
        assertEquals("2", nvram().getString("MULTIFILTER_ENABLE"));
    }
}
