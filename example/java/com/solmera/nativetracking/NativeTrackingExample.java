/*
 * Calls NativeEventTracking the way Unity and the host app do, under Robolectric, and prints what
 * the plug-in logs. Firebase is initialized and UnityPlayer.currentActivity is set before
 * NativeEventTracking.initialize. A value is requested from Unity with a default, and then
 * delivered as "key|value". Start, click and end events are then logged for an ironSource
 * interstitial and an AdMob banner. Only log lines tagged FirebaseAnalytics or Unity are printed.
 */
package com.solmera.nativetracking;

import android.app.Activity;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.FirebaseApp;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Unity's and the host app's part: what they call, and what the plug-in logs. */
@RunWith(RobolectricTestRunner.class)
public class NativeTrackingExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Firebase is initialized before the tracking is initialized.
        FirebaseApp.initializeApp(activity.getApplication());
        NativeEventTracking.initialize(UnityPlayer.currentActivity);

        UnityBridge.requestStaticValueFromUnity("LastLocationShowAds", "none");
        // The value uses the key requested above, then a pipe, then the value.
        UnityBridge.receiveValueFromUnity("LastLocationShowAds|main_menu");

        // The AdInfo is built from an instance id, an auction id and a network name.
        AdInfo ironSourceInfo = new AdInfo("instance-7", "auction-42", "ironSource");
        NativeEventTracking.logEventAdStart(ironSourceInfo, AdType.interstitial);
        NativeEventTracking.logEventAdClick(ironSourceInfo, AdType.interstitial);
        NativeEventTracking.logEventAdEnd(ironSourceInfo, AdType.interstitial);

        // The ResponseInfo wraps one AdapterResponseInfo with an ad source and an adapter class
        // name, so the same three log calls are used with AdMob's type.
        ResponseInfo adMobInfo = new ResponseInfo(new AdapterResponseInfo("source-3"), "AdMobAdapter");
        NativeEventTracking.logEventAdStart(adMobInfo, AdType.banner);
        NativeEventTracking.logEventAdClick(adMobInfo, AdType.banner);
        NativeEventTracking.logEventAdEnd(adMobInfo, AdType.banner);

        // ShadowLog holds every line logged during the run; the filter keeps only the two tags the
        // plug-in's events appear under.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("FirebaseAnalytics") || item.tag.equals("Unity")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
