/*
 * Collects everything the SDK's ad and request listeners report, so the tests can check both the
 * order and the contents of the callbacks. Each callback appends a string to a shared synchronized
 * list, and impressions and auction results are also kept as objects. A test starts an SDK call
 * and then waits with await or awaitEvent, which keep running the Robolectric main looper until
 * the expected entry shows up. clickInterstitial reaches into the newest dialog's view tree to
 * click a full-screen ad.
 */
package com.lanrinex.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.listeners.AdRequestListener;
import com.lanrinex.mobile.listeners.RewardedAdListener;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Records what the SDK's listeners hear, as "event" or "event: detail". */
public final class AdEvents implements RewardedAdListener, AdRequestListener {
    /**
     * Callbacks can add from other threads while a test reads, so any copy or scan must hold this
     * list's lock, as has and snapshot do.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the most recent impression and auction result; they are volatile so the polling test
     * thread sees writes made on callback threads.
     */
    volatile AdInfo impression;
    volatile AuctionResult auction;

    /**
     * Runs the condition, idles the main looper so posted callbacks run, and repeats every 5 ms
     * until the condition holds, failing after 10 seconds. The final idle also runs any work
     * posted just after the condition became true.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            // The deadline is checked after an idle, so even a timed-out wait gives queued
            // callbacks one last chance to run.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure, so the test stops instead of
                // continuing in a half-waited state.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void awaitEvent(String event) {
        await(() -> has(event));
    }

    boolean has(String event) {
        synchronized (events) {
            return events.contains(event);
        }
    }

    /**
     * Copies under the lock so the caller can iterate or index while callbacks keep appending.
     */
    List<String> snapshot() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Clicks the full-screen ad's body, or its Close button, in the newest dialog. */
    public static void clickInterstitial(boolean close) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Relies on a fixed layout: the content root's first child holds a bar at index 0, whose
        // last child is the Close button, and a container at index 1, whose first child is the ad
        // body.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) layout.getChildAt(0);
        if (close) {
            bar.getChildAt(bar.getChildCount() - 1).performClick();
        } else {
            ((ViewGroup) layout.getChildAt(1)).getChildAt(0).performClick();
        }
        // Idles so that work posted by the click handlers, such as the clicked or closed
        // callbacks, runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override public void onAdLoaded(AdInfo adInfo) { events.add("loaded"); }

    @Override public void onAdDisplayed(AdInfo adInfo) { events.add("displayed"); }

    @Override public void onAdDisplayFailed(AdInfo adInfo, AdException e) { events.add("displayFailed: " + e.getMessage()); }

    @Override public void onAdFailed(AdInfo adInfo, AdException e) { events.add("failed: " + e.getMessage()); }

    @Override public void onAdClicked(AdInfo adInfo) { events.add("clicked"); }

    @Override
    public void onAdImpression(AdInfo adInfo) {
        impression = adInfo;
        events.add("impression");
    }

    @Override public void onAdClosed(AdInfo adInfo) { events.add("closed"); }

    @Override
    public void onUserEarnedReward(AdInfo adInfo, Reward reward) {
        // A null reward is recorded as "reward: null"; otherwise it is type then count, for
        // example "reward: coins 5".
        events.add("reward: " + (reward == null ? null : reward.getType() + " " + reward.getCount()));
    }

    @Override
    public void onRequestSuccess(AuctionResult auctionResult) {
        auction = auctionResult;
        events.add("requestSuccess");
    }

    @Override
    public void onRequestFailed(String adUnitId, ErrorInfo err) {
        events.add("requestFailed: " + err.errorMessage);
    }
}
