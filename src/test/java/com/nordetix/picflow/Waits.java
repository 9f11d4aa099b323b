package com.nordetix.picflow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper while background work goes on, until a condition holds; forgets singletons. */
public final class Waits {
    private Waits() {
    }

    public static void until(String what, Callable<Boolean> done) throws Exception {
        // Gives up after 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Idling delivers results that background threads posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // The pause lets background threads make progress between checks.
            Thread.sleep(20);
        }
        // One last check after the deadline; a failure names what was awaited.
        assertTrue("timed out waiting for " + what, done.call());
    }

    /**
     * Forgets a singleton that an earlier test left behind: a task it holds may wait for a main looper that
     * is gone, which no device has.
     */
    public static void forget(Class<?> type, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        // The field is static, so there is no instance to pass and it is set to null.
        instance.set(null, null);
    }
}
