/*
 * Builds device state JSON from root and mount checks, and reads the global USB debugging setting.
 */
package com.tornerel.tax.util.state;

import android.content.Context;
import android.provider.Settings;

import com.tornerel.tax.data.device.check.MountFileChecker;
import com.tornerel.tax.data.device.check.RootChecker;

import org.json.JSONObject;

/**
 * 请求中的设备状态: root 与挂载检查
 */
public class StateUtil {
    /**
     * Any exception thrown by the checkers propagates to the caller.
     */
    public static JSONObject getState(Context context) throws Exception {
        return new JSONObject()
                .put("rooted", RootChecker.isRooted())
                .put("multipleMounts", MountFileChecker.hasMultipleMatches())
                .put("positiveEntry", MountFileChecker.hasPositiveEntry());
    }

    /**
     * 是否开启了 USB 调试
     */
    public static boolean isEnabled(Context context) {
        // A missing setting defaults to 0, so only an explicit value of 1 counts as enabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }
}
