/*
 * Holds what an app is told about one loaded ad: its unit id, a format string, and, when a bid
 * response with winners is given, the auction summary plus the revenue of the bids actually shown.
 * The three-argument constructor builds an AuctionResult from the response and adds up the
 * displayed winners' prices. getJsonObject then returns that auction's JSON, extended with the
 * revenue and the displayed ids. Format checks compare the stored string exactly, and the auction
 * getters fall back to empty strings when no auction result exists.
 */
package com.lanrinex.mobile.data;

import java.util.HashSet;
import java.util.Set;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class AdInfo {

    private final String adFormat;
    public String adUnitId;
    /**
     * Stays null when the ad was built without a response or with no winning bids; every auction
     * getter checks it.
     */
    private AuctionResult auctionResult = null;
    /**
     * Sums only the winning bids that were displayed, so it can be lower than the auction's total
     * bid price.
     */
    private Double totalAdRevenueCPM = 0.0;
    private Set<String> displayedBidIds = new HashSet<>();

    public AdInfo(@NonNull String adUnitId, @NonNull String adFormat) {
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public AdInfo(@NonNull String adUnitId, @NonNull String adFormat, @NonNull BidResponse bidResponse) {
        this(adUnitId, adFormat);

        // Example: winners priced 2.0 and 1.5 CPM with only the first id displayed give
        // totalAdRevenueCPM 2.0 and getPrice 0.002.
        if (bidResponse != null && !bidResponse.getWinningBids().isEmpty()) {
            this.auctionResult = AuctionResult.create(adUnitId, bidResponse);
            this.displayedBidIds = bidResponse.getDisplayedBidIds();
            for (Bid bid: bidResponse.getWinningBids()) {
                if (displayedBidIds.contains(bid.getGeneratedBidId())) {
                    this.totalAdRevenueCPM += bid.getPrice();
                }
            }
        }
    }

    @NonNull
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adUnitId", this.adUnitId);
            if (auctionResult != null) {
                // Replaces the object built above; the auction JSON already carries adUnitId, so
                // only the revenue and displayed ids are added.
                jsonObject = auctionResult.getJsonObject();

                jsonObject.put("totalAdRevenueCPM", String.valueOf(this.totalAdRevenueCPM));
                jsonObject.put("displayedBidIds", new JSONArray(this.displayedBidIds));
            }
        } catch (Exception ex) {
            LogUtil.error("AdInfo", ex.toString());
        }
        return jsonObject;
    }

    public boolean isAdView() {
        return this.adFormat.equals("BANNER");
    }

    public boolean isMREC() {
        return this.adFormat.equals("MREC");
    }

    public boolean isFullscreenAd() {
        return this.isInterstitialAd() || this.isRewardedAd();
    }

    public boolean isRewardedAd() {
        return this.adFormat.equals("REWARDED");
    }

    public boolean isInterstitialAd() {
        return this.adFormat.equals("INTERSTITIAL");
    }

    @NonNull
    public String getAdFormat() {
        return this.adFormat;
    }

    /** The revenue for this ad as a decimal (CPM / 1000). */
    @NonNull
    public Double getPrice() {
        return this.totalAdRevenueCPM / 1000;
    }

    /** The revenue for this ad as a decimal in CPM. */
    @NonNull
    public Double getPriceCPM() {
        return totalAdRevenueCPM;
    }

    @NonNull
    public String getDemandSource() {
        return this.auctionResult != null? this.auctionResult.getDemandSource() : "";
    }

    @NonNull
    public String getAdDomain() {
        return this.auctionResult != null? this.auctionResult.getAdDomain() : "";
    }

    @NonNull
    public String getBidId() {
        return this.auctionResult != null? this.auctionResult.getBidId() : "";
    }

    @NonNull
    public String getCreativeId() {
        return this.auctionResult != null? this.auctionResult.getCreativeId() : "";
    }

    @NonNull
    public String getAuctionId() {
        return this.auctionResult != null? this.auctionResult.getAuctionId() : "";
    }
}
