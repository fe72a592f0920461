package com.teltario.aihome.aiadvisor;

import android.content.Context;

import com.teltario.engine.ASAccount;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java9.util.concurrent.CompletableFuture;

/**
 * The account's membership (VIP) binding at the AI advisor's cloud (the "ai_advisor_server"
 * setting of the "MainActivity" preferences): which member id the cloud account (its cusId) is
 * bound to, and binding it.
 */
public class AsusBindingFeature {

    /** The member id bound to the account ("" when none), off the main thread. */
    public static CompletableFuture<String> queryVipBoundInfo(ASAccount account) {
        return CompletableFuture.supplyAsync(() -> {
            JSONObject answer = call("GET", "/vip/bound?cusid=" + encode(account.cusId), null);
            return answer.optString("vipUserId");
        });
    }

    /** Binds the account to its member id (country and access token of its sign-in); true when bound. */
    public static CompletableFuture<Boolean> bindAsusVip(ASAccount account, String country, String accessToken) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                JSONObject request = new JSONObject().put("cusid", account.cusId).put("country", country)
                        .put("accessToken", accessToken).put("email", account.email);
                return call("POST", "/vip/bind", request).optBoolean("result");
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject call(String method, String path, JSONObject body) {
        Context context = AiHomeEngine.getInstance().context;
        String server = context != null
                ? context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("ai_advisor_server", "") : "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new IllegalStateException("vip " + path + ": " + connection.getResponseCode());
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            return new JSONObject(text.toString("UTF-8"));
        } catch (java.io.IOException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
