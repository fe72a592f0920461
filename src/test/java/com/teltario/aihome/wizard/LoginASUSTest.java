/*
 * Signs in to the local CloudServer with its account name and password through loginNwAccount and
 * checks the fields of the returned account, then checks that the same password with one extra
 * character is refused.
 */
package com.teltario.aihome.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltario.engine.ASAccount;
import com.teltario.host.CloudServer;
import com.teltario.natnl.NatnlConfig;

import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vendor account sign-in of the launch pages (LoginASUS) against the cloud account stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginASUSTest {

    @Test
    public void theAccountSignsInAndAWrongPasswordIsRefused() throws Exception {
        CloudServer cloud = CloudServer.start();

        // The future's result is cast to ASAccount to reach its fields.
        ASAccount account = (ASAccount) LoginASUS.loginNwAccount(cloud.accountName, cloud.accountPassword).get();
        assertEquals(NatnlConfig.LOGIN_TYPE_ASUS, account.authType);
        assertEquals("Cloud User", account.nickName);
        assertFalse(account.accessToken.isEmpty());
        // expireTime is compared with the current time in seconds, so it is read as a Unix time in
        // seconds that lies ahead.
        assertTrue(account.expireTime > System.currentTimeMillis() / 1000);

        try {
            LoginASUS.loginNwAccount(cloud.accountName, cloud.accountPassword + "x").get();
            fail("a wrong password signed in");
        } catch (ExecutionException refused) {
            assertEquals("Query ASUS token failed!", refused.getCause().getMessage());
        }
    }
}
