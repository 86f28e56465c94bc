// Stand-in for Prebid Mobile's rewarded event handler contract.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.RewardedVideoEventListener;

public interface RewardedEventHandler {
    void setRewardedEventListener(RewardedVideoEventListener listener);

    void trackImpression();

    void processBidResponse(BidResponse bidResponse);

    void requestAdWithBid(Bid bid);

    void show();

    void destroy();
}
