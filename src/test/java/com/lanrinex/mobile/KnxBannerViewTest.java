/*
 * Tests KnxBannerView end to end against a local PrebidServerStub whose only default line item
 * answers config id "banner-1". Each test puts a banner into a Robolectric activity, attaches one
 * AdEvents as both the ad listener and the request listener, loads, and waits on the looper for
 * callbacks. Assertions then read the event list, the win and loss notice paths the stub recorded,
 * and the JSON bodies of the auction requests it received. Because the stub is started in setUp
 * and stopped in tearDown, every request made in a test goes only to it.
 */
package com.lanrinex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.server.PrebidServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnxBannerViewTest {
    private PrebidServerStub server;
    private Activity activity;
    private final AdEvents events = new AdEvents();

    @Before
    public void setUp() throws Exception {
        server = new PrebidServerStub();
        // The assertions below read this line item back: bidder "bidderA", price 2.5 and a 320x50
        // size.
        server.add(new PrebidServerStub.LineItem("banner-1", "bidderA", 2.5, 320, 50, "<div>ad</div>"));
        PrebidMobile.setPrebidServerHost(Host.createCustomHost(server.auctionUrl()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for any first event rather than for success, because a load ends in either
     * requestSuccess or requestFailed, and the no-bid test depends on seeing the failure.
     */
    private KnxBannerView loadedBanner(String configId, int width, int height) {
        KnxBannerView banner = new KnxBannerView(activity, configId, width, height);
        banner.setAdListener(events);
        banner.setAdRequestListener(events);
        activity.setContentView(banner);
        banner.loadAd();
        AdEvents.await(() -> events.events.size() > 0);
        return banner;
    }

    /**
     * Counts recorded paths by prefix, so "win" matches "GET /notice/win?bid=bid-1&price=1.75"
     * whatever the price.
     */
    private long noticesOf(String kind) {
        return server.paths().stream().filter(p -> p.startsWith("GET /notice/" + kind)).count();
    }

    @Test
    public void loadsShowsAndReportsTheRevenueOfTheDisplayedBid() {
        KnxBannerView banner = loadedBanner("banner-1", 320, 50);
        // Loading alone produces only the request callback; the ad callbacks follow showAd.
        assertEquals("requestSuccess", events.events.get(0));
        assertEquals(2.5, events.auction.getPriceCPM(), 0);
        assertTrue(banner.canShow());

        banner.showAd();
        events.awaitEvent("impression");
        events.awaitEvent("loaded");
        // loaded and displayed-then-impression are separate pool tasks, so only their own order is fixed
        List<String> seen = events.snapshot();
        // Exactly four events: requestSuccess, loaded, displayed and impression.
        assertEquals(4, seen.size());
        assertEquals(seen.indexOf("displayed") + 1, seen.indexOf("impression"));
        assertEquals(2.5, events.impression.getPriceCPM(), 0);
        assertEquals("bidderA", events.impression.getDemandSource());

        // The click has to land on the display view's first child; clicking the banner itself is
        // not what reports "clicked".
        ViewGroup displayView = (ViewGroup) banner.getChildAt(0);
        displayView.getChildAt(0).performClick();
        events.awaitEvent("clicked");

        // Once shown, the banner cannot be shown again, and a second showAd adds no second child.
        assertFalse(banner.canShow());
        banner.showAd();
        assertEquals(1, banner.getChildCount());
        // The displayed bid sends a win notice, and the wait ends as soon as exactly one has been
        // recorded.
        AdEvents.await(() -> noticesOf("win") == 1);
    }

    @Test
    public void aLossIsNotifiedOnceAndThenShowFails() {
        KnxBannerView banner = loadedBanner("banner-1", 320, 50);
        // Only the first loss reaches the server, carrying its price of 3.0; the call with 3.5
        // sends nothing.
        banner.notifyDemandLoss(3.0);
        banner.notifyDemandLoss(3.5);
        AdEvents.await(() -> noticesOf("loss") == 1);
        assertTrue(server.paths().contains("GET /notice/loss?bid=bid-1&price=3.0"));

        banner.showAd();
        // Index 1, because index 0 is the requestSuccess from loading.
        assertEquals("failed: showAd: Cannot show ad. Bid is already marked as loss.", events.snapshot().get(1));
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aWinIsNotifiedWithItsPrice() {
        KnxBannerView banner = loadedBanner("banner-1", 320, 50);
        banner.notifyDemandWin(1.75);
        AdEvents.await(() -> server.paths().contains("GET /notice/win?bid=bid-1&price=1.75"));
    }

    @Test
    public void impExtraParamsReachEveryLaterRequest() throws Exception {
        KnxBannerView banner = new KnxBannerView(activity, "banner-1", 320, 50);
        banner.setAdRequestListener(events);
        banner.setImpExtraParams("placement", "home");
        banner.loadAd();
        AdEvents.await(() -> events.events.size() == 1);
        banner.loadAd();
        AdEvents.await(() -> events.events.size() == 2);
        for (JSONObject request : server.auctionRequests()) {
            JSONObject imp = request.getJSONArray("imp").getJSONObject(0);
            assertEquals("home", imp.getJSONObject("ext").getString("placement"));
        }
    }

    @Test
    public void additionalSizesWidenTheRequest() {
        server.add(new PrebidServerStub.LineItem("banner-2", "bidderB", 4.0, 300, 250, "<div>mrec</div>"));
        KnxBannerView banner = new KnxBannerView(activity, "banner-2", 320, 50);
        banner.setAdRequestListener(events);
        // Adds to the primary 320x50 size, giving two sizes; only the 300x250 line item of
        // "banner-2" bids, at 4.0.
        banner.addAdditionalSizes(new AdSize(300, 250));
        assertEquals(2, banner.getAdditionalSizes().size());
        banner.loadAd();
        events.awaitEvent("requestSuccess");
        assertEquals(4.0, events.auction.getPriceCPM(), 0);
    }

    @Test
    public void attributesGiveTheConfigIdAndSize() throws Exception {
        // Attribute values are strings; the constructor reads the config id and the size from
        // them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.configId, "banner-1")
                .addAttribute(R.attr.adWidth, "320")
                .addAttribute(R.attr.adHeight, "50")
                .build();
        KnxBannerView banner = new KnxBannerView(activity, attrs);
        banner.setAdRequestListener(events);
        banner.loadAd();
        events.awaitEvent("requestSuccess");
        JSONObject imp = server.auctionRequests().get(0).getJSONArray("imp").getJSONObject(0);
        // The config id is sent as imp.ext.prebid.storedrequest.id, and the height as the first
        // banner format's h.
        assertEquals("banner-1", imp.getJSONObject("ext").getJSONObject("prebid").getJSONObject("storedrequest").getString("id"));
        assertEquals(50, imp.getJSONObject("banner").getJSONArray("format").getJSONObject(0).getInt("h"));
    }

    @Test
    public void noBidFailsTheRequestAndNothingCanBeShown() {
        // No line item matches "unknown", so the only event is the request failure with message
        // "No bids".
        KnxBannerView banner = loadedBanner("unknown", 320, 50);
        assertEquals(List.of("requestFailed: No bids"), events.snapshot());
        assertFalse(banner.canShow());
    }

    @Test
    public void destroyStopsLaterCallbacks() {
        KnxBannerView banner = new KnxBannerView(activity, "banner-1", 320, 50);
        banner.setAdRequestListener(events);
        banner.loadAd();
        // destroy is called right after loadAd, before the response arrives. The test then waits
        // for the request to reach the server and runs one more idle so that any callback would
        // have been delivered.
        banner.destroy();
        AdEvents.await(() -> !server.auctionRequests().isEmpty());
        // A condition that is always true makes await return after a single idle of the main
        // looper.
        AdEvents.await(() -> true);
        assertTrue(events.snapshot().isEmpty());
    }
}
