// Part of the Meridian REST server replacement (see ApiServer): the beacons of an app, from
// stubs/data/beacons.json; "proximity=true" keeps only its proximity (trigger) beacons.
package replacement;

import org.json.JSONArray;

final class BeaconRoutes {
    private BeaconRoutes() {
    }

    static void register(ApiServer api) {
        api.route("/api/apps/([^/]+)/beacons", (server, exchange, path, query) -> {
            JSONArray beacons = server.app("beacons", path.group(1));
            if ("true".equals(query.get("proximity"))) {
                beacons = ApiServer.filter(beacons, b -> b.optBoolean("proximity"));
            }
            return server.page(exchange, query, beacons);
        });
    }
}
