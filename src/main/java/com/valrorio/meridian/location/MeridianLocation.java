package com.valrorio.meridian.location;

import android.graphics.PointF;
import android.os.SystemClock;

import com.valrorio.meridian.editor.EditorKey;

/**
 * A position on a map: the map's key, a point in map units, how it was found (provider), its accuracy
 * in metres and how old it is. The age grows with time from the moment it is set. A location with no
 * map or no point is invalid.
 */
public class MeridianLocation {
    private EditorKey mapKey;
    private PointF point;
    private long timestamp = SystemClock.elapsedRealtime();
    private String provider;
    private float accuracy;

    public MeridianLocation() {
    }

    public MeridianLocation(MeridianLocation other) {
        mapKey = other.mapKey;
        setPoint(other.point);
        timestamp = other.timestamp;
        provider = other.provider;
        accuracy = other.accuracy;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public void setMap(EditorKey mapKey) {
        this.mapKey = mapKey;
    }

    /** The point itself, not a copy: changing it moves this location. */
    public PointF getPoint() {
        return point;
    }

    /** Keeps a copy of {@code point}. */
    public void setPoint(PointF point) {
        this.point = point == null ? null : new PointF(point.x, point.y);
    }

    public long getAgeMillis() {
        return SystemClock.elapsedRealtime() - timestamp;
    }

    public void setAgeMillis(long ageMillis) {
        timestamp = SystemClock.elapsedRealtime() - ageMillis;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public boolean isInvalid() {
        return mapKey == null || point == null;
    }

    @Override
    public String toString() {
        return "MeridianLocation{" + mapKey + " " + point + ", " + getAgeMillis() + " ms old, " + provider + "}";
    }
}
