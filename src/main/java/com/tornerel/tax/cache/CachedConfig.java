/*
 * Two static readers over SpUtil, keyed by the constants that ConfigRequest also writes with. A
 * renamed key has to change on both sides.
 */
package com.tornerel.tax.cache;

import android.content.Context;

import com.tornerel.tax.utils.SpUtil;

/**
 * 上一次成功的配置请求: 其地址和时间 (由 ConfigRequest 写入)
 */
public class CachedConfig {
    public static final String KEY_URL = "cached_config_url";
    /**
     * Despite the getter name getCachedValue, this key holds the success time as a decimal string
     * of System.currentTimeMillis().
     */
    public static final String KEY_VALUE = "cached_config_time";

    public static String getCachedValue(Context context) {
        return SpUtil.getInstance().getString(context, KEY_VALUE);
    }

    public static String getCachedUrl(Context context) {
        return SpUtil.getInstance().getString(context, KEY_URL);
    }
}
