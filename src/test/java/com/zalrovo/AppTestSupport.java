package com.zalrovo;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by both apps' screen tests and the start command: the stub server on this machine, and
 * waiting for work that the apps do on other threads and hand back to the main looper.
 */
public final class AppTestSupport {

    /** The apps' base URL setting, read by both apps' HttpRequest. */
    public static final String SERVER_PROPERTY = "inspection.server";

    private AppTestSupport() {
    }

    /** Starts a stub server with fresh seed state on a free port and points the apps at it. */
    public static String startServer() throws IOException {
        String server = StubServer.start(0);
        System.setProperty(SERVER_PROPERTY, server);
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
