package com.teltario.aihome.notification;

import static com.teltario.aihome.InsightCardsTest.idle;
import static com.teltario.aihome.InsightCardsTest.inTheBuild;
import static com.teltario.aihome.InsightCardsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltario.aihome.R;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.engine.AiHomeEngine;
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
 * Job 17: a push message from the router's cloud is shown as a notification that opens the app,
 * and the notification history (the router's) is read and marked read. Classes still left out of
 * the build are named, so that the test compiles (and is skipped) meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Before
    @After
    public void freshRouter() {
        ShadowDUTUtil.reset();
        AiHomeEngine.getInstance().currentDevice = null;
        AiHomeEngine.getInstance().devices.clear();
    }

    @Test
    public void aPushIsShownAsANotificationThatOpensTheApp() throws Exception {
        Class<? extends Service> pushService = inTheBuild("com.teltario.aihome.ASFirebaseNotificationService").asSubclass(Service.class);
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("title_loc_key", "push_notification_title_internet_connection_down");
        data.put("body_loc_key", "push_notification_content_internet_connection_down");
        data.put("body_loc_args", "[\"RT-AX3000\"]");
        data.put("nc", "{\"eid\": \"10027\", \"mac\": \"02:00:5E:10:00:01\"}");

        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(pushService).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("1234@fcm.googleapis.com").setData(data).build());

        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(context.getString(R.string.push_notification_title_internet_connection_down),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("com.teltario.aihome.MainActivity", opens.getComponent().getClassName());
        assertEquals("10027", opens.getStringExtra("nc_action"));
    }

    @Test
    public void theHistoryShowsTheRoutersEventsAndMarksThemRead() throws Exception {
        Class<?> center = inTheBuild("com.teltario.aihome.notification.NotificationCenterFragment");
        LedTest.signedIn();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        Fragment fragment = (Fragment) center.getMethod("newInstanceWithSection", String.class).invoke(null, "FROM_INSIGHT_PAGE");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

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
        controller.destroy();
    }
}
