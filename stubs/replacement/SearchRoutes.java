// Part of the Meridian REST server replacement (ApiServer): search, local search and tag details, over
// the placemarks, maps and tags of stubs/data/. A query is free words (matched in names) and field terms
// (`field:value` or `field=value`), joined by AND (or nothing), OR and NOT, with parentheses.
package replacement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class SearchRoutes {
    private SearchRoutes() {
    }

    /** One searchable thing: the fields a query tests, and what a result carries back. */
    private static final class Item {
        final Map<String, String> fields = new HashMap<>();
        final JSONObject result;
        double score;
        double distance = -1;

        Item(String kind, JSONObject result) {
            fields.put("kind", kind);
            this.result = result;
        }

        Item put(String field, Object value) {
            fields.put(field, String.valueOf(value).toLowerCase(Locale.US));
            return this;
        }
    }

    /**
     * GET apps/APP/search?q=QUERY&limit=N: placemarks, tags, tag labels and maps, best match first.
     * GET apps/APP/localsearch?q=QUERY&limit=N&map=MAP&x=X&y=Y: placemarks, the nearest to the point on
     * that map first (with their distance in metres), then the others by match.
     * GET apps/APP/tags/details?mac=MAC: the tags with that MAC, without their locations.
     */
    static void register(ApiServer server) {
        server.route("/api/apps/([^/]+)/search", (api, exchange, path, query) ->
                api.page(exchange, query, search(api, path.group(1), query, false)));
        server.route("/api/apps/([^/]+)/localsearch", (api, exchange, path, query) ->
                api.page(exchange, query, search(api, path.group(1), query, true)));
        server.route("/api/apps/([^/]+)/tags/details", (api, exchange, path, query) -> {
            String mac = query.getOrDefault("mac", "");
            JSONArray details = new JSONArray();
            JSONArray tags = api.app("tags", path.group(1));
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = new JSONObject(tags.getJSONObject(i).toString());
                if (tag.optString("mac").equalsIgnoreCase(mac)) {
                    for (String field : new String[] {"map_id", "x", "y", "current_zone_id", "timestamp"}) {
                        tag.remove(field);
                    }
                    details.put(tag);
                }
            }
            return api.page(exchange, query, details);
        });
    }

    private static JSONArray search(ApiServer api, String app, Map<String, String> query, boolean local)
            throws Exception {
        List<String> words = new ArrayList<>();
        Predicate<Item> test = new Parser(query.getOrDefault("q", ""), words).parse();
        String map = query.get("map");
        List<Item> found = new ArrayList<>();
        for (Item item : index(api, app, local)) {
            if (!test.test(item)) {
                continue;
            }
            item.score = score(item.fields.getOrDefault("name", ""), words);
            if (map != null && map.equalsIgnoreCase(item.fields.get("map"))) {
                JSONObject p = item.result.getJSONObject("placemark");
                item.distance = Math.hypot(p.getDouble("x") - Double.parseDouble(query.get("x")),
                        p.getDouble("y") - Double.parseDouble(query.get("y"))) * metersPerPixel(api, app, map);
                item.result.put("distance", item.distance);
            }
            found.add(item);
        }
        found.sort(Comparator.<Item>comparingInt(item -> item.distance < 0 ? 1 : 0)
                .thenComparingDouble(item -> item.distance)
                .thenComparingDouble(item -> -item.score)
                .thenComparing(item -> item.fields.getOrDefault("name", "")));
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : found.size();
        JSONArray results = new JSONArray();
        for (int i = 0; i < Math.min(limit, found.size()); i++) {
            results.put(found.get(i).result);
        }
        return results;
    }

    /** 3 for a name that starts with a word, 2 for a word of the name that does, 1 for a name holding it. */
    private static double score(String name, List<String> words) {
        double score = 0;
        for (String word : words) {
            score += name.startsWith(word) ? 3 : name.contains(" " + word) ? 2 : name.contains(word) ? 1 : 0;
        }
        return score;
    }

    private static double metersPerPixel(ApiServer api, String app, String map) throws JSONException {
        try {
            JSONArray paths = api.app("paths", app);
            for (int i = 0; i < paths.length(); i++) {
                if (paths.getJSONObject(i).getString("map").equalsIgnoreCase(map)) {
                    return paths.getJSONObject(i).getDouble("meters_per_pixel");
                }
            }
        } catch (ApiServer.HttpError e) {
            // an app without paths has no scale: its pixels count as metres
        }
        return 1;
    }

    private static List<Item> index(ApiServer api, String app, boolean placemarksOnly) throws Exception {
        List<Item> items = new ArrayList<>();
        Map<String, Boolean> published = new HashMap<>();
        JSONArray maps = api.app("maps", app);
        for (int i = 0; i < maps.length(); i++) {
            JSONObject map = maps.getJSONObject(i);
            published.put(map.getString("id"), map.optBoolean("published", true));
            if (!placemarksOnly) {
                items.add(new Item("map", new JSONObject().put("kind", "map").put("id", map.getString("id"))
                        .put("name", map.optString("name"))).put("id", map.getString("id"))
                        .put("name", map.optString("name")).put("text", map.optString("group_name") + " " + map.optString("name")));
            }
        }
        JSONArray placemarks = api.app("placemarks", app);
        for (int i = 0; i < placemarks.length(); i++) {
            JSONObject p = placemarks.getJSONObject(i);
            String type = p.optString("type", "generic");
            items.add(new Item("placemark", new JSONObject().put("kind", "placemark").put("placemark", p))
                    .put("id", p.getString("id")).put("name", p.optString("name")).put("type", type)
                    .put("type_name", p.optString("type_name", type)).put("map", p.getString("map"))
                    .put("text", p.optString("name") + " " + p.optString("type_name", type))
                    .put("is_facility", !type.equals("generic")).put("is_searchable", p.optBoolean("searchable", true))
                    .put("is_map_published", published.getOrDefault(p.getString("map"), false)));
        }
        if (placemarksOnly) {
            return items;
        }
        Map<String, String> labels = new LinkedHashMap<>();
        JSONArray tags = api.app("tags", app);
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.getJSONObject(i);
            StringBuilder text = new StringBuilder(tag.optString("name") + " " + tag.optString("external_id"));
            JSONArray tagLabels = tag.optJSONArray("labels");
            for (int j = 0; tagLabels != null && j < tagLabels.length(); j++) {
                labels.put(tagLabels.getJSONObject(j).getString("id"), tagLabels.getJSONObject(j).optString("name"));
                text.append(' ').append(tagLabels.getJSONObject(j).optString("name"));
            }
            items.add(new Item("assetbeacon", new JSONObject().put("kind", "assetbeacon").put("tag", tag))
                    .put("mac", tag.getString("mac")).put("name", tag.optString("name")).put("text", text)
                    .put("map", tag.optString("map_id")).put("is_control_tag", tag.optBoolean("is_control_tag")));
        }
        for (Map.Entry<String, String> label : labels.entrySet()) {
            items.add(new Item("beacontag", new JSONObject().put("kind", "beacontag").put("id", label.getKey())
                    .put("name", label.getValue())).put("id", label.getKey()).put("name", label.getValue())
                    .put("text", label.getValue()));
        }
        return items;
    }

    /** expr = and {OR and}; and = not {[AND] not}; not = NOT not | ( expr ) | term. */
    private static final class Parser {
        private final List<String> tokens = new ArrayList<>();
        private final List<String> words;
        private int at;

        Parser(String query, List<String> words) {
            for (String token : query.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
                if (!token.isEmpty()) {
                    tokens.add(token);
                }
            }
            this.words = words;
        }

        Predicate<Item> parse() throws ApiServer.HttpError {
            Predicate<Item> test = tokens.isEmpty() ? item -> true : or();
            if (at < tokens.size()) {
                throw new ApiServer.HttpError(400, "Unexpected " + tokens.get(at) + " in the query");
            }
            return test;
        }

        private boolean next(String token) {
            return at < tokens.size() && tokens.get(at).equals(token);
        }

        private Predicate<Item> or() throws ApiServer.HttpError {
            Predicate<Item> test = and();
            while (next("OR")) {
                at++;
                test = test.or(and());
            }
            return test;
        }

        private Predicate<Item> and() throws ApiServer.HttpError {
            Predicate<Item> test = not();
            while (at < tokens.size() && !next("OR") && !next(")")) {
                if (next("AND")) {
                    at++;
                }
                test = test.and(not());
            }
            return test;
        }

        private Predicate<Item> not() throws ApiServer.HttpError {
            if (at >= tokens.size()) {
                throw new ApiServer.HttpError(400, "The query ends too soon");
            }
            String token = tokens.get(at++);
            if (token.equals("NOT")) {
                return not().negate();
            }
            if (token.equals("(")) {
                Predicate<Item> test = or();
                if (!next(")")) {
                    throw new ApiServer.HttpError(400, "Missing ) in the query");
                }
                at++;
                return test;
            }
            String term = token.toLowerCase(Locale.US);
            int colon = term.indexOf(':');
            int equals = term.indexOf('=');
            int split = colon < 0 ? equals : equals < 0 ? colon : Math.min(colon, equals);
            if (split > 0) {
                String field = term.substring(0, split);
                String value = term.substring(split + 1);
                return item -> value.equals(item.fields.get(field));
            }
            words.add(term);
            return item -> item.fields.getOrDefault("text", "").contains(term);
        }
    }
}
