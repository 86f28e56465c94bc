// Stand-in for PubMatic OpenWrap's utilities.
package com.pubmatic.sdk.common.utility;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

public class POBUtils {
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
