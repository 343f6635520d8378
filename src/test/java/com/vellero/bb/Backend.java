package com.vellero.bb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vellero.stubserver.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * Test helper: brings up the backend replacement once on a free loopback port, points the app's
 * three host settings at it, and drives the main looper while a request is out.
 */
public final class Backend {
    private static BackendServer sServer;

    private Backend() {
    }

    public static synchronized BackendServer get() {
        if (sServer == null) {
            sServer = BackendServer.start(0);
            String host = sServer.baseUrl() + "/1.02";
            System.setProperty("bb.app.host", host);
            System.setProperty("bb.avatar.url", host + "/api/account/avatarsave");
            System.setProperty("bb.complain.url", host + "/api/support/complain");
        }
        return sServer;
    }

    /** Runs the main looper until the condition holds, for up to 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
