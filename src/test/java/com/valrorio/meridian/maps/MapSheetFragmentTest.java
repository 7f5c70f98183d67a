/*
 * Robolectric tests that launch the example activity with the stub server's base URI, app id and
 * map id as extras, then drive the MapSheetFragment it hosts. They cover search and recents,
 * marker taps, a map that fails to load, call permission events and Builder validation. `open`
 * starts an ApiServer over stubs/data, binds a created location service and takes the first
 * fragment as the map sheet. `await` pumps the main looper in small steps until a condition holds.
 * `texts` and `collect` read the visible non-empty texts of the window, and `click` climbs from a
 * matched text to the nearest view with a click listener.
 */
package com.valrorio.meridian.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;


import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.example.ExampleActivity;
import com.valrorio.meridian.location.MeridianLocationService;
import com.valrorio.meridian.maps.mapSheet.CallPermissionEvent;
import com.valrorio.meridian.maps.mapSheet.PlacemarkBottomSheet;
import com.valrorio.meridian.maps.mapSheet.SearchBottomSheet;
import com.valrorio.meridian.maps.mapSheet.TagBottomSheet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.ApiServer;

/** The map sheet screen as a host app shows it (the example's activity), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapSheetFragmentTest {
    /**
     * App key whose id goes to the example activity and which clearSearchRecents receives.
     */
    private static final EditorKey APP = new EditorKey("northcampus", null);

    private ApiServer server;
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;
    private MapSheetFragment mapSheet;

    /** The example hosting MapSheetFragment for {@code map}, once its map has loaded or failed. */
    private void open(String map) throws Exception {
        // Each test that opens a map starts its own server, which is why tearDown checks for null:
        // the builder test never opens one.
        server = new ApiServer(new File("stubs/data"), 0);
        server.start();
        MeridianLocationService service = Robolectric.buildService(MeridianLocationService.class).create().get();
        // Robolectric does not bind real services: this makes any bindService call for this
        // component receive the created service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MeridianLocationService.class),
                service.onBind(null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_API, server.getBaseUri())
                .putExtra(ExampleActivity.EXTRA_APP, APP.getId())
                .putExtra(ExampleActivity.EXTRA_MAP, map);
        controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        activity = controller.get();
        // Relies on the map sheet being the first fragment the example's manager holds.
        mapSheet = (MapSheetFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private void openFloor1() throws Exception {
        open("floor1");
        // Ready when the search sheet is shown, the map has been laid out with a width, and the
        // "AED" category is visible.
        await(() -> sheet() instanceof SearchBottomSheet && mapSheet.getMapView().getWidth() > 0
                && texts().contains("AED"));
    }

    /** Runs main-looper work, frames and delayed posts included, until {@code done} holds (ten seconds at most). */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline, since the looper's clock is fake and advanced by this loop.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs 20 ms of looper time, then sleeps 10 ms of real time so that server
            // responses on other threads can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The sheets leave the event bus as the host's screen goes.
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    private androidx.fragment.app.Fragment sheet() {
        // The map sheet shows its current bottom sheet under this tag.
        return activity.getSupportFragmentManager().findFragmentByTag("MR_SHEET_TAG");
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts, null);
        return texts;
    }

    private static View collect(View view, List<String> texts, String wanted) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Empty texts are left out, so blank labels do not shift the list positions the tests
        // slice.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            // With a wanted text, the walk stops at the first match and the list is partial; with
            // null, equals never matches, so the whole tree is collected.
            if (((TextView) view).getText().toString().equals(wanted)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = collect(((ViewGroup) view).getChildAt(i), texts, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row (or cell) that shows {@code text}, as a finger would. */
    private void click(String text) {
        View view = collect(activity.getWindow().getDecorView(), new ArrayList<>(), text);
        assertTrue(text + " not shown in " + texts(), view != null);
        // Climbs from the label to the row or cell that owns the click listener, or stays on the
        // label if it has one itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Half a second of looper time for the sheet change the click causes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Types {@code query} into the search field and waits for the result {@code expected}. */
    private void type(String query, String expected) throws Exception {
        SearchView searchView = activity.findViewById(com.valrorio.meridian.R.id.mr_searchview);
        // Not submitted: the results must come from typing alone.
        searchView.setQuery(query, false);
        await(() -> texts().contains(expected));
    }

    /** A tap on the empty map brings the search sheet back. */
    private void reopenSearch() throws Exception {
        // Calls the map's click handler directly rather than sending touches.
        mapSheet.getMapView().onMapClick();
        await(() -> sheet() instanceof SearchBottomSheet && texts().contains("AED"));
    }

    private void tapMarkerOf(String placemarkId) {
        MapView mapView = mapSheet.getMapView();
        Marker target = null;
        // If several markers carry the placemark, the last one wins; the id must have a marker.
        for (Marker marker : mapView.getAllMarkers()) {
            if (mapView.getAssociatedPlacemark(marker) != null
                    && placemarkId.equals(mapView.getAssociatedPlacemark(marker).getKey().getId())) {
                target = marker;
            }
        }
        // Same map-to-screen conversion as a finger tap needs: the inverted transform maps the
        // marker's map point to screen pixels in place.
        float[] point = target.getPosition();
        Matrix mapToScreen = new Matrix();
        mapView.getCurrentScreenToMapTransform().invert(mapToScreen);
        mapToScreen.mapPoints(point);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theSearchSheetSearchesAsOneTypesAndOpensAResult() throws Exception {
        openFloor1();
        // Before any typing, the search sheet lists these categories.
        assertTrue(texts().containsAll(List.of("AED", "Elevator", "Information", "Restrooms", "Water Fountain")));
        type("projector", "Projector");
        click("Projector");
        await(() -> sheet() instanceof TagBottomSheet);
        reopenSearch();
        type("help", "Help Desk");
        click("Help Desk");
        await(() -> sheet() instanceof PlacemarkBottomSheet);
        // Back on the search sheet, the results opened are the recent ones.
        reopenSearch();
        List<String> texts = texts();
        // The slice runs from the Recent header through Projector inclusive, so both ends are
        // compared; Help Desk, opened last, comes first.
        assertEquals(List.of("Recent", "Help Desk", "Library - Level 1", "Projector"),
                texts.subList(texts.indexOf("Recent"), texts.indexOf("Projector") + 1));
    }

    @Test
    public void aPlacemarkMarkerTapShowsItsDetails() throws Exception {
        openFloor1();
        tapMarkerOf("pm-info");
        await(() -> sheet() instanceof PlacemarkBottomSheet);
        ImageView image = activity.findViewById(com.valrorio.meridian.R.id.fps_fullscreen_image);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        // The placeholder image served by the server replacement: one grey-blue fill.
        assertEquals(0xFF90A4AE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
        WebView description = activity.findViewById(com.valrorio.meridian.R.id.fps_description);
        // The description is loaded as HTML data, and the shadow records the last load so its
        // markup can be compared.
        assertEquals("<p>Questions, lost and found, visitor badges.</p>", shadowOf(description).getLastLoadDataWithBaseURL().data);
        List<String> texts = texts();
        // The eight texts that follow the title in order: directions, then email, phone and
        // website, each as an action and its value.
        assertEquals(List.of("Help Desk", "Directions", "Send email", "help@northcampus.example", "Call", "+1 555 0100",
                "Visit website", "https://northcampus.example/help"),
                texts.subList(texts.indexOf("Help Desk"), texts.indexOf("Help Desk") + 8));
    }

    @Test
    public void aMapThatFailsToLoadOffersReload() throws Exception {
        // floor9 is a map the stub data cannot serve, so loading ends in the error dialog.
        open("floor9");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        // The positive button is reload.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reload loads the same map again, which fails again.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        // After the reload the map key is still floor9, not some other map.
        assertEquals("floor9", mapSheet.getMapView().getMapKey().getId());
    }

    @Test
    public void aCallPermissionRequestShowsTheDeniedDialogUnlessTheHostHandlesIt() throws Exception {
        openFloor1();
        // With no listener set, the sheet itself shows the denied dialog.
        new CallPermissionEvent().post();
        // idle runs only the work already due, with no clock advance.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission denied", shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        final int[] asked = {0};
        mapSheet.setMapSheetEventListener(new MapSheetFragment.MapSheetEventListener() {
            @Override
            public void onSheetLoaded() {
            }

            @Override
            public boolean onCallPermissionRequested() {
                asked[0]++;
                // Returning true reports the request as handled, which keeps the sheet's dialog
                // from appearing.
                return true;
            }
        });
        new CallPermissionEvent().post();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is asked exactly once per event.
        assertEquals(1, asked[0]);
        // No new dialog: the latest is still the one dismissed above.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void clearingRecentsEmptiesTheRecentList() throws Exception {
        openFloor1();
        type("help", "Help Desk");
        click("Help Desk");
        await(() -> sheet() instanceof PlacemarkBottomSheet);
        // Cleared for the app key through a static call, while the placemark sheet is still
        // showing.
        MapSheetFragment.clearSearchRecents(APP, activity);
        reopenSearch();
        assertTrue(texts().contains("AED"));
        // With no recents left, the whole "Recent" section is absent, not shown empty.
        assertFalse(texts().contains("Recent"));
    }

    @Test
    public void theBuilderNeedsAKeyAndADestinationForASource() {
        // A builder with no key fails with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new MapSheetFragment.Builder().build());
        // An app key and a directions source without a destination fail with
        // IllegalArgumentException instead.
        assertThrows(IllegalArgumentException.class, () -> new MapSheetFragment.Builder().setAppKey(APP)
                .setSource(DirectionsSource.forPlacemarkKey(new EditorKey("pm-info", EditorKey.forMap("floor1", APP))))
                .build());
    }
}
