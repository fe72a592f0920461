package com.teltario.aihome.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.settings.SystemSettingsTest;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.ShadowDUTUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding an AiMesh node. The settings tab's AiMesh page opens the onboarding (showAmeshOnboardingActivity);
 * its scan page lists the node the router stand-in hears, picking it and applying has the router
 * add it, and the onboarding ends on its final page with the node among the router's AiMesh nodes.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAimeshNodeTest {
    /**
     * Matched as a substring of the scan page's button text and case-insensitively against the
     * router's node MACs.
     */
    private static final String NEW_NODE = "02:00:5E:10:00:04";

    /**
     * Filled by start() and by the settings-tab start; endTheActivities ends them in the order
     * they were added.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** The activities end, so that their engine callbacks go with them. */
    @After
    public void endTheActivities() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        freshRouter();
    }

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
    }

    @Test
    public void theNodeTheRouterHearsJoinsItsAimeshSystem() throws Exception {
        ASDevice router = LedTest.signedIn();

        // the settings tab's AiMesh row, and its page's button
        ActivityController<? extends Activity> main = SystemSettingsTest.startOnTheSettingsTab();
        started.add(main);
        FragmentActivity mainActivity = (FragmentActivity) main.get();
        Fragment amesh = SystemSettingsTest.openRows(mainActivity, mainActivity.getString(R.string.amesh_title));
        // The click makes MainActivity start an activity, which Robolectric records instead of
        // launching and which is read back below.
        click(find(amesh.requireView(), mainActivity.getString(R.string.amesh_feature_introduce)));
        Intent intent = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(OBMainActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity activity = start(OBMainActivity.class, intent);

        // Waits up to 150 polls of 100 ms, about 15 s, for the node's row to appear on the scan
        // page.
        click(waitForButton(activity, NEW_NODE));
        assertEquals("OBApplyFragment", page(activity).getClass().getSimpleName());
        // The room button opens the room list; a room picked there is the node's room.
        click(activity.findViewById(R.id.btn_secondary));
        assertEquals("OBLocationSelectFragment", page(activity).getClass().getSimpleName());
        RecyclerView rooms = page(activity).requireView().findViewById(R.id.recycler_view);
        // The fourth attached row of the room list; the assertions below tie it to the kitchen
        // room.
        click(rooms.getChildAt(3));
        idle(100);
        assertEquals("OBApplyFragment", page(activity).getClass().getSimpleName());
        assertEquals(activity.getString(R.string.room_name_kitchen), ((Button) activity.findViewById(R.id.btn_secondary)).getText().toString());
        activity.findViewById(R.id.btn_primary).performClick();

        // Polls for up to 300 × 100 ms, about 30 s, stopping early once the final page shows; the
        // assertion after it reports a timeout.
        for (int i = 0; i < 300 && !"OBFinalFragment".equals(page(activity).getClass().getSimpleName()); i++) {
            idle(100);
        }
        assertEquals("OBFinalFragment", page(activity).getClass().getSimpleName());
        // Re-reads the topology so that nodeList reflects the router after the add, and expects
        // result 1 before it is read.
        assertEquals(1, LedTest.waitFor(router.getTopology()).result);
        boolean joined = false;
        for (ASDevice node : router.nodeList) {
            // The |= keeps joined true once any node matches, and the comparison ignores case
            // because MAC text can differ in case.
            joined |= node.macAddress.equalsIgnoreCase(NEW_NODE);
        }
        assertTrue("the new node is an AiMesh node of the router", joined);
        JSONArray nodes = ShadowDUTUtil.state().getJSONArray("meshNodes");
        assertEquals(3, nodes.length());
        for (int i = 0; i < 100 && !"Kitchen".equals(location(NEW_NODE)); i++) {
            idle(50);
        }
        assertEquals("Kitchen", location(NEW_NODE));
    }

    /** The room the router keeps for the AiMesh node mac. */
    private static String location(String mac) throws Exception {
        JSONArray nodes = ShadowDUTUtil.state().getJSONArray("meshNodes");
        for (int i = 0; i < nodes.length(); i++) {
            if (nodes.getJSONObject(i).getString("mac").equalsIgnoreCase(mac)) {
                return nodes.getJSONObject(i).optString("location");
            }
        }
        return null;
    }

    private static Fragment page(FragmentActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.onboarding_nav_host_fragment);
        assertNotNull(host);
        // The nav host's primary navigation fragment is the page on screen; the assertNotNull
        // fails early if the host is missing.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The scan page's row whose text names mac, once the router's list has come in. */
    private static Button waitForButton(FragmentActivity activity, String mac) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            Button button = find(activity.getWindow().getDecorView(), mac);
            if (button != null) {
                return button;
            }
            idle(100);
        }
        throw new AssertionError("the scan page lists " + mac);
    }

    /**
     * Depth-first search that returns the first Button whose text contains text, or null when no
     * Button does.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().contains(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs the navigation and other work the click posted to the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) throws InterruptedException {
        // The sleep lets background threads progress, and the idle then runs what they posted to
        // the main looper.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Recorded before setup so that the controller is ended after the test even if setup
        // throws.
        started.add(controller);
        return controller.setup().get();
    }
}
