// Stand-in for Prebid Mobile's rewarded ad unit listener.
package org.prebid.mobile.api.rendering.listeners;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public interface RewardedAdUnitListener {
    void onAdDisplayed(RewardedAdUnit unit);

    void onAdLoaded(RewardedAdUnit unit);

    void onAdImpression(RewardedAdUnit unit);

    void onAdDisplayFailed(RewardedAdUnit unit, AdException e);

    void onAdFailed(RewardedAdUnit unit, AdException e);

    void onAdClicked(RewardedAdUnit unit);

    void onAdClosed(RewardedAdUnit unit);

    void onUserEarnedReward(RewardedAdUnit unit, Reward reward);
}
