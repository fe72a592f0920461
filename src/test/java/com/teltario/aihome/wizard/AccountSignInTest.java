/*
 * Drives the cloud account on the shared AiHomeEngine singleton twice. The first test calls the
 * sign-in, DM ticket and device list steps directly. The second taps through MainActivity, the
 * LaunchMainActivity it starts, and the account sheet, running the main looper by hand between
 * taps so that posted work and fragment transactions take effect. State left on the engine carries
 * over into later tests, so end() clears it after each one.
 */
package com.teltario.aihome.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.internal.FacebookInitProvider;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.launch.LaunchMainActivity;
import com.teltario.aihome.settings.SystemSettingsTest;

import android.content.Context;

import com.teltario.engine.ASAccount;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.CloudServer;
import com.teltario.host.ShadowDUTUtil;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cloud account: the vendor sign-in, then the chain of the processing page
 * (AccountLoginProcessingFragment: DM ticket exchange, DM login and the account's routers) on the
 * engine started as the launch flow starts it, then the sign-out of the account options page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {
    /**
     * Set only by the UI test; end() tears both activities down when controller is set, which
     * happens only after mainController is set.
     */
    private ActivityController<MainActivity> mainController;
    private ActivityController<LaunchMainActivity> controller;

    /** The engine outlives the test, also a failed one: no account, the policies not yet agreed, the welcome page's callback gone. */
    @After
    public void end() {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        // removeAccountDevices also blanks the stored cusId, as the first test checks.
        if (engine.hasAccount()) {
            AccountBindingFeature.removeAccountDevices(RuntimeEnvironment.getApplication(), engine);
        }
        engine.eulaVersion = 0f;
        engine.appPpVersion = 0f;
        engine.appPpReadVersion = 0f;
        engine.currentDevice = null;
        if (controller != null) {
            controller.pause().stop().destroy();
            mainController.pause().stop().destroy();
        }
    }

    @Test
    public void theAccountSignsInToTheDeviceManagerAndSignsOut() throws Exception {
        // The server's own account name and password are what the sign-in below sends.
        CloudServer cloud = CloudServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        // The engine and its tunnel are started before any cloud call in the chain runs on them.
        engine.powerOn(context);
        engine.tunnelPowerOn("Android_ASUSRouter_2.0.0.9.80");

        // get blocks until the sign-in finishes; a refused sign-in surfaces as an
        // ExecutionException.
        ASAccount account = (ASAccount) LoginASUS.loginNwAccount(cloud.accountName, cloud.accountPassword).get();
        // Each thenCompose stage starts from the result of the one before; the 30 second limit
        // turns a stalled server into a TimeoutException instead of a hang.
        AccountBindingFeature.exchangeDMTicketForApp(account, account.accessToken, account.accessToken)
                .thenCompose(AccountBindingFeature::loginDMAndListProfile)
                .thenCompose(AccountBindingFeature::parseCloudDevices)
                .get(30, TimeUnit.SECONDS);

        // The chain stores this very account object on the engine.
        assertSame(account, engine.account);
        assertTrue(engine.hasAccount());
        assertFalse(account.deviceTicket.isEmpty());
        // The account's cusId is persisted in the "MainActivity" preferences under account_cusid.
        assertEquals(account.cusId, context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("account_cusid", ""));

        engine.currentDevice = engine.getOrCreateDevice("02:00:5E:10:00:01");
        AccountBindingFeature.removeAccountDevices(context, engine);
        assertFalse(engine.hasAccount());
        // The "?" default tells a missing key apart from a stored empty string, so the removal
        // leaves an empty cusId under the key.
        assertEquals("", context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("account_cusid", "?"));
    }

    /**
     * The cloud account from the welcome page, as far as it goes with no router signed in: its "sign in" opens the
     * account sheet with the account's sign-in options; "sign out" is not offered with no account.
     */
    @Test
    public void theWelcomePageOpensTheAccountSheet() throws Exception {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        // No account and no current device, so the welcome page starts in its signed-out state.
        engine.account = null;
        engine.currentDevice = null;
        // a router signed in by an earlier test is not the fresh start's: discovery finds it with no session
        engine.devices.clear();
        engine.getOrCreateDevice(ShadowDUTUtil.state().getString("macAddress")).onRemoved();
        // The provider is registered under this authority before MainActivity is set up.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.teltario.aihome.FacebookInitProvider");
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity starts the launch activity for a result; building it from that same intent
        // gives it the same extras.
        Intent intent = shadowOf(mainController.get()).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(LaunchMainActivity.class, intent).setup();
        FragmentActivity activity = controller.get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The agreement dialog is only added once pending main looper tasks run.
        idle();
        DialogFragment eula = (DialogFragment) fm.findFragmentByTag("EulaFragment");
        // EulaFragment is only present when the policies are not yet agreed. Its two taps lead to
        // the privacy policy page, whose agree button finishes the flow.
        if (eula != null) {
            eula.requireView().findViewById(R.id.footer_layout_2).performClick();
            eula.requireView().findViewById(R.id.confirm_button_3).performClick();
            idle();
            fm.findFragmentByTag("privacy_policy_fragment_tag").requireView().findViewById(R.id.agree_button).performClick();
            idle();
        }
        View welcome = activity.findViewById(R.id.container);
        // With no account, the sign-out link is hidden.
        assertEquals(View.GONE, welcome.findViewById(R.id.launch_welcome_sign_out_txt).getVisibility());
        welcome.findViewById(R.id.launch_welcome_sign_in_txt).performClick();
        idle();

        // The account sheet is looked up by this tag; its page lives in the sheet's child fragment
        // manager, not in fm.
        DialogFragment sheet = (DialogFragment) fm.findFragmentByTag("quick_setting_adaptive_qos_fragment_tag");
        Fragment page = sheet.getChildFragmentManager().findFragmentById(R.id.binding_fragment_container);
        assertEquals("AccountBindingV2Fragment", page.getClass().getSimpleName());
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.asus_global_item).getVisibility());

        // The global account's sign-in: its name and password in the login dialog.
        CloudServer cloud = CloudServer.start();
        page.requireView().findViewById(R.id.asus_global_item).performClick();
        // The login dialog is added asynchronously, so the loop waits up to 3 seconds for its tag.
        idleUntil(() -> fm.findFragmentByTag("asusvip_login_fragment_tag") != null, 3000);
        // The dialog's root view holds all the form's fields, so the rest are found from it.
        View form = ((DialogFragment) fm.findFragmentByTag("asusvip_login_fragment_tag")).getDialog().findViewById(R.id.et_username).getRootView();
        ((EditText) form.findViewById(R.id.et_username)).setText(cloud.accountName);
        ((EditText) form.findViewById(R.id.et_password)).setText(cloud.accountPassword);
        form.findViewById(R.id.btn_login).performClick();
        // The network sign-in and the cloud chain run off the main thread; a visible sign-out link
        // marks the end, waited for up to 20 seconds.
        idleUntil(() -> welcome.findViewById(R.id.launch_welcome_sign_out_txt).getVisibility() == View.VISIBLE, 20000);
        assertTrue(engine.hasAccount());
        assertEquals(engine.account.cusId, activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("account_cusid", ""));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.launch_welcome_sign_out_txt).getVisibility());
        TextView name = welcome.findViewById(R.id.launch_welcome_account_name);
        assertTrue(name.isShown());
        assertEquals(cloud.accountName, name.getText().toString());

        // Signed out: the account's e-mail goes with it.
        SystemSettingsTest.tapOnScreen(welcome.findViewById(R.id.launch_welcome_sign_out_txt));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(engine.hasAccount());
        // The account name view is hidden again after sign-out.
        assertFalse(name.isShown());
    }

    /**
     * Advances the main looper by 20 ms of its clock and sleeps 20 ms of real time in turn, so
     * that background threads and the main thread both progress. It returns at the deadline
     * without failing, and the caller's next assertion reports the timeout.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void idle() {
        // Runs every main looper task due at the current clock time; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
