package com.valrorio.meridian.maps.directions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** The step pager of DirectionsControl. It takes the height of the page shown (tag "step" + position). */
public class DirectionsStepPager extends ViewPager {

    public DirectionsStepPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass makes the pages; the pager then takes the height of the one shown.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View current = findViewWithTag("step" + getCurrentItem());
        if (current != null) {
            current.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(current.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    /** Sizes the pager again to the page now shown. */
    public void measureCurrentView() {
        requestLayout();
    }
}
