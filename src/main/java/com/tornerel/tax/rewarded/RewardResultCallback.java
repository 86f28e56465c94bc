/*
 * Keeps the rewarded ad whose listener should learn the reward check result; it holds no other
 * state.
 */
package com.tornerel.tax.rewarded;

import com.tornerel.tax.report.EventReporter;

/**
 * 把奖励校验的结果告诉激励广告的监听器
 */
public class RewardResultCallback implements EventReporter.ResultCallback {
    public final RewardedAd rewardedAd;

    public RewardResultCallback(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
