// Stand-in for PubMatic OpenWrap's full-screen ad: a load checks the ids; show opens a dialog whose
// body is the ad (a click) and whose button closes it; a loaded ad expires after an hour.
package com.pubmatic.sdk.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class POBFullScreenAd {
    public static final long EXPIRY_MS = 60 * 60 * 1000;

    private final Context context;
    private final boolean validIds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean destroyed;

    protected POBFullScreenAd(Context context, String publisherId, int profileId, String adUnitId) {
        this.context = context;
        this.validIds = publisherId != null && !publisherId.trim().isEmpty() && profileId > 0
                && adUnitId != null && !adUnitId.trim().isEmpty();
    }

    protected abstract void received();

    protected abstract void failedToLoad(POBError error);

    protected abstract void failedToShow(POBError error);

    protected abstract void opened();

    protected abstract void impression();

    protected abstract void clicked();

    protected abstract void closed();

    protected abstract void expired();

    /**
     * Unlike the OpenWrap SDK, which requests a bid over the network, this stub only checks the
     * ids on the main thread and reports received or INVALID_REQUEST.
     */
    public void loadAd() {
        handler.post(() -> {
            if (destroyed) return;
            if (!validIds) {
                failedToLoad(new POBError(POBError.INVALID_REQUEST, "Invalid ad request parameters"));
                return;
            }
            ready = true;
            received();
            handler.postDelayed(() -> {
                if (ready && !destroyed) {
                    ready = false;
                    expired();
                }
            }, EXPIRY_MS);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Shows a plain dialog with text and a close button, not a rendered ad creative.
     */
    public void show() {
        if (!ready) {
            failedToShow(new POBError(POBError.AD_NOT_READY, "Ad is not ready"));
            return;
        }
        ready = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setOnClickListener(v -> clicked());
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);
        layout.addView(ad);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> closed());
        dialog.show();
        opened();
        impression();
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }
}
