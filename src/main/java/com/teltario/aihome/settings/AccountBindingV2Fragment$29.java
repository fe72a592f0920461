/*
 * Runs in the background to exchange a refresh ticket, device key and account name for a user
 * ticket through the shared native instance, sending the device's formatted Wi-Fi MAC along with
 * them. On success it stores the ticket and its expiry on the fragment and returns. Invalid input,
 * a nonzero status or an unusable ticket all fall through to one failure path, which logs and
 * posts message 1 to the fragment's UI handler.
 */
package com.teltario.aihome.settings;

import com.teltario.natnl.AppGlobalNatnlInstance;

import java.util.HashMap;

class AccountBindingV2Fragment$29 implements Runnable {
    final AccountBindingV2Fragment this$0;
    final String val$accountName;
    final String val$deviceKey;
    final String val$refreshTicket;

    AccountBindingV2Fragment$29(AccountBindingV2Fragment this$0, String refreshTicket, String deviceKey, String accountName) {
        this.this$0 = this$0;
        this.val$refreshTicket = refreshTicket;
        this.val$deviceKey = deviceKey;
        this.val$accountName = accountName;
    }

    @Override
    public void run() {
        // Only the refresh ticket and the account name are checked here; the device key is passed
        // to the query unchecked.
        if (AccountBindingV2Fragment.isValidText(this.this$0, this.val$refreshTicket) && AccountBindingV2Fragment.isValidText(this.this$0, this.val$accountName)) {
            HashMap out = new HashMap();
            String formattedMac = AppGlobalNatnlInstance.getInstance().getFormattedWifiMac();
            // A status of 0 means the query succeeded and out now holds the reply fields read
            // below.
            if (AppGlobalNatnlInstance.getInstance().queryDmTicket(this.val$refreshTicket, this.val$deviceKey, this.val$accountName, formattedMac, out) == 0) {
                String userTicket = (String) out.get("userticket");
                if (AccountBindingV2Fragment.isValidText(this.this$0, userTicket)) {
                    AccountBindingV2Fragment.setWechatToken(this.this$0, userTicket);
                    // If the expiry key is absent, the default "0" is parsed, so the stored expire
                    // time becomes 0 and parsing does not throw.
                    AccountBindingV2Fragment.setTokenExpireTime(this.this$0, Long.parseLong((String) out.getOrDefault("userticketexpiretime", "0")));
                    return;
                }
            }
        }
        // Reached whenever the early return above is not taken.
        AccountBindingV2Fragment.logMessage(this.this$0, "Fail to query user ricket by refresh ticket");
        this.this$0.uiHandler.sendEmptyMessage(1);
    }
}
