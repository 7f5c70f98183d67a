/*
 * Builds a horizontal white bubble with a grey border, holding a column with the title and details
 * and a directions button beside it. It starts hidden. setMarker fills the texts from a marker and
 * shows the bubble, or hides it when given null. Taps on the bubble and on the button go to
 * separate listeners.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.AutofitHelper;

/**
 * The bubble shown over a selected marker: its title (fitted to one line) and details, and a
 * directions button. A tap on the bubble goes to its {@link MapCalloutListener}.
 */
public class MapCallout extends LinearLayout {
    public interface MapCalloutListener {
        void onCalloutClicked();
    }

    private final TextView title;
    private final TextView details;
    private final Button directionsButton;
    private final AutofitHelper titleFit;
    private Marker marker;

    public MapCallout(Context context) {
        super(context);
        // The 8dp padding also sets the corner radius of the background.
        int padding = (int) Dev.get().dpToPix(8);
        setOrientation(HORIZONTAL);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(padding);
        background.setStroke(2, Color.GRAY);
        setBackground(background);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        title.setTypeface(FontUtil.getSemiBoldFont(context));
        // The title stays on one line and ends in an ellipsis when it still overflows.
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        details = new TextView(context);
        details.setTextColor(Color.DKGRAY);
        details.setTextSize(13);
        // The title gets a fixed width of 160dp, while the details line wraps its content.
        texts.addView(title, new LayoutParams((int) Dev.get().dpToPix(160), LayoutParams.WRAP_CONTENT));
        texts.addView(details);
        addView(texts);

        directionsButton = new Button(context);
        directionsButton.setText(R.string.mr_directions);
        directionsButton.setTextColor(Color.WHITE);
        // Uses the default accent colour of a fresh MapOptions, the same one the other highlights
        // use.
        directionsButton.setBackgroundColor(new MapOptions().ACCENT_COLOR);
        addView(directionsButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleFit = AutofitHelper.create(title);
        // Starts hidden, so nothing shows until setMarker is given a marker.
        setVisibility(GONE);
    }

    public void setListener(MapCalloutListener listener) {
        // Each call replaces the click listener of the whole bubble; the directions button has its
        // own listener, so taps on it don't reach this one.
        setOnClickListener(v -> listener.onCalloutClicked());
    }

    public void setOnDirectionsClickListener(View.OnClickListener listener) {
        directionsButton.setOnClickListener(listener);
    }

    public Marker getMarker() {
        return marker;
    }

    /** Shows the callout of {@code marker}, or hides it for null. */
    public void setMarker(Marker marker) {
        this.marker = marker;
        if (marker != null) {
            title.setText(marker.getCalloutTitle());
            details.setText(marker.getCalloutDetails());
            // When the details are null or empty their line is hidden, and the title is left alone
            // in the column.
            details.setVisibility(Strings.isNullOrEmpty(marker.getCalloutDetails()) ? GONE : VISIBLE);
            // Fitting runs after the new title is set, so it works on that text.
            titleFit.fit();
        }
        // Null only hides the bubble; the previous marker's texts stay in the views until another
        // marker is set.
        setVisibility(marker == null ? GONE : VISIBLE);
    }
}
