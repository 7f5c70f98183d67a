/*
 * Builds the overlay from the mr_map_controls layout and forwards each button click to one
 * listener, dropping clicks while none is set. setLevels rebuilds the level row from a list of
 * maps each time it is called, and setRoute keeps the route so that a step index from the pager
 * can be turned back into a RouteStep. The banner methods share a single Runnable, so each call
 * first cancels any pending hide before showing or hiding.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.directions.DirectionsControl;
import com.valrorio.meridian.maps.directions.DirectionsOptions;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.RouteStep;

import java.util.List;

/**
 * The controls over a {@link MapView}: the location and overview buttons, a button for each level of
 * the shown map's group, a banner, and during directions the step pager with end, accessible-paths,
 * route overview and resume buttons. Each use is reported to the listener.
 */
public class MapControls extends FrameLayout {
    public interface MapControlsListener {
        void onAccessibilityButtonClick();

        void onCalloutClick();

        void onCurrentLevelReselected();

        void onDirectionsButtonClick();

        void onEndButtonClick();

        void onLocationButtonClick();

        void onMapChange(MapInfo info);

        void onOverviewMapButtonClick();

        void onRouteOverviewButtonClick();

        void onRouteResumeButtonClick();

        void onRouteStepChange(RouteStep step);
    }

    /** How long a banner shown by {@link #hideBannerMessage(String)} stays. */
    static final long BANNER_FINISH_MILLIS = 2000;

    /**
     * The views found here exist only because the layout was inflated into this view first in the
     * constructor.
     */
    private final TextView banner;
    private final LinearLayout levels;
    private final View directionsPanel;
    private final DirectionsControl directionsControl;
    private MapControlsListener listener;
    /**
     * Held only to map the pager's step index to a step; null while no directions are shown.
     */
    private Route route;

    public MapControls(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mr_map_controls, this);
        banner = findViewById(R.id.mr_banner);
        levels = findViewById(R.id.mr_levels);
        directionsPanel = findViewById(R.id.mr_directions_panel);
        directionsControl = findViewById(R.id.mr_directions_control);
        // Each click handler reads the listener field at click time, so setListener may be called
        // after construction.
        findViewById(R.id.mr_location_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onLocationButtonClick();
            }
        });
        findViewById(R.id.mr_overview_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onOverviewMapButtonClick();
            }
        });
        findViewById(R.id.mr_end_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onEndButtonClick();
            }
        });
        findViewById(R.id.mr_accessible_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAccessibilityButtonClick();
            }
        });
        findViewById(R.id.mr_route_overview_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onRouteOverviewButtonClick();
            }
        });
        findViewById(R.id.mr_route_resume_button).setOnClickListener(v -> {
            if (listener != null) {
                listener.onRouteResumeButtonClick();
            }
        });
        // With no route set, a step change is dropped rather than looked up.
        directionsControl.setListener(index -> {
            if (listener != null && route != null) {
                listener.onRouteStepChange(route.getSteps().get(index));
            }
        });
    }

    public void setListener(MapControlsListener listener) {
        this.listener = listener;
    }

    /** Shows a button for each map in the group of the map {@code current} (none when it has no group). */
    public void setLevels(List<MapInfo> maps, EditorKey current) {
        // Old buttons are cleared first, so a repeat call replaces the row; if current is not in
        // maps, or its map has no group, the row stays empty.
        levels.removeAllViews();
        String group = null;
        // The loop does not stop at a match, so with duplicate keys the last match's group is
        // used.
        for (MapInfo info : maps) {
            if (info.getKey().equals(current)) {
                group = info.getGroupName();
            }
        }
        if (group == null) {
            return;
        }
        for (final MapInfo info : maps) {
            // Keeps maps of the same group that are published, plus the current map even when
            // unpublished. For example, with maps 1 (published), 2 (unpublished) and 3 (current)
            // in one group, buttons appear for 1 and 3.
            if (!group.equals(info.getGroupName()) || !(info.isPublished() || info.getKey().equals(current))) {
                continue;
            }
            Button level = new Button(getContext());
            level.setText(info.getName());
            level.setSelected(info.getKey().equals(current));
            level.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.mr_level_button));
            level.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.mr_level_text));
            level.setOnClickListener(v -> {
                if (listener == null) {
                    return;
                }
                // The current level's button is the only one marked selected, so tapping it
                // reports a reselect rather than a map change.
                if (v.isSelected()) {
                    listener.onCurrentLevelReselected();
                } else {
                    listener.onMapChange(info);
                }
            });
            levels.addView(level);
        }
    }

    /** Shows the route's steps at {@code stepIndex} with the directions buttons, or hides them for null. */
    public void setRoute(Route route, int stepIndex) {
        this.route = route;
        // For null, only the panel is hidden; the directions control keeps its last route and
        // step.
        directionsPanel.setVisibility(route == null ? GONE : VISIBLE);
        if (route != null) {
            directionsControl.setRoute(route);
            directionsControl.setStepIndex(stepIndex);
        }
    }

    public void setDirectionsOptions(DirectionsOptions options) {
        directionsControl.setDirectionsOptions(options);
    }

    public void showBannerMessage(String message) {
        // Cancels a hide still pending from hideBannerMessage, which would otherwise hide this
        // message early.
        removeCallbacks(hideBanner);
        banner.setText(message);
        banner.setVisibility(VISIBLE);
    }

    /** Hides the banner; with a message, that is shown for a moment first. */
    public void hideBannerMessage(String message) {
        removeCallbacks(hideBanner);
        if (message == null) {
            hideBanner.run();
        } else {
            banner.setText(message);
            banner.setVisibility(VISIBLE);
            // The message stays for BANNER_FINISH_MILLIS (2000 ms), unless a later call cancels
            // the hide.
            postDelayed(hideBanner, BANNER_FINISH_MILLIS);
        }
    }

    /**
     * A single instance is kept because removeCallbacks only matches the same Runnable that was
     * posted.
     */
    private final Runnable hideBanner = this::hideBannerNow;

    private void hideBannerNow() {
        banner.setVisibility(GONE);
    }
}
