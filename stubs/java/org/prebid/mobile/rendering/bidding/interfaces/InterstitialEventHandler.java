// Stand-in for Prebid Mobile's interstitial event handler contract.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.InterstitialEventListener;

public interface InterstitialEventHandler {
    void setInterstitialEventListener(InterstitialEventListener listener);

    void trackImpression();

    void processBidResponse(BidResponse bidResponse);

    void requestAdWithBid(Bid bid);

    void show();

    void destroy();
}
