/*
 * Serializable holder for the one placemark chosen as the start of directions; serializing it
 * needs Placemark itself to be serializable.
 */
package com.valrorio.meridian.search;

import com.valrorio.meridian.editor.Placemark;

import java.io.Serializable;

/** The placemark picked as the start of directions. */
public class DirectionsStartSearchResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Placemark placemark;

    public DirectionsStartSearchResult(Placemark placemark) {
        this.placemark = placemark;
    }

    public Placemark getPlacemark() {
        return placemark;
    }
}
