/*
 * Receives the outcome of a bid request: an AuctionResult on success, or the unit id and an
 * ErrorInfo on failure.
 */
package com.lanrinex.mobile.listeners;

import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;

public interface AdRequestListener {
    void onRequestSuccess(AuctionResult auctionResult);

    void onRequestFailed(String adUnitId, ErrorInfo err);
}
