package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One step of a route: what to do, its arrow icon, the distance walked in metres, its map and its path on it. */
public class RouteStep implements Serializable {
    private static final long serialVersionUID = 1L;

    private String instructions;
    private String icon;
    private float distance;
    private EditorKey mapKey;
    /** x, y of each point of the step's path, in map units. */
    private float[] points = new float[0];

    public static RouteStep fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        RouteStep step = new RouteStep();
        step.instructions = json.isNull("instructions") ? null : json.optString("instructions", null);
        step.icon = json.isNull("icon") ? null : json.optString("icon", null);
        step.distance = (float) json.optDouble("distance", 0);
        step.mapKey = EditorKey.forMap(json.getString("map"), appKey);
        JSONArray points = json.optJSONArray("points");
        if (points != null) {
            step.points = new float[points.length() * 2];
            for (int i = 0; i < points.length(); i++) {
                step.points[2 * i] = (float) points.getJSONArray(i).getDouble(0);
                step.points[2 * i + 1] = (float) points.getJSONArray(i).getDouble(1);
            }
        }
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

    /** The step's path on its map, in map units: where it starts, each corner and where it ends. */
    public List<PointF> getPoints() {
        List<PointF> list = new ArrayList<>();
        for (int i = 0; i + 1 < points.length; i += 2) {
            list.add(new PointF(points[i], points[i + 1]));
        }
        return list;
    }
}
