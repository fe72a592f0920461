package com.teltario.aihome.wizard;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltario.aihome.model.VPNWiFiClientModel;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.valvibex.DUTUtil.DUTUtil;

import java.util.Iterator;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instant Guard's VPN Wi-Fi: the share link of this router's VPN server, and a router that joins a
 * shared VPN as one of its WireGuard VPN clients and offers it as a Wi-Fi network. Each call runs on
 * the CompletableFuture default executor and fails by completing exceptionally, the router's
 * answer in the message.
 */
public class VPNWiFiFeature {

    public static CompletableFuture<String> getShareLink(ASDevice device) {
        return CompletableFuture.supplyAsync(() -> {
            ASCommit commit = new ASCommit();
            if (!device.getIGShareLink(commit)) {
                throw new RuntimeException("getShareLink " + commit.message);
            }
            return commit.message;
        });
    }

    /**
     * The router joins the VPN of shareLink and offers it as the Wi-Fi network of attrs
     * (VPN_WIFI_SSID, VPN_WIFI_KEY, and VPN_WIFI_AUTH / VPN_WIFI_CRYPTO when given) on band. The
     * answer is {ssid, key}.
     */
    public static CompletableFuture<String[]> enableVPNWiFi(ASDevice device, String shareLink, JSONObject attrs, int band) {
        return CompletableFuture.supplyAsync(() -> {
            StringBuilder profile = new StringBuilder();
            int ret = DUTUtil.RT_getVPNServ_DecodeIGShareLink(shareLink, profile);
            if (ret != DUTUtil.DUT_RESULT_SUCCESS) {
                throw new RuntimeException("decodeShareLink " + ret);
            }
            ASCommit commit = new ASCommit();
            try {
                JSONObject config = new JSONObject(profile.toString());
                for (Iterator<String> keys = attrs.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, attrs.get(key));
                }
                config.put("VPN_WIFI_BAND", band);
                commit.request = config;
            } catch (JSONException e) {
                Log.d("AiHome", "VPNWiFiFeature - enableVPNWiFi - profile exception", e);
                throw new RuntimeException("enableVPNWiFi profile");
            }
            if (!device.addVPNClient(commit)) {
                throw new RuntimeException("enableVPNWiFi " + commit.code);
            }
            return new String[]{attrs.optString("VPN_WIFI_SSID"), attrs.optString("VPN_WIFI_KEY")};
        });
    }

    /** The router's VPN Wi-Fi clients (its WireGuard VPN clients). */
    public static CompletableFuture<List<VPNWiFiClientModel>> getWiFiClientList(ASDevice device) {
        return CompletableFuture.supplyAsync(() -> {
            ASCommit commit = new ASCommit();
            if (!device.getVPNClientList(commit, DUTUtil.VPNC_TYPE_WIREGUARD)) {
                throw new RuntimeException("getWiFiClientList " + commit.code);
            }
            return new Gson().fromJson(commit.message, new TypeToken<List<VPNWiFiClientModel>>() {}.getType());
        });
    }

    /** Deletes the clients of these indexes, one after another; the first refusal stops it. */
    public static CompletableFuture<Void> deleteVPNWiFiClients(ASDevice device, List indexes) {
        return CompletableFuture.supplyAsync(() -> {
            for (Object index : indexes) {
                ASCommit commit = new ASCommit();
                if (!device.delVPNClient(commit, (Integer) index, DUTUtil.VPNC_TYPE_WIREGUARD)) {
                    throw new RuntimeException("deleteVPNWiFiClients " + index + " " + commit.code);
                }
            }
            return null;
        });
    }

    public static CompletableFuture<Void> setWiFiClientName(ASDevice device, int index, String name) {
        return CompletableFuture.supplyAsync(() -> {
            ASCommit commit = new ASCommit();
            String profile;
            try {
                profile = new JSONObject().put("name", name).toString();
            } catch (JSONException e) {
                throw new RuntimeException("setWiFiClientName name");
            }
            if (!device.updateVPNClient(commit, DUTUtil.VPNC_TYPE_WIREGUARD, index, profile)) {
                throw new RuntimeException("setWiFiClientName " + commit.code);
            }
            return null;
        });
    }
}
