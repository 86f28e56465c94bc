// Stand-in for Prebid Mobile's plug-in renderer contract.
package org.prebid.mobile.api.rendering.pluginrenderer;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayVideoListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;

public interface PrebidMobilePluginRenderer {
    String getName();

    String getVersion();

    default void initialize(Context context) { }

    default void prepareAdRequest(Context context) { }

    boolean isSupportRenderingFor(AdUnitConfiguration config);

    View createBannerAdView(Context context, DisplayViewListener displayViewListener,
                            DisplayVideoListener displayVideoListener, AdUnitConfiguration config,
                            BidResponse bidResponse);

    PrebidMobileInterstitialControllerInterface createInterstitialController(Context context,
            InterstitialControllerListener listener, AdUnitConfiguration config, BidResponse bidResponse);

    JSONObject getData();

    void registerEventListener(PluginEventListener listener, String fingerprint);

    void unregisterEventListener(String fingerprint);
}
