/*
 * Static entry points that report ad lifecycle events (ad_start, user_ad_click, ad_end) to
 * Firebase. initialize must run first: it builds the single instance around a FirebaseAnalytic,
 * and each log method returns silently while that instance is null. Each log call turns the ad
 * SDK's info object into a Bundle through createParameters, which adds the last show location
 * cached by UnityBridge. It then passes that Bundle to FirebaseAnalytic.logEvent.
 */
package com.solmera.nativetracking;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.ResponseInfo;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.unity3d.mediation.LevelPlayAdInfo;

public class NativeEventTracking {
    private static NativeEventTracking instance = null;

    private FirebaseAnalytic firebaseAnalytic;

    private NativeEventTracking(FirebaseAnalytic firebaseAnalytic) {
        this.firebaseAnalytic = firebaseAnalytic;
    }

    /**
     * Only the first call creates the instance; later calls, even with a different context, change
     * nothing.
     */
    public static void initialize(Context context) {
        if(instance == null) {
            instance = new NativeEventTracking(new FirebaseAnalytic(context));
            NativeEventTrackingUtilities.Log("NativeTrackingEvent initialized");
        }
    }

    /**
     * Generic so that one method accepts any ad SDK's info type; the concrete type is resolved at
     * run time in createParameters.
     */
    public static <T> void logEventAdStart(T adsInfoObject, AdType adType) {
        if(instance == null) return;

        Bundle params = createParameters(adsInfoObject, adType);
        instance.firebaseAnalytic.logEvent("ad_start", params);
    }

    public static <T> void logEventAdClick(T adsInfoObject, AdType adType) {
        if(instance == null) return;

        Bundle params = createParameters(adsInfoObject, adType);
        instance.firebaseAnalytic.logEvent("user_ad_click", params);
    }

    public static <T> void logEventAdEnd(T adsInfoObject, AdType adType) {
        if(instance == null) return;

        Bundle params = createParameters(adsInfoObject, adType);
        instance.firebaseAnalytic.logEvent("ad_end", params);
    }


    /**
     * Picks the fields by the run-time type of the info object: ironSource AdInfo, LevelPlayAdInfo
     * or AdMob ResponseInfo. Any other type, or null, makes every instanceof test false and yields
     * an empty Bundle. The location entry is null until Unity has sent LastLocationShowAds,
     * because getRequestedValue returns null for an unknown key.
     */
    public static <T> Bundle createParameters(T adInfoObject, AdType adType) {
        String adsLocations = requestAdsShowLocation();
        Bundle params = new Bundle();
        if(adInfoObject instanceof AdInfo) {
            NativeEventTrackingUtilities.Log("Create params from AdInfo");
            AdInfo adInfo = (AdInfo)adInfoObject;
            params.putString("instance_id", adInfo.getInstanceId());
            params.putString("auction_id", adInfo.getAuctionId());
            params.putString("location", adsLocations);
            params.putString("ad_format", GetAdTypeString(adType));
            params.putString("ad_network", adInfo.getAdNetwork());
        }
        else if(adInfoObject instanceof LevelPlayAdInfo) {
            NativeEventTrackingUtilities.Log("Create params from LevelPlayAdInfo");
            LevelPlayAdInfo adInfo = (LevelPlayAdInfo)adInfoObject;
            params.putString("instance_id", adInfo.getInstanceId());
            params.putString("creative_id", adInfo.getCreativeId());
            params.putString("auction_id", adInfo.getAuctionId());
            params.putString("location", adsLocations);
            params.putString("ad_format", adInfo.getAdFormat());
            params.putString("ad_network", adInfo.getAdNetwork());
        }
        else if(adInfoObject instanceof ResponseInfo) {
            if(adInfoObject != null){
                NativeEventTrackingUtilities.Log("Create params from Admob ResponseInfo");
                ResponseInfo adInfo = (ResponseInfo)adInfoObject;
                // The instance id comes from the adapter response that loaded the ad, and the
                // network is the mediation adapter class name; no auction id is set for AdMob.
                params.putString("instance_id", adInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceId());
                params.putString("location", adsLocations);
                params.putString("ad_format", GetAdTypeString(adType));
                params.putString("ad_network", adInfo.getMediationAdapterClassName());
            }
        }

        return params;
    }

    /**
     * Returns the constant's own lower-case name as the ad_format value; for example,
     * rewarded_video gives "rewarded_video".
     */
    private static String GetAdTypeString(AdType adType) {
        String adFormat = "";
        switch (adType) {
            case banner:
                adFormat = "banner";
                break;
            case interstitial:
                adFormat = "interstitial";
                break;
            case rewarded_video:
                adFormat = "rewarded_video";
                break;
        }
        return adFormat;
    }

    /**
     * Returns only the value already cached in UnityBridge; it does not ask Unity for a fresh one.
     */
    private static String requestAdsShowLocation() {
        return UnityBridge.getRequestedValue("LastLocationShowAds");
    }
}
