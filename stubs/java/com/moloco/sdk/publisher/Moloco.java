// Stand-in for Moloco's SDK (an ad SDK): the host initializes it; ads are created on the main looper.
package com.moloco.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class Moloco {
    private static volatile Context appContext;
    private static volatile String appKey;

    public interface BidTokenCallback {
        void onBidTokenResult(String token, MolocoAdError error);
    }

    /**
     * Completes synchronously with a bare key. Moloco's initialize takes init params and reports
     * completion to a listener asynchronously.
     */
    public static void initialize(Context context, String key) {
        appContext = context.getApplicationContext();
        appKey = key;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    /** The token names the app and the mediation; it is empty before initialization. */
    public static void getBidToken(MediationInfo mediationInfo, Context context, BidTokenCallback callback) {
        // The token is a readable string built from the key and the mediation name, unlike
        // Moloco's opaque bid token.
        String token = isInitialized() ? "token:" + appKey + ":" + mediationInfo.getName() : "";
        MolocoAdError error = isInitialized() ? null : new MolocoAdError("Moloco SDK is not initialized");
        new Handler(Looper.getMainLooper()).post(() -> callback.onBidTokenResult(token, error));
    }

    public static void createBanner(MediationInfo mediationInfo, String adUnitId, String watermark,
                                    Function2<? super Banner, ? super MolocoAdError.AdCreateError, Unit> callback) {
        create(adUnitId, callback, () -> banner(adUnitId, null));
    }

    public static void createBannerTablet(MediationInfo mediationInfo, String adUnitId, String watermark,
                                          Function2<? super Banner, ? super MolocoAdError.AdCreateError, Unit> callback) {
        create(adUnitId, callback, () -> banner(adUnitId, "tablet"));
    }

    public static void createMREC(MediationInfo mediationInfo, String adUnitId, String watermark,
                                  Function2<? super Banner, ? super MolocoAdError.AdCreateError, Unit> callback) {
        create(adUnitId, callback, () -> banner(adUnitId, "mrec"));
    }

    public static void createInterstitial(MediationInfo mediationInfo, String adUnitId, String watermark,
                                          Function2<? super InterstitialAd, ? super MolocoAdError.AdCreateError, Unit> callback) {
        create(adUnitId, callback, () -> new InterstitialAd(appContext, adUnitId));
    }

    /** The banner kind is its tag: null, "tablet" or "mrec". */
    private static Banner banner(String adUnitId, String kind) {
        Banner banner = new Banner(appContext, adUnitId);
        banner.setTag(kind);
        return banner;
    }

    private static <T> void create(String adUnitId, Function2<? super T, ? super MolocoAdError.AdCreateError, Unit> callback,
                                   java.util.function.Supplier<T> factory) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isInitialized()) {
                callback.invoke(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED);
            } else if (adUnitId == null || adUnitId.isEmpty()) {
                callback.invoke(null, MolocoAdError.AdCreateError.INVALID_AD_UNIT_ID);
            } else {
                callback.invoke(factory.get(), null);
            }
        });
    }
}
