package com.teltario.aihome.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.engine.ASClient;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Jobs 20 to 23 from MainActivity's parental tab, on the router stand-in: each change is checked
 * in the router's state. The pages are found by their tags.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalTest {
    private static final String PHONE = "02:00:5E:20:00:02";
    private static final String LAPTOP = "02:00:5E:20:00:01";

    private FragmentActivity main;
    private ActivityController<MainActivity> controller;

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
        // The engine outlives a test: the router's session starts afresh, as after a new start.
        AiHomeEngine.getInstance().getOrCreateDevice(ShadowDUTUtil.state().getString("macAddress")).resetStatus();
        LedTest.signedIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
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
        StringBuilder pages = new StringBuilder();
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            pages.append(' ').append(shown.getTag());
        }
        throw new AssertionError("the screen did not get there; shown:" + pages);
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

    /** Job 20: in the rules' edit mode the phone's row is picked and deleted from the toolbar; the router drops its rule. */
    @Test
    public void aDevicesRuleIsDeletedInEditMode() throws Exception {
        nvram().put("MULTIFILTER_MAC", PHONE).put("MULTIFILTER_ENABLE", "1")
                .put("MULTIFILTER_MACFILTER_DAYTIME", "W03E21000700").put("MULTIFILTER_DEVICENAME", "Phone");
        startOnParentalTab();
        manage();
        View rules = shown("ParentalControlFragment");
        RecyclerView online = rules.findViewById(R.id.parental_control_online_list);
        settle(() -> online.getChildCount() == 1);
        menu(rules, R.id.manage_btn_edit);
        online.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((Toolbar) rules.findViewById(R.id.toolbar)).getMenu().findItem(R.id.manage_btn_delete));
        menu(rules, R.id.manage_btn_delete);
        clickPositive();
        settle(() -> nvram().optString("MULTIFILTER_MAC").isEmpty());
        settle(() -> online.getChildCount() == 0);
    }

    /** Job 20's settings row: named for the parental controls on a router without family profiles, it opens their page. */
    @Test
    public void theSettingsTabsParentalRowOpensItsPage() throws Exception {
        AiHomeEngine.getInstance().getOrCreateDevice(ShadowDUTUtil.state().getString("macAddress")).resetStatus();
        LedTest.signedIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_tab_settings);
        settle(() -> page("SettingsFragment") != null);
        Fragment page = SystemSettingsTest.openRows(main, "Parental control");
        assertEquals("FeatureParentalControlFragment", page.getClass().getSimpleName());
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
        // Back on the rules page, the phone's new rule is listed.
        View rules = shown("ParentalControlFragment");
        RecyclerView listed = rules.findViewById(R.id.parental_control_online_list);
        RecyclerView offline = rules.findViewById(R.id.parental_control_offline_list);
        settle(() -> listed.getChildCount() + offline.getChildCount() == 1);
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

    /** The family page of a router with profiles (its model's line) holding one profile, "Kid", with the phone. */
    private RecyclerView familyPageWithKid() throws Exception {
        ShadowDUTUtil.state().put("model", "ExpertWiFi");
        nvram().put("family_client_group", new JSONObject().put(PHONE, new JSONObject().put("group", "Kid").put("age", "2")).toString());
        startOnParentalTab();
        manage();
        RecyclerView cards = shown("FamilyCardFragment").findViewById(R.id.recycler_view);
        settle(() -> cards.getChildCount() == 1);
        return cards;
    }

    @Test
    public void aFamilyProfileIsCreatedFromAScenarioWithItsDevice() throws Exception {
        familyPageWithKid();

        // Add: the teen scenario, its name, the laptop, then the scenario's schedule and content
        // blocks as they come.
        shadowOf(main).clickMenuItem(R.id.action_add);
        shown("ScenarioExplorerFragment").findViewById(R.id.teen_relative).performClick();
        // The router's content filtering asks for its licence first: agreed.
        shown("aiprotection_eula_fragment_tag").findViewById(R.id.agree_button_2).performClick();
        View name = shown("FamilyNameFragment");
        ((TextView) name.findViewById(R.id.family_name_input)).setText("Study");
        menu(name, R.id.action_done);
        View devices = shown("FamilyDeviceSelectedFragment");
        RecyclerView connected = devices.findViewById(R.id.rl_connected);
        settle(() -> connected.getChildCount() > 0);
        for (int i = 0; i < connected.getChildCount(); i++) {
            View row = connected.getChildAt(i);
            if (LAPTOP.contentEquals(((TextView) row.findViewById(R.id.device_mac)).getText())) {
                row.performClick();
            }
        }
        menu(devices, R.id.family_menu_next);
        menu(shown("FamilyTimeV3Fragment"), R.id.toolbar_done);
        menu(shown("FamilyContentBlockFragment"), R.id.item_done);

        // The router holds the new profile, a teen ("6"), with the laptop, its content rule and
        // the scenario's safe browsing mode.
        settle(() -> nvram().optString("family_client_group").contains(LAPTOP)
                && nvram().optString("dnsfilter_rule").contains(LAPTOP));
        JSONObject member = new JSONObject(nvram().getString("family_client_group")).getJSONObject(LAPTOP);
        assertEquals("Study", member.getString("group"));
        assertEquals("6", member.getString("age"));
        assertEquals("1", new JSONObject(nvram().getString("wrs_rule")).getJSONObject(LAPTOP).getString("enable"));
        assertEquals(FamilyUtil.CODE_18, new JSONObject(nvram().getString("dnsfilter_rule")).getString(LAPTOP));
    }

    @Test
    public void aProfileGetsContentBlockingAndSafeBrowsing() throws Exception {
        familyPageWithKid().getChildAt(0).performClick();

        // The profile's content blocking: the first category turned on and saved.
        View member = shown("FamilyMemberFragment");
        member.findViewById(R.id.row_4).performClick();
        View block = shown("FamilyContentBlockFragment");
        RecyclerView categories = block.findViewById(R.id.block_rule_list);
        settle(() -> categories.getChildCount() > 0);
        categories.getChildAt(0).performClick();
        menu(block, R.id.item_done);
        settle(() -> nvram().optString("wrs_rule").contains(PHONE));
        assertEquals("1", new JSONObject(nvram().getString("wrs_rule")).getJSONObject(PHONE).getString("enable"));

        // Its safe browsing: the second mode chosen and saved.
        shown("FamilyMemberFragment").findViewById(R.id.row_7).performClick();
        View safe = shown(SafeBrowsingFragment.class.getName());
        RecyclerView modes = safe.findViewById(R.id.recycler_view);
        settle(() -> modes.getChildCount() > 1);
        modes.getChildAt(1).performClick();
        menu(safe, R.id.save);
        settle(() -> nvram().optString("dnsfilter_rule").contains(PHONE));
        assertEquals(FamilyUtil.CODE_17, new JSONObject(nvram().getString("dnsfilter_rule")).getString(PHONE));
    }

    @Test
    public void aProfilesExtraTimeAndMembershipOutlastAClientListRead() throws Exception {
        // The reward dialog's request (seconds per client) on a router holding "Kid" with the phone.
        nvram().put("family_client_group", new JSONObject().put(PHONE, new JSONObject().put("group", "Kid").put("age", "2")).toString());
        ASDevice router = LedTest.signedIn();
        LedTest.waitFor(router.setRewardTime(new JSONObject().put(PHONE, "600")));
        assertTrue(router.findClientGroup("Kid").items.get(0).isFiltered);

        // The client list read on its own (as after a pause) still knows the phone's profile and time.
        LedTest.waitFor(router.requestClientList());
        for (ASClient client : router.clientList) {
            assertEquals(client.mac, PHONE.equals(client.mac) ? "Kid" : "", client.deviceClass);
            assertEquals(client.mac, PHONE.equals(client.mac), client.isFiltered);
        }
    }
}
