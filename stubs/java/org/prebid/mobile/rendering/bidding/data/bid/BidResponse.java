// Stand-in for Prebid Mobile's bid response, parsed from the server's OpenRTB answer. Every bid is a
// winning bid; the primary winner is the highest price.
package org.prebid.mobile.rendering.bidding.data.bid;

import android.content.Context;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.rendering.models.openrtb.bidRequests.MobileSdkPassThrough;
import org.prebid.mobile.rendering.utils.helpers.Dips;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class BidResponse {
    private final String id;
    private final List<Bid> winningBids;
    private final boolean parseError;
    private final Set<String> displayedBidIds = Collections.synchronizedSet(new LinkedHashSet<>());
    private final AtomicBoolean loss = new AtomicBoolean();

    public BidResponse(String json) {
        String parsedId = null;
        List<Bid> bids = new ArrayList<>();
        boolean failed = false;
        try {
            JSONObject root = new JSONObject(json);
            parsedId = root.optString("id");
            JSONArray seatBids = root.optJSONArray("seatbid");
            for (int i = 0; seatBids != null && i < seatBids.length(); i++) {
                JSONObject seatBid = seatBids.getJSONObject(i);
                JSONArray seatBidBids = seatBid.optJSONArray("bid");
                for (int j = 0; seatBidBids != null && j < seatBidBids.length(); j++) {
                    bids.add(new Bid(seatBidBids.getJSONObject(j), seatBid.optString("seat")));
                }
            }
            bids.sort((a, b) -> Double.compare(b.getPrice(), a.getPrice()));
        } catch (Exception e) {
            failed = true;
            bids.clear();
        }
        id = parsedId;
        winningBids = bids;
        parseError = failed;
    }

    private BidResponse(String id, Bid bid) {
        this.id = id;
        this.winningBids = new ArrayList<>(Collections.singletonList(bid));
        this.parseError = false;
    }

    public String getId() { return id; }

    public boolean hasParseError() { return parseError; }

    public List<BidResponse> splitByWinningBids() {
        List<BidResponse> parts = new ArrayList<>();
        for (Bid bid : winningBids) {
            parts.add(new BidResponse(id, bid));
        }
        return parts;
    }

    /**
     * This returns the first bid after the constructor's price sort, so the highest price wins.
     * The Prebid Mobile SDK instead picks the bid whose ext.prebid.targeting holds the winning
     * targeting keywords.
     */
    public Bid getWinningBid() { return winningBids.isEmpty() ? null : winningBids.get(0); }

    public List<Bid> getWinningBids() { return winningBids; }

    public Set<String> getDisplayedBidIds() { return displayedBidIds; }

    public void addDisplayedBidId(String bidId) { displayedBidIds.add(bidId); }

    public boolean isVideo() {
        Bid bid = getWinningBid();
        return bid != null && "video".equals(bid.getPrebidExt().optString("type"));
    }

    public MobileSdkPassThrough getMobileSdkPassThrough() {
        Bid bid = getWinningBid();
        JSONObject controls = bid == null ? null : bid.getPrebidExt().optJSONObject("passthrough");
        return controls == null ? null : new MobileSdkPassThrough(controls);
    }

    public boolean isLoss() { return loss.get(); }

    /** True only on the first call. */
    public boolean markAsLoss() { return loss.compareAndSet(false, true); }

    private JSONObject meta() {
        Bid bid = getWinningBid();
        JSONObject meta = bid == null ? null : bid.getPrebidExt().optJSONObject("meta");
        return meta != null ? meta : new JSONObject();
    }

    public String getPreferredPluginRendererName() {
        return meta().optString("rendererName", PrebidMobilePluginRegister.PREBID_MOBILE_RENDERER_NAME);
    }

    public JSONObject getPreferredPluginRendererData() {
        JSONObject data = meta().optJSONObject("rendererData");
        return data != null ? data : new JSONObject();
    }

    /** The winning bid's size in pixels. */
    public Pair<Integer, Integer> getWinningBidWidthHeightPairDips(Context context) {
        Bid bid = getWinningBid();
        int width = bid == null ? 0 : bid.getWidth();
        int height = bid == null ? 0 : bid.getHeight();
        return new Pair<>(Dips.dipsToIntPixels(width, context), Dips.dipsToIntPixels(height, context));
    }
}
