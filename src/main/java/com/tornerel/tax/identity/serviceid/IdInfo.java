/*
 * Immutable pair of an identifier string and a boolean flag, returned by the IdProvider sources.
 */
package com.tornerel.tax.identity.serviceid;

/**
 * 设备标识及其标志
 */
public class IdInfo {
    public final String id;
    public final boolean enabled;

    public IdInfo(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }
}
