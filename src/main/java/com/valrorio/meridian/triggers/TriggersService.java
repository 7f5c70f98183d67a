package com.valrorio.meridian.triggers;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;

import com.valrorio.meridian.editor.EditorKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Beacon proximity triggers of an app. The first subscription of an app key fetches its proximity
 * beacons, binds the subscriptions to them and schedules {@link TriggersJob}, which scans in the
 * background and fires each trigger through {@link TriggerNotifier}. Later changes wait in the job's
 * queue (a running scan may hold the caches): the running scan stops at its next tick, and
 * {@link #jobFinished(Context, EditorKey)} applies them before it schedules the next run.
 */
public class TriggersService {
    private static final String PREFS = "com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY";
    private static final String ENABLED_KEY = "com.valrorio.meridian.campaigns.TriggersService.ENABLED_KEY";
    private static final String RESET_NEEDED_KEY = "com.valrorio.meridian.campaigns.TriggersService.RESET_NEEDED_KEY";

    /**
     * A named trigger: it fires when a bound beacon is heard above {@code RSSIThreshold} (-100 to 0
     * exclusive, else -100), then rests {@code coolDown} seconds. It binds every proximity beacon of the
     * app ({@code allBeacons}) or those listed in {@code beacons} (matched by address or major/minor).
     */
    public static class TriggerSubscription implements Serializable {
        private static final long serialVersionUID = 1L;

        public String name;
        public long coolDown;
        public int RSSIThreshold;
        public boolean allBeacons;
        public ArrayList<ProximityBeacon> beacons;

        public JSONObject toJsonObject() {
            try {
                JSONObject json = new JSONObject().put("name", name).put("cool_down", coolDown)
                        .put("rssi_threshold", RSSIThreshold).put("all_beacons", allBeacons);
                if (beacons != null) {
                    JSONArray list = new JSONArray();
                    for (ProximityBeacon beacon : beacons) {
                        list.put(beacon.toJSON());
                    }
                    json.put("beacons", list);
                }
                return json;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        public static TriggerSubscription fromJsonObject(JSONObject json) throws JSONException {
            TriggerSubscription subscription = new TriggerSubscription();
            subscription.name = json.getString("name");
            subscription.coolDown = json.getLong("cool_down");
            subscription.RSSIThreshold = json.getInt("rssi_threshold");
            subscription.allBeacons = json.getBoolean("all_beacons");
            JSONArray list = json.optJSONArray("beacons");
            if (list != null) {
                subscription.beacons = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    subscription.beacons.add(ProximityBeacon.fromJSON(list.getJSONObject(i), null));
                }
            }
            return subscription;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TriggerSubscription)) {
                return false;
            }
            TriggerSubscription other = (TriggerSubscription) o;
            return coolDown == other.coolDown && RSSIThreshold == other.RSSIThreshold && allBeacons == other.allBeacons
                    && Objects.equals(name, other.name) && Objects.equals(beacons, other.beacons);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, coolDown, RSSIThreshold, allBeacons, beacons);
        }
    }

    private TriggersService() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void subscribe(final Context context, final EditorKey appKey, ArrayList<TriggerSubscription> subscriptions) {
        prefs(context).edit().putBoolean(ENABLED_KEY, true).apply();
        if (TriggersCache.loadCache(context).containsKey(appKey.getId())) {
            TriggersJob.setSubscriptionsUpdated(context, true, subscriptions, null);
        } else {
            TriggersCache.fetchBeacons(context, appKey, subscriptions, new Runnable() {
                @Override
                public void run() {
                    schedule(context, appKey, true);
                }
            });
        }
    }

    /** Removes the subscriptions with these names; an app key left with none is no longer scanned for. */
    public static void unsubscribe(Context context, ArrayList<String> names) {
        TriggersJob.setSubscriptionsUpdated(context, true, null, names);
    }

    /** Ends every cool-down of the scheduled app key at the next tick of its scan. */
    public static void reset(Context context) {
        prefs(context).edit().putBoolean(RESET_NEEDED_KEY, true).apply();
    }

    /** Called by TriggersJob after each run: applies the queued changes and schedules the next run. */
    static void jobFinished(Context context, EditorKey appKey) {
        HashMap caches = TriggersCache.loadCache(context);
        if (TriggersJob.areSubscriptionsUpdated(context)) {
            TriggersCache cache = (TriggersCache) caches.get(appKey.getId());
            if (cache != null) {
                cache.subscribe(TriggersJob.getNewSubscriptions(context));
                if (cache.unsubscribe(TriggersJob.getRemovedSubscriptions(context))) {
                    caches.remove(appKey.getId());
                }
                TriggersCache.saveCache(context, caches);
            }
            TriggersJob.clearNewSubscriptions(context);
            TriggersJob.clearRemovedSubscriptions(context);
            TriggersJob.setSubscriptionsUpdated(context, false);
        }
        if (caches.containsKey(appKey.getId())) {
            schedule(context, appKey, false);
        }
    }

    private static void schedule(Context context, EditorKey appKey, boolean isNewTrigger) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(TriggersJob.buildJob(context, appKey, isNewTrigger));
    }
}
