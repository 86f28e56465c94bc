// Stand-in for Prebid Mobile's display video listener (no member is used).
package org.prebid.mobile.rendering.bidding.listeners;

public interface DisplayVideoListener {
}
