/*
 * Holds a publisher listener with reward success and failure callbacks; the listener may be null.
 */
package com.tornerel.tax.rewarded;

/**
 * 激励广告及其发布者监听器
 */
public class RewardedAd {

    public interface Listener {
        void onAdReward();

        void onAdRewardFailed();
    }

    public Listener listener;
}
