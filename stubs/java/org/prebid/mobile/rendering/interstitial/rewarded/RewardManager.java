// Stand-in for Prebid Mobile's reward bookkeeping of one ad unit.
package org.prebid.mobile.rendering.interstitial.rewarded;

public class RewardManager {
    private volatile boolean userRewardedAlready;

    public boolean getUserRewardedAlready() { return userRewardedAlready; }

    public void setUserRewardedAlready(boolean rewarded) { userRewardedAlready = rewarded; }
}
