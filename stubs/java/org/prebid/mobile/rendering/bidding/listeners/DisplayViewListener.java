// Stand-in for Prebid Mobile's display view callbacks.
package org.prebid.mobile.rendering.bidding.listeners;

import org.prebid.mobile.api.exceptions.AdException;

public interface DisplayViewListener {
    void onAdLoaded();

    void onAdDisplayed();

    void onAdImpression();

    void onAdFailed(AdException e);

    void onAdClicked();

    void onAdClosed();
}
