/*
 * Loads and shows a Prebid interstitial through Moloco's SDK. loadAd takes the Moloco ad unit id
 * from the bid's preferred plug-in renderer data, creates a Moloco interstitial asynchronously and
 * loads the winning bid's markup into it. Moloco's load and show callbacks are turned into
 * InterstitialControllerListener calls, and the bid's impression and click trackers are fired
 * through Utils. loadAd must run before show, which reports a display failure while no loaded ad
 * exists. After destroy the listener is null, so later callbacks are dropped.
 */
package com.evvonix.mobile.pluginrenderers.moloco;

import com.lanrinex.mobile.pluginrenderers.Utils;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.InterstitialAd;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;

import kotlin.Unit;

/**
 * Loads and shows one Prebid interstitial won by this bidder through Moloco's interstitial, and
 * reports to the Prebid controller listener.
 */
class MolocoInterstitialController implements PrebidMobileInterstitialControllerInterface {
    /**
     * Tag for LogUtil messages.
     */
    private static final String TAG = MolocoInterstitialController.class.getSimpleName();

    /**
     * Set at construction and cleared by destroy; every callback checks it for null before use.
     */
    private InterstitialControllerListener listener;
    /**
     * Set only inside the create callback, so it stays null until Moloco has created the ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Kept from loadAd so the show callbacks can fire this bid's trackers.
     */
    private BidResponse bidResponse;
    /**
     * Read from the config at load time; it decides whether hiding the ad also reports a reward.
     */
    private boolean rewarded;

    MolocoInterstitialController(InterstitialControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(AdUnitConfiguration config, BidResponse bidResponse) {
        // Stored before any check, so a failed load still replaces the response from an earlier
        // load.
        this.bidResponse = bidResponse;
        rewarded = config.isRewarded();
        // A null response and a response without a winning bid take the same failure path.
        Bid winningBid = bidResponse == null ? null : bidResponse.getWinningBid();
        if (winningBid == null) {
            failedToLoad(new AdException("Server error", "Winning bid is null"));
            return;
        }
        // optString falls back to "", so a missing key and an empty value both end in the same
        // failure.
        String adUnitId = bidResponse.getPreferredPluginRendererData().optString(MolocoPluginRenderer.KEY_AD_UNIT_ID, "");
        if (adUnitId.isEmpty()) {
            failedToLoad(new AdException("Server error", "Moloco adUnitId missing"));
            return;
        }
        // The callback is a Kotlin function, so every path returns Unit.INSTANCE.
        Moloco.createInterstitial(MolocoPluginRenderer.mediationInfo, adUnitId, null, (ad, error) -> {
            if (ad == null) {
                String errorMessage = error != null ? error.getDescription() : "Unknown error";
                failedToLoad(new AdException("Third Party SDK", "Can't create Moloco interstitial: " + errorMessage));
                return Unit.INSTANCE;
            }
            // Stored before the load finishes; show() therefore also checks isLoaded.
            interstitialAd = ad;
            ad.load(winningBid.getAdm(), new AdLoad.Listener() {
                @Override
                public void onAdLoadSuccess(MolocoAd molocoAd) {
                    // Ready is reported only after Moloco confirms the load.
                    if (listener != null) listener.onInterstitialReadyForDisplay();
                }

                @Override
                public void onAdLoadFailed(MolocoAdError molocoAdError) {
                    failedToLoad(new AdException("Third Party SDK", molocoAdError.getDescription()));
                }
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Logs the message, then reports the failure if a listener is still set.
     */
    private void failedToLoad(AdException e) {
        LogUtil.error(TAG, e.getMessage());
        if (listener != null) listener.onInterstitialFailedToLoad(e);
    }

    @Override
    public void show() {
        // Covers show before loadAd, show after a failed create, show before the load has
        // finished, and show after destroy.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            if (listener != null) {
                listener.onInterstitialFailedToDisplay(new AdException(AdException.INTERNAL_ERROR, "No ad is loaded to show"));
            }
            return;
        }
        interstitialAd.show(new BannerAdShowListener() {
            @Override
            public void onAdShowSuccess(MolocoAd molocoAd) {
                // Impression trackers fire before the listener is told of the display.
                Utils.fireImps(bidResponse);
                if (listener != null) {
                    listener.onInterstitialDisplayed();
                    listener.onInterstitialImpression();
                }
            }

            @Override
            public void onAdShowFailed(MolocoAdError molocoAdError) {
                if (listener != null) {
                    listener.onInterstitialFailedToDisplay(new AdException("Third Party SDK", molocoAdError.getDescription()));
                }
            }

            @Override
            public void onAdClicked(MolocoAd molocoAd) {
                // Click trackers fire before the listener is told of the click.
                Utils.fireClicks(bidResponse);
                if (listener != null) listener.onInterstitialClicked();
            }

            @Override
            public void onAdHidden(MolocoAd molocoAd) {
                if (listener != null) {
                    // The close is reported first, and then, for a rewarded unit, the reward. The
                    // reward comes only when the ad is hidden.
                    listener.onInterstitialClosed();
                    if (rewarded) listener.onUserEarnedReward();
                }
            }
        });
    }

    @Override
    public void destroy() {
        // The ad is destroyed and cleared, so a later show reports a display failure instead of
        // using it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        listener = null;
    }
}
