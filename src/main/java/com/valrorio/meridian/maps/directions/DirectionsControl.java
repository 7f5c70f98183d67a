/*
 * Shows a Route's steps one per page in a ViewPager, with previous and next buttons and spoken
 * accessibility announcements. The constructor inflates the control's layout, and onFinishInflate
 * connects the pager, its StepAdapter and both buttons. Later calls such as setRoute, refresh and
 * updateButtons rely on that wiring. Each page is built from one step, with its layout, colors and
 * arrow icon chosen from DirectionsOptions and the theme. In a right-to-left layout,
 * toDisplayIndex mirrors indices, so pager position 0 shows the last step. Each page change tells
 * the DirectionsControlListener the step index, updates the buttons and announces the step.
 */
package com.valrorio.meridian.maps.directions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.internal.util.FontUtil;
import com.valrorio.meridian.internal.util.UnitLocale;
import com.valrorio.meridian.util.Strings;

import java.util.List;

public class DirectionsControl extends FrameLayout implements ViewPager.OnPageChangeListener {

    public interface DirectionsControlListener {
        void onDirectionsStepChanged(int index);
    }

    /**
     * Set in onFinishInflate. Any method that touches the pager assumes that has already happened.
     */
    DirectionsStepPager stepPager;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private Route route;

    private Context context;
    private DirectionsControlListener listener;

    /**
     * Read only while a page is being built, so new options apply to pages created later, for
     * example after refresh().
     */
    private DirectionsOptions options = DirectionsOptions.getDefaultOptions();

    /**
     * Becomes true once any page is built with the inverted layout. The adapter never sets it back
     * to false.
     */
    boolean instructionsOnTop;

    /**
     * Until setRoute is called, getCount() is 0 and the pager shows nothing.
     */
    private class StepAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (route != null)
                return route.getSteps().size();
            return 0;
        }

        /**
         * POSITION_NONE makes ViewPager treat every existing page as removed on
         * notifyDataSetChanged. It then destroys and rebuilds them, so updated distances and
         * options appear.
         */
        @Override
        public int getItemPosition(Object object) {
            // to make notifyDataSetChanged work as we expect
            return POSITION_NONE;
        }

        /**
         * position is a pager position, mapped to a step here. For example, with 4 steps in
         * right-to-left layout, position 0 shows step 3.
         */
        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            ViewGroup root;
            final RouteStep step = route.getSteps().get(toDisplayIndex(position));

            String instructions = step.getInstructions();
            // The inverted slide is used only when the option is on and the step has non-empty
            // instructions. Otherwise the normal slide is used.
            if (options.DIRECTIONS_INSTRUCTIONS_ON_TOP && !Strings.isNullOrEmpty(instructions)) {
                instructionsOnTop = true;
                root = (ViewGroup)layoutInflater.inflate(R.layout.mr_directions_slide_inverted, container, false);
            } else {
                root = (ViewGroup)layoutInflater.inflate(R.layout.mr_directions_slide, container, false);
            }

            // The tag uses the pager position, not the step index. In right-to-left layout with 4
            // steps, step 3 is tagged "step0".
            root.setTag("step" + position);

            TextView distanceTextView = root.findViewById(R.id.mr_step_distance);
            distanceTextView.setText(getDistanceText(step));
            distanceTextView.setTypeface(FontUtil.getSemiBoldFont(getContext()));

            TextView instructionTextView = root.findViewById(R.id.mr_step_instructions);
            instructionTextView.setText(instructions);
            instructionTextView.setTypeface(FontUtil.getSemiBoldFont(getContext()));

            RelativeLayout slideLayout = root.findViewById(R.id.mr_directions_slide_layout);
            // In dark theme, a configured color that equals the resource color being compared
            // (mr_callout_black for the background, mr_white for text) is swapped for a dark-theme
            // color. Any other configured color is kept as it is.
            if(Dev.isDarkThemeOn(getContext())) {
                //dark theme background:
                slideLayout.setBackgroundColor((options.DIRECTIONS_SLIDE_COLOR != ContextCompat.getColor(getContext(), R.color.mr_callout_black)) ? options.DIRECTIONS_SLIDE_COLOR : ContextCompat.getColor(getContext(), R.color.mr_directions_header_dark_theme));
                //dark theme headers:
                distanceTextView.setTextColor((options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white)) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR : ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme));
                instructionTextView.setTextColor((options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white)) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR : ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme));
            } else {
                slideLayout.setBackgroundColor(options.DIRECTIONS_SLIDE_COLOR);
                distanceTextView.setTextColor(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
                instructionTextView.setTextColor(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
            }

            // Straight is the fallback when no case below matches.
            int resId = R.drawable.mr_ic_directions_straight;

            String stepIcon = step.getIcon();
            // A non-null icon name from the step decides the arrow. Only when it is null is the
            // exact instruction text matched instead.
            if (stepIcon != null) {
                switch (stepIcon) {
                    case "DirectionArrowLeft":
                        resId = R.drawable.mr_ic_directions_left;
                        break;
                    case "DirectionArrowRight":
                        resId = R.drawable.mr_ic_directions_right;
                        break;
                    case "DirectionArrowStraight":
                        resId = R.drawable.mr_ic_directions_straight;
                        break;
                    case "DirectionsArrived":
                        resId = R.drawable.mr_ic_directions_arrived;
                        break;

                    case "DirectionArrowLeftHard":
                        resId = R.drawable.mr_ic_directions_left_hard;
                        break;
                    case "DirectionArrowLeftSoft":
                        resId = R.drawable.mr_ic_directions_left_soft;
                        break;
                    case "DirectionArrowRightHard":
                        resId = R.drawable.mr_ic_directions_right_hard;
                        break;
                    case "DirectionArrowRightSoft":
                        resId = R.drawable.mr_ic_directions_right_soft;
                        break;
                }
            } else {
                switch (instructions) {
                    case "Turn Left":
                        resId = R.drawable.mr_ic_directions_left;
                        break;
                    case "Turn Right":
                        resId = R.drawable.mr_ic_directions_right;
                        break;
                    case "Slight Left":
                        resId = R.drawable.mr_ic_directions_left_soft;
                        break;
                    case "Slight Right":
                        resId = R.drawable.mr_ic_directions_right_soft;
                        break;
                    case "Sharp Left":
                        resId = R.drawable.mr_ic_directions_left_hard;
                        break;
                    case "Sharp Right":
                        resId = R.drawable.mr_ic_directions_right_hard;
                        break;
                    case "Arrive at Your Destination":
                        resId = R.drawable.mr_ic_directions_arrived;
                        break;
                }
            }

            ImageView imageView = root.findViewById(R.id.mr_step_icon);
            imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));

            if(Dev.isDarkThemeOn(getContext()))
                //dark theme mode:
                imageView.setColorFilter((options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white)) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR :ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme) );
            else
                imageView.setColorFilter(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);

            // The page must be added to the container here. isViewFromObject matches pages by
            // comparing the returned root with the view.
            container.addView(root);

            // Both buttons are recolored whenever a page is built, so they follow the options and
            // theme in effect at that moment.
            if(Dev.isDarkThemeOn(getContext())) {
                previousButton.setColorFilter((options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white)) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR : ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme));
                nextButton.setColorFilter((options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR != ContextCompat.getColor(getContext(), R.color.mr_white)) ? options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR : ContextCompat.getColor(getContext(), R.color.mr_white_directions_dark_theme));
            } else {
                previousButton.setColorFilter(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
                nextButton.setColorFilter(options.DIRECTIONS_INSTRUCTIONS_TEXT_COLOR);
            }

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The application context is kept for the accessibility service lookup in updateButtons.
     * Inflation uses the context that was passed in.
     */
    public DirectionsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();

        LayoutInflater.from(context).inflate(R.layout.mr_directions_control, this);
    }

    /**
     * Button visibility depends on the step index, not the pager position, so previous is hidden
     * on step 0 and next on the last step in either layout direction. With touch exploration on,
     * next is hidden only after 3 seconds, and only if the last step is still shown. Focus then
     * moves to previous. Needs a non-null route.
     */
    private void updateButtons() {
        final int stepIndex = toDisplayIndex(stepPager.getCurrentItem());
        final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(manager != null && manager.isTouchExplorationEnabled()) {
            previousButton.setVisibility(stepIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            if(stepIndex == route.getSteps().size() - 1){
                // On the last step, hide the Next button after 3 seconds if the step is still shown.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (stepIndex == toDisplayIndex(stepPager.getCurrentItem())) {
                            previousButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            nextButton.setVisibility(INVISIBLE);
                        }
                    }
                }, 3000);
            } else {
                nextButton.setVisibility(VISIBLE);
            }
        } else {
            previousButton.setVisibility(stepIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            nextButton.setVisibility(stepIndex == route.getSteps().size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Distances below 1 are shown as 1.0 with plural quantity 1. Otherwise the quantity is the
     * truncated value: 12.7 gives quantity 12 with 12.7 as the format argument.
     */
    public String getDisplayDistanceInFeet(double feet) {
        String distanceDisplay;
        if(Double.compare(feet, 1) < 0)
            distanceDisplay = getResources().getQuantityString(R.plurals.mr_distance_display_feet, 1, 1.0);
        else
            distanceDisplay = getResources().getQuantityString(R.plurals.mr_distance_display_feet, (int) feet, feet);

        return distanceDisplay;
    }

    /**
     * Same rule in meters: 0.5 shows as 1.0 with quantity 1, and 3.9 uses quantity 3 with argument
     * 3.9.
     */
    public String getDisplayDistanceInMeters(float meters) {
        String distanceDisplay;
        if(Float.compare(meters, 1) < 0)
            distanceDisplay = getResources().getQuantityString(R.plurals.mr_distance_display_meter, 1, 1.0);
        else
            distanceDisplay = getResources().getQuantityString(R.plurals.mr_distance_display_meter, (int) meters, meters);

        return distanceDisplay;
    }

    /**
     * Reads the step's updating distance on each call. Locales that are not metric convert meters
     * with metersToDefaultDistanceMeasure and format the result as feet.
     */
    public String getDistanceText(RouteStep step) {
        if(UnitLocale.getDefault() != UnitLocale.Metric)
            return getDisplayDistanceInFeet(UnitLocale.metersToDefaultDistanceMeasure(step.getUpdatingDistance()));
        else
            return getDisplayDistanceInMeters(step.getUpdatingDistance());
    }

    public DirectionsControlListener getListener() {
        return listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stepPager = findViewById(R.id.mr_view_pager);
        stepPager.setAdapter(new StepAdapter());
        stepPager.addOnPageChangeListener(this);

        previousButton = findViewById(R.id.mr_previous_step);
        nextButton = findViewById(R.id.mr_next_step);

        // Buttons move one pager position at a time, and in right-to-left layout the direction
        // flips to match the mirrored positions. With 4 steps there, previous on step 1 (position
        // 2) goes to position 3, which is step 0.
        OnClickListener buttonListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int direction = 1;
                if(getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                    direction = -1;
                }

                int index = stepPager.getCurrentItem();
                if(v.equals(previousButton)) {
                    stepPager.setCurrentItem(index - direction);
                } else if(v.equals(nextButton)) {
                    stepPager.setCurrentItem(index + direction);
                }
            }
        };

        previousButton.setOnClickListener(buttonListener);
        nextButton.setOnClickListener(buttonListener);

        // Tapping the pager repeats the spoken distance and instructions of the current step.
        OnClickListener pagerListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reannounce the current turn-by-turn step
                List<RouteStep> steps = route.getSteps();
                RouteStep routeStep = steps.get(toDisplayIndex(stepPager.getCurrentItem()));
                stepPager.announceForAccessibility(getDistanceText(routeStep) + " " + routeStep.getInstructions());
            }
        };

        stepPager.setOnClickListener(pagerListener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if(route.getSteps().size() == 2 && position == 1) {
            stepPager.measureCurrentView();
        }

        // The listener receives the step index, not the raw pager position.
        if(listener != null) {
            listener.onDirectionsStepChanged(toDisplayIndex(position));
        }

        updateButtons();

        // Needs a route with the selected step present. The announcement joins the distance text
        // and the instructions with a space.
        RouteStep routeStep = route.getSteps().get(toDisplayIndex(position));
        stepPager.announceForAccessibility(getDistanceText(routeStep) + " " + routeStep.getInstructions());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Because of POSITION_NONE, every page is rebuilt while the current item stays where it is,
     * which picks up changed distances and options.
     */
    public void refresh() {
        if(stepPager.getAdapter() != null) {
            stepPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Null restores the defaults. Pages already shown keep their colors until they are rebuilt.
     */
    public void setDirectionsOptions(DirectionsOptions options) {
        if (options == null) {
            options = DirectionsOptions.getDefaultOptions();
        }
        this.options = options;
    }

    public void setListener(DirectionsControlListener listener) {
        this.listener = listener;
    }

    /**
     * Passing the same route object again is ignored, so an updated route needs refresh(). The
     * route must have at least one step, because the pager moves to step 0 and it is announced.
     * Pages are rebuilt before updateButtons reads the current item.
     */
    public void setRoute(Route route) {
        if(route == this.route) {
            return;
        }

        this.route = route;

        if(stepPager.getAdapter() != null) {
            stepPager.getAdapter().notifyDataSetChanged();
        }
        setStepIndex(0);

        updateButtons();

        // Announced here as well because ViewPager fires onPageSelected only when its current item
        // actually changes. Staying on the same position would otherwise be silent.
        RouteStep routeStep = route.getSteps().get(0);
        stepPager.announceForAccessibility(getDistanceText(routeStep) + " " + routeStep.getInstructions());
    }

    /**
     * Takes a step index and converts it to a pager position. For example, with 5 steps in
     * right-to-left layout, step 0 is position 4.
     */
    public void setStepIndex(int index) {
        stepPager.setCurrentItem(toDisplayIndex(index));
    }

    /**
     * With no route or in left-to-right layout this is the identity. Otherwise the index is
     * mirrored: with 5 steps, 0↔4, 1↔3 and 2↔2. Applying it twice returns the input, so it
     * converts in both directions.
     */
    private int toDisplayIndex(int stepIndex) {
        if(route == null || getLayoutDirection() != LAYOUT_DIRECTION_RTL) {
            return stepIndex;
        }
        return route.getSteps().size() - stepIndex - 1;
    }
}
