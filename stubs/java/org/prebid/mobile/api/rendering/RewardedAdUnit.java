// Stand-in for Prebid Mobile's rewarded ad unit: the reward is the winning bid's, or null.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler;

public class RewardedAdUnit extends BaseInterstitialAdUnit {
    private final RewardedEventHandler eventHandler;
    private RewardedAdUnitListener listener;

    public RewardedAdUnit(Context context, String configId, RewardedEventHandler eventHandler) {
        super(context, configId);
        config.setRewarded(true);
        this.eventHandler = eventHandler;
        eventHandler.setRewardedEventListener(this::onPrebidSdkWin);
    }

    public void setRewardedAdUnitListener(RewardedAdUnitListener listener) {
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

    @Override
    public void onUserEarnedReward() {
        BidResponse bidResponse = getBidResponse();
        Bid bid = bidResponse == null ? null : bidResponse.getWinningBid();
        if (listener != null) listener.onUserEarnedReward(this, bid == null ? null : bid.getReward());
    }
}
