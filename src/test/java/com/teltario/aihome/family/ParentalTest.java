package com.teltario.aihome.family;

import static com.teltario.aihome.settings.SystemSettingsTest.tapOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.device.DevicesTabTest;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.launch.LaunchRouterSignInTest;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The parental controls, family profiles, their schedules and content blocking from MainActivity's parental tab, signed in from the start (the launch flow) to
 * a router of the stand-in: the per-device rules on the first router, the family pages on the
 * business router (its model's line has them). Each change is checked in the router's state. The
 * pages are found by their tags.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalTest {
    private static final String PHONE = "02:00:5E:20:00:02";
    /** The business router's devices. */
    private static final String KID_LAPTOP = "02:00:5E:20:02:01";
    private static final String KID_TABLET = "02:00:5E:20:02:02";
    private static final String PRINTER = "02:00:5E:20:02:03";

    private FragmentActivity main;
    private ActivityController<MainActivity> controller;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
        // a new phone's engine: no router signed in to yet
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
    }

    @After
    public void endScreens() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowDUTUtil.reset();
        LaunchRouterSignInTest.newPhone();
    }

    private static JSONObject nvram() {
        return ShadowDUTUtil.state().optJSONObject("nvram");
    }

    /** The business router of the stand-in, ExpertWiFi_EBR63. */
    private static JSONObject office() throws Exception {
        return ShadowDUTUtil.state().getJSONArray("routers").getJSONObject(1);
    }

    private static JSONObject officeNvram() throws Exception {
        return office().getJSONObject("nvram");
    }

    /** Signed in to the first router from the start, its parental tab chosen. */
    private void startOnParentalTab() throws Exception {
        startOnParentalTab(ShadowDUTUtil.state());
    }

    /** Signed in from the start (the launch flow) to that router, MainActivity's parental tab chosen. */
    private void startOnParentalTab(JSONObject router) throws Exception {
        // The engine outlives a test: the router's session starts afresh, as after a new start.
        AiHomeEngine.getInstance().getOrCreateDevice(router.getString("macAddress")).resetStatus();
        Context app = RuntimeEnvironment.getApplication();
        controller = LaunchRouterSignInTest.signedInFromTheStart(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), router);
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

    /** The phone's schedule page on a router with the older schedules (time version 0): its rule blocks Monday 08:00 to 10:00. */
    private RecyclerView olderSchedulePage() throws Exception {
        nvram().put("MULTIFILTER_TIME_VER", "0").put("MULTIFILTER_MAC", PHONE).put("MULTIFILTER_ENABLE", "1")
                .put("MULTIFILTER_MACFILTER_DAYTIME", "T<110810").put("MULTIFILTER_DEVICENAME", "Phone");
        startOnParentalTab();
        manage();
        RecyclerView online = shown("ParentalControlFragment").findViewById(R.id.parental_control_online_list);
        settle(() -> online.getChildCount() == 1);
        online.getChildAt(0).findViewById(R.id.container).performClick();
        RecyclerView days = shown("FamilyTimeFragment").findViewById(R.id.schedule_list);
        settle(() -> days.getChildCount() > 1);
        return days;
    }

    /** The day's first hour, tapped in the hour picker, then Done. */
    private void blockTheFirstHour() throws Exception {
        RecyclerView hours = shown("FamilyTimePickerFragment").findViewById(R.id.recycler_view);
        settle(() -> hours.getChildCount() > 0);
        hours.getChildAt(0).findViewById(R.id.click_area).performClick();
        menu(shown("FamilyTimePickerFragment"), R.id.menu_done);
    }

    /** On the older schedule page an hour picked in Monday's hour picker is blocked at the router once saved. */
    @Test
    public void anHourPickedOnTheOlderSchedulePageReachesTheRouter() throws Exception {
        olderSchedulePage().getChildAt(1).findViewById(R.id.list_edit_button).performClick();
        blockTheFirstHour();
        menu(shown("FamilyTimeFragment"), R.id.save_schedule);
        clickPositive();
        settle(() -> page("FamilyTimeFragment") == null);
        assertEquals("T<110001<T<110810", nvram().getString("MULTIFILTER_MACFILTER_DAYTIME"));
    }

    /** An hour picked after the hour picker is made anew (a rotation) shows on the older schedule page, beside the rule's blocked hours. */
    @Test
    public void aRecreatedHourPickerEditsTheDaysSchedule() throws Exception {
        olderSchedulePage().getChildAt(1).findViewById(R.id.list_edit_button).performClick();
        shown("FamilyTimePickerFragment");
        controller.recreate();
        main = controller.get();
        blockTheFirstHour();
        RecyclerView days = shown("FamilyTimeFragment").findViewById(R.id.schedule_list);
        settle(() -> days.getChildCount() > 1);
        assertEquals("01:00 - 08:00, 10:00 - 24:00", ((TextView) days.getChildAt(1).findViewById(R.id.list_for_week)).getText().toString());
    }

    /** Block all devices' confirmation closed with back: the switch goes back off and the router blocks nothing. */
    @Test
    public void blockAllClosedWithBackLeavesTheSwitchOff() throws Exception {
        startOnParentalTab();
        ViewGroup rows = page("TabParentalControlFragment").requireView().findViewById(R.id.content_frame_layout);
        CompoundButton blockAll = rows.getChildAt(0).findViewById(R.id.switch_control);
        settle(blockAll::isEnabled);
        blockAll.performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blockAll.isChecked());
        assertFalse("1".equals(nvram().optString("block_all_state")));
    }

    /** In the rules' edit mode the phone's row is picked and deleted from the toolbar; the router drops its rule. */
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

    /** The parental settings row: named for the parental controls on a router without family profiles, it opens their page. */
    @Test
    public void theSettingsTabsParentalRowOpensItsPage() throws Exception {
        startOnParentalTab();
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

    /** The row of a list whose text of that id is text. */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(id)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * A family profile made as a new user: on the business router, with no profile yet, the manage row offers the
     * scenarios; the teen one, its name (Done stays off for a blank name), two of the router's
     * devices, then the scenario's schedule and content blocks as they come.
     */
    @Test
    public void aProfileIsMadeFromAScenarioWithTwoDevices() throws Exception {
        startOnParentalTab(office());
        manage();
        shown("ScenarioExplorerFragment").findViewById(R.id.teen_relative).performClick();
        // The router's content filtering asks for its licence first: agreed.
        shown("aiprotection_eula_fragment_tag").findViewById(R.id.agree_button_2).performClick();
        View name = shown("FamilyNameFragment");
        MenuItem done = ((Toolbar) name.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done);
        ((TextView) name.findViewById(R.id.family_name_input)).setText("  ");
        assertFalse(done.isEnabled());
        menu(name, R.id.action_done);
        assertNull(page("FamilyDeviceSelectedFragment"));
        ((TextView) name.findViewById(R.id.family_name_input)).setText("Kids");
        menu(name, R.id.action_done);
        View devices = shown("FamilyDeviceSelectedFragment");
        RecyclerView connected = devices.findViewById(R.id.rl_connected);
        settle(() -> connected.getChildCount() == 3);
        row(connected, R.id.device_mac, KID_LAPTOP).performClick();
        row(connected, R.id.device_mac, KID_TABLET).performClick();
        menu(devices, R.id.family_menu_next);
        menu(shown("FamilyTimeV3Fragment"), R.id.toolbar_done);
        menu(shown("FamilyContentBlockFragment"), R.id.item_done);

        // The router holds the new profile, a teen ("6"), with both devices, their content rules
        // and the scenario's safe browsing mode; the printer stays out.
        JSONObject router = officeNvram();
        settle(() -> router.optString("family_client_group").contains(KID_TABLET)
                && router.optString("dnsfilter_rule").contains(KID_TABLET));
        JSONObject members = new JSONObject(router.getString("family_client_group"));
        for (String mac : new String[]{KID_LAPTOP, KID_TABLET}) {
            assertEquals("Kids", members.getJSONObject(mac).getString("group"));
            assertEquals("6", members.getJSONObject(mac).getString("age"));
            assertEquals("1", new JSONObject(router.getString("wrs_rule")).getJSONObject(mac).getString("enable"));
            assertEquals(FamilyUtil.CODE_18, new JSONObject(router.getString("dnsfilter_rule")).getString(mac));
        }
        assertFalse(members.has(PRINTER));

        // Back out of the add flow to its busy placeholder page, cancelled as a person would (it
        // goes home), then the parental tab's manage row again: the new profile's card.
        for (int i = 0; i < 5; i++) {
            main.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(page("FamilyPageControlFragment"));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_tab_parental);
        settle(() -> page("TabParentalControlFragment") != null && page("TabParentalControlFragment").getView() != null);
        manage();
        RecyclerView cards = shown("FamilyCardFragment").findViewById(R.id.recycler_view);
        settle(() -> cards.getChildCount() == 1);
        assertEquals("Kids", ((TextView) cards.getChildAt(0).findViewById(R.id.card_title)).getText().toString());
        assertEquals("2", ((TextView) cards.getChildAt(0).findViewById(R.id.card_subtitle)).getText().toString());
    }

    /** The family page of the business router holding one profile, "Kids", with its two kid devices. */
    private RecyclerView familyPageWithKids() throws Exception {
        return familyPageWithKids("6");
    }

    /** The same, "Kids" of that scenario (age code). */
    private RecyclerView familyPageWithKids(String age) throws Exception {
        JSONObject kid = new JSONObject().put("group", "Kids").put("age", age);
        officeNvram().put("family_client_group", new JSONObject().put(KID_LAPTOP, kid).put(KID_TABLET, kid).toString());
        startOnParentalTab(office());
        manage();
        RecyclerView cards = shown("FamilyCardFragment").findViewById(R.id.recycler_view);
        settle(() -> cards.getChildCount() == 1);
        assertEquals("Kids", ((TextView) cards.getChildAt(0).findViewById(R.id.card_title)).getText().toString());
        return cards;
    }

    /** The profile's card pauses its devices, then gives them half an hour. */
    @Test
    public void aProfilesCardPausesItAndGivesItExtraTime() throws Exception {
        RecyclerView cards = familyPageWithKids();
        JSONObject router = officeNvram();
        cards.getChildAt(0).findViewById(R.id.card_lock).performClick();
        clickPositive();
        settle(() -> router.optString("MULTIFILTER_MAC").contains(KID_TABLET));
        assertTrue(router.getString("MULTIFILTER_MAC").contains(KID_LAPTOP));
        assertEquals("2>2", router.getString("MULTIFILTER_ENABLE"));
        TextView pause = cards.getChildAt(0).findViewById(R.id.btn_pause_label);
        settle(() -> main.getString(R.string.card_block_title).contentEquals(pause.getText()));

        cards.getChildAt(0).findViewById(R.id.radio_off).performClick();
        shown(RewardDialogFragment.class.getName()).findViewById(R.id.time_option_30).performClick();
        settle(() -> router.optString("family_reward").contains(KID_TABLET));
        assertEquals("1800", new JSONObject(router.getString("family_reward")).getString(KID_LAPTOP));
        // The card counts the extra time down.
        TextView extra = cards.getChildAt(0).findViewById(R.id.available_time_label);
        settle(() -> extra.getText().toString().startsWith("00:"));
    }

    /**
     * A family profile from a device's page: the printer, in no profile, is offered the router's
     * profiles and moved into "Kids"; the profile's page then counts three devices.
     */
    @Test
    public void aDevicesPageMovesItIntoAProfile() throws Exception {
        familyPageWithKids();
        main.findViewById(R.id.main_tab_devices).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.flContentMain).requireView();
        RecyclerView list = tab.findViewById(R.id.main_device_list);
        settle(() -> DevicesTabTest.names(list).contains("Printer"));
        list.getChildAt(DevicesTabTest.names(list).indexOf("Printer")).performClick();
        shown("ClientDetailAimesh2Fragment").findViewById(R.id.family_box).performClick();
        RecyclerView groups = shown(FamilyGroupListFragment.class.getName()).findViewById(R.id.recycler_view);
        settle(() -> groups.getChildCount() == 1);
        row(groups, R.id.title, "Kids").performClick();
        clickPositive();
        JSONObject router = officeNvram();
        settle(() -> router.optString("family_client_group").contains(PRINTER));
        assertEquals("Kids", new JSONObject(router.getString("family_client_group")).getJSONObject(PRINTER).getString("group"));
        // Moved: on to the profile's page, which lists its three devices.
        settle(() -> ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View member = shown(FamilyMemberFragment.class.getName());
        settle(() -> "3".contentEquals(((TextView) member.findViewById(R.id.row_3).findViewById(R.id.detail)).getText()));
    }

    /** The profile's page opens its schedule; a Monday block saved reaches both devices' rules. */
    @Test
    public void aProfilesScheduleGetsABlock() throws Exception {
        familyPageWithKids().getChildAt(0).performClick();
        tapOnScreen(shown("FamilyMemberFragment").findViewById(R.id.row_6));
        View schedule = shown("FamilyTimeV3Fragment");
        // A profile without a schedule is asked for its mode first: weekly, as offered.
        shown(TimeScheduleModeFragment.class.getName()).findViewById(R.id.done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Add time, tapped over the schedule: Monday alone, 08:00 to 12:00 as offered, then OK.
        int offered = ((RecyclerView) schedule.findViewById(R.id.timeList)).getAdapter().getItemCount();
        tapOnScreen(schedule.findViewById(R.id.btn_cancel));
        View block = shown("FamilyTimeAddFragment");
        RecyclerView days = block.findViewById(R.id.day_picker);
        settle(() -> days.getChildCount() == 7);
        for (int i = 0; i < 7; i++) {
            View day = days.getChildAt(i).findViewById(R.id.dayButton);
            if (day.isSelected() != (i == 1)) {
                tapOnScreen(day);
            }
        }
        tapOnScreen(block.findViewById(R.id.toolbar_action_save));
        settle(() -> page("FamilyTimeAddFragment") == null);
        RecyclerView blocks = shown("FamilyTimeV3Fragment").findViewById(R.id.timeList);
        settle(() -> blocks.getAdapter().getItemCount() == offered + 1);
        // The edit flow's save.
        menu(shown("FamilyTimeV3Fragment"), R.id.toolbar_cancel);
        JSONObject router = officeNvram();
        settle(() -> router.optString("MULTIFILTER_MAC").contains(KID_TABLET));
        assertTrue(router.getString("MULTIFILTER_MAC").contains(KID_LAPTOP));
        // Weekly ("W"), on, Monday (day bits "02"), 08:00 to 12:00, for each device.
        for (String daytime : router.getString("MULTIFILTER_MACFILTER_DAYTIME").split(">")) {
            assertTrue(daytime, daytime.contains("W10208001200"));
        }
    }

    /**
     * The profile's content blocking and safe browsing, from its page. A child's profile
     * ("5") whose rule has Games off: Media streaming, on as the scenario has it, turned off and
     * saved stays off when opened again, and so does Games.
     */
    @Test
    public void aProfileGetsContentBlockingAndSafeBrowsing() throws Exception {
        JSONObject rule = new JSONObject().put("enable", "1").put("options", new JSONObject().put("GAMES", "0"));
        officeNvram().put("wrs_rule", new JSONObject().put(KID_LAPTOP, rule).put(KID_TABLET, rule).toString());
        familyPageWithKids("5").getChildAt(0).performClick();

        // The profile's content blocking, over the profile: Media streaming tapped off and saved.
        View member = shown("FamilyMemberFragment");
        tapOnScreen(member.findViewById(R.id.row_4));
        View block = shown("FamilyContentBlockFragment");
        RecyclerView categories = block.findViewById(R.id.block_rule_list);
        categories.scrollToPosition(12);
        settle(() -> categories.getChildCount() > 0);
        tapOnScreen(row(categories, R.id.title, main.getString(R.string.media_streaming)));
        menu(block, R.id.item_done);
        JSONObject router = officeNvram();
        settle(() -> page("FamilyContentBlockFragment") == null);
        assertEquals("1", new JSONObject(router.getString("wrs_rule")).getJSONObject(KID_LAPTOP).getString("enable"));
        tapOnScreen(shown("FamilyMemberFragment").findViewById(R.id.row_4));
        RecyclerView again = shown("FamilyContentBlockFragment").findViewById(R.id.block_rule_list);
        again.scrollToPosition(12);
        settle(() -> again.getChildCount() > 0);
        for (int name : new int[]{R.string.media_streaming, R.string.games}) {
            assertEquals(main.getString(R.string.description_disabled), row(again, R.id.title, main.getString(name)).findViewById(R.id.check_box).getContentDescription());
        }
        main.getOnBackPressedDispatcher().onBackPressed();

        // Its safe browsing: the second mode chosen and saved.
        shown("FamilyMemberFragment").findViewById(R.id.row_7).performClick();
        View safe = shown(SafeBrowsingFragment.class.getName());
        RecyclerView modes = safe.findViewById(R.id.recycler_view);
        settle(() -> modes.getChildCount() > 1);
        modes.getChildAt(1).performClick();
        menu(safe, R.id.save);
        settle(() -> router.optString("dnsfilter_rule").contains(KID_TABLET));
        assertEquals(FamilyUtil.CODE_17, new JSONObject(router.getString("dnsfilter_rule")).getString(KID_LAPTOP));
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
