package com.valrorio.meridian.views;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shrinks a TextView's text, down to a least size, until it fits the view's width in its maximum
 * number of lines; it grows back, up to the size the view first had, when there is room again.
 */
public class AutofitHelper {
    public interface OnTextSizeChangeListener {
        void onTextSizeChange(float textSize, float oldTextSize);
    }

    private final TextView textView;
    private final float maxTextSize;
    private final float minTextSize;
    private final List<OnTextSizeChangeListener> listeners = new ArrayList<>();

    private AutofitHelper(TextView textView) {
        this.textView = textView;
        maxTextSize = textView.getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                textView.getResources().getDisplayMetrics());
        textView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> fit());
    }

    /** Fits {@code textView}'s text from now on. */
    public static AutofitHelper create(TextView textView) {
        return new AutofitHelper(textView);
    }

    public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Sets the largest size that fits; call it again when the text changes. */
    public void fit() {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        CharSequence text = textView.getText();
        if (width <= 0 || text.length() == 0) {
            return;
        }
        TextPaint paint = new TextPaint(textView.getPaint());
        float size = maxTextSize;
        while (size > minTextSize && !fits(text, paint, size, width)) {
            size -= 1;
        }
        size = Math.max(size, minTextSize);
        float oldSize = textView.getTextSize();
        if (size != oldSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            for (OnTextSizeChangeListener listener : listeners) {
                listener.onTextSizeChange(size, oldSize);
            }
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        if (textView.getMaxLines() == 1) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        return layout.getLineCount() <= textView.getMaxLines();
    }
}
