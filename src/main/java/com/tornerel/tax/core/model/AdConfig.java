package com.tornerel.tax.core.model;

/**
 * EventReporter2 每个事件带上的来源和附加信息
 */
public class AdConfig {
    public String sourceId;
    public String extraInfo;
}
