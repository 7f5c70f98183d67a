package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** One step of a route: what to do, its arrow icon, the distance walked in metres, and its map. */
public class RouteStep implements Serializable {
    private static final long serialVersionUID = 1L;

    private String instructions;
    private String icon;
    private float distance;
    private EditorKey mapKey;

    public static RouteStep fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        RouteStep step = new RouteStep();
        step.instructions = json.isNull("instructions") ? null : json.optString("instructions", null);
        step.icon = json.isNull("icon") ? null : json.optString("icon", null);
        step.distance = (float) json.optDouble("distance", 0);
        step.mapKey = EditorKey.forMap(json.getString("map"), appKey);
        return step;
    }

    public String getInstructions() {
        return instructions;
    }

    /** An arrow name such as "DirectionArrowLeft" or "DirectionsArrived", or null. */
    public String getIcon() {
        return icon;
    }

    /** The distance of this step in metres. */
    public float getUpdatingDistance() {
        return distance;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }
}
