package com.jalvalia.android.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvalia.android.api.impl.Session;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import halo.stub.StubBackend;

/** What the SDK and app tests share: a verified session against the stand-in, and waiting. */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /** Starts the stand-in and initialises and verifies the SDK as the app does. */
    public static ISession verifiedSession() {
        StubBackend.get();
        Session.intialize(RuntimeEnvironment.getApplication());
        return Session.getInstance();
    }

    /** Each test is a fresh process: the session singleton, the user it signed in and its schema must not outlive it. */
    public static void endProcess(ISession session) {
        ((Session) session).clearAppSession();
        try {
            Field user = Session.class.getDeclaredField("loggedinUser");
            user.setAccessible(true);
            user.set(null, null);
            Field schema = Session.class.getDeclaredField("clientObjectTypes");
            schema.setAccessible(true);
            schema.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // real time for background threads (Thread.sleep only moves Robolectric's clock)
            LockSupport.parkNanos(25_000_000L);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
