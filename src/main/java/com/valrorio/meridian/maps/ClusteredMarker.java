/*
 * Draws a marker that stands for a list of other markers as a square, 32dp disc in the default
 * accent colour, labelled with how many markers it holds and placed at the position set on its
 * Builder.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.valrorio.meridian.internal.util.Dev;

import java.util.ArrayList;
import java.util.List;

/** Stands for markers that overlap on screen: a disc with their number, at their mean position. */
public class ClusteredMarker extends Marker {
    private final List<Marker> clusteredMarkers;
    private final int color;

    private ClusteredMarker(Builder builder) {
        super(builder.x, builder.y);
        clusteredMarkers = builder.markers;
        // Takes the accent colour of a freshly made MapOptions, which is the default value of that
        // field.
        color = new MapOptions().ACCENT_COLOR;
        // The name is the count, such as "5" for five markers, and getBitmap prints it on the
        // disc.
        setName(String.valueOf(clusteredMarkers.size()));
        int size = (int) Dev.get().dpToPix(32);
        setSize(size, size);
    }

    /** The markers that this one stands for. */
    public List<Marker> getClusteredMarkers() {
        return clusteredMarkers;
    }

    @Override
    public Bitmap getBitmap() {
        int[] size = getSize();
        // A new bitmap is made on every call, sized from the marker's current size.
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        // Draws the disc across the bitmap's width in the accent colour, with the name as its
        // label.
        PlacemarkMarker.drawDisc(null, new Canvas(bitmap), size[0], color, getName());
        return bitmap;
    }

    public static class Builder {
        private final List<Marker> markers;
        private float x;
        private float y;

        public Builder(Context context, Marker parent, ArrayList<Marker> markers) {
            // The list is kept as given, so later changes to it show in getClusteredMarkers and in
            // nothing else, since the name was fixed when the marker was built.
            this.markers = markers;
        }

        /**
         * Without a call to this, the position stays at 0, 0.
         */
        public Builder setPosition(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public ClusteredMarker build() {
            return new ClusteredMarker(this);
        }
    }
}
