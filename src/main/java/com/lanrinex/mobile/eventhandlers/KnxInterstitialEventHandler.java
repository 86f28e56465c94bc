/*
 * Acts as the interstitial event handler Prebid calls during an ad request, with no other ad
 * server involved. Each bid response is turned into an AuctionResult and reported to the
 * AdRequestListener as success or failure. When Prebid asks for an ad with its bid, the handler
 * tells the interstitial listener that Prebid won, so Prebid renders the ad itself.
 */
package com.lanrinex.mobile.eventhandlers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.listeners.AdRequestListener;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;
import org.prebid.mobile.rendering.bidding.listeners.InterstitialEventListener;

public class KnxInterstitialEventHandler implements InterstitialEventHandler {

    @Nullable
    private InterstitialEventListener interstitialEventListener;

    @Nullable
    private AdRequestListener adRequestListener;

    @NonNull
    private final String adUnitId;


    public KnxInterstitialEventHandler(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdRequestListener(@Nullable AdRequestListener adRequestListener) {
        this.adRequestListener = adRequestListener;
    }

    @Override
    public void setInterstitialEventListener(@Nullable InterstitialEventListener interstitialEventListener) {
        this.interstitialEventListener = interstitialEventListener;
    }

    @Override
    public void trackImpression() {
        // do nothing
    }

    @Override
    public void processBidResponse(@Nullable BidResponse bidResponse) {
        // Without an AdRequestListener the response is ignored, so set one before the request
        // runs.
        if (this.adRequestListener != null) {
            AuctionResult auctionResult = AuctionResult.create(adUnitId, bidResponse);
            if (auctionResult != null){
                adRequestListener.onRequestSuccess(auctionResult);
            } else{
                // Reached when the response is null or has no winning bids.
                adRequestListener.onRequestFailed(adUnitId, new ErrorInfo("WinnerBid not found"));
            }

        }
    }

    @Override
    public void requestAdWithBid(@Nullable Bid bid) {
        if (this.interstitialEventListener != null) {
            // Called whatever the bid holds; the listener receives only the win signal.
            this.interstitialEventListener.onPrebidSdkWin();
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void destroy() {
        // Only the interstitial listener is cleared; the AdRequestListener stays set.
        this.interstitialEventListener = null;
    }
}
