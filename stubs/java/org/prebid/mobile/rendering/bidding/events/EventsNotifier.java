// Stand-in for Prebid Mobile's event notifier: event and tracker URLs are fetched in the background.
package org.prebid.mobile.rendering.bidding.events;

import org.prebid.mobile.rendering.networking.Http;

public class EventsNotifier {
    public static void notifyAdLoaded(String url, long loadDurationMs) {
        if (url != null) {
            notifyEvent(url.replace("${LOAD_TIME}", String.valueOf(loadDurationMs)));
        }
    }

    public static void notifyEvent(String url) {
        if (url != null && !url.isEmpty()) {
            Http.EXECUTOR.execute(() -> Http.get(url));
        }
    }
}
