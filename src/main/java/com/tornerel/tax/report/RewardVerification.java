/*
 * Declares only the empty nested RewardCallback marker interface.
 */
package com.tornerel.tax.report;

public interface RewardVerification {
    /**
     * 奖励校验的回调, 实现为 rewarded.RewardResultCallback
     */
    interface RewardCallback {
    }
}
