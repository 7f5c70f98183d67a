package com.valrorio.meridian.tags;

import com.valrorio.meridian.maps.Marker;

/** A marker standing for a live tag, at the tag's last known point. */
public abstract class TagMarker extends Marker {
    private final TagBeacon tagBeacon;

    protected TagMarker(TagBeacon tagBeacon) {
        super(tagBeacon.getLocation().getPoint().x, tagBeacon.getLocation().getPoint().y);
        this.tagBeacon = tagBeacon;
        setName(tagBeacon.getName());
    }

    public TagBeacon getTagBeacon() {
        return tagBeacon;
    }
}
