/*
 * Caches the Moloco bidder token and refreshes it asynchronously, letting only one fetch run at a
 * time through an atomic flag. Callers get the last cached value, which stays empty until the
 * first fetch succeeds.
 */
package com.evvonix.mobile.pluginrenderers.moloco;

import android.content.Context;

import com.moloco.sdk.publisher.Moloco;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class MolocoSettings {
    private static final AtomicBoolean tokenRefreshing = new AtomicBoolean(false);
    private static final AtomicReference<String> tokenReference = new AtomicReference<>("");

    static String getBidderToken(Context context) {
        refreshBidderToken(context);
        return tokenReference.get();
    }

    private static void refreshBidderToken(Context context) {
        // Concurrent updates prevention
        boolean notYetTaken = tokenRefreshing.compareAndSet(false, true);
        if (!notYetTaken) {
            return;
        }

        Moloco.getBidToken(MolocoPluginRenderer.mediationInfo, context, (token, error) -> {
            // A blank token keeps the previous value, and the flag is cleared either way so the
            // next call can refresh.
            if (!token.isBlank()) {
                tokenReference.set(token);
            }

            tokenRefreshing.set(false);
        });
    }
}
