// Stand-in for Prebid Mobile's remote error logger: it fills the project's RemoteLog and writes its
// JSON to Logcat; it never throws.
package org.prebid.mobile.logging;

import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

public class RemoteLogger {
    public static final String TAG = "RemoteLogger";
    private static final RemoteLogger INSTANCE = new RemoteLogger();

    public static RemoteLogger getInstance() {
        return INSTANCE;
    }

    public void logAdLoadFailed(AdException e, String adUnitId, BidResponse bidResponse) {
        log(RemoteLog.ErrorStage.LOAD, e, adUnitId, bidResponse);
    }

    public void logAdDisplayFailed(AdException e, String adUnitId, BidResponse bidResponse) {
        log(RemoteLog.ErrorStage.SHOW, e, adUnitId, bidResponse);
    }

    private void log(RemoteLog.ErrorStage stage, AdException e, String adUnitId, BidResponse bidResponse) {
        try {
            RemoteLog log = new RemoteLog();
            log.errorStage = stage;
            log.adUnitId = adUnitId;
            log.errorMessage = e == null ? null : e.getMessage();
            log.accountId = PrebidMobile.getPrebidServerAccountId();
            Bid bid = bidResponse == null ? null : bidResponse.getWinningBid();
            if (bid != null) {
                log.bidId = bid.getGeneratedBidId();
                log.demandSource = bid.getSeat();
                log.adomain = bid.getAdDomain();
            }
            LogUtil.error(TAG, log.toJsonObject().toString());
        } catch (Exception ex) {
            LogUtil.error(TAG, "Failed to write remote log: " + ex);
        }
    }
}
