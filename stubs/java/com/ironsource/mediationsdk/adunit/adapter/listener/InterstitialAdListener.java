// Stand-in for ironSource mediation's interstitial listener.
package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface InterstitialAdListener {
    void onAdLoadSuccess();

    void onAdLoadFailed(AdapterErrorType type, int code, String message);

    void onAdShowFailed(int code, String message);

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();
}
