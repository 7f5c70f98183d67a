/*
 * Checks SendReportTask against the replacement API server. A listener records the progress and
 * result callbacks in order, and each test polls the main looper until a result arrives. With the
 * server running, the report text and SDK version are read back from the server's reports listing;
 * with a server already stopped, the task ends with false.
 */
package com.valrorio.meridian.internal.report;

import static org.junit.Assert.assertEquals;

import com.valrorio.meridian.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import replacement.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SendReportTaskTest {
    /** Records the callbacks in order. */
    private static class Events implements SendReportTask.Listener {
        /**
         * Callbacks append here in arrival order, so index 0 shows that progress came before any
         * result.
         */
        final List<String> names = new ArrayList<>();

        @Override
        public void onProgress(String message) {
            names.add("progress");
        }

        @Override
        public void onResult(boolean success) {
            names.add("result " + success);
        }
    }

    @Test
    public void theServerKeepsTheReportWithTheSdkVersion() throws Exception {
        ApiServer server = TestServer.start();
        try {
            Events events = new Events();
            new SendReportTask("The map froze on floor 2", events).execute();
            // Waits for the success result itself; a false result would run into the ten-second
            // timeout.
            TestServer.await(() -> events.names.contains("result true"));
            assertEquals("progress", events.names.get(0));

            JSONArray reports;
            // The server lists received reports as JSON under reports; a count of one means the
            // task posted once.
            try (InputStream in = new URL(server.getBaseUri() + "reports").openStream()) {
                reports = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("reports");
            }
            assertEquals(1, reports.length());
            assertEquals("The map froze on floor 2", reports.getJSONObject(0).getString("report"));
            assertEquals("1.0", reports.getJSONObject(0).getString("sdk_version"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anUnreachableServerGivesFalse() throws Exception {
        // Starting and then stopping leaves the SDK pointed at a port where nothing listens, so
        // the post fails.
        TestServer.start().stop();
        Events events = new Events();
        new SendReportTask("The map froze on floor 2", events).execute();
        TestServer.await(() -> events.names.contains("result false"));
        assertEquals("progress", events.names.get(0));
    }
}
