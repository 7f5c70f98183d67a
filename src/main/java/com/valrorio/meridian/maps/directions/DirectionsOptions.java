package com.valrorio.meridian.maps.directions;

import java.io.Serializable;

/**
 * Colours and layout of the directions step pager. The default colours are the values of
 * R.color.mr_callout_black and R.color.mr_white, which DirectionsControl compares them with to
 * swap in the dark-theme colours.
 */
public class DirectionsOptions implements Serializable {
    private static final long serialVersionUID = 1L;

    public int DIRECTIONS_SLIDE_COLOR = 0xFF222222;
    public int DIRECTIONS_INSTRUCTIONS_TEXT_COLOR = 0xFFFFFFFF;
    public boolean DIRECTIONS_INSTRUCTIONS_ON_TOP = false;

    public DirectionsOptions() {
    }

    public DirectionsOptions(DirectionsOptions options) {
        set(options);
    }

    public static DirectionsOptions getDefaultOptions() {
        return new DirectionsOptions();
    }

    public void set(DirectionsOptions options) {
        DIRECTIONS_SLIDE_COLOR = options.DIRECTIONS_SLIDE_COLOR;
        DIRECTIONS_INSTRUCTIONS_TEXT_COLOR = options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR;
        DIRECTIONS_INSTRUCTIONS_ON_TOP = options.DIRECTIONS_INSTRUCTIONS_ON_TOP;
    }
}
