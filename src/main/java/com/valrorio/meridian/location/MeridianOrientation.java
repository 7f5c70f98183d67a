package com.valrorio.meridian.location;

/** The device's heading: degrees clockwise from the map's north (0 to 360). */
public class MeridianOrientation {
    private final float heading;

    public MeridianOrientation(float heading) {
        this.heading = heading;
    }

    public float getHeading() {
        return heading;
    }
}
