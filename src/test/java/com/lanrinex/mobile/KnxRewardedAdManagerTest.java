/*
 * Tests KnxRewardedAdManager against a PrebidServerStub with a rewarded line item that carries a
 * reward of type "coins" and count 5. Demand is fetched, then the ad is fetched and shown, and
 * AdEvents records the callbacks, including the reward as "reward: coins 5". Closing the dialog
 * with clickInterstitial is what leads to the reward. A second test checks that an early showAd
 * and a fetch after a loss fail as expected.
 */
package com.lanrinex.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.server.PrebidServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnxRewardedAdManagerTest {
    private PrebidServerStub server;
    private KnxRewardedAdManager manager;
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        server = new PrebidServerStub();
        // The reward attached here is the one onUserEarnedReward reports back.
        server.add(new PrebidServerStub.LineItem("rewarded-1", "bidderA", 6.0, 320, 480, "<div>video</div>")
                .reward("coins", 5));
        PrebidMobile.setPrebidServerHost(Host.createCustomHost(server.auctionUrl()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new KnxRewardedAdManager(activity, "rewarded-1");
        manager.setAdListener(events);
        manager.setAdRequestListener(events);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rewardedAdShowsClosesAndRewards() throws Exception {
        manager.fetchDemand();
        events.awaitEvent("requestSuccess");
        manager.fetchAd();
        events.awaitEvent("loaded");
        manager.showAd();
        AdEvents.clickInterstitial(true);
        events.awaitEvent("reward: coins 5");
        // The reward comes last, after closed.
        assertEquals(List.of("requestSuccess", "loaded", "displayed", "impression", "closed", "reward: coins 5"),
                events.snapshot());
        // Rewarded requests mark their impression with rwdd 1.
        assertEquals(1, server.auctionRequests().get(0).getJSONArray("imp").getJSONObject(0).getInt("rwdd"));
    }

    @Test
    public void showBeforeLoadIsSkippedAndFetchAfterLossFails() {
        // showAd before any load adds no event; the expected list has only two entries.
        manager.showAd();
        manager.fetchDemand();
        events.awaitEvent("requestSuccess");
        manager.notifyDemandLoss(1.0);
        manager.fetchAd();
        assertEquals(List.of("requestSuccess", "failed: fetchAd: Cannot fetch ad. Bid is already marked as loss."),
                events.snapshot());
    }
}
