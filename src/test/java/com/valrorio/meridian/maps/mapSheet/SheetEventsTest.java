/*
 * Checks the map sheet's event objects in three ways: delivery through the default EventBus to a
 * subscriber, the fields each BottomSheetEvent factory fills or leaves empty, and two sheet
 * fragments hosted in a Robolectric activity that talks to the local API server. The first test
 * registers a subscriber only around its posts. The third starts the server and the activity first
 * and tears both down in a finally block, so a failed assertion cannot leave them running for
 * later tests.
 */
package com.valrorio.meridian.maps.mapSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.R;
import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.maps.MapSheetDirectionsAndTagsTest;
import com.valrorio.meridian.maps.SearchEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import replacement.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SheetEventsTest {
    /** Subscribes as the map sheet does. */
    public static class Host {
        final List<Object> events = new ArrayList<>();

        /**
         * MAIN mode delivers inside post() when posting happens on the main thread, as it does in
         * this test, so the list is already filled when post returns.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onOpenLinkEvent(OpenLinkEvent event) {
            events.add(event);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onBottomSheetStateEvent(BottomSheetStateEvent event) {
            events.add(event.state());
        }
    }

    @Test
    public void anEventPostedByASheetReachesTheSubscriber() {
        Host host = new Host();
        // The host is registered before posting and unregistered in finally, so a failing post
        // does not leave it subscribed to the default bus that other tests share.
        EventBus.getDefault().register(host);
        try {
            BottomSheetStateEvent.setState(7).post();
            OpenLinkEvent.link(Link.forTagLabelList()).fromSearch().post();
        } finally {
            EventBus.getDefault().unregister(host);
        }
        // The state event was posted first, so its boxed value 7 sits at index 0 and the link
        // event at index 1.
        assertEquals(7, host.events.get(0));
        assertEquals(Link.Kind.BEACONTAG_LIST, ((OpenLinkEvent) host.events.get(1)).getLink().getKind());
    }

    @Test
    public void onlyTheShowEventsThatCarrySomethingSwapTheSheet() throws Exception {
        // None of these four movement events carries a payload; only the factories further down
        // attach a key, a MAC or links.
        BottomSheetEvent[] moves = {BottomSheetEvent.show(), BottomSheetEvent.hide(), BottomSheetEvent.showFull(false),
                BottomSheetEvent.showPartial(true)};
        // These are the expected targetState values for moves, matched by index and compared as
        // raw ints.
        int[] states = {4, 5, 3, 4};
        for (int i = 0; i < moves.length; i++) {
            assertEquals(states[i], moves[i].targetState());
            assertNull(moves[i].key());
            assertNull(moves[i].mac());
            assertNull(moves[i].friend());
            assertNull(moves[i].getLinks());
            // Title and detail must be empty strings rather than null, because calling isEmpty on
            // null would throw.
            assertTrue(moves[i].title().isEmpty() && moves[i].detail().isEmpty());
        }
        // The placemark is parsed with the app key so that its key belongs to northcampus.
        Placemark placemark = Placemark.fromJSON(new JSONObject("{\"id\": \"pm-info\", \"map\": \"floor1\", \"name\": \"Help Desk\"}"),
                new EditorKey("northcampus", null));
        // assertSame requires the event to hold the placemark's own key object, not an equal copy.
        assertSame(placemark.getKey(), BottomSheetEvent.showPlacemark("Help Desk", placemark).key());
        assertEquals("c4:7f:51:00:00:03", BottomSheetEvent.showTag("Projector", "c4:7f:51:00:00:03").mac());
        // With the null arguments the links come back as an empty list, not null.
        assertTrue(BottomSheetEvent.showAmenities("AED", null, true, null).getLinks().isEmpty());
    }

    @Test
    public void sheetsWithoutAPlacemarkAMapOrItsInfoStillWork() throws Exception {
        ApiServer server = TestServer.start();
        // setup() takes the host activity through its whole start-up, so its fragment manager can
        // commit at once.
        ActivityController<MapSheetDirectionsAndTagsTest.Host> controller =
                Robolectric.buildActivity(MapSheetDirectionsAndTagsTest.Host.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        EditorKey app = new EditorKey("northcampus", null);
        EditorKey floor1 = EditorKey.forMap("floor1", app);
        try {
            // A placemark sheet still waiting for its placemark spins its loader.
            PlacemarkBottomSheet waiting = PlacemarkBottomSheet.newInstance("", new EditorKey("pm-info", floor1), null);
            // commitNow attaches the fragment synchronously, so getView() on the next line is not
            // null.
            fragments.beginTransaction().add(android.R.id.content + 1, waiting).commitNow();
            assertEquals(View.VISIBLE, waiting.getView().findViewById(R.id.fps_loader).getVisibility());
            // A search sheet without a map searches its app, here on a map it has no map info of.
            SearchBottomSheet search = SearchBottomSheet.newInstance(EditorKey.forMap("", app), new ArrayList<>(), new HashMap<>(), null);
            fragments.beginTransaction().replace(android.R.id.content + 1, search).commitNow();
            // The map change is posted before the query, so the search runs with floor1 as its
            // map.
            MapChangedEvent.mapKey(floor1).post();
            SearchEvent.forQuery("help").post();
            // Waits until a result row with a link title has been bound, that is, until the
            // server's answer has arrived.
            TestServer.await(() -> search.getView().findViewById(R.id.fs_li_link_title) != null);
            // The show-on-floor shortcut keeps the hits of its type on the map, and no tag label.
            Placemark help = Placemark.fromJSON(new JSONObject("{\"id\": \"pm-info\", \"map\": \"floor1\", \"type\": \"information\"}"), app);
            // Three links are posted: a show-on-floor shortcut for the placemark type, a single
            // tag label, and the amenity placemark itself.
            SearchBottomSheet.SearchResultsEvent.ofResults(new ArrayList<>(List.of(Link.forPlacemarkTypeOnMap("Information", "Information",
                    floor1, help, "", null), Link.forSingleLabelList("Loanable", "lbl-loan"), Link.fromAmenitiesPlacemark(help, 0, null))), "help").post();
            RecyclerView list = search.getView().findViewById(R.id.fs_list);
            // The click happens only after all three rows are laid out, so child 0 is the
            // shortcut.
            TestServer.await(() -> list.getChildCount() == 3);
            list.getChildAt(0).performClick();
            // After the click only one item remains in the adapter.
            assertEquals(1, list.getAdapter().getItemCount());
        } finally {
            // The activity is destroyed before the server stops, so nothing in the sheets can
            // still be calling it.
            controller.pause().stop().destroy();
            server.stop();
        }
    }
}
