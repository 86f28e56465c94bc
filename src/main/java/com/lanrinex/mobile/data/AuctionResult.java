/*
 * Summarises one auction for an ad unit from a bid response: it copies each winning bid into a
 * WinningBid and keeps their summed CPM. Instances come only from create, which returns null
 * unless the response has at least one winner, so every object holds one or more bids.
 * Single-value getters report the first winning bid, price getters report the total, and
 * getJsonObject writes everything, with prices as strings, for the caller to pass on.
 */
package com.lanrinex.mobile.data;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.api.data.WinningBid;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class AuctionResult {

    private final String adUnitId;
    private final String auctionId;
    /**
     * Sum of every winning bid's price in CPM, whether displayed or not.
     */
    private Double totalBidPriceCPM = 0.0;
    private final List<WinningBid> winningBids = new ArrayList<>();

    private AuctionResult(@NonNull String adUnitId, @NonNull String auctionId, @NonNull List<Bid> winningBidResponses) {
        this.adUnitId = adUnitId;
        this.auctionId = auctionId;

        // List order is kept, so index 0 is the first winner in the response and drives getBidId,
        // getDemandSource, getAdDomain and getCreativeId.
        for (Bid bid: winningBidResponses) {
            WinningBid winningBid = new WinningBid(bid);
            winningBids.add(winningBid);
            this.totalBidPriceCPM += bid.getPrice();
        }
    }

    @Nullable
    public static AuctionResult create(@NonNull String adUnitId, @NonNull BidResponse bidResponse) {
        // Null is returned for a null response or one without winners; the event handlers treat
        // that as a failed request.
        if (bidResponse != null && !bidResponse.getWinningBids().isEmpty()) {
            return new AuctionResult(adUnitId, bidResponse.getId(), bidResponse.getWinningBids());
        }
        return null;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    @NonNull
    public String getAuctionId() {
        return auctionId;
    }

    @NonNull
    public String getBidId() {
        return !winningBids.isEmpty() ? winningBids.get(0).bidId : "";
    }

    /** The revenue for this ad as a decimal (CPM / 1000). */
    @NonNull
    public Double getPrice() {
        return this.totalBidPriceCPM / 1000;
    }

    /** The revenue for this ad as a decimal in CPM. */
    @NonNull
    public Double getPriceCPM() {
        return totalBidPriceCPM;
    }

    @NonNull
    public String getDemandSource() {
        return !winningBids.isEmpty() ?  winningBids.get(0).demandSource : "";
    }

    @NonNull
    public String getAdDomain() {
        return !winningBids.isEmpty() ?  winningBids.get(0).adDomain : "";
    }

    @NonNull
    public String getCreativeId() {
        return !winningBids.isEmpty() ?  winningBids.get(0).creativeId : "";
    }

    /**
     * True when the auction produced more than one winner, in which case the first-bid getters
     * describe just one of them.
     */
    public boolean isMultiWinner() {
        return winningBids.size() > 1;
    }

    @NonNull
    public List<WinningBid> getWinningBids() {
        // Returns a new list so callers cannot change the stored list, though the WinningBid
        // objects in it are the same instances.
        return new ArrayList<>(winningBids);
    }

    @NonNull
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adUnitId", this.adUnitId);
            jsonObject.put("auctionId", this.auctionId);
            // Example: winners at 3.0 and 2.0 CPM give totalBidPriceCPM "5.0" and totalBidPrice
            // "0.005".
            jsonObject.put("totalBidPrice", String.valueOf(this.totalBidPriceCPM / 1000));
            jsonObject.put("totalBidPriceCPM", String.valueOf(this.totalBidPriceCPM));

            if (!winningBids.isEmpty()) {
                JSONArray jWinningBids = new JSONArray();
                for (WinningBid winningBid : winningBids) {
                    JSONObject jWinningBid = new JSONObject();
                    jWinningBid.put("bidId", winningBid.bidId);
                    jWinningBid.put("demandSource", winningBid.demandSource);
                    jWinningBid.put("price", String.valueOf(winningBid.cpm / 1000));
                    jWinningBid.put("priceCPM", String.valueOf(winningBid.cpm));
                    jWinningBid.put("adDomain", winningBid.adDomain);
                    jWinningBid.put("crid", winningBid.creativeId);
                    jWinningBids.put(jWinningBid);
                }
                jsonObject.put("winningBids", jWinningBids);
            }
        } catch (Exception ex) {
            LogUtil.error("AuctionResult", ex.toString());
        }
        return jsonObject;
    }
}
