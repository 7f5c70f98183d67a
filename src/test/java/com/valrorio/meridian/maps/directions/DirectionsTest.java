/*
 * Tests for Directions run against the test server: a request is built from an app key, source and
 * destination, and calculate reports to a listener. Events records the names of those callbacks in
 * order and keeps the last response or error, and tests wait on those fields. The tests cover
 * placemark and map-point sources, accessible routes, cancelling, 404 errors, the query parameters
 * sent, and builder validation.
 */
package com.valrorio.meridian.maps.directions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import replacement.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest {
    private static final EditorKey APP = new EditorKey("northcampus", null);
    private static final EditorKey FLOOR1 = EditorKey.forMap("floor1", APP);

    private ApiServer server;

    /** Records the callbacks in order. */
    private static class Events implements Directions.DirectionsRequestListener {
        /**
         * Callback names in arrival order.
         */
        final List<String> names = new ArrayList<>();
        /**
         * Set on completion; tests poll it until it is no longer null.
         */
        DirectionsResponse response;
        /**
         * Set on error; tests poll it until it is no longer null.
         */
        Throwable error;

        @Override
        public void onDirectionsRequestStart() {
            names.add("start");
        }

        @Override
        public void onDirectionsRequestComplete(DirectionsResponse response) {
            names.add("complete");
            this.response = response;
        }

        @Override
        public void onDirectionsRequestError(Throwable error) {
            names.add("error");
            this.error = error;
        }

        @Override
        public void onDirectionsRequestCanceled() {
            names.add("canceled");
        }

        /**
         * Reads only the first route and needs a non-null response.
         */
        List<String> instructions() {
            List<String> texts = new ArrayList<>();
            for (RouteStep step : response.getRoutes().get(0).getSteps()) {
                texts.add(step.getInstructions());
            }
            return texts;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The source is left unset so that each test supplies its own, and the builder test can leave
     * it out.
     */
    private static Directions.Builder to(String placemarkId, String mapId, Events events) {
        return new Directions.Builder().setAppKey(APP).setListener(events)
                .setDestination(DirectionsDestination.forPlacemarkKey(
                        EditorKey.forPlacemark(placemarkId, mapId, "northcampus")));
    }

    @Test
    public void placemarkToPlacemarkGivesTheServersRouteAndEnds() throws Exception {
        Events events = new Events();
        Directions directions = to("pm-reading", "floor2", events)
                .setSource(DirectionsSource.forPlacemarkKey(EditorKey.forPlacemark("pm-entrance", "floor1", "northcampus")))
                .build();
        directions.calculate();
        TestServer.await(() -> events.response != null);

        assertEquals(List.of("start", "complete"), events.names);
        assertEquals(List.of("Go Straight", "Turn Right", "Take the stairs to Level 2", "Go Straight", "Turn Left",
                "Arrive at Your Destination"), events.instructions());
        List<RouteStep> steps = events.response.getRoutes().get(0).getSteps();
        // The first step's updating distance is 34 within 0.01.
        assertEquals(34f, steps.get(0).getUpdatingDistance(), 0.01f);
        // The stairs step belongs to floor1, where it starts, while the arrival step is on floor2.
        assertEquals(FLOOR1, steps.get(2).getMapKey());
        assertEquals("DirectionsArrived", steps.get(5).getIcon());
        assertEquals(EditorKey.forMap("floor2", APP), steps.get(5).getMapKey());
        assertFalse(directions.isCalculating());
    }

    @Test
    public void pointToPlacemarkAccessibleRouteTakesTheElevator() throws Exception {
        Events walking = new Events();
        Events accessible = new Events();
        // One map-point source is shared by both requests, which run at the same time and are
        // awaited together.
        DirectionsSource point = DirectionsSource.forMapPoint(FLOOR1, new PointF(450, 110));
        to("pm-fountain-2", "floor2", walking).setSource(point).build().calculate();
        to("pm-fountain-2", "floor2", accessible).setSource(point).setTransportType(TransportType.ACCESSIBLE).build()
                .calculate();
        TestServer.await(() -> walking.response != null && accessible.response != null);

        assertTrue(walking.instructions().contains("Take the stairs to Level 2"));
        // The only difference between the two requests is TransportType.ACCESSIBLE, which trades
        // the stairs step for an elevator step.
        assertTrue(accessible.instructions().contains("Take the elevator to Level 2"));
        assertFalse(accessible.instructions().contains("Take the stairs to Level 2"));
    }

    @Test
    public void cancelEndsTheRequestWithoutAResult() throws Exception {
        Events events = new Events();
        Directions directions = to("pm-reading", "floor2", events)
                .setSource(DirectionsSource.forMapPoint(FLOOR1, new PointF(120, 80))).build();
        directions.calculate();
        // Cancelled right after calculate; isCalculating turns false at once, and a second cancel
        // adds no further callback.
        directions.cancel();
        assertFalse(directions.isCalculating());
        directions.cancel();
        // Half a second of wall time gives any late complete or error callback time to show up in
        // names.
        long end = System.currentTimeMillis() + 500;
        TestServer.await(() -> System.currentTimeMillis() > end);
        assertEquals(List.of("start", "canceled"), events.names);
    }

    @Test
    public void unknownDestinationOrUnreachableMapReachesOnDirectionsRequestError() throws Exception {
        Events unknown = new Events();
        Directions directions = to("pm-nowhere", "floor1", unknown)
                .setSource(DirectionsSource.forMapPoint(FLOOR1, new PointF(120, 80))).build();
        directions.calculate();
        Events unreachable = new Events();
        to("pm-lab", "annex1", unreachable).setSource(DirectionsSource.forMapPoint(FLOOR1, new PointF(120, 80)))
                .build().calculate();
        TestServer.await(() -> unknown.error != null && unreachable.error != null);

        assertEquals(List.of("start", "error"), unknown.names);
        // The error is a VolleyError carrying the server's 404.
        assertEquals(404, ((VolleyError) unknown.error).networkResponse.statusCode);
        assertEquals(404, ((VolleyError) unreachable.error).networkResponse.statusCode);
        assertFalse(directions.isCalculating());
    }

    @Test
    public void rerouteAndTransportTypeReachTheRequest() throws Exception {
        AtomicReference<Map<String, String>> sent = new AtomicReference<>();
        // Captures the query of any directions request under the seen/ path and answers with no
        // routes, which still counts as completion.
        server.route("/api/seen/apps/([^/]+)/directions", (s, exchange, path, query) -> {
            sent.set(query);
            return new JSONObject().put("routes", new JSONArray());
        });
        // Appending seen/ to the base URI sends requests to the handler registered above.
        Meridian.getShared().setAPIBaseUri(Uri.parse(server.getBaseUri() + "seen/"));
        Events events = new Events();
        to("pm-reading", "floor2", events).setSource(DirectionsSource.forMapPoint(FLOOR1, new PointF(120, 80)))
                .setTransportType(TransportType.ACCESSIBLE).setReroute(true).build().calculate();
        TestServer.await(() -> events.response != null);

        // Query values arrive as strings, so the boolean reroute is sent as "true".
        assertEquals("true", sent.get().get("reroute"));
        assertEquals("accessible", sent.get().get("transport_type"));
        assertEquals("floor1", sent.get().get("from_map"));
        assertEquals("pm-reading", sent.get().get("to_placemark"));
    }

    @Test
    public void builderRejectsMissingOrNullParts() {
        Events events = new Events();
        DirectionsSource source = DirectionsSource.forMapPoint(FLOOR1, new PointF(1, 2));
        try {
            // A null source is rejected at once by the setter, not at build time.
            new Directions.Builder().setSource(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Building without a source fails with this exact message.
            to("pm-reading", "floor2", events).build();
            fail();
        } catch (UnsupportedOperationException expected) {
            assertEquals("Must call Builder.setSource().", expected.getMessage());
        }
        try {
            // With no app key and no listener, build is rejected as well.
            new Directions.Builder().setSource(source).setDestination(DirectionsDestination.forMapPoint(FLOOR1,
                    new PointF(3, 4))).build();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}
