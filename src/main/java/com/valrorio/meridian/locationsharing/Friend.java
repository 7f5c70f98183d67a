package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/** A friend of the current user, and where the friend is while sharing. Two friends are equal when their keys are. */
public class Friend {
    /** A point on a map of the app. */
    public static class Location {
        private final EditorKey mapKey;
        private final Float x;
        private final Float y;

        public Location(EditorKey mapKey, float x, float y) {
            this.mapKey = mapKey;
            this.x = x;
            this.y = y;
        }

        public EditorKey getMapKey() {
            return mapKey;
        }

        public Float getX() {
            return x;
        }

        public Float getY() {
            return y;
        }
    }

    private final String key;
    private final String fullName;
    private Location location;

    private Friend(String key, String fullName) {
        this.key = key;
        this.fullName = fullName;
    }

    /** A friend as the server sends it; its location, when it shares one, is on a map of {@code appKey}. */
    static Friend fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        Friend friend = new Friend(json.getString("key"), json.optString("full_name", ""));
        JSONObject location = json.optJSONObject("location");
        if (location != null) {
            friend.location = new Location(EditorKey.forMap(location.getString("map"), appKey),
                    (float) location.getDouble("x"), (float) location.getDouble("y"));
        }
        return friend;
    }

    public String getKey() {
        return key;
    }

    public String getFullName() {
        return fullName;
    }

    /** Null while the friend doesn't share a location. */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isInSameMapAndSharing(EditorKey mapKey) {
        return location != null && location.getMapKey().equals(mapKey);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Friend && Objects.equals(key, ((Friend) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
