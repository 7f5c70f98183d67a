/*
 * Tests the shared LocationSharing instance against the replacement API server. setUp initializes
 * it for the app and attaches a listener that records friend-list updates and the start and stop
 * of posting as strings. getFriends reports through a Callback, so Outcome captures either the
 * list or the exception and polls the main looper until one is set. The posting test also binds
 * the real location service and feeds beacon sightings until a posted location comes back as a
 * friends update.
 */
package com.valrorio.meridian.locationsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;

import com.valrorio.meridian.BeaconAds;
import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import replacement.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocationSharingTest {
    private static final EditorKey APP = new EditorKey("northcampus", null);

    private ApiServer server;
    /**
     * Listener events in arrival order, for example "friends 3" for a three-friend update.
     */
    private final List<String> heard = new ArrayList<>();
    private final LocationSharing.Listener listener = new LocationSharing.Listener() {
        @Override
        public void onFriendsUpdated(List<Friend> friends) {
            heard.add("friends " + friends.size());
        }

        @Override
        public void onPostingLocationUpdatesStarted() {
            heard.add("started");
        }

        @Override
        public void onPostingLocationUpdatesStopped() {
            heard.add("stopped");
        }
    };

    /** What a getFriends call ended with. */
    private static class Outcome implements LocationSharing.Callback<List<Friend>> {
        /**
         * AtomicReference keeps a value set from another thread visible to the polling loop.
         */
        final AtomicReference<List<Friend>> friends = new AtomicReference<>();
        final AtomicReference<LocationSharingException> error = new AtomicReference<>();

        @Override
        public void onSuccess(List<Friend> result) {
            friends.set(result);
        }

        @Override
        public void onError(LocationSharingException e) {
            error.set(e);
        }

        Outcome await() throws InterruptedException {
            // Either outcome ends the wait; callers then read whichever of the two is set.
            TestServer.await(() -> friends.get() != null || error.get() != null);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        LocationSharing.initialize(APP);
        LocationSharing.shared().addListener(listener);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the current user before each call, so one test can query as different users in turn.
     */
    private static Outcome friendsOf(String user, String token) throws InterruptedException {
        LocationSharing.shared().setCurrentUser(new User(user, token));
        Outcome outcome = new Outcome();
        LocationSharing.shared().getFriends(outcome);
        return outcome.await();
    }

    @Test
    public void getFriendsGivesTheUsersFriendsAndWhereTheyShare() throws Exception {
        List<Friend> friends = friendsOf("u-ana", "ana-token").friends.get();

        assertEquals(3, friends.size());
        Friend ben = friends.get(0);
        assertEquals("Ben Okafor", ben.getFullName());
        assertTrue(ben.isInSameMapAndSharing(EditorKey.forMap("floor2", APP)));
        assertEquals(220, ben.getLocation().getX().intValue());
        // A friend who does not share has a null location and matches no map.
        assertNull("Chloe doesn't share", friends.get(1).getLocation());
        assertFalse(friends.get(1).isInSameMapAndSharing(EditorKey.forMap("floor1", APP)));
        // A successful getFriends also notifies the listener, exactly once.
        assertEquals(List.of("friends 3"), heard);
    }

    @Test
    public void aWrongUserIsRefused() throws Exception {
        // A wrong token and an unknown user get the same message.
        assertEquals("Invalid username/password", friendsOf("u-ana", "guess").error.get().getErrorMessage());
        assertEquals("Invalid username/password", friendsOf("u-nobody", "ana-token").error.get().getErrorMessage());
        // A failed call notifies no listener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void postingSharesTheUsersLocationWithFriends() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Same binding as in the location tests, so startPostingLocationUpdates reaches a running
        // service.
        MeridianLocationService service = Robolectric.buildService(MeridianLocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MeridianLocationService.class), service.onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        LocationSharing.shared().setCurrentUser(new User("u-ben", "ben-token"));
        LocationSharing.shared().startPostingLocationUpdates(app);
        // The uploading flag turns true at once, before any scan or post.
        assertTrue(LocationSharing.shared().isUploadingServiceRunning());
        // the beacon is seen until the service knows it (it loads the app's beacons first)
        TestServer.await(() -> {
            if (!BeaconAds.scanner().getScanCallbacks().isEmpty()) {
                BeaconAds.see("C0:FF:EE:00:00:01", 100, 1, -60);
            }
            return heard.contains("friends 1");
        });
        LocationSharing.shared().stopPostingLocationUpdates(app);
        assertFalse(LocationSharing.shared().isUploadingServiceRunning());

        // Querying as another user shows the posted location: floor1 at x 120, the point that
        // beacon 100:1 gives in the location tests.
        Friend ben = friendsOf("u-ana", "ana-token").friends.get().get(0);
        assertTrue(ben.isInSameMapAndSharing(EditorKey.forMap("floor1", APP)));
        assertEquals(120, ben.getLocation().getX().intValue());
        // A post already sent may still be answered after the stop: the first of each event is in order.
        assertEquals(List.of("started", "friends 1", "stopped", "friends 3"), new ArrayList<>(new LinkedHashSet<>(heard)));
    }
}
