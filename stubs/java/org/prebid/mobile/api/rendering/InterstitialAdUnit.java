// Stand-in for Prebid Mobile's interstitial ad unit.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;

public class InterstitialAdUnit extends BaseInterstitialAdUnit {
    private final InterstitialEventHandler eventHandler;
    private InterstitialAdUnitListener listener;

    public InterstitialAdUnit(Context context, String configId, InterstitialEventHandler eventHandler) {
        super(context, configId);
        this.eventHandler = eventHandler;
        eventHandler.setInterstitialEventListener(this::onPrebidSdkWin);
    }

    public void setInterstitialAdUnitListener(InterstitialAdUnitListener listener) {
        this.listener = listener;
    }

    @Override void processBidResponse(BidResponse bidResponse) { eventHandler.processBidResponse(bidResponse); }

    @Override void requestAdWithBid(Bid bid) { eventHandler.requestAdWithBid(bid); }

    @Override void destroyEventHandler() { eventHandler.destroy(); }

    @Override void adLoaded() { if (listener != null) listener.onAdLoaded(this); }

    @Override void adImpression() { if (listener != null) listener.onAdImpression(this); }

    @Override public void onInterstitialFailedToLoad(AdException e) { if (listener != null) listener.onAdFailed(this, e); }

    @Override public void onInterstitialDisplayed() { if (listener != null) listener.onAdDisplayed(this); }

    @Override public void onInterstitialFailedToDisplay(AdException e) { if (listener != null) listener.onAdDisplayFailed(this, e); }

    @Override public void onInterstitialClicked() { if (listener != null) listener.onAdClicked(this); }

    @Override public void onInterstitialClosed() { if (listener != null) listener.onAdClosed(this); }

    @Override public void onUserEarnedReward() { }
}
