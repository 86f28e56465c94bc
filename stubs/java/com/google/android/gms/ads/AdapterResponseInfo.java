// Stand-in for Google Mobile Ads' adapter response info (an ad SDK's value object).
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adSourceInstanceId;

    public AdapterResponseInfo(String adSourceInstanceId) {
        this.adSourceInstanceId = adSourceInstanceId;
    }

    public String getAdSourceInstanceId() { return adSourceInstanceId; }
}
