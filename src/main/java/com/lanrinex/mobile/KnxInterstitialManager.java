/*
 * Drives one InterstitialAdUnit at a time through bidding, creative fetching and showing.
 * startAdRequest replaces the ad unit and wires in a KnxInterstitialEventHandler, whose auction
 * results come back through wrappedAdRequestListener. fetchAd reports the win and downloads the
 * creative, then showAd presents it. The flags isProcessingAdRequest, isFetchingAd and isShowingAd
 * reject overlapping phases and are cleared only by the listener callbacks. fetchDemand leaves
 * fetching to the caller, while loadAd sets autoFetchAd so a successful auction chains straight
 * into fetchAd. Unlike the banner view, every callback here is invoked directly on the thread that
 * delivers it.
 */
package com.lanrinex.mobile;

import android.content.Context;

import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.eventhandlers.KnxInterstitialEventHandler;
import com.lanrinex.mobile.listeners.AdListener;
import com.lanrinex.mobile.listeners.AdRequestListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialAdUnit;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.networking.LossNotifier;
import org.prebid.mobile.rendering.networking.WinNotifier;

public class KnxInterstitialManager {

    private static final String TAG = "KnxInterstitialManager";

    private final String adUnitId;
    /**
     * Held weakly; if the context has been collected, get() passes null into the new
     * InterstitialAdUnit.
     */
    private final WeakReference<Context> weakContext;
    private final String adFormat = "INTERSTITIAL";
    /**
     * Cleared after being applied in startAdRequest, so entries affect only the next request.
     */
    private final HashMap<String, Object> impExtraParams = new HashMap<>();
    private InterstitialAdUnit interstitialAd;
    private final InterstitialAdUnitListener interstitialAdUnitListener = createInterstitialAdUnitListener();
    private AdListener adListener;
    private AdRequestListener adRequestListener;
    /**
     * The anonymous class reads the adRequestListener field when each callback fires, so
     * setAdRequestListener still takes effect after construction.
     */
    private final AdRequestListener wrappedAdRequestListener = createAdRequestListener();
    private boolean isFetchingAd = false;
    private boolean isProcessingAdRequest = false;
    boolean isShowingAd = false;
    private boolean autoFetchAd = false;

    public KnxInterstitialManager(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
        this.weakContext = new WeakReference<>(context);
    }

    public void fetchDemand() {
        // The caller must call fetchAd after onRequestSuccess.
        autoFetchAd = false;
        startAdRequest();
    }

    /**
     * Requires an ad unit from a prior request, no fetch already running, and a bid not marked as
     * loss. A null bid response still proceeds.
     */
    public void fetchAd() {
        if (interstitialAd == null) {
            String errMsg = "fetchAd: No ad unit available. Call fetchDemand() first to start bidding.";
            LogUtil.error(TAG, errMsg);
            if (adListener != null) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat), new AdException(AdException.INTERNAL_ERROR, errMsg));
            }
            return;
        }

        if (isFetchingAd) {
            String errMsg = "fetchAd: Skipped. Ad is already fetching.";
            LogUtil.error(TAG, errMsg);
            if (adListener != null) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat), new AdException(AdException.INTERNAL_ERROR, errMsg));
            }
            return;
        }

        BidResponse bidResponse = interstitialAd.getBidResponse();
        if (bidResponse != null && bidResponse.isLoss()) {
            String errMsg = "fetchAd: Cannot fetch ad. Bid is already marked as loss.";
            LogUtil.warning(TAG, errMsg);
            if (adListener != null) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat), new AdException(AdException.INTERNAL_ERROR, errMsg));
            }
            return;
        }
        notifyDemandWin(-1);
        // Cleared in onAdLoaded or onAdFailed of the ad unit listener.
        isFetchingAd = true;
        interstitialAd.fetchAd();
    }

    @Deprecated
    public void loadAd() {
        autoFetchAd = true;
        startAdRequest();
    }

    private void startAdRequest() {
        // The checks run in this order. A busy request is reported to adRequestListener, while a
        // fetch or show in progress is reported to adListener.
        if (isProcessingAdRequest) {
            String errMsg = "startAdRequest: Skipped. Ad is already processing ad request.";
            LogUtil.error(TAG, errMsg);
            if (adRequestListener != null) {
                adRequestListener.onRequestFailed(adUnitId, new ErrorInfo(errMsg));
            }
            return;
        }

        if (isFetchingAd) {
            String errMsg = "startAdRequest: Skipped. Ad is already fetching.";
            LogUtil.error(TAG, errMsg);
            if (adListener != null) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat), new AdException(AdException.INTERNAL_ERROR, errMsg));
            }
            return;
        }

        if (isShowingAd) {
            String errMsg = "startAdRequest: Skipped. Ad is currently being shown.";
            LogUtil.error(TAG, errMsg);
            if (adListener != null) {
                adListener.onAdFailed(new AdInfo(adUnitId, adFormat), new AdException(AdException.INTERNAL_ERROR, errMsg));
            }
            return;
        }

        // Set before any work and cleared only by the wrapped request listener's callbacks.
        isProcessingAdRequest = true;

        // The previous unit and its bid response are discarded, so later win/loss notifications
        // target the new unit.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        KnxInterstitialEventHandler prebidInterstitialEventHandler = new KnxInterstitialEventHandler(adUnitId);
        prebidInterstitialEventHandler.setAdRequestListener(wrappedAdRequestListener);

        interstitialAd = new InterstitialAdUnit(weakContext.get(), adUnitId, prebidInterstitialEventHandler);
        interstitialAd.setInterstitialAdUnitListener(interstitialAdUnitListener);
        interstitialAd.setIsSoundButtonVisible(true);

        if (!impExtraParams.isEmpty()) {
            JSONObject extJsonObject = new JSONObject(impExtraParams);
            interstitialAd.setImpOrtbConfig(extJsonObject.toString());
            // Params are applied once and then dropped.
            impExtraParams.clear();
        }

        interstitialAd.loadAd();
    }

    public boolean isInterstitialReady() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * isShowingAd stays true until onAdClosed or onAdDisplayFailed, blocking new requests
     * meanwhile.
     */
    public void showAd() {
        if (!isInterstitialReady()) {
            LogUtil.warning(TAG, "showAd: Skipped. Ad is not ready yet.");
            return;
        }
        isShowingAd = true;
        interstitialAd.show();
    }

    /**
     * The flags are left as they are, and with the listeners cleared later failures are only
     * logged.
     */
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        adRequestListener = null;
        adListener = null;
    }

    public void setImpExtraParameter(String key, Object value) {
        impExtraParams.put(key, value);
    }

    public void setAdRequestListener(AdRequestListener listener) {
        adRequestListener = listener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The loss notification goes only to the current unit's response, and only when markAsLoss
     * returns true.
     */
    public void notifyDemandLoss(double price) {
        if (interstitialAd == null) {
            LogUtil.debug(TAG, "notifyDemandLoss: No ad unit available");
            return;
        }

        BidResponse bidResponse = interstitialAd.getBidResponse();
        if (bidResponse == null) {
            LogUtil.debug(TAG, "notifyDemandLoss: No bid response available");
        } else if (bidResponse.markAsLoss()) {
            LossNotifier.notifyDemandLoss(bidResponse, price);
        }
    }

    /**
     * Called by fetchAd with -1 before each fetch, and otherwise sends on every call.
     */
    public void notifyDemandWin(double price) {
        if (interstitialAd == null) {
            LogUtil.debug(TAG, "notifyDemandWin: No ad unit available");
            return;
        }

        BidResponse bidResponse = interstitialAd.getBidResponse();
        if (bidResponse == null) {
            LogUtil.debug(TAG, "notifyDemandWin: No bid response available");
        } else {
            WinNotifier.notifyDemandWin(bidResponse, price);
        }
    }

    private InterstitialAdUnitListener createInterstitialAdUnitListener() {
        return new InterstitialAdUnitListener() {
            @Override
            public void onAdLoaded(InterstitialAdUnit interstitialAdUnit) {
                // The listener runs before isFetchingAd is cleared, so calling fetchAd from inside
                // onAdLoaded is rejected as already fetching; onAdFailed behaves the same way.
                if (adListener != null) {
                    adListener.onAdLoaded(new AdInfo(adUnitId, adFormat));
                }
                isFetchingAd = false;
            }

            @Override
            public void onAdDisplayed(InterstitialAdUnit interstitialAdUnit) { /* Do nothing */ }

            @Override
            public void onAdImpression(InterstitialAdUnit interstitialAdUnit) {
                if (adListener != null) {
                    // Only the impression callbacks pass the bid response in AdInfo.
                    AdInfo adInfo = new AdInfo(adUnitId, adFormat, interstitialAdUnit.getBidResponse());
                    adListener.onAdDisplayed(adInfo);
                    adListener.onAdImpression(adInfo);
                }
            }

            @Override
            public void onAdDisplayFailed(InterstitialAdUnit interstitialAdUnit, AdException e) {
                if (adListener != null) {
                    adListener.onAdDisplayFailed(new AdInfo(adUnitId, adFormat), e);
                }
                // Clearing the flag lets a new ad request start after a failed display.
                isShowingAd = false;
                RemoteLogger.getInstance().logAdDisplayFailed(e, adUnitId, interstitialAdUnit.getBidResponse());
            }

            @Override
            public void onAdFailed(InterstitialAdUnit interstitialAdUnit, AdException e) {
                if (adListener != null) {
                    adListener.onAdFailed(
                            new AdInfo(adUnitId, adFormat), e);
                }
                isFetchingAd = false;
                RemoteLogger.getInstance().logAdLoadFailed(e, adUnitId, interstitialAdUnit.getBidResponse());
            }

            @Override
            public void onAdClicked(InterstitialAdUnit interstitialAdUnit) {
                if (adListener != null) {
                    adListener.onAdClicked(new AdInfo(adUnitId, adFormat));
                }
            }

            @Override
            public void onAdClosed(InterstitialAdUnit interstitialAdUnit) {
                if (adListener != null) {
                    adListener.onAdClosed(new AdInfo(adUnitId, adFormat));
                }
                isShowingAd = false;
            }
        };
    }

    private AdRequestListener createAdRequestListener() {
        return new AdRequestListener() {
            @Override
            public void onRequestSuccess(AuctionResult auctionResult) {
                // The flag is cleared before forwarding, so the listener may start another request
                // from inside this callback.
                isProcessingAdRequest = false;
                if (adRequestListener != null) {
                    adRequestListener.onRequestSuccess(auctionResult);
                }
                // Set only by loadAd; fetchAd performs its usual checks and reports its own
                // failures.
                if (autoFetchAd) {
                    fetchAd();
                }
            }

            @Override
            public void onRequestFailed(String configId, ErrorInfo error) {
                isProcessingAdRequest = false;
                if (adRequestListener != null) {
                    adRequestListener.onRequestFailed(configId, error);
                }
            }
        };
    }
}
