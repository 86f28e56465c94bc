package com.tornerel.tax.core.config;

/**
 * 上报所用的广告及其素材
 */
public class AdConfig {
    public String id;
    public String name;
    public String url;

    public static class Creative {
        public String creativeId;
    }
}
