/*
 * Robolectric tests that host MapSheetFragment in a bare AppCompatActivity, backed by a local API
 * server, and drive its bottom sheets through link events, builder options and taps. setUp starts
 * the server and registers a created MeridianLocationService as the binder for its component.
 * `show` or a hand-made fragment transaction then puts a sheet in the container. `await` waits
 * until the fragment tagged MR_SHEET_TAG is of the wanted class and has a view. `texts`, `tapRow`
 * and `find` walk view trees to read visible text, tap list rows and locate controls. tearDown
 * destroys any activity before it stops the server.
 */
package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.R;
import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Facility;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocationService;
import com.valrorio.meridian.locationsharing.LocationSharing;
import com.valrorio.meridian.locationsharing.User;
import com.valrorio.meridian.maps.directions.DirectionsControl;
import com.valrorio.meridian.maps.mapSheet.AmenitiesBottomSheet;
import com.valrorio.meridian.maps.mapSheet.BottomSheetEvent;
import com.valrorio.meridian.maps.mapSheet.DirectionsSearchBottomSheet;
import com.valrorio.meridian.maps.mapSheet.FriendBottomSheet;
import com.valrorio.meridian.maps.mapSheet.FriendMarker;
import com.valrorio.meridian.maps.mapSheet.Link;
import com.valrorio.meridian.maps.mapSheet.LocationDotBottomSheet;
import com.valrorio.meridian.maps.mapSheet.OpenLinkEvent;
import com.valrorio.meridian.maps.mapSheet.SearchBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagLabelBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagListBottomSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import replacement.ApiServer;

/** The map sheet's directions, tag, amenity, location dot and friend sheets, hosted as an app hosts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapSheetDirectionsAndTagsTest {
    /**
     * App key that every map key here is built from through EditorKey.forMap, and that the tag
     * sheet and location sharing receive directly.
     */
    private static final EditorKey APP = new EditorKey("northcampus", null);

    /** A host app's activity: a Material theme and a container for the map sheet. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that AppCompat and the Material widgets
            // inflated later resolve their attributes from it.
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // An id distinct from the window's own content frame; `show`, the tag sheet test and
            // the friend test all find or add fragments under this same id.
            container.setId(android.R.id.content + 1);
            setContentView(container);
        }
    }

    private ApiServer server;
    private ActivityController<Host> controller;
    private Host host;
    private MapView mapView;

    @Before
    public void setUp() throws Exception {
        // Started once per test, so every test reads the same stub data.
        server = TestServer.start();
        MeridianLocationService service = Robolectric.buildService(MeridianLocationService.class).create().get();
        // Robolectric does not bind real services: this makes any bindService call for this
        // component receive the created service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MeridianLocationService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() {
        // The map sheet leaves the event bus as its host goes.
        if (controller != null) {
            // Only tests that built an activity have a controller, so the null check covers a test
            // that fails before show.
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Shows the map sheet for a map and waits for the map's markers and the first sheet. */
    private void show(MapSheetFragment.Builder builder, String map) throws InterruptedException {
        // setup() runs create, start and resume, so the container exists before the fragment
        // transaction.
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
        MapSheetFragment mapSheet = builder.setMapKey(EditorKey.forMap(map, APP)).build();
        // commitNow runs synchronously, which is why getMapView can be read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content + 1, mapSheet).commitNow();
        mapView = mapSheet.getMapView();
        // Ready means at least one marker is placed and some sheet is shown; the extra second lets
        // delayed posts such as sheet animations settle.
        TestServer.await(() -> mapView.getAllMarkers().size() > 0 && sheet() != null);
        idle(1000);
    }

    private Fragment sheet() {
        // Null until the map sheet has shown its first bottom sheet; each sheet replaces the
        // previous one under this tag.
        return host.getSupportFragmentManager().findFragmentByTag("MR_SHEET_TAG");
    }

    /** Waits for a sheet of this class with a view and idles a second more. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T await(Class<T> type) throws InterruptedException {
        // Both conditions are needed because a sheet can be registered under the tag before its
        // view is created; the unchecked cast below holds because isInstance was checked.
        TestServer.await(() -> type.isInstance(sheet()) && sheet().getView() != null);
        idle(1000);
        return (T) sheet();
    }

    private static void idle(long millis) {
        // On the paused main looper this moves the fake clock forward and runs every post that
        // falls due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The visible texts of a view tree, one a line. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Hidden or gone subtrees are skipped entirely, so only what a user could see is
        // collected.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                // Depth-first in child order, each text followed by a newline; a sheet with texts
                // "A" and "B" yields "A\nB\n", which is the form the location dot test asserts.
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** Taps the list row that shows this text. */
    private static void tapRow(RecyclerView list, String text) {
        // Only attached children are searched, that is rows currently laid out; a row scrolled off
        // screen fails with the visible texts in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + texts(list));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, the view itself first; returns the first match or null when the tree has
        // none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void directionsFromASheetAskForAStartAndShowTheRoute() throws Exception {
        show(new MapSheetFragment.Builder(), "floor1");
        // A link event without a link is ignored.
        OpenLinkEvent.link(null).post();
        // Posting the null link must leave no entry under the EventBus log tag.
        assertEquals(List.of(), ShadowLog.getLogsForTag("EventBus"));
        // A directions link to the placemark pm-info on floor1, which opens a start picker rather
        // than a route.
        OpenLinkEvent.link(Link.forDirectionsToPlacemark("Help Desk", "pm-info", EditorKey.forMap("floor1", APP))).post();
        DirectionsSearchBottomSheet start = await(DirectionsSearchBottomSheet.class);
        // The blue dot is not bought, so the user picks the start in a sheet on screen.
        assertTrue(start.getView().getGlobalVisibleRect(new Rect()));
        ((SearchView) start.getView().findViewById(R.id.fds_searchview)).setQuery("Entrance", false);
        // Gives the query time to be sent and its results bound before the wait on rows begins.
        idle(800);
        RecyclerView results = start.getView().findViewById(R.id.fds_list);
        TestServer.await(() -> results.getChildCount() > 0);
        tapRow(results, "Main Entrance");
        // Picking the start is what requests the route, so the route appearing is the signal that
        // directions finished.
        TestServer.await(() -> mapView.getRoute() != null);
        idle(1000);
        DirectionsControl steps = find(mapView, DirectionsControl.class);
        assertNotNull(steps);
        String first = mapView.getRoute().getSteps().get(0).getInstructions();
        // The route's first instruction must appear among the visible texts of the directions
        // control.
        assertTrue(first + " in\n" + texts(steps), texts(steps).contains(first));
    }

    @Test
    public void aTagSheetShowsLastHeardTickingAndItsLabels() throws Exception {
        // With a tag MAC and name set on the builder, the first sheet is that tag's sheet instead
        // of search.
        show(new MapSheetFragment.Builder().setTagMac("c4:7f:51:00:00:03").setTagName("Projector"), "floor1");
        TagBottomSheet tag = await(TagBottomSheet.class);
        TextView lastHeard = tag.getView().findViewById(R.id.fts_last_heard_value);
        TestServer.await(() -> lastHeard.getText().length() > 0);
        String before = lastHeard.getText().toString();
        // Two seconds of looper time must change the last-heard text, which shows that the sheet
        // keeps rewriting it on a timer.
        idle(2000);
        assertNotEquals(before, lastHeard.getText().toString());
        String shown = texts(tag.getView());
        assertTrue(shown, shown.contains("Projector") && shown.contains("AV Equipment") && shown.contains("Loanable"));
    }

    @Test
    public void aTagSheetStopsTickingAsItGoesAndShowsATagThatCannotBeLocated() throws Exception {
        // No map sheet here: the tag sheet is hosted alone so its own lifecycle can be stepped.
        controller = Robolectric.buildActivity(Host.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Its view goes while the tag is being located; the tick that then starts ends with the sheet.
        TagBottomSheet gone = TagBottomSheet.newInstance("Projector", "c4:7f:51:00:00:03", APP);
        fragments.beginTransaction().add(android.R.id.content + 1, gone).commitNow();
        // Detach destroys the view but keeps the fragment, the state the comment above describes.
        fragments.beginTransaction().detach(gone).commitNow();
        // Private fields read by name; the test depends on these two field names staying as they
        // are.
        Handler handler = ReflectionHelpers.getField(gone, "handler");
        Runnable tick = ReflectionHelpers.getField(gone, "refreshTask");
        // The refresh is queued only once locating has answered, so the test waits for it before
        // removing the sheet.
        TestServer.await(() -> handler.hasCallbacks(tick));
        fragments.beginTransaction().remove(gone).commitNow();
        // Removing the fragment must take the queued refresh off the handler.
        assertFalse(handler.hasCallbacks(tick));
        // The details come, then locating fails: the sheet shows the details and last heard.
        TagBottomSheet tag = TagBottomSheet.newInstance("Projector", "c4:7f:51:00:00:03", APP);
        fragments.beginTransaction().add(android.R.id.content + 1, tag).commitNow();
        // Requests made after this point go to a port on localhost where nothing listens, so the
        // locate call fails.
        Meridian.getShared().setAPIBaseUri(Uri.parse("http://127.0.0.1:1/api/"));
        TextView lastHeard = tag.getView().findViewById(R.id.fts_last_heard_value);
        TestServer.await(() -> lastHeard.getText().length() > 0);
        // The label text comes from the details, so it still appears even though locating failed.
        assertTrue(texts(tag.getView()), texts(tag.getView()).contains("AV Equipment"));
    }

    @Test
    public void theTagLabelListLeadsToTheTagsOfALabel() throws Exception {
        show(new MapSheetFragment.Builder(), "floor1");
        // Opens the list of all tag labels instead of a placemark.
        OpenLinkEvent.link(Link.forTagLabelList()).post();
        TagLabelBottomSheet labels = await(TagLabelBottomSheet.class);
        RecyclerView labelList = labels.getView().findViewById(R.id.ftl_list);
        TestServer.await(() -> labelList.getChildCount() > 0);
        assertTrue(texts(labelList), texts(labelList).contains("AV Equipment"));
        tapRow(labelList, "Book Carts");
        TagListBottomSheet tags = await(TagListBottomSheet.class);
        RecyclerView tagList = tags.getView().findViewById(R.id.ftg_list);
        // More than one row means both book carts are bound, not just the first.
        TestServer.await(() -> tagList.getChildCount() > 1);
        String shown = texts(tags.getView());
        assertTrue(shown, shown.contains("Book Carts") && shown.contains("Book Cart 1") && shown.contains("Book Cart 2"));
        // The list is filtered to the tapped label; Projector carries AV Equipment, as the tag
        // sheet test shows, so it must not appear.
        assertTrue(shown, !shown.contains("Projector"));
    }

    @Test
    public void amenitiesOfATypeAreHighlightedAndTheirClusterOpensTheAmenitiesSheet() throws Exception {
        show(new MapSheetFragment.Builder(), "floor1");
        // A link for the nearest amenities of the restroom type, grouped under "grouped.restroom".
        OpenLinkEvent.link(Link.forNearestAmenitiesByType("Restrooms", EditorKey.forMap("floor1", APP),
                Facility.Type.RESTROOM, "grouped.restroom")).post();
        idle(1000);
        // A tap beside the men's restroom, on the cluster of the two restrooms' pins.
        for (Marker marker : mapView.getAllMarkers()) {
            Placemark placemark = mapView.getAssociatedPlacemark(marker);
            if (placemark != null && placemark.getKey().getId().equals("pm-rr-men-1")) {
                // Marker positions are in map coordinates: inverting the screen-to-map transform
                // gives map-to-screen, and mapPoints rewrites the array in place. For example, a
                // scale of 2 maps (100, 50) to (200, 100), and the tap below lands at (210, 100).
                float[] point = marker.getPosition();
                Matrix mapToScreen = new Matrix();
                mapView.getCurrentScreenToMapTransform().invert(mapToScreen);
                mapToScreen.mapPoints(point);
                long now = SystemClock.uptimeMillis();
                // Down and up 50 ms apart at the same point form a tap that the map reads as
                // hitting the cluster, not one pin.
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0] + 10, point[1], 0));
                mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0] + 10, point[1], 0));
                idle(500);
            }
        }
        AmenitiesBottomSheet amenities = await(AmenitiesBottomSheet.class);
        String shown = texts(amenities.getView());
        assertTrue(shown, shown.contains("Men's Restroom") && shown.contains("Women's Restroom"));
    }

    @Test
    public void theLocationDotSheetShowsItsTitleAndDetail() throws Exception {
        show(new MapSheetFragment.Builder(), "floor1");
        BottomSheetEvent.showLocationDot("You are here", "Level 1, near the Help Desk").post();
        LocationDotBottomSheet dot = await(LocationDotBottomSheet.class);
        // Exact match: the title, then the detail, and no other visible text.
        assertEquals("You are here\nLevel 1, near the Help Desk\n", texts(dot.getView()));
    }

    @Test
    public void aFriendSheetShowsTheFriendSharingWithDirections() throws Exception {
        // Sharing must be set up with a current user and posting started before the map sheet is
        // built, so that friends are known when it loads.
        LocationSharing.initialize(APP);
        LocationSharing.shared().setCurrentUser(new User("u-ana", "ana-token"));
        LocationSharing.shared().startPostingLocationUpdates(RuntimeEnvironment.getApplication());
        // Shows friends and opens the sheet for friend u-ben on floor2.
        show(new MapSheetFragment.Builder().showFriends(true).setFriend("u-ben"), "floor2");
        FriendBottomSheet friend = await(FriendBottomSheet.class);
        // The friend's name, the map where the friend shares, and a directions button.
        TestServer.await(() -> texts(friend.getView()).contains("Library - Level 2"));
        assertEquals("Ben Okafor\nSharing location on Library - Level 2\nDirections\n", texts(friend.getView()));
        boolean onMap = false;
        for (Marker marker : mapView.getAllMarkers()) {
            // Accumulates over every marker, so any one friend marker for u-ben is enough.
            onMap |= marker instanceof FriendMarker && ((FriendMarker) marker).getFriend().getKey().equals("u-ben");
        }
        assertTrue(onMap);
        // The directions button leads to the same start-picking sheet as a directions link.
        friend.getView().findViewById(R.id.ffr_directions_button).performClick();
        await(DirectionsSearchBottomSheet.class);
        // An update without a list clears the friends' markers.
        ((MapSheetFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content + 1)).onFriendsUpdated(null);
        // Clearing with null must not log anything under EventBus.
        assertEquals(List.of(), ShadowLog.getLogsForTag("EventBus"));
    }
}
