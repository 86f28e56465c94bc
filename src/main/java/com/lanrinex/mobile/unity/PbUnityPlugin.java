package com.lanrinex.mobile.unity;

import android.util.Log;

import com.lanrinex.mobile.unity.utils.JsonUtils;
import com.lanrinex.mobile.unity.utils.Utils;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.prebid.mobile.ExternalUserId;
import org.prebid.mobile.Host;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;

/**
 * Unity plugin class for Unity developers. Forwards calls from Unity to the ad manager
 * and the Prebid SDK.
 */
public class PbUnityPlugin {
    private static final String TAG = "ASXUnityPlugin";
    private static final AtomicReference<PbUnityAdManager> adManager = new AtomicReference<>();
    /**
     * Both flags start false and are only ever set to true, inside initializeSdk; nothing in this
     * class resets them. _initializeSdkCalled gates every ad call below, while _isSdkInitialized
     * is only reported by isSdkInitialized.
     */
    private static volatile boolean _initializeSdkCalled = false;
    private static volatile boolean _isSdkInitialized = false;

    // Core Functions: General functions related to the ASX SDK
    public static void setBackgroundCallback(final PbUnityAdManager.BackgroundCallback backgroundCallback) {
        // The callback gets an OnInitialCallbackEvent synchronously, before it is handed to the ad
        // manager, so this is the first event it sees from here. A null callback throws at the
        // onEvent call, and nothing is registered.
        final JSONObject internalEvent = new JSONObject();
        JsonUtils.putOpt(internalEvent, "name", "OnInitialCallbackEvent");
        backgroundCallback.onEvent(internalEvent.toString());
        PbUnityAdManager.setBackgroundCallback(backgroundCallback);
    }

    public static void setCustomStatusEndpoint(final String url) {
        PrebidMobile.setCustomStatusEndpoint(url);
    }

    public static void setServerHost(final String hostUrl) {
        // The string goes as is to Host.createCustomHost; nothing is checked here.
        PrebidMobile.setPrebidServerHost(Host.createCustomHost(hostUrl));
    }

    public static void setAccountId(final String accountId) {
        PrebidMobile.setPrebidServerAccountId(accountId);
    }

    public static void setExternalUserId(final String source, final String uniqueId) {
        if (source != null && uniqueId != null) {
            // This reads the current list, appends to it and writes it back. No existing entry
            // with the same source is looked up, so repeated calls add one entry each rather than
            // replacing.
            List<ExternalUserId> externalUserIds = TargetingParams.getExternalUserIds();
            externalUserIds.add(new ExternalUserId(source, List.of(new ExternalUserId.UniqueId(uniqueId,3))));
            TargetingParams.setExternalUserIds(externalUserIds);
        } else {
            // If either argument is null, the call is only logged and the external user ids are
            // left unchanged.
            Log.e(TAG, "setExternalUserId: source or uniqueId is null");
        }
    }

    public static  void setAbTestFlag(final int flag) {
        PrebidMobile.setAbTestFlag(flag);
    }

    public static PbUnityAdManager getAdManager() {
        // This is the fast path without locking. The AtomicReference makes a manager set by
        // another thread visible here.
        PbUnityAdManager singletonAdManager = adManager.get();
        if (singletonAdManager == null) {
            // Double-checked lazy creation of the shared ad manager
            synchronized (adManager) {
                // Re-reading under the lock means two threads that both saw null still create only
                // one manager.
                singletonAdManager = adManager.get();
                if (singletonAdManager == null) {
                    singletonAdManager = new PbUnityAdManager();
                    adManager.set(singletonAdManager);
                }
            }
        }
        return singletonAdManager;
    }

    public static void initializeSdk() {
        // Initialization is handed to runSafelyOnUiThread with the current activity, so both flags
        // change on that thread, not on the caller's.
        Utils.runSafelyOnUiThread(Utils.getCurrentActivity(), () -> {
            // The completion handler is the only place _isSdkInitialized becomes true. This is
            // also the first use of getAdManager on this path, so the shared manager may be
            // created here.
            getAdManager().initializeSdkWithCompletionHandler(() -> _isSdkInitialized = true);
            // This flag is set only when the UI-thread runnable runs, not when initializeSdk
            // returns. Ad calls made in between are still rejected by the guards. The guards test
            // this flag, not _isSdkInitialized, so ad calls are forwarded as soon as
            // initialization has started, before its completion handler fires.
            _initializeSdkCalled = true;
        });
    }

    public static boolean isSdkInitialized() {
        // This is true only after the SDK completion handler has run, which can be later than the
        // point where ad calls stop being rejected.
        return _isSdkInitialized;
    }

    // Banner Functions: Common Functions
    public static void setBannerBackgroundColor(final String adUnitId) {
        // Every ad method below repeats this guard. Until initializeSdk's runnable has run, the
        // call is logged and dropped without reaching the manager.
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setBannerBackgroundColor(adUnitId);
    }

    public static void setBannerImpExtraParameter(String key, Object value) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setBannerImpExtraParameter(key, value);
    }

    public static void createBanner(final String adUnitId, final int adFormatLabel, final float width, final float height) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        // This overload forwards the raw format label to the manager, whereas createBannerAd
        // converts it to a PbUnityAdFormat here first.
        getAdManager().createBanner(adUnitId, adFormatLabel, width, height);
    }

    public static void createBanner(final String adUnitId, final int adFormatLabel, final String position) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        Log.d(TAG, "createBanner for " + adUnitId +  " at position " + position);
        getAdManager().createBanner(adUnitId, adFormatLabel, position);
    }

    public static void loadBanner() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().loadBanner();
    }

    public static void showBanner() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showBanner();
    }

    public static void hideBanner() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().hideBanner();
    }

    public static void destroyBanner() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().destroyBanner();
    }

    // Banner Functions: Ad Function
    /**
     * Create Banner object.
     *
     * @param adUnitId Ad Unit Id of the banner object
     * @param adFormatLabel Ad Format Label of the banner object (can be:
     *     <0>: PbUnityAdFormat.BANNER,
     *     <1>: PbUnityAdFormat.MREC
     *     <2>: PbUnityAdFormat.LEADER)
     * @param width Width of the banner object
     * @param height Height of the banner object
     */
    public static void createBannerAd(final String adUnitId, final int adFormatLabel, final float width, final float height) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        // Labels outside 0 to 2 do not fail; getAdFormatFromLabel logs them and uses BANNER.
        PbUnityAdFormat adFormat = getAdFormatFromLabel(adFormatLabel);
        getAdManager().createBannerAd(adUnitId, adFormat, width, height);
    }

    public static void createBannerAd(final String adUnitId, final int adFormatLabel, final String position) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        Log.d(TAG, "createBanner for " + adUnitId +  " at position " + position);
        PbUnityAdFormat adFormat = getAdFormatFromLabel(adFormatLabel);
        getAdManager().createBannerAd(adUnitId, adFormat, position);
    }

    /**
     * Load Banner object.
     *
     * @param adUnitId Ad Unit Id of the banner object to be loaded
     */
    public static void loadBannerAd(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().loadBannerAd(adUnitId);
    }

    /**
     * Show Banner Ad object.
     *
     * @param adUnitId Ad Unit Id of the banner object to be shown
     */
    public static void showBannerAd(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showBannerAd(adUnitId);
    }

    /**
     * Hide Banner Ad object.
     *
     * @param adUnitId Ad Unit Id of the banner object to be hidden
     */
    public static void hideBannerAd(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().hideBannerAd(adUnitId);
    }

    /**
     * Destroy Banner Ad object.
     *
     * @param adUnitId Ad Unit Id of the banner object to be destroyed
     */
    public static void destroyBannerAd(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().destroyBannerAd(adUnitId);
    }

    // Banner Functions: KBP_EXTRA Functions
    /** Set the extra parameters of the given key for the given banner's impression.
     *
     * @param adUnitId Ad Unit Id of the banner object to set the impression extra parameters
     * @param key Key of impression extra parameters
     * @param extraJson Extra Parameters value
     */
    public static void setBannerAdImpExtraParameter(final String adUnitId, final String key, final Object extraJson) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setBannerAdImpExtraParameter(adUnitId, key, extraJson);
    }

    // Banner Functions: Mediation Functions
    /**
    * Notify to the SDK that the specified adUnitId has demand loss.
    *
    * @param adUnitId Ad Unit Id of the banner object to notify
    * @param demandValue Demand value of the banner object to notify
    */
    public static void notifyDemandLossBannerAd(final String adUnitId, double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandLossBannerAd(adUnitId, demandValue);
    }

    /** Notify to the SDK that the specified adUnitId has demand win.
     *
     * @param adUnitId Ad Unit Id of the banner object to notify
     * @param demandValue Demand value of the banner object to notify
     */
    public static void notifyDemandWinBannerAd(final String adUnitId, double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandWinBannerAd(adUnitId, demandValue);
    }

    // Interstitial Functions: Ad Functions
    public static void createInterstitial(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().createInterstitial(adUnitId);
    }

    /**
     * The deprecated methods in this class take no adUnitId. Each one has a same-named overload
     * further down that takes an adUnitId and forwards it to the manager.
     */
    @Deprecated
    public static void fetchInterstitialDemand() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchInterstitialDemand();
    }

    @Deprecated
    public static void fetchInterstitialAd() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchInterstitialAd();
    }

    @Deprecated
    public static void loadInterstitial() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().loadInterstitial();
    }

    @Deprecated
    public static boolean isInterstitialReady() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            // False is returned both when the guard rejects the call and when the manager reports
            // not ready, so callers cannot tell the two apart.
            return false;
        }
        return getAdManager().isInterstitialReady();
    }

    @Deprecated
    public static void showInterstitial() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showInterstitial();
    }

    // Interstitial Functions: KBP_EXTRA Functions
    /** Set the extra parameters of the given key for the given Interstitial's impression.
     *
     * @param key Key of impression extra parameters
     * @param extraJson Extra Parameters value
     */
    @Deprecated
    public static void setInterstitialImpExtraParameter(final String key, final Object extraJson) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setInterstitialImpExtraParameter(key, extraJson);
    }

    // Interstitial Functions: Mediation Functions
    /**
     * Notify to the SDK that the interstitial has demand loss.
     *
     * @param demandValue Demand value of the Interstitial object to notify
     */
    @Deprecated
    public static void notifyDemandLossInterstitial(final double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandLossInterstitial(demandValue);
    }

    /** Notify to the SDK that the interstitial has demand win.
     *
     * @param demandValue Demand value of the Interstitial object to notify
     */
    @Deprecated
    public static void notifyDemandWinInterstitial(final double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandWinInterstitial(demandValue);
    }

    public static void fetchInterstitialDemand(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchInterstitialDemand(adUnitId);
    }

    public static void fetchInterstitialAd(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchInterstitialAd(adUnitId);
    }

    public static boolean isInterstitialReady(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            // As with the deprecated query, false here means either the SDK has not been
            // initialized yet or the ad is not ready.
            return false;
        }
        return getAdManager().isInterstitialReady(adUnitId);
    }

    public static void showInterstitial(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showInterstitial(adUnitId);
    }

    // Interstitial Functions: KBP_EXTRA Functions
    /** Set the extra parameters of the given key for the given Interstitial's impression.
     *
     * @param adUnitId Ad Unit Id of the interstitial object to set the impression extra parameters
     * @param key Key of impression extra parameters
     * @param extraJson Extra Parameters value
     */
    public static void setInterstitialImpExtraParameter(final String adUnitId, final String key, final Object extraJson) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setInterstitialImpExtraParameter(adUnitId, key, extraJson);
    }

    // Interstitial Functions: Mediation Functions
    /**
     * Notify to the SDK that the specified adUnitId has demand loss.
     *
     * @param adUnitId Ad Unit Id of the interstitial object to notify
     * @param demandValue Demand value of the Interstitial object to notify
     */
    public static void notifyDemandLossInterstitial(final String adUnitId, final double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandLossInterstitial(adUnitId, demandValue);
    }

    /** Notify to the SDK that the specified adUnitId has demand win.
     *
     * @param adUnitId Ad Unit Id of the interstitial object to notify
     * @param demandValue Demand value of the Interstitial object to notify
     */
    public static void notifyDemandWinInterstitial(final String adUnitId, final double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandWinInterstitial(adUnitId, demandValue);
    }

    // Rewarded Functions: Ad Functions
    /**
     * Create Rewarded object.
     *
     * @param adUnitId Ad Unit Id of the rewarded object
     */
    public static void createRewardedAd(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().createRewardedAd(adUnitId);
    }

    @Deprecated
    public static void fetchRewardedDemand() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchRewardedDemand();
    }

    @Deprecated
    public static void fetchRewardedAd() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchRewardedAd();
    }

    @Deprecated
    public static void loadRewardedAd() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().loadRewardedAd();
    }

    @Deprecated
    public static boolean isRewardedAdReady() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return false;
        }
        return getAdManager().isRewardedAdReady();
    }

    @Deprecated
    public static void showRewardedAd() {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showRewardedAd();
    }

    // Rewarded Functions: KBP_EXTRA Functions
    /**  Set the extra parameters of the given key for the given Rewarded's impression.
     *
     * @param key Key of impression extra parameters
     * @param extraJson Extra Parameters value
     */
    @Deprecated
    public static void setRewardedAdImpExtraParameter(final String key, final Object extraJson) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setRewardedAdImpExtraParameter(key, extraJson);
    }

    // Rewarded Functions: Mediation Functions
    /**
     * Notify to the SDK that the rewarded ad has demand loss.
     *
     * @param demandValue Demand value of the Rewarded object to notify
     */
    @Deprecated
    public static void notifyDemandLossRewardedAd(final double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandLossRewardedAd(demandValue);
    }

    /** Notify to the SDK that the rewarded ad has demand win.
     *
     * @param demandValue Demand value of the Rewarded object to notify
     */
    @Deprecated
    public static void notifyDemandWinRewardedAd(final double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandWinRewardedAd(demandValue);
    }

    public static void fetchRewardedDemand(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchRewardedDemand(adUnitId);
    }

    public static void fetchRewardedAd(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().fetchRewardedAd(adUnitId);
    }

    public static boolean isRewardedAdReady(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            // False covers both the guard failing and the manager reporting the rewarded ad as not
            // ready.
            return false;
        }
        return getAdManager().isRewardedAdReady(adUnitId);
    }

    public static void showRewardedAd(final String adUnitId) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().showRewardedAd(adUnitId);
    }

    // Rewarded Functions: KBP_EXTRA Functions
    /**  Set the extra parameters of the given key for the given Rewarded's impression.
     *
     * @param adUnitId Ad Unit Id of the rewarded object to set the impression extra parameters
     * @param key Key of impression extra parameters
     * @param extraJson Extra Parameters value
     */
    public static void setRewardedAdImpExtraParameter(final String adUnitId, final String key, final Object extraJson) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().setRewardedAdImpExtraParameter(adUnitId, key, extraJson);
    }

    // Rewarded Functions: Mediation Functions
    /**
     * Notify to the SDK that the specified adUnitId has demand loss.
     *
     * @param adUnitId Ad Unit Id of the Rewarded object to notify
     * @param demandValue Demand value of the Rewarded object to notify
     */
    public static void notifyDemandLossRewardedAd(final String adUnitId, final double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandLossRewardedAd(adUnitId, demandValue);
    }

    /** Notify to the SDK that the specified adUnitId has demand win.
     *
     * @param adUnitId Ad Unit Id of the Rewarded object to notify
     * @param demandValue Demand value of the Rewarded object to notify
     */
    public static void notifyDemandWinRewardedAd(final String adUnitId, final double demandValue) {
        if (!_initializeSdkCalled) {
            Log.e(TAG, "ASX SDK is not initialized yet. Please initialize the SDK first.");
            return;
        }
        getAdManager().notifyDemandWinRewardedAd(adUnitId, demandValue);
    }

    // Private methods
    private static PbUnityAdFormat getAdFormatFromLabel(final int label) {
        // The mapping matches the label list in the createBannerAd javadoc: 0 is BANNER, 1 is MREC
        // and 2 is LEADER. Any other value, negative ones included, is logged and mapped to BANNER
        // instead of throwing, so a bad label from the caller still produces a banner of the
        // default format.
        switch (label) {
            case 0:
                return PbUnityAdFormat.BANNER;
            case 1:
                return PbUnityAdFormat.MREC;
            case 2:
                return PbUnityAdFormat.LEADER;
            default:
                Log.e(TAG, "Unknown ad format for label: " + label + ". Defaulting to BANNER.");
                return PbUnityAdFormat.BANNER;
        }
    }
}
