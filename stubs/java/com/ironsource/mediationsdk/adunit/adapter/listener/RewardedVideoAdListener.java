// Stand-in for ironSource mediation's rewarded video listener.
package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface RewardedVideoAdListener {
    void onAdLoadSuccess();

    void onAdLoadFailed(AdapterErrorType type, int code, String message);

    void onAdShowFailed(int code, String message);

    void onAdOpened();

    void onAdStarted();

    void onAdClosed();

    void onAdClicked();

    void onAdEnded();

    void onAdRewarded();
}
