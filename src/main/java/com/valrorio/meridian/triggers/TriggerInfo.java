/*
 * Holds the named triggers bound to one beacon, identified by its major/minor string, and decides
 * when each of them fires. TriggersCache creates one TriggerInfo per beacon or adds triggers to an
 * existing one. On each sighting, checkTriggers skips triggers still cooling down and fires,
 * through TriggerNotifier, those whose threshold the beacon's RSSI exceeds. It then stamps the
 * time so the cooldown starts.
 */
package com.valrorio.meridian.triggers;

import android.content.Context;

import com.valrorio.meridian.internal.analytics.AnalyticsEventUtils;
import com.valrorio.meridian.location.Beacon;
import com.valrorio.meridian.log.MeridianLogger;

import java.io.Serializable;
import java.util.HashMap;

/* package */
class TriggerInfo implements Serializable {

    private static final MeridianLogger logger = MeridianLogger.forTag("TriggerInfo").andFeature(MeridianLogger.Feature.TRIGGERS);
    private final String beaconKey;
    /**
     * Keyed by trigger name, so a second trigger with the same name replaces the first; a trigger
     * with a null name is not stored.
     */
    private final HashMap triggers;

    TriggerInfo(Beacon beacon, TriggerData trigger) {
        this.triggers = new HashMap<>();
        this.beaconKey = beacon.getMajorMinorString();
        if (trigger.triggerName != null) {
            this.triggers.put(trigger.triggerName, trigger);
        }
    }

    void addTrigger(TriggerData trigger) {
        if (trigger.triggerName != null) {
            try {
                this.triggers.put(trigger.triggerName, trigger);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Zeroing lastTriggerTime ends every cooldown at once, because the current time minus zero
     * exceeds any ordinary cooldown; one analytics event is logged per trigger.
     */
    void reset() {
        for (Object trigger : this.triggers.values()) {
            TriggerData trigger_data = (TriggerData) trigger;
            AnalyticsEventUtils.logTriggersEvent("trigger_reset");
            trigger_data.lastTriggerTime = 0;
        }
    }

    @Override
    public String toString() {
        return String.format("Trigger <beacon=%s triggers=%d>", this.beaconKey, this.triggers.size());
    }

    /**
     * The trigger is fired before it is marked. The same TriggerData can be bound to several
     * beacons, so marking it here also starts its cooldown at those beacons.
     */
    void checkTriggers(Context context, Beacon beacon) {
        if (this.hasTriggers()) {
            for (Object trigger : triggers.values()) {
                TriggerData trigger_data = (TriggerData) trigger;
                if (trigger_data.isCoolingDown()) {
                    continue;
                }

                if (trigger_data.isAboveThreshold(beacon.getRssi())) {
                    trigger_data.fire(context, beacon);
                    trigger_data.markTriggered();
                }
            }
        }
    }

    boolean hasTriggers() {
        return this.triggers != null && this.triggers.size() > 0;
    }

    /* package */
    static class TriggerData implements Serializable {

        private final String triggerName;
        private final String appKey;
        private long lastTriggerTime = 0;
        private long coolDownMillis = 10 * 1000;
        private int rssiThreshold = -100;

        /**
         * coolDown is in seconds: 5 gives 5000 ms, and a negative value keeps the 10 s default.
         * rssiThreshold is taken only when it lies strictly between -100 and 0, so -70 is used
         * while 0, -100 or -120 keep -100.
         */
        public TriggerData(String appKey, String triggerName, long coolDown, int rssiThreshold) {
            this.appKey = appKey;
            this.triggerName = triggerName;
            if (coolDown >= 0) {
                this.coolDownMillis = coolDown * 1000;
            }

            if (rssiThreshold < 0 && rssiThreshold > -100) {
                this.rssiThreshold = rssiThreshold;
            }
        }

        boolean isCoolingDown() {
            return System.currentTimeMillis() - this.lastTriggerTime < this.coolDownMillis;
        }

        void markTriggered() {
            this.lastTriggerTime = System.currentTimeMillis();
        }

        /**
         * The comparison is strict: with a threshold of -70, an RSSI of -70 does not fire but -69
         * does.
         */
        boolean isAboveThreshold(int value) {
            return value > this.rssiThreshold;
        }

        void fire(Context context, Beacon beacon) {
            TriggerNotifier.sendTrigger(context, this.appKey, triggerName, beacon.getRssi(), beacon.getMajor(), beacon.getMinor(), beacon.getX(), beacon.getY(), beacon.getMapKey() == null ? null : beacon.getMapKey().getId(), beacon.getAddress());
        }
    }
}
