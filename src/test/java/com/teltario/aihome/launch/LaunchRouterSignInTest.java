package com.teltario.aihome.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * With the consent given, the launch flow that MainActivity opens discovers the routers of
 * the stand-in, its card opens the list of them, the router picked there its sign-in, and the admin
 * account signs in, which ends the launch flow with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRouterSignInTest {

    @Test
    public void theDiscoveredRouterSignsInAndTheLaunchFlowEnds() throws Exception {
        ShadowDUTUtil.reset();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.currentDevice = null;
        engine.devices.clear();
        engine.eulaVersion = 1f;
        engine.appPpVersion = 5f;
        engine.appPpReadVersion = 5f;

        Activity mainActivity = started(Robolectric.buildActivity(MainActivity.class)).get();
        Intent intent = shadowOf(mainActivity).getNextStartedActivityForResult().intent;
        FragmentActivity activity = started(Robolectric.buildActivity(LaunchMainActivity.class, intent)).get();

        signIn(activity, ShadowDUTUtil.state());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Connected", engine.currentDevice.connectionStatus);
        assertTrue(engine.devices.contains(engine.currentDevice));
    }

    /**
     * A new user's start: MainActivity, opened by intent (the launcher's, a notification's), opens
     * the launch flow, whose EULA and privacy policy are agreed; the router is signed in there and
     * MainActivity gets the flow's result. It starts on a new phone (newPhone); a test using it
     * ends with newPhone too.
     */
    public static ActivityController<MainActivity> signedInFromTheStart(Intent intent) throws Exception {
        return signedInFromTheStart(intent, ShadowDUTUtil.state());
    }

    /** The same start, signed in to the given router of the stand-in (it, or one of its "routers"). */
    public static ActivityController<MainActivity> signedInFromTheStart(Intent intent, JSONObject router) throws Exception {
        newPhone();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Intent launch = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ActivityController<LaunchMainActivity> launcher = Robolectric.buildActivity(LaunchMainActivity.class, launch).setup();
        try {
            FragmentManager fm = launcher.get().getSupportFragmentManager();
            waitFor(() -> fm.findFragmentByTag("EulaFragment") != null);
            View eula = fm.findFragmentByTag("EulaFragment").requireView();
            eula.findViewById(R.id.footer_layout_2).performClick();
            eula.findViewById(R.id.confirm_button_3).performClick();
            waitFor(() -> fm.findFragmentByTag("privacy_policy_fragment_tag") != null);
            fm.findFragmentByTag("privacy_policy_fragment_tag").requireView().findViewById(R.id.agree_button).performClick();
            signIn(launcher.get(), router);
            shadowOf(main.get()).receiveResult(launch, shadowOf(launcher.get()).getResultCode(), shadowOf(launcher.get()).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            return main;
        } catch (Throwable e) {
            main.pause().stop().destroy();
            throw e;
        } finally {
            launcher.pause().stop().destroy();
        }
    }

    /** The engine outlives tests: as on a new phone, no router and nothing agreed. */
    public static void newPhone() {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.currentDevice = null;
        engine.eulaVersion = engine.appPpVersion = engine.appPpReadVersion = 0f;
    }

    /** The welcome page's router card, the router picked among the three found (by its address), its admin account signed in. */
    private static void signIn(FragmentActivity activity, JSONObject router) throws Exception {
        View routerCard = activity.findViewById(R.id.launch_welcome_router_card);
        waitFor(() -> routerCard.getVisibility() == View.VISIBLE);
        routerCard.performClick();
        // Three routers on the LAN: the list of those found, and this one picked from it.
        waitFor(() -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() > 0);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        JSONObject nvram = router.getJSONObject("nvram");
        View row = null;
        for (int position = 0; row == null && position < 3; position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView address = list.getChildAt(i).findViewById(R.id.subtitle_text);
                if (nvram.getString("lan_ipaddr").contentEquals(address.getText())) {
                    row = list.getChildAt(i);
                }
            }
        }
        row.performClick();
        waitFor(() -> activity.findViewById(R.id.sign_in_button) != null);

        ((EditText) activity.findViewById(R.id.username_input)).setText(nvram.getString("http_username"));
        ((EditText) activity.findViewById(R.id.password_input)).setText(nvram.getString("http_passwd"));
        activity.findViewById(R.id.sign_in_button).performClick();
        waitFor(activity::isFinishing);
    }

    /** Lets the engine's threads and the main looper run until the condition holds (at most 20 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    private final List<ActivityController<?>> activities = new ArrayList<>();

    private <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        activities.add(controller);
        return controller.setup();
    }

    /** The activities end, so that their engine callbacks go with them. */
    @After
    public void endActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
