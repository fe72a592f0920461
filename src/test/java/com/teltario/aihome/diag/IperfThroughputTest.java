package com.teltario.aihome.diag;

import static com.teltario.aihome.device.led.LedTest.signedIn;
import static com.teltario.aihome.device.led.LedTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.IperfTestFragment;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.launch.LaunchRouterSignInTest;
import com.teltario.aihome.R;
import com.teltario.aihome.settings.SystemSettingsTest;

import com.teltario.aihome.model.DiagnosticNodeInfo;
import com.teltario.aihome.model.IperfTestResult;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.Phone;
import com.teltario.host.ShadowDUTUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The throughput test: an iperf3 task between the router and this phone as the diagnostics
 * screen's view model runs it (IperfTestViewModel.buildTaskList for a phone pair, its commits
 * handled on every engine tick): the router's iperf3 server is started, the phone's client measures,
 * the server is stopped; with a node that answers no more the task ends in API_FAILED, the error
 * the screen shows. The quick test (router, node, then the phone against the node's server) runs
 * from the page's start button.
 */
@RunWith(RobolectricTestRunner.class)
public class IperfThroughputTest {

    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    /** Runs the task as IperfTestViewModel does: listener set, commits handled on engine ticks. */
    private static DiagTask run(ASDevice router, DiagnosticNodeInfo server, List<Object> events) throws Exception {
        DiagnosticNodeInfo phone = DiagnosticNodeInfo.createPhoneNode(AiHomeEngine.getInstance().lastError);
        DiagTask task = new DiagIperf3Task(new DiagIperf3Config(server, phone, IperfTestResult.Protocol.TCP,
                IperfTestResult.Direction.DOWNLOAD, 1, 5201, ""));
        task.setDevice(router);
        task.setListener(new DiagTask.Listener() {
            @Override
            public void onStateChanged(DiagTask t, DiagTask.State oldState, DiagTask.State newState) {
                events.add(newState);
            }

            @Override
            public void onResult(DiagTask t, IperfTestResult result) {
                events.add(result);
            }

            @Override
            public void onError(DiagTask t, DiagTask.ErrorType errorType) {
                events.add(errorType);
            }
        });
        AiHomeEngine.Callback tick = now -> task.isCancellable();
        AiHomeEngine.getInstance().addCallback(tick);
        task.start();
        long deadline = System.currentTimeMillis() + 15000;
        while (task.getState() == DiagTask.State.RUNNING && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        AiHomeEngine.getInstance().removeCallback(tick);
        return task;
    }

    private static String speed(View root, int id) {
        TextView view = root.findViewById(id);
        return view != null ? view.getText().toString() : null;
    }

    /** Lets the page's clock run (a second a step) until done, or timeoutMs of real time. */
    private static void idle(java.util.function.BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
    }

    @Test
    public void measuresThroughputAndReportsAnUnreachableServer() throws Exception {
        ASDevice router = signedIn();
        // The router itself as the topology lists its CAP, at its (loopback) LAN address.
        JSONObject cap = new JSONObject().put("mac", router.macAddress).put("ip", router.ipAddress).put("online", "1");
        DiagnosticNodeInfo capNode = DiagnosticNodeInfo.parseFromTopologyJson(
                new JSONObject().put("get_cfg_clientlist", new JSONArray().put(cap)).toString()).get(0);

        List<Object> events = new ArrayList<>();
        DiagTask task = run(router, capNode, events);
        assertEquals(DiagTask.State.COMPLETED, task.getState());
        assertTrue("measured " + task.getResult().avgSpeed, task.getResult().avgSpeed > 0);
        assertEquals(IperfTestResult.Direction.DOWNLOAD, task.getResult().direction);
        assertEquals(task.getResult(), events.get(events.size() - 1));
        // The server was stopped after the run.
        assertEquals("0", ShadowDUTUtil.state().getJSONObject("nvram").getString("iperf3_action"));

        // A node the topology lists that has since left (its address answers no more): its server can't be started.
        assertEquals(1, waitFor(router.setGetTopologyCmdInThread()).result);
        DiagnosticNodeInfo unreachable = DiagnosticNodeInfo.parseFromTopologyJson(router.topologyJson).get(1);
        JSONObject left = ShadowDUTUtil.state().getJSONArray("meshNodes").getJSONObject(0);
        assertEquals(unreachable.getMac(), left.getString("mac"));
        left.remove("ip");
        List<Object> failed = new ArrayList<>();
        DiagTask second = run(router, unreachable, failed);
        assertEquals(DiagTask.State.FAILED, second.getState());
        assertEquals(DiagTask.ErrorType.API_FAILED, second.getErrorType());
        assertNull(second.getResult());
    }

    /**
     * The throughput test by its route, as a new user: the launch flow's consent, the router picked in its list
     * and signed in; developer mode turned on (the drawer's settings, the vendor row tapped 20
     * times); the settings tab's Diagnostics row, its iperf row, Advanced, Run; then the quick test.
     */
    @Test
    public void theIperfRowRunsTheAdvancedAndQuickTestsInDeveloperMode() throws Exception {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        // The phone on the router's Wi-Fi (on the Living room node).
        Context app = RuntimeEnvironment.getApplication();
        Phone.onRouterWifi(app);
        ActivityController<MainActivity> main = LaunchRouterSignInTest.signedInFromTheStart(
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        try {
            ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_tab_settings);
            shadowOf(Looper.getMainLooper()).idle();

            FragmentActivity activity = main.get();
            activity.findViewById(R.id.drawer_settings).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View about = activity.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
            for (int i = 0; i < 20; i++) {
                about.findViewById(R.id.layout_vendor_setting).performClick();
            }
            activity.getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = SystemSettingsTest.openRows(activity, activity.getString(R.string.menu_diagnosis),
                    activity.getString(R.string.connectionview_iperf3_test_title));
            assertTrue(page instanceof IperfTestFragment);

            // The advanced test between the router and the phone's node (the page's first two
            // choices) runs at the router stand-in; the link rate of that node (1201) is shown.
            View root = page.requireView();
            idle(() -> false, 500);
            root.findViewById(R.id.button_advanced_test).performClick();
            idle(() -> false, 200);
            // each duration button reads its own duration
            assertTrue(((TextView) root.findViewById(R.id.button_duration_short)).getText().toString().contains("10"));
            assertTrue(((TextView) root.findViewById(R.id.button_duration_long)).getText().toString().contains("30"));
            root.findViewById(R.id.button_run_test).performClick();
            idle(() -> "1201.0".equals(speed(root, R.id.text_upload_value)), 20000);
            assertEquals("1201.0", speed(root, R.id.text_download_value));
            assertEquals("1201.0", speed(root, R.id.text_upload_value));
            assertEquals(2, ShadowDUTUtil.state().getJSONObject("diagDb").getJSONArray("18").length());

            // The quick test from the page's start: router to node at the stand-in, then the phone
            // against the node's iperf3 server (signed in to the node); the result page shows both.
            idle(() -> {
                activity.getOnBackPressedDispatcher().onBackPressed();
                return root.findViewById(R.id.button_start_diagnostic).isShown();
            }, 5000);
            root.findViewById(R.id.button_start_diagnostic).performClick();
            idle(() -> root.findViewById(R.id.view_result_path).isShown(), 60000);
            ViewGroup cards = root.findViewById(R.id.view_result_path).findViewById(R.id.layout_card_container);
            List<String> downloads = new ArrayList<>();
            for (int i = 0; i < cards.getChildCount(); i++) {
                String value = speed(cards.getChildAt(i), R.id.text_download_value);
                if (value != null) downloads.add(value);
            }
            assertEquals("1201.0", downloads.get(0));
            assertTrue("the phone measured " + downloads.get(1), Double.parseDouble(downloads.get(1)) > 0);
        } finally {
            main.pause().stop().destroy();
            LaunchRouterSignInTest.newPhone();
            engine.betaMode = false;
            engine.accountReady = false;
            // the phone's address read on the drawer's settings page, not the next test's
            engine.lastError = "";
        }
    }
}
