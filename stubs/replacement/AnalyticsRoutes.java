// Part of the Meridian REST server replacement: the analytics collector. It keeps every batch it
// receives, logs it, and shows them all on a GET of the same path.
package replacement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class AnalyticsRoutes {
    private AnalyticsRoutes() {
    }

    static void register(ApiServer server) {
        JSONArray batches = new JSONArray();
        server.route("/api/analytics", (s, exchange, path, query) -> {
            synchronized (batches) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    try (InputStream in = exchange.getRequestBody()) {
                        JSONObject batch = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        batches.put(batch);
                        System.out.println("analytics batch: " + batch);
                        return new JSONObject().put("received", batch.getJSONArray("events").length());
                    }
                }
                return new JSONObject().put("batches", new JSONArray(batches.toString()));
            }
        });
    }
}
