// Stand-in for Prebid Mobile's helpers.
package org.prebid.mobile.rendering.utils.helpers;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;

public class Utils {
    public static void applyFullscreenImmersiveMode(Window window) {
        if (window == null) return;
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static int getScreenWidth(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /** The bid's own size when it has one, else the config's first size, else 320x50. */
    public static AdSize resolvePreferredBannerAdSize(AdUnitConfiguration config, Bid bid) {
        if (bid.getWidth() > 0 && bid.getHeight() > 0) {
            return new AdSize(bid.getWidth(), bid.getHeight());
        }
        return config.getSizes().isEmpty() ? new AdSize(320, 50) : config.getSizes().iterator().next();
    }
}
