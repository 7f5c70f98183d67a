/*
 * Holds one route as its steps in JSON order; fromJSON parses each entry of "steps" through
 * RouteStep.fromJSON, passing the app key down so each step can build its map key.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A route as a list of steps, the last one arriving at the destination. */
public class Route implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The field is an ArrayList, which is Serializable, and RouteStep is Serializable too, so a
     * Route serializes with its steps.
     */
    private final ArrayList<RouteStep> steps = new ArrayList<>();

    public static Route fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        Route route = new Route();
        // A missing "steps" array throws JSONException; an empty one gives a route with no steps.
        JSONArray steps = json.getJSONArray("steps");
        for (int i = 0; i < steps.length(); i++) {
            route.steps.add(RouteStep.fromJSON(steps.getJSONObject(i), appKey));
        }
        return route;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }
}
