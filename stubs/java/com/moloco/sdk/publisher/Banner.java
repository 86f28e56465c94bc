// Stand-in for Moloco's banner: it loads non-empty markup, reports the show once it is loaded and
// attached (a failure when it is not visible), and a click.
package com.moloco.sdk.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class Banner extends TextView implements AdLoad {
    private final String adUnitId;
    private BannerAdShowListener showListener;
    private MolocoAd ad;
    private boolean showReported;

    Banner(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setAdShowListener(BannerAdShowListener listener) {
        showListener = listener;
    }

    @Override
    public void load(String bidResponse, AdLoad.Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bidResponse == null || bidResponse.isEmpty()) {
                listener.onAdLoadFailed(new MolocoAdError("Bid response is empty"));
                return;
            }
            // The bid response is shown as plain text, whereas the Moloco SDK renders it as an ad
            // creative.
            setText(bidResponse);
            ad = new MolocoAd(adUnitId);
            listener.onAdLoadSuccess(ad);
            reportShow();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportShow();
    }

    private void reportShow() {
        if (ad == null || showReported || !isAttachedToWindow() || showListener == null) return;
        showReported = true;
        if (isShown()) {
            showListener.onAdShowSuccess(ad);
        } else {
            showListener.onAdShowFailed(new MolocoAdError("Banner is not visible"));
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (ad != null && showListener != null) showListener.onAdClicked(ad);
        return true;
    }
}
