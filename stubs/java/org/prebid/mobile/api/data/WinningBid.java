// Stand-in for Prebid Mobile's snapshot of one winning bid.
package org.prebid.mobile.api.data;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;

public class WinningBid {
    public String bidId;
    public String demandSource;
    public String adDomain;
    public String creativeId;
    public double cpm;

    public WinningBid(Bid bid) {
        bidId = bid.getGeneratedBidId();
        demandSource = bid.getSeat();
        adDomain = bid.getAdDomain();
        creativeId = bid.getCreativeId();
        cpm = bid.getPrice();
    }
}
