/*
 * Runs ExampleActivity under Robolectric against an ApiServer that reads stubs/data, with the
 * location service bound by hand, and waits until the map has markers, has been laid out, and a
 * second fragment has joined the map sheet. It then prints the map key, each marker and every
 * visible text, and renders the window into a 480×800 PNG. The server is stopped in the finally
 * block on every path. The test passes only when the printed dump contains "Help Desk".
 */
package com.valrorio.meridian.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.location.MeridianLocationService;
import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.MapSheetFragment;
import com.valrorio.meridian.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import com.valrorio.meridian.TestServer;

import replacement.ApiServer;

/**
 * Starts the example under Robolectric with the server replacement in this process, prints what the
 * screen shows and saves it as a PNG (-Dexample.png, target/example.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleScreenTest {
    @Test
    public void showsTheMapScreen() throws Exception {
        // The path is relative to the working directory the test runs in.
        ApiServer server = new ApiServer(new File("stubs/data"), 0);
        server.start();
        try {
            // Robolectric starts no service by itself: the positioning service is bound as on a device.
            MeridianLocationService service = Robolectric.buildService(MeridianLocationService.class).create().get();
            // From here on, a bindService call for MeridianLocationService's component gets this
            // instance's binder, so the SDK talks to the service created above.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), MeridianLocationService.class),
                    service.onBind(null));
            // The app and map ids come from the system properties example.app and example.map,
            // with defaults northcampus and floor1, so another stub map can be shown without
            // editing the test.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                    .putExtra(ExampleActivity.EXTRA_API, server.getBaseUri())
                    .putExtra(ExampleActivity.EXTRA_APP, System.getProperty("example.app", "northcampus"))
                    .putExtra(ExampleActivity.EXTRA_MAP, System.getProperty("example.map", "floor1"));
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent);
            // setup() runs the activity through create, start and resume, so onCreate has already
            // added the map sheet when this returns.
            ExampleActivity activity = controller.setup().get();
            // Index 0 is the map sheet because ExampleActivity adds it first; the search sheet
            // counted in the wait below comes after it.
            MapSheetFragment mapSheet = (MapSheetFragment) activity.getSupportFragmentManager().getFragments().get(0);
            MapView mapView = mapSheet.getMapView();
            // The map is loaded and the search sheet shows its facilities.
            TestServer.await(() -> mapView.getAllMarkers().size() > 0 && mapView.getWidth() > 0
                    && activity.getSupportFragmentManager().getFragments().size() > 1);
            // Runs the main looper's posted work over two seconds of simulated time, so delayed
            // tasks and animations settle before the dump and the drawing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            // EditorKey.toString joins ids root first, so the default run prints "Map
            // northcampus/floor1".
            StringBuilder screen = new StringBuilder("Map ").append(mapView.getMapKey()).append('\n');
            for (Marker marker : mapView.getAllMarkers()) {
                // A marker with no associated placemark is listed under its own name.
                Placemark placemark = mapView.getAssociatedPlacemark(marker);
                float[] at = marker.getPosition();
                // %-22s left-aligns the name in 22 columns, and %4.0f rounds each coordinate to a
                // whole number in 4 columns, e.g. 12.6 prints as "  13".
                screen.append(String.format("  marker %-22s at %4.0f, %4.0f%n",
                        placemark != null ? placemark.getName() : marker.getName(), at[0], at[1]));
            }
            appendTexts(activity.getWindow().getDecorView(), screen);
            System.out.print(screen);

            // Measuring and laying out at exactly 480×800 makes the view tree match the bitmap's
            // size, whatever display size Robolectric uses.
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file's directory has to exist already, or FileOutputStream throws.
            File png = new File(System.getProperty("example.png", "target/example.png"));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            assertTrue(screen.toString().contains("Help Desk"));
        } finally {
            server.stop();
        }
    }

    /** Every text shown, in the order of the view tree. */
    private static void appendTexts(View view, StringBuilder screen) {
        // An invisible or gone view is skipped together with its whole subtree, so a visible child
        // of a hidden parent is not listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels and fields add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("  text   ").append(((TextView) view).getText()).append('\n');
        }
        // Children are visited depth first, in child index order, which gives the tree's preorder.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendTexts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
