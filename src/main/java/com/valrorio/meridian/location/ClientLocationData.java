package com.valrorio.meridian.location;

import android.content.Context;

import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.triggers.ProximityBeacon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What the location service knows of an app: its beacons (by major/minor) and each map's scale in
 * units per metre (by map id). It is kept in the cache file {@code client_location_data_cache}, which
 * {@link MeridianLocationManager#resetLocationManager()} deletes.
 */
public class ClientLocationData implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final MeridianLogger LOG = MeridianLogger.forTag("ClientLocationData").andFeature(MeridianLogger.Feature.LOCATION);
    static final String CACHE_FILE = "client_location_data_cache";

    private final String appId;
    private final HashMap<String, Beacon> beacons = new HashMap<>();
    private final HashMap<String, Double> unitsPerMeter = new HashMap<>();

    ClientLocationData(String appId) {
        this.appId = appId;
    }

    String getAppId() {
        return appId;
    }

    public Map<String, Double> getUnitsPerMeter() {
        return unitsPerMeter;
    }

    void add(ProximityBeacon pb) {
        Beacon beacon = Beacon.fromProximityBeacon(pb);
        beacons.put(beacon.getMajorMinorString(), beacon);
        if (pb.getMapKey() != null && pb.getUnitsPerMeter() > 0) {
            unitsPerMeter.put(pb.getMapKey().getId(), pb.getUnitsPerMeter());
        }
    }

    /** The known beacon with the sighting's UUID, major and minor, or null. */
    Beacon getBeacon(Beacon sighting) {
        Beacon known = beacons.get(sighting.getMajorMinorString());
        return known != null && known.getUUID().equalsIgnoreCase(sighting.getUUID()) ? known : null;
    }

    void save(Context context) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context)))) {
            out.writeObject(this);
        } catch (Exception e) {
            LOG.e("Error storing location data", e);
        }
    }

    /** The cached data, or null when there is none or it can't be read. */
    static ClientLocationData load(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(context)))) {
            return (ClientLocationData) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    static File file(Context context) {
        return new File(context.getApplicationContext().getCacheDir(), CACHE_FILE);
    }
}
