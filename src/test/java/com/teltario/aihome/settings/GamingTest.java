package com.teltario.aihome.settings;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static com.teltario.aihome.settings.WirelessSettingsTest.host;
import static com.teltario.aihome.settings.WirelessSettingsTest.idleUntil;
import static com.teltario.aihome.settings.WirelessSettingsTest.nvram;
import static com.teltario.aihome.settings.WirelessSettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.feature.FeatureOpenNATFragment;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * The gaming settings (ST->Gaming, GamingFragment): job 36 an open NAT game profile added for a
 * client, checked at the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GamingTest {
    private ActivityController<BaseActivity> controller;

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

    /** The router signed in, its clients read as the home page reads them, its features as the settings tab does. */
    private static ASDevice settingsTabShown() throws Exception {
        ASDevice device = signedIn();
        waitFor(device.requestStatusUpdate());
        waitFor(device.requestClientList());
        waitFor(device.queryRCSupport());
        return device;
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

    /** Taps the gaming settings' row of that title (its page opens after the tap's short delay). */
    private void tapGamingRow(String title) {
        Fragment gaming = open(controller, "GamingFragment");
        row(gaming.getView().findViewById(R.id.container_item_list), title).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    private static Fragment shown(FragmentActivity activity, Class<?> page) throws InterruptedException {
        idleUntil(() -> page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.container))
                || page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main_content)), 5000);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(page.getName());
        return fragment != null ? fragment : activity.getSupportFragmentManager().findFragmentByTag(page.getSimpleName());
    }

    /** Job 36: Open NAT, Add, the Minecraft profile (from the app's assets), the laptop, save: the router forwards its ports. */
    @Test
    public void opensTheNatForAGameOnAClient() throws Exception {
        settingsTabShown();
        controller = host();
        FragmentActivity activity = controller.get();
        tapGamingRow(activity.getString(R.string.preference_title_open_nat));
        FeatureOpenNATFragment openNat = (FeatureOpenNATFragment) shown(activity, FeatureOpenNATFragment.class);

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
    }
}
