package com.teltario.aihome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * An insight card and its fix. A router that serves its web access over HTTP only gets
 * the HTTPS card in MainActivity's AI insights tab; its button turns HTTPS on at the router and the
 * card goes. One with web access from the WAN off gets the remote connection card.
 */
@RunWith(RobolectricTestRunner.class)
public class InsightCardsTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void freshRouter() throws Exception {
        ShadowDUTUtil.reset();
        // the app's own remote connection setting of the router outlives a test with the engine
        AiHomeEngine.getInstance().getOrCreateDevice(ShadowDUTUtil.state().getString("macAddress")).remoteConnectionEnabled = false;
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
    }

    @After
    public void end() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        freshRouter();
    }

    @Test
    public void theHttpsCardTurnsHttpsOnAtTheRouter() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        nvram.put("misc_http_x", "1").put("http_enable", "0");
        openCard(NotificationAction.remoteHttpsProtocol, R.string.http_only_title).findViewById(R.id.button1).performClick();

        waitUntil(() -> !AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.remoteHttpsProtocol));
        assertEquals("2", nvram.getString("http_enable"));
    }

    /**
     * The router stand-in (remote connection version 2, web access from the WAN off) gets the
     * "remote connection disabled" card. Its button turns remote connection on as the app's own
     * setting, sending nothing to the router; the router's state read again keeps it, and the router,
     * of a public IP, then asks for the account binding (case 2.1) in the card's place.
     */
    @Test
    public void theRemoteConnectionCardTurnsTheAppsSettingOn() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        openCard(NotificationAction.enableRemoteConnection, R.string.netcard_title_remote).findViewById(R.id.button1).performClick();

        waitUntil(() -> AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.remoteNeedBind)
                && !AppNotificationCardHandler.getInstance().hasNotification(NotificationAction.enableRemoteConnection));
        // the router's state is read twice (a second apart) while the progress dialog shows
        waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("common_progressbar_fragment_tag") == null);
        assertTrue(AiHomeEngine.getInstance().currentDevice.remoteConnectionEnabled);
        assertFalse(nvram.has("enableRemoteConnection"));
    }

    /** Signs in, starts the app, waits for the router's card and shows it in the insight tab. */
    private View openCard(String action, int title) throws Exception {
        ASDevice device = LedTest.signedIn();
        AiHomeEngine.getInstance().devices.add(device);

        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        // The session reads the router's remote connection state, and its card comes up.
        waitUntil(() -> AppNotificationCardHandler.getInstance().hasNotification(action));
        activity.findViewById(R.id.main_tab_insight).performClick();
        idle();
        activity.findViewById(R.id.text_view2).performClick();
        idle();

        RecyclerView list = activity.findViewById(R.id.list);
        View card = list.getChildAt(0);
        assertNotNull("the insight list shows a card", card);
        assertEquals(context.getString(title), ((TextView) card.findViewById(R.id.title)).getText().toString());
        return card;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the engine's threads run until condition holds (5 s at most). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("reached in time", condition.getAsBoolean());
    }
}
