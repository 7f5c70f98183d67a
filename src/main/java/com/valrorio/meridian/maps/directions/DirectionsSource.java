package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

/** Where a route starts: a placemark, or a point on a map. */
public class DirectionsSource implements Serializable {
    private static final long serialVersionUID = 1L;

    private EditorKey placemarkKey;
    private EditorKey mapKey;
    private float x;
    private float y;

    public static DirectionsSource forPlacemarkKey(EditorKey placemarkKey) {
        DirectionsSource source = new DirectionsSource();
        source.placemarkKey = placemarkKey;
        return source;
    }

    public static DirectionsSource forMapPoint(EditorKey mapKey, PointF point) {
        DirectionsSource source = new DirectionsSource();
        source.mapKey = mapKey;
        source.x = point.x;
        source.y = point.y;
        return source;
    }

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
