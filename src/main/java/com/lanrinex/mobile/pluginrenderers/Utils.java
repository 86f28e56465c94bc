/*
 * Static helpers for plugin renderers. One merges a bidder's buyer uid into a user ext JSON
 * object. The other two fire the impression or click tracking URL of a bid response's winning bid
 * through the events notifier.
 */
package com.lanrinex.mobile.pluginrenderers;

import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.events.EventsNotifier;

/**
 * Helpers shared by the plugin renderers.
 */
public class Utils {

    private static final String TAG = "PluginRendererUtils";

    /**
     * Returns the user ext with buyerUid under prebid.buyeruids for the bidder. The given object,
     * or a new one when it is null, is filled in place, so its other content is kept.
     */
    public static JSONObject buildPrebidBuyerUid(JSONObject userExt, String bidder, String buyerUid) {
        JSONObject ext = userExt != null ? userExt : new JSONObject();
        try {
            // Missing intermediate objects are created and attached before the code descends into
            // them, so an empty ext ends as {"prebid":{"buyeruids":{bidder:buyerUid}}}.
            JSONObject prebid = ext.optJSONObject("prebid");
            if (prebid == null) {
                prebid = new JSONObject();
                ext.put("prebid", prebid);
            }
            JSONObject buyerUids = prebid.optJSONObject("buyeruids");
            if (buyerUids == null) {
                buyerUids = new JSONObject();
                prebid.put("buyeruids", buyerUids);
            }
            // A repeated bidder overwrites its earlier uid. If a JSONException occurs, it is only
            // logged, and the ext built so far is still returned.
            buyerUids.put(bidder, buyerUid);
        } catch (JSONException e) {
            LogUtil.error(TAG, "buildPrebidBuyerUid: " + e.getMessage());
        }
        return ext;
    }

    /**
     * Does nothing when there is no winning bid. bidResponse itself is dereferenced without a
     * check, so it must not be null.
     */
    public static void fireImps(BidResponse bidResponse) {
        Bid bid = bidResponse.getWinningBid();
        if (bid != null) {
            EventsNotifier.notifyEvent(bid.getPrebid().getImpressionUrl());
        }
    }

    /**
     * Same flow as fireImps, but it notifies the bid's click URL instead of its impression URL.
     */
    public static void fireClicks(BidResponse bidResponse) {
        Bid bid = bidResponse.getWinningBid();
        if (bid != null) {
            EventsNotifier.notifyEvent(bid.getPrebid().getClickUrl());
        }
    }
}
