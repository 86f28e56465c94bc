// Stand-in for Prebid Mobile's interstitial ad unit listener.
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialAdUnit;

public interface InterstitialAdUnitListener {
    void onAdLoaded(InterstitialAdUnit unit);

    void onAdDisplayed(InterstitialAdUnit unit);

    void onAdImpression(InterstitialAdUnit unit);

    void onAdDisplayFailed(InterstitialAdUnit unit, AdException e);

    void onAdFailed(InterstitialAdUnit unit, AdException e);

    void onAdClicked(InterstitialAdUnit unit);

    void onAdClosed(InterstitialAdUnit unit);
}
