/*
 * Runs in the background to trade a Google auth code for refresh and access tokens through the
 * shared native instance. When a non-empty refresh token comes back, it stores on the fragment the
 * provider, email, tokens, auth code value and an absolute expiry time. It then continues on the
 * UI thread through the nested runnable. A nonzero query status, an empty refresh token or an
 * exception all reach the shared failure block. That block logs the request code with its message
 * and posts messages 7 and 1 to the UI handler.
 */
package com.teltario.aihome.settings;

import android.os.Message;

import com.teltario.engine.ASLog;
import com.teltario.natnl.AppGlobalNatnlInstance;

import java.util.HashMap;

class AccountBindingV2Fragment$44 implements Runnable {
    final /* synthetic */ String val$authCode;
    final /* synthetic */ String val$authCodeValue;
    final /* synthetic */ String val$email;
    final AccountBindingV2Fragment this$0;

    AccountBindingV2Fragment$44(AccountBindingV2Fragment this$0, String authCode, String email, String authCodeValue) {
        this.this$0 = this$0;
        this.val$authCode = authCode;
        this.val$email = email;
        this.val$authCodeValue = authCodeValue;
    }

    @Override
    public void run() {
        HashMap out = new HashMap();
        try {
            // A nonzero status records request code 13013, which the failure block below reads
            // back.
            if (AppGlobalNatnlInstance.getInstance().queryGoogleRefreshToken(this.val$authCode, out) != 0) {
                AccountBindingUtil.setRequestCodeBase(13013);
            } else {
                // Absent tokens become empty strings, so the equals check below needs no null
                // test.
                String refreshToken = out.get("refresh_token") != null ? (String) out.get("refresh_token") : "";
                String accessToken = out.get("access_token") != null ? (String) out.get("access_token") : "";
                long expiresIn = Long.parseLong((String) out.get("expires_in"));
                // out is cleared after the fields are read, so it is empty when the failure block
                // looks up its message on the empty-refresh-token path.
                out.clear();
                if (!refreshToken.equals("")) {
                    AccountBindingV2Fragment.setSelectedAccountType(this.this$0, AccountBindingV2Fragment.PROVIDER_GOOGLE);
                    AccountBindingV2Fragment.setEmail(this.this$0, this.val$email);
                    AccountBindingV2Fragment.setRefreshToken(this.this$0, refreshToken);
                    AccountBindingV2Fragment.setAuthCodeValue(this.this$0, this.val$authCodeValue);
                    AccountBindingV2Fragment.setAccessToken(this.this$0, accessToken);
                    // Expiry is stored in seconds. Example: if the clock reads 1000000 ms and
                    // expires_in is 3600, the expiry is 1000 + 3600 = 4600.
                    AccountBindingV2Fragment.setTokenExpiry(this.this$0, (System.currentTimeMillis() / 1000) + expiresIn);
                    AccountBindingV2Fragment.showError(this.this$0, AccountBindingV2Fragment.getOauthToken(this.this$0));
                    // Without a host activity the task returns here, with no continuation and no
                    // failure report.
                    if (AccountBindingV2Fragment.getHostActivity(this.this$0) != null) {
                        AccountBindingV2Fragment.getHostActivity(this.this$0).runOnUiThread(new AccountBindingV2Fragment$44$1(this));
                        return;
                    }
                    return;
                }
            }
        } catch (Exception e) {
            ASLog.e("AiHome", "Fail to query google token by auth code, exception", e);
            AccountBindingUtil.setRequestCodeBase(13004);
        }
        // Reads back the request code set on whichever branch failed and maps it to a readable
        // message for the log.
        int result = AccountBindingUtil.getRequestCodeBase();
        String errorString = AccountBindingUtil.getErrorMessage(result);
        AccountBindingV2Fragment.logMessage(this.this$0, "Fail to query google token by auth code!(" + result + ")(" + errorString + ")(" + ((String) out.get("message")) + ")");
        Message msg = new Message();
        msg.what = 7;
        // Message 7 carries the localized error text with the code appended; for example, code
        // 13004 shows as the text followed by "(13004)".
        msg.obj = AccountBindingV2Fragment.getStringRes(this.this$0, 2132019819) + "(" + result + ")";
        this.this$0.uiHandler.sendMessage(msg);
        // Message 1 is sent right after message 7 on the same handler, so the handler processes
        // them in that order.
        this.this$0.uiHandler.sendEmptyMessage(1);
    }
}
