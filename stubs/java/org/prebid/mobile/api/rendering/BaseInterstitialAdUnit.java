// Part of the Prebid Mobile stand-in: what the interstitial and rewarded ad units share. loadAd runs
// the auction; fetchAd hands the winning bid to the event handler, and the handler's win loads the
// creatives through the preferred plug-in renderer's controller or AdChainInterstitialController.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.display.AdChainInterstitialController;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;

import java.lang.ref.WeakReference;

public abstract class BaseInterstitialAdUnit implements InterstitialControllerListener {
    protected final AdUnitConfiguration config = new AdUnitConfiguration();
    private final WeakReference<Context> context;
    private BidLoader bidLoader;
    private BidResponse bidResponse;
    private PrebidMobileInterstitialControllerInterface controller;
    private boolean loaded;

    BaseInterstitialAdUnit(Context context, String configId) {
        this.context = new WeakReference<>(context);
        config.setConfigId(configId);
        config.setAdFormat(AdFormat.INTERSTITIAL);
    }

    abstract void processBidResponse(BidResponse bidResponse);

    abstract void requestAdWithBid(Bid bid);

    abstract void destroyEventHandler();

    public void setIsSoundButtonVisible(boolean visible) {
        config.setIsSoundButtonVisible(visible);
    }

    public void setImpOrtbConfig(String json) {
        config.setImpOrtbConfig(json);
    }

    public void loadAd() {
        bidLoader = new BidLoader(config, new BidRequesterListener() {
            @Override
            public void onFetchCompleted(BidResponse response) {
                bidResponse = response;
                processBidResponse(response);
            }

            @Override
            public void onError(AdException exception) {
                processBidResponse(null);
            }
        });
        bidLoader.load();
    }

    public void fetchAd() {
        requestAdWithBid(bidResponse == null ? null : bidResponse.getWinningBid());
    }

    void onPrebidSdkWin() {
        try {
            PrebidMobilePluginRenderer renderer = bidResponse == null ? null
                    : PrebidMobilePluginRegister.getInstance().getPluginForPreferredRenderer(bidResponse, config);
            controller = renderer != null
                    ? renderer.createInterstitialController(context.get(), this, config, bidResponse)
                    : new AdChainInterstitialController(context.get(), this);
            controller.loadAd(config, bidResponse);
        } catch (AdException e) {
            onInterstitialFailedToLoad(e);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (controller == null || !loaded) {
            onInterstitialFailedToDisplay(new AdException(AdException.INTERNAL_ERROR, "Ad is not loaded"));
            return;
        }
        loaded = false;
        controller.show();
    }

    public void destroy() {
        if (bidLoader != null) {
            bidLoader.destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
        destroyEventHandler();
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    @Override
    public void onInterstitialReadyForDisplay() {
        loaded = true;
        adLoaded();
    }

    @Override
    public void onInterstitialImpression() {
        // A plug-in's controller shows one bid and does not record it.
        if (bidResponse.getDisplayedBidIds().isEmpty() && bidResponse.getWinningBid() != null) {
            bidResponse.addDisplayedBidId(bidResponse.getWinningBid().getGeneratedBidId());
        }
        adImpression();
    }

    abstract void adLoaded();

    abstract void adImpression();
}
