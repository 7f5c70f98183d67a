/*
 * Binds an app key's trigger subscriptions to the beacons downloaded for that key and sends beacon
 * sightings to the bound triggers. fetchBeacons loads the caches saved on disk, clears the static
 * proximityBeacons list and requests the key's beacons; BeaconsPageListener fills that list and
 * builds a cache from it. Construction and subscribe match each subscription to downloaded
 * beacons, keeping one Beacon and one TriggerInfo per major/minor string, then rebuild the static
 * scan filter list. saveCache and loadCache serialize the map of caches to the app cache
 * directory.
 */
package com.valrorio.meridian.triggers;

import android.bluetooth.le.ScanFilter;
import android.content.Context;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.location.Beacon;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.BeaconsRequest;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.util.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class TriggersCache implements Serializable {
    static final MeridianLogger logger = MeridianLogger.forTag("TriggersCache").andFeature(MeridianLogger.Feature.TRIGGERS);
    /**
     * Static, and rebuilt from this instance's beacons by subscribe and by any unsubscribe that
     * removes something, so with several caches it reflects whichever cache changed last.
     */
    private static final List scanFilters = new ArrayList();
    /**
     * Static; subscribe and unsubscribe read this list directly when binding.
     */
    final static ArrayList proximityBeacons = new ArrayList();
    /**
     * Both maps are keyed by the beacon's major/minor string: beacons holds the Beacon copies
     * whose RSSI sightings update, and triggerInfos holds their triggers.
     */
    private final HashMap beacons;
    private final HashMap triggerInfos;
    private final ArrayList subscriptions;
    private final String appKey;
    /**
     * Taken from the first downloaded beacon, and sightings with any other UUID are ignored; it
     * stays null when no beacons were downloaded.
     */
    private final String uuid;

    /**
     * The subscriptions argument is not kept itself; it goes through subscribe, which drops
     * entries already held. With an empty beacon list nothing is bound, so hasBeacons returns
     * false.
     */
    TriggersCache(String appKey, ArrayList subscriptions, ArrayList beacons) {
        this.subscriptions = new ArrayList<>();
        this.beacons = new HashMap<>();
        this.triggerInfos = new HashMap<>();
        this.appKey = appKey;
        if (beacons.size() == 0) {
            this.uuid = null;
        } else {
            this.uuid = ((ProximityBeacon) beacons.get(0)).getUUID();
            subscribe(subscriptions);
        }
    }

    /**
     * Each call builds a fresh Beacon and overwrites the stored one, but an existing TriggerInfo
     * for the same major/minor string is kept and extended.
     */
    private void bindTrigger(ProximityBeacon proximityBeacon, TriggerInfo.TriggerData trigger) {
        Beacon beacon = Beacon.fromProximityBeacon(proximityBeacon);
        this.beacons.put(beacon.getMajorMinorString(), beacon);
        TriggerInfo trigger_info = (TriggerInfo) this.triggerInfos.get(beacon.getMajorMinorString());
        if (trigger_info != null) {
            trigger_info.addTrigger(trigger);
        } else {
            this.triggerInfos.put(beacon.getMajorMinorString(), new TriggerInfo(beacon, trigger));
        }
    }

    final boolean hasBeacons() {
        return this.beacons.size() > 0 && this.triggerInfos.size() > 0;
    }

    /**
     * Clears each beacon's proximity data and restarts every trigger's cooldown, leaving
     * subscriptions and bindings unchanged.
     */
    void reset() {
        for (Object beacon : this.beacons.values()) {
            ((Beacon) beacon).getProximity().clear();
        }

        for (Object trigger_info : this.triggerInfos.values()) {
            ((TriggerInfo) trigger_info).reset();
        }
    }

    /**
     * Removes a set of subscriptions based on the name strings.
     *
     * @param names list of string names to remove
     * @return true if there are no subscriptions left, false otherwise
     */
    boolean unsubscribe(ArrayList names) {
        // An empty names list changes nothing.
        if (names.isEmpty()) {
            return this.subscriptions.isEmpty();
        }

        ArrayList removables = new ArrayList();
        for (TriggersService.TriggerSubscription subscription : (ArrayList<TriggersService.TriggerSubscription>) this.subscriptions) {
            if (names.contains(subscription.name)) {
                removables.add(subscription);
            }
        }

        if (!removables.isEmpty()) {
            this.subscriptions.removeAll(removables);
            // When no subscriptions remain, it returns true at once without clearing the bindings
            // or the scan filters.
            if (this.subscriptions.isEmpty()) {
                return true;
            }

            // bind the remaining subscriptions to proximity beacons
            this.triggerInfos.clear();
            this.beacons.clear();
            // Bindings are rebuilt from scratch with new TriggerData objects, so every remaining
            // trigger's cooldown starts over.
            for (TriggersService.TriggerSubscription subscription : (ArrayList<TriggersService.TriggerSubscription>) this.subscriptions) {
                TriggerInfo.TriggerData trigger = new TriggerInfo.TriggerData(this.appKey, subscription.name, subscription.coolDown, subscription.RSSIThreshold);
                if (subscription.allBeacons) {
                    for (ProximityBeacon beacon : (ArrayList<ProximityBeacon>) proximityBeacons) {
                        bindTrigger(beacon, trigger);
                    }
                } else if (subscription.beacons != null) {
                    for (ProximityBeacon beacon : subscription.beacons) {
                        ProximityBeacon pb = findBeacon(beacon.getAddress(), beacon.getMajor(), beacon.getMinor(), proximityBeacons);
                        if (pb == null) {
                            continue; // no match found
                        }

                        bindTrigger(pb, trigger);
                    }
                }
            }

            // rebuild the scan filters from the bound beacons
            scanFilters.clear();
            for (Object beacon : this.beacons.values()) {
                addScanFilter(((Beacon) beacon).getAddress());
            }
        }

        return this.subscriptions.isEmpty();
    }

    /**
     * Returns the first downloaded beacon whose address matches ignoring case, or whose major and
     * minor both match; a subscribed beacon with a different address but the same major 1 and
     * minor 7 still matches.
     */
    private ProximityBeacon findBeacon(String address, int major, int minor, ArrayList proximityBeacons) {
        for (ProximityBeacon beacon : (ArrayList<ProximityBeacon>) proximityBeacons) {
            if (beacon.getAddress().equalsIgnoreCase(address) || (beacon.getMajor() == major && beacon.getMinor() == minor)) {
                return beacon;
            }
        }

        return null;
    }

    void onBeaconSighting(Context context, Beacon beacon, int strength) {
        if (!this.uuid.equalsIgnoreCase(beacon.getUUID())) {
            return;
        }

        // The stored Beacon is used rather than the sighted one, so only bound beacons count and
        // the RSSI checked is the stored value.
        Beacon beacon_object = (Beacon) this.beacons.get(beacon.getMajorMinorString());
        if (beacon_object != null && !Strings.isNullOrEmpty(beacon_object.getMajorMinorString())) {
            // A strength of 0 keeps the last stored RSSI.
            if (strength != 0) {
                beacon_object.setRssi(strength);
            }

            TriggerInfo triggerInfo = (TriggerInfo) this.triggerInfos.get(beacon_object.getMajorMinorString());
            if (triggerInfo != null && triggerInfo.hasTriggers()) {
                triggerInfo.checkTriggers(context, beacon_object);
            }
        }
    }

    private static void addScanFilter(String address) {
        // helper method to add a scan filter for a given address
        scanFilters.add(new ScanFilter.Builder().setDeviceAddress(Dev.insertPeriodically(address,":", 2)).build());
    }

    List getScanFilters() {
        return scanFilters;
    }

    /**
     * Registers a list of subscriptions.
     * Relies on the pre-download of the application beacons using the
     * fetchBeacons.
     *
     * @param subscriptions list of subscriptions
     * @see TriggersService.TriggerSubscription
     */
    void subscribe(ArrayList subscriptions) {
        // An empty list adds nothing and leaves the scan filters untouched.
        if (subscriptions.isEmpty()) {
            return;
        }

        // filter out the repeated entries
        ArrayList persist = new ArrayList();
        for (TriggersService.TriggerSubscription trigger : (ArrayList<TriggersService.TriggerSubscription>) subscriptions) {
            // Checked only against subscriptions already held, using TriggerSubscription's equals,
            // so duplicates inside the same argument are all added.
            if (!this.subscriptions.contains(trigger)) {
                persist.add(trigger);
            } else {
                logger.w("Duplicate subscription %s, new subscription ignored", trigger.name);
            }
        }

        this.subscriptions.addAll(persist);

        // bind the new subscriptions to proximity beacons
        for (TriggersService.TriggerSubscription subscription : (ArrayList<TriggersService.TriggerSubscription>) persist) {
            // One TriggerData is shared by every beacon this subscription binds to, so its
            // cooldown is shared across them as well.
            TriggerInfo.TriggerData trigger = new TriggerInfo.TriggerData(this.appKey, subscription.name, subscription.coolDown, subscription.RSSIThreshold);
            if (subscription.allBeacons) {
                for (ProximityBeacon beacon : (ArrayList<ProximityBeacon>) proximityBeacons) {
                    bindTrigger(beacon, trigger);
                }
            } else {
                ArrayList<ProximityBeacon> to_bind = subscription.beacons;
                if (to_bind != null) {
                    for (ProximityBeacon beacon : to_bind) {
                        // Subscribed beacons that are not in the downloaded list are skipped
                        // without a log line.
                        ProximityBeacon pb = findBeacon(beacon.getAddress(), beacon.getMajor(), beacon.getMinor(), proximityBeacons);
                        if (pb == null) {
                            continue; // no match found
                        }

                        bindTrigger(pb, trigger);
                    }
                } else {
                    logger.w("Invalid subscription found: %s", subscription.name);
                }
            }
        }

        // rebuild the scan filters from the bound beacons
        scanFilters.clear();
        for (Object beacon : this.beacons.values()) {
            addScanFilter(((Beacon) beacon).getAddress());
        }
    }

    /**
     * proximityBeacons is cleared before sending because BeaconsPageListener appends each page to
     * it. The caches map loaded here goes to the listener, which adds the new cache under the
     * key's id; on error only a log line is written and no cache is built.
     */
    static void fetchBeacons(Context context, EditorKey key, final ArrayList subscriptions, Runnable startScanning) {
        final HashMap caches = loadCache(context);
        proximityBeacons.clear();

        // fetches the key's beacons list
        new BeaconsRequest.Builder()
                .setAppKey(key)
                .setFilterProximity(true)
                .setListener(new BeaconsPageListener(key, subscriptions, caches, context, startScanning))
                .setErrorListener(new MeridianRequest.ErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        logger.d("(requestErred) %s", t.toString());
                    }
                })
                .build()
                .sendRequest();
    }

    /**
     * Because the old file is deleted first, a null map leaves no file, and the next loadCache
     * returns an empty map.
     */
    static void saveCache(Context context, HashMap map) {
        File location = new File(context.getCacheDir(), "triggers_cache");

        // reset the cache
        if (location.exists()) {
            location.delete();
        }

        if (map == null) {
            // nothing to store
            return;
        }

        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(location));
            out.writeObject(map);
            out.flush();
        } catch (IOException e) {
            logger.e("Error storing triggers cache", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                logger.e("Error storing triggers cache", ex);
            }
        }
    }

    /**
     * Returns a non-null map in every handled case: a missing file, a null read or a failed read
     * all give an empty map, and a failed read also deletes the file.
     */
    static HashMap loadCache(Context context) {
        File location = new File(context.getCacheDir(), "triggers_cache");
        if (!location.exists()) {
            return new HashMap();
        }

        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(location));
            HashMap map = (HashMap) in.readObject();
            if (map != null) {
                return map;
            } else {
                return new HashMap();
            }
        } catch (IOException | ClassNotFoundException e) {
            // try to close in case an exception occurred after the stream was open
            if (in != null) {
                try {
                    // Setting in to null afterwards stops the finally block from closing the
                    // stream a second time.
                    in.close();
                    in = null;
                } catch (IOException ex) {
                }
            }

            //delete the bad cache
            location.delete();
            logger.d("Bad cache returning an empty hash map");
            return new HashMap();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
