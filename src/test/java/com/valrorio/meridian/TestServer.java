package com.valrorio.meridian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import replacement.ApiServer;

/** Test helper: the API server replacement on a free port, with Meridian pointed at it. */
public final class TestServer {
    private TestServer() {
    }

    public static ApiServer start() throws Exception {
        ApiServer server = new ApiServer(new File("stubs/data"), 0);
        server.start();
        Meridian.configure(RuntimeEnvironment.getApplication())
                .setAPIBaseUri(Uri.parse(server.getBaseUri()));
        return server;
    }

    /** Runs main-looper work until {@code done} holds, failing after ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
