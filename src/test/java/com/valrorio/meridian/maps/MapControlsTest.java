/*
 * Drives MapView's controls in a Robolectric activity against the replacement API server, with
 * native graphics mode. setUp sizes the view to 480 by 800, attaches one Recorder as map, click
 * and directions listener, and loads floor1. Recorder turns each callback of interest into a
 * string in events, and tests assert on that list. Map loads and route requests finish
 * asynchronously, so helpers poll the main looper until placemarksFinish shows up or a route is
 * set. The last test checks DefaultOrientationDetector directly, with no view.
 */
package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrorio.meridian.BeaconAds;
import com.valrorio.meridian.R;
import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.DefaultOrientationDetector;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationService;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.location.OrientationDetector;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.RouteStep;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapControlsTest {
    private static final EditorKey APP = new EditorKey("northcampus", null);
    private static final EditorKey FLOOR1 = EditorKey.forMap("floor1", APP);
    private static final EditorKey FLOOR2 = EditorKey.forMap("floor2", APP);

    private ApiServer server;
    private Activity activity;
    private MapView mapView;
    /**
     * Cleared before each action under test, so assertions see only the events that action caused.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new MapView(activity);
        activity.setContentView(mapView, new ViewGroup.LayoutParams(480, 800));
        Recorder recorder = new Recorder();
        mapView.setMapEventListener(recorder);
        mapView.setMapClickEventListener(recorder);
        mapView.setDirectionsEventListener(recorder);
        mapView.setAppKey(APP);
        load(FLOOR1);
    }

    @After
    public void tearDown() {
        mapView.onDestroy();
        server.stop();
    }

    private void load(EditorKey mapKey) throws InterruptedException {
        // Clearing before the key is set means a placemarksFinish left by an earlier load cannot
        // end the wait early.
        events.clear();
        mapView.setMapKey(mapKey);
        TestServer.await(() -> events.contains("placemarksFinish"));
    }

    private void click(int id) {
        // performClick runs the click listener at once; idling afterwards runs anything it posted
        // to the main looper.
        mapView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the server for a route from the entrance to the reading room, as the map sheet does. */
    private void requestRoute() throws InterruptedException {
        // The route goes from a floor1 placemark to a floor2 placemark, so it spans two maps; the
        // listener forwards each phase of the request to MapView.
        new Directions.Builder().setAppKey(APP)
                .setSource(DirectionsSource.forPlacemarkKey(EditorKey.forPlacemark("pm-entrance", "floor1", "northcampus")))
                .setDestination(DirectionsDestination.forPlacemarkKey(EditorKey.forPlacemark("pm-reading", "floor2", "northcampus")))
                .setListener(new Directions.DirectionsRequestListener() {
                    @Override
                    public void onDirectionsRequestStart() {
                        mapView.onDirectionsRequestStart();
                    }

                    @Override
                    public void onDirectionsRequestComplete(DirectionsResponse response) {
                        mapView.onDirectionsRequestComplete(response);
                    }

                    @Override
                    public void onDirectionsRequestError(Throwable error) {
                        mapView.onDirectionsRequestError(error);
                    }

                    @Override
                    public void onDirectionsRequestCanceled() {
                        mapView.onDirectionsRequestCanceled();
                    }
                }).build().calculate();
        // Waits until MapView has taken in the response, not just until the server has answered.
        TestServer.await(() -> mapView.getRoute() != null);
    }

    private Button level(String name) {
        // Returns the first child of mr_levels whose label equals name, or null if none does.
        ViewGroup levels = mapView.findViewById(R.id.mr_levels);
        for (int i = 0; i < levels.getChildCount(); i++) {
            if (((Button) levels.getChildAt(i)).getText().toString().equals(name)) {
                return (Button) levels.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theMapButtonsReachTheirListenerCalls() {
        // Drops the events from the setUp load, so only the two clicks are compared.
        events.clear();
        click(R.id.mr_location_button);
        click(R.id.mr_overview_button);
        assertEquals(List.of("locationButton", "overviewButton"), events);
    }

    @Test
    public void pickingALevelLoadsItsMap() throws Exception {
        // The annex is in another group: only the library's levels are offered.
        assertNull(level("Annex Ground"));
        events.clear();
        // Level 1 is the map already shown, so picking it again loads nothing and fires no event.
        level("Level 1").performClick();
        assertTrue(events.isEmpty());
        level("Level 2").performClick();
        // Level 2 loads floor2, and its button becomes the selected one.
        TestServer.await(() -> events.contains("placemarksFinish"));
        assertEquals(FLOOR2, mapView.getMapKey());
        assertTrue(level("Level 2").isSelected());
    }

    @Test
    public void aServerRouteIsShownWithItsStepsAndSteppingReportsTheIndex() throws Exception {
        events.clear();
        requestRoute();
        assertEquals("directionsStart", events.get(0));
        assertEquals(View.VISIBLE, mapView.findViewById(R.id.mr_directions_panel).getVisibility());
        List<RouteStep> steps = mapView.getRoute().getSteps();
        // The served route has six steps; step 0 lies on floor1 and holds three points.
        assertEquals(6, steps.size());
        // The first step walks east from the entrance to the hall, in map units.
        assertEquals(List.of(new PointF(120, 80), new PointF(300, 80),
                new PointF(460, 80)), steps.get(0).getPoints());
        // Each step's view is tagged stepN, so step 0's instruction text is found through the tag
        // step0.
        TextView instructions = mapView.findViewWithTag("step0").findViewById(R.id.mr_step_instructions);
        assertEquals("Go Straight", instructions.getText().toString());

        // Three Next clicks move the index from 0 to 3, one step event each.
        for (int i = 0; i < 3; i++) {
            click(R.id.mr_next_step);
        }
        assertEquals(List.of("step:1", "step:2", "step:3"), events.subList(events.size() - 3, events.size()));
        assertEquals(3, mapView.getRouteStepIndex());
        // Step 3 walks on level 2: its map is loaded.
        TestServer.await(() -> events.contains("placemarksFinish"));
        assertEquals(FLOOR2, mapView.getMapKey());

        // The accessible-paths toggle reports its change as the newest event.
        click(R.id.mr_accessible_button);
        assertEquals("accessiblePaths", events.get(events.size() - 1));
    }

    @Test
    public void theEndButtonReportsClosedAndEndsDirections() throws Exception {
        requestRoute();
        events.clear();
        // Ending directions fires directionsClosed as the only event, clears the route and hides
        // the panel.
        click(R.id.mr_end_button);
        assertEquals(List.of("directionsClosed"), events);
        assertNull(mapView.getRoute());
        assertEquals(View.GONE, mapView.findViewById(R.id.mr_directions_panel).getVisibility());
    }

    @Test
    public void theLocationDotStaysBehindThePurchasedFeatureCheck() throws Exception {
        // The service is bound and Bluetooth is on, as in the location tests, so with a route
        // active the empty scan list, null marker and empty events come from the feature check
        // alone.
        MeridianLocationService service = Robolectric.buildService(MeridianLocationService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, MeridianLocationService.class), service.onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        requestRoute();
        events.clear();
        mapView.onResume();
        // One second of looper time lets anything onResume posted run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Sku answers no: no scan starts, so no dot, location or reroute follows.
        assertTrue(BeaconAds.scanner().getScanCallbacks().isEmpty());
        assertNull(mapView.locationMarker);
        assertTrue(events.isEmpty());
    }

    @Test
    public void orientationIsReportedWhenItsAnswerFlips() throws Exception {
        List<String> answers = new ArrayList<>();
        // The detector needs no map or server; the test passes the location, heading and step to
        // it directly.
        OrientationDetector detector = new DefaultOrientationDetector();
        detector.setListener(new OrientationDetector.Listener() {
            @Override
            public void onOrientationRight() {
                answers.add("right");
            }

            @Override
            public void onOrientationWrong() {
                answers.add("wrong");
            }
        });
        // A step east (map y grows downward): bearing 90.
        RouteStep east = RouteStep.fromJSON(new JSONObject(
                "{\"map\": \"floor1\", \"points\": [[100, 200], [160, 190], [300, 200]]}"), APP);
        MeridianLocation fix = new MeridianLocation();
        // A null location, heading or step gives no answer, as the first three calls show.
        detector.checkOrientation(fix, null, east);
        detector.checkOrientation(null, new MeridianOrientation(90), east);
        detector.checkOrientation(fix, new MeridianOrientation(90), null);
        assertTrue(answers.isEmpty());
        // 100 is 10 degrees off the bearing of 90 and answers right; 60 is 30 degrees off and
        // flips to wrong; 270 and 0 are still wrong, so they add nothing.
        detector.checkOrientation(fix, new MeridianOrientation(100), east);
        detector.checkOrientation(fix, new MeridianOrientation(60), east);
        detector.checkOrientation(fix, new MeridianOrientation(270), east);
        detector.checkOrientation(fix, new MeridianOrientation(0), east);
        // reset forgets the last answer, so 359, still wrong, is reported again.
        detector.reset();
        detector.checkOrientation(fix, new MeridianOrientation(359), east);
        assertEquals(List.of("right", "wrong", "wrong"), answers);
    }

    /**
     * Records only the callbacks the tests assert on; the load, render and transform callbacks do
     * nothing, and every boolean handler returns false.
     */
    private class Recorder implements MapView.MapEventListener, MapView.MapClickEventListener,
            MapView.DirectionsEventListener {
        @Override
        public void onLocationUpdated(MeridianLocation location) {
            events.add("location");
        }

        @Override
        public void onMapLoadFail(Throwable error) {
            events.add("loadFail");
        }

        @Override
        public void onMapLoadFinish() {
        }

        @Override
        public void onMapLoadStart() {
        }

        @Override
        public void onMapRenderFinish() {
        }

        @Override
        public void onMapTransformChange(Matrix transform) {
        }

        @Override
        public void onOrientationUpdated(MeridianOrientation orientation) {
            // Headings are rounded to whole degrees so the event strings compare exactly.
            events.add("heading:" + Math.round(orientation.getHeading()));
        }

        @Override
        public void onPlacemarksLoadFinish() {
            // placemarksFinish is the event that load and the other waits poll for.
            events.add("placemarksFinish");
        }

        @Override
        public boolean onLocationButtonClick() {
            events.add("locationButton");
            return false;
        }

        @Override
        public boolean onLongPress(float mapX, float mapY) {
            return false;
        }

        @Override
        public boolean onMapClick() {
            return false;
        }

        @Override
        public boolean onOverviewButtonClick() {
            events.add("overviewButton");
            return false;
        }

        @Override
        public boolean onDirectionsClick(Marker marker) {
            return false;
        }

        @Override
        public boolean onDirectionsClosed() {
            events.add("directionsClosed");
            return false;
        }

        @Override
        public boolean onDirectionsError(Throwable error) {
            events.add("directionsError");
            return false;
        }

        @Override
        public void onDirectionsReroute() {
            events.add("reroute");
        }

        @Override
        public boolean onDirectionsStart() {
            events.add("directionsStart");
            return false;
        }

        @Override
        public boolean onRouteStepIndexChange(int index) {
            // Step events carry the new index, for example step:3 after three Next clicks.
            events.add("step:" + index);
            return false;
        }

        @Override
        public void onUseAccessiblePathsChange() {
            events.add("accessiblePaths");
        }
    }
}
