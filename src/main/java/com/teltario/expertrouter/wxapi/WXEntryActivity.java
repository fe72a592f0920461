/*
 * Receives WeChat SDK callbacks for this app and passes a login result on inside the app. onCreate
 * builds the API object and hands it the launching intent, and onNewIntent does the same for
 * intents that reach an activity already running. The SDK then calls onReq or onResp, and every
 * path through both ends by closing the activity, so it shows no screen of its own.
 */
package com.teltario.expertrouter.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any handleIntent call, since both onCreate and onNewIntent use wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one, not the intent that
        // first started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any non-OK code, including a user cancel, shows a short failure toast and closes without
        // sending a broadcast.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "Fail to login wechat.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String code = ((SendAuth.Resp) baseResp).code;
            Intent authBroadcast = new Intent("WX_ENTRY_RESULT");
            authBroadcast.putExtra("WX_AUTH_CODE", code);
            // Limits delivery to this app's own package, so receivers in other apps do not get the
            // auth code.
            authBroadcast.setPackage(getPackageName());
            sendBroadcast(authBroadcast);
        }
        finish();
    }
}
