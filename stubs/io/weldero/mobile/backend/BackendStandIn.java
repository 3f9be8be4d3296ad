// Stand-in for the SDK's own backend (init config, ad-unit configs, test-device check, reports, geo lookup, creative files): a loopback HTTP server that answers only from what the caller gives it.
package io.weldero.mobile.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link #start()} binds 127.0.0.1 on a free port and sets the system property {@value #PROPERTY} to its URL, which
 * points the SDK's server URLs here; {@link #stop()} closes it and clears the property. Nothing is answered that the
 * caller did not give: an unknown app, ad unit, path or an unset device/country gets 404.
 */
public final class BackendStandIn {

    public static final String PROPERTY = "weldero.backend";

    /** One request as received. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    /** The query keys Constants.createURLGetAd writes itself; any other key is the skip part. */
    private static final Set<String> AD_QUERY_KEYS = new HashSet<>(Arrays.asList(
            "adUnitId", "location", "platForm", "appVersion", "device", "adFormat", "testAds", "sdkVersion", "screen"));

    private final HttpServer server;
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> waterfalls = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> unitParts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private volatile JSONObject device;
    private volatile String country;

    private BackendStandIn(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
    }

    public static BackendStandIn start() throws IOException {
        BackendStandIn backend = new BackendStandIn(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        backend.server.start();
        System.setProperty(PROPERTY, backend.url(""));
        return backend;
    }

    public void stop() {
        if (url("").equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
        server.stop(0);
    }

    /** This server's URL for path, e.g. url("/img/icon.png") for a file given with {@link #file}. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** GET /v2/init-apps/?appId=appId answers {"data": data} (partners, adUnits, publisherId, prebid fields as given). */
    public BackendStandIn app(String appId, JSONObject data) {
        apps.put(appId, data);
        return this;
    }

    /** GET /v2/ad-unit-configs/?adUnitId=adUnitId answers {"data": {"config": the first config whose configId the skip part does not name}}; none left: no "config". */
    public BackendStandIn waterfall(String adUnitId, JSONObject... configs) {
        waterfalls.put(adUnitId, new ArrayList<>(Arrays.asList(configs)));
        return this;
    }

    /** Optional parts served in the ad unit's "data" beside its config: "frequency" and "adUnitConfig" (null leaves one out). */
    public BackendStandIn caps(String adUnitId, JSONArray frequency, JSONObject adUnitConfig) throws JSONException {
        unitParts.put(adUnitId, new JSONObject().putOpt("frequency", frequency).putOpt("adUnitConfig", adUnitConfig));
        return this;
    }

    /** POST /test-mode/check-device answers {"data": {"isAmDevice", "isPubDevice"}}. */
    public BackendStandIn device(boolean isAmDevice, boolean isPubDevice) throws JSONException {
        device = new JSONObject().put("isAmDevice", isAmDevice).put("isPubDevice", isPubDevice);
        return this;
    }

    /** GET /detail answers {"country": country}. */
    public BackendStandIn country(String country) {
        this.country = country;
        return this;
    }

    /** GET path answers content with contentType (images, VAST XML, video). */
    public BackendStandIn file(String path, String contentType, byte[] content) {
        files.put(path, content);
        fileTypes.put(path, contentType);
        return this;
    }

    /** Every request on path (e.g. "/v2/init-apps/" or a report path) gets status from now on; 0 ends that. */
    public BackendStandIn fail(String path, int status) {
        if (status == 0) {
            failures.remove(path);
        } else {
            failures.put(path, status);
        }
        return this;
    }

    /** Every request received so far, in order. */
    public List<Received> received() {
        return new ArrayList<>(received);
    }

    /** The report bodies received so far, with their paths: every POST but the device check. */
    public List<Received> reports() {
        List<Received> out = new ArrayList<>();
        for (Received r : received) {
            if (r.method.equals("POST") && !r.path.equals("/test-mode/check-device")) {
                out.add(r);
            }
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Received(method, path, query, body));
        Map<String, List<String>> params = parse(query);
        Integer failure = failures.get(path);
        try {
            if (failure != null) {
                reply(exchange, failure, "application/json", "{\"error\":" + failure + "}");
            } else if (method.equals("GET") && path.equals("/v2/init-apps/")) {
                json(exchange, wrap(apps.get(first(params, "appId"))));
            } else if (method.equals("GET") && path.equals("/v2/ad-unit-configs/")) {
                json(exchange, adUnitConfig(params));
            } else if (method.equals("POST") && path.equals("/test-mode/check-device")) {
                json(exchange, wrap(device));
            } else if (method.equals("POST")) {
                reply(exchange, 200, "application/json", "{}");
            } else if (method.equals("GET") && path.equals("/detail")) {
                json(exchange, country == null ? null : new JSONObject().put("country", country));
            } else if (method.equals("GET") && files.containsKey(path)) {
                reply(exchange, 200, fileTypes.get(path), files.get(path));
            } else {
                json(exchange, null);
            }
        } catch (JSONException e) {
            reply(exchange, 500, "application/json", "{\"error\":500}");
        }
    }

    private JSONObject adUnitConfig(Map<String, List<String>> params) throws JSONException {
        String adUnitId = first(params, "adUnitId");
        List<JSONObject> waterfall = adUnitId == null ? null : waterfalls.get(adUnitId);
        if (waterfall == null) {
            return null;
        }
        Set<String> skipped = new HashSet<>();
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            if (!AD_QUERY_KEYS.contains(param.getKey())) {
                for (String value : param.getValue()) {
                    skipped.addAll(Arrays.asList(value.split(",")));
                }
            }
        }
        JSONObject parts = unitParts.get(adUnitId);
        JSONObject data = parts == null ? new JSONObject() : new JSONObject(parts.toString());
        for (JSONObject config : waterfall) {
            if (!skipped.contains(config.optString("configId"))) {
                data.put("config", config);
                break;
            }
        }
        return wrap(data);
    }

    private static JSONObject wrap(JSONObject data) throws JSONException {
        return data == null ? null : new JSONObject().put("data", data);
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    private static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        if (body == null) {
            reply(exchange, 404, "application/json", "{\"error\":404}");
        } else {
            reply(exchange, 200, "application/json", body.toString());
        }
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
