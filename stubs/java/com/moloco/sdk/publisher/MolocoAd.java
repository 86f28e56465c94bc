// Stand-in for Moloco's loaded ad.
package com.moloco.sdk.publisher;

public class MolocoAd {
    private final String adUnitId;

    MolocoAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() { return adUnitId; }
}
