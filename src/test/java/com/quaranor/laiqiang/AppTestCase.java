/*
 * Base of the app's Robolectric tests. Before each test it takes the application, loads the server
 * settings fresh from the properties file and starts an ApiServer on the configured port. After
 * each test it stops that server with no grace delay, which frees the port for the next test. A
 * test may change settings and then call restartServer to get a new server; waitFor and
 * nextStartedActivity let it wait for work that ends later.
 */
package com.quaranor.laiqiang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import apiserver.ApiServer;
import com.sun.net.httpserver.HttpServer;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test under Robolectric against a fresh server replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected Properties settings;
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        settings = ApiServer.settings();
        server = ApiServer.start(settings);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected void restartServer() throws Exception {
        server.stop(0);
        server = ApiServer.start(settings);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A timeout does not fail the test: the loop just ends and the caller's assertion decides.
        // idle runs main-looper tasks, such as callbacks posted after a server reply.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity that the app starts. */
    protected Intent nextStartedActivity() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // peek leaves the intent queued while waiting and get then removes it, so each call
        // returns the next start in order.
        return shadowOf(app).getNextStartedActivity();
    }
}
