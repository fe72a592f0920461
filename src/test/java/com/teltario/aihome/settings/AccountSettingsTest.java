package com.teltario.aihome.settings;

import static com.teltario.aihome.settings.SystemSettingsTest.startOnTheSettingsTab;
import static com.teltario.aihome.settings.SystemSettingsTest.tapOnScreen;
import static com.teltario.aihome.settings.WirelessSettingsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.teltario.aihome.R;
import com.teltario.aihome.device.led.LedTest;
import com.teltario.aihome.dialog.ASUSVIPLoginDialog;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.aihome.wizard.LoginASUS;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.CloudServer;
import com.teltario.host.Phone;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The settings tab's account rows, from MainActivity as the launcher starts it: the router
 * bound to the cloud account (signed in to the account and to the router), the Alexa row and
 * the drawer's Smart home.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private ActivityController<? extends Activity> main;
    /** The activities a page started, ended after the test (the last first). */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private float ppVersion, ppReadVersion;

    @Before
    public void freshRouter() {
        ShadowDUTUtil.reset();
        ppVersion = AiHomeEngine.getInstance().appPpVersion;
        ppReadVersion = AiHomeEngine.getInstance().appPpReadVersion;
    }

    @After
    public void end() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (engine.hasAccount()) {
            AccountBindingFeature.removeAccountDevices(RuntimeEnvironment.getApplication(), engine);
        }
        // the engine outlives the test: the privacy policy agreed here is not agreed for the next one
        engine.appPpVersion = ppVersion;
        engine.appPpReadVersion = ppReadVersion;
        ShadowDUTUtil.reset();
        engine.currentDevice = null;
        engine.devices.clear();
    }

    /** Taps the row of the settings tab that opens the page of that name. */
    private static void tapRow(FragmentActivity activity, String fragmentName) {
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        RecyclerView rows = tab.getView().findViewById(R.id.container_item_list);
        List<?> items = SettingUtil.getSettingItems(activity);
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (((SettingItem) items.get(i)).getFragmentName().equals(fragmentName)) {
                position = i;
            }
        }
        assertTrue(fragmentName, position >= 0);
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The fragment of that class anywhere in the activity (the page may sit in a bottom sheet). */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void theAccountRowBindsTheRouterToTheCloudAccount() throws Exception {
        CloudServer cloud = CloudServer.start();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.powerOn(RuntimeEnvironment.getApplication());
        engine.tunnelPowerOn("Android_ASUSRouter_2.0.0.9.80");
        ASAccount account = (ASAccount) LoginASUS.loginNwAccount(cloud.accountName, cloud.accountPassword).get();
        AccountBindingFeature.exchangeDMTicketForApp(account, account.accessToken, account.accessToken)
                .thenCompose(AccountBindingFeature::loginDMAndListProfile)
                .thenCompose(AccountBindingFeature::parseCloudDevices)
                .get(30, TimeUnit.SECONDS);
        ASDevice router = LedTest.signedIn();
        LedTest.waitFor(router.queryDeviceStatus());

        // The app's process starts the manifest's providers (the Facebook SDK's among them).
        Phone.startProviders(RuntimeEnvironment.getApplication());
        main = startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        tapRow(activity, "AccountBindingV2Fragment");
        idleUntil(() -> find(activity.getSupportFragmentManager(), AccountBindingV2Fragment.class) != null, 3000);
        AccountBindingV2Fragment page = find(activity.getSupportFragmentManager(), AccountBindingV2Fragment.class);
        assertNotNull(page);

        // The global account's sign-in option, and the account's name and password in its dialog.
        View global = page.getView().findViewById(R.id.asus_global_item);
        assertEquals(View.VISIBLE, global.getVisibility());
        global.performClick();
        // The binding asks for the privacy policy's consent first; agreed, the option is tapped again.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_fragment_tag") != null, 3000);
        Fragment policy = activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_fragment_tag");
        policy.getView().findViewById(R.id.agree_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        global.performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag") != null, 3000);
        ASUSVIPLoginDialog login = (ASUSVIPLoginDialog) activity.getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag");
        View form = login.getDialog().findViewById(R.id.et_username).getRootView();
        ((EditText) form.findViewById(R.id.et_username)).setText(cloud.accountName);
        ((EditText) form.findViewById(R.id.et_password)).setText(cloud.accountPassword);
        form.findViewById(R.id.btn_login).performClick();

        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        idleUntil(() -> "2".equals(nvram.optString("bind_state")), 20000);
        assertEquals("2", nvram.optString("bind_state"));
        assertEquals(account.cusId, nvram.optString("oauth_dm_cusid"));

        // The cloud account lists the router now.
        AccountBindingFeature.loginDMAndListProfile(engine.account)
                .thenCompose(AccountBindingFeature::parseCloudDevices)
                .get(30, TimeUnit.SECONDS);
        assertTrue(engine.hasDeviceInfo(router));
    }

    /**
     * Signs in from the drawer as a person does, the router signed in: its login button opens the
     * account sheet, whose global sign-in takes the cloud account's name and password; returns once
     * the sheet has finished.
     */
    private static void signInFromTheDrawer(FragmentActivity activity, CloudServer cloud) throws Exception {
        activity.findViewById(R.id.login_button).performClick();
        idleUntil(() -> find(activity.getSupportFragmentManager(), AccountBindingV2Fragment.class) != null, 3000);
        AccountBindingV2Fragment page = find(activity.getSupportFragmentManager(), AccountBindingV2Fragment.class);
        assertEquals(R.id.binding_fragment_container, ((View) page.getView().getParent()).getId());
        View global = page.getView().findViewById(R.id.asus_global_item);
        assertEquals(View.VISIBLE, global.getVisibility());
        global.performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_fragment_tag") != null
                || activity.getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag") != null, 3000);
        Fragment policy = activity.getSupportFragmentManager().findFragmentByTag("privacy_policy_fragment_tag");
        if (policy != null) {
            policy.getView().findViewById(R.id.agree_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            global.performClick();
        }
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag") != null, 3000);
        ASUSVIPLoginDialog dialog = (ASUSVIPLoginDialog) activity.getSupportFragmentManager().findFragmentByTag("asusvip_login_fragment_tag");
        View form = dialog.getDialog().findViewById(R.id.et_username).getRootView();
        ((EditText) form.findViewById(R.id.et_username)).setText(cloud.accountName);
        ((EditText) form.findViewById(R.id.et_password)).setText(cloud.accountPassword);
        form.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag") == null, 30000);
    }

    /** The engine and its cloud library as the launch page starts them, no account, the router signed in. */
    private ActivityController<? extends Activity> signedInToTheRouter() throws Exception {
        AiHomeEngine.getInstance().account = null;
        AiHomeEngine.getInstance().powerOn(RuntimeEnvironment.getApplication());
        AiHomeEngine.getInstance().tunnelPowerOn("Android_ASUSRouter_2.0.0.9.80");
        ASDevice router = LedTest.signedIn();
        AiHomeEngine.getInstance().devices.add(router);   // as the launch page's sign-in keeps it
        LedTest.waitFor(router.queryDeviceStatus());
        Phone.startProviders(RuntimeEnvironment.getApplication());
        return startOnTheSettingsTab();
    }

    /**
     * The router's binding from the drawer: with no account, its login button opens the account sheet; its global
     * sign-in signs in to the cloud account and binds the router to it, the sheet closes and the
     * drawer shows the account.
     */
    @Test
    public void theDrawersLoginSignsInAndBindsTheRouter() throws Exception {
        CloudServer cloud = CloudServer.start();
        main = signedInToTheRouter();
        FragmentActivity activity = (FragmentActivity) main.get();
        signInFromTheDrawer(activity, cloud);

        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag"));
        assertEquals("2", nvram.optString("bind_state"));
        assertEquals(AiHomeEngine.getInstance().account.cusId, nvram.optString("oauth_dm_cusid"));
        assertEquals(cloud.accountName, ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
        // a vendor account (the sign-in's auth type) shows by its name, without its cloud user id below
        assertEquals(View.GONE, activity.findViewById(R.id.account_sub_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_button).getVisibility());
    }

    /**
     * DDNS, the router bound to the account from the drawer: the WAN menu's DDNS row checks
     * the binding and goes on to the DDNS page, which shows the router's DDNS setting (on); a
     * hostname applied there is registered with the name server for the router, whose DDNS client
     * then reports it done.
     */
    @Test
    public void theDdnsPageRegistersAHostnameOnceTheRouterIsBound() throws Exception {
        CloudServer cloud = CloudServer.start();
        ShadowDUTUtil.state().getJSONObject("nvram").put("ddns_enable_x", "1");
        main = signedInToTheRouter();
        FragmentActivity activity = (FragmentActivity) main.get();
        signInFromTheDrawer(activity, cloud);
        // the settings tab opened again reads the router's binding
        BottomNavigationView tabs = activity.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.main_tab_home);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setSelectedItemId(R.id.main_tab_settings);
        ASDevice router = AiHomeEngine.getInstance().currentDevice;
        idleUntil(() -> !router.boundAccountId.isEmpty(), 5000);

        WanSettingsTest.openFromMenu(activity, "WanFragment", activity.getString(R.string.setting_wan),
                activity.getString(R.string.Web_title_ASUS_ddns_service), "ASUSDDNSFragment");
        idleUntil(() -> ddnsOn(activity), 20000);
        assertTrue(ddnsOn(activity));

        View page = activity.getSupportFragmentManager().findFragmentByTag("ASUSDDNSFragment").getView();
        ((EditText) page.findViewById(R.id.edtTxtHostname)).setText("myhome");
        page.findViewById(R.id.btnApply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        idleUntil(() -> nvram.optString("ddns_return_code_chk").equals("200"), 30000);
        assertEquals("myhome.asuscomm.com", nvram.optString("ddns_hostname_x"));
        TextView status = page.findViewById(R.id.txtViewStatus);
        idleUntil(() -> status.getText().toString().equals(activity.getString(R.string.ddns_status_enabled_message)), 10000);
        assertEquals(activity.getString(R.string.ddns_status_enabled_message), status.getText().toString());
    }

    /** The DDNS page's switch, which shows the router's DDNS setting once the page has read it. */
    private static boolean ddnsOn(FragmentActivity activity) {
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("ASUSDDNSFragment");
        return page != null && page.getView() != null
                && ((Switch) page.getView().findViewById(R.id.viewDdnsEnable).findViewById(R.id.settingSwitch)).isChecked();
    }

    /**
     * A router with Alexa; the drawer's Smart home, Amazon Alexa opens its Alexa page, which
     * switches the router's Amazon-certified setup on, and whose skill page's Enable asks for the account.
     */
    @Test
    public void theDrawersAlexaPageSwitchesTheRoutersCertifiedSetupOn() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        LedTest.waitFor(LedTest.signedIn().queryDeviceStatus());
        main = startOnTheSettingsTab();
        FragmentActivity activity = (FragmentActivity) main.get();
        activity.findViewById(R.id.drawer_smarthome).performClick();
        Activity smartHome = startedBy(activity);
        tapOnScreen(smartHome.findViewById(R.id.btnAmazon_Alexa));
        // The router is the one voice device: the chooser hands its MAC back at once.
        returns(startedBy(smartHome), smartHome);
        returns(smartHome, activity);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("AmazonCertifiedForHumansFragment") != null, 3000);
        View page = activity.getSupportFragmentManager().findFragmentByTag("AmazonCertifiedForHumansFragment").getView();
        Switch certified = page.findViewById(R.id.settings_amazon_alexa_device_enable_toggle);
        idleUntil(certified::isEnabled, 5000);   // the router's setting has been read
        assertFalse(certified.isChecked());
        certified.performClick();
        idleUntil(() -> "1".equals(nvram.optString("amazon_certified")), 5000);
        assertEquals("1", nvram.optString("amazon_certified"));
        // The skill row opens the skill page over this one; its Enable, with no account, the binding page over that.
        tapOnScreen(page.findViewById(R.id.settings_amazon_alexa_skill_item));
        tapOnScreen(activity.getSupportFragmentManager().findFragmentByTag("AmazonAlexaSkillEnableFragment").getView().findViewById(R.id.button));
        assertTrue(find(activity.getSupportFragmentManager(), AccountBindingV2Fragment.class).getView().findViewById(R.id.account_layout).isShown());
    }

    /** The finished activity's result, handed to the one that started it, as the system would. */
    private static void returns(Activity done, Activity caller) {
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last, as the system would. */
    private Activity startedBy(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<? extends Activity> next = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        started.add(next);
        shadowOf(Looper.getMainLooper()).idle();
        return next.get();
    }

    /** The drawer's Smart home, Spotify on the router's Alexa: its play button plays on the router. */
    @Test
    public void theDrawersSmartHomePlaysSpotifyOnTheRouter() throws Exception {
        JSONObject nvram = ShadowDUTUtil.state().getJSONObject("nvram");
        nvram.put("spotify_state", "{\"sessionState\": {\"loggedIn\": 1, \"active\": 1},"
                + " \"playbackState\": {\"state\": \"PAUSED\", \"trackName\": \"Blue\", \"artistName\": \"Band\"}}");
        LedTest.waitFor(LedTest.signedIn().queryDeviceStatus());
        main = startOnTheSettingsTab();
        main.get().findViewById(R.id.drawer_smarthome).performClick();
        Activity smartHome = startedBy(main.get());
        tapOnScreen(smartHome.findViewById(R.id.btnSCASpotify));
        // The router is the one voice device: the choice opens its Spotify page at once.
        Activity spotify = startedBy(startedBy(smartHome));
        idleUntil(() -> spotify.findViewById(R.id.layout_spotify_status).getVisibility() == View.VISIBLE, 5000);
        assertEquals("Blue", ((TextView) spotify.findViewById(R.id.text_spotifyTrack)).getText().toString());
        spotify.findViewById(R.id.btn_spotify_play).performClick();
        idleUntil(() -> spotify.findViewById(R.id.btn_spotify_pause).getVisibility() == View.VISIBLE, 5000);
        assertEquals("PLAYING", new JSONObject(nvram.getString("spotify_state")).getJSONObject("playbackState").getString("state"));
    }
}
