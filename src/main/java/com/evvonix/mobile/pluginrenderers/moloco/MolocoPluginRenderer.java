/*
 * Renders bids won by Moloco through the Moloco SDK inside Prebid. initialize warms the bidder
 * token cache in MolocoSettings and registers the renderer with Prebid. Once Moloco is
 * initialized, prepareAdRequest copies the cached token into the user ext as a buyer UID.
 * createBannerAdView returns an empty FrameLayout at once and fills it asynchronously: Moloco
 * creates a banner of a kind chosen by the ad height, the banner is added centered and then loads
 * the winning bid's adm. Load, show and click callbacks are forwarded to the DisplayViewListener,
 * firing the bid's impression and click trackers, while interstitials go to
 * MolocoInterstitialController.
 */
package com.evvonix.mobile.pluginrenderers.moloco;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrinex.mobile.pluginrenderers.Utils;
import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.TargetingParams;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.PrebidMobileInterstitialControllerInterface;
import org.prebid.mobile.api.rendering.pluginrenderer.PluginEventListener;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialControllerListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayVideoListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;
import org.prebid.mobile.rendering.utils.helpers.Dips;

public class MolocoPluginRenderer implements PrebidMobilePluginRenderer {
    private static final String TAG = MolocoPluginRenderer.class.getSimpleName();

    /**
     * Key in the bid response's preferred plugin renderer data that holds the Moloco ad unit id;
     * without it banner creation fails.
     */
    static final String KEY_AD_UNIT_ID = "adUnitId";

    static final String MLC_PLUGIN_RENDERER_NAME = "moloco";

    /**
     * Bidder name under which the buyer UID is stored in the user ext.
     */
    static final String MLC_BIDDER_NAME = "moloco";

    /**
     * Height thresholds in dp pick the Moloco banner kind in createBannerAdView: 50 gives a
     * standard banner, 90 a tablet banner, 250 or more an MREC.
     */
    private static final int TABLET_BANNER_MIN_HEIGHT_DP = 90;

    private static final int MREC_MIN_HEIGHT_DP = 250;

    private static final String MEDIATION_NAME = "in-house";

    /**
     * Shared by every Moloco create call here and by the token fetch in MolocoSettings.
     */
    public static final MediationInfo mediationInfo = new MediationInfo(MEDIATION_NAME);



    @Override
    public String getName() {
        return MLC_PLUGIN_RENDERER_NAME;
    }

    @Override
    public String getVersion() {
        return "4.0.0.2";
    }

    @Override
    public void initialize(Context context) {
        // Init settings.
        MolocoSettings.getBidderToken(context.getApplicationContext());

        // Register.
        PrebidMobile.registerPluginRenderer(this);
    }

    @Override
    public void prepareAdRequest(Context context) {
        if (Moloco.isInitialized()) {
            // Returns the cached token, which stays empty until a fetch succeeds, and starts
            // another refresh if none is running.
            String buyerUid = MolocoSettings.getBidderToken(context);

            // Skips the initial empty value so no blank buyer UID is sent.
            if (!buyerUid.isBlank()) {
                LogUtil.debug(TAG, "Attached MLC bidder token successfully");

                TargetingParams.setUserExt(Utils.buildPrebidBuyerUid(TargetingParams.getUserExt(), MLC_BIDDER_NAME, buyerUid));
            }
        }
    }

    @Override
    public boolean isSupportRenderingFor(AdUnitConfiguration adUnitConfiguration) {
        return adUnitConfiguration.isAdType(AdFormat.BANNER)
                || adUnitConfiguration.isAdType(AdFormat.INTERSTITIAL)
                || adUnitConfiguration.isAdType(AdFormat.VAST);
    }

    @Override
    public View createBannerAdView(Context context,
                                   DisplayViewListener displayViewListener,
                                   DisplayVideoListener displayVideoListener,
                                   AdUnitConfiguration adConfiguration,
                                   BidResponse bidResponse) {
        // The container is returned on every path, and failures reach the caller only through
        // displayViewListener.
        FrameLayout adView = new FrameLayout(context);

        Bid winningBid = bidResponse.getWinningBid();
        if (winningBid == null) {
            displayViewListener.onAdFailed(new AdException("Server error", "Winning bid is null"));
            return adView;
        }

        // optString with an empty default turns a missing key into an empty id, which the next
        // check rejects.
        String adUnitId = bidResponse.getPreferredPluginRendererData().optString(KEY_AD_UNIT_ID, "");
        if (adUnitId.isEmpty()) {
            displayViewListener.onAdFailed(new AdException("Server error", "Moloco adUnitId missing"));
            return adView;
        }

        // Size is in dp; it sets both the banner kind and its layout size.
        AdSize bannerAdSize = org.prebid.mobile.rendering.utils.helpers.Utils.resolvePreferredBannerAdSize(adConfiguration,
                winningBid);

        // Moloco calls this once creation ends; a null banner means creation failed and error may
        // carry the reason.
        Function2<Banner, MolocoAdError.AdCreateError, Unit> bannerListener = (banner, error) -> {
            if (banner == null) {
                String errorMessage = error != null ? error.getDescription() : "Unknown error";
                LogUtil.error(TAG, "Can't create Moloco banner: " + errorMessage);
                displayViewListener.onAdFailed(new AdException("Third Party SDK",
                        "Can't create Moloco banner: " + errorMessage));
                return Unit.INSTANCE;
            }

            // Converts dp to pixels for the layout, e.g. 320x50 dp at density 2.0 gives 640x100
            // px.
            int adWidth = Dips.dipsToIntPixels(bannerAdSize.getWidth(), context);
            int adHeight = Dips.dipsToIntPixels(bannerAdSize.getHeight(), context);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(adWidth, adHeight, Gravity.CENTER);
            adView.addView(banner, layoutParams);

            // The show listener is attached before load so the display and impression callbacks
            // are not missed.
            banner.setAdShowListener(bannerShowListener(displayViewListener, adConfiguration.getConfigId(), bidResponse));
            banner.load(winningBid.getAdm(), bannerLoadListener(displayViewListener));
            return Unit.INSTANCE;
        };
        final int height = bannerAdSize.getHeight();
        // Checks the larger threshold first: a height of 250 picks MREC even though it also passes
        // the tablet check.
        if (height >= MREC_MIN_HEIGHT_DP) {
            Moloco.createMREC(mediationInfo, adUnitId, null, bannerListener);
        } else if (height >= TABLET_BANNER_MIN_HEIGHT_DP) {
            Moloco.createBannerTablet(mediationInfo, adUnitId, null, bannerListener);
        } else {
            Moloco.createBanner(mediationInfo, adUnitId, null, bannerListener);
        }

        return adView;
    }

    @Override
    public PrebidMobileInterstitialControllerInterface createInterstitialController(Context context,
                                                                                    InterstitialControllerListener interstitialControllerListener,
                                                                                    AdUnitConfiguration adConfiguration,
                                                                                    BidResponse bidResponse) {
        // Only the listener is passed on; the configuration and bid response are not used here.
        return new MolocoInterstitialController(interstitialControllerListener);
    }

    @Override
    public JSONObject getData() {
        // The renderer supplies no extra plugin data, and the event listener methods below keep no
        // state.
        return null;
    }

    @Override
    public void registerEventListener(PluginEventListener pluginEventListener, String fingerprint) {
    }

    @Override
    public void unregisterEventListener(String fingerprint) {
    }

    /**
     * Maps Moloco load results onto the Prebid listener, using Moloco's error description as the
     * message.
     */
    private static AdLoad.Listener bannerLoadListener(final DisplayViewListener listener) {
        return new AdLoad.Listener() {
            @Override
            public void onAdLoadSuccess(MolocoAd molocoAd) {
                listener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(MolocoAdError molocoAdError) {
                listener.onAdFailed(new AdException("Third Party SDK", molocoAdError.getDescription()));
            }
        };
    }

    private static BannerAdShowListener bannerShowListener(final DisplayViewListener listener,
                                                           final String configId,
                                                           final BidResponse bidResponse) {
        return new BannerAdShowListener() {
            @Override
            public void onAdShowSuccess(MolocoAd molocoAd) {
                // Impression trackers fire before onAdDisplayed, and only when Moloco reports a
                // successful show.
                Utils.fireImps(bidResponse);
                listener.onAdDisplayed();
            }

            @Override
            public void onAdShowFailed(MolocoAdError molocoAdError) {
                // A show failure is only logged remotely; the display listener is not told.
                String errorText = "onAdShowFailed, bidder: Moloco. Msg: " + molocoAdError.getDescription();
                AdException error = new AdException("Third Party SDK", errorText);
                RemoteLogger.getInstance().logAdDisplayFailed(error, configId, bidResponse);
            }

            @Override
            public void onAdClicked(MolocoAd molocoAd) {
                // Click trackers fire before the click is forwarded.
                Utils.fireClicks(bidResponse);
                listener.onAdClicked();
            }

            @Override
            public void onAdHidden(MolocoAd molocoAd) {

            }
        };
    }
}
