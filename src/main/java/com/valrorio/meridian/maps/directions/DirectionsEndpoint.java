package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

/** One end of a route: a placemark, or a point on a map. */
abstract class DirectionsEndpoint implements Serializable {
    private static final long serialVersionUID = 1L;

    EditorKey placemarkKey;
    EditorKey mapKey;
    float x;
    float y;

    /** The placemark, or null for a map point. */
    public EditorKey getPlacemarkKey() {
        return placemarkKey;
    }

    /** The map of a map point, or null for a placemark. */
    public EditorKey getMapKey() {
        return mapKey;
    }

    public PointF getPoint() {
        return new PointF(x, y);
    }
}
