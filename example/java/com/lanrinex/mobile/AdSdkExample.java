/*
 * Runs the SDK's three ad managers, a banner, an interstitial and a rewarded ad, against a local
 * Prebid server stub under Robolectric. One Printer per unit serves as both its request listener
 * and its ad listener. The interstitial is driven by fetchDemand and then fetchAd instead of
 * loadAd. Two line items bid on its unit (appnexus at 3.0, rubicon at 2.5), and closeFullScreenAd
 * is called twice after it is shown. Each step is settled, and every path the stub received is
 * printed at the end.
 */
package com.lanrinex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.listeners.AdRequestListener;
import com.lanrinex.mobile.listeners.RewardedAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.prebid.mobile.server.PrebidServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An app's part: a banner, an interstitial with two winning bids and a rewarded ad. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    /**
     * One instance per unit is registered both through setAdRequestListener and setAdListener, so
     * the auction result and the ad's life cycle print under the same name.
     */
    static class Printer implements RewardedAdListener, AdRequestListener {
        private final String name;

        Printer(String name) { this.name = name; }

        private void print(String what) { System.out.println(name + ": " + what); }

        @Override public void onRequestSuccess(AuctionResult result) { print("request success " + result.getJsonObject()); }
        @Override public void onRequestFailed(String adUnitId, ErrorInfo err) { print("request failed " + err.errorMessage); }
        @Override public void onAdLoaded(AdInfo adInfo) { print("loaded"); }
        @Override public void onAdDisplayed(AdInfo adInfo) { print("displayed"); }
        @Override public void onAdDisplayFailed(AdInfo adInfo, AdException e) { print("display failed " + e.getMessage()); }
        @Override public void onAdFailed(AdInfo adInfo, AdException e) { print("failed " + e.getMessage()); }
        @Override public void onAdClicked(AdInfo adInfo) { print("clicked"); }
        @Override public void onAdImpression(AdInfo adInfo) { print("impression " + adInfo.getJsonObject()); }
        @Override public void onAdClosed(AdInfo adInfo) { print("closed"); }
        @Override public void onUserEarnedReward(AdInfo adInfo, Reward reward) {
            // A null reward prints "reward null" instead of failing.
            print("reward " + (reward == null ? null : reward.getCount() + " " + reward.getType()));
        }
    }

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
     * Calls AdEvents.clickInterstitial(true) and settles; the run calls it once for each
     * full-screen ad it expects to be open.
     */
    private static void closeFullScreenAd() throws InterruptedException {
        AdEvents.clickInterstitial(true);
        settle();
    }

    @Test
    public void run() throws Exception {
        PrebidServerStub server = new PrebidServerStub();
        // The arguments are unit id, bidder, price, width, height and markup; the unit ids must
        // match the ids the managers are built with below.
        server.add(new PrebidServerStub.LineItem("banner-320x50", "appnexus", 1.2, 320, 50, "<div>banner</div>"));
        server.add(new PrebidServerStub.LineItem("interstitial", "appnexus", 3.0, 320, 480, "<div>first</div>"));
        server.add(new PrebidServerStub.LineItem("interstitial", "rubicon", 2.5, 320, 480, "<div>second</div>"));
        // reward("coins", 10) attaches a reward type and count to the rewarded bid.
        server.add(new PrebidServerStub.LineItem("rewarded", "pubmatic", 6.0, 320, 480, "<div>video</div>")
                .reward("coins", 10));
        // Set before the first load, so every auction goes to the stub.
        PrebidMobile.setPrebidServerHost(Host.createCustomHost(server.auctionUrl()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        KnxBannerView banner = new KnxBannerView(activity, "banner-320x50", 320, 50);
        Printer bannerPrinter = new Printer("banner");
        banner.setAdRequestListener(bannerPrinter);
        banner.setAdListener(bannerPrinter);
        // The banner is attached as the content view before it loads.
        activity.setContentView(banner);
        banner.loadAd();
        settle();
        banner.showAd();
        settle();
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        settle();

        KnxInterstitialManager interstitial = new KnxInterstitialManager(activity, "interstitial");
        Printer interstitialPrinter = new Printer("interstitial");
        interstitial.setAdRequestListener(interstitialPrinter);
        interstitial.setAdListener(interstitialPrinter);
        // fetchDemand and fetchAd are settled separately, so the request callbacks print before
        // the load callbacks.
        interstitial.fetchDemand();
        settle();
        interstitial.fetchAd();
        settle();
        interstitial.showAd();
        settle();
        closeFullScreenAd();
        // Two close calls follow the one showAd, matching the two interstitial line items.
        closeFullScreenAd();

        KnxRewardedAdManager rewarded = new KnxRewardedAdManager(activity, "rewarded");
        Printer rewardedPrinter = new Printer("rewarded");
        rewarded.setAdRequestListener(rewardedPrinter);
        rewarded.setAdListener(rewardedPrinter);
        rewarded.loadAd();
        settle();
        rewarded.showAd();
        settle();
        closeFullScreenAd();

        for (String path : server.paths()) {
            System.out.println("server: " + path);
        }
        server.stop();
    }
}
