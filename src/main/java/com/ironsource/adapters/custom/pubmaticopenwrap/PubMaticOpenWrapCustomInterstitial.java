/*
 * Loads and shows PubMatic OpenWrap interstitials for ironSource mediation. loadAd stores the
 * mediation listener, then on the main thread creates a POBInterstitial from the publisher,
 * profile and ad unit ids, attaches an InterstitialListener and starts the load. showAd swaps in
 * the listener it is given and calls show on the main thread. InterstitialListener forwards events
 * to whichever listener is current, and isAdAvailable reports the interstitial's readiness.
 * releaseMemory clears the listener at once and destroys the ad later on the main thread.
 */
package com.ironsource.adapters.custom.pubmaticopenwrap;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial;
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.interstitial.POBInterstitial;

public class PubMaticOpenWrapCustomInterstitial extends BaseInterstitial<PubMaticOpenWrapCustomAdapter> {
    /* Instance of interstitial Ad */
    public POBInterstitial interstitial;
    public POBInterstitial.POBInterstitialListener interstitialListener;
    /**
     * Set by loadAd, set again by showAd and cleared by releaseMemory; callbacks forward to
     * whatever it holds when they fire.
     */
    public InterstitialAdListener adListener;

    public class InterstitialListener extends POBInterstitial.POBInterstitialListener {

        @Override
        public void onAdReceived(POBInterstitial pobInterstitial) {
            if (adListener != null) adListener.onAdLoadSuccess();
        }

        @Override
        public void onAdFailedToLoad(POBInterstitial pobInterstitial, POBError error) {
            if (adListener != null) {
                reportLoadError(error.getErrorCode(), error.getErrorMessage());
            }
        }

        /**
         * Show failures carry only the converted code, with no error type, unlike load failures.
         */
        @Override
        public void onAdFailedToShow(POBInterstitial pobInterstitial, POBError error) {
            if (adListener != null) {
                int adapterErrorCode = PubMaticOpenWrapAdapterUtil.adapterErrorsCodeForPOBErrorCode(error.getErrorCode());
                adListener.onAdShowFailed(adapterErrorCode, error.getErrorMessage());
            }
        }

        @Override
        public void onAdOpened(POBInterstitial pobInterstitial) {
            if (adListener != null) adListener.onAdOpened();
        }

        @Override
        public void onAdClosed(POBInterstitial pobInterstitial) {
            if (adListener != null) adListener.onAdClosed();
        }

        @Override
        public void onAdClicked(POBInterstitial pobInterstitial) {
            if (adListener != null) adListener.onAdClicked();
        }

        @Override
        public void onAdImpression(POBInterstitial pobInterstitial) {

        }

        /**
         * An expired ad is reported as a show failure with code 1001, not as a load failure.
         */
        @Override
        public void onAdExpired(POBInterstitial pobInterstitial) {
            if (adListener != null) {
                adListener.onAdShowFailed(1001, "Ad is expired");
            }
        }
    }

    public PubMaticOpenWrapCustomInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public void loadAd(final AdData adData, final Activity activity, final InterstitialAdListener listener) {
        // Stored before the post, so a parameter failure inside the runnable can be reported.
        adListener = listener;

        POBUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String publisherId = adData.getString("publisher_id");
                    // A missing or non-numeric profile id throws NumberFormatException here, and
                    // the catch reports it as an invalid request.
                    int profileId = Integer.parseInt(adData.getString("profile_id"));
                    String adUnitId = adData.getString("adunit_id");
                    interstitial = new POBInterstitial(activity, publisherId, profileId, adUnitId);

                    interstitialListener = new InterstitialListener();
                    interstitial.setListener(interstitialListener);
                    interstitial.loadAd();
                } catch (Exception e) {
                    reportLoadError(POBError.INVALID_REQUEST, "Exception occurred due to missing mandatory " +
                            "parameters. Exception: " + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        // False until the posted load has created the interstitial and the SDK marks it ready, and
        // false again once releaseMemory's posted destroy has run.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void showAd(AdData adData, InterstitialAdListener listener) {
        // Show events go to the listener passed here, which replaces the one from loadAd.
        adListener = listener;

        POBUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // With no interstitial, nothing is shown and no failure is reported from here.
                if (interstitial != null) {
                    interstitial.show();
                }
            }
        });
    }

    @Override
    public void releaseMemory() {
        // Posted to the main thread like load and show, so an interstitial that a queued load
        // creates there is destroyed too.
        POBUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    interstitial.destroy();
                    interstitial = null;
                }

                interstitialListener = null;
            }
        });
        // Cleared right away rather than inside the runnable, so events fired before the posted
        // destroy runs are dropped.
        adListener = null;
        super.releaseMemory();
    }

    /**
     * Converts POBError into adapter error and report load failure
     */
    private void reportLoadError(int errorCode, String message) {
        // Does nothing once releaseMemory has cleared the listener, so late load failures are
        // dropped.
        if (adListener != null) {
            int adapterErrorCode = PubMaticOpenWrapAdapterUtil.adapterErrorsCodeForPOBErrorCode(errorCode);
            AdapterErrorType errorType = PubMaticOpenWrapAdapterUtil.adapterErrorTypeForPOBErrorCode(errorCode);
            adListener.onAdLoadFailed(errorType, adapterErrorCode, message);
        }
    }
}
