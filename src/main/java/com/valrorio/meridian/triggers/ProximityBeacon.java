package com.valrorio.meridian.triggers;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * A beacon of an app as the API lists it: its iBeacon id (UUID, major, minor), its Bluetooth address
 * (12 hex digits, no separators) and where it is placed (map, x, y in map units, and that map's units
 * per metre). Two beacons are equal when their UUID, address, major and minor are.
 */
public class ProximityBeacon implements Serializable {
    private static final long serialVersionUID = 1L;

    private String uuid;
    private String address;
    private int major;
    private int minor;
    private EditorKey mapKey;
    private float x;
    private float y;
    private double unitsPerMeter;

    /** Reads a beacon of the app {@code appKey} (may be null) from the API's JSON. */
    public static ProximityBeacon fromJSON(JSONObject json, EditorKey appKey) throws JSONException {
        ProximityBeacon b = new ProximityBeacon();
        b.uuid = json.getString("uuid");
        b.address = json.getString("address").toUpperCase();
        b.major = json.getInt("major");
        b.minor = json.getInt("minor");
        b.mapKey = json.isNull("map") ? null : EditorKey.forMap(json.getString("map"), appKey);
        b.x = (float) json.optDouble("x", 0);
        b.y = (float) json.optDouble("y", 0);
        b.unitsPerMeter = json.optDouble("units_per_meter", 0);
        return b;
    }

    public JSONObject toJSON() {
        try {
            return new JSONObject().put("uuid", uuid).put("address", address).put("major", major).put("minor", minor)
                    .put("map", mapKey == null ? JSONObject.NULL : mapKey.getId()).put("x", x).put("y", y)
                    .put("units_per_meter", unitsPerMeter);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUUID() {
        return uuid;
    }

    public String getAddress() {
        return address;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public double getUnitsPerMeter() {
        return unitsPerMeter;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProximityBeacon)) {
            return false;
        }
        ProximityBeacon other = (ProximityBeacon) o;
        return major == other.major && minor == other.minor && Objects.equals(uuid, other.uuid)
                && Objects.equals(address, other.address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, address, major, minor);
    }
}
