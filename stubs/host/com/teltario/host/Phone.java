/*
 * The host's part, not the app's: the phone and its Android, as the start (AppStart) and the tests
 * give them. The phone (its Wi-Fi MAC is MAC, a client of the router stand-in) is on the router's
 * Wi-Fi, as router-state.json now has it: WifiManager's connection info (the SSID of the band its
 * client row names, that band's BSSID, the phone's address from that row), its DHCP info
 * (the router's LAN address as gateway and DNS), its scan results (the router's SSIDs and the site
 * survey's neighbours) and the connectivity Android reports (Wi-Fi, with a default route through
 * the router), handed to each network callback the app registers. Android's other parts: a
 * permission request answered as a user taps Allow, the manifest's content providers created as
 * the process starts, Play services installed, and a push message handed to the app's messaging
 * service.
 */
package com.teltario.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.firebase.messaging.FcmBroadcastProcessor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

public final class Phone {
    /** The phone's Wi-Fi MAC: the router's client list has it (deviceName "Phone"). */
    public static final String MAC = "02:00:5E:20:00:02";

    private static final Set<ConnectivityManager.NetworkCallback> told = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Map<Activity, ShadowActivity.PermissionsRequest> answered = new WeakHashMap<>();
    private static int messages;

    private Phone() {
    }

    /**
     * The phone joins the router's Wi-Fi as the router's state now has it (its name and security
     * follow a change of the router's Wi-Fi), with location on as its scans need.
     */
    public static void onRouterWifi(Context context) {
        try {
            JSONObject state = ShadowDUTUtil.state();
            JSONObject nvram = state.getJSONObject("nvram");
            JSONObject me = client(state);
            String band = me.has("band") ? me.getString("band") : "0";
            String ssid = nvram.getString("wl" + band + "_ssid");
            String bssid = bssid(state, band);
            InetAddress address = InetAddress.getByName(me.getString("ip"));
            InetAddress router = InetAddress.getByName(nvram.getString("lan_ipaddr"));
            InetAddress netmask = InetAddress.getByName(nvram.getString("lan_netmask"));

            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // the id of the network saved for this Wi-Fi, where the app saved one
            int networkId = 1;
            for (WifiConfiguration saved : wifi.getConfiguredNetworks()) {
                networkId = ("\"" + ssid + "\"").equals(saved.SSID) ? saved.networkId : networkId;
            }
            WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setBssid(bssid)
                    .setNetworkId(networkId).setRssi(-40).build();
            shadowOf(info).setInetAddress(address);
            shadowOf(info).setMacAddress(MAC);
            shadowOf(info).setFrequency(band.equals("0") ? 2437 : 5180);
            shadowOf(wifi).setConnectionInfo(info);

            DhcpInfo dhcp = new DhcpInfo();
            dhcp.ipAddress = toInt(address);
            dhcp.gateway = toInt(router);
            dhcp.netmask = toInt(netmask);
            dhcp.dns1 = toInt(router);
            dhcp.serverAddress = toInt(router);
            dhcp.leaseDuration = 86400;
            shadowOf(wifi).setDhcpInfo(dhcp);
            shadowOf(wifi).setScanResults(heard(state));
            LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!location.isLocationEnabled()) shadowOf(location).setLocationEnabled(true);

            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            Network network = connectivity.getActiveNetwork();
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
            LinkProperties link = new LinkProperties();
            link.setInterfaceName("wlan0");
            link.addLinkAddress(new LinkAddress(address, Integer.bitCount(toInt(netmask))));
            link.addRoute(new RouteInfo((android.net.IpPrefix) null, router, "wlan0"));
            link.addDnsServer(router);
            shadowOf(connectivity).setLinkProperties(network, link);
        } catch (JSONException | UnknownHostException e) {
            throw new IllegalStateException("router-state.json: the router's Wi-Fi and the phone's client row", e);
        }
    }

    /** The phone's row in the router's client list. */
    private static JSONObject client(JSONObject state) throws JSONException {
        JSONArray clients = state.getJSONArray("clients");
        for (int i = 0; i < clients.length(); i++) {
            if (clients.getJSONObject(i).getString("mac").equalsIgnoreCase(MAC)) return clients.getJSONObject(i);
        }
        throw new JSONException("no client " + MAC);
    }

    /** What a Wi-Fi scan hears: the router's bands, then the site survey's neighbours. */
    private static List<ScanResult> heard(JSONObject state) throws JSONException {
        JSONObject nvram = state.getJSONObject("nvram");
        List<ScanResult> heard = new ArrayList<>();
        for (String unit : new String[] {"0", "1"}) {
            if (!nvram.has("wl" + unit + "_ssid")) continue;
            heard.add(scanResult(nvram.getString("wl" + unit + "_ssid"), bssid(state, unit),
                    !"open".equals(nvram.optString("wl" + unit + "_auth_mode_x")), unit.equals("0"), -40));
        }
        JSONArray survey = state.optJSONArray("siteSurvey");
        for (int i = 0; survey != null && i < survey.length(); i++) {
            JSONObject ap = survey.getJSONObject(i);
            heard.add(scanResult(ap.getString("ssid"), ap.getString("mac").toLowerCase(), !"NONE".equals(ap.optString("encryption")),
                    "2G".equals(ap.optString("band")), ap.optInt("rssi") / 2 - 100));
        }
        return heard;
    }

    /** A band's BSSID: the router's MAC, plus 4 for each radio after the first (as routers number them). */
    private static String bssid(JSONObject state, String unit) throws JSONException {
        String mac = state.getString("macAddress");
        int last = Integer.parseInt(mac.substring(mac.length() - 2), 16) + 4 * Integer.parseInt(unit);
        return mac.substring(0, mac.length() - 2) + String.format("%02x", last & 0xff).toLowerCase();
    }

    private static ScanResult scanResult(String ssid, String bssid, boolean secured, boolean band2g, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = secured ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]";
        result.frequency = band2g ? 2437 : 5180;
        result.level = level;
        return result;
    }

    private static int toInt(InetAddress address) {
        byte[] b = address.getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** Each network callback the app registered and has not heard from yet is told of the Wi-Fi network. */
    public static boolean networkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        boolean any = false;
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            if (!told.add(callback)) continue;
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, connectivity.getNetworkCapabilities(network));
            callback.onLinkPropertiesChanged(network, connectivity.getLinkProperties(network));
            any = true;
        }
        return any;
    }

    /** The activity's permission request, answered as a user taps Allow; true when there was one. */
    public static boolean allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.get(activity) == request) return false;
        answered.put(activity, request);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        System.out.println("(the phone asks to allow " + String.join(", ", request.requestedPermissions) + ": Allow)");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return true;
    }

    /** The content providers of the app's manifest, created as Android creates them when the process starts. */
    public static void startProviders(Context context) {
        try {
            ProviderInfo[] providers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            for (int i = 0; providers != null && i < providers.length; i++) {
                @SuppressWarnings("unchecked")
                Class<? extends android.content.ContentProvider> c = (Class<? extends android.content.ContentProvider>)
                        Class.forName(providers[i].name, false, Phone.class.getClassLoader());
                Robolectric.buildContentProvider(c).create(providers[i]);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("the manifest's providers", e);
        }
    }

    /** Play services on the phone (its package, at the version the app was built against), as a phone with Google's apps has. */
    public static void playServices(Context context) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = com.google.android.gms.common.GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE;
        gms.versionCode = com.google.android.gms.common.GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(gms);
    }

    /**
     * A push message (its data, as the sender's cloud gives it) handed to the app's messaging
     * service as Play services does: its broadcast (a high-priority message, in the foreground) goes
     * through Firebase's receiver side, which starts the service with the MESSAGING_EVENT intent.
     */
    public static void push(Context context, JSONObject data) throws JSONException {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.putExtra(key, data.get(key).toString());
        }
        message.putExtra("from", "host");
        message.putExtra("google.message_id", "0:" + ++messages);
        new FcmBroadcastProcessor(context).process(message);
    }
}
