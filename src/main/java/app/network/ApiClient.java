package app.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.github.shadowsocks.database.Profile;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import app.config.AccountProfile;
import app.config.FetchResult;
import app.config.ImageInfo;
import app.config.NodeProfile;
import app.config.ProfileInfo;
import app.config.RegionResponse;
import app.config.ServerEntry;
import app.config.ServerInfo;
import app.config.Setting;
import app.config.SpeedResult;
import app.config.PurchaseDetail;
import app.config.SpeedTestConfig;
import app.config.UserStatus;
import app.settings.Settings;
import app.settings.model.NetworkInfo;
import app.vpn.core.model.PurchaseDetails;
import app.vpn.core.model.response.PurchaseResult;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's client of its backend. Each call takes the backend addresses (routes) to try in order; when none is set,
 * as on a fresh install, it asks the start address that configure() reads from the system property "app.backend".
 */
public class ApiClient {
    public static volatile boolean running = true;

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Volatile so the double-checked read in getInstance sees a fully built client.
     */
    private static volatile ApiClient instance;

    private final OkHttpClient client;
    private final String startUrl;
    private final Gson gson = new Gson();
    /**
     * Set from any thread. fetchMessage reads it once per call.
     */
    private volatile FetchResult apiConfig;
    // the captcha ticket last verified; the backend lets requests that carry it through
    private volatile String ticket;

    private ApiClient(OkHttpClient client, String startUrl) {
        this.client = client;
        this.startUrl = startUrl;
    }

    /**
     * Each call replaces the whole client. The timeout, in ms, bounds connect, read and write
     * separately, not the request as a whole. When the property is unset the start address is
     * empty.
     */
    public static void configure(Context context, long timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        // AppInterceptor is not handed on: its header names are hidden strings, which come out empty, and OkHttp
        // refuses an empty header name, so with it no request would leave the device
        instance = new ApiClient(builder.build(), System.getProperty("app.backend", ""));
    }

    public static ApiClient getInstance() {
        // The lock is taken only while no client exists. The first call builds one with a 10 s
        // timeout.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) configure(null, 10000);
            }
        }
        return instance;
    }

    // config

    /**
     * @param cache   keep a fetched config in Settings, where getCachedConfig finds it
     * @param orStart ask the start address too when the routes give no answer
     */
    public FetchResult fetchConfig(String[] routes, boolean cache, boolean orStart) {
        // With a null error builder, the reason routes failed is not kept.
        FetchResult config = get(routes, "config", FetchResult.class, null);
        // The start address is asked only when orStart is set and the address is not empty.
        if (config == null && orStart && !TextUtils.isEmpty(startUrl)) {
            config = get(new String[]{startUrl}, "config", FetchResult.class, null);
        }
        if (config != null && cache) {
            // Only a config that arrived is cached, so a failed fetch leaves the old copy in
            // place.
            Settings.getInstance().saveCurrentProfile(config);
        }
        return config;
    }

    /**
     * The config refresh BackgroundRefreshTask runs. Unless forced, the cached config answers without a request;
     * otherwise the config is asked through the saved routes, with params as the request's JSON when given, and
     * cached. calls[0] holds the request in flight, so another thread can cancel it. The config lands in items[0];
     * flags[0] tells whether a fresh one came.
     */
    public static void refresh(boolean force, boolean[] flags, JsonObject params, FetchResult[] items, Call[] calls) {
        ApiClient api = getInstance();
        // When not forced and a cached config exists, the loop gets no routes. No request goes
        // out, and flags[0] stays false.
        FetchResult config = force ? null : api.getCachedConfig();
        // Reset first, so a caller never reads a stale true.
        flags[0] = false;
        for (String route : config != null ? new ArrayList<String>() : api.routes(Settings.getInstance().getRoutes())) {
            // Trailing slashes are trimmed, so host/api/ and host/api both give host/api/config.
            Request.Builder request = new Request.Builder().url(route.replaceAll("/+$", "") + "/config");
            // With params the request is a POST of that JSON; without them it is a GET.
            if (params != null) request.post(RequestBody.create(params.toString(), JSON));
            // Set before execute, so a canceller can reach the call while it is in flight.
            calls[0] = api.client.newCall(request.build());
            try (Response response = calls[0].execute()) {
                // A non-2xx answer moves on to the next route. try-with-resources closes the
                // response either way.
                if (!response.isSuccessful()) continue;
                // A body that is not valid JSON throws and counts as a failed route.
                config = api.gson.fromJson(response.body().string(), FetchResult.class);
                Settings.getInstance().saveCurrentProfile(config);
                flags[0] = true;
                break;
            } catch (IOException | RuntimeException e) {
                // the next route
            }
        }
        // When no route answers, this holds null if forced, or the cache if not.
        items[0] = config;
    }

    /** The built-in config: default values, and the start address as its only route. */
    public FetchResult getDefaultConfig() {
        // Only urls and url are set. With no start address, urls is empty and url is "".
        JsonObject json = new JsonObject();
        JsonArray urls = new JsonArray();
        if (!TextUtils.isEmpty(startUrl)) urls.add(startUrl);
        json.add("urls", urls);
        json.addProperty("url", startUrl);
        return gson.fromJson(json, FetchResult.class);
    }

    public FetchResult getCachedConfig() {
        return Settings.getInstance().getCurrentProfile();
    }

    /** The config whose routes serve the calls that take none (fetchMessage). */
    public void setApiConfig(FetchResult config) {
        // Until this is set, fetchMessage has no routes and asks the start address only.
        apiConfig = config;
    }

    /** The routes that answer, the fastest first. */
    public String[] resolveUrls(String[] urls) {
        // The two lists stay in step: index i of each describes the same route.
        List<String> reachable = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        for (String url : routes(urls)) {
            long start = System.nanoTime();
            // A route that gives no 2xx answer to /ping is left out. The time covers the whole
            // request, including reading the body.
            if (get(new String[]{url}, "ping", String.class, null) == null) continue;
            long time = System.nanoTime() - start;
            // Insertion by time. Equal times keep arrival order, since the scan steps past them;
            // for example, 30, 10 and 20 ms give the order 10, 20, 30.
            int at = 0;
            while (at < times.size() && times.get(at) <= time) at++;
            times.add(at, time);
            reachable.add(at, url);
        }
        // Empty when no route answers. With no usable routes, only the start address is probed.
        return reachable.toArray(new String[0]);
    }

    // servers

    public Map<String, List<ServerEntry>> fetchServers(String[] routes) {
        // A LinkedHashMap keeps the groups in the order the JSON lists them.
        return get(routes, "groups", new TypeToken<LinkedHashMap<String, List<ServerEntry>>>() {
        }.getType(), null);
    }

    /** The server groups of the start address, for when the config's routes give none. */
    public Map<String, List<ServerEntry>> getDefaultServers() {
        // null when there is no start address.
        return TextUtils.isEmpty(startUrl) ? null : fetchServers(new String[]{startUrl});
    }

    public List<SpeedTestConfig> getServerInfos(String[] routes) {
        return get(routes, "speedtest", new TypeToken<List<SpeedTestConfig>>() {
        }.getType(), null);
    }

    // nodes: the error text is the backend's refusal, the captcha ticket that comes with a node it wants verified first,
    // or why no route answered

    public List<NodeProfile> fetchNodes(Context context, String[] routes, String profileId, StringBuilder error
            , List<NetworkInfo> servers, StringBuilder nodeData, List<NetworkInfo> customServers
            , StringBuilder apps, StringBuilder route, StringBuilder key) {
        // null means no route answered or the backend refused, and error says which.
        Answer answer = node(routes, "nodes", profileId, servers, customServers, error);
        if (answer == null) return null;
        // The builders are out-params that get text appended; a null field appends nothing. A
        // captcha answer also arrives here with the ticket already in error, so callers must check
        // error, not just null.
        append(nodeData, answer.nodeData);
        append(apps, answer.apps);
        append(route, answer.route);
        append(key, answer.key);
        return answer.nodes;
    }

    /** The clash config (YAML) of the node. */
    public String fetchClashConfig(Context context, String[] urls, String profileId, StringBuilder error
            , List<NetworkInfo> servers, StringBuilder nodeData, List<NetworkInfo> customServers
            , StringBuilder apps, StringBuilder vip, StringBuilder route) {
        Answer answer = node(urls, "clash", profileId, servers, customServers, error);
        if (answer == null) return null;
        append(nodeData, answer.nodeData);
        append(apps, answer.apps);
        append(vip, answer.vip);
        append(route, answer.route);
        return answer.config;
    }

    public Profile fetchProfile(Context context, String[] urls, String profileId, StringBuilder error
            , List<NetworkInfo> servers, StringBuilder nodeData, List<NetworkInfo> customServers
            , StringBuilder apps, StringBuilder route) {
        Answer answer = node(urls, "profile", profileId, servers, customServers, error);
        if (answer == null) return null;
        append(nodeData, answer.nodeData);
        append(apps, answer.apps);
        append(route, answer.route);
        return answer.profile;
    }

    public Profile fetchBackupProfile(Context context, String[] urls, String profileId, StringBuilder error) {
        // The backup calls follow node()'s rules but send null server lists.
        Answer answer = node(urls, "backup/1", profileId, null, null, error);
        return answer == null ? null : answer.profile;
    }

    public Profile fetchSecondBackupProfile(Context context, String[] urls, String profileId, StringBuilder error) {
        Answer answer = node(urls, "backup/2", profileId, null, null, error);
        return answer == null ? null : answer.profile;
    }

    public Profile fetchThirdBackupProfile(Context context, String[] urls, String profileId, StringBuilder error) {
        Answer answer = node(urls, "backup/3", profileId, null, null, error);
        return answer == null ? null : answer.profile;
    }

    // captcha: the ticket is the error text the node call left

    public ImageInfo getCaptcha(String[] urls, String ticket) {
        // Uri.encode keeps a ticket containing &, = or spaces as a single query value.
        return get(urls, "captcha?ticket=" + Uri.encode(ticket), ImageInfo.class, null);
    }

    public boolean verifyCaptcha(String[] urls, String ticket, String answer) {
        // True only when the backend answers code "ok". The ticket is then sent with every later
        // request.
        return verify(urls, "captcha", ticket, "answer", answer);
    }

    public boolean verifyRecaptcha(String[] urls, String ticket, String token) {
        return verify(urls, "recaptcha", ticket, "token", token);
    }

    // PC link

    public RegionResponse getRegionData(String[] routes) {
        return get(routes, "regions", RegionResponse.class, null);
    }

    public ServerInfo requestPcLink(String[] routes, String regionId, StringBuilder error
            , List<NetworkInfo> servers, List<NetworkInfo> customServers) {
        JsonObject body = new JsonObject();
        body.addProperty("regionId", regionId);
        body.add("servers", gson.toJsonTree(servers));
        body.add("customServers", gson.toJsonTree(customServers));
        // A refusal text or a route failure ends up in error.
        Answer answer = accepted(post(routes, "pclink", body, Answer.class, error), error);
        if (answer == null) return null;
        // The answer is converted back to JSON and read as ServerInfo, so only fields Answer
        // declares, under the same names, carry over.
        return gson.fromJson(gson.toJsonTree(answer), ServerInfo.class);
    }

    // account, subscription and purchases

    /** Signs the Google account in at the backend; returns its account id there, or null. */
    public String authenticate(String url, AccountProfile profile) {
        // Only this url is asked; when it does not parse, the start address is used instead. An ok
        // answer carries the account id in msg.
        Answer answer = accepted(post(new String[]{url}, "auth", profile, Answer.class, null), null);
        return answer == null ? null : answer.msg;
    }

    public UserStatus fetchUserStatus(String[] routes, String account, String host) {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        body.addProperty("host", host);
        // The code is not checked, so the body is read as UserStatus whatever it holds.
        return post(routes, "user", body, UserStatus.class, null);
    }

    public PurchaseResult querySubscription(String[] routes, String subscriptionId) {
        // Uri.encode keeps the id as a single query value.
        return get(routes, "subscription?id=" + Uri.encode(subscriptionId), PurchaseResult.class, null);
    }

    public PurchaseResult verifyPurchase(String serverUrl, PurchaseDetails details) {
        // A single server. A URL that does not parse falls back to the start address.
        return post(new String[]{serverUrl}, "purchase", details, PurchaseResult.class, null);
    }

    /** Reports the owned Play purchases; the backend answers what to do with each. */
    public List<SpeedResult> reportPurchases(String[] routes, List<PurchaseDetail> records) {
        JsonObject body = new JsonObject();
        body.add("records", gson.toJsonTree(records));
        // One result per record, in the order the backend sends them.
        return post(routes, "purchases", body, new TypeToken<List<SpeedResult>>() {
        }.getType(), null);
    }

    // notices and background data

    public Setting fetchSetting(String[] routes) {
        return get(routes, "notice", Setting.class, null);
    }

    /** The page to show as a message, if any; script gets whether it may run JavaScript. */
    public String fetchMessage(StringBuilder script) {
        FetchResult config = apiConfig;
        // With no config set, the null routes fall back to the start address.
        Answer answer = get(config == null ? null : config.getUrls(), "message", Answer.class, null);
        if (answer == null) return null;
        // A missing field reads as false. The boolean is appended as the text "true" or "false".
        script.append(answer.script);
        // A null url means there is no message to show.
        return answer.url;
    }

    /** The clash profiles to keep on the device, one per node. */
    public List<ProfileInfo> fetchProfiles(Context context, String[] routes) {
        return get(routes, "profiles", new TypeToken<List<ProfileInfo>>() {
        }.getType(), null);
    }

    /** The task record (Base64 of a serialized Ack) for TaskService. */
    public String fetch(String[] urls) {
        // With String.class the body is returned as is, not parsed as JSON.
        return get(urls, "task", String.class, null);
    }

    // requests

    static class Answer {
        /**
         * One shape serves every answer. Each call reads only its own fields, and the rest stay
         * null (false for script).
         */
        @SerializedName("code") String code;
        @SerializedName("msg") String msg;
        @SerializedName("nodes") List<NodeProfile> nodes;
        @SerializedName("config") String config;
        @SerializedName("profile") Profile profile;
        @SerializedName("nodeData") String nodeData;
        @SerializedName("apps") String apps;
        @SerializedName("vip") String vip;
        @SerializedName("route") String route;
        @SerializedName("key") String key;
        @SerializedName("link") String link;
        @SerializedName("url") String url;
        @SerializedName("script") boolean script;
    }

    private Answer node(String[] routes, String path, String profileId, List<NetworkInfo> servers
            , List<NetworkInfo> customServers, StringBuilder error) {
        JsonObject body = new JsonObject();
        body.addProperty("profileId", profileId);
        body.add("servers", gson.toJsonTree(servers));
        body.add("customServers", gson.toJsonTree(customServers));
        // error receives route failures here, and accepted() adds the refusal text.
        Answer answer = post(routes, path, body, Answer.class, error);
        // a node the backend wants verified first comes with the captcha ticket as the error text
        if (answer != null && "captcha".equals(answer.code)) {
            append(error, answer.msg);
            // Returned even though the code is not "ok", so the caller still gets the payload with
            // the ticket.
            return answer;
        }
        return accepted(answer, error);
    }

    private boolean verify(String[] urls, String path, String ticket, String name, String value) {
        JsonObject body = new JsonObject();
        body.addProperty("ticket", ticket);
        body.addProperty(name, value);
        // The ticket is kept only after the backend accepts it, so a failed verify leaves the
        // earlier ticket in place.
        if (accepted(post(urls, path, body, Answer.class, null), null) == null) return false;
        // Shared by the whole client, so every later request carries X-Ticket.
        this.ticket = ticket;
        return true;
    }

    private static Answer accepted(Answer answer, StringBuilder error) {
        if (answer == null) return null;
        // Anything but exactly "ok", case included, counts as a refusal.
        if ("ok".equals(answer.code)) return answer;
        // msg is preferred; an empty msg falls back to the code. A null code then appends nothing.
        append(error, TextUtils.isEmpty(answer.msg) ? answer.code : answer.msg);
        return null;
    }

    private <T> T get(String[] routes, String path, Type type, StringBuilder error) {
        return call(routes, path, null, type, error);
    }

    private <T> T post(String[] routes, String path, Object body, Type type, StringBuilder error) {
        // Every post sends JSON, and a null body goes out as the text null.
        return call(routes, path, RequestBody.create(gson.toJson(body), JSON), type, error);
    }

    // Asks each route in turn until one answers; the error text tells why the last one failed.
    @SuppressWarnings("unchecked")
    private <T> T call(String[] routes, String path, RequestBody body, Type type, StringBuilder error) {
        // This text is used only when no route is tried at all, that is, with no usable routes and
        // no start address.
        String failure = "no backend address";
        for (String route : routes(routes)) {
            // Same trim as in refresh: route host/v1// with path ping gives host/v1/ping.
            Request.Builder request = new Request.Builder().url(route.replaceAll("/+$", "") + "/" + path);
            if (body != null) request.post(body);
            // Read once into a local, so a verify on another thread can't change it between the
            // check and its use.
            String verified = ticket;
            if (verified != null) request.header("X-Ticket", verified);
            try (Response response = client.newCall(request.build()).execute()) {
                // A non-2xx answer records its status, such as "HTTP 503", and moves on to the
                // next route.
                if (!response.isSuccessful()) {
                    failure = "HTTP " + response.code();
                    continue;
                }
                // Text that does not match the type makes Gson throw, and the route counts as
                // failed.
                String text = response.body().string();
                // Gson gives null for an empty body, so null can also mean an empty 2xx answer.
                return type == String.class ? (T) text : gson.fromJson(text, type);
            } catch (IOException | RuntimeException e) {
                // Only the last failure's text survives; earlier ones are overwritten.
                failure = e.getMessage() == null ? e.toString() : e.getMessage();
            }
        }
        // Appended rather than replaced, so any text already in error stays ahead of it.
        append(error, failure);
        return null;
    }

    private List<String> routes(String[] routes) {
        List<String> list = new ArrayList<>();
        if (routes != null) {
            for (String route : routes) {
                // Only entries that HttpUrl parses (http or https with a host) are kept, trimmed.
                // Nulls and blanks are dropped.
                if (HttpUrl.parse(route == null ? "" : route.trim()) != null) list.add(route.trim());
            }
        }
        // The start address is only a fallback and is not added when any route is usable.
        if (list.isEmpty() && !TextUtils.isEmpty(startUrl)) list.add(startUrl);
        return list;
    }

    private static void append(StringBuilder builder, String text) {
        // A null builder or null text does nothing, so callers may pass null for either.
        if (builder != null && text != null) builder.append(text);
    }
}
