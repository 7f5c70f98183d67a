/*
 * Runs location requests and the location manager against the real MeridianLocationService, bound
 * in-process through the application shadow, with Bluetooth on and the replacement API server
 * serving the app's data. Sightings go through BeaconAds only once the service has registered a
 * scan callback and saved its ClientLocationData file. Request results and errors share one list
 * in arrival order, so each test checks both what arrived and that nothing else followed. In the
 * served data, major 100 beacons place the device on floor1 and major 200 beacons on floor2.
 */
package com.valrorio.meridian.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;

import com.valrorio.meridian.BeaconAds;
import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private static final EditorKey APP = new EditorKey("northcampus", null);

    /**
     * Holds MeridianLocation results and ErrorType values together, in arrival order.
     */
    private final List<Object> results = new ArrayList<>();
    private final LocationRequest.LocationRequestListener requestListener = new LocationRequest.LocationRequestListener() {
        @Override
        public void onResult(MeridianLocation result) {
            results.add(result);
        }

        @Override
        public void onError(LocationRequest.ErrorType errorType) {
            results.add(errorType);
        }
    };
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Binding to MeridianLocationService hands out this created service's binder, so the SDK's
        // bind call reaches a live service.
        MeridianLocationService service = Robolectric.buildService(MeridianLocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MeridianLocationService.class), service.onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sees a beacon once the service scans and has the app's beacons. */
    private void see(int major, int minor, int rssi) throws Exception {
        // With no callback the advertisement would reach nothing, and before the file is saved the
        // service does not yet have the app's beacons.
        TestServer.await(() -> !BeaconAds.scanner().getScanCallbacks().isEmpty()
                && ClientLocationData.file(app).exists());
        BeaconAds.see("C0:FF:EE:00:00:01", major, minor, rssi);
    }

    @Test
    public void requestGivesTheFixOfASeenBeacon() throws Exception {
        LocationRequest request = LocationRequest.requestCurrentLocation(app, APP, requestListener);
        see(100, 2, -60);
        MeridianLocation fix = (MeridianLocation) results.get(0);
        assertEquals(EditorKey.forMap("floor1", APP), fix.getMapKey());
        assertEquals(new PointF(900, 340), fix.getPoint());
        assertFalse(request.isRunning());
        // Ten more seconds of looper time would fire any pending timeout; a count that stays at
        // one shows a finished request reports nothing further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, results.size());
    }

    @Test
    public void requestTimesOutWithoutASighting() {
        LocationRequest.requestCurrentLocation(app, APP, requestListener);
        // Advancing exactly DEFAULT_TIME_OUT with no sighting fires the timeout, and it is the
        // only entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LocationRequest.DEFAULT_TIME_OUT));
        assertEquals(List.of(LocationRequest.ErrorType.TIME_OUT), results);
    }

    @Test
    public void requestAsksForBluetoothWhenItIsOff() {
        // Bluetooth is turned off here after setUp turned it on, so the request reports
        // BLUETOOTH_REQUEST.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LocationRequest.requestCurrentLocation(app, APP, requestListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(LocationRequest.ErrorType.BLUETOOTH_REQUEST), results);
    }

    @Test
    public void cancelEndsTheRequest() throws Exception {
        LocationRequest request = LocationRequest.requestCurrentLocation(app, APP, requestListener);
        see(100, 7, -60);
        // The 100:7 sighting adds nothing before the cancel; after it, neither the 100:1 sighting
        // nor ten seconds of looper time adds anything beyond CANCELED.
        request.cancel();
        BeaconAds.see("C0:FF:EE:00:00:01", 100, 1, -60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(LocationRequest.ErrorType.CANCELED), results);
    }

    @Test(expected = IllegalArgumentException.class)
    public void requestRejectsAChildKey() {
        // Requests take only an app-level key; a map key under the app is rejected at once.
        LocationRequest.requestCurrentLocation(app, EditorKey.forMap("floor1", APP), requestListener);
    }

    @Test
    public void managerDeliversSmoothedUpdatesAndKeepsTheLast() throws Exception {
        List<MeridianLocation> updates = new ArrayList<>();
        MeridianLocationManager manager = new MeridianLocationManager(app, EditorKey.forMap("floor1", APP), listener(updates));
        assertTrue(manager.startListeningForLocation());
        see(100, 1, -70);
        // SystemClock.sleep advances Robolectric's clock by one second, which becomes the interval
        // between the two sightings.
        SystemClock.sleep(1000);
        see(100, 2, -50);
        // 780 units at 30 units/m in 1 s is 26 m/s: held to 5 m/s, halved, the point moves 75 units.
        assertEquals(3, updates.size());
        // The first update is null and arrives ahead of both beacon locations.
        assertNull(updates.get(0));
        assertEquals(new PointF(120, 340), updates.get(1).getPoint());
        assertEquals(new PointF(195, 340), updates.get(2).getPoint());
        // The last location is the smoothed one at x 195, not the raw point of the second beacon.
        assertEquals(updates.get(2), manager.getLastLocation());
    }

    @Test
    public void resetClearsTheServiceStateAndTheCache() throws Exception {
        List<MeridianLocation> updates = new ArrayList<>();
        MeridianLocationManager manager = new MeridianLocationManager(app, APP, listener(updates));
        manager.startListeningForLocation();
        see(100, 1, -70);
        // The reset deletes the saved ClientLocationData file while listening goes on; the next
        // see waits until the service has fetched and saved it again.
        manager.resetLocationManager();
        assertFalse(ClientLocationData.file(app).exists());
        // Without the reset, a fix on another map would be held back once.
        see(200, 1, -70);
        // Index 2 is the third update since listening started, here the one from the major 200
        // beacon.
        assertEquals(EditorKey.forMap("floor2", APP), updates.get(2).getMapKey());
        manager.stopListeningForLocation();
        // A reset after stopping still leaves the file deleted.
        manager.resetLocationManager();
        assertFalse(ClientLocationData.file(app).exists());
    }

    private static MeridianLocationManager.LocationUpdateListener listener(final List<MeridianLocation> updates) {
        return new MeridianLocationManager.LocationUpdateListener() {
            @Override
            public void onLocationUpdate(MeridianLocation location) {
                updates.add(location);
            }

            @Override
            public void onLocationError(Throwable t) {
                // Any location error fails the test from inside the callback.
                throw new AssertionError(t);
            }

            @Override
            public void onEnableBluetoothRequest() {
            }

            @Override
            public void onEnableGPSRequest() {
            }

            @Override
            public void onEnableWiFiRequest() {
            }
        };
    }
}
