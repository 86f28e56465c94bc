/*
 * Adds to the ad lifecycle callbacks one for the reward a user earns, where the reward itself may
 * be null.
 */
package com.lanrinex.mobile.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanrinex.mobile.data.AdInfo;

import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

public interface RewardedAdListener extends AdListener {
    void onUserEarnedReward(@NonNull AdInfo adInfo, @Nullable Reward reward);
}
