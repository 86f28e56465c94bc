// Stand-in for Prebid Mobile's interstitial controller callbacks.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;

public interface InterstitialControllerListener {
    void onInterstitialReadyForDisplay();

    void onInterstitialFailedToLoad(AdException e);

    void onInterstitialDisplayed();

    void onInterstitialFailedToDisplay(AdException e);

    void onInterstitialClicked();

    void onInterstitialClosed();

    void onInterstitialImpression();

    void onUserEarnedReward();
}
