/*
 * Turns a placemark into a map marker drawn as a round badge. The constructor copies the
 * placemark's position, name, disabled flag, colour and type once, so later edits to the placemark
 * don't reach the marker. getBitmap paints a fresh square bitmap on each call through drawDisc,
 * which SelectedPinMarker also uses for its pin head.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.views.MeridianIconDrawable;

/** The map's own marker for a placemark: the type's glyph on a disc of the placemark's colour. */
public class PlacemarkMarker extends Marker {
    /** The icon (a placemark type) and the colour that it is drawn on. */
    public static class PlacemarkMarkerOptions {
        private final int iconColor;
        private final String icon;

        PlacemarkMarkerOptions(int iconColor, String icon) {
            this.iconColor = iconColor;
            this.icon = icon;
        }

        public int getIconColor() {
            return iconColor;
        }

        public String getIcon() {
            return icon;
        }
    }

    private final Context context;
    private final PlacemarkMarkerOptions options;

    public PlacemarkMarker(Context context, Placemark placemark) {
        super(placemark.getX(), placemark.getY());
        this.context = context;
        // Colour and type are read only here, and the options object has no setters.
        options = new PlacemarkMarkerOptions(placemark.getColor(), placemark.getType());
        setName(placemark.getName());
        setDisabled(placemark.isDisabled());
        // A square 24 dp badge, anchored at its centre by the two-argument Marker constructor.
        int size = (int) Dev.get().dpToPix(24);
        setSize(size, size);
    }

    public PlacemarkMarkerOptions getPlacemarkMarkerOptions() {
        return options;
    }

    @Override
    public Bitmap getBitmap() {
        int[] size = getSize();
        // A new bitmap is allocated on every call, sized from the current getSize, so a later
        // setSize changes the next image.
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        drawDisc(context, new Canvas(bitmap), size[0], options.getIconColor(),
                MeridianIconDrawable.TypeHandler.getStringForType(options.getIcon()));
        return bitmap;
    }

    /** A white-rimmed disc of {@code color}, {@code diameter} wide at the canvas's top left, with {@code glyph} (or none) in white. */
    public static void drawDisc(Context context, Canvas canvas, int diameter, int color, String glyph) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        float radius = diameter / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(color);
        // The coloured disc covers 85% of the radius and leaves a white rim: for a diameter of 48,
        // the radius is 24, the inner radius 20.4 and the rim 3.6 pixels.
        canvas.drawCircle(radius, radius, radius * 0.85f, paint);
        if (glyph != null) {
            TextPaint glyphPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            glyphPaint.setColor(Color.WHITE);
            glyphPaint.setTextSize(diameter);
            MeridianIconDrawable icon = new MeridianIconDrawable(context, glyphPaint, glyph);
            // The glyph is inset by 30% of the diameter on each side, so it fills the middle 40%:
            // for 48, an inset of round(14.4) = 14 gives bounds from 14 to 34.
            int inset = Math.round(diameter * 0.3f);
            icon.setBounds(new Rect(inset, inset, diameter - inset, diameter - inset));
            icon.draw(canvas);
        }
    }
}
