package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

/** Where a route ends: a placemark, or a point on a map. */
public class DirectionsDestination implements Serializable {
    private static final long serialVersionUID = 1L;

    private EditorKey placemarkKey;
    private EditorKey mapKey;
    private float x;
    private float y;

    public static DirectionsDestination forPlacemarkKey(EditorKey placemarkKey) {
        DirectionsDestination destination = new DirectionsDestination();
        destination.placemarkKey = placemarkKey;
        return destination;
    }

    public static DirectionsDestination forMapPoint(EditorKey mapKey, PointF point) {
        DirectionsDestination destination = new DirectionsDestination();
        destination.mapKey = mapKey;
        destination.x = point.x;
        destination.y = point.y;
        return destination;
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
