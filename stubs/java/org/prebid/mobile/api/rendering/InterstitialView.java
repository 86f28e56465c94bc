// Stand-in for Prebid Mobile's interstitial view: one bid's markup in a WebView, shown full screen
// with a counter, a sound toggle and a Close button.
package org.prebid.mobile.api.rendering;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialViewListener;
import org.prebid.mobile.rendering.models.AdDetails;

public class InterstitialView extends FrameLayout {
    private InterstitialViewListener listener;
    private AdUnitConfiguration config;
    private boolean adLoaded;
    private Dialog dialog;

    public InterstitialView(Context context) throws AdException {
        super(context);
    }

    public void setInterstitialViewListener(InterstitialViewListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdUnitConfiguration config, BidResponse bidResponse) throws AdException {
        this.config = config;
        Bid bid = bidResponse.getWinningBid();
        if (bid == null) {
            throw new AdException(AdException.INTERNAL_ERROR, "No winning bid to load");
        }
        String adm = bid.getAdm();
        WebView webView = new WebView(getContext());
        webView.setOnClickListener(v -> listener.onAdClicked(this));
        webView.loadDataWithBaseURL(null, adm, "text/html", "UTF-8", null);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adm.isEmpty()) {
                listener.onAdFailed(this, new AdException(AdException.INTERNAL_ERROR, "Empty ad markup"));
            } else {
                adLoaded = true;
                listener.onAdLoaded(this, new AdDetails());
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void show() {
        if (!adLoaded) {
            listener.onAdDisplayFailed(this, new AdException(AdException.INTERNAL_ERROR, "Ad is not loaded"));
            return;
        }
        adLoaded = false;
        Context context = getContext();
        LinearLayout bar = new LinearLayout(context);
        TextView counter = new TextView(context);
        counter.setText("Ad " + config.adIndex + " of " + config.totalLoadedAds);
        bar.addView(counter);
        if (config.isSoundButtonVisible()) {
            Button sound = new Button(context);
            sound.setText(config.isMuted() ? "Sound off" : "Sound on");
            sound.setOnClickListener(v -> {
                config.setIsMuted(!config.isMuted());
                sound.setText(config.isMuted() ? "Sound off" : "Sound on");
            });
            bar.addView(sound);
        }
        Button close = new Button(context);
        close.setText("Close");
        bar.addView(close);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(bar);
        layout.addView(this, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        dialog = new Dialog(context, org.prebid.mobile.core.R.style.FullScreenDialogTheme);
        dialog.setContentView(layout);
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> listener.onAdClosed(this));
        dialog.show();
        listener.onAdDisplayed(this);
        listener.onAdImpression(this);
    }

    public void destroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        removeAllViews();
    }
}
