/*
 * Reads the ANDROID_ID secure setting, returning an empty string instead of null when the context
 * or the value is missing.
 */
package com.tornerel.tax.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
