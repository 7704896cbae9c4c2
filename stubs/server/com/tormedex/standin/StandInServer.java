/*
 * Stand-in for the app's own server, which can't be had: a small loopback HTTP server (JDK
 * com.sun.net.httpserver on 127.0.0.1, a free port) that answers each call the app makes from its
 * seed data (seed.json beside this file) and from what the app sent before. Test classpath only.
 *
 * Requests: POST {base}/api with the form fields "call" (the operation code) and "json" (an
 * object: the common fields deviceId, userId, channel, version, platform, time and sign =
 * md5(deviceId + userId + time), plus the call's own fields).
 * Answers: {"pub": {"status": "0" | error code, "msg": text}, "data": the call's data}.
 *   101 register: data {"userId", "presentScore"}
 */
package com.tormedex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    private static StandInServer shared;

    private final HttpServer http;
    private JSONObject seed;
    private final List<JSONObject> received = new ArrayList<JSONObject>();
    private final Map<String, String> users = new HashMap<String, String>();

    /** The one server of this JVM, started on first use. */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = new StandInServer();
        }
        return shared;
    }

    private StandInServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "application/json", answer(exchange).toString());
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Forgets what the app sent and reloads the seed data. */
    public synchronized void reset() throws IOException {
        try {
            seed = new JSONObject(readAll(StandInServer.class.getResourceAsStream("seed.json")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        received.clear();
        users.clear();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The json field of every request with this call code, oldest first; each also holds "call". */
    public synchronized List<JSONObject> received(String call) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject request : received) {
            if (call.equals(request.optString("call"))) {
                out.add(request);
            }
        }
        return out;
    }

    private synchronized JSONObject answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        try {
            JSONObject request = new JSONObject(form.containsKey("json") ? form.get("json") : "{}");
            request.put("call", form.get("call"));
            received.add(request);
            if (!md5(request.optString("deviceId") + request.optString("userId") + request.optString("time"))
                    .equals(request.optString("sign"))) {
                return result("2", "bad sign", null);
            }
            String call = String.valueOf(form.get("call"));
            if ("101".equals(call)) {
                return register(request);
            }
            return result("1", "unknown call " + call, null);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private JSONObject register(JSONObject request) throws JSONException {
        String userId = "u" + (1001 + users.size());
        users.put(userId, request.optString("deviceId"));
        return result("0", "", new JSONObject().put("userId", userId)
                .put("presentScore", seed.getString("newUserPresentScore")));
    }

    private static JSONObject result(String status, String msg, Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("pub", new JSONObject().put("status", status).put("msg", msg));
        return data == null ? answer : answer.put("data", data);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
