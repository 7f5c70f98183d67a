/*
 * Draws one glyph string as an icon. The constructor measures the glyph's tight bounds once with
 * the caller's paint; those bounds give the intrinsic size, and draw scales the glyph to fit,
 * centred, in the drawable's bounds. TypeHandler maps lower-case type names to glyphs through a
 * table filled once when the class loads. The paint is kept, not copied, so setAlpha and
 * setColorFilter also change it for anyone else holding it.
 */
package com.valrorio.meridian.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A placemark type's icon: its glyph drawn with the given paint and scaled to the drawable's bounds.
 * The glyphs are plain letters and signs of the system font.
 */
public class MeridianIconDrawable extends android.graphics.drawable.Drawable {
    private final TextPaint paint;
    private final String glyph;
    private final Rect glyphBounds = new Rect();

    public MeridianIconDrawable(Context context, TextPaint paint, String glyph) {
        this.paint = paint;
        this.glyph = glyph;
        // Left alignment gives getTextBounds and drawText the same origin, so the centring offsets
        // in draw line up; note this changes the caller's paint.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(glyph, 0, glyph.length(), glyphBounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return glyphBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return glyphBounds.height();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds, or a glyph with empty bounds such as a space, would make the scale divide
        // by zero.
        if (bounds.isEmpty() || glyphBounds.isEmpty()) {
            return;
        }
        // The smaller ratio keeps the aspect ratio: bounds 48x48 and glyph 20x30 give min(2.4,
        // 1.6) = 1.6, so the glyph is drawn 32x48.
        float scale = Math.min(bounds.width() / (float) glyphBounds.width(),
                bounds.height() / (float) glyphBounds.height());
        canvas.save();
        canvas.translate(bounds.centerX(), bounds.centerY());
        canvas.scale(scale, scale);
        // With the origin at the bounds' centre, drawing at minus the glyph's bound centre puts
        // the glyph's visual centre there, whatever its baseline offset.
        canvas.drawText(glyph, -glyphBounds.exactCenterX(), -glyphBounds.exactCenterY(), paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** The glyph of each placemark type. */
    public static class TypeHandler {
        private static final Map<String, String> glyphs = new HashMap<>();

        static {
            String[][] table = {
                    {"generic", "\u2022"}, {"asset", "T"}, {"aed", "\u2665"}, {"customer_service", "?"},
                    {"elevator", "E"}, {"emergency_dept", "+"}, {"exit", "X"}, {"first_aid", "+"},
                    {"changing_station", "B"}, {"information", "i"}, {"nursing_station", "N"},
                    {"outdoor_area", "O"}, {"pet_relief", "P"}, {"restroom", "WC"}, {"restroom_men_ada", "M"},
                    {"restroom_men", "M"}, {"restroom_women_ada", "W"}, {"restroom_women", "W"},
                    {"restroom_family", "F"}, {"restroom_ada", "A"}, {"security", "S"}, {"water_fountain", "~"},
            };
            for (String[] row : table) {
                glyphs.put(row[0], row[1]);
            }
        }

        /** The glyph for a type such as "restroom_men", or null for a type with none (drawn as text only). */
        public static String getStringForType(String iconType) {
            // Lower-casing in Locale.US matches the table's keys under any device locale, so
            // "RESTROOM_MEN" finds "M".
            return iconType == null ? null : glyphs.get(iconType.toLowerCase(Locale.US));
        }
    }
}
