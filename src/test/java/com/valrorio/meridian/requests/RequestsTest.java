/*
 * Sends the paged API requests to the local server with pages of two items. Each request's
 * listener must get every page through onResponse and then a single onComplete, and any failure
 * must reach the error listener. Pages gathers the pages and the completion flag. Each test blocks
 * in TestServer.await until that flag or an error is set, and only then asserts.
 */
package com.valrorio.meridian.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.MapInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import replacement.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    private static final EditorKey APP = new EditorKey("northcampus", null);

    private ApiServer server;

    /** Collects every page, then the completion. */
    private static class Pages<T> implements MeridianRequest.PageListener<List<T>> {
        final List<List<T>> pages = new ArrayList<>();
        boolean complete;

        @Override
        public void onResponse(List<T> response) {
            pages.add(response);
        }

        @Override
        public void onComplete() {
            complete = true;
        }

        /**
         * Flattens the pages in arrival order, so an index into the result is the item's position
         * across the whole answer.
         */
        List<T> all() {
            List<T> all = new ArrayList<>();
            pages.forEach(all::addAll);
            return all;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Two items per page makes the page counts predictable from the totals asserted below.
        server = TestServer.start().setPageSize(2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void allMapsInfoDeliversEveryPageThenCompletes() throws Exception {
        Pages<MapInfo> maps = new Pages<>();
        new AllMapsInfoRequest.Builder().setAppKey(APP).setListener(maps).build().sendRequest();
        TestServer.await(() -> maps.complete);

        // Three maps at two per page arrive as one page of 2 and one page of 1.
        assertEquals(2, maps.pages.size());
        List<MapInfo> all = maps.all();
        assertEquals(3, all.size());
        assertEquals(EditorKey.forMap("floor1", APP), all.get(0).getKey());
        assertEquals("Library", all.get(1).getGroupName());
        assertFalse(all.get(2).isPublished());
    }

    @Test
    public void placemarksFilteredToFacilitiesKeepTheirMapsAndTypes() throws Exception {
        Pages<Placemark> placemarks = new Pages<>();
        new PlacemarksRequest.Builder().setAppKey(APP).setFilterFacilities().setListener(placemarks).build()
                .sendRequest();
        TestServer.await(() -> placemarks.complete);

        List<Placemark> all = placemarks.all();
        // Ten facility placemarks at two per page give exactly 5 pages.
        assertEquals(10, all.size());
        assertEquals(5, placemarks.pages.size());
        for (Placemark p : all) {
            // The facilities filter must leave out every placemark of type "generic".
            assertFalse(p.getType().equals("generic"));
        }
        Placemark restroom = all.get(1);
        // The key is built from placemark id, map id and app id, so it also checks that the map
        // survived parsing.
        assertEquals(EditorKey.forPlacemark("pm-rr-men-1", "floor1", "northcampus"), restroom.getKey());
        // The facility type and its category are derived from the placemark's type.
        Facility facility = Facility.fromPlacemark(restroom);
        assertEquals(Facility.Type.RESTROOM_MEN, facility.getType());
        assertEquals("Restrooms", facility.getCategory());
        // The placemark at index 3 refers to floor2 through its related map key.
        assertEquals(EditorKey.forMap("floor2", APP), all.get(3).getRelatedMapKey());
    }

    @Test
    public void unknownAppOrStoppedServerReachesTheErrorListener() throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        Pages<MapInfo> maps = new Pages<>();
        new AllMapsInfoRequest.Builder().setAppKey(new EditorKey("nowhere", null)).setListener(maps)
                .setErrorListener(error::set).build().sendRequest();
        TestServer.await(() -> error.get() != null);
        // The unknown app gets an HTTP 404, which is read from the VolleyError's network response.
        assertEquals(404, ((VolleyError) error.get()).networkResponse.statusCode);
        // Nothing was delivered as a page before the error.
        assertTrue(maps.pages.isEmpty());

        // With the server stopped the request cannot connect, so there is no response and only a
        // non-null error is asserted.
        server.stop();
        AtomicReference<Throwable> down = new AtomicReference<>();
        new PlacemarksRequest.Builder().setAppKey(APP).setListener(new Pages<>()).setErrorListener(down::set)
                .build().sendRequest();
        TestServer.await(() -> down.get() != null);
        assertNotNull(down.get());
    }
}
