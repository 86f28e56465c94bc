/*
 * Holds four public string fields that identify an ad in a report request.
 */
package com.tornerel.tax.report;

/**
 * reportRequest 中的广告标识
 */
public class AdData {
    public String adId;
    public String adSource;
    public String adType;
    public String adFormat;
}
