/*
 * Drives the SDK's analytics end to end in one Robolectric test against the replacement API
 * server. Lifecycle changes log session events, logged events queue in MeridianAnalytics.events,
 * and a flush on the main looper posts the queue as a batch that the server lists at its analytics
 * path. Looper time is advanced by hand, so a flush happens only when the test idles the looper,
 * and waits poll until the queue reaches an expected size. The server is stopped and restarted
 * mid-test to show that a failed post keeps its events.
 */
package com.valrorio.meridian.internal.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.valrorio.meridian.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import replacement.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private ApiServer server;

    @Before
    public void startSdk() throws Exception {
        // Android starts the manifest's providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Starts a new server and points the SDK at it; the restart later in the test calls this
        // again and replaces the field.
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns every batch the current server has received, read from its JSON listing under the
     * key batches.
     */
    private JSONArray batches() throws Exception {
        try (InputStream in = new URL(server.getBaseUri() + "analytics").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("batches");
        }
    }

    /** Lets the 30 s flush run, then waits until the events list has {@code left} entries. */
    private void flush(int left) throws Exception {
        // Advancing 30 s of looper time runs the due flush; the post may finish later, so the
        // queue size is polled rather than checked at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestServer.await(() -> MeridianAnalytics.events.size() == left);
    }

    /**
     * The SDK starts analytics once per process, so its whole life is one test: a session starts with
     * the app in the foreground, recorded events arrive in the next batch once, no events send no
     * batch, and a failed post keeps its events for the next batch.
     */
    @Test
    public void eventsReachTheServerInBatches() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Idling after setup lets the process lifecycle report the move to the foreground, which
        // queues session_start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MeridianAnalytics.events.toString().contains("session_start"));
        activity.pause().stop();
        // ProcessLifecycleOwner reports the move to the background after a short delay, so a
        // second of looper time passes before session_end is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MeridianAnalytics.events.toString().contains("session_end"));

        AnalyticsEventUtils.logMapEvent("map_sheet_fragment", "Map Sheet Fragment", "floor1");
        AnalyticsEventUtils.logTriggersEvent("Lobby");
        flush(0);
        JSONArray batches = batches();
        assertEquals(1, batches.length());
        JSONObject batch = batches.getJSONObject(0);
        // The user id must equal the instance id once whitespace, hyphens and parentheses are
        // stripped from it.
        assertEquals(batch.getString("user_id").replaceAll("[\\s\\-()]", ""), batch.getString("app_instance_id"));
        JSONArray events = batch.getJSONArray("events");
        // Four events: the two session events first, then the map event and the triggers event in
        // logging order.
        assertEquals(4, events.length());
        assertEquals("session_start", events.getJSONObject(0).getString("name"));
        JSONObject map = events.getJSONObject(2).getJSONObject("params");
        assertEquals("map_sheet_fragment", events.getJSONObject(2).getString("name"));
        assertEquals("Screen View", map.getString("event_category"));
        assertEquals("Map Sheet Fragment", map.getString("event_action"));
        assertEquals("floor1", map.getString("map_id"));
        // environment carries the base URI that TestServer set, so it changes with each free port.
        assertEquals(server.getBaseUri(), map.getString("environment"));
        assertEquals("SDK", map.getString("app_type"));
        assertFalse(map.getBoolean("tags_sku"));
        assertEquals("Triggers", events.getJSONObject(3).getJSONObject("params").getString("event_category"));

        // A second flush window with an empty queue must add no batch; the sleep gives any stray
        // post time to arrive before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no events, no batch", 1, batches().length());

        // With the server stopped the post fails, and the single Exit event must still be queued
        // afterwards.
        server.stop();
        AnalyticsEventUtils.logTriggersEvent("Exit");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MeridianAnalytics.events.size());

        // A restarted server starts with an empty batch list, so batch 0 is the retry, with the
        // kept Exit event ahead of the newly logged Lobby.
        server = TestServer.start();
        AnalyticsEventUtils.logTriggersEvent("Lobby");
        flush(0);
        events = batches().getJSONObject(0).getJSONArray("events");
        assertEquals("Exit", events.getJSONObject(0).getString("name"));
        assertEquals("Lobby", events.getJSONObject(1).getString("name"));
    }
}
