/*
 * Reads device facts from the Android platform: whether a package is present, via PackageManager,
 * and a five-element array of build and screen values.
 */
package com.tornerel.tax.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONArray;

public class DeviceInfo {
    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            // Flag 0 requests no extra package details; only the thrown NameNotFoundException
            // signals absence. On Android 11 and later, the answer also depends on the app's
            // declared package visibility.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 请求中附带的设备信息: 厂商, 型号, 系统版本, 屏幕宽高
     */
    public static JSONArray getCachedJsonArray(Context context) {
        // Despite the name, nothing is cached: each call builds a new array. The pixel sizes
        // follow the current orientation, so width and height swap on rotation.
        return new JSONArray()
                .put(Build.MANUFACTURER)
                .put(Build.MODEL)
                .put(Build.VERSION.SDK_INT)
                .put(context.getResources().getDisplayMetrics().widthPixels)
                .put(context.getResources().getDisplayMetrics().heightPixels);
    }
}
