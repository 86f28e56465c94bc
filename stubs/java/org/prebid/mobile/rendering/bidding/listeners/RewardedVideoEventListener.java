// Stand-in for Prebid Mobile's rewarded event listener.
package org.prebid.mobile.rendering.bidding.listeners;

public interface RewardedVideoEventListener {
    void onPrebidSdkWin();
}
