package com.valrorio.meridian.triggers;

/**
 * Runs on a background thread once a beacons fetch has bound triggers: saves the caches, then runs
 * the fetch's start-scanning callback.
 */
class BeaconsPageListenerTask implements Runnable {
    private final BeaconsPageListener listener;

    BeaconsPageListenerTask(BeaconsPageListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        TriggersCache.saveCache(listener.context, listener.caches);
        if (listener.startScanning != null) {
            listener.startScanning.run();
        }
    }
}
