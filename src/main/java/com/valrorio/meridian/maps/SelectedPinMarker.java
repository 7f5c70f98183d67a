/*
 * Builds a pin marker from Builder settings, taking the name and, failing an explicit icon id, the
 * icon from an optional placemark. getBitmap paints a fresh bitmap on each call: first a tinted
 * triangular pointer, then a tinted disc with its glyph over the top square, through
 * PlacemarkMarker.drawDisc.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.views.MeridianIconDrawable;

/** A pin standing on its point: a disc with the icon, over a pointer. Used for a selected or looked-for place. */
public class SelectedPinMarker extends Marker {
    private final Context context;
    private final int tintColor;
    private final String iconId;

    private SelectedPinMarker(Builder builder) {
        // The anchor is the pointer's tip, at the bottom middle.
        super(builder.x, builder.y, 0.5f, 0f);
        context = builder.context;
        tintColor = builder.tintColor;
        // An explicit icon id wins. Only when it is null and a placemark is set does the
        // placemark's type serve, and with neither the icon id stays null.
        iconId = builder.iconId != null || builder.placemark == null ? builder.iconId : builder.placemark.getType();
        if (builder.placemark != null) {
            setName(builder.placemark.getName());
        }
        int width = (int) Dev.get().dpToPix(36);
        // Height is four thirds of the width in integer arithmetic: a width of 108 pixels gives
        // 144, with the top 108 square holding the disc and the rest the pointer.
        setSize(width, width * 4 / 3);
    }

    @Override
    public Bitmap getBitmap() {
        int[] size = getSize();
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(tintColor);
        Path pointer = new Path();
        // The triangle's base lies three quarters of the width down, inside the disc, and its tip
        // at the bottom middle: for 108 by 144, the base runs from (27, 81) to (81, 81) and the
        // tip is at (54, 144).
        pointer.moveTo(size[0] * 0.25f, size[0] * 0.75f);
        pointer.lineTo(size[0] * 0.75f, size[0] * 0.75f);
        pointer.lineTo(size[0] / 2f, size[1]);
        pointer.close();
        canvas.drawPath(pointer, paint);
        // Drawn after the pointer, so the disc covers the triangle's base.
        PlacemarkMarker.drawDisc(context, canvas, size[0], tintColor,
                MeridianIconDrawable.TypeHandler.getStringForType(iconId));
        return bitmap;
    }

    public static class Builder {
        private final Context context;
        private float x;
        private float y;
        private Placemark placemark;
        /**
         * Each builder reads its default tint from a new MapOptions; x and y stay 0 unless
         * setPosition is called.
         */
        private int tintColor = new MapOptions().ACCENT_COLOR;
        private String iconId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPosition(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /** The placemark named by the pin; its type gives the icon unless one is set. */
        public Builder setPlacemark(Placemark placemark) {
            this.placemark = placemark;
            return this;
        }

        public Builder setTintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }

        /** The icon: a placemark type such as "restroom_men". */
        public Builder setIconId(String iconId) {
            this.iconId = iconId;
            return this;
        }

        public SelectedPinMarker build() {
            return new SelectedPinMarker(this);
        }
    }
}
