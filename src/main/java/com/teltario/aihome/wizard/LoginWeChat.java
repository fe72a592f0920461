package com.teltario.aihome.wizard;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in on this phone: whether the WeChat app that signs the user in is installed.
 */
public class LoginWeChat {
    private final IWXAPI api;

    public LoginWeChat(Context context) {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }
}
