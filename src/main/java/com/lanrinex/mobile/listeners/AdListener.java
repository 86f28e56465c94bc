/*
 * Callbacks for an ad's lifecycle, from load or load failure through display, impression, click
 * and close, each carrying the ad's AdInfo.
 */
package com.lanrinex.mobile.listeners;

import com.lanrinex.mobile.data.AdInfo;

import org.prebid.mobile.api.exceptions.AdException;

public interface AdListener {
    void onAdLoaded(AdInfo adInfo);

    void onAdDisplayed(AdInfo adInfo);

    void onAdDisplayFailed(AdInfo adInfo, AdException exception);

    void onAdFailed(AdInfo adInfo, AdException exception);

    void onAdClicked(AdInfo adInfo);

    void onAdImpression(AdInfo adInfo);

    void onAdClosed(AdInfo adInfo);
}
