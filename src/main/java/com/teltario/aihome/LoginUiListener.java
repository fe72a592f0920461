/*
 * Turns the QQ login flow's outcomes into ASQQSDK callback events. A completed response is checked
 * and unpacked into openid, access token and expiry, while an SDK error or a cancel becomes an
 * onLoginError message. The callback is looked up through ASQQSDK.getCallback on every event, so
 * when none is set the result is dropped.
 */
package com.teltario.aihome;

import com.tencent.tauth.UiError;

import org.json.JSONObject;

class LoginUiListener extends ASQQSDK.BaseUiListener
{
    private final ASQQSDK sdk;

    LoginUiListener(ASQQSDK sdk)
    {
        // BaseUiListener is an inner class of ASQQSDK, so its constructor needs an enclosing
        // instance; this qualified super call supplies sdk.
        sdk.super();
        this.sdk = sdk;
    }

    @Override
    protected void handleResponse(JSONObject jsonObject)
    {
        if (jsonObject == null)
        {
            if (ASQQSDK.getCallback(sdk) != null)
            {
                ASQQSDK.getCallback(sdk).onLoginError("Fail to signin QQ[response is null]!");
            }
            return;
        }

        if (jsonObject.length() == 0)
        {
            if (ASQQSDK.getCallback(sdk) != null)
            {
                ASQQSDK.getCallback(sdk).onLoginError("Fail to signin QQ[response is null]!");
            }
            return;
        }

        try
        {
            int ret = jsonObject.getInt("ret");
            // A ret of 0 with an empty openid or token still falls through to the error below,
            // giving "Fail to signin QQ[0]!".
            if (ret == 0)
            {
                String openId       = jsonObject.getString("openid");
                String accessToken  = jsonObject.getString("access_token");
                String expire       = jsonObject.getString("expires_in");
                // expires_in is read as text, parsed and passed on without conversion; a
                // non-numeric value throws NumberFormatException into the catch.
                long expireTime     = Long.parseLong(expire);

                if (!openId.equals("") && !accessToken.equals(""))
                {
                    if (ASQQSDK.getCallback(sdk) != null)
                    {
                        ASQQSDK.getCallback(sdk).onLoginSuccess(openId, accessToken, expireTime);
                    }
                    return;
                }
            }

            if (ASQQSDK.getCallback(sdk) != null)
            {
                ASQQSDK.getCallback(sdk).onLoginError("Fail to signin QQ[" + ret + "]!");
            }
        }
        catch (Exception e)
        {
            if (ASQQSDK.getCallback(sdk) != null)
            {
                ASQQSDK.getCallback(sdk).onLoginError("Fail to signin QQ[exception=" + e.toString() + "]!");
            }
        }
    }

    @Override
    public void onError(UiError e)
    {
        if (ASQQSDK.getCallback(sdk) != null)
        {
            // Replaces the base class's logging with an error event carrying the SDK's detail
            // text.
            ASQQSDK.getCallback(sdk).onLoginError("Login error " + e.errorDetail);
        }
    }

    @Override
    public void onCancel()
    {
        if (ASQQSDK.getCallback(sdk) != null)
        {
            ASQQSDK.getCallback(sdk).onLoginError("Login cancel");
        }
    }
}
