package com.valrorio.meridian.location;

/** Turns raw fixes from the location service into the fixes it reports. */
public abstract class LocationSmoother {
    abstract MeridianLocation smooth(MeridianLocation raw);
}
