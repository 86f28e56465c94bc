/*
 * A FrameLayout that runs one banner auction at a time through a BidLoader, keeps the returned
 * BidResponse, and renders its winning bid in a DisplayView child on request. The constructor
 * calls init, which starts the SDK, configures adUnitConfig, creates the loader and registers the
 * screen receiver. loadAd triggers bidding, and bidRequesterListener stores the response and
 * reports an AuctionResult. The caller may then report the auction outcome and call
 * canShow/showAd, after which displayViewListener forwards render events to adListener. Listener
 * callbacks are posted to a shared executor, so they run off the calling thread.
 */
package com.lanrinex.mobile;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;

import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.listeners.AdListener;
import com.lanrinex.mobile.listeners.AdRequestListener;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.LogUtil;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.data.AdFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.DisplayView;
import org.prebid.mobile.api.rendering.pluginrenderer.PluginEventListener;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.logging.RemoteLogger;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.listeners.BidRequesterListener;
import org.prebid.mobile.rendering.bidding.listeners.DisplayViewListener;
import org.prebid.mobile.rendering.bidding.loader.BidLoader;
import org.prebid.mobile.rendering.networking.LossNotifier;
import org.prebid.mobile.rendering.networking.WinNotifier;
import org.prebid.mobile.rendering.utils.broadcast.ScreenStateReceiver;

public class KnxBannerView extends FrameLayout {

    private static final String TAG = "KnxBannerView";

    /**
     * Static, so all banner views share these three daemon threads; listeners invoked here must
     * move any UI work to the main thread themselves.
     */
    private static final ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(3, runnable -> {
        Thread thread = new Thread(runnable, "LanrinexSdk:KnxBannerView:shared");
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    });

    private final AdUnitConfiguration adUnitConfig = new AdUnitConfiguration();
    private String configId;
    /**
     * Label carried in every AdInfo; the size constructor sets "MREC" or "BANNER" from the height,
     * while the XML constructor keeps "BANNER".
     */
    private String adFormat = "BANNER";
    private DisplayView displayView;
    /**
     * Filled by setImpExtraParams and serialised into the impression ORTB config on each loadAd;
     * it is never cleared, so entries apply to every later load.
     */
    private HashMap<String, Object> impExtraParams = new HashMap<>();
    /**
     * Reset by loadAd and set by showAd, so one response is rendered at most once.
     */
    private Boolean isAdShown = false;
    private final ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
    private AdListener adListener;
    private AdRequestListener adRequestListener;
    /**
     * Written by the fetch callbacks and read by canShow, showAd and the win/loss notifiers.
     */
    BidResponse bidResponse;
    private BidLoader bidLoader;

    private final DisplayViewListener displayViewListener = new DisplayViewListener() {
        @Override
        public void onAdLoaded() {
            if (adListener != null) {
                threadPoolExecutor.execute(() -> adListener.onAdLoaded(new AdInfo(configId, adFormat)));
            }
        }

        @Override
        public void onAdDisplayed() { /* Do nothing */ }

        @Override
        public void onAdImpression() {
            if (adListener != null) {
                if (bidResponse != null) {
                    for(Bid bid : bidResponse.getWinningBids()) {
                        bidResponse.addDisplayedBidId(bid.getGeneratedBidId());
                    }
                }
                final AdInfo adInfo = new AdInfo(configId, adFormat, bidResponse);
                threadPoolExecutor.execute(() -> {
                    adListener.onAdDisplayed(adInfo);
                    adListener.onAdImpression(adInfo);
                });
            }
        }

        @Override
        public void onAdFailed(AdException e) {
            if (adListener != null) {
                threadPoolExecutor.execute(() -> adListener.onAdFailed(new AdInfo(configId, adFormat), e));
            }
            // Remote logging runs whether or not a listener is set.
            RemoteLogger.getInstance().logAdLoadFailed(e, configId, bidResponse);
        }

        @Override
        public void onAdClicked() {
            if (adListener != null) {
                threadPoolExecutor.execute(() -> adListener.onAdClicked(new AdInfo(configId, adFormat)));
            }
        }

        @Override
        public void onAdClosed() {
            if (adListener != null) {
                threadPoolExecutor.execute(() -> adListener.onAdClosed(new AdInfo(configId, adFormat)));
            }
        }
    };

    private BidRequesterListener bidRequesterListener = new BidRequesterListener() {
        @Override
        public void onFetchCompleted(BidResponse response) {
            // Stored synchronously before dispatch, so canShow sees the new response as soon as
            // this callback returns.
            bidResponse = response;
            threadPoolExecutor.execute(() -> {
                if (adRequestListener != null) {
                    final AuctionResult result = AuctionResult.create(configId, response);
                    // A null result means the response held no usable winner, reported as a
                    // request failure.
                    if (result != null) {
                        adRequestListener.onRequestSuccess(result);
                    } else {
                        adRequestListener.onRequestFailed(configId, new ErrorInfo("Winner bid not found"));
                    }
                }
            });
        }

        @Override
        public void onError(AdException exception) {
            // Clearing the response makes canShow false and showAd log "No ad to show".
            bidResponse = null;
            threadPoolExecutor.execute(() -> {
                if (adRequestListener != null) {
                    adRequestListener.onRequestFailed(configId, new ErrorInfo(exception.getMessage()));
                }
            });
        }
    };

    /**
     * Inflation path: attributes are read before init because initAdConfiguration copies configId
     * into adUnitConfig.
     */
    public KnxBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reflectAttrs(attrs);
        init();
    }

    public KnxBannerView(Context context, String configId, int width, int height) {
        super(context);

        this.configId = configId;
        adUnitConfig.addSize(new AdSize(width, height));
        // Heights of 200 or more count as MREC: 300x250 gives "MREC", 320x50 gives "BANNER".
        adFormat = height >= 200 ? "MREC" : "BANNER";

        init();
    }

    private void reflectAttrs(AttributeSet attrs) {
        if (attrs == null) {
            LogUtil.debug(TAG, "reflectAttrs. No attributes provided.");
            return;
        }

        TypedArray styledAttrs = getContext().getTheme().obtainStyledAttributes(attrs, org.prebid.mobile.core.R.styleable.BannerView, 0, 0);
        try {
            configId = styledAttrs.getString(org.prebid.mobile.core.R.styleable.BannerView_configId);
            int width = styledAttrs.getInt(org.prebid.mobile.core.R.styleable.BannerView_adWidth, -1);
            int height = styledAttrs.getInt(org.prebid.mobile.core.R.styleable.BannerView_adHeight, -1);
            // Width and height default to -1, so a size is added only when both attributes are
            // present.
            if (width >= 0 && height >= 0) {
                adUnitConfig.addSize(new AdSize(width, height));
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading throws.
            styledAttrs.recycle();
        }
    }

    private void init() {
        initPrebidRenderingSdk();
        // The config id and format are set on adUnitConfig before the BidLoader is built around
        // that same object.
        initAdConfiguration();
        initBidLoader();

        screenStateReceiver.register(getContext());
    }

    private void initPrebidRenderingSdk() {
        PrebidMobile.initializeSdk(getContext(), null);
    }

    private void initAdConfiguration() {
        adUnitConfig.setConfigId(configId);
        adUnitConfig.setAdFormat(AdFormat.BANNER);
    }

    private void initBidLoader() {
        bidLoader = new BidLoader(adUnitConfig, bidRequesterListener);
    }

    /**
     * Releases the loader, the rendered view, the plugin listener keyed by the config fingerprint,
     * and the screen receiver registered in init.
     */
    public void destroy() {
        if (bidLoader != null) {
            bidLoader.destroy();
        }
        if (displayView != null) {
            displayView.destroy();
        }
        bidRequesterListener = null;
        PrebidMobilePluginRegister.getInstance().unregisterEventListener(adUnitConfig.getFingerprint());
        screenStateReceiver.unregister();
    }

    public void loadAd() {
        if (bidLoader == null) {
            LogUtil.error(TAG, "loadAd: Failed. BidLoader is not initialized.");
            return;
        }

        // Params are written only when present; an empty map leaves any earlier ORTB config in
        // place.
        if (!impExtraParams.isEmpty()) {
            JSONObject extJsonObject = new JSONObject(impExtraParams);
            adUnitConfig.setImpOrtbConfig(extJsonObject.toString());
        }
        bidLoader.load();

        // Reset after load is started so the response that arrives next can be shown.
        isAdShown = false;
    }

    public boolean canShow() {
        // Showable only with a response that is unshown, not marked as loss, and whose winning bid
        // has non-empty markup.
        if (bidResponse == null || isAdShown || bidResponse.isLoss()) {
            return false;
        }
        Bid winningBid = bidResponse.getWinningBid();
        return winningBid != null && !TextUtils.isEmpty(winningBid.getAdm());
    }

    public void showAd() {
        // The branches explain the refusal. Only the loss case calls adListener, and it does so
        // directly on the calling thread. Any other refusal, including a missing winning bid or
        // empty markup, falls into the last branch.
        if (!canShow()) {
            if (bidResponse == null) {
                LogUtil.error(TAG, "showAd: Failed. No ad to show");
            } else if (bidResponse.isLoss()) {
                String msg = "showAd: Cannot show ad. Bid is already marked as loss.";
                LogUtil.warning(TAG, msg);
                if (adListener != null) {
                    adListener.onAdFailed(new AdInfo(configId, adFormat), new AdException(AdException.INTERNAL_ERROR, msg));
                }
            } else {
                LogUtil.warning(TAG, "showAd: Skipped. Ad already shown");
            }
            return;
        }

        // A win is reported on every successful show, before rendering.
        notifyDemandWin(-1);
        // indexOfChild returns -1 for a null view, so this removes and destroys only a previous
        // DisplayView that is still attached.
        if (indexOfChild(displayView) != -1) {
            displayView.destroy();
            removeView(displayView);
            displayView = null;
        }

        displayView = new DisplayView(getContext(), displayViewListener,
                null, adUnitConfig, bidResponse);
        // With the Prebid renderer the child is sized to the winning bid's dimensions in dips; any
        // other renderer fills the frame.
        if (PrebidMobilePluginRegister.PREBID_MOBILE_RENDERER_NAME.equals(bidResponse.getPreferredPluginRendererName())) {
            Pair<Integer, Integer> dimensions = bidResponse.getWinningBidWidthHeightPairDips(getContext());
            addView(displayView, dimensions.first, dimensions.second);
        } else {
            addView(displayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        isAdShown = true;
    }

    public void setImpExtraParams(String key, Object value) {
        impExtraParams.put(key, value);
    }

    public void addAdditionalSizes(AdSize... sizes) {
        adUnitConfig.addSizes(sizes);
    }

    /**
     * The loss notification is sent only when markAsLoss returns true.
     */
    public void notifyDemandLoss(double price) {
        if (bidResponse == null) {
            LogUtil.debug(TAG, "notifyDemandLoss: No bid response available");
        } else if (bidResponse.markAsLoss()) {
            LossNotifier.notifyDemandLoss(bidResponse, price);
        }
    }

    /**
     * Unlike the loss path there is no gate, so each call sends a win notification.
     */
    public void notifyDemandWin(double price) {
        if (bidResponse == null) {
            LogUtil.debug(TAG, "notifyDemandWin: No bid response available");
        } else {
            WinNotifier.notifyDemandWin(bidResponse, price);
        }
    }

    /**
     * Includes the primary size added from the constructor or XML attributes, not only sizes added
     * later.
     */
    public Set<AdSize> getAdditionalSizes() {
        return adUnitConfig.getSizes();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Registered under the config fingerprint, the same key destroy uses to unregister.
     */
    public void setPluginEventListener(PluginEventListener listener) {
        PrebidMobilePluginRegister.getInstance().registerEventListener(
                listener, adUnitConfig.getFingerprint());
    }

    public void setAdRequestListener(AdRequestListener listener) {
        adRequestListener = listener;
    }
}
