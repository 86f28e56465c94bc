/*
 * Robolectric tests that run Prebid auctions against a local stub server whose line items name the
 * moloco renderer. They check how the renderer builds Moloco banners and interstitials and what it
 * reports to the ad listener. Each test starts with cleared Moloco and token state, a fresh stub,
 * a new activity and an initialized renderer. Tests that need a ready Moloco call
 * Moloco.initialize themselves. Callbacks are recorded as strings in one list shared by every ad
 * in a test, and tests wait on that list and on the stub's recorded requests.
 */
package com.evvonix.mobile.pluginrenderers.moloco;

import static com.lanrinex.mobile.AdEvents.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lanrinex.mobile.KnxBannerView;
import com.lanrinex.mobile.KnxInterstitialManager;
import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.listeners.AdListener;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.Moloco;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.server.PrebidServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MolocoPluginRendererTest {
    private PrebidServerStub server;
    private Activity activity;
    /**
     * Synchronized because callbacks add to this list while await conditions read it, possibly on
     * other threads. It is never cleared within a test, so later checks index past earlier
     * entries.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Failure entries carry the exception message, so tests can match the exact reason.
     */
    private final AdListener recorder = new AdListener() {
        @Override public void onAdLoaded(AdInfo adInfo) { events.add("loaded"); }
        @Override public void onAdDisplayed(AdInfo adInfo) { events.add("displayed"); }
        @Override public void onAdDisplayFailed(AdInfo adInfo, AdException e) { events.add("displayFailed"); }
        @Override public void onAdFailed(AdInfo adInfo, AdException e) { events.add("failed: " + e.getMessage()); }
        @Override public void onAdClicked(AdInfo adInfo) { events.add("clicked"); }
        @Override public void onAdImpression(AdInfo adInfo) { events.add("impression"); }
        @Override public void onAdClosed(AdInfo adInfo) { events.add("closed"); }
    };

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Resets Moloco's stored context, the static token and the refresh flag through
        // reflection, so a token from one test never reaches the next test's auction requests.
        setStatic(Moloco.class, "appContext", null);
        ((AtomicReference<String>) field(MolocoSettings.class, "tokenReference").get(null)).set("");
        ((AtomicBoolean) field(MolocoSettings.class, "tokenRefreshing").get(null)).set(false);
        // Buyer ids travel in user.ext, so any ext left behind is cleared.
        TargetingParams.setUserExt(null);
        server = new PrebidServerStub();
        // Each line item is keyed by a config id the tests load and carries markup that the Moloco
        // banner later shows as its text. It also carries renderer data with the ad unit id.
        JSONObject data = new JSONObject().put("adUnitId", "mlc-unit");
        server.add(new PrebidServerStub.LineItem("mlc-banner", "moloco", 2.0, 320, 50, "<mlc banner/>").renderer("moloco", data));
        server.add(new PrebidServerStub.LineItem("mlc-mrec", "moloco", 2.0, 300, 250, "<mlc mrec/>").renderer("moloco", data));
        server.add(new PrebidServerStub.LineItem("mlc-tablet", "moloco", 2.0, 728, 90, "<mlc tablet/>").renderer("moloco", data));
        // Empty renderer data here triggers the missing adUnitId failure.
        server.add(new PrebidServerStub.LineItem("mlc-nounit", "moloco", 2.0, 320, 50, "<mlc/>").renderer("moloco", new JSONObject()));
        server.add(new PrebidServerStub.LineItem("mlc-inter", "moloco", 5.0, 320, 480, "<mlc inter/>").renderer("moloco", data));
        // Points Prebid at the stub, so every auction and tracker request is recorded there.
        PrebidMobile.setPrebidServerHost(Host.createCustomHost(server.auctionUrl()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The main looper is drained after initializing so that work the renderer posted has
        // finished before a test starts.
        new MolocoPluginRenderer().initialize(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Finds a field declared on the type itself, not an inherited one, and opens it for reflective
     * access even when it is private.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }


    /**
     * The listener is set before loadAd so the loaded event is captured, and showAd waits until
     * the banner can show.
     */
    private KnxBannerView showBanner(String configId, int width, int height) throws InterruptedException {
        KnxBannerView banner = new KnxBannerView(activity, configId, width, height);
        banner.setAdListener(recorder);
        // Setting the banner as the content view keeps it visible; the show-failure test hides it
        // instead.
        activity.setContentView(banner);
        banner.loadAd();
        await(banner::canShow);
        banner.showAd();
        return banner;
    }

    /**
     * Walks a fixed hierarchy: the display view at child 0, then its first child, then that
     * child's first child cast to Moloco's Banner. Any change to this layout breaks the casts.
     */
    private static Banner molocoBanner(KnxBannerView banner) {
        View displayView = banner.getChildAt(0);
        ViewGroup container = (ViewGroup) ((ViewGroup) displayView).getChildAt(0);
        return (Banner) container.getChildAt(0);
    }

    /**
     * The index follows the order in which the stub received auction requests, so 0 is the first
     * loadAd.
     */
    private JSONObject userExtOfRequest(int index) throws Exception {
        return server.auctionRequests().get(index).getJSONObject("user").getJSONObject("ext");
    }

    @Test
    public void theBuyerUidIsAttachedOnlyOnceMolocoHasAToken() throws Exception {
        KnxBannerView banner = new KnxBannerView(activity, "mlc-banner", 320, 50);
        banner.loadAd();
        // Moloco is not initialized yet, so there is no token and the request has no prebid
        // section in user.ext.
        await(() -> server.auctionRequests().size() == 1);
        assertFalse(userExtOfRequest(0).has("prebid"));

        Moloco.initialize(activity, "app-key");
        banner.loadAd();
        await(() -> server.auctionRequests().size() == 2);
        // Initializing alone is not enough: the token appears only once main-looper work runs, so
        // the second request still lacks it.
        assertFalse(userExtOfRequest(1).has("prebid"));

        shadowOf(Looper.getMainLooper()).idle();
        banner.loadAd();
        await(() -> server.auctionRequests().size() == 3);
        // After idling, the third request carries the token under
        // user.ext.prebid.buyeruids.moloco.
        assertEquals("token:app-key:in-house",
                userExtOfRequest(2).getJSONObject("prebid").getJSONObject("buyeruids").getString("moloco"));
    }

    @Test
    public void aBannerWonByMolocoRendersThroughMoloco() throws Exception {
        Moloco.initialize(activity, "app-key");
        KnxBannerView banner = showBanner("mlc-banner", 320, 50);
        // Three callbacks are awaited and compared as a set, so their order is not checked.
        await(() -> events.size() == 3);
        assertEquals(Set.of("loaded", "displayed", "impression"), new HashSet<>(events));
        Banner mlc = molocoBanner(banner);
        assertEquals("<mlc banner/>", mlc.getText().toString());
        // A 50-high banner gets no tag, unlike the mrec and tablet kinds.
        assertNull(mlc.getTag());
        float density = activity.getResources().getDisplayMetrics().density;
        // Height is in pixels, 50 times density rounded: density 2.0 gives 100 and density 1.5
        // gives 75.
        assertEquals(Math.round(50 * density), mlc.getLayoutParams().height);
        // The impression tracker request is awaited on its own, apart from the listener events.
        await(() -> server.paths().stream().anyMatch(p -> p.startsWith("GET /event/imp")));

        // A click must reach both the listener and the stub's click tracker.
        mlc.performClick();
        await(() -> events.contains("clicked"));
        await(() -> server.paths().stream().anyMatch(p -> p.startsWith("GET /event/click")));
    }

    @Test
    public void theBannerKindFollowsTheHeight() throws Exception {
        Moloco.initialize(activity, "app-key");
        KnxBannerView mrec = showBanner("mlc-mrec", 300, 250);
        await(() -> events.contains("impression"));
        // Height 250 gives the mrec tag.
        assertEquals("mrec", molocoBanner(mrec).getTag());
        KnxBannerView tablet = showBanner("mlc-tablet", 728, 90);
        // events holds both banners' callbacks, so the second impression is found by counting.
        await(() -> events.stream().filter("impression"::equals).count() == 2);
        assertEquals("tablet", molocoBanner(tablet).getTag());
    }

    @Test
    public void failuresReachTheAdListener() throws Exception {
        // Moloco is not initialized here, so creating the banner fails and the first entry is that
        // failure with its message.
        showBanner("mlc-banner", 320, 50);
        await(() -> !events.isEmpty());
        assertEquals("failed: Can't create Moloco banner: Moloco SDK is not initialized", events.get(0));

        Moloco.initialize(activity, "app-key");
        showBanner("mlc-nounit", 320, 50);
        await(() -> events.size() == 2);
        // The second failure sits at index 1 because the first phase's entry is still in the list.
        assertEquals("failed: Moloco adUnitId missing", events.get(1));
    }

    @Test
    public void aShowFailureGoesToTheRemoteLoggerOnly() throws Exception {
        Moloco.initialize(activity, "app-key");
        KnxBannerView banner = new KnxBannerView(activity, "mlc-banner", 320, 50);
        banner.setAdListener(recorder);
        // A GONE banner loads normally, but Moloco refuses to show it, which exercises the
        // show-failure path.
        banner.setVisibility(View.GONE);
        activity.setContentView(banner);
        banner.loadAd();
        await(banner::canShow);
        banner.showAd();
        await(() -> events.contains("loaded"));
        // The last RemoteLogger entry is parsed as JSON and holds the SHOW stage and the bidder's
        // message.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RemoteLogger");
        JSONObject log = new JSONObject(logs.get(logs.size() - 1).msg);
        assertEquals("SHOW", log.getString("errorStage"));
        assertEquals("onAdShowFailed, bidder: Moloco. Msg: Banner is not visible", log.getString("errorMessage"));
        // The listener saw only loaded; this show failure raises no displayFailed or failed event.
        assertEquals(List.of("loaded"), events);
    }

    @Test
    public void anInterstitialWonByMolocoLoadsShowsAndCloses() throws Exception {
        Moloco.initialize(activity, "app-key");
        KnxInterstitialManager manager = new KnxInterstitialManager(activity, "mlc-inter");
        manager.setAdListener(recorder);
        manager.loadAd();
        await(() -> events.contains("loaded"));
        manager.showAd();
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial's layout is the first child of the latest dialog's content frame.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        // Child 1 is clicked as the ad, then child 0 as the close control, so clicked comes before
        // closed.
        layout.getChildAt(1).performClick();
        layout.getChildAt(0).performClick();
        await(() -> events.contains("closed"));
        assertEquals(List.of("loaded", "displayed", "impression", "clicked", "closed"), events);
        await(() -> server.paths().stream().anyMatch(p -> p.startsWith("GET /event/click")));
        assertTrue(server.paths().stream().anyMatch(p -> p.startsWith("GET /event/imp")));
    }

    @Test
    public void rendersBannerInterstitialAndVideoOnly() {
        MolocoPluginRenderer renderer = new MolocoPluginRenderer();
        AdUnitConfiguration config = new AdUnitConfiguration();
        // A configuration with no ad format set is not supported.
        assertFalse(renderer.isSupportRenderingFor(config));
        // Every AdFormat value, set in turn on the same configuration, must be supported.
        for (AdFormat format : AdFormat.values()) {
            config.setAdFormat(format);
            assertTrue(renderer.isSupportRenderingFor(config));
        }
        assertEquals("moloco", renderer.getName());
        assertEquals("4.0.0.2", renderer.getVersion());
    }
}
