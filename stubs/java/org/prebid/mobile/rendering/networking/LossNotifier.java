// Stand-in for Prebid Mobile's loss notifier: GETs each winning bid's loss notice (lurl) with the
// winner's price filled in.
package org.prebid.mobile.rendering.networking;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class LossNotifier {
    public static void notifyDemandLoss(BidResponse bidResponse, double price) {
        for (Bid bid : bidResponse.getWinningBids()) {
            if (!bid.getLossNoticeUrl().isEmpty()) {
                String url = WinNotifier.withPrice(bid.getLossNoticeUrl(), price);
                Http.EXECUTOR.execute(() -> Http.get(url));
            }
        }
    }
}
