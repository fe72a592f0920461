package com.teltario.aihome.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.device.DevicesTabTest;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.dialog.FixWrongSettingDialog;
import com.teltario.aihome.homepage.HomeDashboardTest;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.host.ShadowDUTUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** A router that shows a fault (WAN down, the wrong setting) and its fix, the last from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootingTest {

    /** Each test starts from the router stand-in's file state and leaves it so. */
    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
    }

    private static void idleUntil(ASCommit commit) throws InterruptedException {
        LedTest.waitFor(commit);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the home tab: the router reports a wrong setting; once the client schedules are read
     * (the devices tab reads them) the home tab asks to fix it, and its fix button puts it right.
     */
    @Test
    public void theHomeTabOffersToFixAWrongSetting() throws Exception {
        ShadowDUTUtil.happen("wrong-setting");
        ASDevice device = LedTest.signedIn();
        LedTest.waitFor(device.requestStatusUpdate());
        // A fresh session: no schedules read yet (an earlier test's reading stays on the device).
        device.actionCommits.remove(ASDevice.Action.GetClientListScheduleBlockData);
        ActivityController<MainActivity> controller = HomeDashboardTest.startHome(0);
        try {
            MainActivity activity = controller.get();
            DevicesTabTest.openDevicesTab(activity);
            LedTest.waitFor(device.actionCommits.get(ASDevice.Action.GetClientListScheduleBlockData));
            activity.findViewById(R.id.main_tab_home).performClick();
            // The home tab acts on the schedules at the router's next answer (the read may have
            // been answered before the tab was back, told to the devices tab only).
            LedTest.waitFor(device.requestStatusUpdate());
            String tag = FixWrongSettingDialog.class.getSimpleName();
            DevicesTabTest.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);

            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            dialog.getView().findViewById(R.id.positive_button).performClick();
            DevicesTabTest.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
            assertEquals("0", ShadowDUTUtil.state().getJSONObject("nvram").getString("wrong_setting"));
        } finally {
            controller.pause().stop().destroy();
            AiHomeEngine.getInstance().currentDevice = null;
        }
    }

    /**
     * The router short of memory: at the session's next status read, the insight tab's card offers
     * the fix; its dialog puts the setting back at the router, and the card goes.
     */
    @Test
    public void theInsightTabOffersToFixTheOomState() throws Exception {
        ShadowDUTUtil.happen("oom");
        ASDevice device = LedTest.signedIn();
        // a phone that never fixed it (an earlier test's fix stays on the device)
        device.runFixOomIssue = 0;
        device.showFixOomIssueUI = 0;
        LedTest.waitFor(device.requestStatusUpdate());
        ActivityController<MainActivity> controller = HomeDashboardTest.startHome(0);
        try {
            MainActivity activity = controller.get();
            activity.findViewById(R.id.main_tab_insight).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.text_view2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the card, by its title
            ArrayList<android.view.View> titles = new ArrayList<>();
            activity.findViewById(R.id.list).findViewsWithText(titles, activity.getString(R.string.dialog_fix_fix_oom_issue_desc), android.view.View.FIND_VIEWS_WITH_TEXT);
            ((android.view.View) titles.get(0).getParent()).findViewById(R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FixOomIssueDialog");
            dialog.getView().findViewById(R.id.fix_oom_issue_ok_btn).performClick();
            DevicesTabTest.waitUntil(() -> "0".equals(ShadowDUTUtil.state().optJSONObject("nvram").optString("oom_fix_needed")) && device.runFixOomIssue >= 100);
            DevicesTabTest.waitUntil(() -> dialog.getView().findViewById(R.id.doneState).getVisibility() == android.view.View.VISIBLE);
            dialog.getView().findViewById(R.id.fix_oom_issue_finish_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(com.teltario.aihome.ncard.AppNotificationCardHandler.getInstance().hasNotification("fix_oom_issue"));
        } finally {
            controller.pause().stop().destroy();
            AiHomeEngine.getInstance().currentDevice = null;
        }
    }

    @Test
    public void aDownWanIsFoundAndBroughtBackUp() throws Exception {
        ShadowDUTUtil.state().getJSONObject("nvram").put("wan0_enable", "0");
        ASDevice device = LedTest.signedIn();
        assertEquals(1, LedTest.waitFor(device.getBlockAllDevicesStatus()).result);

        device.actionCommits.remove(ASDevice.Action.GetWanUpDown);
        List<Boolean> results = new ArrayList<>();
        FuncBlockAllDevices func = new FuncBlockAllDevices(RuntimeEnvironment.getApplication());
        func.setCallBack(results::add);
        idleUntil(device.actionCommits.get(ASDevice.Action.GetWanUpDown));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.contains(true));
        assertTrue(func.isWanAbnormal());

        func.setBlockEnabled(false);
        LedTest.waitFor(device.applySettings());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ShadowDUTUtil.state().getJSONObject("nvram").getString("wan0_enable"));
        assertFalse(func.isWanAbnormal());
        func.onDestroy();
    }

    @Test
    public void theWrongSettingIsPutBack() throws Exception {
        ShadowDUTUtil.happen("oom");
        ASDevice device = LedTest.signedIn();
        LedTest.waitFor(device.requestFixOomIssueState());
        assertEquals(1, device.showFixOomIssueUI);
        assertEquals(1, LedTest.waitFor(device.fixOomIssue(null)).result);
        assertEquals("0", ShadowDUTUtil.state().getJSONObject("nvram").getString("oom_fix_needed"));
        assertTrue(device.runFixOomIssue >= 100);

        // The LAN IP conflict the router reports, and its fix.
        ShadowDUTUtil.happen("ip-conflict");
        LedTest.waitFor(device.requestTroubleshootingState());
        assertEquals("1", device.ipConflictState);
        assertTrue(device.fixLanIPConflict(new ASCommit()));
        assertEquals("0", device.ipConflictState);
    }
}
