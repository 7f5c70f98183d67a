/*
 * Robolectric tests for DirectionsControl, which is built the way the layout inflater builds it
 * and then given a three-step route parsed from JSON. They check which step page the pager shows,
 * when the previous and next buttons are hidden, and which step indices reach the listener. They
 * also check that right-to-left layout reverses the page order, and that distance text switches
 * between feet and metres with the default locale. Tests that change the default locale have it
 * put back by restoreLocale after each test.
 */
package com.valrorio.meridian.maps.directions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DirectionsControlTest {
    /**
     * JUnit makes a new instance for each test, so this holds the default locale from before the
     * test changed it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Each step index the control reports to its listener, in order.
     */
    private final List<Integer> changes = new ArrayList<>();
    private DirectionsControl control;

    @Before
    public void showControl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Android applies a right-to-left layout direction only when the app declares RTL support,
        // so the RTL test depends on this flag.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        // As the layout inflater does: the XML constructor, then onFinishInflate.
        control = new DirectionsControl(activity, Robolectric.buildAttributeSet().build());
        control.onFinishInflate();
        activity.setContentView(control);
        // Every step change the control reports is appended to changes.
        control.setListener(changes::add);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Three steps of 10, 25 and 0 distance on floor1, and the middle step has no icon.
     */
    private static Route route() throws Exception {
        return Route.fromJSON(new JSONObject("{\"steps\": ["
                + "{\"instructions\": \"Go Straight\", \"icon\": \"DirectionArrowStraight\", \"distance\": 10, \"map\": \"floor1\"},"
                + "{\"instructions\": \"Turn Left\", \"distance\": 25, \"map\": \"floor1\"},"
                + "{\"instructions\": \"Arrive at Your Destination\", \"icon\": \"DirectionsArrived\", \"distance\": 0, \"map\": \"floor1\"}]}"),
                new EditorKey("northcampus", null));
    }

    /**
     * Idles the main looper after the click so the page change it posts has taken effect.
     */
    private void click(int id) {
        control.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pages are tagged "step" plus their position, so the page for the pager's current item can be
     * found and its text read.
     */
    private String shown(int id) {
        View page = control.stepPager.findViewWithTag("step" + control.stepPager.getCurrentItem());
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStepsAndPreviousNextMoveBetweenThem() throws Exception {
        // The UK locale gives metres.
        Locale.setDefault(Locale.UK);
        control.setRoute(route());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Go Straight", shown(R.id.mr_step_instructions));
        assertEquals("10.0 meters", shown(R.id.mr_step_distance));
        // The previous button is hidden on the first step.
        assertEquals(View.INVISIBLE, control.findViewById(R.id.mr_previous_step).getVisibility());

        click(R.id.mr_next_step);
        assertEquals("Turn Left", shown(R.id.mr_step_instructions));
        click(R.id.mr_next_step);
        // On the last step the next button is hidden.
        assertEquals(View.INVISIBLE, control.findViewById(R.id.mr_next_step).getVisibility());
        click(R.id.mr_previous_step);
        // Two next clicks report 1 and 2, and previous reports 1 again.
        assertEquals(List.of(1, 2, 1), changes);
        assertEquals(View.VISIBLE, control.findViewById(R.id.mr_next_step).getVisibility());
        // A new route starts at its first step.
        control.setRoute(route());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Go Straight", shown(R.id.mr_step_instructions));
    }

    @Test
    public void rightToLeftReversesThePagesAndButtons() throws Exception {
        control.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        control.setRoute(route());
        // setStepIndex(0) reports 0 to the listener, which is why changes starts with 0.
        control.setStepIndex(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With three steps and RTL, step i sits at pager item 2 minus i, so step 0 is item 2.
        assertEquals(2, control.stepPager.getCurrentItem());
        assertEquals("Go Straight", shown(R.id.mr_step_instructions));

        click(R.id.mr_next_step);
        // Next moves to step 1, which is pager item 1.
        assertEquals(1, control.stepPager.getCurrentItem());
        assertEquals("Turn Left", shown(R.id.mr_step_instructions));
        assertEquals(List.of(0, 1), changes);
    }

    @Test
    public void distancesAreInFeetOrMetresByLocaleAndAtLeastOne() throws Exception {
        RouteStep turn = route().getSteps().get(1);
        Locale.setDefault(Locale.US);
        // 25 metres times 3.28084 is about 82.02 feet, shown with one decimal.
        assertEquals("82.0 feet", control.getDistanceText(turn));
        // A distance under one is raised to 1.0 and given the singular unit.
        assertEquals("1.0 foot", control.getDisplayDistanceInFeet(0.3));
        Locale.setDefault(Locale.UK);
        assertEquals("25.0 meters", control.getDistanceText(turn));
        // Zero metres also shows as 1.0 with the singular unit.
        assertEquals("1.0 meter", control.getDisplayDistanceInMeters(0f));
    }
}
