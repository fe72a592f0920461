/*
 * Opens the router assistant from MainActivity's AI advisor button with a router signed in by
 * LedTest, sends an LED request, then taps the reply's secondary button and waits for
 * ShadowDUTUtil's nvram to show the LED off. ShadowDUTUtil and the engine are reset before and
 * after the test, so led_onoff starts at "1".
 */
package com.teltario.aihome.aiadvisor;

import static com.teltario.aihome.InsightCardsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.device.led.LedTest;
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

/**
 * The router assistant (the router's own AI board), as the home page's AI advisor button
 * of a router with the board (rc_support i3) opens it: its answer names a router function, and
 * the one-tap action turns the router's LED off.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterAssistantTest {

    /**
     * Runs both before and after, so the router state and the engine's devices are clean at each
     * end.
     */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
    }

    @Test
    public void theAnswersOneTapActionTurnsTheLedOff() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        // The LED starts on, so a later "0" can only come from the tap.
        assertEquals("1", nvram.getString("led_onoff"));
        ASDevice device = LedTest.signedIn();
        AiHomeEngine.getInstance().devices.add(device);
        // The router's config is loaded, and its result awaited, before MainActivity starts.
        LedTest.waitFor(device.loadConfig());
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();

        main.get().findViewById(R.id.btnAiAdvisor).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        // The button may start other activities first; recorded intents are taken in order until
        // the AiAdvisorActivity one, and opened ends null if there is none.
        while (opened != null && !AiAdvisorActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(main.get()).getNextStartedActivity();
        }
        assertNotNull("the AI advisor button opens the assistant", opened);
        ActivityController<AiAdvisorActivity> controller = Robolectric.buildActivity(AiAdvisorActivity.class, opened).setup();
        AiAdvisorActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.text)).setText("Please turn the LED off");
        // second_image_button sends the text typed above.
        activity.findViewById(R.id.second_image_button).performClick();

        RecyclerView list = activity.findViewById(R.id.recycler_view_3);
        // The reply is one row; its secondary_button becomes visible once the reply offers the
        // one-tap action, which the wait checks before tapping.
        waitUntil(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.secondary_button).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.secondary_button).performClick();

        // optString gives an empty string rather than throwing if the key is gone, so the wait
        // ends only on "0".
        waitUntil(() -> "0".equals(nvram.optString("led_onoff")));
        // The assistant is destroyed first, then MainActivity.
        controller.destroy();
        main.destroy();
    }
}
