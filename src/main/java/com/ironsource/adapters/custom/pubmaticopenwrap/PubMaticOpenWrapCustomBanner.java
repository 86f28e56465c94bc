/*
 * Loads PubMatic OpenWrap banners for ironSource mediation and relays their events. loadAd stores
 * the mediation listener, then on the main thread reads the publisher, profile and ad unit ids and
 * builds a banner view at a size mapped from the ironSource size. It then attaches a
 * BannerListener and starts the load. BannerListener forwards each banner event to the stored
 * listener, and load errors from both the view and bad parameters pass through reportLoadError,
 * which converts PubMatic error codes. destroyAd clears the listener at once and destroys the view
 * later on the main thread.
 */
package com.ironsource.adapters.custom.pubmaticopenwrap;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.ironsource.mediationsdk.model.NetworkSettings;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;

public class PubMaticOpenWrapCustomBanner extends BaseBanner<PubMaticOpenWrapCustomAdapter> {
    public static final int defaultIndex = 0;
    /**
     * Shared by loadAd, destroyAd and the BannerListener callbacks; each callback and
     * reportLoadError reads it before forwarding anything.
     */
    public BannerAdListener adListener;

    /* Instance of Banner AdView */
    public POBBannerView bannerView;
    public POBBannerView.POBBannerViewListener bannerViewListener;

    /**
     * An inner class, so its callbacks read the current adListener field rather than a copy.
     * Impressions go on as onAdOpened, and screen opens go on as onAdScreenPresented.
     */
    public class BannerListener extends POBBannerView.POBBannerViewListener {

        @Override
        public void onAdReceived(POBBannerView pobBannerView) {
            if (adListener != null) {
                // The loaded view is handed to mediation sized to its content and centred in the
                // container.
                FrameLayout.LayoutParams adContainerLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainerLayoutParams.gravity = Gravity.CENTER;
                adListener.onAdLoadSuccess(pobBannerView, adContainerLayoutParams);
            }
        }

        @Override
        public void onAdFailed(POBBannerView pobBannerView, POBError error) {
            if (adListener != null) {
                // Goes through reportLoadError so the PubMatic code becomes an ironSource error
                // type and code.
                reportLoadError(error.getErrorCode(), error.getErrorMessage());
            }
        }

        @Override
        public void onAdOpened(POBBannerView pobBannerView) {
            if (adListener != null) adListener.onAdScreenPresented();
        }

        @Override
        public void onAdClosed(POBBannerView pobBannerView) {
            if (adListener != null) adListener.onAdScreenDismissed();
        }

        @Override
        public void onAdClicked(POBBannerView pobBannerView) {
            if (adListener != null) adListener.onAdClicked();
        }

        @Override
        public void onAppLeaving(POBBannerView pobBannerView) {
            if (adListener != null) adListener.onAdLeftApplication();
        }

        @Override
        public void onAdImpression(POBBannerView pobBannerView) {
            if (adListener != null) adListener.onAdOpened();
        }
    }

    public PubMaticOpenWrapCustomBanner(NetworkSettings networkSettings) {
        super(networkSettings);
    }

    @Override
    public void loadAd(final AdData adData, final Activity activity, final ISBannerSize size, final BannerAdListener listener) {
        adListener = listener;

        // All view work runs on the main thread. The listener is stored before posting, so
        // failures raised inside the runnable can reach it.
        POBUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String publisherId = adData.getString("publisher_id");
                    // A missing or non-numeric profile id throws here before any view is built,
                    // and so does a null adData; the catch below turns either into a load failure.
                    int profileId = Integer.parseInt(adData.getString("profile_id"));
                    String adUnitId = adData.getString("adunit_id");

                    bannerView = new POBBannerView(activity, publisherId, profileId, adUnitId, getBannerSize(size));
                    bannerViewListener = new BannerListener();
                    bannerView.setListener(bannerViewListener);
                    bannerView.loadAd();
                    /* Pause the SDK's auto refresh */
                    bannerView.pauseAutoRefresh();
                } catch (Exception e) {
                    // Reported as PubMatic's invalid request, which converts to missing parameters.
                    reportLoadError(POBError.INVALID_REQUEST, "Exception occurred due to missing mandatory " +
                            "parameters. Exception: " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * A smart size picks a fixed PubMatic size by screen width: 1080 is over 720 and gives 728x90,
     * while exactly 720 gives 320x50. Any other size is copied as it is, so 300 by 250 becomes a
     * 300x250 POBAdSize.
     */
    private POBAdSize getBannerSize(ISBannerSize ironSourceSize) {
        POBAdSize bannerSize;
        if (ironSourceSize == ISBannerSize.SMART) {
            /* In case of smart banner, size depends on the screen width. */
            bannerSize = POBUtils.getScreenWidth() > 720 ?
                    POBAdSize.BANNER_SIZE_728x90 : POBAdSize.BANNER_SIZE_320x50;
        } else {
            bannerSize = new POBAdSize(ironSourceSize.getWidth(), ironSourceSize.getHeight());
        }
        return bannerSize;
    }



    @Override
    public void destroyAd(AdData adData) {
        // Cleared before posting, like loadAd stores it, so a load that follows at once keeps its
        // listener. Once cleared, late callbacks from the destroyed view are dropped, because
        // every callback checks it for null.
        adListener = null;
        POBUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets destroyAd run safely when no load has created a view, or
                // twice in a row.
                if (bannerView != null) {
                    bannerView.destroy();
                    bannerView = null;
                }
                bannerViewListener = null;
            }
        });
    }

    /**
     * Converts POBError into adapter error and report load failure
     */
    private void reportLoadError(int pobErrorCode, String errorMessage) {
        // The same PubMatic code picks both the error type and the numeric code through the shared
        // util class; the message is passed on unchanged.
        if (adListener != null) {
            int errorCode = PubMaticOpenWrapAdapterUtil.adapterErrorsCodeForPOBErrorCode(pobErrorCode);
            AdapterErrorType errorType = PubMaticOpenWrapAdapterUtil.adapterErrorTypeForPOBErrorCode(pobErrorCode);
            adListener.onAdLoadFailed(errorType, errorCode, errorMessage);
        }
    }
}
