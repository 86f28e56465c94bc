// Stand-in for ironSource mediation's banner listener.
package com.ironsource.mediationsdk.adunit.adapter.listener;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface BannerAdListener {
    void onAdLoadSuccess(View adView, FrameLayout.LayoutParams layoutParams);

    void onAdLoadFailed(AdapterErrorType type, int code, String message);

    void onAdScreenPresented();

    void onAdScreenDismissed();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdOpened();
}
