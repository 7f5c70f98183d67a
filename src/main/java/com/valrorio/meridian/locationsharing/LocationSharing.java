package com.valrorio.meridian.locationsharing;

import android.content.Context;

import com.android.volley.VolleyError;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianLocationManager;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Location sharing within an app: the current user's friends and where they are, and posting the user's
 * own location (from {@link MeridianLocationManager}) while it runs. The app signs the user in and
 * hands the user to {@link #setCurrentUser}. Listeners and callbacks are called on the main thread.
 */
public class LocationSharing {
    public interface Listener {
        void onFriendsUpdated(List<Friend> friends);

        void onPostingLocationUpdatesStarted();

        void onPostingLocationUpdatesStopped();
    }

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(LocationSharingException e);
    }

    private static LocationSharing shared;

    private final EditorKey appKey;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile User currentUser;
    private MeridianLocationManager locationManager;
    private volatile boolean posting;
    private volatile boolean paused;

    private LocationSharing(EditorKey appKey) {
        this.appKey = appKey;
    }

    /** Sets location sharing up for an app; call it once before {@link #shared()}. */
    public static synchronized void initialize(EditorKey appKey) {
        shared = new LocationSharing(appKey);
    }

    /** @throws IllegalStateException before {@link #initialize}. */
    public static synchronized LocationSharing shared() {
        if (shared == null) {
            throw new IllegalStateException("Location sharing is not initialized.");
        }
        return shared;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The current user's friends, each with its location while it shares; listeners hear them too. */
    public void getFriends(Callback<List<Friend>> callback) {
        send(null, callback);
    }

    /** Starts posting the user's location as it changes. */
    public void startPostingLocationUpdates(Context context) {
        if (posting) {
            return;
        }
        posting = true;
        paused = false;
        locationManager = new MeridianLocationManager(context.getApplicationContext(), appKey, new LocationUpdates());
        locationManager.startListeningForLocation();
        for (Listener listener : listeners) {
            listener.onPostingLocationUpdatesStarted();
        }
    }

    public void stopPostingLocationUpdates(Context context) {
        if (!posting) {
            return;
        }
        posting = false;
        locationManager.stopListeningForLocation();
        locationManager = null;
        for (Listener listener : listeners) {
            listener.onPostingLocationUpdatesStopped();
        }
    }

    /** Whether the user's location is being posted. */
    public boolean isUploadingServiceRunning() {
        return posting;
    }

    /** Whether posting runs but has no location to post, the last location update being an error. */
    public boolean isUploadingPaused() {
        return posting && paused;
    }

    private class LocationUpdates implements MeridianLocationManager.LocationUpdateListener {
        @Override
        public void onLocationUpdate(MeridianLocation location) {
            paused = false;
            if (posting && location != null && location.getMapKey() != null && location.getPoint() != null) {
                send(location, null);
            }
        }

        @Override
        public void onLocationError(Throwable t) {
            paused = true;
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
    }

    /** Asks for the friends, posting {@code location} first when there is one. */
    private void send(MeridianLocation location, Callback<List<Friend>> callback) {
        User user = currentUser;
        if (user == null) {
            if (callback != null) {
                callback.onError(new LocationSharingException("No user is signed in."));
            }
            return;
        }
        new FriendsRequest(user, location, friends -> {
            for (Listener listener : listeners) {
                listener.onFriendsUpdated(friends);
            }
            if (callback != null) {
                callback.onSuccess(friends);
            }
        }, error -> {
            if (callback != null) {
                callback.onError(new LocationSharingException(errorMessage(error)));
            }
        }).sendRequest();
    }

    /** The server's own message when it sent one. */
    private static String errorMessage(Throwable error) {
        if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null) {
            try {
                return new JSONObject(new String(((VolleyError) error).networkResponse.data, StandardCharsets.UTF_8))
                        .getString("error");
            } catch (JSONException e) {
                // not the server's JSON: fall back on the error itself
            }
        }
        return String.valueOf(error);
    }

    private class FriendsRequest extends MeridianRequest<List<Friend>> {
        private final JSONObject body;
        private final String path;

        FriendsRequest(User user, MeridianLocation location, MeridianRequest.Listener<List<Friend>> listener,
                       MeridianRequest.ErrorListener errorListener) {
            super(listener, errorListener);
            path = "apps/" + appKey.getId() + "/friends" + (location == null ? "" : "/location");
            try {
                body = new JSONObject().put("user", user.getKey()).put("token", user.getToken());
                if (location != null) {
                    body.put("map", location.getMapKey().getId()).put("x", location.getPoint().x)
                            .put("y", location.getPoint().y);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected String getPath() {
            return path;
        }

        @Override
        protected JSONObject getBody() {
            return body;
        }

        @Override
        protected List<Friend> parse(JSONObject json) throws JSONException {
            JSONArray results = json.getJSONArray("results");
            List<Friend> friends = new ArrayList<>(results.length());
            for (int i = 0; i < results.length(); i++) {
                friends.add(Friend.fromJSON(results.getJSONObject(i), appKey));
            }
            return friends;
        }
    }
}
