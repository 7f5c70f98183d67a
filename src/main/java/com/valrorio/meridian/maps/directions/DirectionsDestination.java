package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

/** Where a route ends: a placemark, or a point on a map. */
public class DirectionsDestination extends DirectionsEndpoint {
    private static final long serialVersionUID = 1L;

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
}
