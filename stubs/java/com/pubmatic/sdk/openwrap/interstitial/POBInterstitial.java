// Stand-in for PubMatic OpenWrap's interstitial.
package com.pubmatic.sdk.openwrap.interstitial;

import android.content.Context;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBFullScreenAd;

public class POBInterstitial extends POBFullScreenAd {
    private POBInterstitialListener listener;

    public POBInterstitial(Context context, String publisherId, int profileId, String adUnitId) {
        super(context, publisherId, profileId, adUnitId);
    }

    public void setListener(POBInterstitialListener listener) {
        this.listener = listener;
    }

    @Override protected void received() { listener.onAdReceived(this); }

    @Override protected void failedToLoad(POBError error) { listener.onAdFailedToLoad(this, error); }

    @Override protected void failedToShow(POBError error) { listener.onAdFailedToShow(this, error); }

    @Override protected void opened() { listener.onAdOpened(this); }

    @Override protected void impression() { listener.onAdImpression(this); }

    @Override protected void clicked() { listener.onAdClicked(this); }

    @Override protected void closed() { listener.onAdClosed(this); }

    @Override protected void expired() { listener.onAdExpired(this); }

    public abstract static class POBInterstitialListener {
        public void onAdReceived(POBInterstitial ad) { }

        public void onAdFailedToLoad(POBInterstitial ad, POBError error) { }

        public void onAdFailedToShow(POBInterstitial ad, POBError error) { }

        public void onAdOpened(POBInterstitial ad) { }

        public void onAdClosed(POBInterstitial ad) { }

        public void onAdClicked(POBInterstitial ad) { }

        public void onAdImpression(POBInterstitial ad) { }

        public void onAdExpired(POBInterstitial ad) { }
    }
}
