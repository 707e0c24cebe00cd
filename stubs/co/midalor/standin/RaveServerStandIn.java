// Stand-in for the Rave social server, which cannot be had here: a small HTTP server on the
// loopback address that keeps users, sessions, devices and what the "me" routes are given in
// memory, and computes each answer from the request. Errors are answered with an HTTP error
// status and a body {"code": ..., "message": ...}. Start it with
//   main [port [two-factor code]]
// and point RaveSettings.General.ServerURL at the address it prints.
package co.midalor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RaveServerStandIn {

    /**
     * One request as the stand-in received it.
     */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final JSONObject body;
        public final String sid;

        Received(String method, String path, Map<String, String> query, JSONObject body, String sid) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.sid = sid;
        }
    }

    private static class Failure extends Exception {
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final String twoFactorCode;
    private final Map<String, JSONObject> users = new HashMap<>();
    /** Per user: what the "me" routes were given, by the path under /me. */
    private final Map<String, Map<String, JSONObject>> stores = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();

    /**
     * @param port 0 for a free port
     * @param twoFactorCode when non-null, password sessions need it as otp_code
     */
    public RaveServerStandIn(int port, String twoFactorCode) throws IOException {
        this.twoFactorCode = twoFactorCode;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        RaveServerStandIn standIn = new RaveServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : null);
        System.out.println("Rave server stand-in at " + standIn.getAddress());
    }

    public String getAddress() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            URI uri = exchange.getRequestURI();
            String text = readAll(exchange.getRequestBody());
            Received request = new Received(exchange.getRequestMethod(), uri.getPath(), parseQuery(uri.getRawQuery()),
                    text.isEmpty() ? new JSONObject() : new JSONObject(text), exchange.getRequestHeaders().getFirst("Sid"));
            received.add(request);
            answer = route(request);
        } catch (Failure failure) {
            status = failure.status;
            answer = error(failure.code, failure.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error(400, e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(Received request) throws Failure, JSONException {
        String path = request.path.replaceAll("/+$", "");
        String method = request.method;
        JSONObject body = request.body;
        if (path.equals("/auth/register") && method.equals("POST")) {
            return register(body.getJSONObject("user"));
        }
        if (path.startsWith("/auth/register/") && method.equals("POST")) {
            String key = connectionKey(path.substring("/auth/register/".length()), body.optString("source", null));
            JSONObject user = register(new JSONObject());
            stores.get(user.getString("uuid")).put(key, body);
            return new JSONObject().put("user", user);
        }
        if (path.equals("/auth/sessions") && method.equals("POST")) {
            JSONObject wanted = body.getJSONObject("user");
            for (JSONObject user : users.values()) {
                if (wanted.has("uuid") ? user.optString("uuid").equals(wanted.getString("uuid"))
                        : user.optString("username").equals(wanted.optString("username"))) {
                    return newSession(user.getString("uuid"));
                }
            }
            throw new Failure(404, 404, "no such user");
        }
        if (path.equals("/auth/sessions/password") && method.equals("POST")) {
            String uuid = findByPassword(body.getJSONObject("user"));
            if (twoFactorCode != null && !body.has("otp_code")) {
                throw new Failure(401, 207, "two-factor code required");
            }
            if (twoFactorCode != null && !twoFactorCode.equals(body.getString("otp_code"))) {
                throw new Failure(401, 401, "wrong two-factor code");
            }
            return newSession(uuid);
        }
        if (path.startsWith("/auth/sessions/") && method.equals("POST")) {
            String key = connectionKey(path.substring("/auth/sessions/".length()), body.optString("source", null));
            return newSession(findByConnection(key, body));
        }
        if (path.equals("/auth/sessions") && method.equals("DELETE")) {
            sessions.remove(request.sid);
            return new JSONObject();
        }
        if (path.equals("/me") || path.startsWith("/me/")) {
            return me(request, path.substring(Math.min(path.length(), "/me/".length())));
        }
        throw new Failure(404, 404, "no route " + method + " " + path);
    }

    private JSONObject me(Received request, String key) throws Failure, JSONException {
        String uuid = sessions.get(request.sid);
        if (uuid == null) {
            throw new Failure(401, 401, "no session");
        }
        Map<String, JSONObject> store = stores.get(uuid);
        JSONObject answer = new JSONObject();
        if (key.equals("merge") && request.method.equals("POST")) {
            merge(uuid, request.body);
        } else if (key.equals("device") && request.method.equals("POST")) {
            if (!devices.get(uuid).add(request.body.getJSONObject("device").getString("identifier"))) {
                throw new Failure(409, 205, "device already registered");
            }
        } else {
            key = connectionKey(key, request.body.optString("source", request.query.get("source")));
            switch (request.method) {
                case "POST":
                case "PUT":
                    store.put(key, request.body);
                    answer = new JSONObject(request.body.toString());
                    break;
                case "GET":
                    answer = new JSONObject(store.containsKey(key) ? store.get(key).toString() : "{}");
                    break;
                case "DELETE":
                    store.remove(key);
                    break;
                default:
                    throw new Failure(405, 405, "no route " + request.method + " /me/" + key);
            }
        }
        return answer.put("user", users.get(uuid));
    }

    /**
     * The account found by the body's data (a password, a Rave user or a plugin's) is merged into
     * the session's user: its "me" data moves over and the account goes.
     */
    private void merge(String uuid, JSONObject body) throws Failure, JSONException {
        String other;
        if (body.has("password")) {
            other = findByPassword(body.getJSONObject("password"));
        } else if (body.has("rave")) {
            other = body.getJSONObject("rave").getJSONObject("user").getString("uuid");
            if (!users.containsKey(other)) {
                throw new Failure(404, 404, "no such user");
            }
        } else {
            other = findByConnection(pluginKey(body), body);
        }
        if (!other.equals(uuid)) {
            for (Map.Entry<String, JSONObject> entry : stores.remove(other).entrySet()) {
                stores.get(uuid).putIfAbsent(entry.getKey(), entry.getValue());
            }
            users.remove(other);
            devices.get(uuid).addAll(devices.remove(other));
        }
    }

    private JSONObject register(JSONObject user) throws JSONException {
        JSONObject registered = new JSONObject(user.toString());
        if (!registered.has("uuid")) {
            registered.put("uuid", UUID.randomUUID().toString().replace("-", ""));
        }
        String uuid = registered.getString("uuid");
        users.put(uuid, registered);
        stores.put(uuid, new HashMap<>());
        devices.put(uuid, new HashSet<>());
        return registered;
    }

    private JSONObject newSession(String uuid) throws JSONException {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, uuid);
        return new JSONObject().put("sid", sid);
    }

    private String findByPassword(JSONObject credentials) throws Failure, JSONException {
        for (Map.Entry<String, Map<String, JSONObject>> store : stores.entrySet()) {
            JSONObject connected = store.getValue().get("password");
            JSONObject password = connected == null ? null : connected.optJSONObject("password");
            if (password != null && password.optString("email").equals(credentials.optString("email"))
                    && password.optString("password").equals(credentials.optString("password"))) {
                return store.getKey();
            }
        }
        throw new Failure(401, 401, "wrong email or password");
    }

    /**
     * Plugins' accounts are told apart by the "uid" in the plugin's data.
     */
    private String findByConnection(String key, JSONObject body) throws Failure {
        String uid = pluginData(body).optString("uid");
        for (Map.Entry<String, Map<String, JSONObject>> store : stores.entrySet()) {
            JSONObject connected = store.getValue().get(key);
            if (connected != null && pluginData(connected).optString("uid").equals(uid)) {
                return store.getKey();
            }
        }
        throw new Failure(404, 404, "no account connected with " + key);
    }

    private static String connectionKey(String key, String source) {
        return key.equals("third_party") && source != null ? "third_party/" + source : key;
    }

    /**
     * The name of the body's plugin data: the first object other than app and device.
     */
    private static String pluginKey(JSONObject body) {
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("app") && !key.equals("device") && body.optJSONObject(key) != null) {
                return key;
            }
        }
        return "";
    }

    private static JSONObject pluginData(JSONObject body) {
        JSONObject data = body.optJSONObject(pluginKey(body));
        return data == null ? new JSONObject() : data;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
