/*
 * Picks how many valid-play checks are needed from the ad's video config, falling back to 5.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.core.config.AdConfig;

/**
 * 有效播放需要的检查次数 (每秒一次)
 */
public class ValidityCalculator {
    public static final int DEFAULT_VALID_SECONDS = 5;

    /**
     * Any missing level or a non-positive value, such as 0 or -3, gives 5; a configured 8 gives 8.
     */
    public static int getRequiredValidCount(AdConfig adInfo) {
        if (adInfo != null && adInfo.creative != null && adInfo.creative.videoConfig != null
                && adInfo.creative.videoConfig.validSeconds > 0) {
            return adInfo.creative.videoConfig.validSeconds;
        }
        return DEFAULT_VALID_SECONDS;
    }
}
