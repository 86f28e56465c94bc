/*
 * Loads and shows PubMatic OpenWrap rewarded ads for ironSource mediation. loadAd stores the
 * mediation listener, then on the main thread asks POBRewardedAd for an instance built from the
 * publisher, profile and ad unit ids. A null instance or a thrown exception becomes an
 * invalid-request load failure. RewardedVideoListener maps SDK events onto the rewarded listener
 * and sends pairs of calls for open and for reward. showAd shows only a ready ad and reports a
 * failure otherwise, while releaseMemory clears the listener at once and destroys the ad on the
 * main thread.
 */
package com.ironsource.adapters.custom.pubmaticopenwrap;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo;
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.rewardedad.POBRewardedAd;

import java.util.Locale;

public class PubMaticOpenWrapCustomRewardedVideo extends BaseRewardedVideo<PubMaticOpenWrapCustomAdapter> {
    /* Instance of RewardedAd Ad */
    public POBRewardedAd rewardedAd;
    public POBRewardedAd.POBRewardedAdListener rewardedAdListener;
    public RewardedVideoAdListener adListener;

    /**
     * Static and given the instance explicitly, so the inner listener and loadAd's runnable pass
     * the outer object as PubMaticOpenWrapCustomRewardedVideo.this. It does nothing when that
     * instance's listener is null.
     */
    public static void reportLoadError(PubMaticOpenWrapCustomRewardedVideo pubMaticOpenWrapCustomRewardedVideo, int errorCode, String message) {
        if (pubMaticOpenWrapCustomRewardedVideo.adListener != null) {
            int adapterErrorCode = PubMaticOpenWrapAdapterUtil.adapterErrorsCodeForPOBErrorCode(errorCode);
            AdapterErrorType errorType = PubMaticOpenWrapAdapterUtil.adapterErrorTypeForPOBErrorCode(errorCode);
            pubMaticOpenWrapCustomRewardedVideo.adListener.onAdLoadFailed(errorType, adapterErrorCode, message);
        }
    }

    public class RewardedVideoListener extends POBRewardedAd.POBRewardedAdListener {

        @Override
        public void onAdReceived(POBRewardedAd rewardedAd) {
            if (adListener != null) adListener.onAdLoadSuccess();
        }

        @Override
        public void onAdFailedToLoad(POBRewardedAd rewardedAd, POBError error) {
            if (adListener != null) {
                reportLoadError(PubMaticOpenWrapCustomRewardedVideo.this, error.getErrorCode(), error.getErrorMessage());
            }
        }

        @Override
        public void onAdFailedToShow(POBRewardedAd rewardedAd, POBError error) {
            if (adListener != null) {
                int adapterErrorCode = PubMaticOpenWrapAdapterUtil.adapterErrorsCodeForPOBErrorCode(error.getErrorCode());
                adListener.onAdShowFailed(adapterErrorCode, error.getErrorMessage());
            }
        }

        /**
         * One SDK open becomes two mediation events: opened first, then started.
         */
        @Override
        public void onAdOpened(POBRewardedAd rewardedAd) {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdStarted();
            }
        }

        @Override
        public void onAdClosed(POBRewardedAd rewardedAd) {
            if (adListener != null) adListener.onAdClosed();
        }

        @Override
        public void onAdClicked(POBRewardedAd rewardedAd) {
            if (adListener != null) adListener.onAdClicked();
        }

        /**
         * The reward marks the end of playback, so ended is sent before rewarded; the POBReward
         * itself is not passed on.
         */
        @Override
        public void onReceiveReward(POBRewardedAd rewardedAd, POBReward pobReward) {
            if (adListener != null) {
                adListener.onAdEnded();
                adListener.onAdRewarded();
            }
        }

        @Override
        public void onAdImpression(POBRewardedAd rewardedAd) {

        }

        /**
         * Expiry becomes a show failure with code 1001, the same as for interstitials.
         */
        @Override
        public void onAdExpired(POBRewardedAd rewardedAd) {
            if (adListener != null) {
                adListener.onAdShowFailed(1001, "Ad is expired");
            }
        }
    }

    public PubMaticOpenWrapCustomRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public void loadAd(final AdData adData, final Activity activity, final RewardedVideoAdListener listener) {
        // Stored before the post, so both failure branches inside the runnable can report to it.
        adListener = listener;

        POBUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String publisherId = adData.getString("publisher_id");
                    int profileId = Integer.parseInt(adData.getString("profile_id"));
                    String adUnitId = adData.getString("adunit_id");

                    // Creation can return null instead of throwing, and the else branch reports
                    // that case along with the ids it was given.
                    rewardedAd = POBRewardedAd.getRewardedAd(activity, publisherId, profileId, adUnitId);
                    if (rewardedAd != null) {
                        rewardedAdListener = new RewardedVideoListener();
                        rewardedAd.setListener(rewardedAdListener);
                        rewardedAd.loadAd();
                    } else {
                        // For example, ids "pub", 1165 and null give "...Publisher id =
                        // pub,Profile id = 1165, Ad Unit ID = null", with digits formatted for the
                        // default locale.
                        String errorMessage = String.format(Locale.getDefault(), "One or more invalid mandatory parameters, "
                                + "Publisher id = %s,Profile id = %d, Ad Unit ID = %s", publisherId, profileId, adUnitId);
                        reportLoadError(PubMaticOpenWrapCustomRewardedVideo.this, POBError.INVALID_REQUEST, errorMessage);
                    }
                } catch (Exception e) {
                    reportLoadError(PubMaticOpenWrapCustomRewardedVideo.this, POBError.INVALID_REQUEST, "Exception occurred due to missing mandatory " +
                            "parameters. Exception: " + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public boolean isAdAvailable(AdData adData) {
        // False until the posted load has produced a ready ad, and false again after
        // releaseMemory's posted destroy.
        return rewardedAd != null && rewardedAd.isReady();
    }

    @Override
    public void showAd(AdData adData, final RewardedVideoAdListener listener) {
        adListener = listener;

        POBUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the main thread, because the state can change
                // between isAdAvailable and this run.
                if (rewardedAd != null && rewardedAd.isReady()) {
                    rewardedAd.show();
                } else {
                    // Reports through the listener given to showAd, with code 2002, not through
                    // the adListener field.
                    listener.onAdShowFailed(2002, "Failed to show Rewarded ad as it is not ready.");
                }
            }
        });
    }

    @Override
    public void releaseMemory() {
        // Posted to the main thread like load and show, so a rewarded ad that a queued load
        // creates there is destroyed too.
        POBUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedAd != null) {
                    rewardedAd.destroy();
                    rewardedAd = null;
                }
                rewardedAdListener = null;
            }
        });
        // Cleared right away, so any event fired before the posted destroy runs is dropped.
        adListener = null;
        super.releaseMemory();
    }
}
