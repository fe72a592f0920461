package com.teltario.aihome.settings;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.settings.WirelessSettingsTest.idleUntil;
import static com.teltario.aihome.settings.WirelessSettingsTest.nvram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.feature.CmccTermsPreferences;
import com.teltario.aihome.feature.ExternalUrlWebViewFragment;
import com.teltario.aihome.feature.FeatureCMCCGameBoosterFragment;
import com.teltario.aihome.feature.FeatureOpenNATFragment;
import com.teltario.aihome.gamemode.GameModeActivity;
import com.teltario.aihome.gamemode.GameModePingDataGetter;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.Phone;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Gaming: game mode turned on for the phone from the home page, and from ST->Gaming (GamingFragment)
 * an open NAT game profile added for a client, checked at the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GamingTest {
    private ActivityController<GameModeActivity> gameMode;
    private ActivityController<? extends android.app.Activity> main;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    @After
    public void end() {
        if (gameMode != null) {
            gameMode.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        GameModePingDataGetter.defaultHosts = new String[] {"www.google.com", "www.facebook.com"};
        ShadowDUTUtil.reset();
        // The engine and its device outlive the test: what game mode read (its level, its list) would
        // give a later test's client page the game actions too.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        if (device != null) {
            device.gameModeLevel = 0;
            device.gameModeMacList = new JSONArray();
        }
    }

    /** The row of a list showing text (a view of it holds the text), after the list has laid it out. */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static Fragment shown(FragmentActivity activity, Class<?> page) throws InterruptedException {
        idleUntil(() -> page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container))
                || page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main_content)), 5000);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(page.getName());
        return fragment != null ? fragment : activity.getSupportFragmentManager().findFragmentByTag(page.getSimpleName());
    }

    /**
     * Game mode from the home page: its game button starts GameModeActivity (on the router's WAN state,
     * which the home page read); turning it on asks for AiProtection's terms, and once agreed the
     * phone (the client at its Wi-Fi address) is on the router's game mode list.
     */
    @Test
    public void putsThePhoneFirstInGameMode() throws Exception {
        GameModePingDataGetter.defaultHosts = new String[] {"127.0.0.1", "127.0.0.1"};
        Phone.onRouterWifi(RuntimeEnvironment.getApplication());
        ASDevice device = signedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View game = main.get().findViewById(R.id.game_mode_button);
        idleUntil(() -> game.isShown() && "2".equals(device.wanState), 10000);
        game.performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(GameModeActivity.class.getName(), started.getComponent().getClassName());
        gameMode = Robolectric.buildActivity(GameModeActivity.class, started).setup();
        GameModeActivity activity = gameMode.get();

        idleUntil(() -> activity.findViewById(R.id.game_mode_action_btn) != null && activity.findViewById(R.id.game_mode_action_btn).isEnabled(), 10000);
        activity.findViewById(R.id.game_mode_action_btn).performClick();
        DialogFragment terms = WirelessSettingsTest.dialog(activity, "aiprotection_eula_fragment_tag");
        terms.getView().findViewById(R.id.agree_button_2).performClick();

        idleUntil(() -> nvram().optString("gamemode_maclist").contains(Phone.MAC), 10000);
        assertEquals("1", nvram().getString("TM_EULA"));
        assertTrue(nvram().optString("gamemode_maclist"), nvram().optString("gamemode_maclist").contains(Phone.MAC));
    }

    /** The operator's game booster, its terms agreed, on a router that lost the app's session: the failure is told and the page left, no booster page opens. */
    @Test
    public void theGameBoosterWithoutItsKeyTellsTheFailure() throws Exception {
        signedIn();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity activity = (FragmentActivity) main.get();
        AiHomeEngine.getInstance().powerOn(activity.getApplicationContext());   // as the launch starts it
        CmccTermsPreferences.setTermsAgreed(activity, true);
        ShadowDUTUtil.reset();   // the router has forgotten the app's session, as after a lost connection
        FragmentManager pages = activity.getSupportFragmentManager();
        pages.beginTransaction().replace(R.id.container, FeatureCMCCGameBoosterFragment.newInstance(1)).addToBackStack(null).commit();
        pages.executePendingTransactions();
        idleUntil(() -> !(pages.findFragmentById(R.id.container) instanceof FeatureCMCCGameBoosterFragment), 5000);
        assertFalse(pages.findFragmentById(R.id.container) instanceof ExternalUrlWebViewFragment);
        assertEquals(activity.getString(R.string.failed_to_connect), ShadowToast.getTextOfLatestToast());
    }

    /** Open NAT from the settings tab's Gaming list, Add, the Minecraft profile (from the app's assets), the laptop, save: the router forwards its ports. */
    @Test
    public void opensTheNatForAGameOnAClient() throws Exception {
        signedIn();
        main = SystemSettingsTest.startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        FeatureOpenNATFragment openNat = (FeatureOpenNATFragment) SystemSettingsTest.openRows(activity,
                activity.getString(R.string.mainmenu_gaming), activity.getString(R.string.preference_title_open_nat));

        ((Toolbar) openNat.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuAdd, 0);
        Fragment profiles = shown(activity, GameProfileListFragment.class);
        row(profiles.getView().findViewById(R.id.list), "Minecraft").performClick();

        Fragment setup = shown(activity, GameOpenNATSetupFragment.class);
        RecyclerView clients = setup.getView().findViewById(R.id.list);
        row(clients, "127.0.0.11").performClick();
        ((Toolbar) setup.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.enabled, 0);

        // set, service restart, read back: the page goes back to the open NAT list
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(GameOpenNATSetupFragment.class.getName()) == null, 10000);
        assertTrue(nvram().getString("vts_rulelist"), nvram().getString("vts_rulelist").contains("<Minecraft@PC>25565>127.0.0.11>>BOTH>"));
        assertEquals("1", nvram().getString("vts_enable_x"));
        assertTrue(openNat.isResumed());
        RecyclerView rules = openNat.getView().findViewById(R.id.recyclerViewPortForwardingList);
        idleUntil(() -> rules.getChildCount() == 1, 5000);
        assertEquals("Minecraft", ((TextView) rules.getChildAt(0).findViewById(R.id.title)).getText().toString().trim());

        // the same game for the same client again: the dialog that it is there, and no second rule
        String forwarded = nvram().getString("vts_rulelist");
        ((Toolbar) openNat.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuAdd, 0);
        row(shown(activity, GameProfileListFragment.class).getView().findViewById(R.id.list), "Minecraft").performClick();
        Fragment again = shown(activity, GameOpenNATSetupFragment.class);
        row(again.getView().findViewById(R.id.list), "127.0.0.11").performClick();
        ((Toolbar) again.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.enabled, 0);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.wol_add_device_message_2), shadowOf(dialog).getMessage().toString());
        assertEquals(forwarded, nvram().getString("vts_rulelist"));
    }
}
