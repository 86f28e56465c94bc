// Stand-in for PubMatic OpenWrap's banner view: a load checks the ids; the impression is reported once
// the loaded banner is attached; a click opens the landing page (opened, leaving the app), and the
// app's window getting its focus back closes it.
package com.pubmatic.sdk.openwrap.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;

public class POBBannerView extends TextView {
    private final boolean validIds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private POBBannerViewListener listener;
    private boolean loaded;
    private boolean landingPageOpen;

    public POBBannerView(Context context, String publisherId, int profileId, String adUnitId, POBAdSize... sizes) {
        super(context);
        validIds = publisherId != null && !publisherId.trim().isEmpty() && profileId > 0
                && adUnitId != null && !adUnitId.trim().isEmpty();
        setText("Ad " + (sizes.length > 0 ? sizes[0] : ""));
    }

    public void setListener(POBBannerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Serves a fixed text ad and never refreshes it, whereas the real banner fetches its ad over
     * the network and refreshes it on an interval.
     */
    public void loadAd() {
        handler.post(() -> {
            if (listener == null) return;
            if (validIds) {
                loaded = true;
                listener.onAdReceived(this);
                if (isAttachedToWindow()) listener.onAdImpression(this);
            } else {
                listener.onAdFailed(this, new POBError(POBError.INVALID_REQUEST, "Invalid ad request parameters"));
            }
        });
    }

    /**
     * Does nothing here; the real banner stops refreshing its ad until auto-refresh is resumed.
     */
    public void pauseAutoRefresh() { }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) listener.onAdImpression(this);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (loaded && listener != null) {
            listener.onAdClicked(this);
            landingPageOpen = true;
            listener.onAdOpened(this);
            listener.onAppLeaving(this);
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && landingPageOpen && listener != null) {
            landingPageOpen = false;
            listener.onAdClosed(this);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
        handler.removeCallbacksAndMessages(null);
    }

    public abstract static class POBBannerViewListener {
        public void onAdReceived(POBBannerView view) { }

        public void onAdFailed(POBBannerView view, POBError error) { }

        public void onAdOpened(POBBannerView view) { }

        public void onAdClosed(POBBannerView view) { }

        public void onAdClicked(POBBannerView view) { }

        public void onAppLeaving(POBBannerView view) { }

        public void onAdImpression(POBBannerView view) { }
    }
}
