// Stand-in for Prebid Mobile's interstitial event listener.
package org.prebid.mobile.rendering.bidding.listeners;

public interface InterstitialEventListener {
    void onPrebidSdkWin();
}
