// Stand-in for Prebid Mobile's win notifier: GETs the winning bid's win notice (nurl) with the
// price filled in.
package org.prebid.mobile.rendering.networking;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class WinNotifier {
    public interface WinNotifierListener {
        void onResult();
    }

    /**
     * GETs only nurl, on the calling thread; the SDK's notifier also fetches the cached creative
     * first.
     */
    public void notifyWin(BidResponse bidResponse, WinNotifierListener listener) {
        Bid bid = bidResponse.getWinningBid();
        if (bid != null && !bid.getWinNoticeUrl().isEmpty()) {
            Http.get(withPrice(bid.getWinNoticeUrl(), bid.getPrice()));
        }
        listener.onResult();
    }

    /** A negative price means the price is unknown: the bid's own price is sent. */
    public static void notifyDemandWin(BidResponse bidResponse, double price) {
        Bid bid = bidResponse.getWinningBid();
        if (bid != null && !bid.getWinNoticeUrl().isEmpty()) {
            String url = withPrice(bid.getWinNoticeUrl(), price < 0 ? bid.getPrice() : price);
            Http.EXECUTOR.execute(() -> Http.get(url));
        }
    }

    static String withPrice(String url, double price) {
        return url.replace("${AUCTION_PRICE}", String.valueOf(price));
    }
}
