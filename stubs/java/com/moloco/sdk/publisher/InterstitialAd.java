// Stand-in for Moloco's interstitial: it loads non-empty markup and shows it in a full-screen dialog
// whose body is the ad (a click) and whose Close button hides it.
package com.moloco.sdk.publisher;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InterstitialAd implements AdLoad {
    private final Context context;
    private final String adUnitId;
    private MolocoAd ad;
    private String markup;
    private Dialog dialog;

    InterstitialAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void load(String bidResponse, AdLoad.Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bidResponse == null || bidResponse.isEmpty()) {
                listener.onAdLoadFailed(new MolocoAdError("Bid response is empty"));
                return;
            }
            markup = bidResponse;
            ad = new MolocoAd(adUnitId);
            listener.onAdLoadSuccess(ad);
        });
    }

    public boolean isLoaded() {
        return ad != null && dialog == null;
    }

    public void show(BannerAdShowListener listener) {
        if (!isLoaded()) {
            listener.onAdShowFailed(new MolocoAdError("Ad is not loaded"));
            return;
        }
        // The markup is shown as plain text in a Dialog with a Close button, whereas the Moloco
        // SDK presents the creative full-screen itself.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(context);
        close.setText("Close");
        TextView body = new TextView(context);
        body.setText(markup);
        body.setOnClickListener(v -> listener.onAdClicked(ad));
        layout.addView(close);
        layout.addView(body);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> listener.onAdHidden(ad));
        dialog.show();
        listener.onAdShowSuccess(ad);
    }

    public void destroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        ad = null;
    }
}
