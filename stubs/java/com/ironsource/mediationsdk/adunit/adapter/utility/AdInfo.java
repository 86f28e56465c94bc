// Stand-in for ironSource mediation's ad info (an ad SDK's value object).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String instanceId;
    private final String auctionId;
    private final String adNetwork;

    public AdInfo(String instanceId, String auctionId, String adNetwork) {
        this.instanceId = instanceId;
        this.auctionId = auctionId;
        this.adNetwork = adNetwork;
    }

    public String getInstanceId() { return instanceId; }

    public String getAuctionId() { return auctionId; }

    public String getAdNetwork() { return adNetwork; }
}
