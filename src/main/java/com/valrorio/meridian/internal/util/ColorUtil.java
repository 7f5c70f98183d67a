/*
 * Tints a view's background or image with one colour for every state, through
 * ColorStateList.valueOf. The alpha overload replaces the colour's own alpha, e.g. 0xFF3366CC with
 * alpha 128 gives 0x803366CC.
 */
package com.valrorio.meridian.internal.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

/** Tints views with a colour. */
public final class ColorUtil {
    private ColorUtil() {
    }

    public static void tintBackground(View view, int color) {
        view.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public static void tintBackground(View view, int color, int alpha) {
        tintBackground(view, Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public static void tintImageView(ImageView view, int color) {
        view.setImageTintList(ColorStateList.valueOf(color));
    }
}
