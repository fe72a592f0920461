package com.teltario.aihome.aiadvisor;

import static com.teltario.aihome.InsightCardsTest.inTheBuild;
import static com.teltario.aihome.InsightCardsTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.device.led.LedTest;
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
 * Job 19: the router assistant (the router's own AI board), as the home page and the drawer open
 * it (AiAdvisorActivity with no model): its answer names a router function, and the one-tap
 * action turns the router's LED off. The screens are named, so that the test compiles (and is
 * skipped) while they are left out.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterAssistantTest {

    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
    }

    @Test
    public void theAnswersOneTapActionTurnsTheLedOff() throws Exception {
        Class<? extends Activity> advisor = inTheBuild("com.teltario.aihome.aiadvisor.AiAdvisorActivity").asSubclass(Activity.class);
        inTheBuild("com.teltario.aihome.aiadvisor.RouterAssistantFragment");
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        assertEquals("1", nvram.getString("led_onoff"));
        LedTest.signedIn();
        Context context = RuntimeEnvironment.getApplication();

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(advisor, new Intent(context, advisor)).setup();
        Activity activity = controller.get();
        ((EditText) activity.findViewById(R.id.text)).setText("Please turn the LED off");
        activity.findViewById(R.id.second_image_button).performClick();

        RecyclerView list = activity.findViewById(R.id.recycler_view_3);
        waitUntil(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.secondary_button).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.secondary_button).performClick();

        waitUntil(() -> "0".equals(nvram.optString("led_onoff")));
        controller.destroy();
    }
}
