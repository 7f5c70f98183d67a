package com.valrorio.meridian.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.views.MeridianIconDrawable;

import java.util.Locale;

/** The icons of the placemark types, as the search sheet shows them. */
public final class Icons {
    private Icons() {
    }

    public enum Type {
        GENERIC, ASSET, AED, CUSTOMER_SERVICE, ELEVATOR, EMERGENCY_DEPT, EXIT, FIRST_AID, CHANGING_STATION,
        INFORMATION, NURSING_STATION, OUTDOOR_AREA, PET_RELIEF, RESTROOM, RESTROOM_MEN_ADA, RESTROOM_MEN,
        RESTROOM_WOMEN_ADA, RESTROOM_WOMEN, RESTROOM_FAMILY, RESTROOM_ADA, SECURITY, WATER_FOUNTAIN;

        /** The type of that name in any case, or GENERIC for an unknown one. */
        public static Type fromString(String name) {
            try {
                return valueOf(name.toUpperCase(Locale.US));
            } catch (IllegalArgumentException | NullPointerException e) {
                return GENERIC;
            }
        }

        /** The type's white glyph, {@code sizeDp} high. */
        public Drawable getIconDrawable(Context context, int sizeDp) {
            TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(Dev.get().dpToPix(sizeDp));
            return new MeridianIconDrawable(context, paint,
                    MeridianIconDrawable.TypeHandler.getStringForType(name()));
        }
    }
}
