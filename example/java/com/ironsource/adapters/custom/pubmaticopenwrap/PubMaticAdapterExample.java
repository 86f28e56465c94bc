/*
 * Drives the PubMatic OpenWrap custom adapter classes the way ironSource mediation would, under
 * Robolectric. One AdData, built from a settings map, is passed to every call: adapter init, then
 * a smart banner load and destroy, then an interstitial and a rewarded video, each loaded, shown,
 * closed and released. The run ends with an interstitial loaded after profile_id is removed from
 * that map. Every listener is a printing proxy, and idle() runs the main looper's due work between
 * steps.
 */
package com.ironsource.adapters.custom.pubmaticopenwrap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** ironSource mediation's part: settings into AdData, init, then a banner, an interstitial and a rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class PubMaticAdapterExample {

    /**
     * Builds a java.lang.reflect.Proxy for the interface. Each call prints the label, the method
     * name and the arguments, which are left out when args is null (a no-argument call), and
     * returns null. It therefore suits only interfaces whose methods return void or objects; a
     * primitive return would fail on unboxing null.
     */
    private static <T> T printing(String label, Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            System.out.println(label + " " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        }));
    }

    /**
     * Runs the main looper's due tasks twice, with no sleep, so work still running on other
     * threads is not waited for.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes a full-screen ad by clicking the first child of the LinearLayout that is the dialog
     * content frame's first child, then idles. The cast throws if the dialog's layout differs.
     */
    private static void closeLatestDialog() {
        ViewGroup frame = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((LinearLayout) frame.getChildAt(0)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> settings = new HashMap<>();
        // The four settings below are the keys given to the adapter classes; the same AdData
        // instance goes to init and every load and show.
        settings.put("store_url", "https://play.example/store/apps/details?id=com.example.game");
        settings.put("publisher_id", "156276");
        settings.put("profile_id", "1165");
        settings.put("adunit_id", "OpenWrapBannerAdUnit");
        AdData adData = new AdData(settings);

        PubMaticOpenWrapCustomAdapter adapter = new PubMaticOpenWrapCustomAdapter();
        // Prints the adapter's own version and the OpenWrap SDK version it reports.
        System.out.println("adapter " + adapter.getAdapterVersion() + ", OpenWrap " + adapter.getNetworkSDKVersion());
        // Init comes before any ad load.
        adapter.init(adData, activity, printing("init", NetworkInitializationListener.class));
        idle();

        PubMaticOpenWrapCustomBanner banner = new PubMaticOpenWrapCustomBanner(new NetworkSettings());
        banner.loadAd(adData, activity, ISBannerSize.SMART, printing("banner", BannerAdListener.class));
        idle();
        // The banner is destroyed through the same AdData it was loaded with.
        banner.destroyAd(adData);
        idle();

        PubMaticOpenWrapCustomInterstitial interstitial = new PubMaticOpenWrapCustomInterstitial(new NetworkSettings());
        InterstitialAdListener interstitialListener = printing("interstitial", InterstitialAdListener.class);
        interstitial.loadAd(adData, activity, interstitialListener);
        idle();
        // Availability is printed between load and show, so the output shows whether the load made
        // the ad ready.
        System.out.println("interstitial available: " + interstitial.isAdAvailable(adData));
        interstitial.showAd(adData, interstitialListener);
        idle();
        closeLatestDialog();
        // releaseMemory is called only after the dialog has been closed.
        interstitial.releaseMemory();

        PubMaticOpenWrapCustomRewardedVideo rewarded = new PubMaticOpenWrapCustomRewardedVideo(new NetworkSettings());
        RewardedVideoAdListener rewardedListener = printing("rewarded", RewardedVideoAdListener.class);
        rewarded.loadAd(adData, activity, rewardedListener);
        idle();
        rewarded.showAd(adData, rewardedListener);
        idle();
        closeLatestDialog();
        rewarded.releaseMemory();

        // profile_id is removed from the map the AdData was built from, and a fresh interstitial
        // is loaded with a listener labelled "no profile id". Its printed callbacks show how a
        // load without that key ends.
        settings.remove("profile_id");
        new PubMaticOpenWrapCustomInterstitial(new NetworkSettings())
                .loadAd(adData, activity, printing("no profile id", InterstitialAdListener.class));
        idle();
    }
}
