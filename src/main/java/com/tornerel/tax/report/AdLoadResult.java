/*
 * Plain record of one mediated load outcome; every field is a public string and may be null.
 */
package com.tornerel.tax.report;

/**
 * 一次聚合加载的结果
 */
public class AdLoadResult {
    public String networkName;
    public String placementId;
    public String sdkName;
    public String status;
    public String appPackage;
    public String adUnitId;

    /**
     * Null fields print as the text null, because the values are joined by string concatenation.
     */
    @Override
    public String toString() {
        return "AdLoadResult{network=" + networkName + ", placement=" + placementId + ", sdk=" + sdkName
                + ", status=" + status + ", package=" + appPackage + ", adUnit=" + adUnitId + "}";
    }
}
