/*
 * Plain holder of three string fields with no defaults; each stays null until set.
 */
package com.tornerel.tax.core.model;

/**
 * 广告位: EventReporter2 每个事件带上的来源和附加信息, 以及广告位 id
 */
public class AdConfig {
    public String sourceId;
    public String extraInfo;
    public String adUnitId;
}
