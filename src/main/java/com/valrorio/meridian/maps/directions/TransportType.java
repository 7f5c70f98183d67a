package com.valrorio.meridian.maps.directions;

/** How the route may be walked: ACCESSIBLE avoids stairs. */
public enum TransportType {
    WALKING, ACCESSIBLE
}
