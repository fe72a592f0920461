package com.teltario.aihome.notification;

import static com.teltario.aihome.InsightCardsTest.idle;
import static com.teltario.aihome.InsightCardsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltario.aihome.ASFirebaseNotificationService;
import com.teltario.aihome.InsightNotificationBaseFragment;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.insight.AiInsightFragment;
import com.teltario.aihome.launch.LaunchRouterSignInTest;
import com.teltario.aihome.settings.SystemSettingsTest;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A push message from the router's cloud is shown as a notification that opens the app,
 * a push topic turned on in the notification settings reaches the router, and the notification
 * history (the router's) is read and marked read. The settings tab's notification rows show where
 * push is available: the phone has Play services.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private ActivityController<? extends Activity> main;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
    }

    @After
    public void end() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        freshRouter();
        LaunchRouterSignInTest.newPhone();
    }

    @Test
    public void aPushIsShownAsANotificationThatOpensTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        main = LaunchRouterSignInTest.signedInFromTheStart(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        Map<String, String> data = new HashMap<>();
        data.put("title_loc_key", "push_notification_title_internet_connection_down");
        data.put("body_loc_key", "push_notification_content_internet_connection_down");
        data.put("body_loc_args", "[\"RT-AX3000\"]");
        data.put("nc", "{\"eid\": \"10027\", \"mac\": \"02:00:5E:10:00:01\"}");

        FirebaseMessagingService service = Robolectric.buildService(ASFirebaseNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").setData(data).build());

        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(context.getString(R.string.push_notification_title_internet_connection_down),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("com.teltario.aihome.MainActivity", opens.getComponent().getClassName());
        assertEquals("10027", opens.getStringExtra("nc_action"));

        // Tapped, with the router signed in, it opens the app anew (CLEAR_TOP) on the insight tab, where its event is.
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class, opens).setup();
        idle();
        assertTrue(((MainActivity) main.get()).getSupportFragmentManager().findFragmentById(R.id.flContentMain) instanceof AiInsightFragment);
    }

    @Test
    public void aSecondPushOpensTheAppOnItsOwnEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseMessagingService service = Robolectric.buildService(ASFirebaseNotificationService.class).create().get();
        for (String[] event : new String[][] {{"internet_connection_down", "10027"}, {"internet_connection_up", "10026"}}) {
            Map<String, String> data = new HashMap<>();
            data.put("title_loc_key", "push_notification_title_" + event[0]);
            data.put("body_loc_key", "push_notification_content_" + event[0]);
            data.put("body_loc_args", "[\"RT-AX3000\"]");
            data.put("nc", "{\"eid\": \"" + event[1] + "\", \"mac\": \"02:00:5E:10:00:01\"}");
            service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").setData(data).build());
        }

        // the WAN back up, shown before the first was tapped: its notification opens the app on its own event
        Notification up = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> context.getString(R.string.push_notification_title_internet_connection_up)
                        .equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()))
                .findFirst().get();
        assertEquals("10026", shadowOf(up.contentIntent).getSavedIntent().getStringExtra("nc_action"));
    }

    @Test
    public void aPushTopicTurnedOnReachesTheRouter() throws Exception {
        // the router pushes (rc_support pns, pns_enable 1); the privacy policy is accepted at the start
        Fragment page = settingsRow(R.string.setting_notification);

        // the Wi-Fi protection events (1001F): off at the router, turned on by a tap
        CompoundButton topic = page.getView().findViewById(R.id.switchTopic1001F);
        assertFalse(topic.isChecked());
        SystemSettingsTest.tapOnScreen(topic);
        waitUntil(() -> ShadowDUTUtil.state().optJSONObject("pnsTopics") != null
                && ShadowDUTUtil.state().optJSONObject("pnsTopics").optInt("1001F") == 1);
    }

    @Test
    public void theHistoryShowsTheRoutersEventsAndMarksThemRead() throws Exception {
        Fragment base = settingsRow(R.string.notification_name);
        // the row opens the insight tab; the history is the tab beside it
        TabLayout tabs = base.getView().findViewById(R.id.tabs);
        tabs.getTabAt(InsightNotificationBaseFragment.notificationTabIndex).view.performClick();
        idle();
        Fragment fragment = base.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NotificationCenterFragment).findFirst().get();

        JSONArray records = ShadowDUTUtil.state().getJSONArray("notifications");
        RecyclerView list = (RecyclerView) fragment.getView();
        // the edit row, then one row a record
        waitUntil(() -> list.getChildCount() == records.length() + 1);

        list.getChildAt(0).findViewById(R.id.edit_label).performClick();
        idle();
        DialogFragment menu = (DialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
        View markAllRead = menu.getDialog().findViewById(R.id.layout1);
        markAllRead.performClick();
        waitUntil(() -> "1".equals(records.optJSONObject(0).optString("readStatus")));
        assertEquals("1", records.getJSONObject(1).getString("readStatus"));
    }

    /** On a phone with Play services, the router signed in from the start: the settings tab's row titled title, tapped. */
    private Fragment settingsRow(int title) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Phone.playServices(context);
        main = LaunchRouterSignInTest.signedInFromTheStart(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        ((BottomNavigationView) main.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.main_tab_settings);
        idle();
        return SystemSettingsTest.openRows((FragmentActivity) main.get(), main.get().getString(title));
    }
}
