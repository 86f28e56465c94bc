// Stand-in for Prebid Mobile's banner display view: it renders the winning bid through the plug-in
// renderer the response names, else the markup in a WebView, and reports through its listener.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.DisplayVideoListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;

public class DisplayView extends FrameLayout {
    private final DisplayViewListener listener;
    private final BidResponse bidResponse;
    private WebView webView;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    public DisplayView(Context context, DisplayViewListener listener, DisplayVideoListener videoListener,
                       AdUnitConfiguration config, BidResponse bidResponse) {
        super(context);
        this.listener = listener;
        this.bidResponse = bidResponse;
        PrebidMobilePluginRenderer renderer =
                PrebidMobilePluginRegister.getInstance().getPluginForPreferredRenderer(bidResponse, config);
        if (renderer != null) {
            addView(renderer.createBannerAdView(context, new PluginListener(), videoListener, config, bidResponse),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return;
        }
        Bid bid = bidResponse.getWinningBid();
        String adm = bid == null ? "" : bid.getAdm();
        // The markup goes into a plain WebView with no MRAID bridge, unlike Prebid Mobile's own
        // renderer.
        webView = new WebView(context);
        webView.setOnClickListener(v -> listener.onAdClicked());
        webView.loadDataWithBaseURL(null, adm, "text/html", "UTF-8", null);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (adm.isEmpty()) {
                listener.onAdFailed(new AdException(AdException.INTERNAL_ERROR, "Empty ad markup"));
                return;
            }
            loaded = true;
            listener.onAdLoaded();
            if (isAttachedToWindow()) impress();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) impress();
    }

    private void impress() {
        if (impressed || destroyed) return;
        impressed = true;
        bidResponse.addDisplayedBidId(bidResponse.getWinningBid().getGeneratedBidId());
        listener.onAdDisplayed();
        listener.onAdImpression();
    }

    public void destroy() {
        destroyed = true;
        if (webView != null) {
            webView.destroy();
        }
        removeAllViews();
    }

    /** A plug-in's display is the impression: it has fired its impression trackers. */
    private class PluginListener implements DisplayViewListener {
        @Override public void onAdLoaded() { listener.onAdLoaded(); }

        @Override public void onAdDisplayed() {
            listener.onAdDisplayed();
            listener.onAdImpression();
        }

        @Override public void onAdImpression() { listener.onAdImpression(); }

        @Override public void onAdFailed(AdException e) { listener.onAdFailed(e); }

        @Override public void onAdClicked() { listener.onAdClicked(); }

        @Override public void onAdClosed() { listener.onAdClosed(); }
    }
}
