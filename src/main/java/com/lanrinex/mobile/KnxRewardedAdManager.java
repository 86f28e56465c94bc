/*
 * Runs a rewarded ad through a Prebid RewardedAdUnit in two stages: fetchDemand (or the deprecated
 * loadAd) builds a fresh unit and starts bidding, then fetchAd reports a win and loads the
 * creative. Three flags, isProcessingAdRequest, isFetchingAd and isShowingAd, stop a new request
 * from starting while bidding, loading or showing is in progress, and listener callbacks clear
 * them. Unit events are turned into RewardedAdListener calls whose AdInfo carries adUnitId and the
 * fixed format string. Auction results pass through a wrapping AdRequestListener, which also calls
 * fetchAd when autoFetchAd is set. The expected order is fetchDemand, then onRequestSuccess, then
 * fetchAd, then onAdLoaded, then showAd.
 */
package com.lanrinex.mobile;

import android.content.Context;

import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.eventhandlers.KnxRewardedAdEventHandler;
import com.lanrinex.mobile.listeners.AdRequestListener;
import com.lanrinex.mobile.listeners.RewardedAdListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.RewardedAdUnit;
import org.prebid.mobile.api.rendering.listeners.RewardedAdUnitListener;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.prebid.mobile.rendering.networking.LossNotifier;
import org.prebid.mobile.rendering.networking.WinNotifier;

/**
 * This class is the Rewarded ad controller. It makes request to Prebid server and load PrebidAdServer Ad
 */
public class KnxRewardedAdManager {

    private static final String TAG = "KnxRewardedAdManager";

    /**
     * Format tag placed in every AdInfo this manager builds.
     */
    private final String adFormat = "REWARDED";

    /**
     * Null until the first accepted request and again after destroy. Each accepted startAdRequest
     * replaces it.
     */
    private RewardedAdUnit rewardedAdUnit;
    private final String adUnitId;
    /**
     * The Context is held weakly, and weakContext.get() is passed as is to each new
     * RewardedAdUnit.
     */
    private final WeakReference<Context> weakContext;

    /**
     * Collected by setImpExtraParameter and used by the next accepted startAdRequest only, which
     * clears the map after using it.
     */
    private final HashMap<String, Object> impExtraParams = new HashMap<>();

    /**
     * Built once per manager and attached to every new unit. Its callbacks read the manager's
     * current fields when they fire, not when they were created.
     */
    private final RewardedAdUnitListener rewardedAdUnitListener = createRewardedAdUnitListener();
    private RewardedAdListener adListener;
    private AdRequestListener adRequestListener;

    /**
     * Given to each new event handler so auction results clear isProcessingAdRequest before they
     * reach the caller's adRequestListener.
     */
    private final AdRequestListener wrappedAdRequestListener = createAdRequestListener();

    private boolean isFetchingAd = false;
    private boolean isProcessingAdRequest = false;
    /**
     * Package-private, unlike the other flags. It is set by showAd and cleared by onAdClosed or
     * onAdDisplayFailed.
     */
    boolean isShowingAd = false;
    /**
     * True only when the request came from loadAd. It makes onRequestSuccess call fetchAd
     * automatically.
     */
    private boolean autoFetchAd = false;

    public KnxRewardedAdManager(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
        weakContext = new WeakReference<>(context);
    }

    /**
     * Initiates bidding and fetches demand from prebid.
     * This method only handles bidding. Use {@link #fetchAd()} to fetch the actual ad.
     */
    public void fetchDemand() {
        // Reset so a leftover loadAd setting does not auto-load the creative after this auction.
        autoFetchAd = false;
        startAdRequest();
    }

    /**
     * Fetches and loads the ad asynchronously.
     * Requires {@link #fetchDemand()} to be called first to establish a bidding session.
     * Ad fetch failure result via {@link RewardedAdListener#onAdFailed(AdInfo, AdException)}.
     */
    public void fetchAd() {
        // The checks run in order: no unit, then a load already running, then a bid already marked
        // lost. Each failure goes to onAdFailed rather than throwing.
        if (rewardedAdUnit == null) {
            String message = "fetchAd: No ad unit available. Call fetchDemand() first to start bidding.";
            LogUtil.error(TAG, message);
            if (adListener != null) {
                adListener.onAdFailed(
                        new AdInfo(adUnitId, adFormat),
                        new AdException(AdException.INTERNAL_ERROR, message));
            }
        } else if (isFetchingAd) {
            String message = "fetchAd: Skipped. Ad is already fetching.";
            LogUtil.error(TAG, message);
            if (adListener != null) {
                adListener.onAdFailed(
                        new AdInfo(adUnitId, adFormat),
                        new AdException(AdException.INTERNAL_ERROR, message));
            }
        } else {
            BidResponse bidResponse = rewardedAdUnit.getBidResponse();
            // A bid marked lost by notifyDemandLoss cannot be loaded. The caller must run
            // fetchDemand again for a new auction.
            if (bidResponse != null && bidResponse.isLoss()) {
                String message = "fetchAd: Cannot fetch ad. Bid is already marked as loss.";
                LogUtil.warning(TAG, message);
                if (adListener != null) {
                    adListener.onAdFailed(
                            new AdInfo(adUnitId, adFormat),
                            new AdException(AdException.INTERNAL_ERROR, message));
                }
            } else {
                // A win is reported before the creative loads, with the price passed as -1.
                notifyDemandWin(-1);
                // The flag is set before rewardedAdUnit.fetchAd(). If the unit reported onAdFailed
                // synchronously inside that call, the flag would still end up cleared.
                isFetchingAd = true;
                rewardedAdUnit.fetchAd();
            }
        }
    }

    /**
     * @deprecated Use {@link #fetchDemand()} and {@link #fetchAd()} instead.
     * This method combines both operations.
     */
    @Deprecated
    public void loadAd() {
        // Same as fetchDemand, except onRequestSuccess then calls fetchAd without a further caller
        // step.
        autoFetchAd = true;
        startAdRequest();
    }

    private void startAdRequest() {
        // A request already in progress is reported to adRequestListener. Fetching and showing
        // conflicts are reported to adListener instead.
        if (isProcessingAdRequest) {
            String message = "startAdRequest: Skipped. Ad is already processing ad request.";
            LogUtil.error(TAG, message);

            if (adRequestListener != null) {
                adRequestListener.onRequestFailed(adUnitId, new ErrorInfo(message));
            }
        } else if (isFetchingAd) {
            String message = "startAdRequest: Skipped. Ad is already fetching.";
            LogUtil.error(TAG, message);

            if (adListener != null) {
                adListener.onAdFailed(
                        new AdInfo(adUnitId, adFormat),
                        new AdException(AdException.INTERNAL_ERROR, message));
            }
        } else if (isShowingAd) {
            String message = "startAdRequest: Skipped. Ad is currently being shown.";
            LogUtil.error(TAG, message);
            if (adListener != null) {
                adListener.onAdFailed(
                        new AdInfo(adUnitId, adFormat),
                        new AdException(AdException.INTERNAL_ERROR, message));
            }
        } else {
            // Set before loading, so any further call is rejected until the wrapped listener
            // reports success or failure.
            isProcessingAdRequest = true;

            // The previous unit and its bid response are discarded, so a later notifyDemandWin or
            // notifyDemandLoss refers to the new auction only.
            if (rewardedAdUnit != null) {
                rewardedAdUnit.destroy();
                rewardedAdUnit = null;
            }

            // Each request gets its own event handler, wired to the wrapping listener rather than
            // straight to the caller's.
            KnxRewardedAdEventHandler eventHandler = new KnxRewardedAdEventHandler(adUnitId);
            eventHandler.setAdRequestListener(wrappedAdRequestListener);

            rewardedAdUnit = new RewardedAdUnit(
                    weakContext.get(),
                    adUnitId,
                    eventHandler
            );
            rewardedAdUnit.setRewardedAdUnitListener(rewardedAdUnitListener);
            rewardedAdUnit.setIsSoundButtonVisible(true);
            // For example, setImpExtraParameter("a", 1) gives the JSON string {"a":1} for
            // setImpOrtbConfig. The map is then cleared, so the next request sends nothing unless
            // the parameter is set again.
            if (!impExtraParams.isEmpty()) {
                JSONObject jsonObject = new JSONObject(impExtraParams);
                rewardedAdUnit.setImpOrtbConfig(jsonObject.toString());
                impExtraParams.clear();
            }
            rewardedAdUnit.loadAd();
        }
    }

    /**
     * This method checks if the Rewarded ad is ready to show
     * @return true if {@link RewardedAdListener#onAdLoaded(AdInfo)} got called.
     */
    public boolean isRewardedAdReady() {
        // False both before any request and while the creative is still loading.
        return rewardedAdUnit != null && rewardedAdUnit.isLoaded();
    }

    /**
     * This method shows the Rewarded ad.
     */
    public void showAd() {
        // Not being ready only logs a warning. No listener callback is made.
        if (!isRewardedAdReady()) {
            LogUtil.warning(TAG, "showAd: Skipped. Ad is not ready yet.");
            return;
        }

        // Set before show() so startAdRequest rejects new requests while the ad is on screen.
        isShowingAd = true;
        rewardedAdUnit.show();
    }

    /**
     * This method destroys the ad.
     */
    public void destroy() {
        // Listeners are dropped, so callbacks still arriving from the unit reach no one. The state
        // flags keep their values.
        if (rewardedAdUnit != null) {
            rewardedAdUnit.destroy();
            rewardedAdUnit = null;
        }

        adRequestListener = null;
        adListener = null;
    }

    /**
     * To add extraData to ad request
     *
     * @param key   the information key that you want to add more extraData info.
     * @param value the information value that you want to add more extraData info.
     */
    public void setImpExtraParameter(String key, Object value) {
        // A repeated key overwrites its earlier value.
        impExtraParams.put(key, value);
    }

    /**
     * Sets the callback that gets invoked on auction process.
     *
     * @param adRequestListener the listener defined by the callback
     */
    public void setAdRequestListener(AdRequestListener adRequestListener) {
        this.adRequestListener = adRequestListener;
    }

    /**
     * Sets the callback that gets invoked during different stages of ad fetching process.
     *
     * @param adListener an AdListener object containing the callbacks
     */
    public void setAdListener(RewardedAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Gets the ad unit id assigned to this manager instance.
     *
     * @return the ad unit id
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Marks the current bid response as loss.
     *
     * @param price CPM value of the winner bid (0 if unknown)
     */
    public void notifyDemandLoss(double price) {
        if (rewardedAdUnit == null) {
            LogUtil.debug(TAG, "notifyDemandLoss: No ad unit available");
            return;
        }

        BidResponse bidResponse = rewardedAdUnit.getBidResponse();
        if (bidResponse == null) {
            LogUtil.debug(TAG, "notifyDemandLoss: No bid response available");
            return;
        }

        // LossNotifier runs only when markAsLoss returns true, so a call that gets false sends
        // nothing. A lost bid also makes fetchAd refuse to load.
        if (bidResponse.markAsLoss()) {
            LossNotifier.notifyDemandLoss(bidResponse, price);
        }
    }

    /**
     * Notifies the current bid response as win.
     *
     * @param price winning price, unit in CPM
     */
    public void notifyDemandWin(double price) {
        if (rewardedAdUnit == null) {
            LogUtil.debug(TAG, "notifyDemandWin: No ad unit available");
            return;
        }

        BidResponse bidResponse = rewardedAdUnit.getBidResponse();
        if (bidResponse == null) {
            LogUtil.debug(TAG, "notifyDemandWin: No bid response available");
            return;
        }

        // There is no matching guard here, so each call sends a win notice, including the one
        // fetchAd makes.
        WinNotifier.notifyDemandWin(bidResponse, price);
    }

    private RewardedAdUnitListener createRewardedAdUnitListener() {
        return new RewardedAdUnitListener() {

            // Left empty. The caller's onAdDisplayed is sent from onAdImpression instead.
            @Override
            public void onAdDisplayed(RewardedAdUnit rewardedAdUnit) {
            }

            @Override
            public void onAdLoaded(RewardedAdUnit rewardedAdUnit) {
                if (adListener != null) {
                    adListener.onAdLoaded(new AdInfo(adUnitId, adFormat));
                }
                // Cleared after the caller's onAdLoaded returns. A fetchAd called from inside that
                // callback is therefore rejected as already fetching.
                isFetchingAd = false;
            }

            @Override
            public void onAdImpression(RewardedAdUnit rewardedAdUnit) {
                if (adListener != null) {
                    // Only the impression callbacks carry the bid response in AdInfo. Display and
                    // impression are sent back to back with the same AdInfo object.
                    AdInfo adInfo = new AdInfo(adUnitId, adFormat, rewardedAdUnit.getBidResponse());
                    adListener.onAdDisplayed(adInfo);
                    adListener.onAdImpression(adInfo);
                }
            }

            @Override
            public void onAdDisplayFailed(RewardedAdUnit rewardedAdUnit, AdException e) {
                if (adListener != null) {
                    adListener.onAdDisplayFailed(new AdInfo(adUnitId, adFormat), e);
                }
                // Clearing the flag lets startAdRequest accept new requests again after a failed
                // show.
                isShowingAd = false;
                RemoteLogger.getInstance().logAdDisplayFailed(e, adUnitId, rewardedAdUnit.getBidResponse());
            }

            @Override
            public void onAdFailed(RewardedAdUnit rewardedAdUnit, AdException e) {
                if (adListener != null) {
                    adListener.onAdFailed(new AdInfo(adUnitId, adFormat), e);
                }
                // Cleared after the caller is told, so a retry made inside the caller's onAdFailed
                // is still rejected.
                isFetchingAd = false;
                RemoteLogger.getInstance().logAdLoadFailed(e, adUnitId, rewardedAdUnit.getBidResponse());
            }

            @Override
            public void onAdClicked(RewardedAdUnit rewardedAdUnit) {
                if (adListener != null) {
                    adListener.onAdClicked(new AdInfo(adUnitId, adFormat));
                }
            }

            @Override
            public void onAdClosed(RewardedAdUnit rewardedAdUnit) {
                if (adListener != null) {
                    adListener.onAdClosed(new AdInfo(adUnitId, adFormat));
                }
                // Closing the ad is what allows the next fetchDemand or loadAd to proceed.
                isShowingAd = false;
            }

            @Override
            public void onUserEarnedReward(RewardedAdUnit rewardedAdUnit, Reward reward) {
                if (adListener != null) {
                    adListener.onUserEarnedReward(new AdInfo(adUnitId, adFormat), reward);
                }
            }
        };
    }

    /**
     * Keeps isProcessingAdRequest in step with the auction outcome, whether or not the caller has
     * set a listener.
     */
    private AdRequestListener createAdRequestListener() {
        return new AdRequestListener() {

            @Override
            public void onRequestFailed(String adUnitId, ErrorInfo errorInfo) {
                // Cleared before forwarding, so the caller may start a new request from inside
                // this callback.
                isProcessingAdRequest = false;

                if (adRequestListener != null) {
                    adRequestListener.onRequestFailed(adUnitId, errorInfo);
                }
            }

            @Override
            public void onRequestSuccess(AuctionResult result) {
                isProcessingAdRequest = false;

                if (adRequestListener != null) {
                    adRequestListener.onRequestSuccess(result);
                }

                // Runs after the caller's onRequestSuccess. A fetchAd the caller makes there would
                // start the load first, and this call is then rejected as already fetching.
                if (autoFetchAd) {
                    fetchAd();
                }
            }
        };
    }
}
