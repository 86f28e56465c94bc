/*
 * Builds JSON with the host app's package name, version name and long version code.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

public class AppUtil {
    /**
     * 宿主应用的包名和版本
     */
    public static JSONObject getAppInfo(Context context) throws Exception {
        // Throws NameNotFoundException if the lookup fails; getLongVersionCode needs API level 28
        // or later.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return new JSONObject()
                .put("package", context.getPackageName())
                .put("versionName", info.versionName)
                .put("versionCode", info.getLongVersionCode());
    }
}
