// Stand-in for PubMatic OpenWrap's rewarded ad: the reward is granted once the ad has been shown.
package com.pubmatic.sdk.rewardedad;

import android.content.Context;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.POBFullScreenAd;
import com.pubmatic.sdk.openwrap.core.POBReward;

public class POBRewardedAd extends POBFullScreenAd {
    private POBRewardedAdListener listener;

    private POBRewardedAd(Context context, String publisherId, int profileId, String adUnitId) {
        super(context, publisherId, profileId, adUnitId);
    }

    public static POBRewardedAd getRewardedAd(Context context, String publisherId, int profileId, String adUnitId) {
        if (publisherId == null || publisherId.trim().isEmpty() || profileId <= 0
                || adUnitId == null || adUnitId.trim().isEmpty()) {
            return null;
        }
        return new POBRewardedAd(context, publisherId, profileId, adUnitId);
    }

    public void setListener(POBRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override protected void received() { listener.onAdReceived(this); }

    @Override protected void failedToLoad(POBError error) { listener.onAdFailedToLoad(this, error); }

    @Override protected void failedToShow(POBError error) { listener.onAdFailedToShow(this, error); }

    @Override protected void opened() { listener.onAdOpened(this); }

    /**
     * Grants a fixed reward as soon as the ad is shown; the real SDK passes the reward configured
     * for the ad and grants it only once the user has earned it.
     */
    @Override protected void impression() {
        listener.onAdImpression(this);
        listener.onReceiveReward(this, new POBReward("coins", 1));
    }

    @Override protected void clicked() { listener.onAdClicked(this); }

    @Override protected void closed() { listener.onAdClosed(this); }

    @Override protected void expired() { listener.onAdExpired(this); }

    public abstract static class POBRewardedAdListener {
        public void onAdReceived(POBRewardedAd ad) { }

        public void onAdFailedToLoad(POBRewardedAd ad, POBError error) { }

        public void onAdFailedToShow(POBRewardedAd ad, POBError error) { }

        public void onAdOpened(POBRewardedAd ad) { }

        public void onAdClosed(POBRewardedAd ad) { }

        public void onAdClicked(POBRewardedAd ad) { }

        public void onReceiveReward(POBRewardedAd ad, POBReward reward) { }

        public void onAdImpression(POBRewardedAd ad) { }

        public void onAdExpired(POBRewardedAd ad) { }
    }
}
