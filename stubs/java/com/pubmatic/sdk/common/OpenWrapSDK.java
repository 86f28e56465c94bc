// Stand-in for PubMatic OpenWrap (an ad SDK): init checks its ids and calls back on the main looper.
package com.pubmatic.sdk.common;

import android.content.Context;
import android.util.Log;

import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.utility.POBUtils;

public class OpenWrapSDK {
    private static POBApplicationInfo applicationInfo;

    /**
     * Always the fixed string below; the real SDK reports the version of the OpenWrap library
     * built into the app.
     */
    public static String getVersion() {
        return "4.0.0";
    }

    public static POBApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    public static void initialize(Context context, OpenWrapSDKConfig config, OpenWrapSDKInitializer.Listener listener) {
        Log.i("OpenWrapSDK", "initialize publisher=" + config.publisherId + " profiles=" + config.profileIds
                + " store=" + (applicationInfo == null ? null : applicationInfo.storeURL));
        boolean valid = config.publisherId != null && !config.publisherId.isEmpty()
                && config.profileIds != null && !config.profileIds.isEmpty();
        POBUtils.runOnMainThread(() -> {
            if (valid) {
                listener.onSuccess();
            } else {
                listener.onFailure(new POBError(POBError.INVALID_REQUEST, "Missing publisher id or profile ids"));
            }
        });
    }
}
