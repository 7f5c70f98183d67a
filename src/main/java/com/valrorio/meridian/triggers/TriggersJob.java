/*
 * Runs a bounded Bluetooth LE scan as a scheduled job and passes each beacon sighting to the
 * stored trigger caches. It also offers static helpers that keep pending subscription additions
 * and removals in shared preferences. buildJob packs the app key into the job extras; onStartJob
 * reads it back and starts ScanTask on the thread pool. ScanTask loads the caches, starts a
 * filtered scan and blocks on a latch until the status timer or onStopJob ends it, then saves the
 * caches and finishes the job. The static lock makes the background threads and callers read and
 * write the stored subscription lists in turn.
 */
package com.valrorio.meridian.triggers;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PersistableBundle;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.Beacon;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.triggers.TriggersService.TriggerSubscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

@SuppressWarnings({"unused"})
@TargetApi(21)
public class TriggersJob extends JobService {

    private static final MeridianLogger logger = MeridianLogger.forTag("TriggersJob")
            .andFeature(MeridianLogger.Feature.TRIGGERS);

    // Milliseconds, as setMinimumLatency expects; the override deadline below is 15000 + 1500 =
    // 16500 ms.
    protected static final int INTERVAL = 15_000; // 15 seconds
    protected static final int JOB_ID = 687890;

    public static JobInfo buildJob(Context context,
                                   EditorKey appKey,
                                   boolean isNewTrigger) {

        // A new trigger gets a 10 ms minimum latency so the scan starts almost at once; either way
        // the deadline stays 16500 ms.
        int interval = isNewTrigger ? 10 : INTERVAL;
        // The fixed job id means every job built here shares one scheduler id.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, TriggersJob.class))
                .setMinimumLatency(interval)
                .setOverrideDeadline((long) (INTERVAL + (INTERVAL * 0.1)))
                .setRequiresDeviceIdle(false)
                .setPersisted(true);

        // supply the appKey as extras
        PersistableBundle extras = new PersistableBundle();
        // PersistableBundle holds only simple types, so the key travels as a JSON string and
        // onStartJob rebuilds it with EditorKey.fromJSON.
        extras.putString("com.valrorio.meridian.services.triggers.APP_KEY", appKey.toJSON().toString());
        builder.setExtras(extras);

        return builder.build();
    }

    // Static, so it is shared by every instance of the job and by the threads started in
    // setSubscriptionsUpdated.
    private static final Object lock = new Object();

    // Defaults to false when never written, so an unset flag stops a running scan at the next
    // timer tick and skips saving the caches.
    private static boolean isEnabled(Context context) {
        return context
                .getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                .getBoolean("com.valrorio.meridian.campaigns.TriggersService.ENABLED_KEY", false);
    }

    // Read on every status-timer tick; while true, the current app key's cache is reset.
    private static boolean isResetNeeded(Context context) {
        return context
                .getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                .getBoolean("com.valrorio.meridian.campaigns.TriggersService.RESET_NEEDED_KEY", false);
    }

    // The write runs on its own thread, so the flag may still read true for a moment after this
    // returns.
    private static void clearResetFlag(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                context.getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("com.valrorio.meridian.campaigns.TriggersService.RESET_NEEDED_KEY", false)
                        .apply();
            }
        }).start();
    }

    // Returns before anything is stored, since the work runs on a new thread. With
    // superSubscription true, it merges the given subscriptions into the stored new list and
    // appends the removal names. With false, it clears both lists. Either way it first stores the
    // updated flag, which a running scan's timer reads to end the scan.
    public static void setSubscriptionsUpdated(final Context context,
                                               final boolean superSubscription,
                                               final ArrayList<TriggerSubscription> subscriptions,
                                               final ArrayList<String> itemsToBeRemoved) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Under the lock, so that two updates read and write the stored lists in turn.
                synchronized (lock) {
                    // Java monitors are reentrant, so the get/put/clear helpers called below can
                    // take the same lock again while it is held here.
                    setSubscriptionsUpdated(context, superSubscription);
                    if (superSubscription) {
                        if (subscriptions != null && !subscriptions.isEmpty()) {
                            ArrayList<TriggerSubscription> existingSubscriptions = getNewSubscriptions(context);
                            if (existingSubscriptions.isEmpty()) {
                                putNewSubscriptions(context, subscriptions);
                            } else {
                                for (TriggerSubscription sub : subscriptions) {
                                    // Duplicates are decided by TriggerSubscription.equals; a
                                    // duplicate of a stored entry is logged and dropped.
                                    if (!existingSubscriptions.contains(sub)) {
                                        existingSubscriptions.add(sub);
                                    } else {
                                        logger.w("Duplicate subscription %s, new subscription ignored", sub.name);
                                    }
                                }
                                // putNewSubscriptions reads the stored list again and keys entries
                                // by name, so a subscription that is not equal to a stored one but
                                // shares its name replaces it.
                                putNewSubscriptions(context, existingSubscriptions);
                            }
                        }

                        if (itemsToBeRemoved != null && !itemsToBeRemoved.isEmpty()) {
                            // Example: stored {a} and items [b] give [a, b];
                            // putRemovedSubscriptions adds the stored a again, and its HashSet
                            // collapses the result to {a, b}.
                            ArrayList<String> toBeDeleted = getRemovedSubscriptions(context);
                            toBeDeleted.addAll(itemsToBeRemoved);
                            putRemovedSubscriptions(context, toBeDeleted);
                        }
                    } else {
                        clearNewSubscriptions(context);
                        clearRemovedSubscriptions(context);
                    }
                }
            }
        }).start();
    }

    public static void setSubscriptionsUpdated(Context context, Boolean superSub) {
        context
                .getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("com.valrorio.meridian.triggers.TriggersService.SUBSCRIPTIONS_UPDATED_KEY", superSub)
                .apply();
    }

    // False when never written, so a scan keeps running until another stop condition holds.
    public static boolean areSubscriptionsUpdated(Context context) {
        return context
                .getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                .getBoolean("com.valrorio.meridian.triggers.TriggersService.SUBSCRIPTIONS_UPDATED_KEY", false);
    }

    // Stored as one JSON object mapping each subscription name to that subscription's JSON text.
    // Any exception is logged, and the entries parsed so far are returned, so the result is never
    // null.
    public static ArrayList<TriggerSubscription> getNewSubscriptions(Context context) {
        if (context == null) throw new IllegalArgumentException("context must not be null");

        ArrayList<TriggerSubscription> subscriptions = new ArrayList<>();
        try {
            JSONObject subscriptionsJSONObject;
            synchronized (lock) {
                SharedPreferences sharedPrefs = context.getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE);
                // Only the preference read holds the lock; parsing happens outside it.
                subscriptionsJSONObject = new JSONObject(sharedPrefs.getString("com.valrorio.meridian.triggers.TriggersService.NEW_SUBSCRIPTIONS_KEY", ""));
            }

            Iterator<String> keys = subscriptionsJSONObject.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value is itself JSON text, so it is parsed a second time before
                    // conversion.
                    JSONObject subscription = new JSONObject(subscriptionsJSONObject.getString(key));
                    subscriptions.add(TriggerSubscription.fromJsonObject(subscription));
                }
            }

        } catch (Exception ex) {
            logger.e("getNewSubscriptions failed");
        }
        return subscriptions;
    }

    // Stores an empty JSON object rather than removing the key, so the next read parses to an
    // empty list.
    public static void clearNewSubscriptions(Context context) {
        synchronized (lock) {
            context.getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                    .edit()
                    .putString("com.valrorio.meridian.triggers.TriggersService.NEW_SUBSCRIPTIONS_KEY", new JSONObject().toString())
                    .apply();
        }
    }

    // The read and the write each take the lock on their own. A caller that needs the whole merge
    // to be atomic holds the lock around this call, as setSubscriptionsUpdated does. Example:
    // stored {a}, given [a, b] where the given a equals the stored one: only b is added, giving
    // {a, b}.
    public static void putNewSubscriptions(Context context, ArrayList<TriggerSubscription> subscriptions) {

        ArrayList<TriggerSubscription> existingSubscriptions = getNewSubscriptions(context);
        // Keyed by name, so the last entry written for a name wins.
        Map<String, String> newMap = new ConcurrentHashMap<>();

        for (TriggerSubscription sub : existingSubscriptions) {
            newMap.put(sub.name, sub.toJsonObject().toString());
        }

        for (TriggerSubscription sub : subscriptions) {
            if (!existingSubscriptions.contains(sub)) {
                newMap.put(sub.name, sub.toJsonObject().toString());
            }
        }

        synchronized (lock) {
            context.getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                    .edit()
                    .putString("com.valrorio.meridian.triggers.TriggersService.NEW_SUBSCRIPTIONS_KEY", new JSONObject(newMap).toString())
                    .apply();
        }
    }

    // A missing or empty set gives a fresh empty list. The result is always a new list, so callers
    // can change it without touching the set held by SharedPreferences.
    public static ArrayList<String> getRemovedSubscriptions(Context context) {
        if (context == null) throw new IllegalArgumentException("context must not be null");

        Set<String> subscriptionNames;
        synchronized (lock) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE);
            subscriptionNames = sharedPrefs.getStringSet("com.valrorio.meridian.triggers.TriggersService.DELETE_SUBSCRIPTIONS_KEY", null);
        }
        if (subscriptionNames == null || subscriptionNames.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(subscriptionNames);
    }

    // Stores an empty set rather than removing the key.
    public static void clearRemovedSubscriptions(Context context) {
        synchronized (lock) {
            context.getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet("com.valrorio.meridian.triggers.TriggersService.DELETE_SUBSCRIPTIONS_KEY", new HashSet<String>())
                    .apply();
        }
    }

    // The union goes through a HashSet, so repeated names collapse and order is not kept.
    public static void putRemovedSubscriptions(Context context, ArrayList<String> subscriptionNames) {

        ArrayList<String> subs = getRemovedSubscriptions(context);
        subs.addAll(subscriptionNames);
        Set<String> set = new HashSet<>(subs);
        synchronized (lock) {
            context.getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY", Context.MODE_PRIVATE)
                    .edit()
                    .putStringSet("com.valrorio.meridian.triggers.TriggersService.DELETE_SUBSCRIPTIONS_KEY", set)
                    .apply();
        }
    }

    // Object instance stuff
    private JobParameters jobParameters;

    // Set from the job extras in onStartJob; finishJob passes it to TriggersService, and the timer
    // uses its id to find the cache to reset.
    private EditorKey appKey;

    // Non-null while a scan is running; the scan callback drops results once this is null.
    private ScanTask scanTask;

    // The running scan's callback, so that a stopped job can stop its scan.
    private ScanCallback scanCallback;

    // Compared against differences of System.nanoTime readings taken on the timer thread.
    final long scanTimeoutNanos = 60 * 1000000000L; // 60 seconds
    // The timer first fires 20 s after the scan starts and then every 20 s, so the 60 s timeout is
    // caught at about the third tick.
    final long timerPeriod = 20_000L;

    // Runs on the main thread from onPostExecute; passing false asks the scheduler not to
    // reschedule this run.
    private void finishJob() {
        jobFinished(jobParameters, false);
        TriggersService.jobFinished(getApplicationContext(), appKey);
        scanTask = null;
    }

    // Returns true in every case, telling the scheduler the work continues in the background until
    // jobFinished is called.
    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            jobParameters = params;
            PersistableBundle extras = params.getExtras();
            String appKeyJSON = extras.getString("com.valrorio.meridian.services.triggers.APP_KEY");
            appKey = EditorKey.fromJSON(appKeyJSON);
            // executeOnExecutor returns the task typed as AsyncTask, hence the cast.
            scanTask = (ScanTask) new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            logger.e("Error parsing our own JSON", ex);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (scanTask != null) {
            // Interrupts doInBackground's wait on the latch, which stops the scan and its timer and
            // still saves the caches. A cancelled AsyncTask skips onPostExecute, so finishJob is
            // not called here.
            scanTask.cancel(true);
        }
        scanTask = null;
        // False asks the scheduler not to retry the stopped job.
        return false;
    }

    private class ScanTask extends AsyncTask<Void, Object, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Atomic so the timer thread sees the start time set on this thread.
            final AtomicLong startTime = new AtomicLong(System.nanoTime());
            // A single count, released by the timer once a stop condition holds.
            final CountDownLatch latch = new CountDownLatch(1);
            // A daemon timer, so it does not keep the process alive.
            final Timer statusTimer = new Timer(true);
            // Keyed by app key id, as the reset lookup in the timer shows.
            final HashMap<String, TriggersCache> cacheMap = TriggersCache.loadCache(getApplicationContext());
            // With no caches there is nothing to scan; returning still runs onPostExecute, so the
            // job is finished.
            if (cacheMap.size() <= 0) {
                logger.d("No triggers!");
                statusTimer.cancel();
                return null;
            }
            @SuppressWarnings("deprecation")
            BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Beacon beacon = Beacon.fromScanData(device, scanRecord, rssi);
                    if (beacon != null) {
                        for(TriggersCache cache : cacheMap.values()){
                            cache.onBeaconSighting(getApplicationContext(), beacon, rssi);
                        }
                    }
                }
            };
            // False when Bluetooth is missing or off, when no cache supplies a filter, or when
            // starting the scan throws; the task then skips waiting and goes straight to saving.
            if (startScan(leScanCallback, latch, statusTimer, cacheMap, startTime)) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // Stopped by onStopJob: the timer stops below, so the scan is stopped here.
                    BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.stopScan(scanCallback);
                    }
                }
            }
            // Reached on every path past the empty-cache check, so the timer never outlives the
            // task.
            statusTimer.cancel();
            // When triggers have been disabled during the scan, the sightings are discarded rather
            // than saved.
            if (isEnabled(getApplicationContext())) {
                TriggersCache.saveCache(getApplicationContext(), cacheMap);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            finishJob();
        }
    }

    private boolean startScan(final BluetoothAdapter.LeScanCallback callback,
                              final CountDownLatch latch,
                              Timer statusTimer,
                              final HashMap<String, TriggersCache> caches,
                              final AtomicLong startTimeNanos) {
        // getDefaultAdapter returns null on devices without Bluetooth.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // The scanTask check drops results that arrive after the job has finished or been
                // stopped.
                if (result.getScanRecord() != null &&
                        result.getScanRecord().getBytes() != null &&
                        scanTask != null) {
                    callback.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // With a zero report delay, results normally arrive one at a time, but any batch
                // is still forwarded result by result.
                for (ScanResult result : results) {
                    this.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        };
        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();

        // Low power mode for updating our background status
        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .setReportDelay(0L);

        // Aggressive matching with every match reported, so each matching advertisement reaches
        // the caches.
        settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
          .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
          .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        List<ScanFilter> filters = new ArrayList<>();
        for(TriggersCache c : caches.values()){
            filters.addAll(c.getScanFilters());
        }
        // Android treats an empty filter list as no filtering, so returning here avoids an
        // unfiltered scan.
        if (filters.isEmpty()) {
            return false;
        }
        ScanSettings settings = settingsBuilder.build();
        try {
            // Failures such as a SecurityException from a missing scan permission are caught, and
            // the task skips waiting.
            adapter.getBluetoothLeScanner().startScan(filters, settings, scanCallback);
        } catch (Exception ex) {
            logger.e("BTLE Scan failed: Is BLUETOOTH_SCAN permission enabled?");
            return false;
        }
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Stop when the scan has run 60 s, triggers are disabled, or the subscription
                // lists have changed. Cancelling this task ends later ticks, and counting down the
                // latch releases doInBackground to save and finish.
                if (System.nanoTime() - startTimeNanos.get() >= scanTimeoutNanos ||
                        !isEnabled(getApplicationContext()) ||
                        areSubscriptionsUpdated(getApplicationContext())) {
                    this.cancel();
                    BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                    if (scanner != null) {
                        scanner.stopScan(scanCallback);
                    }
                    latch.countDown();
                }

                // Still checked on the tick that stops the scan. The flag is cleared only when
                // this app key has a cache, so without one the check repeats on every tick.
                if (isResetNeeded(getApplicationContext())) {
                    TriggersCache cache = caches.get(appKey.getId());
                    if (cache != null) {
                        cache.reset();
                        clearResetFlag(getApplicationContext());
                    } else {
                        logger.d("No cache for %s", appKey.getId());
                    }
                }
            }
        }, timerPeriod, timerPeriod);
        return true;
    }
}
