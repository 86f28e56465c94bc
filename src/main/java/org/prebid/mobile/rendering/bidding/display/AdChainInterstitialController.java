/*
 * Turns one bid response into a chain of full-screen interstitial ads: the response is split per
 * winning bid, and each bid gets its own cloned configuration, view and listener. The listeners
 * update shared counters, and the aggregate load, display and impression callbacks go to the
 * controller's listener only once every ad has reported. show() walks the views with one shared
 * iterator over a background dialog; each close or display failure advances it, and the end of the
 * list closes the chain. loadAd must run before show, and the mute state carries from one ad to
 * the next.
 */
package org.prebid.mobile.rendering.bidding.display;

import android.app.Dialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.InterstitialView;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.core.R;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.events.EventsNotifier;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialViewListener;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;
import org.prebid.mobile.rendering.models.AdDetails;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough;
import org.prebid.mobile.rendering.networking.WinNotifier;
import org.prebid.mobile.rendering.utils.helpers.Utils;

public class AdChainInterstitialController implements PrebidMobileInterstitialControllerInterface {

    private static final String TAG = "AdChainInterstitialController";
    /**
     * Only read in loadAd, where the referent may already be gone and yield null.
     */
    private final WeakReference<Context> weakContext;
    /**
     * Full-screen backdrop kept up while the chain runs; shown before the first loaded ad and
     * dismissed at the end of the chain or in destroy.
     */
    private final Dialog backgroundDialog;
    private InterstitialControllerListener listener;
    /**
     * Views in bid order, holding only those whose creation and loadAd did not throw.
     */
    private final LinkedList<InterstitialViewWrapper> interstitialViews = new LinkedList<>();
    /**
     * Seeded from the config, updated from each closed ad's config, and applied to the next ad
     * before it shows.
     */
    private boolean currentMutedState = false;
    /**
     * Once set by show, later show calls only log and return.
     */
    private boolean isShowing = false;

    /**
     * Number of winning bids; load completion is reached when loaded plus failed equals this, e.g.
     * 3 bids with 2 loaded and 1 failed.
     */
    int totalAds = 0;
    int adLoadedCounter = 0;
    int adLoadFailedCounter = 0;
    int adDisplayedCounter = 0;
    int adDisplayFailedCounter = 0;
    int adCloseCounter = 0;
    int adImpressionCounter = 0;

    /**
     * Pre-incremented per shown ad, so the first ad gets index 1.
     */
    int currentAdIndex = 0;

    long adLoadStartTime = 0;

    private Reward reward;
    private BidResponse bidResponse;
    /**
     * Shared with every listener so a close or display failure resumes the same walk.
     */
    private Iterator<InterstitialViewWrapper> viewIterator;
    private AdUnitConfiguration config;


    public AdChainInterstitialController(Context context,
                                         InterstitialControllerListener listener) throws AdException {
        weakContext = new WeakReference<>(context);
        this.listener = listener;
        // Built right away, so the context must be able to host a dialog.
        backgroundDialog = new Dialog(context, R.style.FullScreenDialogTheme);
        Utils.applyFullscreenImmersiveMode(backgroundDialog.getWindow());
    }

    @Override
    public void loadAd(AdUnitConfiguration config, BidResponse bidResponse) {
        adLoadStartTime = System.currentTimeMillis();
        // Fails at once without storing anything, leaving the chain empty.
        if (bidResponse == null || bidResponse.hasParseError()) {
            if (listener != null) {
                listener.onInterstitialFailedToLoad(new AdException(AdException.INTERNAL_ERROR, "Bid response is null or has an error"));
            }
            return;
        }

        this.bidResponse = bidResponse;
        this.config = config;

        // From here config must be non-null.
        currentMutedState = config.isMuted();

        List<BidResponse> winningBidResponses = bidResponse.splitByWinningBids();
        totalAds = winningBidResponses.size();

        for (BidResponse winningBidResponse : winningBidResponses) {
            // A win notice goes out for each split response, even before its bid is checked, with
            // a no-op callback.
            new WinNotifier().notifyWin(winningBidResponse, () -> {
            });

            Bid winningBid = winningBidResponse.getWinningBid();

            // Counting the failure here keeps loaded plus failed able to reach totalAds.
            if (winningBid == null) {
                LogUtil.error(TAG, "loadAd: There was an error when splitting bid response by winning bids");
                adLoadFailedCounter++;
                continue;
            }

            // Cloned so each bid's changes stay out of the shared config and the other bids.
            AdUnitConfiguration winningAdConfiguration = config.clone();

            winningAdConfiguration.modifyUsingBidResponse(winningBidResponse);

            setRenderingControlSettings(winningAdConfiguration, winningBidResponse);

            winningAdConfiguration.setAdFormat(winningBidResponse.isVideo() ? AdFormat.VAST : AdFormat.INTERSTITIAL);

            try {
                InterstitialViewWrapper cachedInterstitialView = new InterstitialViewWrapper(weakContext.get(), winningAdConfiguration);
                cachedInterstitialView.setInterstitialViewListener(new InterstitialViewListenerImpl(winningAdConfiguration, winningBid));
                cachedInterstitialView.loadAd(winningAdConfiguration, winningBidResponse);
                // Added only after loadAd returns; whether it actually loaded is known later
                // through the listener.
                interstitialViews.add(cachedInterstitialView);
            } catch (AdException e) {
                LogUtil.error(TAG, "loadAd: Failed to create/load InterstitialView for winning bid: " + winningBid.getGeneratedBidId() + ", error: " + e.getMessage());
                adLoadFailedCounter++;
            }
        }

        // When every bid failed before any view was kept, no listener callback will ever arrive,
        // so the failure is reported here.
        if (interstitialViews.isEmpty() && listener != null) {
            listener.onInterstitialFailedToLoad(new AdException(AdException.INTERNAL_ERROR, "No valid winning bids to load ad"));
        }
    }

    @Override
    public void show() {
        if (isShowing) {
            LogUtil.debug(TAG, "show(): Ad is not yet ready for display!");
            return;
        }

        if (interstitialViews.isEmpty()) {
            LogUtil.error(TAG, "show: Failed. No ad is loaded to show.");
            if (listener != null) {
                listener.onInterstitialFailedToDisplay(new AdException(AdException.INTERNAL_ERROR, "No ad is loaded to show"));
            }
            return;
        }

        // Created once per show; the listeners advance this same iterator.
        viewIterator = interstitialViews.iterator();
        isShowing = true;
        showNext(viewIterator);
    }

    /**
     * Skips views that never loaded by recursing; a shown ad resumes the chain only through
     * onAdClosed or onAdDisplayFailed.
     */
    private void showNext(Iterator<InterstitialViewWrapper> iterator) {
        if (iterator.hasNext()) {
            InterstitialViewWrapper next = iterator.next();
            if (next.isAdLoaded()) {
                if (!backgroundDialog.isShowing()) {
                    backgroundDialog.show();
                }
                // Before each show, the ad's config gets the current mute state, the loaded count
                // and its position, e.g. the second of 3 loaded ads gets adIndex 2 and
                // totalLoadedAds 3.
                next.config.setIsMuted(currentMutedState);
                next.config.totalLoadedAds = adLoadedCounter;
                next.config.adIndex = ++currentAdIndex;
                next.show();
            } else {
                showNext(iterator);
            }
        } else {
            if (backgroundDialog.isShowing()) {
                backgroundDialog.dismiss();
            }

            if (listener != null) {
                // If every ad failed to display, no close is reported.
                if (adCloseCounter > 0) {
                    listener.onInterstitialClosed();
                }

                // Reads the reward manager of the config passed to loadAd, not of the per-bid
                // clones.
                if (config != null && !config.getRewardManager().getUserRewardedAlready()) {
                    listener.onUserEarnedReward();
                }
            }
        }
    }

    @Override
    public void destroy() {
        if (backgroundDialog.isShowing()) {
            backgroundDialog.dismiss();
        }

        // Clearing the listener afterwards silences later counter callbacks, because each fire
        // check requires a non-null listener.
        for (InterstitialViewWrapper interstitialView : interstitialViews) {
            interstitialView.destroy();
        }
        interstitialViews.clear();
        listener = null;
    }

    public Reward getReward() {
        return reward;
    }

    /**
     * Applies the bid's pass-through overrides to the config; skipped when the response has none.
     */
    private void setRenderingControlSettings(AdUnitConfiguration adUnitConfiguration,
                                             BidResponse bidResponse) {
        MobileSdkPassThrough mobileSdkPassThrough = bidResponse.getMobileSdkPassThrough();
        if (mobileSdkPassThrough != null) {
            mobileSdkPassThrough.modifyAdUnitConfiguration(adUnitConfiguration);
        }
    }

    /**
     * One per view, bound to that bid's cloned config and bid, while the counters it updates
     * belong to the outer controller.
     */
    private class InterstitialViewListenerImpl implements InterstitialViewListener {

        /**
         * Shadows the outer config field, which is why outer state is reached through parent.
         */
        AdUnitConfiguration config;
        Bid winningBid;
        AdChainInterstitialController parent = AdChainInterstitialController.this;

        public InterstitialViewListenerImpl(AdUnitConfiguration config, Bid winningBid) {
            this.config = config;
            this.winningBid = winningBid;
        }

        @Override
        public void onAdLoaded(InterstitialView interstitialView, AdDetails adDetails) {
            LogUtil.debug(TAG, "onAdLoaded");

            adLoadedCounter++;
            fireOrIgnoreAdLoadCallback();

            if (adLoadStartTime > 0) {
                long loadDuration = System.currentTimeMillis() - adLoadStartTime;
                LogUtil.info(TAG, "Ad loaded successfully for bid: " + winningBid.getGeneratedBidId() + ". Time taken: " + loadDuration + " ms");
                // The duration is measured from the start of loadAd, so it covers the whole
                // chain's loading up to this ad, not this ad alone.
                EventsNotifier.notifyAdLoaded(winningBid.getPrebid().getAdLoadedEventUrl(), loadDuration);
            }

        }

        @Override
        public void onAdFailed(InterstitialView interstitialView, AdException adException) {
            LogUtil.debug(TAG, "onAdFailed");

            adLoadFailedCounter++;
            fireOrIgnoreAdLoadCallback();
        }

        @Override
        public void onAdDisplayed(InterstitialView interstitialView) {
            LogUtil.debug(TAG, "onAdDisplayed");

            adDisplayedCounter++;
            fireOrIgnoreAdDisplayCallback();
        }

        @Override
        public void onAdDisplayFailed(InterstitialView interstitialView, AdException adException) {
            LogUtil.debug(TAG, "onAdDisplayFailed");

            // A failed display also resolves this ad for the impression check, and since no close
            // will follow, the chain advances here.
            adDisplayFailedCounter++;
            fireOrIgnoreAdDisplayCallback();
            fireOrIgnoreAdImpressionCallback();

            showNext(viewIterator);
        }

        @Override
        public void onAdClicked(InterstitialView interstitialView) {
            LogUtil.debug(TAG, "onAdClicked");

            if (listener != null) {
                listener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdClosed(InterstitialView interstitialView) {
            LogUtil.debug(TAG, "onAdClosed");

            adCloseCounter++;

            if (config != null) {
                // Carries the mute choice made in this ad into the next one.
                parent.currentMutedState = config.isMuted();
            }

            showNext(viewIterator);
        }

        @Override
        public void onAdClickThroughClosed(InterstitialView interstitialView) { }

        @Override
        public void onAdImpression(InterstitialView interstitialView) {
            LogUtil.debug(TAG, "onAdImpression");

            if (parent.bidResponse != null) {
                // Records this bid as displayed on the outer response.
                parent.bidResponse.addDisplayedBidId(winningBid.getGeneratedBidId());
            }

            adImpressionCounter++;
            fireOrIgnoreAdImpressionCallback();
        }

        @Override
        public void onAdCompleted(InterstitialView interstitialView) { }

        private void fireOrIgnoreAdLoadCallback() {
            // Fires once all bids are resolved: ready if at least one loaded, otherwise one load
            // failure.
            if (listener != null && (adLoadedCounter + adLoadFailedCounter) == totalAds) {
                if (adLoadedCounter > 0) {
                    listener.onInterstitialReadyForDisplay();
                } else {
                    listener.onInterstitialFailedToLoad(new AdException(AdException.INTERNAL_ERROR, "All ads failed to load"));
                }
            }
        }

        private void fireOrIgnoreAdDisplayCallback() {
            // Compared against loaded ads only, e.g. 2 loaded with 1 displayed and 1 failed
            // reports displayed.
            if (listener != null && (adDisplayedCounter + adDisplayFailedCounter) == adLoadedCounter) {
                if (adDisplayedCounter > 0) {
                    listener.onInterstitialDisplayed();
                } else {
                    listener.onInterstitialFailedToDisplay(new AdException(AdException.INTERNAL_ERROR, "All ads failed to display"));
                }
            }
        }

        private void fireOrIgnoreAdImpressionCallback() {
            // Display failures count as resolved, but at least one real impression is needed, so
            // all-failed chains report none.
            if (listener != null && (adImpressionCounter + adDisplayFailedCounter) == adLoadedCounter && adImpressionCounter > 0) {
                listener.onInterstitialImpression();
            }
        }
    }

    /**
     * Carries its own config so showNext can set mute, count and index on it before showing.
     */
    private class InterstitialViewWrapper extends InterstitialView {

        AdUnitConfiguration config;

        public InterstitialViewWrapper(Context context, AdUnitConfiguration config) throws AdException {
            super(context);

            this.config = config;
        }
    }
}
