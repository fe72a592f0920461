/*
 * The host's part, not the app's: one plain stand-in for the AI servers the app talks to, the
 * cloud AI advisor and an Ollama server on the LAN. A small HTTP server on loopback (127.0.0.1,
 * port 11434, the port the app's Ollama code uses) that answers from the question it gets:
 *   POST /api/chat        {"messages": [..., {"role": "user", "content": Q}], "stream": ...}
 *                         -> NDJSON lines {"message": {"role": "assistant", "content": part}, "done": false},
 *                            then {"message": {...""}, "done": true}
 *   POST /api/generate    {"prompt": Q} -> NDJSON lines {"response": part, "done": ...}
 *                         (both streamed as Ollama does: one line at a time, a moment apart, each flushed)
 *   POST /api/embeddings  {"prompt": Q} -> {"embedding": [letter counts of Q]}
 *   GET  /vip/bound?cusid=C -> {"vipUserId": the member id bound to cloud account C, or ""}
 *   POST /vip/bind        {"cusid": C, ...} -> {"result": true}, binding C to the member id "vip-" + C
 * The answer to Q names Q's words back ("You asked about: ...") and, when Q names a router function
 * the app knows (the LED, firmware, parental controls, Wi-Fi ...), that function's code as
 * "[metadata]id=CODE,desc=NAME[/metadata]". State (the bindings, the questions asked) is in memory.
 *
 *   AiServer ai = AiServer.start();         // once per JVM; later calls return the same server
 *   AiServer.pointAppAt(context);           // the app's setting "ai_advisor_server" names it
 *   ai.questions                            // the questions received, in order
 */
package com.teltario.host;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class AiServer {
    public static final int PORT = 11434;

    /** Router functions by the words a question must hold: {words..., code, name}. */
    private static final String[][] FUNCTIONS = {
            {"led", "off", "10009", "led_off"},
            {"led", "on", "10008", "led_on"},
            {"firmware", "10013", "firmware_update"},
            {"parental", "10014", "parental_control"},
            {"cpu", "10016", "cpu_usage"},
            {"wi-fi", "10024", "wireless_settings"},
            {"vpn", "10025", "vpn"},
    };

    private static AiServer instance;

    public final List<String> questions = new CopyOnWriteArrayList<>();
    private final Map<String, String> vipBindings = new ConcurrentHashMap<>();
    private final HttpServer server;

    private AiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized AiServer start() throws IOException {
        if (instance == null) {
            instance = new AiServer();
        }
        return instance;
    }

    /**
     * The app's AI advisor setting (the "MainActivity" preferences' ai_advisor_server) names this
     * server's address, whichever run of the JVMs on this machine holds its port.
     */
    public static void pointAppAt(Context context) {
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("ai_advisor_server", "http://127.0.0.1:" + PORT).commit();
    }

    /** The answer to a question, from its words. */
    static String answer(String question) {
        String text = question.trim();
        String lower = " " + text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9-]+", " ") + " ";
        StringBuilder reply = new StringBuilder("You asked about: ").append(text.replaceAll("[?!.]+$", "")).append('.');
        for (String[] function : FUNCTIONS) {
            boolean all = true;
            for (int i = 0; i < function.length - 2; i++) {
                all &= lower.contains(" " + function[i] + " ");
            }
            if (all) {
                reply.append(" [metadata]id=").append(function[function.length - 2]).append(",desc=")
                        .append(function[function.length - 1]).append("[/metadata]");
                break;
            }
        }
        return reply.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            if (path.equals("/api/chat")) {
                JSONArray messages = new JSONObject(body).optJSONArray("messages");
                String question = "";
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    JSONObject message = messages.getJSONObject(i);
                    if ("user".equals(message.optString("role"))) {
                        question = message.optString("content");
                    }
                }
                questions.add(question);
                StringBuilder lines = new StringBuilder();
                for (String part : answer(question).split("(?<= )")) {
                    lines.append(new JSONObject().put("message", new JSONObject().put("role", "assistant").put("content", part))
                            .put("done", false)).append('\n');
                }
                lines.append(new JSONObject().put("message", new JSONObject().put("role", "assistant").put("content", ""))
                        .put("done", true)).append('\n');
                stream(exchange, lines.toString());
            } else if (path.equals("/api/generate")) {
                String question = new JSONObject(body).optString("prompt");
                questions.add(question);
                StringBuilder lines = new StringBuilder();
                for (String part : answer(question).split("(?<= )")) {
                    lines.append(new JSONObject().put("response", part).put("done", false)).append('\n');
                }
                lines.append(new JSONObject().put("response", "").put("done", true)).append('\n');
                stream(exchange, lines.toString());
            } else if (path.equals("/api/embeddings")) {
                String prompt = new JSONObject(body).optString("prompt").toLowerCase(Locale.ROOT);
                JSONArray embedding = new JSONArray();
                for (char c = 'a'; c <= 'z'; c++) {
                    int count = 0;
                    for (char p : prompt.toCharArray()) {
                        count += p == c ? 1 : 0;
                    }
                    embedding.put(count);
                }
                send(exchange, 200, "application/json", new JSONObject().put("embedding", embedding).toString());
            } else if (path.equals("/vip/bound")) {
                String cusId = query(exchange, "cusid");
                String vip = vipBindings.get(cusId);
                send(exchange, 200, "application/json", new JSONObject().put("vipUserId", vip != null ? vip : "").toString());
            } else if (path.equals("/vip/bind") && "POST".equals(exchange.getRequestMethod())) {
                String cusId = new JSONObject(body).optString("cusid");
                if (cusId.isEmpty()) {
                    send(exchange, 200, "application/json", new JSONObject().put("result", false).toString());
                    return;
                }
                vipBindings.put(cusId, "vip-" + cusId);
                send(exchange, 200, "application/json", new JSONObject().put("result", true).toString());
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", e.getMessage());
        }
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query != null ? query.split("&") : new String[0]) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** An NDJSON reply sent as it is made: each line flushed, then a short pause, as a model's tokens come. */
    private static void stream(HttpExchange exchange, String lines) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (String line : lines.split("(?<=\n)")) {
                out.write(line.getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
