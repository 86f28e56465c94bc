// Stand-in for Prebid Mobile's interstitial view callbacks.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialView;
import org.prebid.mobile.rendering.models.AdDetails;

public interface InterstitialViewListener {
    void onAdLoaded(InterstitialView view, AdDetails adDetails);

    void onAdFailed(InterstitialView view, AdException e);

    void onAdDisplayed(InterstitialView view);

    void onAdDisplayFailed(InterstitialView view, AdException e);

    void onAdClicked(InterstitialView view);

    void onAdClosed(InterstitialView view);

    void onAdClickThroughClosed(InterstitialView view);

    void onAdImpression(InterstitialView view);

    void onAdCompleted(InterstitialView view);
}
