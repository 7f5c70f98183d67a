/*
 * Robolectric tests drive a 480 by 800 MapView against a local test server and check its
 * callbacks, markers, selection, callout, transactions and highlight groups. One Recorder is
 * registered for all four listener types, and it logs each callback as a short string into the
 * shared events list, which the tests assert on for order and contents. Tests steer the Recorder
 * through fields: selectionReplacement is handed back as the pin for a selected marker,
 * handleSelection is the answer to onMarkerSelect, and selected keeps the last clustered marker.
 * Tap helpers turn map positions into screen points with the inverse of the view's screen-to-map
 * transform, then idle the main looper so the touch handling finishes.
 */
package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;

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
public class MapViewTest {
    /**
     * App key shared by every test; FLOOR1 is the floor1 map under it, which the test server loads
     * with eight placemarks.
     */
    private static final EditorKey APP = new EditorKey("northcampus", null);
    private static final EditorKey FLOOR1 = EditorKey.forMap("floor1", APP);

    private ApiServer server;
    private Activity activity;
    private MapView mapView;
    /**
     * Each Recorder callback appends a name here, with the placemark id after a colon for marker
     * callbacks, so tests can assert both order and membership.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Returned by markerForSelectedMarker; it stays null unless a test sets it.
     */
    private Marker selectionReplacement;
    /**
     * Set by onMarkerSelect only when the selected marker is a ClusteredMarker, so a test can
     * inspect the cluster after tapping it.
     */
    private ClusteredMarker selected;
    /**
     * Returned from onMarkerSelect; true tells the view the host handled the selection, which
     * keeps the callout hidden.
     */
    private boolean handleSelection;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; tearDown stops it.
        server = TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new MapView(activity);
        // The fixed size gives the view real screen bounds, so the map-to-screen points used for
        // taps land inside it.
        activity.setContentView(mapView, new ViewGroup.LayoutParams(480, 800));
        Recorder recorder = new Recorder();
        mapView.setMapEventListener(recorder);
        mapView.setMarkerEventListener(recorder);
        mapView.setMapClickEventListener(recorder);
        mapView.setDirectionsEventListener(recorder);
        // Only the app key is set here; each test chooses its map through load, which triggers the
        // fetch.
        mapView.setAppKey(APP);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void load(EditorKey mapKey, String lastEvent) throws InterruptedException {
        mapView.setMapKey(mapKey);
        // Waits until the Recorder has logged lastEvent, so pass the last event the load should
        // produce: renderFinish for a good key, loadFail for a bad one.
        TestServer.await(() -> events.contains(lastEvent));
    }

    /**
     * Scans every marker and compares its associated placemark id; markers without a placemark are
     * skipped, and null comes back when nothing matches, which tests use to prove a placemark got
     * no marker.
     */
    private Marker markerOf(String placemarkId) {
        for (Marker marker : mapView.getAllMarkers()) {
            Placemark placemark = mapView.getAssociatedPlacemark(marker);
            if (placemark != null && placemark.getKey().getId().equals(placemarkId)) {
                return marker;
            }
        }
        return null;
    }

    /**
     * A down and an up at the same point, 50 ms apart, make a tap; idling the main looper for 500
     * ms then runs any handling the view posts with a delay up to that time.
     */
    private void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Maps a marker's map position to screen pixels by inverting the screen-to-map transform and
     * applying it with mapPoints, which writes the result into the array it is given.
     */
    private float[] screenPoint(Marker marker) {
        float[] point = marker.getPosition();
        Matrix mapToScreen = new Matrix();
        mapView.getCurrentScreenToMapTransform().invert(mapToScreen);
        mapToScreen.mapPoints(point);
        return point;
    }

    @Test
    public void loadsAMapWithAMarkerForEachShownPlacemark() throws Exception {
        load(FLOOR1, "renderFinish");
        // The entrance marker is asked for right after loadFinish, before any other placemark
        // callback is logged.
        assertEquals(List.of("loadStart", "loadFinish", "marker:pm-entrance"), events.subList(0, 3));
        assertEquals(List.of("placemarksFinish", "renderFinish"), events.subList(events.size() - 2, events.size()));
        assertEquals(8, mapView.getPlacemarks().size());
        // The host's marker is used for the entrance; the hidden staff lounge gets none.
        assertTrue(markerOf("pm-entrance") instanceof SelectedPinMarker);
        assertTrue(markerOf("pm-info") instanceof PlacemarkMarker);
        assertNull(markerOf("pm-staff-lounge"));
        // Eight placemarks minus the hidden lounge gives seven markers, and the host-built
        // entrance pin counts among them rather than as a user marker.
        assertEquals(7, mapView.getAllMarkers().size());
        assertTrue(mapView.getUserMarkers().isEmpty());
    }

    @Test
    public void aBadKeyFailsTheLoad() throws Exception {
        // First an unknown app, then an unknown map under a valid app.
        load(EditorKey.forMap("floor1", new EditorKey("nowhere", null)), "loadFail");
        // Clearing matters: without it the first loadFail would satisfy the second await at once.
        events.clear();
        load(EditorKey.forMap("floor9", APP), "loadFail");
        assertFalse(events.contains("loadFinish"));
    }

    @Test
    public void tappingAMarkerSelectsItAndTappingTheMapClearsIt() throws Exception {
        load(FLOOR1, "renderFinish");
        Marker info = markerOf("pm-info");
        // A one-element array lets the lambda set a flag the test can read afterwards.
        final boolean[] tapped = {false};
        info.setListener(marker -> tapped[0] = true);
        // Set before the tap so that markerForSelectedMarker hands the view this pin to draw for
        // the selected marker.
        selectionReplacement = new SelectedPinMarker.Builder(activity).setPosition(300, 140).build();
        float[] point = screenPoint(info);
        tapAt(mapView, point[0], point[1]);
        assertTrue(events.contains("selectedMarkerFor:pm-info"));
        assertTrue(events.contains("select:pm-info"));
        assertTrue(tapped[0]);
        MapCallout callout = findCallout();
        assertEquals(View.VISIBLE, callout.getVisibility());
        // Clicking the callout itself reports onCalloutClick; its first Button reports
        // onDirectionsClick for the same marker.
        callout.performClick();
        assertTrue(events.contains("callout:pm-info"));
        findButton(callout).performClick();
        assertTrue(events.contains("directions:pm-info"));

        // A second tap hits the pin drawn on top, in place of the placemark's marker: it is a tap on that marker.
        events.clear();
        // Ten pixels up still hits the pin drawn over the selected placemark.
        tapAt(mapView, point[0], point[1] - 10);
        // Tapping that pin first deselects the current marker, then the view asks for a
        // replacement pin again and reselects the same placemark.
        assertEquals(List.of("deselect:pm-info", "selectedMarkerFor:pm-info", "select:pm-info"), events);
        assertEquals(info, callout.getMarker());

        // The top-left corner holds no marker, so the tap counts as a map click, which clears the
        // selection and hides the callout.
        tapAt(mapView, 5, 5);
        assertTrue(events.contains("deselect:pm-info"));
        assertTrue(events.contains("mapClick"));
        assertEquals(View.GONE, callout.getVisibility());
    }

    @Test
    public void aHandledSelectionShowsNoCallout() throws Exception {
        load(FLOOR1, "renderFinish");
        handleSelection = true;
        // Calls the click handler directly, with no touch, and handleSelection true makes
        // onMarkerSelect return true.
        mapView.onMarkerClick(markerOf("pm-info"));
        assertTrue(events.contains("select:pm-info"));
        assertEquals(View.GONE, findCallout().getVisibility());
    }

    @Test
    public void transactionsAddMoveAndRemoveMarkers() throws Exception {
        load(FLOOR1, "renderFinish");
        Marker pin = new SelectedPinMarker.Builder(activity).setPosition(10, 10).build();
        List<String> told = new ArrayList<>();
        // A 250 ms animation with a listener that records each transaction callback.
        mapView.commitTransaction(new Transaction.Builder().addMarker(pin).setAnimationDuration(250)
                .setListener(new TransactionRecorder(told)).build());
        assertEquals(List.of(pin), mapView.getUserMarkers());
        assertTrue(mapView.getAllMarkers().contains(pin));
        // Idling 300 ms outlasts the 250 ms animation, so both callbacks have arrived, with
        // complete logged before animationComplete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("complete", "animationComplete"), told);

        pin.setPosition(50, 60);
        // An UPDATE of the same pin moves it without adding a second user marker.
        mapView.commitTransaction(new Transaction.Builder().setType(Transaction.Type.UPDATE).addMarker(pin).build());
        assertEquals(1, mapView.getUserMarkers().size());
        // screenPoint followed by screenToMapOf is a round trip, so x comes back as 50 within
        // 0.01.
        assertEquals(50, screenToMapOf(screenPoint(pin))[0], 0.01);

        mapView.commitTransaction(new Transaction.Builder().setType(Transaction.Type.REMOVE).addMarker(pin).build());
        assertTrue(mapView.getUserMarkers().isEmpty());
        assertFalse(mapView.getAllMarkers().contains(pin));
    }

    /**
     * Inverse of screenPoint: applies the screen-to-map transform to the given array in place and
     * returns it.
     */
    private float[] screenToMapOf(float[] screen) {
        mapView.getCurrentScreenToMapTransform().mapPoints(screen);
        return screen;
    }

    @Test
    public void aHighlightGroupShowsPinsAndClustersTheOverlappingOnes() throws Exception {
        load(FLOOR1, "renderFinish");
        ArrayList<Marker> restroomsAndInfo = new ArrayList<>(List.of(
                markerOf("pm-rr-men-1"), markerOf("pm-rr-women-1"), markerOf("pm-info")));
        HighlightedMarkers group = new HighlightedMarkers.Builder(restroomsAndInfo).build();
        mapView.commitTransaction(new Transaction.Builder().setAnimationDuration(500).addMarker(group).build());
        // idle runs every task already posted, so the group's pins are in place before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The two restrooms, 20 map units apart, overlap on screen and are clustered; the help desk is not.
        for (Object item : group.getHighlightedMarkers()) {
            HighlightedMarkers.MarkerPair pair = (HighlightedMarkers.MarkerPair) item;
            assertEquals(0, pair.getMarker().getAlpha(), 0);
            assertNotNull(pair.getHighlightedMarker());
        }
        // The pairs keep the order of the builder's list, so index 2 is the help desk.
        Marker infoPin = ((HighlightedMarkers.MarkerPair) group.getHighlightedMarkers().get(2)).getHighlightedMarker();
        assertEquals(1, infoPin.getAlpha(), 0);
        assertEquals("pm-info", mapView.getAssociatedPlacemark(infoPin).getKey().getId());
        float[] point = screenPoint(markerOf("pm-rr-men-1"));
        // Ten pixels right of the men's restroom still falls on the cluster that covers both
        // restrooms.
        tapAt(mapView, point[0] + 10, point[1]);
        assertTrue(events.contains("select:cluster"));
        ClusteredMarker cluster = selected;
        // The cluster holds the two restrooms, and its first entry is the men's one.
        assertEquals(2, cluster.getClusteredMarkers().size());
        assertEquals("pm-rr-men-1",
                mapView.getAssociatedPlacemark(cluster.getClusteredMarkers().get(0)).getKey().getId());

        // Removing the group puts the original marker back at full alpha and the marker count back
        // to seven.
        mapView.commitTransaction(new Transaction.Builder().setType(Transaction.Type.REMOVE).addMarker(group).build());
        assertEquals(1, markerOf("pm-rr-men-1").getAlpha(), 0);
        assertEquals(7, mapView.getAllMarkers().size());
        // A set that holds none of the group's pins makes no cluster.
        Transaction update = (Transaction) group.applyClusterLog(activity, "{\"log\": [{\"collisionSets\": [{\"ids\": [-1]}]}]}").get(0);
        for (Marker marker : update.getMarkers()) {
            assertFalse(marker instanceof ClusteredMarker);
        }
    }

    @Test
    public void flatPlacemarkAndLocationMarkersDrawTheirBitmaps() throws Exception {
        Placemark info = mapViewPlacemark();
        FlatPlacemarkMarker flat = new FlatPlacemarkMarker.Builder(activity).setPlacemark(info).build();
        Bitmap bitmap = flat.getBitmap();
        int[] size = flat.getSize();
        // The bitmap is exactly as wide as the size the marker reports.
        assertEquals(size[0], bitmap.getWidth());
        // The backing is tinted with the placemark's colour.
        assertTrue(countPixels(bitmap, info.getColor()) > 50);

        LocationMarker dot = new LocationMarker(activity, LocationMarker.State.BLUETOOTH);
        Bitmap dotBitmap = dot.getBitmap();
        // The pixel just up and to the left of the centre is sampled for the fill colour.
        assertEquals(dot.colorForState(LocationMarker.State.BLUETOOTH),
                dotBitmap.getPixel(dotBitmap.getWidth() / 2 - 1, dotBitmap.getHeight() / 2 - 1));
        // A custom colour for OLD applies once the marker switches to that state.
        dot.setCustomColor(LocationMarker.State.OLD, Color.RED);
        dot.setState(activity, LocationMarker.State.OLD);
        // Another location marker has a fill of its own.
        new LocationMarker(activity, LocationMarker.State.GPS);
        // The bitmap is read after the GPS marker is built, so the red pixel shows that dot keeps
        // its own custom colour.
        Bitmap old = dot.getBitmap();
        assertEquals(Color.RED, old.getPixel(old.getWidth() / 2 - 1, old.getHeight() / 2 - 1));
    }

    /**
     * Loads floor1 first, because the help desk placemark is reached only through its marker.
     */
    private Placemark mapViewPlacemark() throws Exception {
        load(FLOOR1, "renderFinish");
        return mapView.getAssociatedPlacemark(markerOf("pm-info"));
    }

    /**
     * Visits every pixel and counts only exact matches with color.
     */
    private static int countPixels(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    /**
     * Looks only at direct children of the MapView and fails the test with a clear message when no
     * callout is present.
     */
    private MapCallout findCallout() {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i) instanceof MapCallout) {
                return (MapCallout) mapView.getChildAt(i);
            }
        }
        throw new AssertionError("no callout");
    }

    /**
     * Returns the first direct child that is a Button and fails the test when there is none.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) {
                return (Button) group.getChildAt(i);
            }
        }
        throw new AssertionError("no button");
    }

    /**
     * Clusters log as "cluster" and markers with no placemark as "?", so the strings in events
     * stay predictable.
     */
    private String nameOf(Marker marker) {
        if (marker instanceof ClusteredMarker) {
            return "cluster";
        }
        Placemark placemark = mapView.getAssociatedPlacemark(marker);
        return placemark == null ? "?" : placemark.getKey().getId();
    }

    /**
     * Appends one word for each transaction callback to the list it is given.
     */
    private static class TransactionRecorder implements Transaction.Listener {
        private final List<String> told;

        TransactionRecorder(List<String> told) {
            this.told = told;
        }

        @Override
        public void onTransactionAnimationComplete() {
            told.add("animationComplete");
        }

        @Override
        public void onTransactionCanceled() {
            told.add("canceled");
        }

        @Override
        public void onTransactionComplete() {
            told.add("complete");
        }

        @Override
        public void onTransactionFailed() {
            told.add("failed");
        }
    }

    /**
     * An inner class, so its callbacks can write to events, read selectionReplacement and
     * handleSelection, and set selected.
     */
    private class Recorder implements MapView.MapEventListener, MapView.MarkerEventListener,
            MapView.MapClickEventListener, MapView.DirectionsEventListener {
        @Override
        public void onMapLoadStart() {
            events.add("loadStart");
        }

        @Override
        public void onMapLoadFinish() {
            events.add("loadFinish");
        }

        @Override
        public void onPlacemarksLoadFinish() {
            events.add("placemarksFinish");
        }

        @Override
        public void onMapRenderFinish() {
            events.add("renderFinish");
        }

        @Override
        public void onMapLoadFail(Throwable error) {
            events.add("loadFail");
        }

        @Override
        public void onMapTransformChange(Matrix transform) {
        }

        @Override
        public void onLocationUpdated(MeridianLocation location) {
        }

        @Override
        public void onOrientationUpdated(MeridianOrientation orientation) {
        }

        @Override
        public Marker markerForPlacemark(Placemark placemark) {
            // Only the entrance gets a host-built pin; null for the others leaves the view to
            // build its own marker, such as a PlacemarkMarker.
            if (placemark.getKey().getId().equals("pm-entrance")) {
                events.add("marker:pm-entrance");
                return new SelectedPinMarker.Builder(activity).setPlacemark(placemark)
                        .setPosition(placemark.getX(), placemark.getY()).build();
            }
            return null;
        }

        @Override
        public Marker markerForSelectedMarker(Marker marker) {
            events.add("selectedMarkerFor:" + nameOf(marker));
            return selectionReplacement;
        }

        @Override
        public boolean onCalloutClick(Marker marker) {
            events.add("callout:" + nameOf(marker));
            return false;
        }

        @Override
        public boolean onMarkerDeselect(Marker marker) {
            events.add("deselect:" + nameOf(marker));
            return false;
        }

        /**
         * Its return value is handleSelection, and true keeps the callout hidden.
         */
        @Override
        public boolean onMarkerSelect(Marker marker) {
            if (marker instanceof ClusteredMarker) {
                selected = (ClusteredMarker) marker;
            }
            events.add("select:" + nameOf(marker));
            return handleSelection;
        }

        @Override
        public boolean onLocationButtonClick() {
            return false;
        }

        @Override
        public boolean onLongPress(float mapX, float mapY) {
            events.add("longPress");
            return false;
        }

        @Override
        public boolean onMapClick() {
            events.add("mapClick");
            return false;
        }

        @Override
        public boolean onOverviewButtonClick() {
            return false;
        }

        @Override
        public boolean onDirectionsClick(Marker marker) {
            events.add("directions:" + nameOf(marker));
            return false;
        }

        @Override
        public boolean onDirectionsClosed() {
            return false;
        }

        @Override
        public boolean onDirectionsError(Throwable error) {
            return false;
        }

        @Override
        public void onDirectionsReroute() {
        }

        @Override
        public boolean onDirectionsStart() {
            return false;
        }

        @Override
        public boolean onRouteStepIndexChange(int index) {
            return false;
        }

        @Override
        public void onUseAccessiblePathsChange() {
        }
    }
}
