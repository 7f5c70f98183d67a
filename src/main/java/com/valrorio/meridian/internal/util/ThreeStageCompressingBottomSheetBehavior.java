package com.valrorio.meridian.internal.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * The map sheet's bottom sheet behaviour: three resting heights, collapsed (4), half expanded (6) and
 * expanded (3), and hidden (5).
 */
public class ThreeStageCompressingBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /** Told of every drag and state change. */
    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }

    public ThreeStageCompressingBottomSheetBehavior() {
        setUp();
    }

    public ThreeStageCompressingBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        setHideable(true);
        setFitToContents(false);
    }

    /** The behaviour of a child of a CoordinatorLayout, or null when it has another (or none). */
    public static ThreeStageCompressingBottomSheetBehavior from(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof ThreeStageCompressingBottomSheetBehavior) {
            return (ThreeStageCompressingBottomSheetBehavior) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        }
        return null;
    }

    /** The one callback (null for none). */
    @SuppressWarnings("deprecation")
    public void setBottomSheetCallback(BottomSheetCallback callback) {
        super.setBottomSheetCallback(callback);
    }
}
