/*
 * Runs the Moloco plug-in renderer end to end under Robolectric against a local Prebid server
 * stub. The stub holds three line items, a banner, an MREC and an interstitial, and each bid names
 * the "moloco" renderer with the same adUnitId data. Prebid is pointed at the stub, and Moloco and
 * MolocoPluginRenderer are started on a built activity. Each unit is then loaded, shown and
 * clicked in turn. Every step is followed by settle(), so that posted and background work finishes
 * before the next step reads views. The run ends by printing the auction requests' user.ext
 * objects and the event paths the stub received.
 */
package com.evvonix.mobile.pluginrenderers.moloco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanrinex.mobile.KnxBannerView;
import com.lanrinex.mobile.KnxInterstitialManager;
import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.listeners.AdListener;
import com.moloco.sdk.publisher.Moloco;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.server.PrebidServerStub;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's part: Moloco and the renderer set up, then a banner, an MREC and an interstitial won by Moloco. */
@RunWith(RobolectricTestRunner.class)
public class MolocoRendererExample {

    /**
     * Returns a listener that prints every callback with the unit's name in front, so the output
     * of the three units can be told apart; the two failure callbacks also print the exception's
     * message.
     */
    private static AdListener printer(String name) {
        return new AdListener() {
            @Override public void onAdLoaded(AdInfo adInfo) { System.out.println(name + ": loaded"); }
            @Override public void onAdDisplayed(AdInfo adInfo) { System.out.println(name + ": displayed"); }
            @Override public void onAdDisplayFailed(AdInfo adInfo, AdException e) { System.out.println(name + ": display failed " + e.getMessage()); }
            @Override public void onAdFailed(AdInfo adInfo, AdException e) { System.out.println(name + ": failed " + e.getMessage()); }
            @Override public void onAdClicked(AdInfo adInfo) { System.out.println(name + ": clicked"); }
            @Override public void onAdImpression(AdInfo adInfo) { System.out.println(name + ": impression"); }
            @Override public void onAdClosed(AdInfo adInfo) { System.out.println(name + ": closed"); }
        };
    }

    /**
     * Idles the main looper 40 times with a 10 ms sleep after each, about 400 ms in all, so work
     * finished on other threads can post back and run. It is a fixed budget and does not wait for
     * any condition.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        PrebidServerStub server = new PrebidServerStub();
        JSONObject data = new JSONObject().put("adUnitId", "moloco-unit-1");
        // The arguments are unit id, bidder, price, width, height and markup. renderer("moloco",
        // data) marks the bid for the moloco plug-in renderer and carries the data that
        // MolocoInterstitialController reads through getPreferredPluginRendererData.
        server.add(new PrebidServerStub.LineItem("banner", "moloco", 1.5, 320, 50, "<moloco banner markup>").renderer("moloco", data));
        server.add(new PrebidServerStub.LineItem("mrec", "moloco", 2.5, 300, 250, "<moloco mrec markup>").renderer("moloco", data));
        server.add(new PrebidServerStub.LineItem("interstitial", "moloco", 4.0, 320, 480, "<moloco interstitial>").renderer("moloco", data));
        // Set before any unit loads, so the auctions below go to the stub.
        PrebidMobile.setPrebidServerHost(Host.createCustomHost(server.auctionUrl()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Moloco is initialized before the renderer, and settle() lets both finish before the
        // first ad request.
        Moloco.initialize(activity, "example-app-key");
        new MolocoPluginRenderer().initialize(activity);
        settle();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        // Each row is unit id, width and height as strings; they are parsed to ints for the view's
        // size.
        for (String[] unit : new String[][] {{"banner", "320", "50"}, {"mrec", "300", "250"}}) {
            KnxBannerView view = new KnxBannerView(activity, unit[0], Integer.parseInt(unit[1]), Integer.parseInt(unit[2]));
            view.setAdListener(printer(unit[0]));
            root.addView(view);
            view.loadAd();
            settle();
            view.showAd();
            settle();
            // Walks two levels into the banner view. The first child of its first child is a
            // container whose first child is the view the renderer added, and its class and tag
            // are printed. The casts throw if that nesting changes.
            ViewGroup container = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
            System.out.println(unit[0] + ": Moloco view " + container.getChildAt(0).getClass().getSimpleName()
                    + " " + container.getChildAt(0).getTag());
            // The click on the rendered view should reach the listener's clicked callback, and
            // settle() lets any click tracking reach the stub.
            container.getChildAt(0).performClick();
            settle();
        }

        KnxInterstitialManager interstitial = new KnxInterstitialManager(activity, "interstitial");
        interstitial.setAdListener(printer("interstitial"));
        interstitial.loadAd();
        settle();
        interstitial.showAd();
        settle();
        // Finds the latest dialog's content frame and takes its first child, the interstitial's
        // layout.
        ViewGroup layout = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0);
        // Clicks the layout's second child and then its first; only after both does settle() run,
        // so the printed callbacks of the two clicks appear together.
        layout.getChildAt(1).performClick();
        layout.getChildAt(0).performClick();
        settle();

        for (JSONObject request : server.auctionRequests()) {
            System.out.println("auction user.ext: " + request.getJSONObject("user").getJSONObject("ext"));
        }
        for (String path : server.paths()) {
            // Only paths containing "/event/" are printed, which leaves out the auction calls.
            if (path.contains("/event/")) System.out.println("server: " + path);
        }
        server.stop();
    }
}
