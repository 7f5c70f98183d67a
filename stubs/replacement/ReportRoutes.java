// Part of the Meridian REST server replacement: the reports endpoint. It keeps every report it receives,
// logs it, and shows them all on a GET of the same path.
package replacement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

final class ReportRoutes {
    private ReportRoutes() {
    }

    static void register(ApiServer server) {
        JSONArray reports = new JSONArray();
        server.route("/api/reports", (s, exchange, path, query) -> {
            synchronized (reports) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    try (InputStream in = exchange.getRequestBody()) {
                        JSONObject report = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        reports.put(report);
                        System.out.println("report: " + report);
                        return new JSONObject().put("received", reports.length());
                    }
                }
                return new JSONObject().put("reports", new JSONArray(reports.toString()));
            }
        });
    }
}
