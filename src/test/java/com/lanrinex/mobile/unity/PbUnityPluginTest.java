/*
 * Tests the PbUnityPlugin static API the way a Unity game drives it, with
 * UnityPlayer.currentActivity pointing at a Robolectric activity. The plugin reports every event
 * as a JSON string to a background callback, which this test parses into a list and looks up by
 * the "name" field. setUp resets the plugin's static initialization flags, its ad manager
 * reference and external user ids through reflection, then points the plugin at a PrebidServerStub
 * with banner, MREC, interstitial and rewarded units. Most tests call start first, since ad calls
 * made before initialization are refused.
 */
package com.lanrinex.mobile.unity;

import static com.lanrinex.mobile.AdEvents.await;
import static com.lanrinex.mobile.AdEvents.clickInterstitial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanrinex.mobile.KnxBannerView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.server.PrebidServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PbUnityPluginTest {
    private PrebidServerStub server;
    private Activity activity;
    private final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // These static fields live for the whole test run, so they are cleared here to make every
        // test start uninitialized with no ad manager.
        for (String flag : new String[] {"_initializeSdkCalled", "_isSdkInitialized"}) {
            Field field = PbUnityPlugin.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        Field manager = PbUnityPlugin.class.getDeclaredField("adManager");
        manager.setAccessible(true);
        ((AtomicReference<?>) manager.get(null)).set(null);
        TargetingParams.setExternalUserIds(null);

        server = new PrebidServerStub();
        server.add(new PrebidServerStub.LineItem("banner-unit", "bidderA", 1.5, 320, 50, "<div>banner</div>"));
        server.add(new PrebidServerStub.LineItem("mrec-unit", "bidderB", 2.5, 300, 250, "<div>mrec</div>"));
        server.add(new PrebidServerStub.LineItem("inter-unit", "bidderC", 3.0, 320, 480, "<div>inter</div>"));
        server.add(new PrebidServerStub.LineItem("rewarded-unit", "bidderD", 4.0, 320, 480, "<div>rewarded</div>")
                .reward("gems", 3));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must be set before any plugin call that needs an activity.
        UnityPlayer.currentActivity = activity;
        // The callback can run off the main thread, which is why events is a synchronized list and
        // is scanned under its lock.
        PbUnityPlugin.setBackgroundCallback(json -> {
            try {
                events.add(new JSONObject(json));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        // Host and account are set before initializeSdk; the account later appears as
        // app.publisher.id in the auction.
        PbUnityPlugin.setServerHost(server.auctionUrl());
        PbUnityPlugin.setAccountId("account-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Waits on the looper and then returns the first event with that name, so repeated names
     * resolve to the earliest one.
     */
    private JSONObject awaitEvent(String name) {
        await(() -> find(name) != null);
        return find(name);
    }

    private JSONObject find(String name) {
        synchronized (events) {
            for (JSONObject event : events) {
                if (name.equals(event.optString("name"))) return event;
            }
        }
        return null;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        synchronized (events) {
            for (JSONObject event : events) names.add(event.optString("name"));
        }
        return names;
    }

    private void start() {
        PbUnityPlugin.initializeSdk();
        awaitEvent("OnSdkInitializedEvent");
    }

    // a. Start

    @Test
    public void startReportsTheInitialCallbackAndTheServersStatus() throws Exception {
        // The initial callback event is already recorded from setUp, before initializeSdk has been
        // called.
        assertEquals("OnInitialCallbackEvent", names().get(0));
        assertFalse(PbUnityPlugin.isSdkInitialized());
        JSONObject initialized = awaitEventAfterStart();
        assertTrue(initialized.getBoolean("isSuccessfullyInitialized"));
        assertTrue(PbUnityPlugin.isSdkInitialized());
        // Initialization queries the server's status path.
        assertTrue(server.paths().contains("GET /status"));
    }

    private JSONObject awaitEventAfterStart() {
        PbUnityPlugin.initializeSdk();
        return awaitEvent("OnSdkInitializedEvent");
    }

    @Test
    public void aServerThatDoesNotAnswerItsStatusFailsInitialization() throws Exception {
        // A 503 from the custom status endpoint makes isSuccessfullyInitialized false; the
        // endpoint is reset to null afterwards.
        server.setStatusCode(503);
        PbUnityPlugin.setCustomStatusEndpoint(server.baseUrl() + "/status");
        assertFalse(awaitEventAfterStart().getBoolean("isSuccessfullyInitialized"));
        PbUnityPlugin.setCustomStatusEndpoint(null);
    }

    @Test
    public void adCallsBeforeInitializeAreRefused() {
        // Each of the three calls logs "not initialized yet" under tag "ASXUnityPlugin" and sends
        // no event and no request.
        PbUnityPlugin.createInterstitial("inter-unit");
        PbUnityPlugin.fetchInterstitialDemand("inter-unit");
        PbUnityPlugin.loadBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("OnInitialCallbackEvent"), names());
        long refusals = ShadowLog.getLogsForTag("ASXUnityPlugin").stream()
                .filter(item -> item.msg.contains("not initialized yet")).count();
        assertEquals(3, refusals);
        assertTrue(server.auctionRequests().isEmpty());
    }

    // b. Targeting

    @Test
    public void externalIdsAndTheAbFlagReachTheNextAuction() throws Exception {
        start();
        PbUnityPlugin.setExternalUserId("id5-sync.com", "user-1");
        PbUnityPlugin.setExternalUserId("liveramp.com", "user-2");
        // The id with a null source is dropped, leaving 2 eids in call order, with "liveramp.com"
        // second.
        PbUnityPlugin.setExternalUserId(null, "ignored");
        PbUnityPlugin.setAbTestFlag(2);
        PbUnityPlugin.createInterstitial("inter-unit");
        PbUnityPlugin.fetchInterstitialDemand("inter-unit");
        awaitEvent("OnRequestSuccessEvent");
        JSONObject request = server.auctionRequests().get(0);
        assertEquals(2, request.getJSONObject("user").getJSONObject("ext").getJSONArray("eids").length());
        assertEquals("liveramp.com", request.getJSONObject("user").getJSONObject("ext").getJSONArray("eids")
                .getJSONObject(1).getString("source"));
        // The A/B flag reaches the request as ext.prebid.abtest.
        assertEquals(2, request.getJSONObject("ext").getJSONObject("prebid").getInt("abtest"));
        assertEquals("account-1", request.getJSONObject("app").getJSONObject("publisher").getString("id"));
    }

    // c. The single banner

    @Test
    public void theSingleBannerLoadsShowsAndIsPlacedAtItsPosition() throws Exception {
        start();
        PbUnityPlugin.createBanner("banner-unit", 0, "top_center");
        PbUnityPlugin.setBannerBackgroundColor("#FF0000");
        PbUnityPlugin.setBannerImpExtraParameter("slot", "top");
        PbUnityPlugin.loadBanner();
        awaitEvent("OnRequestSuccessEvent");
        PbUnityPlugin.showBanner();
        awaitEvent("OnBannerAdImpressionEvent");
        assertTrue(names().containsAll(List.of("OnBannerAdLoadedEvent", "OnBannerAdDisplayedEvent")));
        assertEquals("top", server.auctionRequests().get(0).getJSONArray("imp").getJSONObject(0)
                .getJSONObject("ext").getString("slot"));

        KnxBannerView banner = findBanner(activity.getWindow().getDecorView());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's parent uses top-left gravity, and centering comes from the left margin:
        // (screen width in dp - 320) / 2, with integer division, times the density. For example,
        // 411 dp gives 45, which at density 2 is 90 px.
        assertEquals(Gravity.TOP | Gravity.LEFT, ((RelativeLayout) banner.getParent()).getGravity());
        int screenWidthDp = Math.round(activity.getResources().getDisplayMetrics().widthPixels
                / activity.getResources().getDisplayMetrics().density);
        assertEquals(Math.round((screenWidthDp - 320) / 2 * activity.getResources().getDisplayMetrics().density),
                params.leftMargin);
        // "#FF0000" is applied as the banner background, which equals Color.RED.
        assertEquals(Color.RED, ((ColorDrawable) banner.getBackground()).getColor());

        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        awaitEvent("OnBannerAdClickedEvent");

        // Hiding sets the banner to GONE, and destroying removes it from the view tree; each step
        // posts work that the idle then runs.
        PbUnityPlugin.hideBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());
        PbUnityPlugin.destroyBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, findBanner(activity.getWindow().getDecorView()));
    }

    @Test
    public void callsOnABannerThatDoesNotExistOnlyLog() {
        start();
        // With no banner created, both calls only log "does not exist" under tag
        // "ASXUnityAdManager" and add no events.
        PbUnityPlugin.loadBanner();
        PbUnityPlugin.showBanner();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("OnInitialCallbackEvent", "OnSdkInitializedEvent"), names());
        assertTrue(ShadowLog.getLogsForTag("ASXUnityAdManager").stream().anyMatch(i -> i.msg.contains("does not exist")));
    }

    /**
     * Searches the view tree depth first and returns the first KnxBannerView it finds, or null.
     */
    private static KnxBannerView findBanner(View view) {
        if (view instanceof KnxBannerView) return (KnxBannerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                KnxBannerView found = findBanner(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // d. Banners and MRECs per ad unit

    @Test
    public void anMrecPerAdUnitLoadsShowsAndReportsItsEvents() throws Exception {
        start();
        // The awaited event names show that this unit's callbacks are reported under the MREC
        // names.
        PbUnityPlugin.createBannerAd("mrec-unit", 1, "centered");
        PbUnityPlugin.loadBannerAd("mrec-unit");
        awaitEvent("OnRequestSuccessEvent");
        PbUnityPlugin.showBannerAd("mrec-unit");
        JSONObject impression = awaitEvent("OnMRECAdImpressionEvent");
        // The revenue field is a string, "2.5", not a number.
        assertEquals("2.5", impression.getString("totalAdRevenueCPM"));
        assertTrue(names().contains("OnMRECAdLoadedEvent"));
        PbUnityPlugin.notifyDemandWinBannerAd("mrec-unit", 2.0);
        await(() -> server.paths().contains("GET /notice/win?bid=bid-1&price=2.0"));
        PbUnityPlugin.destroyBannerAd("mrec-unit");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, findBanner(activity.getWindow().getDecorView()));
    }

    @Test
    public void anUnknownAdUnitFailsItsLoadAndShow() throws Exception {
        start();
        // An ad unit that was never created produces both a request failure, carrying the unit id
        // and a non-empty message, and a banner load failure.
        PbUnityPlugin.loadBannerAd("never-created");
        PbUnityPlugin.showBannerAd("never-created");
        JSONObject failed = awaitEvent("OnRequestFailedEvent");
        assertEquals("never-created", failed.getString("adUnitId"));
        assertTrue(failed.getString("errMsg").length() > 0);
        awaitEvent("OnBannerAdLoadFailedEvent");
    }

    // e. Interstitials

    @Test
    public void anInterstitialThroughTheDeprecatedCalls() throws Exception {
        start();
        PbUnityPlugin.createInterstitial("inter-unit");
        // The deprecated calls take no ad unit and act on the interstitial that createInterstitial
        // just made.
        PbUnityPlugin.fetchInterstitialDemand();
        awaitEvent("OnRequestSuccessEvent");
        PbUnityPlugin.fetchInterstitialAd();
        awaitEvent("OnInterstitialLoadedEvent");
        assertTrue(PbUnityPlugin.isInterstitialReady());
        PbUnityPlugin.showInterstitial();
        JSONObject impression = awaitEvent("OnInterstitialImpressionEvent");
        assertEquals("3.0", impression.getString("totalAdRevenueCPM"));
        assertEquals("inter-unit", impression.getString("adUnitId"));
        clickInterstitial(false);
        clickInterstitial(true);
        awaitEvent("OnInterstitialClosedEvent");
        assertTrue(names().containsAll(List.of("OnInterstitialDisplayedEvent", "OnInterstitialClickedEvent")));
    }

    @Test
    public void anInterstitialPerAdUnitThatFailsReportsItsMessage() throws Exception {
        start();
        PbUnityPlugin.createInterstitial("inter-unit");
        // A loss reported before any demand is fetched leaves fetchAd failing with the "no ad
        // unit" message, not with the loss message.
        PbUnityPlugin.notifyDemandLossInterstitial("inter-unit", 1.0);
        PbUnityPlugin.fetchInterstitialAd("inter-unit");
        JSONObject failed = awaitEvent("OnInterstitialLoadFailedEvent");
        assertEquals("fetchAd: No ad unit available. Call fetchDemand() first to start bidding.", failed.getString("errMsg"));
    }

    // f. Rewarded

    @Test
    public void aRewardedAdReportsItsReward() throws Exception {
        start();
        PbUnityPlugin.createRewardedAd("rewarded-unit");
        // The load call takes no ad unit, while readiness and show are asked per unit with
        // "rewarded-unit".
        PbUnityPlugin.loadRewardedAd();
        awaitEvent("OnRewardedAdLoadedEvent");
        assertTrue(PbUnityPlugin.isRewardedAdReady("rewarded-unit"));
        PbUnityPlugin.showRewardedAd("rewarded-unit");
        awaitEvent("OnRewardedAdImpressionEvent");
        clickInterstitial(true);
        JSONObject reward = awaitEvent("OnRewardedAdReceivedRewardEvent");
        // The reward arrives with the keys "RewardedType" and "RewardedAmount", matching the line
        // item's "gems" and 3.
        assertEquals("gems", reward.getString("RewardedType"));
        assertEquals(3, reward.getInt("RewardedAmount"));
        assertTrue(names().contains("OnRewardedAdClosedEvent"));
    }
}
