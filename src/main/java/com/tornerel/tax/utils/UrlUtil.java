/*
 * Holds the server base address and request path names, and joins a base and a path with one
 * slash.
 */
package com.tornerel.tax.utils;

public class UrlUtil {
    /**
     * 服务器地址, 由 TorneRelAds.init 设置
     */
    public static String BASE_URL = "";
    public static final String EVENT_PATH = "event";
    public static final String CONFIG_PATH = "config";

    public static String join(String base, String path) {
        if (base == null || base.isEmpty()) {
            return path;
        }
        // Base "a/b" with path "event" gives "a/b/event", and base "a/b/" gives the same result.
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
