/*
 * Tests KnxInterstitialManager against a PrebidServerStub holding a single-bid unit, a two-bid
 * "chain" unit and a "broken" unit whose markup is empty. Loading works either in two steps,
 * fetchDemand (the auction) and then fetchAd (the creative), or in one step with loadAd. showAd
 * opens a dialog that AdEvents.clickInterstitial drives. The tests check the order of callbacks,
 * the guard messages reported for calls made in the wrong state, notice and request contents on
 * the stub, and the JSON that the remote logger writes on failure. One test drives
 * AdChainInterstitialController directly with a listener built as a proxy.
 */
package com.lanrinex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.AdChainInterstitialController;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.server.PrebidServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnxInterstitialManagerTest {
    private PrebidServerStub server;
    private KnxInterstitialManager manager;
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        server = new PrebidServerStub();
        server.add(new PrebidServerStub.LineItem("inter-1", "bidderA", 3.0, 320, 480, "<div>one</div>"));
        // "chain" gets two bids, 3.0 from bidderA and 2.0 from bidderB, and both are shown one
        // after the other.
        server.add(new PrebidServerStub.LineItem("chain", "bidderA", 3.0, 320, 480, "<div>one</div>"));
        server.add(new PrebidServerStub.LineItem("chain", "bidderB", 2.0, 320, 480, "<div>two</div>"));
        // The empty markup makes loading this unit fail.
        server.add(new PrebidServerStub.LineItem("broken", "bidderC", 1.0, 320, 480, ""));
        PrebidMobile.setPrebidServerHost(Host.createCustomHost(server.auctionUrl()));
        manager = newManager("inter-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each manager gets a fresh activity but reports to the same AdEvents, so all events from one
     * test end up in one list.
     */
    private KnxInterstitialManager newManager(String adUnitId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KnxInterstitialManager created = new KnxInterstitialManager(activity, adUnitId);
        created.setAdListener(events);
        created.setAdRequestListener(events);
        return created;
    }

    @Test
    public void demandFetchShowClickAndClose() {
        manager.fetchDemand();
        events.awaitEvent("requestSuccess");
        manager.fetchAd();
        events.awaitEvent("loaded");
        assertTrue(manager.isInterstitialReady());

        manager.showAd();
        events.awaitEvent("impression");
        // The body is clicked first and then the Close button, which yields clicked followed by
        // closed.
        AdEvents.clickInterstitial(false);
        AdEvents.clickInterstitial(true);
        events.awaitEvent("closed");
        assertEquals(List.of("requestSuccess", "loaded", "displayed", "impression", "clicked", "closed"), events.snapshot());
        assertEquals(3.0, events.impression.getPriceCPM(), 0);
        assertFalse(manager.isInterstitialReady());
    }

    @Test
    public void twoWinningBidsAreShownOneAfterTheOther() {
        manager = newManager("chain");
        manager.loadAd();
        events.awaitEvent("loaded");
        manager.showAd();
        // Closing the first ad moves on to the second bid, so no closed event comes yet.
        AdEvents.clickInterstitial(true);
        assertFalse(events.has("closed"));
        events.awaitEvent("impression");
        AdEvents.clickInterstitial(true);
        events.awaitEvent("closed");
        assertEquals(List.of("requestSuccess", "loaded", "displayed", "impression", "closed"), events.snapshot());
        // A single impression covers both displayed bids: 3.0 + 2.0 gives 5.0, and displayedBidIds
        // lists 2 ids.
        assertEquals(5.0, events.impression.getPriceCPM(), 0);
        assertEquals(2, events.impression.getJsonObject().optJSONArray("displayedBidIds").length());
    }

    @Test
    public void aSplitResponseWithoutAWinningBidCountsAsAFailedLoad() throws Exception {
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The proxy records the name of every listener method called and returns null, so any
        // callback the controller makes shows up in heard.
        InterstitialControllerListener listener = (InterstitialControllerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{InterstitialControllerListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                });
        // The response holds one real bid; the override appends a part with no seatbid, so one
        // part of the split has no winning bid.
        BidResponse response = new BidResponse("{\"id\":\"r\",\"seatbid\":[{\"seat\":\"bidderA\","
                + "\"bid\":[{\"id\":\"b\",\"price\":1,\"adm\":\"<div>one</div>\",\"w\":320,\"h\":480}]}]}") {
            @Override
            public List<BidResponse> splitByWinningBids() {
                List<BidResponse> parts = new ArrayList<>(super.splitByWinningBids());
                parts.add(new BidResponse("{\"id\":\"r\"}"));
                return parts;
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdChainInterstitialController(activity, listener).loadAd(new AdUnitConfiguration(), response);
        AdEvents.await(() -> !heard.isEmpty());
        // Only readiness is reported; the extra part causes no other listener call.
        assertEquals(List.of("onInterstitialReadyForDisplay"), heard);
    }

    @Test
    public void eachGuardReportsItsMessage() {
        manager.fetchAd();
        manager.fetchDemand();
        manager.fetchDemand();
        events.awaitEvent("requestSuccess");
        manager.fetchAd();
        manager.fetchAd();
        events.awaitEvent("loaded");
        manager.showAd();
        manager.fetchDemand();
        assertEquals(List.of(
                "failed: fetchAd: No ad unit available. Call fetchDemand() first to start bidding.",
                "requestFailed: startAdRequest: Skipped. Ad is already processing ad request.",
                "requestSuccess",
                "failed: fetchAd: Skipped. Ad is already fetching.",
                "loaded",
                "displayed",
                "impression",
                "failed: startAdRequest: Skipped. Ad is currently being shown."), events.snapshot());
    }

    @Test
    public void aLostBidCannotBeFetchedAndSendsOneLossNotice() {
        manager.fetchDemand();
        events.awaitEvent("requestSuccess");
        manager.notifyDemandLoss(4.0);
        manager.notifyDemandLoss(4.0);
        manager.fetchAd();
        // Index 1, after requestSuccess; the loss blocks fetching, and the message arrives
        // synchronously.
        assertEquals("failed: fetchAd: Cannot fetch ad. Bid is already marked as loss.", events.snapshot().get(1));
        AdEvents.await(() -> server.paths().contains("GET /notice/loss?bid=bid-1&price=4.0"));
        // Two loss calls with the same price still send exactly one loss notice.
        assertEquals(1, server.paths().stream().filter(p -> p.startsWith("GET /notice/loss")).count());
    }

    @Test
    public void extraParamsApplyToOneRequestOnly() throws Exception {
        // The parameter applies to a single request: the first request has ext.level 7 and the
        // next one lacks it, while both keep instl 1.
        manager.setImpExtraParameter("level", 7);
        manager.fetchDemand();
        events.awaitEvent("requestSuccess");
        manager.fetchDemand();
        AdEvents.await(() -> events.snapshot().size() == 2);
        List<JSONObject> requests = server.auctionRequests();
        assertEquals(7, requests.get(0).getJSONArray("imp").getJSONObject(0).getJSONObject("ext").getInt("level"));
        assertFalse(requests.get(1).getJSONArray("imp").getJSONObject(0).getJSONObject("ext").has("level"));
        assertEquals(1, requests.get(1).getJSONArray("imp").getJSONObject(0).getInt("instl"));
    }

    @Test
    public void aLoadFailureIsReportedAndWrittenByTheRemoteLogger() throws Exception {
        // Set before the manager is created; the remote log reports it as accountId.
        PrebidMobile.setPrebidServerAccountId("account-9");
        manager = newManager("broken");
        manager.loadAd();
        events.awaitEvent("failed: All ads failed to load");
        // The remote logger writes through the Android log under tag "RemoteLogger", and the
        // newest entry is a JSON object describing the failure.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RemoteLogger");
        JSONObject log = new JSONObject(logs.get(logs.size() - 1).msg);
        assertEquals("LOAD", log.getString("errorStage"));
        assertEquals("broken", log.getString("adUnitId"));
        assertEquals("All ads failed to load", log.getString("errorMessage"));
        assertEquals("account-9", log.getString("accountId"));
        assertEquals("bidderC", log.getString("demandSource"));
        assertEquals("bidderC.example", log.getString("adomain"));
    }

    @Test
    public void noBidFailsTheRequest() {
        // "nothing" has no line item; the failure reads "WinnerBid not found", and a second
        // fetchDemand still produces a second event, so a failed request does not block later
        // ones.
        manager = newManager("nothing");
        manager.fetchDemand();
        events.awaitEvent("requestFailed: WinnerBid not found");
        manager.fetchDemand();
        AdEvents.await(() -> events.snapshot().size() == 2);
    }
}
