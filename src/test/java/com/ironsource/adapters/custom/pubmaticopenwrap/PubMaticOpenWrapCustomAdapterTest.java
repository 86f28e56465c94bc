/*
 * Robolectric tests for an IronSource custom adapter built on OpenWrap, covering init, banner,
 * interstitial and rewarded video, plus the mapping of PubMatic error codes to adapter codes and
 * types. A CallRecorder proxy captures listener calls as strings, so each test compares the exact
 * call sequence. Work the adapter posts to the main looper runs only when idle is called. Loads
 * need two idle passes before they report success. Full-screen ads are driven by clicking views in
 * the latest dialog.
 */
package com.ironsource.adapters.custom.pubmaticopenwrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBFullScreenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PubMaticOpenWrapCustomAdapterTest {
    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so the recorded calls start empty every time.
     */
    private final CallRecorder recorder = new CallRecorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Pairs arguments as key then value, so ("a","1","b","2") gives {a=1, b=2}; an odd count
     * throws when the missing value is read.
     */
    private static AdData adData(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return new AdData(map);
    }

    /**
     * Holds every field a successful init or load needs: a store URL, a publisher, a numeric
     * profile and an ad unit.
     */
    private static AdData validAdData() {
        return adData("store_url", "https://play.example/app", "publisher_id", "pub-1",
                "profile_id", "1234", "adunit_id", "unit-1");
    }

    /**
     * Runs everything queued on the main looper; posted callbacks are recorded only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the latest dialog's content frame holds a LinearLayout whose child 1 acts as the ad
     * and child 0 as the close control. Idling afterwards lets the close callbacks run.
     */
    private static void clickAdThenClose() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup frame = dialog.findViewById(android.R.id.content);
        LinearLayout content = (LinearLayout) frame.getChildAt(0);
        content.getChildAt(1).performClick();
        content.getChildAt(0).performClick();
        idle();
    }

    // Init

    @Test
    public void initInitializesOpenWrapWithItsIdsAndStoreUrl() {
        PubMaticOpenWrapCustomAdapter adapter = new PubMaticOpenWrapCustomAdapter();
        adapter.init(validAdData(), activity, recorder.as(NetworkInitializationListener.class));
        // Success is posted, not immediate, so nothing is recorded until the looper runs.
        assertTrue(recorder.calls.isEmpty());
        idle();
        assertEquals(List.of("onInitSuccess"), recorder.calls);
        // The first OpenWrapSDK log line shows the ids and store URL passed in, with the profile
        // id as a one-element list.
        String log = ShadowLog.getLogsForTag("OpenWrapSDK").get(0).msg;
        assertEquals("initialize publisher=pub-1 profiles=[1234] store=https://play.example/app", log);
        assertEquals("1.4.0", adapter.getAdapterVersion());
        assertEquals("4.0.0", adapter.getNetworkSDKVersion());
    }

    @Test
    public void initSucceedsAtOnceWithoutAUsableProfileId() {
        // A profile id that is not a number, here abc, reports success at once without idling.
        // OpenWrap is never initialized, as the empty log shows.
        new PubMaticOpenWrapCustomAdapter().init(adData("store_url", "https://play.example/app",
                "publisher_id", "pub-1", "profile_id", "abc"), activity, recorder.as(NetworkInitializationListener.class));
        assertEquals(List.of("onInitSuccess"), recorder.calls);
        assertTrue(ShadowLog.getLogsForTag("OpenWrapSDK").isEmpty());
    }

    @Test
    public void initSucceedsEvenWhenOpenWrapFails() {
        // An empty publisher id makes OpenWrap fail, yet init still reports success after idling.
        new PubMaticOpenWrapCustomAdapter().init(adData("store_url", "https://play.example/app",
                "publisher_id", "", "profile_id", "5"), activity, recorder.as(NetworkInitializationListener.class));
        idle();
        assertEquals(List.of("onInitSuccess"), recorder.calls);
    }

    @Test
    public void initFailuresReportCode1002WithTheirReason() {
        NetworkInitializationListener listener = recorder.as(NetworkInitializationListener.class);
        PubMaticOpenWrapCustomAdapter adapter = new PubMaticOpenWrapCustomAdapter();
        // Each bad input fails at once with code 1002: no store URL, a store URL without a scheme,
        // and null adData. No idle is needed.
        adapter.init(adData("publisher_id", "pub-1"), activity, listener);
        adapter.init(adData("store_url", "play.example/app"), activity, listener);
        adapter.init(null, activity, listener);
        assertEquals(List.of("onInitFailed(1002, Missing play store url.)",
                "onInitFailed(1002, no protocol: play.example/app)",
                "onInitFailed(1002, Missing adData. Please review the IronSource setup.)"), recorder.calls);
    }

    // Banner

    @Test
    public void bannerLoadsCentredAndReportsItsEvents() {
        PubMaticOpenWrapCustomBanner banner = new PubMaticOpenWrapCustomBanner(new NetworkSettings());
        final View[] loaded = new View[1];
        final FrameLayout.LayoutParams[] params = new FrameLayout.LayoutParams[1];
        BannerAdListener recording = recorder.as(BannerAdListener.class);
        // This wrapper captures the view and layout params but records onAdLoadSuccess with nulls,
        // which keeps the expected string stable.
        banner.loadAd(validAdData(), activity, new ISBannerSize(300, 250), new BannerAdListener() {
            @Override public void onAdLoadSuccess(View adView, FrameLayout.LayoutParams lp) {
                loaded[0] = adView;
                params[0] = lp;
                recording.onAdLoadSuccess(null, null);
            }
            @Override public void onAdLoadFailed(AdapterErrorType type, int code, String message) { recording.onAdLoadFailed(type, code, message); }
            @Override public void onAdScreenPresented() { recording.onAdScreenPresented(); }
            @Override public void onAdScreenDismissed() { recording.onAdScreenDismissed(); }
            @Override public void onAdClicked() { recording.onAdClicked(); }
            @Override public void onAdLeftApplication() { recording.onAdLeftApplication(); }
            @Override public void onAdOpened() { recording.onAdOpened(); }
        });
        // Two looper passes are needed before the load result arrives.
        idle();
        idle();
        // The ad is centred at wrap-content width, and its view names the requested 300x250 size.
        assertEquals(Gravity.CENTER, params[0].gravity);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params[0].width);
        assertEquals("Ad 300x250", ((android.widget.TextView) loaded[0]).getText().toString());

        // The view is attached to the window so that the click and focus change below reach it.
        activity.addContentView(loaded[0], params[0]);
        // The click and the regained window focus together yield opened, clicked, screen
        // presented, left application and screen dismissed, in that order.
        loaded[0].performClick();
        loaded[0].onWindowFocusChanged(true);
        assertEquals(List.of("onAdLoadSuccess(null, null)", "onAdOpened", "onAdClicked", "onAdScreenPresented",
                "onAdLeftApplication", "onAdScreenDismissed"), recorder.calls);

        // After destroyAd and an idle pass, another click records nothing, so the count stays at
        // 6.
        banner.destroyAd(validAdData());
        idle();
        loaded[0].performClick();
        assertEquals(6, recorder.calls.size());
    }

    @Test
    public void smartBannerSizeFollowsTheScreenWidth() {
        PubMaticOpenWrapCustomBanner banner = new PubMaticOpenWrapCustomBanner(new NetworkSettings());
        banner.loadAd(validAdData(), activity, ISBannerSize.SMART, recorder.as(BannerAdListener.class));
        idle();
        // SMART picks 728x90 only when the system screen width is over 720 pixels: 1080 gives
        // 728x90, and exactly 720 gives 320x50.
        int width = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels;
        assertEquals(width > 720 ? "Ad 728x90" : "Ad 320x50", banner.bannerView.getText().toString());
    }

    @Test
    public void bannerWithoutAProfileIdFailsWithTheConvertedCode() {
        PubMaticOpenWrapCustomBanner banner = new PubMaticOpenWrapCustomBanner(new NetworkSettings());
        // Without profile_id the load fails once with the internal type and the missing-params
        // code. startsWith is used because the message goes on past the checked prefix.
        banner.loadAd(adData("publisher_id", "pub-1", "adunit_id", "unit-1"), activity, new ISBannerSize(320, 50),
                recorder.as(BannerAdListener.class));
        idle();
        assertEquals(1, recorder.calls.size());
        assertTrue(recorder.calls.get(0).startsWith("onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, "
                + PubMaticOpenWrapAdapterUtil.ERROR_MISSING_PARAMS + ", Exception occurred due to missing mandatory parameters."));
    }

    // Interstitial

    @Test
    public void interstitialLoadsShowsClicksAndCloses() {
        PubMaticOpenWrapCustomInterstitial interstitial = new PubMaticOpenWrapCustomInterstitial(new NetworkSettings());
        InterstitialAdListener listener = recorder.as(InterstitialAdListener.class);
        interstitial.loadAd(validAdData(), activity, listener);
        // The ad is not available before the looper runs, and is available after two passes.
        assertFalse(interstitial.isAdAvailable(validAdData()));
        idle();
        idle();
        assertTrue(interstitial.isAdAvailable(validAdData()));
        // Showing opens a dialog; clicking the ad and then the close control yields clicked and
        // then closed.
        interstitial.showAd(validAdData(), listener);
        idle();
        clickAdThenClose();
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdClicked", "onAdClosed"), recorder.calls);
        // Once shown and closed, the ad is no longer available.
        assertFalse(interstitial.isAdAvailable(validAdData()));
    }

    @Test
    public void interstitialLoadAndShowFailuresAreConverted() {
        PubMaticOpenWrapCustomInterstitial interstitial = new PubMaticOpenWrapCustomInterstitial(new NetworkSettings());
        InterstitialAdListener listener = recorder.as(InterstitialAdListener.class);
        // An empty publisher id makes the load fail with code 1001 and the internal type.
        interstitial.loadAd(adData("publisher_id", "", "profile_id", "12", "adunit_id", "u"), activity, listener);
        idle();
        idle();
        // Calls the adapter's own OpenWrap listener directly to simulate a show failure. The
        // AD_ALREADY_SHOWN code is converted, the message passes through, and show failures carry
        // no error type.
        interstitial.interstitialListener.onAdFailedToShow(interstitial.interstitial,
                new POBError(POBError.AD_ALREADY_SHOWN, "shown"));
        assertEquals(List.of("onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1001, Invalid ad request parameters)",
                "onAdShowFailed(" + PubMaticOpenWrapAdapterUtil.ERROR_AD_ALREADY_SHOWN + ", shown)"), recorder.calls);
    }

    @Test
    public void expiredInterstitialReportsAShowFailureAndReleaseStopsCallbacks() {
        PubMaticOpenWrapCustomInterstitial interstitial = new PubMaticOpenWrapCustomInterstitial(new NetworkSettings());
        interstitial.loadAd(validAdData(), activity, recorder.as(InterstitialAdListener.class));
        idle();
        idle();
        // Advancing the clock by the expiry time fires onAdShowFailed(1001, Ad is expired) without
        // any show call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(POBFullScreenAd.EXPIRY_MS));
        assertEquals(List.of("onAdLoadSuccess", "onAdShowFailed(1001, Ad is expired)"), recorder.calls);

        // releaseMemory drops both the ad and the listener, so later OpenWrap callbacks have no
        // one to reach.
        interstitial.releaseMemory();
        assertFalse(interstitial.isAdAvailable(validAdData()));
        assertEquals(null, interstitial.adListener);
    }

    // Rewarded video

    @Test
    public void rewardedVideoShowsRewardsAndCloses() {
        PubMaticOpenWrapCustomRewardedVideo rewarded = new PubMaticOpenWrapCustomRewardedVideo(new NetworkSettings());
        RewardedVideoAdListener listener = recorder.as(RewardedVideoAdListener.class);
        rewarded.loadAd(validAdData(), activity, listener);
        idle();
        idle();
        assertTrue(rewarded.isAdAvailable(validAdData()));
        rewarded.showAd(validAdData(), listener);
        idle();
        // A rewarded show adds started, ended and rewarded between opened and clicked.
        clickAdThenClose();
        assertEquals(List.of("onAdLoadSuccess", "onAdOpened", "onAdStarted", "onAdEnded", "onAdRewarded",
                "onAdClicked", "onAdClosed"), recorder.calls);
    }

    @Test
    public void rewardedVideoNotReadyFailsWith2002() {
        PubMaticOpenWrapCustomRewardedVideo rewarded = new PubMaticOpenWrapCustomRewardedVideo(new NetworkSettings());
        // Showing with no earlier load fails with 2002 after idling.
        rewarded.showAd(validAdData(), recorder.as(RewardedVideoAdListener.class));
        idle();
        assertEquals(List.of("onAdShowFailed(2002, Failed to show Rewarded ad as it is not ready.)"), recorder.calls);
    }

    @Test
    public void rewardedVideoRejectedParametersGiveTheFormattedMessage() {
        PubMaticOpenWrapCustomRewardedVideo rewarded = new PubMaticOpenWrapCustomRewardedVideo(new NetworkSettings());
        // A missing adunit_id is rejected with a message listing the ids, with the absent one
        // printed as null.
        rewarded.loadAd(adData("publisher_id", "pub", "profile_id", "1234"), activity,
                recorder.as(RewardedVideoAdListener.class));
        idle();
        assertEquals(List.of("onAdLoadFailed(ADAPTER_ERROR_TYPE_INTERNAL, 1001, One or more invalid mandatory parameters, "
                + "Publisher id = pub,Profile id = 1234, Ad Unit ID = null)"), recorder.calls);
    }

    // Error mapping

    @Test
    public void everyPubMaticCodeMapsToAnAdapterCodeAndType() {
        // Each row pairs a PubMatic code with the adapter code it must map to. Several codes share
        // ERROR_INTERNAL, and a literal code such as 42 also falls back to it.
        int[][] codes = {
                {POBError.INVALID_REQUEST, PubMaticOpenWrapAdapterUtil.ERROR_MISSING_PARAMS},
                {POBError.NO_ADS_AVAILABLE, PubMaticOpenWrapAdapterUtil.ERROR_NO_FILL},
                {POBError.NETWORK_ERROR, PubMaticOpenWrapAdapterUtil.ERROR_NETWORK},
                {POBError.SERVER_ERROR, PubMaticOpenWrapAdapterUtil.ERROR_INTERNAL},
                {POBError.TIMEOUT_ERROR, PubMaticOpenWrapAdapterUtil.ERROR_TIMEOUT},
                {POBError.INTERNAL_ERROR, PubMaticOpenWrapAdapterUtil.ERROR_INTERNAL},
                {POBError.INVALID_RESPONSE, PubMaticOpenWrapAdapterUtil.ERROR_INTERNAL},
                {POBError.REQUEST_CANCELLED, PubMaticOpenWrapAdapterUtil.ERROR_INTERNAL},
                {POBError.RENDER_ERROR, PubMaticOpenWrapAdapterUtil.ERROR_RENDER},
                {POBError.AD_EXPIRED, PubMaticOpenWrapAdapterUtil.ERROR_AD_EXPIRED},
                {POBError.AD_ALREADY_SHOWN, PubMaticOpenWrapAdapterUtil.ERROR_AD_ALREADY_SHOWN},
                {POBError.AD_NOT_READY, PubMaticOpenWrapAdapterUtil.ERROR_AD_NOT_READY},
                {42, PubMaticOpenWrapAdapterUtil.ERROR_INTERNAL},
        };
        for (int[] pair : codes) {
            // The message names the code of the row that fails.
            assertEquals("code " + pair[0], pair[1], PubMaticOpenWrapAdapterUtil.adapterErrorsCodeForPOBErrorCode(pair[0]));
        }
        // Error types are checked for three codes: no ads maps to no fill, expiry maps to expired,
        // and the raw code 1001 maps to internal.
        assertEquals(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL,
                PubMaticOpenWrapAdapterUtil.adapterErrorTypeForPOBErrorCode(POBError.NO_ADS_AVAILABLE));
        assertEquals(AdapterErrorType.ADAPTER_ERROR_TYPE_AD_EXPIRED,
                PubMaticOpenWrapAdapterUtil.adapterErrorTypeForPOBErrorCode(POBError.AD_EXPIRED));
        assertEquals(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL,
                PubMaticOpenWrapAdapterUtil.adapterErrorTypeForPOBErrorCode(1001));
    }
}
