// Stand-in for Prebid Mobile's interstitial controller contract.
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public interface PrebidMobileInterstitialControllerInterface {
    void loadAd(AdUnitConfiguration config, BidResponse bidResponse);

    void show();

    void destroy();
}
