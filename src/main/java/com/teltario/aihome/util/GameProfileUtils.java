package com.teltario.aihome.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The game profiles (a game's name, platform and the ports it needs forwarded) offered by the
 * open NAT and port forwarding pages. They are read from the profile list on the web, or from the
 * bundled asset when the router has no internet or the web list fails. The list is a JSON array
 * of {"key", "title", "platform", "port", "protocol"}.
 */
public class GameProfileUtils {

    public interface GameProfileUtilsCallback {
        void onDone();

        void onError();
    }

    public static class GameProfile {
        public String uniqueKey = "";
        public String title = "";
        public String platform = "";
        public String port = "";
        public String protocol = "";
    }

    /** Where loadProfilesFromWeb reads the list; empty means there is no web list. */
    public static String profileUrl = "";

    private static GameProfileUtils instance;
    private final LinkedList<GameProfile> profiles = new LinkedList<>();
    private GameProfileUtilsCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized GameProfileUtils getInstance() {
        if (instance == null) {
            instance = new GameProfileUtils();
        }
        return instance;
    }

    public void setCallback(GameProfileUtilsCallback callback) {
        this.callback = callback;
    }

    public synchronized LinkedList<GameProfile> getProfiles() {
        return profiles;
    }

    public synchronized boolean isProfilesEmpty() {
        return profiles.isEmpty();
    }

    /** Reads the list in the background; the callback hears onDone or onError on the main thread. */
    public void loadProfilesFromWeb() {
        if (profileUrl.isEmpty()) {
            notifyResult(false);
            return;
        }
        new Thread(() -> {
            boolean ok;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(profileUrl).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    ok = setProfiles(readAll(in));
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                ok = false;
            }
            notifyResult(ok);
        }).start();
    }

    public void loadProfilesFromAsset(Context context, String fileName) {
        boolean ok;
        try (InputStream in = context.getAssets().open(fileName)) {
            ok = setProfiles(readAll(in));
        } catch (IOException e) {
            ok = false;
        }
        notifyResult(ok);
    }

    private void notifyResult(boolean ok) {
        mainHandler.post(() -> {
            GameProfileUtilsCallback current = callback;
            if (current == null) {
                return;
            }
            if (ok) {
                current.onDone();
            } else {
                current.onError();
            }
        });
    }

    /** False, and the list unchanged, when the text is not a profile list. */
    synchronized boolean setProfiles(String json) {
        try {
            JSONArray array = new JSONArray(json);
            LinkedList<GameProfile> parsed = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                GameProfile profile = new GameProfile();
                profile.uniqueKey = item.optString("key");
                profile.title = item.optString("title");
                profile.platform = item.optString("platform");
                profile.port = item.optString("port");
                profile.protocol = item.optString("protocol");
                parsed.add(profile);
            }
            profiles.clear();
            profiles.addAll(parsed);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * True when the current router already forwards the game's ports to the client: a rule with the
     * game's name, port range and the client's IP, each ignoring case.
     */
    public boolean hasPortForwardingRule(String title, String clientIp, String port, String platform) {
        ArrayList rules = AiHomeEngine.getInstance().currentDevice.getPortForwardingList();
        for (Object item : rules) {
            ASPortForwarding rule = (ASPortForwarding) item;
            if (rule.serviceName.equalsIgnoreCase(title + "@" + platform)
                    && rule.portRange.equalsIgnoreCase(port)
                    && rule.localIp.equalsIgnoreCase(clientIp)) {
                return true;
            }
        }
        return false;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
