package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;

import org.json.JSONException;
import org.json.JSONObject;

/** A placemark found near a location, with its distance. */
public class LocalSearchResult {
    private final Placemark placemark;
    private final double distance;

    LocalSearchResult(JSONObject json, EditorKey appKey) throws JSONException {
        placemark = Placemark.fromJSON(json.getJSONObject("placemark"), appKey);
        distance = json.optDouble("distance", 0);
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    /** Metres from the location; 0 when the placemark is on another map than the location. */
    public double getDistance() {
        return distance;
    }
}
