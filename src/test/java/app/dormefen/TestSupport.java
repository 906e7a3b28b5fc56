package app.dormefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.dormefen.activity.SplashActivity;
import app.stubserver.StubServer;
import app.utils.UserDefaults;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stub server and the app's start, and waits for answers that arrive on the main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static StubServer startServer() {
        try {
            StubServer server = new StubServer(new File("stubs/server/stub-data.json"));
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the launcher until the init answer is stored; returns the intent it opened the main
     * screen with.
     */
    public static Intent runStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        UserDefaults userDefaults = new UserDefaults(RuntimeEnvironment.getApplication());
        if (userDefaults.getServerList().isEmpty()) {
            throw new AssertionError("init answer not stored");
        }
        return shadowOf(splash).getNextStartedActivity();
    }
}
