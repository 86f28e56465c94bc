/*
 * Plays the calls that Unity's C# side makes into PbUnityPlugin's static methods, against a local
 * Prebid server stub under Robolectric. Every JSON event the plug-in sends back is printed through
 * the background callback. The activity and the callback are set first. A banner is created once
 * before the server host, account and user id are set and the SDK is initialized, and again
 * afterwards. An MREC then goes through the unit-id-based banner calls, followed by a load for an
 * unknown unit. The interstitial and the rewarded ad each go through create, fetch demand, fetch
 * ad, show and close.
 */
package com.lanrinex.mobile.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanrinex.mobile.AdEvents;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.server.PrebidServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Unity's part: the C# side's calls into PbUnityPlugin, printing every JSON event it gets back. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsExample {

    /**
     * Idles the main looper 40 times with 10 ms sleeps, about 400 ms in all, so work from other
     * threads can post back and run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Calls AdEvents.clickInterstitial(true) and settles, once for each full-screen ad shown.
     */
    private static void closeFullScreenAd() throws InterruptedException {
        AdEvents.clickInterstitial(true);
        settle();
    }

    @Test
    public void run() throws Exception {
        PrebidServerStub server = new PrebidServerStub();
        server.add(new PrebidServerStub.LineItem("banner-unit", "appnexus", 1.5, 320, 50, "<div>banner</div>"));
        server.add(new PrebidServerStub.LineItem("mrec-unit", "rubicon", 2.5, 300, 250, "<div>mrec</div>"));
        server.add(new PrebidServerStub.LineItem("inter-unit", "pubmatic", 3.0, 320, 480, "<div>interstitial</div>"));
        server.add(new PrebidServerStub.LineItem("rewarded-unit", "ix", 4.0, 320, 480, "<div>rewarded</div>")
                .reward("gems", 3));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // None of the plug-in calls below take an activity, so this static field is where the
        // activity is set.
        UnityPlayer.currentActivity = activity;
        PbUnityPlugin.setBackgroundCallback(json -> System.out.println("Unity <- " + json));

        // This createBanner runs before setServerHost and initializeSdk, and the same call is
        // repeated after them, so the two sets of printed events can be compared.
        PbUnityPlugin.createBanner("banner-unit", 0, "bottom_center");
        PbUnityPlugin.setServerHost(server.auctionUrl());
        PbUnityPlugin.setAccountId("account-1");
        // The external user id is given as a source domain and an id.
        PbUnityPlugin.setExternalUserId("id5-sync.com", "user-1");
        PbUnityPlugin.initializeSdk();
        settle();

        PbUnityPlugin.createBanner("banner-unit", 0, "bottom_center");
        PbUnityPlugin.loadBanner();
        settle();
        PbUnityPlugin.showBanner();
        settle();

        PbUnityPlugin.createBannerAd("mrec-unit", 1, "centered");
        PbUnityPlugin.loadBannerAd("mrec-unit");
        settle();
        PbUnityPlugin.showBannerAd("mrec-unit");
        settle();
        // "unknown-unit" was never created, so the events printed here are the plug-in's answer to
        // a load for a unit it does not know.
        PbUnityPlugin.loadBannerAd("unknown-unit");
        settle();

        PbUnityPlugin.createInterstitial("inter-unit");
        PbUnityPlugin.fetchInterstitialDemand("inter-unit");
        settle();
        PbUnityPlugin.fetchInterstitialAd("inter-unit");
        settle();
        PbUnityPlugin.showInterstitial("inter-unit");
        settle();
        closeFullScreenAd();

        PbUnityPlugin.createRewardedAd("rewarded-unit");
        PbUnityPlugin.fetchRewardedDemand("rewarded-unit");
        settle();
        PbUnityPlugin.fetchRewardedAd("rewarded-unit");
        settle();
        PbUnityPlugin.showRewardedAd("rewarded-unit");
        settle();
        closeFullScreenAd();
        server.stop();
    }
}
