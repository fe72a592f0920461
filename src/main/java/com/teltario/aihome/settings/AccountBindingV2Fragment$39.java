/*
 * Runs in the background to register a DDNS host name for the bound device through the shared
 * native instance. It derives a device ID and an MD5 token from the device MAC and wraps them in a
 * Basic authorization value. It passes these, with the access token, host name and server name, to
 * registerDdns. On success the new DDNS settings are written to the device. Success, failure and
 * exceptions all end by posting message 2 to the fragment's UI handler.
 */
package com.teltario.aihome.settings;

import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AppEncryptAndDecryptHandler;
import com.teltario.natnl.AppGlobalNatnlInstance;

import java.util.HashMap;

class AccountBindingV2Fragment$39 implements Runnable {
    final AccountBindingV2Fragment this$0;
    final String val$ddnsProvider;
    final String val$hostName;
    final String val$serverName;

    AccountBindingV2Fragment$39(AccountBindingV2Fragment this$0, String hostName, String serverName, String ddnsProvider) {
        this.this$0 = this$0;
        this.val$hostName = hostName;
        this.val$serverName = serverName;
        this.val$ddnsProvider = ddnsProvider;
    }

    @Override
    public void run() {
        int ret = -1;
        HashMap out = new HashMap();
        String deviceMac = AccountBindingV2Fragment.getBoundDevice(this.this$0).macAddress;
        // Example: MAC "aa:bb:cc:dd:ee:ff" gives device ID "AABBCCDDEEFF".
        String deviceId = deviceMac.replace(":", "").toUpperCase();
        // The token hashes the upper-cased MAC with its colons kept, so for the example it hashes
        // "AA:BB:CC:DD:EE:FF", not the device ID.
        String token = ASStringTool.md5Hex(deviceMac.toUpperCase());
        // URL-safe Base64 of "deviceId:token" without padding
        String authorizeCode = "Basic " + AppEncryptAndDecryptHandler.getInstance().encodeBase64(deviceId + ":" + token).replaceAll("\n", "").replaceAll("=", "").replaceAll("\\+", "-").replaceAll("/", "_");
        try {
            // ret stays -1 if registerDdns throws, and that is the value the exception branch
            // logs.
            ret = AppGlobalNatnlInstance.getInstance().registerDdns(AccountBindingV2Fragment.getBoundDevice(this.this$0).registerServer, AccountBindingV2Fragment.getAccessToken(this.this$0), deviceId, token, this.val$hostName, authorizeCode, "", "", this.val$serverName, out);
            if (ret == 0) {
                AccountBindingV2Fragment.logMessage(this.this$0, "Success to register DDNS[" + this.val$hostName + "]!");
                // The provider, host name and enabled flag "1" are set on the device before
                // updateDdnsSettings and saveSettings are called, so those calls see the new
                // values.
                AccountBindingV2Fragment.getBoundDevice(this.this$0).ddnsProvider = this.val$ddnsProvider;
                AccountBindingV2Fragment.getBoundDevice(this.this$0).ddnsHostName = this.val$hostName;
                AccountBindingV2Fragment.getBoundDevice(this.this$0).ddnsEnabled = "1";
                AccountBindingV2Fragment.getBoundDevice(this.this$0).updateDdnsSettings(null);
                AccountBindingV2Fragment.getBoundDevice(this.this$0).saveSettings(null);
            } else {
                // A nonzero status leaves the device's DDNS fields unchanged; the reply's status
                // field only goes into the message text.
                String str = "Fail to register DDNS[" + this.val$hostName + "], status[" + ((String) out.get("status")) + "]!";
                AccountBindingV2Fragment.logMessage(this.this$0, str);
                AccountBindingV2Fragment.showProgress(this.this$0, str, 90.0f);
            }
            // Message 2 is sent after both success and failure, so the UI side gets one completion
            // signal either way.
            this.this$0.uiHandler.sendEmptyMessage(2);
        } catch (Exception e) {
            ASLog.e("AiHome", "Fail to register DDNS, exception", e);
            // out may hold no message field if the exception was thrown before registerDdns filled
            // it.
            AccountBindingV2Fragment.logMessage(this.this$0, "Fail to register DDNS[" + ret + "][" + ((String) out.get("message")) + "]!");
            this.this$0.uiHandler.sendEmptyMessage(2);
        }
    }
}
