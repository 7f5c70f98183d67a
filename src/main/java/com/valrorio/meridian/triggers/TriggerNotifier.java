package com.valrorio.meridian.triggers;

import android.content.Context;
import android.content.Intent;

/**
 * Delivers a fired trigger to the app: a broadcast {@link #ACTION_TRIGGER} within the app's own
 * package, with the trigger and the beacon in its extras. An app registers a receiver for it.
 */
public final class TriggerNotifier {
    public static final String ACTION_TRIGGER = "com.valrorio.meridian.triggers.TRIGGER";
    public static final String EXTRA_APP_ID = "com.valrorio.meridian.triggers.APP_ID";
    public static final String EXTRA_TRIGGER_NAME = "com.valrorio.meridian.triggers.TRIGGER_NAME";
    public static final String EXTRA_RSSI = "com.valrorio.meridian.triggers.RSSI";
    public static final String EXTRA_MAJOR = "com.valrorio.meridian.triggers.MAJOR";
    public static final String EXTRA_MINOR = "com.valrorio.meridian.triggers.MINOR";
    public static final String EXTRA_X = "com.valrorio.meridian.triggers.X";
    public static final String EXTRA_Y = "com.valrorio.meridian.triggers.Y";
    /** The beacon's map id; absent when the beacon is on no map. */
    public static final String EXTRA_MAP_ID = "com.valrorio.meridian.triggers.MAP_ID";
    public static final String EXTRA_ADDRESS = "com.valrorio.meridian.triggers.ADDRESS";

    private TriggerNotifier() {
    }

    static void sendTrigger(Context context, String appKeyId, String triggerName, int rssi, int major, int minor,
                            float x, float y, String mapId, String address) {
        context.sendBroadcast(new Intent(ACTION_TRIGGER)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_APP_ID, appKeyId)
                .putExtra(EXTRA_TRIGGER_NAME, triggerName)
                .putExtra(EXTRA_RSSI, rssi)
                .putExtra(EXTRA_MAJOR, major)
                .putExtra(EXTRA_MINOR, minor)
                .putExtra(EXTRA_X, x)
                .putExtra(EXTRA_Y, y)
                .putExtra(EXTRA_MAP_ID, mapId)
                .putExtra(EXTRA_ADDRESS, address));
    }
}
