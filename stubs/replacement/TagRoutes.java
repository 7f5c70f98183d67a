// Part of the Meridian REST server replacement (ApiServer): the tags call, from stubs/data/tags.json.
package replacement;

final class TagRoutes {
    private TagRoutes() {
    }

    /** GET apps/APP/tags?mac=MAC: the app's tags with that MAC (in any case), paged. */
    static void register(ApiServer server) {
        server.route("/api/apps/([^/]+)/tags", (api, exchange, path, query) -> {
            String mac = query.getOrDefault("mac", "");
            return api.page(exchange, query,
                    ApiServer.filter(api.app("tags", path.group(1)), tag -> tag.optString("mac").equalsIgnoreCase(mac)));
        });
    }
}
