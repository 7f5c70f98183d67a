package com.valrorio.meridian.location;

import android.graphics.PointF;

import com.valrorio.meridian.maps.directions.RouteStep;

import java.util.List;

/**
 * Compares the device's heading with the way the current step goes, from its first point to its last
 * (map y grows downward, north is up): within {@link #TOLERANCE_DEGREES} the user faces right. Only a
 * change of that answer is reported.
 */
public class DefaultOrientationDetector implements OrientationDetector {
    static final float TOLERANCE_DEGREES = 45;

    private Listener listener;
    /** The last answer reported, or null for none yet. */
    private Boolean right;

    public DefaultOrientationDetector() {
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        right = null;
    }

    @Override
    public void checkOrientation(MeridianLocation location, MeridianOrientation orientation, RouteStep step) {
        if (location == null || orientation == null || step == null) {
            return;
        }
        List<PointF> points = step.getPoints();
        if (points.size() < 2) {
            return;
        }
        PointF from = points.get(0);
        PointF to = points.get(points.size() - 1);
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        if (dx == 0 && dy == 0) {
            return;
        }
        double bearing = Math.toDegrees(Math.atan2(dx, -dy));
        double off = Math.abs(((orientation.getHeading() - bearing) % 360 + 540) % 360 - 180);
        boolean nowRight = off <= TOLERANCE_DEGREES;
        if (right != null && right == nowRight) {
            return;
        }
        right = nowRight;
        if (listener != null) {
            if (nowRight) {
                listener.onOrientationRight();
            } else {
                listener.onOrientationWrong();
            }
        }
    }
}
