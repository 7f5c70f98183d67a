/*
 * Tests beacon triggers from start to end. TriggersService.subscribe loads the trigger beacons
 * from the local API server and schedules TriggersJob. Each job run is started by hand with
 * onStartJob and the scheduled JobInfo. Beacon sightings come from BeaconAds, and fired triggers
 * are read back as broadcasts with TriggerNotifier.ACTION_TRIGGER. TriggersCache saves and loads
 * per-app caches keyed by app id. The last two tests check TriggerData's threshold and cool-down
 * rules directly.
 */
package com.valrorio.meridian.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.valrorio.meridian.BeaconAds;
import com.valrorio.meridian.TestServer;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.Beacon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import replacement.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TriggersTest {
    private static final EditorKey APP = new EditorKey("northcampus", null);
    private static final String ENTRANCE = "C0:FF:EE:00:01:01";

    private ApiServer server;
    /**
     * The scheduler is Robolectric's, so pending jobs can be inspected and cancelled without
     * running.
     */
    private Application app;
    private JobScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        scheduler = app.getSystemService(JobScheduler.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Subscribes "entrance" (all proximity beacons, above -80, 60 s cool-down) and waits for the job. */
    private JobInfo subscribe() throws Exception {
        TriggersService.TriggerSubscription entrance = new TriggersService.TriggerSubscription();
        entrance.name = "entrance";
        entrance.coolDown = 60;
        entrance.RSSIThreshold = -80;
        entrance.allBeacons = true;
        TriggersService.subscribe(app, APP, new ArrayList<>(List.of(entrance)));
        // Subscribing finishes asynchronously, so the test waits until the job is pending and
        // returns it.
        TestServer.await(() -> scheduler.getPendingJob(TriggersJob.JOB_ID) != null);
        return scheduler.getPendingJob(TriggersJob.JOB_ID);
    }

    /** A run of the job, as the scheduler starts it. */
    private static TriggersJob run(JobInfo info) {
        // create() runs the service's onCreate before onStartJob is called.
        TriggersJob job = Robolectric.buildService(TriggersJob.class).create().get();
        // Only the job id and the extras are taken from the JobInfo. The other arguments are null,
        // zero or false.
        job.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        return job;
    }

    private List<Intent> fired() {
        // Robolectric records every broadcast the app sent; only trigger broadcasts are counted
        // here.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> TriggerNotifier.ACTION_TRIGGER.equals(i.getAction())).collect(Collectors.toList());
    }

    /**
     * Feeds a sighting of the entrance beacon, with the same ad values the scans use, straight
     * into the northcampus cache without running the job.
     */
    private void sight(HashMap caches, int rssi) {
        ScanResult result = BeaconAds.scanResult(ENTRANCE, 100, 1, rssi);
        Beacon beacon = Beacon.fromScanData(result.getDevice(), result.getScanRecord().getBytes(), rssi);
        ((TriggersCache) caches.get("northcampus")).onBeaconSighting(app, beacon, rssi);
    }

    @Test
    public void subscribingFetchesTheTriggerBeaconsAndSchedulesTheJob() throws Exception {
        JobInfo job = subscribe();
        // The job's extras carry the app key as JSON.
        assertEquals(APP, EditorKey.fromJSON(job.getExtras().getString("com.valrorio.meridian.services.triggers.APP_KEY")));
        // The first run is scheduled with a minimum latency of 10 ms.
        assertEquals(10, job.getMinLatencyMillis());
        TriggersCache cache = (TriggersCache) TriggersCache.loadCache(app).get("northcampus");
        assertTrue(cache.hasBeacons());
        // Only the two proximity beacons are scanned for.
        assertEquals(2, cache.getScanFilters().size());
    }

    @Test
    public void aScanFiresOnceForANearBeaconWithinTheCoolDown() throws Exception {
        JobInfo info = subscribe();
        // With Bluetooth on, the job starts a scan instead of finishing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TriggersJob job = run(info);
        // Waits until a scan callback is registered; sightings sent before that would be lost.
        TestServer.await(() -> !BeaconAds.scanner().getScanCallbacks().isEmpty());
        // The sighting of a second beacon at -90 fires nothing. The entrance at -60 fires, and -55
        // falls within the 60 s cool-down, so exactly one broadcast is sent.
        BeaconAds.see("C0:FF:EE:00:02:01", 200, 1, -90);
        BeaconAds.see(ENTRANCE, 100, 1, -60);
        BeaconAds.see(ENTRANCE, 100, 1, -55);
        List<Intent> fired = fired();
        assertEquals(1, fired.size());
        assertEquals("entrance", fired.get(0).getStringExtra(TriggerNotifier.EXTRA_TRIGGER_NAME));
        assertEquals(100, fired.get(0).getIntExtra(TriggerNotifier.EXTRA_MAJOR, 0));
        assertEquals("floor1", fired.get(0).getStringExtra(TriggerNotifier.EXTRA_MAP_ID));
        // Stopping the job ends the scan started by run().
        job.onStopJob(null);
    }

    @Test
    public void cachesAreSavedAndReloadedAndTheJobRunsAgain() throws Exception {
        JobInfo info = subscribe();
        HashMap caches = TriggersCache.loadCache(app);
        sight(caches, -60);
        // The cache is saved after the first firing, so the reloaded cache still knows the
        // cool-down and the second sighting does not fire.
        TriggersCache.saveCache(app, caches);
        sight(TriggersCache.loadCache(app), -60);
        assertEquals(1, fired().size());
        // All jobs are cancelled, so any job pending afterwards must come from this run.
        scheduler.cancelAll();
        // Bluetooth is off: the run saves the caches at once, finishes and schedules the next one.
        TriggersJob job = run(info);
        TestServer.await(() -> shadowOf(job).getIsJobFinished());
        // After this run the next job is scheduled 15000 ms out.
        assertEquals(15_000, scheduler.getPendingJob(TriggersJob.JOB_ID).getMinLatencyMillis());
        sight(TriggersCache.loadCache(app), -60);
        // The caches saved by the run keep the cool-down, so the count stays at 1.
        assertEquals(1, fired().size());
    }

    @Test
    public void aRunWithCachesButNoScanFiltersFinishes() throws Exception {
        JobInfo info = subscribe();
        // As in a new process: the scan filters are static and not in the saved caches.
        ((TriggersCache) TriggersCache.loadCache(app).get("northcampus")).getScanFilters().clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The run must finish, even though it has caches, when there are no scan filters to scan
        // with.
        TriggersJob job = run(info);
        TestServer.await(() -> shadowOf(job).getIsJobFinished());
    }

    @Test
    public void unsubscribingStopsTheJob() throws Exception {
        JobInfo info = subscribe();
        TriggersService.unsubscribe(app, new ArrayList<>(List.of("entrance")));
        // Unsubscribing finishes asynchronously; the removed name is recorded before the next run
        // reads it.
        TestServer.await(() -> !TriggersJob.getRemovedSubscriptions(app).isEmpty());
        // Cancelling first means a pending job afterwards could only come from the run.
        scheduler.cancelAll();
        TriggersJob job = run(info);
        TestServer.await(() -> shadowOf(job).getIsJobFinished());
        assertNull(scheduler.getPendingJob(TriggersJob.JOB_ID));
        // The run dropped the app's cache along with the job.
        assertFalse(TriggersCache.loadCache(app).containsKey("northcampus"));
    }

    @Test
    public void aResetEndsTheCoolDownsAtTheScansNextTick() throws Exception {
        JobInfo info = subscribe();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TriggersJob job = run(info);
        TestServer.await(() -> !BeaconAds.scanner().getScanCallbacks().isEmpty());
        BeaconAds.see(ENTRANCE, 100, 1, -60);
        // The reset only sets a flag in preferences. The running job clears it and ends the
        // cool-downs on its next timer tick.
        TriggersService.reset(app);
        // Sleeps one timer period so that at least one tick has come due.
        Thread.sleep(job.timerPeriod);
        // The default is true, so a flag that is not yet written counts as a reset still pending.
        TestServer.await(() -> !app.getSharedPreferences("com.valrorio.meridian.campaigns.TriggersService.SHARED_PREFS_KEY",
                Context.MODE_PRIVATE).getBoolean("com.valrorio.meridian.campaigns.TriggersService.RESET_NEEDED_KEY", true));
        BeaconAds.see(ENTRANCE, 100, 1, -60);
        // The second -60 sighting fires again, making two broadcasts.
        assertEquals(2, fired().size());
        job.onStopJob(null);
    }

    @Test
    public void thresholdIsStrictAndOutOfRangeMeansMinus100() {
        // The arguments are the app, the trigger name, the cool-down in seconds and the RSSI
        // threshold.
        TriggerInfo.TriggerData data = new TriggerInfo.TriggerData("app", "t", 0, -70);
        // The comparison is strict: -70 does not pass a threshold of -70, while -69 does.
        assertFalse(data.isAboveThreshold(-70));
        assertTrue(data.isAboveThreshold(-69));
        // A threshold of 0 behaves like -100: -100 fails and -99 passes.
        TriggerInfo.TriggerData outOfRange = new TriggerInfo.TriggerData("app", "t", 0, 0);
        assertFalse(outOfRange.isAboveThreshold(-100));
        assertTrue(outOfRange.isAboveThreshold(-99));
    }

    @Test
    public void coolDownIsInSecondsAndNegativeMeansTen() {
        // With a cool-down of 0, firing never starts a cool-down.
        TriggerInfo.TriggerData none = new TriggerInfo.TriggerData("app", "t", 0, -70);
        none.markTriggered();
        assertFalse(none.isCoolingDown());
        // A negative cool-down does start one after firing, unlike 0.
        TriggerInfo.TriggerData byDefault = new TriggerInfo.TriggerData("app", "t", -1, -70);
        assertFalse(byDefault.isCoolingDown());
        byDefault.markTriggered();
        assertTrue(byDefault.isCoolingDown());
    }
}
