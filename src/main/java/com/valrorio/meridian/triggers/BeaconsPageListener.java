/*
 * Collects the paged beacon list requested by TriggersCache.fetchBeacons into the static
 * TriggersCache.proximityBeacons list and, after the last page, builds one TriggersCache for the
 * key's id from it. A cache with bindings is put in the shared caches map under that id, and a
 * BeaconsPageListenerTask made from this listener is started on a new thread.
 */
package com.valrorio.meridian.triggers;

import android.content.Context;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.requests.MeridianRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class BeaconsPageListener implements MeridianRequest.PageListener {

    final EditorKey key;
    final ArrayList subscriptions;
    final HashMap caches;
    final Context context;
    final Runnable startScanning;

    BeaconsPageListener(EditorKey key, ArrayList subscriptions, HashMap caches, Context context, Runnable startScanning) {
        this.key = key;
        this.subscriptions = subscriptions;
        this.caches = caches;
        this.context = context;
        this.startScanning = startScanning;
    }

    @Override
    public void onResponse(Object response) {
        // Pages are appended, so the list has to be cleared before the request is sent.
        TriggersCache.proximityBeacons.addAll((List) response);
    }

    @Override
    public void onComplete() {
        TriggersCache cache = new TriggersCache(this.key.getId(), this.subscriptions, TriggersCache.proximityBeacons);
        // With no bindings the cache is not stored and startScanning never runs.
        if (!cache.hasBeacons()) {
            TriggersCache.logger.d("AppKey has no triggers, stopping monitoring");
            return;
        }

        this.caches.put(this.key.getId(), cache);
        new Thread(new BeaconsPageListenerTask(this)).start();
    }

}
