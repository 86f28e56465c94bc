// Stand-in for Google Mobile Ads' response info (an ad SDK's value object).
package com.google.android.gms.ads;

public class ResponseInfo {
    private final AdapterResponseInfo loadedAdapterResponseInfo;
    private final String mediationAdapterClassName;

    public ResponseInfo(AdapterResponseInfo loadedAdapterResponseInfo, String mediationAdapterClassName) {
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() { return loadedAdapterResponseInfo; }

    public String getMediationAdapterClassName() { return mediationAdapterClassName; }
}
