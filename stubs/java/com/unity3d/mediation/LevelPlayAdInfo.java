// Stand-in for LevelPlay's ad info (an ad SDK's value object).
package com.unity3d.mediation;

public class LevelPlayAdInfo {
    private final String instanceId;
    private final String creativeId;
    private final String auctionId;
    private final String adFormat;
    private final String adNetwork;

    public LevelPlayAdInfo(String instanceId, String creativeId, String auctionId, String adFormat, String adNetwork) {
        this.instanceId = instanceId;
        this.creativeId = creativeId;
        this.auctionId = auctionId;
        this.adFormat = adFormat;
        this.adNetwork = adNetwork;
    }

    public String getInstanceId() { return instanceId; }

    public String getCreativeId() { return creativeId; }

    public String getAuctionId() { return auctionId; }

    public String getAdFormat() { return adFormat; }

    public String getAdNetwork() { return adNetwork; }
}
