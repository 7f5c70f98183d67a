/*
 * Factories for a route's start, which set either a placemark key or a map key with a point's
 * coordinates on a DirectionsEndpoint; each factory sets only its own fields.
 */
package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

/** Where a route starts: a placemark, or a point on a map. */
public class DirectionsSource extends DirectionsEndpoint {
    private static final long serialVersionUID = 1L;

    public static DirectionsSource forPlacemarkKey(EditorKey placemarkKey) {
        DirectionsSource source = new DirectionsSource();
        source.placemarkKey = placemarkKey;
        return source;
    }

    public static DirectionsSource forMapPoint(EditorKey mapKey, PointF point) {
        DirectionsSource source = new DirectionsSource();
        source.mapKey = mapKey;
        // The coordinates are copied out of the PointF, so later changes to that point do not move
        // the source.
        source.x = point.x;
        source.y = point.y;
        return source;
    }
}
