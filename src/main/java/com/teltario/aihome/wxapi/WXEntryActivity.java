/*
 * Receives the result of a WeChat sign-in. The WeChat SDK delivers it in this activity's intent,
 * and handleIntent dispatches it to onReq or onResp. onResp forwards a successful login code to
 * the app through a broadcast limited to this package. Every callback ends with finish, so the
 * activity closes after handling one event.
 */
package com.teltario.aihome.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // Response type of a WeChat login (SendAuth) request
    private static final int RETURN_MSG_TYPE_LOGIN = 1;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API handle is created once here and reused by onNewIntent. An exception from the
        // first handleIntent is only printed, and the activity does not finish in that case.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the event being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any nonzero errCode shows a toast and closes without broadcasting.
        if (baseResp.errCode != 0) {
            Toast.makeText(this, "Fail to login wechat.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Only login responses are cast to SendAuth.Resp for their code; other successful response
        // types close without a broadcast.
        if (baseResp.getType() == RETURN_MSG_TYPE_LOGIN) {
            SendAuth.Resp tempResp = (SendAuth.Resp) baseResp;
            String wxCode = tempResp.code;

            // send code to broadcastreceiver
            Intent intent  = new Intent("WX_ENTRY_RESULT");
            intent.putExtra("WX_AUTH_CODE", wxCode);
            // Limiting the broadcast to this app's package keeps the auth code out of other apps'
            // receivers. A receiver must listen for the action WX_ENTRY_RESULT and read the extra
            // WX_AUTH_CODE.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        finish();
    }
}
