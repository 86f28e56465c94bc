/*
 * Provides await, which tests use to wait for work done on other threads or posted to the main
 * looper, while keeping that looper running.
 */
package com.tornerel.tax;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public final class TaxTestSupport {
    private TaxTestSupport() {
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline is fixed before the first check. Each round idles the main looper so posted
        // callbacks run, fails with "timed out" once ten seconds have passed, then sleeps 5 ms; an
        // interrupt becomes an AssertionError.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
