/*
 * Parses a directions reply into its routes, kept in the order of the JSON "routes" array; each
 * entry goes, with the app key, to Route.fromJSON.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The routes the server found for a directions request. */
public class DirectionsResponse {
    private final List<Route> routes = new ArrayList<>();

    public static DirectionsResponse fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        DirectionsResponse response = new DirectionsResponse();
        // getJSONArray throws JSONException when "routes" is missing, so such a reply fails
        // instead of giving zero routes.
        JSONArray routes = json.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            response.routes.add(Route.fromJSON(routes.getJSONObject(i), appKey));
        }
        return response;
    }

    public List<Route> getRoutes() {
        return routes;
    }
}
