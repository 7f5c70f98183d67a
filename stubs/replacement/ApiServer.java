// Replacement for the Meridian REST server, which can't be had here. It serves the calls of the SDK's
// `requests` package from the JSON files under stubs/data/ and listens on this machine only.
// Run: mvn -q compile exec:java -Dexec.mainClass=replacement.ApiServer -Dexec.classpathScope=compile -Dexec.args=8080
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    /** Answers one matched call: the status and JSON reply, or throws {@link HttpError}. */
    public interface Route {
        Object handle(ApiServer server, HttpExchange exchange, Matcher path, Map<String, String> query)
                throws Exception;
    }

    public static class HttpError extends Exception {
        final int status;

        public HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, JSONObject> data = new HashMap<>();
    private final List<Pattern> patterns = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final File dataDir;
    private int pageSize = 5;

    /** Loads every *.json file of {@code dataDir} and binds the loopback address at {@code port} (0: any free one). */
    public ApiServer(File dataDir, int port) throws IOException, JSONException {
        this.dataDir = dataDir;
        File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            data.put(file.getName().replace(".json", ""),
                    new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
        route("/api/apps/([^/]+)/maps", (server, exchange, path, query) ->
                page(exchange, query, server.app("maps", path.group(1))));
        route("/api/apps/([^/]+)/placemarks", (server, exchange, path, query) -> {
            JSONArray placemarks = server.app("placemarks", path.group(1));
            if ("true".equals(query.get("facilities"))) {
                placemarks = filter(placemarks, p -> !p.optString("type", "generic").equals("generic"));
            }
            return page(exchange, query, withImageUrls(exchange, placemarks));
        });
        // A placemark's image: the file of stubs/data/images that its "image_url" names.
        route("/api/images/([^/]+)", (server, exchange, path, query) -> {
            File image = new File(dataDir, "images/" + path.group(1));
            if (!image.isFile()) {
                throw new HttpError(404, "No such image: " + path.group(1));
            }
            return Files.readAllBytes(image.toPath());
        });
        AnalyticsRoutes.register(this);
        DirectionsRoutes.register(this);
        TagRoutes.register(this);
        BeaconRoutes.register(this);
        ReportRoutes.register(this);
        SearchRoutes.register(this);
        FriendRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
    }

    public void route(String pattern, Route route) {
        patterns.add(Pattern.compile(pattern));
        routes.add(route);
    }

    public ApiServer setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URI for {@code Meridian.setAPIBaseUri}. */
    public String getBaseUri() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    /** The array {@code kind} (a data file's name) holds for an app, or a 404 for an unknown app. */
    public JSONArray app(String kind, String appId) throws HttpError {
        JSONObject byApp = data.get(kind);
        if (byApp == null || !byApp.has(appId)) {
            throw new HttpError(404, "Unknown app: " + appId);
        }
        return byApp.optJSONArray(appId);
    }

    public interface Test {
        boolean keep(JSONObject item) throws JSONException;
    }

    public static JSONArray filter(JSONArray items, Test test) throws JSONException {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (test.keep(items.getJSONObject(i))) {
                kept.put(items.getJSONObject(i));
            }
        }
        return kept;
    }

    /** The items, those with a relative "image_url" (as in the data files) given its URL on this server. */
    static JSONArray withImageUrls(HttpExchange exchange, JSONArray items) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String image = item.optString("image_url", "");
            if (!image.isEmpty() && !image.contains("://")) {
                item = new JSONObject(item.toString()).put("image_url",
                        "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/" + image);
            }
            out.put(item);
        }
        return out;
    }

    /** One page of {@code items}: "count", "results" and the URL of the "next" page (null on the last). */
    public JSONObject page(HttpExchange exchange, Map<String, String> query, JSONArray items) throws JSONException {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(items.length(), page * pageSize); i++) {
            results.put(items.get(i));
        }
        Object next = JSONObject.NULL;
        if (page * pageSize < items.length()) {
            String raw = exchange.getRequestURI().getRawQuery();
            String others = raw == null ? "" : raw.replaceAll("(^|&)page=\\d+", "");
            next = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath()
                    + "?" + (others.isEmpty() ? "" : others.replaceFirst("^&", "") + "&") + "page=" + (page + 1);
        }
        return new JSONObject().put("count", items.length()).put("next", next).put("results", results);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 404;
        Object reply = null;
        String path = exchange.getRequestURI().getPath();
        try {
            for (int i = 0; i < patterns.size() && reply == null; i++) {
                Matcher matcher = patterns.get(i).matcher(path);
                if (matcher.matches()) {
                    reply = routes.get(i).handle(this, exchange, matcher, query(exchange));
                    status = 200;
                }
            }
            if (reply == null) {
                throw new HttpError(404, "No such call: " + path);
            }
        } catch (HttpError e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (Exception e) {
            status = 400;
            reply = error(String.valueOf(e));
        }
        byte[] body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = new ApiServer(new File(args.length > 1 ? args[1] : "stubs/data"), port);
        server.start();
        System.out.println("Meridian API replacement at " + server.getBaseUri());
    }
}
