package com.valrorio.meridian.location;

import com.valrorio.meridian.maps.directions.RouteStep;

/**
 * Tells whether the user faces the way the current route step goes, from a fix and the device's
 * heading, for the map's reorient banner.
 */
public interface OrientationDetector {
    interface Listener {
        void onOrientationRight();

        void onOrientationWrong();
    }

    void setListener(OrientationDetector.Listener listener);

    /** Forgets what was last reported, as when directions end. */
    void reset();

    /** Checks a fix and heading (either may be null before the first one) against the current step. */
    void checkOrientation(MeridianLocation location, MeridianOrientation orientation, RouteStep step);
}
