/*
 * Draws a tag as a square map marker. Its position and tag come from TagMarker. Each getBitmap
 * call makes a new bitmap holding a disc in a fixed colour with the glyph of the "asset" icon
 * type, the same for every tag.
 */
package com.valrorio.meridian.maps.mapSheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.maps.PlacemarkMarker;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.tags.TagMarker;
import com.valrorio.meridian.views.MeridianIconDrawable;

/** A live tag on the map sheet: the tag glyph on a disc, {@code size} dp wide (36 unless given). */
public class ImageTagMarker extends TagMarker {
    private static final int TAG_COLOR = 0xFF00897B;
    private final Context context;

    public ImageTagMarker(Context context, TagBeacon tagBeacon) {
        this(context, tagBeacon, 36);
    }

    public ImageTagMarker(Context context, TagBeacon tagBeacon, int size) {
        super(tagBeacon);
        this.context = context;
        // The dp size is converted to pixels and cast to int, dropping any fraction; the marker is
        // square.
        int pixels = (int) Dev.get().dpToPix(size);
        setSize(pixels, pixels);
    }

    @Override
    public Bitmap getBitmap() {
        int[] size = getSize();
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        // The bitmap's width is passed as the disc's size.
        PlacemarkMarker.drawDisc(context, new Canvas(bitmap), size[0], TAG_COLOR,
                MeridianIconDrawable.TypeHandler.getStringForType("asset"));
        return bitmap;
    }
}
