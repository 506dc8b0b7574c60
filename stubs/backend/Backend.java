// Stand-in for the app's backend (config, server groups, nodes, captcha, PC link, account, subscription and purchase
// answers): a small HTTP server on 127.0.0.1 that answers ApiClient's requests from backend.json beside it.
package backend;

import android.app.Ack;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Backend {
    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    // issued captcha tickets: ticket -> answer; a ticket answered right moves to verified
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, Boolean> verified = new ConcurrentHashMap<>();
    // how often each path was answered, so a test can tell the app's requests were answered
    private final Map<String, Integer> answered = new ConcurrentHashMap<>();

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("backend.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // a slow download (/probe) holds no other request up
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free one. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int answered(String path) {
        return answered.getOrDefault(path, 0);
    }

    /** The config it serves, to be changed while it runs. */
    public JsonObject config() {
        return data.getAsJsonObject("config");
    }

    /** The answer of an issued captcha (what its image shows). */
    public String captchaAnswer(String ticket) {
        return tickets.get(ticket);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in on " + backend.url() + " (start the app with -Dapp.backend=" + backend.url() + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/probe")) {
                probe(exchange);
                return;
            }
            JsonObject body = readBody(exchange);
            String ticket = exchange.getRequestHeaders().getFirst("X-Ticket");
            Object answer = answer(path, query(exchange, "id"), query(exchange, "ticket"), body, ticket);
            byte[] out = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
            answered.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
        }
    }

    private Object answer(String path, String id, String queryTicket, JsonObject body, String ticket) throws IOException {
        switch (path) {
            case "/ping":
                return "pong";
            case "/config": {
                JsonObject config = data.getAsJsonObject("config").deepCopy();
                JsonArray urls = new JsonArray();
                urls.add(url());
                config.add("urls", urls);
                config.addProperty("url", url());
                return config;
            }
            case "/groups": {
                JsonObject groups = new JsonObject();
                for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("groups").entrySet()) {
                    JsonArray entries = new JsonArray();
                    for (JsonElement nodeId : group.getValue().getAsJsonArray()) {
                        JsonObject node = node(nodeId.getAsString());
                        // the ServerEntry fields the node gives (message, icons, its list arrow), then its own
                        JsonObject entry = node.has("entry") ? node.getAsJsonObject("entry").deepCopy() : new JsonObject();
                        entry.addProperty("country", str(node, "country"));
                        entry.addProperty("serverName", str(node, "name"));
                        entry.add("profile", profile(node));
                        entries.add(entry);
                    }
                    groups.add(group.getKey(), entries);
                }
                return groups;
            }
            case "/speedtest": {
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("nodes")) {
                    JsonObject node = e.getAsJsonObject();
                    JsonObject info = data.getAsJsonObject("speedtest").deepCopy();
                    info.addProperty("serverName", str(node, "name"));
                    info.addProperty("tcpingUrl", str(node, "host") + ":" + node.get("port").getAsInt());
                    info.addProperty("testUrl", url() + "/probe");
                    info.addProperty("mapping", str(node, "country"));
                    list.add(info);
                }
                return list;
            }
            case "/nodes":
            case "/clash":
            case "/profile":
            case "/backup/1":
            case "/backup/2":
            case "/backup/3":
                return nodeAnswer(path, body, ticket);
            case "/captcha":
                if (body == null) {
                    String code = tickets.get(queryTicket);
                    if (code == null) return null;
                    JsonObject image = new JsonObject();
                    image.addProperty("image64", Base64.getEncoder().encodeToString(drawCaptcha(code)));
                    return image;
                }
                return verdict(body, code -> code.equals(str(body, "answer")));
            case "/recaptcha":
                // the reCAPTCHA service can't be asked here: an open ticket is passed by any token the client got
                return verdict(body, code -> !str(body, "token").isEmpty());
            case "/pclink": {
                JsonObject region = find(data.getAsJsonArray("regions"), "id", str(body, "regionId"));
                if (region == null) return result("unknown region", null);
                if (needsCaptcha(region, ticket)) return captcha();
                JsonObject node = node(region.get("node").getAsString());
                String user = Base64.getEncoder().encodeToString((str(node, "method") + ":" + str(node, "password")).getBytes(StandardCharsets.UTF_8));
                JsonObject link = result("ok", null);
                link.addProperty("link", "ss://" + user + "@" + str(node, "host") + ":" + node.get("port").getAsInt() + "#" + str(region, "id"));
                return link;
            }
            case "/regions": {
                JsonArray regions = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("regions")) {
                    JsonObject region = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    item.addProperty("profileId", str(region, "id"));
                    item.addProperty("image", url() + str(region, "image"));
                    item.addProperty("color", str(region, "color"));
                    regions.add(item);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("msg", "");
                answer.add("regions", regions);
                return answer;
            }
            case "/auth": {
                // one account per e-mail address, made on its first sign-in
                String email = str(body, "email");
                if (email.isEmpty()) return result("no e-mail", null);
                JsonObject accounts = data.getAsJsonObject("accounts");
                String accountId = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
                synchronized (data) {
                    if (!accounts.has(accountId)) {
                        JsonObject account = new JsonObject();
                        account.addProperty("email", email);
                        account.addProperty("premium", false);
                        accounts.add(accountId, account);
                    }
                }
                return result("ok", accountId);
            }
            case "/user": {
                JsonObject account = data.getAsJsonObject("accounts").getAsJsonObject(str(body, "account"));
                if (account == null) return null;
                JsonObject status = new JsonObject();
                status.addProperty("deviceId", str(body, "account"));
                status.addProperty("premium", account.get("premium").getAsBoolean() ? "premium" : "free");
                status.addProperty("isPremium", account.get("premium").getAsBoolean());
                return status;
            }
            case "/subscription":
                return subscription(id);
            case "/purchase": {
                // nothing can be charged here: every purchase is checked as unpaid and recorded so
                String accountId = str(body, "accountId");
                JsonObject state = subscription(accountId);
                state.addProperty("state", "unpaid");
                state.addProperty("plan", str(body, "productId"));
                synchronized (data) {
                    data.getAsJsonObject("subscriptions").add(accountId, state);
                }
                return state;
            }
            case "/purchases": {
                JsonArray results = new JsonArray();
                for (JsonElement record : gson.fromJson(body.get("records"), JsonArray.class)) {
                    JsonObject result = new JsonObject();
                    result.addProperty("action", "unpaid");
                    result.add("purchase", record);
                    results.add(result);
                }
                return results;
            }
            case "/notice":
                return data.get("notice");
            case "/message":
                return data.get("message");
            case "/task": {
                Ack ack = new Ack();
                ack.v = data.get("ack").getAsInt();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(ack);
                }
                return Base64.getEncoder().encodeToString(bytes.toByteArray());
            }
            case "/profiles": {
                JsonArray profiles = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("nodes")) {
                    JsonObject profile = new JsonObject();
                    profile.addProperty("name", str(e.getAsJsonObject(), "name"));
                    profile.addProperty("configBase64", Base64.getEncoder().encodeToString(clash(e.getAsJsonObject()).getBytes(StandardCharsets.UTF_8)));
                    profiles.add(profile);
                }
                return profiles;
            }
            default:
                return null;
        }
    }

    // the speed test's download: the speedtest config's maxDownloadSize bytes spread over about its maxDownloadTime,
    // as a remote test server sends them over a real link
    private void probe(HttpExchange exchange) throws IOException {
        JsonObject speedtest = data.getAsJsonObject("speedtest");
        int size = speedtest.get("maxDownloadSize").getAsInt(), steps = 20;
        byte[] chunk = new byte[size / steps];
        exchange.sendResponseHeaders(200, size);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int sent = 0; sent < size; sent += chunk.length) {
                out.write(chunk, 0, Math.min(chunk.length, size - sent));
                out.flush();
                Thread.sleep(speedtest.get("maxDownloadTime").getAsLong() / steps);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // The node sources: the node list of the group that holds the asked node, its clash config, its profile,
    // and the backup nodes in the data file's order.
    private Object nodeAnswer(String path, JsonObject body, String ticket) {
        JsonObject node;
        if (path.startsWith("/backup/")) {
            JsonArray backups = data.getAsJsonArray("backups");
            int n = path.charAt(path.length() - 1) - '1';
            if (n >= backups.size()) return result("no backup node", null);
            node = node(backups.get(n).getAsString());
        } else {
            node = node(str(body, "profileId"));
            if (node == null) return result("unknown node " + str(body, "profileId"), null);
        }
        // a node to be verified first comes with a captcha ticket
        JsonObject answer = needsCaptcha(node, ticket) ? captcha() : result("ok", null);
        answer.addProperty("nodeData", str(node, "id") + ":" + str(node, "name"));
        answer.addProperty("route", data.has("route") ? str(data, "route") : "");
        switch (path) {
            case "/nodes": {
                JsonArray nodes = new JsonArray();
                for (Map.Entry<String, JsonElement> group : data.getAsJsonObject("groups").entrySet()) {
                    if (!group.getValue().getAsJsonArray().contains(node.get("id"))) continue;
                    for (JsonElement id : group.getValue().getAsJsonArray()) {
                        JsonObject member = node(id.getAsString());
                        JsonObject item = new JsonObject();
                        item.add("ssProfile", profile(member));
                        item.addProperty("clashProfile", clash(member));
                        item.addProperty("core", "ss");
                        item.addProperty("host", str(member, "host"));
                        item.addProperty("port", member.get("port").getAsInt());
                        item.addProperty("serverTag", str(member, "name"));
                        nodes.add(item);
                    }
                }
                answer.add("nodes", nodes);
                break;
            }
            case "/clash":
                answer.addProperty("config", clash(node));
                answer.addProperty("vip", "true");
                break;
            default:
                answer.add("profile", profile(node));
        }
        return answer;
    }

    // the shadowsocks profile of a node, as the engine's Profile reads it
    private static JsonObject profile(JsonObject node) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", node.get("id").getAsLong());
        profile.addProperty("name", str(node, "name"));
        profile.addProperty("host", str(node, "host"));
        profile.addProperty("remotePort", node.get("port").getAsInt());
        profile.addProperty("method", str(node, "method"));
        profile.addProperty("password", str(node, "password"));
        return profile;
    }

    // a clash config that sends everything through the node
    private static String clash(JsonObject node) {
        String name = str(node, "name");
        return "proxies:\n"
                + "  - {name: \"" + name + "\", type: ss, server: " + str(node, "host") + ", port: " + node.get("port").getAsInt()
                + ", cipher: " + str(node, "method") + ", password: \"" + str(node, "password") + "\"}\n"
                + "proxy-groups:\n"
                + "  - {name: Proxy, type: select, proxies: [\"" + name + "\"]}\n"
                + "rules:\n"
                + "  - MATCH,Proxy\n";
    }

    private boolean needsCaptcha(JsonObject item, String ticket) {
        return item.has("verify") && item.get("verify").getAsBoolean() && (ticket == null || !verified.containsKey(ticket));
    }

    // refuses with a new ticket; the client shows its image and sends the answer to /captcha
    private JsonObject captcha() {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, String.format("%04d", random.nextInt(10000)));
        return result("captcha", ticket);
    }

    private JsonObject verdict(JsonObject body, java.util.function.Predicate<String> check) {
        String ticket = str(body, "ticket");
        String code = tickets.get(ticket);
        if (code == null || !check.test(code)) return result("refused", null);
        tickets.remove(ticket);
        verified.put(ticket, true);
        return result("ok", null);
    }

    private JsonObject subscription(String accountId) {
        JsonObject state = accountId == null ? null : data.getAsJsonObject("subscriptions").getAsJsonObject(accountId);
        if (state != null) return state.deepCopy();
        state = new JsonObject();
        state.addProperty("expireTime", 0L);
        state.addProperty("startTime", 0L);
        state.addProperty("vip", false);
        state.addProperty("dedicated", false);
        state.addProperty("plan", "");
        state.addProperty("state", "none");
        return state;
    }

    // the code as seven-segment digits in a 24-bit BMP, which the app's BitmapFactory reads
    static byte[] drawCaptcha(String code) {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        // a, b, c, d, e, f, g as {x, y, width, height} in a 20 x 36 cell
        int[][] rects = {{2, 0, 16, 4}, {16, 2, 4, 16}, {16, 18, 4, 16}, {2, 32, 16, 4}, {0, 18, 4, 16}, {0, 2, 4, 16}, {2, 16, 16, 4}};
        int w = 8 + 24 * code.length(), h = 48, row = (w * 3 + 3) & ~3;
        boolean[][] ink = new boolean[h][w];
        for (int i = 0; i < code.length(); i++) {
            int bits = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) == 0) continue;
                int[] r = rects[s];
                for (int y = 0; y < r[3]; y++)
                    for (int x = 0; x < r[2]; x++) ink[6 + r[1] + y][6 + 24 * i + r[0] + x] = true;
            }
        }
        java.nio.ByteBuffer bmp = java.nio.ByteBuffer.allocate(54 + row * h).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(54 + row * h).putInt(0).putInt(54)
                .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * h)
                .putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int y = h - 1; y >= 0; y--) {
            for (int x = 0; x < w; x++) {
                byte v = (byte) (ink[y][x] ? 0x20 : 0xF0);
                bmp.put(v).put(v).put(v);
            }
            for (int pad = w * 3; pad < row; pad++) bmp.put((byte) 0);
        }
        return bmp.array();
    }

    private JsonObject node(String id) {
        return find(data.getAsJsonArray("nodes"), "id", id);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject result(String code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        if (msg != null) result.addProperty("msg", msg);
        return result;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) return null;
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        if (body.isJsonArray()) {
            JsonObject wrapped = new JsonObject();
            wrapped.add("records", body);
            return wrapped;
        }
        return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
