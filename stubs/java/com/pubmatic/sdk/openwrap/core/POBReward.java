// Stand-in for PubMatic OpenWrap's reward.
package com.pubmatic.sdk.openwrap.core;

public class POBReward {
    private final String currencyType;
    private final int amount;

    public POBReward(String currencyType, int amount) {
        this.currencyType = currencyType;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return amount + " " + currencyType;
    }
}
