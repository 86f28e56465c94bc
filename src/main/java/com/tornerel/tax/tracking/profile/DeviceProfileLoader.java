/*
 * Runnable that fills a DeviceProfile from Build, the default locale and the context's display
 * metrics.
 */
package com.tornerel.tax.tracking.profile;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceProfileLoader implements Runnable {
    private final DeviceProfile profile;
    private final Context context;

    public DeviceProfileLoader(DeviceProfile profile, Context context) {
        this.profile = profile;
        this.context = context;
    }

    @Override
    public void run() {
        // Pixel sizes come from the current resource display metrics, so they follow the
        // orientation at the moment run is called.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        profile.manufacturer = Build.MANUFACTURER;
        profile.model = Build.MODEL;
        profile.osVersion = Build.VERSION.SDK_INT;
        // toLanguageTag gives a BCP 47 tag, for example en-US.
        profile.locale = Locale.getDefault().toLanguageTag();
        profile.screenWidth = metrics.widthPixels;
        profile.screenHeight = metrics.heightPixels;
    }
}
