/*
 * Makes the SDK's typefaces from system font family names and wraps text in a span of a chosen
 * typeface. Regular and bold share the "sans-serif" family, and the medium weight is the separate
 * "sans-serif-medium" family in normal style.
 */
package com.valrorio.meridian.internal.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;

/** The SDK's fonts: the system sans-serif in regular, medium (semi-bold) and bold weights. */
public final class FontUtil {
    private FontUtil() {
    }

    public static Typeface getFont(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getSemiBoldFont(Context context) {
        // The weight comes from the family name, so the style stays NORMAL.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface getBoldFont(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    /** {@code text} set in {@code typeface}. */
    public static CharSequence typeface(Typeface typeface, String text) {
        SpannableString spannable = new SpannableString(text);
        // The span covers the whole text; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // end unstyled. The TypefaceSpan(Typeface) constructor needs API level 28.
        spannable.setSpan(new TypefaceSpan(typeface), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
