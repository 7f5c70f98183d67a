package com.valrorio.meridian.maps;

import java.io.Serializable;

/** How a {@link MapView} looks and behaves. Hosts change the public fields of a copy and set it back. */
public class MapOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Set by MapSheetFragment: the map is shown under its bottom sheet. */
    public boolean USE_BOTTOMSHEET = false;
    /** The colour of selection pins, clusters and other highlights. */
    public int ACCENT_COLOR = 0xFF1E88E5;
    /** The device's location is shown as a dot, and its heading reported, while the map is resumed. */
    public boolean SHOW_LOCATION = true;

    public MapOptions() {
    }

    public MapOptions(MapOptions other) {
        set(other);
    }

    public static MapOptions getDefaultOptions() {
        return new MapOptions();
    }

    /** Takes every value of {@code other}. */
    public void set(MapOptions other) {
        USE_BOTTOMSHEET = other.USE_BOTTOMSHEET;
        ACCENT_COLOR = other.ACCENT_COLOR;
        SHOW_LOCATION = other.SHOW_LOCATION;
    }
}
