/*
 * Runs the search classes against the local API server with pages of two items. Search and
 * SearchRequest stream pages into a Pages collector. LocalSearch returns one response ranked
 * around a MeridianLocation. Several tests send a few requests and then wait once for all of them,
 * so the requests overlap. The error test checks that each failure reaches its own error callback.
 */
package com.valrorio.meridian.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.maps.mapSheet.Link;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.SearchRequest;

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
public class SearchTest {
    private static final EditorKey APP = new EditorKey("northcampus", null);
    /** What the search sheet adds to a query when it has no fresh location. */
    private static final String SHEET_FILTER = " AND ((kind:placemark  AND is_map_published=true AND NOT is_searchable=false"
            + " AND NOT type:exclusion_area) OR (kind:assetbeacon AND NOT is_control_tag:true) OR kind:beacontag)";

    private ApiServer server;

    /**
     * Implements both listener interfaces and sends both into the same fields, so one collector
     * serves Search (onSearch*) and SearchRequest (onResponse/onComplete).
     */
    private static class Pages implements Search.SearchListener, MeridianRequest.PageListener<SearchResponse> {
        final List<List<SearchResult>> pages = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        boolean complete;
        Throwable error;

        @Override
        public void onResponse(SearchResponse response) {
            // Delegates so that a page from either source is recorded the same way.
            onSearchResult(response);
        }

        @Override
        public void onSearchResult(SearchResponse response) {
            pages.add(response.getResults());
            // names collects result names across all pages in arrival order, which is the order
            // the rank assertions check.
            response.getResults().forEach(result -> names.add(result.getName()));
        }

        @Override
        public void onComplete() {
            complete = true;
        }

        @Override
        public void onSearchComplete() {
            complete = true;
        }

        @Override
        public void onSearchError(Throwable error) {
            this.error = error;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = TestServer.start().setPageSize(2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void searchHandsOverEachPageBestMatchFirst() throws Exception {
        Pages pages = new Pages();
        new Search.Builder().setApp(APP).setQuery("room").setListener(pages).build().start();
        TestServer.await(() -> pages.complete);

        // The four hits at two per page arrive as two pages, with the names in the server's rank
        // order.
        assertEquals(2, pages.pages.size());
        assertEquals(List.of("Reading Room", "Family Restroom", "Men's Restroom", "Women's Restroom"), pages.names);
    }

    @Test
    public void theSheetsQueriesKeepOnlyWhatTheyAskFor() throws Exception {
        Pages restrooms = new Pages();
        // With limit 0 every matching restroom comes back. The limit 1 request below returns only
        // the top hit.
        send("is_facility=true AND (type=restroom_women OR type=restroom_men OR type=restroom_family)" + SHEET_FILTER,
                0, restrooms);
        // the unsearchable exclusion area, the control tag and the placemark on an unpublished map drop out
        Pages carts = new Pages();
        send("(zone OR control OR lab OR cart)" + SHEET_FILTER, 0, carts);
        Pages limited = new Pages();
        send("room", 1, limited);
        Pages labels = new Pages();
        send("kind=beacontag", 50, labels);
        // All four requests are already in flight; one wait covers all of them before any
        // assertion.
        TestServer.await(() -> restrooms.complete && carts.complete && limited.complete && labels.complete);

        assertEquals(List.of("Family Restroom", "Men's Restroom", "Women's Restroom"), restrooms.names);
        assertEquals(List.of("Book Cart 1", "Book Cart 2", "Book Carts"), carts.names);
        List<Link.Kind> kinds = new ArrayList<>();
        // Maps each result to its Link kind, across pages in order.
        carts.pages.forEach(page -> page.forEach(result -> kinds.add(Link.forSearchResult(result).getKind())));
        assertEquals(List.of(Link.Kind.ASSETBEACON, Link.Kind.ASSETBEACON, Link.Kind.BEACONTAG), kinds);
        // The first result of the first page must expose its tag MAC through the Link.
        assertEquals("c4:7f:51:00:00:01", Link.forSearchResult(carts.pages.get(0).get(0)).getTagMac());
        assertEquals(List.of("Reading Room"), limited.names);
        assertEquals(List.of("AV Equipment", "Book Carts", "Loanable", "Mobility"), labels.names);
    }

    private static void send(String query, int limit, Pages pages) {
        // Errors are stored on the collector, so the error test can wait on pages.error.
        new SearchRequest.Builder().setAppKey(APP).setQuery(query).setLimit(limit).setListener(pages)
                .setErrorListener(error -> pages.error = error).build().sendRequest();
    }

    @Test
    public void localSearchRanksByDistanceOnTheLocationsMap() throws Exception {
        MeridianLocation location = new MeridianLocation();
        location.setMap(EditorKey.forMap("floor1", APP));
        // The user is on floor1 at (545, 210). Distances are measured from this point.
        location.setPoint(new PointF(545, 210));
        AtomicReference<LocalSearchResponse> found = new AtomicReference<>();
        new LocalSearch.Builder().setApp(APP).setQuery("restroom AND (kind:placemark AND NOT type:exclusion_area)")
                .setLimit(10).setLocation(location).setListener(new LocalSearch.LocalSearchListener() {
                    @Override
                    public void onSearchComplete(LocalSearchResponse response) {
                        found.set(response);
                    }

                    @Override
                    public void onSearchError(Throwable error) {
                    }
                }).build().start();
        TestServer.await(() -> found.get() != null);

        List<LocalSearchResult> results = found.get().getResults();
        assertEquals(3, results.size());
        assertEquals("pm-rr-women-1", results.get(0).getPlacemark().getKey().getId());
        // The nearest women's restroom comes first at 0.5, and the next one is at 2.5.
        assertEquals(0.5, results.get(0).getDistance(), 1e-6);
        assertEquals(2.5, results.get(1).getDistance(), 1e-6);
        assertEquals("pm-rr-family-2", results.get(2).getPlacemark().getKey().getId());
        // The third result has a distance of exactly 0 and still comes last, so a zero distance
        // does not move it up.
        assertEquals(0, results.get(2).getDistance(), 0);

        // a recent search keeps what the sheet needs to open the placemark again
        Link link = Link.fromAmenitiesPlacemark(results.get(0).getPlacemark(), results.get(0).getDistance(), "Library - Level 1");
        Link recent = Link.fromJSON(link.JSONSerialize(), APP);
        assertEquals(Link.Kind.PLACEMARK, recent.getKind());
        assertEquals("pm-rr-women-1", recent.getId());
        // The map key is rebuilt under APP, the key passed to fromJSON.
        assertEquals(EditorKey.forMap("floor1", APP), recent.getMapKey());
        assertEquals(Facility.Type.RESTROOM_WOMEN, recent.getFacilityType());
        assertTrue(recent.isFacility());
    }

    @Test
    public void anUnknownAppOrABadQueryIsAnError() throws Exception {
        Pages unknown = new Pages();
        new Search.Builder().setApp(new EditorKey("nowhere", null)).setQuery("room").setListener(unknown).build().start();
        Pages unbalanced = new Pages();
        // The unbalanced parenthesis makes this query invalid, so it must reach the error
        // listener.
        send("(room", 0, unbalanced);
        AtomicReference<Throwable> localError = new AtomicReference<>();
        new LocalSearch.Builder().setApp(new EditorKey("nowhere", null)).setQuery("room")
                .setListener(new LocalSearch.LocalSearchListener() {
                    @Override
                    public void onSearchComplete(LocalSearchResponse response) {
                    }

                    @Override
                    public void onSearchError(Throwable error) {
                        localError.set(error);
                    }
                }).build().start();
        // Waits until all three failures have been reported: the unknown app, the bad query and
        // the local search.
        TestServer.await(() -> unknown.error != null && unbalanced.error != null && localError.get() != null);

        // The unknown app delivered no page before its error.
        assertTrue(unknown.pages.isEmpty());
        assertNotNull(localError.get());
    }
}
