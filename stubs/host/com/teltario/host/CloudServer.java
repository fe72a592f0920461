/*
 * The host's part, not the app's: a plain stand-in for the vendor's cloud account server. A small
 * HTTPS server on loopback that answers the calls of com.teltario.natnl.AAEWebAPI (made through
 * ParseFunction) in the forms ParseFunction parses: sign-in of the one account it knows
 * (cloud-account.properties beside this file) with its name and password, a wrong one refused with
 * statuscode 1; the nickname; the service area; the ticket exchange and the DM login; the account's
 * devices (listprofile); unbinding a device and unregistering the user; as the feedback
 * server, the feedback mails the router library sends it (/frs/feedback, kept as received); and,
 * as the DDNS name server (/ddnsv2/...), a token for a valid user ticket, then the names that the
 * sent cusid holds, a name bound to a router's MAC (replacing that MAC's earlier name; HTTP 203
 * when another cusid holds it) and a name given up; the router stand-in's DDNS client checks its
 * name through ddnsUpdate. It keeps its state in memory only.
 *
 * Binding a router: a login that carries the account's cusid and user ticket under a devicename
 * other than the app's ("android-app") is a router binding itself; the server records it, keyed by
 * its devicemd5mac, with the optional devicedesc (the router's JSON description: mac, modelname,
 * lanip, aae_enable, tnlver, ddns_name, https_port ...) and deviceip, and lists it in listprofile.
 *
 * The app's code only speaks HTTPS, so the server makes a self-signed certificate for 127.0.0.1 at
 * start (by the JDK's keytool, a new key each time) and start() makes this JVM's HttpsURLConnection
 * trust that certificate, and only it. start() also points NatnlConfig's hosts at the server.
 *
 *   CloudServer cloud = CloudServer.start();   // once per JVM; later calls return the same server
 *   cloud.accountName, cloud.accountPassword   // the account it knows
 */
package com.teltario.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.teltario.natnl.NatnlConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CloudServer {
    private static final long DAY_MS = 24L * 3600 * 1000;
    private static CloudServer running;

    /** "127.0.0.1:port", the value NatnlConfig's hosts are set to. */
    public final String host;
    public final String accountName;
    public final String accountPassword;
    private final String nickname;
    private final String userId;
    private final String cusId;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Map<String, Long> refreshTickets = new HashMap<>();
    private final Map<String, Long> userTickets = new HashMap<>();
    private final Map<String, Long> deviceTickets = new HashMap<>();
    private final Map<String, Map<String, String>> profiles = new LinkedHashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final Map<String, Long> ddnsTokens = new HashMap<>();
    /** DDNS names, lower-cased: {the cusid that holds it, the router's MAC, the name as given}. */
    private final Map<String, String[]> ddnsNames = new LinkedHashMap<>();

    /** The feedback mails received, oldest first. */
    public synchronized List<JSONObject> feedbackReceived() {
        return new ArrayList<>(feedback);
    }

    /** Starts the server once per JVM, trusts its certificate and points NatnlConfig at it. */
    public static synchronized CloudServer start() throws Exception {
        if (running == null) {
            running = new CloudServer();
        }
        return running;
    }

    private CloudServer() throws Exception {
        Properties account = new Properties();
        try (InputStream in = CloudServer.class.getResourceAsStream("cloud-account.properties")) {
            account.load(in);
        }
        accountName = account.getProperty("name");
        accountPassword = account.getProperty("password");
        nickname = account.getProperty("nickname");
        userId = "U" + Integer.toHexString(accountName.toLowerCase().hashCode());
        cusId = "C" + Integer.toHexString(accountName.toLowerCase().hashCode());

        String storePass = new BigInteger(120, random).toString(32);
        KeyStore keys = makeKeyStore(storePass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, storePass.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, random);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        Certificate cert = keys.getCertificate("cloud");
        trusted.setCertificateEntry("cloud", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), random);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();

        NatnlConfig.hostSpWeb = NatnlConfig.hostSpWebAlt = host;
        // the CN server under another loopback name: the app tells the two apart by their host
        NatnlConfig.hostSpWebCn = "localhost:" + server.getAddress().getPort();
        NatnlConfig.hostSgWeb001 = NatnlConfig.hostSgWeb086 = host;
        NatnlConfig.hostAuth = NatnlConfig.hostAuthCn = NatnlConfig.hostDevWeb = host;
        NatnlConfig.productId = NatnlConfig.webStorageHost = NatnlConfig.nameServerHost = host;
        NatnlConfig.serviceArea = "";
    }

    /** A new EC key and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private static KeyStore makeKeyStore(String storePass) throws Exception {
        Path dir = Files.createTempDirectory("cloud-server");
        Path file = dir.resolve("cloud.p12");
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "cloud", "-keyalg", "EC",
                "-groupname", "secp256r1", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "30", "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", storePass, "-keypass", storePass)
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keys.load(in, storePass.toCharArray());
        }
        Files.delete(file);
        Files.delete(dir);
        return keys;
    }

    private void handle(HttpExchange ex) {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Map<String, String> in = body.startsWith("{") ? readJson(body) : readXml(body);
            String path = ex.getRequestURI().getPath();
            Map<String, String> out = new LinkedHashMap<>();
            synchronized (this) {
                switch (path) {
                    case "/oauth2/acquireToken": acquireToken(in, out); sendJson(ex, out); return;
                    case "/oauth2/acquireTokenByRefresh": acquireTokenByRefresh(in, out); sendJson(ex, out); return;
                    case "/oauth2/getNicknameByUserID": getNickname(in, out); sendJson(ex, out); return;
                    case "/aae/onBoardingTopic":
                        out.put("status", valid(deviceTickets, in.get("deviceticket")) ? "0" : "1");
                        sendJson(ex, out);
                        return;
                    case "/aae/getservicearea":
                        out.put("status", "0");
                        out.put("servicearea", host);
                        sendXml(ex, "getservicearea", out, null);
                        return;
                    case "/aae/login": login(in, out); sendXml(ex, "login", out, null); return;
                    case "/aae/getuserrefreshticket": getUserRefreshTicket(in, out); sendXml(ex, "getuserrefreshticket", out, null); return;
                    case "/aae/getuserticketbyrefresh": getUserTicketByRefresh(in, out); sendXml(ex, "getuserticketbyrefresh", out, null); return;
                    case "/aae/listprofile": listProfile(in, out, ex); return;
                    case "/aae/unbinddevice": unbindDevice(in, out); sendXml(ex, "unbinddevice", out, null); return;
                    case "/frs/feedback":
                        feedback.add(new JSONObject(body));
                        out.put("status", "0");
                        sendJson(ex, out);
                        return;
                    case "/ddnsv2/acquireToken.php":
                        boolean ticketValid = valid(userTickets, in.get("userticket"));
                        out.put("status", ticketValid ? "0" : "1");
                        out.put("ddnstoken", ticketValid ? issue(ddnsTokens, DAY_MS) : "");
                        sendJson(ex, out);
                        return;
                    case "/ddnsv2/listOwnHostnames.php": listOwnHostnames(in, ex); return;
                    case "/ddnsv2/replace.php":
                    case "/ddnsv2/unbind.php":
                        ex.sendResponseHeaders(changeDdnsName(in, path.endsWith("replace.php")), -1);
                        return;
                    case "/aae/unregisteruser": unregisterUser(in, out); sendXml(ex, "unregisteruser", out, null); return;
                    default:
                        ex.sendResponseHeaders(404, -1);
                }
            }
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private void acquireToken(Map<String, String> in, Map<String, String> out) {
        if (accountName.equalsIgnoreCase(in.getOrDefault("username", ""))
                && accountPassword.equals(in.get("password"))) {
            out.put("statuscode", "0");
            out.put("userid", userId);
            out.put("token", issue(accessTokens, DAY_MS));
            out.put("refresh_token", issue(refreshTokens, 30 * DAY_MS));
            out.put("expires_in", String.valueOf(DAY_MS / 1000));
        } else {
            out.put("statuscode", "1");
        }
    }

    private void acquireTokenByRefresh(Map<String, String> in, Map<String, String> out) {
        if (userId.equals(in.get("userid")) && valid(refreshTokens, in.get("refresh_token"))) {
            out.put("statuscode", "0");
            out.put("userid", userId);
            out.put("token", issue(accessTokens, DAY_MS));
            out.put("refresh_token", in.get("refresh_token"));
            out.put("expires_in", String.valueOf(DAY_MS / 1000));
        } else {
            out.put("statuscode", "1");
        }
    }

    private void getNickname(Map<String, String> in, Map<String, String> out) {
        if (userId.equals(in.get("userid")) && valid(accessTokens, in.get("token"))) {
            out.put("statuscode", "0");
            out.put("nickname", nickname);
        } else {
            out.put("statuscode", "1");
        }
    }

    /**
     * With cusid and a user ticket: the DM login of the app or, under another devicename, of a
     * router binding itself. Without them: the exchange of an access token (userid) for the DM
     * account (cusid and a user refresh ticket).
     */
    private void login(Map<String, String> in, Map<String, String> out) {
        String cusid = in.getOrDefault("cusid", "");
        String mac = in.getOrDefault("devicemd5mac", "").toUpperCase();
        if (!cusid.isEmpty() && in.containsKey("userticket")) {
            if (!cusId.equals(cusid) || !valid(userTickets, in.get("userticket")) || mac.isEmpty()) {
                out.put("status", "1");
                return;
            }
            String deviceName = in.getOrDefault("devicename", "");
            String deviceId = "D" + mac;
            if (!deviceName.equals("android-app")) {
                Map<String, String> profile = new LinkedHashMap<>();
                profile.put("deviceid", deviceId);
                profile.put("devicestatus", "2");
                profile.put("devicename", deviceName);
                profile.put("deviceservice", in.getOrDefault("deviceservice", ""));
                profile.put("devicenat", "");
                profile.put("devicedesc", in.getOrDefault("devicedesc", ""));
                profile.put("deviceip", in.getOrDefault("deviceip", ""));
                profiles.put(deviceId, profile);
            }
            out.put("status", "0");
            out.put("cusid", cusId);
            out.put("deviceid", deviceId);
            out.put("deviceticket", issue(deviceTickets, 7 * DAY_MS));
            out.put("deviceticketexpiretime", expireText(7 * DAY_MS));
            out.put("webstorageinfo", host);
            out.put("ddnsinfo", host);
        } else if (valid(accessTokens, in.get("userid"))) {
            out.put("status", "0");
            out.put("cusid", cusId);
            out.put("userrefreshticket", issue(refreshTickets, 30 * DAY_MS));
        } else {
            out.put("status", "1");
        }
    }

    private void getUserRefreshTicket(Map<String, String> in, Map<String, String> out) {
        if (cusId.equals(in.get("cusid")) && valid(userTickets, in.get("userticket"))) {
            out.put("status", "0");
            out.put("newcreated_userrefreshticket", issue(refreshTickets, 30 * DAY_MS));
        } else {
            out.put("status", "1");
        }
    }

    private void getUserTicketByRefresh(Map<String, String> in, Map<String, String> out) {
        if (cusId.equals(in.get("cusid")) && valid(refreshTickets, in.get("userrefreshticket"))) {
            out.put("status", "0");
            out.put("userticket", issue(userTickets, DAY_MS));
            out.put("userticketexpiretime", expireText(DAY_MS));
        } else {
            out.put("status", "1");
        }
    }

    private void listProfile(Map<String, String> in, Map<String, String> out, HttpExchange ex) throws Exception {
        if (!valid(deviceTickets, in.get("deviceticket"))) {
            out.put("status", "1");
            sendXml(ex, "listprofile", out, null);
            return;
        }
        out.put("status", "0");
        sendXml(ex, "listprofile", out, new ArrayList<>(profiles.values()));
    }

    private void unbindDevice(Map<String, String> in, Map<String, String> out) {
        if (cusId.equals(in.get("cusid")) && valid(deviceTickets, in.get("deviceticket"))) {
            out.put("status", profiles.remove(in.getOrDefault("unbinddeviceid", "")) != null ? "0" : "3");
        } else {
            out.put("status", "1");
        }
    }

    private void unregisterUser(Map<String, String> in, Map<String, String> out) {
        if (cusId.equals(in.get("cusid")) && valid(deviceTickets, in.get("deviceticket"))) {
            refreshTickets.clear();
            userTickets.clear();
            deviceTickets.clear();
            profiles.clear();
            out.put("status", "0");
        } else {
            out.put("status", "1");
        }
    }

    /**
     * A router's DDNS client updating its name: 200, or 401 when the name isn't bound to that
     * router's MAC (AA11BB22CC33 form).
     */
    public synchronized int ddnsUpdate(String hostname, String mac) {
        String[] name = ddnsNames.get(hostname.toLowerCase());
        return name != null && name[1].equalsIgnoreCase(mac) ? 200 : 401;
    }

    /** data: one "[mac, hostname]" JSON text for each name that the cusid holds, without its domain. */
    private void listOwnHostnames(Map<String, String> in, HttpExchange ex) throws Exception {
        JSONObject reply = new JSONObject().put("status", valid(ddnsTokens, in.get("ddnstoken")) ? "0" : "1");
        JSONArray data = new JSONArray();
        for (String[] name : ddnsNames.values()) {
            if (name[0].equals(in.get("cusid"))) {
                data.put(new JSONArray().put(name[1]).put(name[2].split("\\.", 2)[0]).toString());
            }
        }
        send(ex, "application/json", reply.put("data", data).toString());
    }

    /** The HTTP status of binding (replace) or giving up (unbind) a name. */
    private int changeDdnsName(Map<String, String> in, boolean replace) {
        String cusid = in.getOrDefault("cusid", "");
        String hostname = in.getOrDefault("hostname", "");
        String mac = in.getOrDefault("targetmac", "");
        if (!valid(ddnsTokens, in.get("ddnstoken")) || cusid.isEmpty() || hostname.isEmpty()) {
            return 401;
        }
        String[] held = ddnsNames.get(hostname.toLowerCase());
        if (held != null && !held[0].equals(cusid)) {
            return 203;
        }
        if (replace) {
            ddnsNames.values().removeIf(name -> name[0].equals(cusid) && name[1].equals(mac));
            ddnsNames.put(hostname.toLowerCase(), new String[] {cusid, mac, hostname});
        } else {
            ddnsNames.remove(hostname.toLowerCase());
        }
        return 200;
    }

    private String issue(Map<String, Long> store, long lifeMs) {
        String value = new BigInteger(128, random).toString(16).toUpperCase();
        store.put(value, System.currentTimeMillis() + lifeMs);
        return value;
    }

    private static boolean valid(Map<String, Long> store, String value) {
        Long expiry = value == null ? null : store.get(value);
        return expiry != null && expiry >= System.currentTimeMillis();
    }

    /** The expiry in the form AAEWebAPI parses ("yyyy-MM-dd hh:mm:ss", local time). */
    private static String expireText(long lifeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + lifeMs));
    }

    private static Map<String, String> readJson(String body) throws Exception {
        Map<String, String> in = new HashMap<>();
        JSONObject json = new JSONObject(body);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            in.put(key, json.optString(key));
        }
        return in;
    }

    /** ParseFunction's XML request: a root named after the method, one child element a value. */
    private static Map<String, String> readXml(String body) throws Exception {
        Map<String, String> in = new HashMap<>();
        if (body.isEmpty()) {
            return in;
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                in.put(child.getNodeName(), child.getTextContent());
            }
        }
        return in;
    }

    private static void sendJson(HttpExchange ex, Map<String, String> out) throws Exception {
        send(ex, "application/json", new JSONObject(out).toString());
    }

    private static void sendXml(HttpExchange ex, String method, Map<String, String> out,
                                List<Map<String, String>> profileList) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + method + ">");
        appendElements(xml, out);
        if (profileList != null) {
            for (Map<String, String> profile : profileList) {
                xml.append("<profile>");
                appendElements(xml, profile);
                xml.append("</profile>");
            }
        }
        xml.append("</").append(method).append(">");
        send(ex, "text/xml", xml.toString());
    }

    private static void appendElements(StringBuilder xml, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            String text = e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(e.getKey()).append('>').append(text).append("</").append(e.getKey()).append('>');
        }
    }

    private static void send(HttpExchange ex, String type, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
