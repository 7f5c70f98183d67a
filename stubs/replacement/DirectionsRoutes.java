// Replacement for the Meridian directions service, which can't be had here. GET apps/APP/directions with
// from_placemark=ID or from_map=ID&from_x=X&from_y=Y, the same with to_, and transport_type (walking or
// accessible) answers {"routes": [{"steps": [...]}]}: the shortest path (Dijkstra) over the walkable graph
// of each map in stubs/data/paths.json and the stairs and elevators between maps. A step has instructions,
// an arrow icon, a distance in metres, its map and its points (map units: where it starts, each corner
// and where it ends); taking stairs or an elevator is a step of its own, with the one point where it's taken.
// An unknown placemark or map, or no path at all, is a 404.
package replacement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DirectionsRoutes {
    /** An elevator costs this many metres more than its ride, for the wait: walking routes take near stairs. */
    private static final double ELEVATOR_WAIT = 20;

    private final Map<String, double[]> nodes = new HashMap<>();
    private final Map<String, String> mapOfNode = new HashMap<>();
    private final Map<String, Double> scale = new HashMap<>();
    private final Map<String, List<JSONObject>> links = new HashMap<>();

    private DirectionsRoutes() {
    }

    static void register(ApiServer server) {
        server.route("/api/apps/([^/]+)/directions", (s, exchange, path, query) -> {
            DirectionsRoutes graph = new DirectionsRoutes();
            graph.load(s.app("paths", path.group(1)));
            return graph.route(s, path.group(1), query);
        });
    }

    private void load(JSONArray maps) throws JSONException {
        for (int i = 0; i < maps.length(); i++) {
            JSONObject map = maps.getJSONObject(i);
            scale.put(map.getString("map"), map.getDouble("meters_per_pixel"));
            JSONObject points = map.getJSONObject("nodes");
            for (Iterator<String> ids = points.keys(); ids.hasNext(); ) {
                String id = ids.next();
                JSONArray xy = points.getJSONArray(id);
                nodes.put(id, new double[] {xy.getDouble(0), xy.getDouble(1)});
                mapOfNode.put(id, map.getString("map"));
            }
            JSONArray edges = map.getJSONArray("edges");
            for (int e = 0; e < edges.length(); e++) {
                link(new JSONObject().put("from", edges.getJSONArray(e).getString(0))
                        .put("to", edges.getJSONArray(e).getString(1)));
            }
            JSONArray connections = map.optJSONArray("connections");
            for (int c = 0; connections != null && c < connections.length(); c++) {
                link(connections.getJSONObject(c));
            }
        }
    }

    /** Both ways; a link without "kind" is a walk on one map. */
    private void link(JSONObject link) throws JSONException {
        links.computeIfAbsent(link.getString("from"), k -> new ArrayList<>()).add(link);
        JSONObject back = new JSONObject(link.toString()).put("from", link.getString("to")).put("to", link.getString("from"));
        links.computeIfAbsent(link.getString("to"), k -> new ArrayList<>()).add(back);
    }

    private JSONObject route(ApiServer server, String app, Map<String, String> query) throws Exception {
        Object[] from = end(server, app, query, "from");
        Object[] to = end(server, app, query, "to");
        boolean accessible = "accessible".equals(query.get("transport_type"));

        // Dijkstra from the node nearest the source to the node nearest the destination.
        String start = nearest((String) from[0], (double[]) from[1]);
        String goal = nearest((String) to[0], (double[]) to[1]);
        Map<String, Double> cost = new HashMap<>();
        Map<String, JSONObject> via = new HashMap<>();
        Set<String> done = new HashSet<>();
        cost.put(start, 0.0);
        while (!done.contains(goal)) {
            String node = null;
            for (String n : cost.keySet()) {
                if (!done.contains(n) && (node == null || cost.get(n) < cost.get(node))) {
                    node = n;
                }
            }
            if (node == null) {
                throw new ApiServer.HttpError(404, "No route from " + start + " to " + goal);
            }
            done.add(node);
            for (JSONObject link : links.getOrDefault(node, new ArrayList<>())) {
                String kind = link.optString("kind", "");
                if (accessible && kind.equals("stairs")) {
                    continue;
                }
                double c = cost.get(node) + (kind.isEmpty() ? meters(node, link.getString("to"))
                        : link.getDouble("meters") + (kind.equals("elevator") ? ELEVATOR_WAIT : 0));
                String next = link.getString("to");
                if (!cost.containsKey(next) || c < cost.get(next)) {
                    cost.put(next, c);
                    via.put(next, link);
                }
            }
        }

        // The walk: source point, the path's nodes, destination point, as [map, {x, y}, link to here].
        List<Object[]> walk = new ArrayList<>();
        walk.add(new Object[] {from[0], from[1], null});
        walk.add(new Object[] {to[0], to[1], null});
        for (String n = goal; n != null; n = n.equals(start) ? null : via.get(n).getString("from")) {
            walk.add(1, new Object[] {mapOfNode.get(n), nodes.get(n), via.get(n)});
        }
        return new JSONObject().put("routes", new JSONArray().put(new JSONObject().put("steps", steps(server, app, walk))));
    }

    private JSONArray steps(ApiServer server, String app, List<Object[]> walk) throws Exception {
        JSONArray steps = new JSONArray();
        JSONObject step = null;
        double[] heading = null;
        for (int i = 0; i + 1 < walk.size(); i++) {
            String map = (String) walk.get(i)[0];
            String nextMap = (String) walk.get(i + 1)[0];
            if (!map.equals(nextMap)) {
                JSONObject link = (JSONObject) walk.get(i + 1)[2];
                steps.put(step("Take the " + link.getString("kind") + " to " + mapName(server, app, nextMap), null,
                        link.getDouble("meters"), map, (double[]) walk.get(i)[1]));
                step = null;
                heading = null;
                continue;
            }
            double[] a = (double[]) walk.get(i)[1];
            double[] b = (double[]) walk.get(i + 1)[1];
            double[] segment = {b[0] - a[0], b[1] - a[1]};
            double length = Math.hypot(segment[0], segment[1]) * scale.get(map);
            if (length < 0.01) {
                continue;
            }
            String[] turn = heading == null ? new String[] {"Go Straight", "DirectionArrowStraight"} : turn(heading, segment);
            if (turn != null) {
                step = step(turn[0], turn[1], 0, map, a);
                steps.put(step);
            }
            step.put("distance", step.getDouble("distance") + length);
            step.getJSONArray("points").put(new JSONArray().put(b[0]).put(b[1]));
            heading = segment;
        }
        Object[] last = walk.get(walk.size() - 1);
        return steps.put(step("Arrive at Your Destination", "DirectionsArrived", 0, (String) last[0], (double[]) last[1]));
    }

    /** The turn from one heading to the next (y grows downwards, so a positive angle is to the right), or null. */
    private static String[] turn(double[] from, double[] to) {
        double angle = Math.toDegrees(Math.atan2(from[0] * to[1] - from[1] * to[0], from[0] * to[0] + from[1] * to[1]));
        String side = angle > 0 ? "Right" : "Left";
        double size = Math.abs(angle);
        if (size < 20) {
            return null;
        } else if (size < 60) {
            return new String[] {"Slight " + side, "DirectionArrow" + side + "Soft"};
        } else if (size < 135) {
            return new String[] {"Turn " + side, "DirectionArrow" + side};
        }
        return new String[] {"Sharp " + side, "DirectionArrow" + side + "Hard"};
    }

    private static JSONObject step(String instructions, String icon, double meters, String map, double[] start)
            throws JSONException {
        return new JSONObject().put("instructions", instructions).put("icon", icon).put("distance", meters).put("map", map)
                .put("points", new JSONArray().put(new JSONArray().put(start[0]).put(start[1])));
    }

    /** [map id, {x, y}] of the query's source ("from") or destination ("to"). */
    private Object[] end(ApiServer server, String app, Map<String, String> query, String prefix) throws Exception {
        String placemarkId = query.get(prefix + "_placemark");
        JSONObject end = new JSONObject().put("map", query.get(prefix + "_map"))
                .put("x", query.get(prefix + "_x")).put("y", query.get(prefix + "_y"));
        if (placemarkId != null) {
            JSONArray found = ApiServer.filter(server.app("placemarks", app), p -> p.getString("id").equals(placemarkId));
            if (found.length() == 0) {
                throw new ApiServer.HttpError(404, "Unknown placemark: " + placemarkId);
            }
            end = found.getJSONObject(0);
        }
        if (!scale.containsKey(end.optString("map"))) {
            throw new ApiServer.HttpError(404, "Unknown map: " + end.optString("map"));
        }
        return new Object[] {end.getString("map"), new double[] {end.getDouble("x"), end.getDouble("y")}};
    }

    private String nearest(String map, double[] point) {
        String best = null;
        for (String n : nodes.keySet()) {
            if (mapOfNode.get(n).equals(map) && (best == null
                    || Math.hypot(nodes.get(n)[0] - point[0], nodes.get(n)[1] - point[1])
                    < Math.hypot(nodes.get(best)[0] - point[0], nodes.get(best)[1] - point[1]))) {
                best = n;
            }
        }
        return best;
    }

    private double meters(String a, String b) {
        return Math.hypot(nodes.get(a)[0] - nodes.get(b)[0], nodes.get(a)[1] - nodes.get(b)[1]) * scale.get(mapOfNode.get(a));
    }

    private static String mapName(ApiServer server, String app, String mapId) throws Exception {
        JSONArray found = ApiServer.filter(server.app("maps", app), m -> m.getString("id").equals(mapId));
        return found.length() == 0 ? mapId : found.getJSONObject(0).getString("name");
    }
}
