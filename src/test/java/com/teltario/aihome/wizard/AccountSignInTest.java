package com.teltario.aihome.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltario.engine.ASAccount;
import com.teltario.engine.AiHomeEngine;
import com.teltario.host.CloudServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 2, the cloud account: the vendor sign-in, then the chain of the processing page
 * (AccountLoginProcessingFragment: DM ticket exchange, DM login and the account's routers) on the
 * engine started as the launch flow starts it, then the sign-out of the account options page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    @Test
    public void theAccountSignsInToTheDeviceManagerAndSignsOut() throws Exception {
        CloudServer cloud = CloudServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.powerOn(context);
        engine.tunnelPowerOn("Android_ASUSRouter_2.0.0.9.80");

        ASAccount account = (ASAccount) LoginASUS.loginNwAccount(cloud.accountName, cloud.accountPassword).get();
        AccountBindingFeature.exchangeDMTicketForApp(account, account.accessToken, account.accessToken)
                .thenCompose(AccountBindingFeature::loginDMAndListProfile)
                .thenCompose(AccountBindingFeature::parseCloudDevices)
                .get(30, TimeUnit.SECONDS);

        assertSame(account, engine.account);
        assertTrue(engine.hasAccount());
        assertFalse(account.deviceTicket.isEmpty());
        assertEquals(account.cusId, context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("account_cusid", ""));

        engine.currentDevice = engine.getOrCreateDevice("02:00:5E:10:00:01");
        AccountBindingFeature.removeAccountDevices(context, engine);
        assertFalse(engine.hasAccount());
        assertEquals("", context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("account_cusid", "?"));
    }
}
