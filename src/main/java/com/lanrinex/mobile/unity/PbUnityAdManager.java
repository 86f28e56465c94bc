package com.lanrinex.mobile.unity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrinex.mobile.KnxBannerView;
import com.lanrinex.mobile.KnxInterstitialManager;
import com.lanrinex.mobile.KnxRewardedAdManager;
import com.lanrinex.mobile.data.AdInfo;
import com.lanrinex.mobile.data.AuctionResult;
import com.lanrinex.mobile.data.ErrorInfo;
import com.lanrinex.mobile.listeners.AdListener;
import com.lanrinex.mobile.listeners.AdRequestListener;
import com.lanrinex.mobile.listeners.RewardedAdListener;
import com.lanrinex.mobile.unity.utils.JsonUtils;
import com.lanrinex.mobile.unity.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.rendering.interstitial.rewarded.Reward;

/**
 * Manager responsible for interacting with ASX Unity SDK
 */
public class PbUnityAdManager implements AdRequestListener, AdListener, RewardedAdListener {

    private static final String TAG = "ASXUnityAdManager";

    /**
     * Three worker threads serve all events. Two tasks submitted in sequence can therefore run at
     * the same time and reach Unity in either order.
     */
    private static final ScheduledThreadPoolExecutor threadPoolExecutor = new ScheduledThreadPoolExecutor(3, new SdkThreadFactory());

    /**
     * Static, so one callback serves every manager instance and the static forwardUnityEvent. It
     * must be set before the first event, because forwardUnityEvent calls it without a null check.
     */
    private static BackgroundCallback backgroundCallback;

    // we should have max 2 simultaneous banner: 1 regular banner and a 1 mrec
    private final Map<String, KnxBannerView> adViews = new HashMap<>( 2 );
    /**
     * These are plain HashMaps and are only touched inside runSafelyOnUiThread, runOnUiThread or
     * layout-listener blocks. retrieveAdView adds a key to all four, and destroyBannerAd removes
     * it from all four.
     */
    private final Map<String, PbUnityAdFormat> adViewFormats = new HashMap<>( 2 );
    private final Map<String, String> adViewPositions = new HashMap<>( 2 );
    private final Map<String, Point> adViewOffsets = new HashMap<>( 2 );

    /**
     * ConcurrentHashMap because isInterstitialReady and isRewardedAdReady read these maps on the
     * caller's thread, while the other methods write inside runSafelyOnUiThread blocks.
     */
    private final AdUnitConcurrentHashMap<KnxInterstitialManager> interstitialAds = new AdUnitConcurrentHashMap<>();
    private final AdUnitConcurrentHashMap<KnxRewardedAdManager> rewardedAds = new AdUnitConcurrentHashMap<>();

    private KnxBannerView bannerView;
    private View safeAreaBackground;
    private Integer publisherBannerBackgroundColor;

    /**
     * Volatile because it is written inside a runSafelyOnUiThread block and read by the deprecated
     * methods on the caller's thread. It holds only the most recent createInterstitial id and is
     * null before the first call.
     */
    private volatile String interstitialAdUnitId;

    /**
     * Volatile for the same reason as interstitialAdUnitId. It holds only the most recent
     * createRewardedAd id and is null before the first call.
     */
    private volatile String rewardedAdUnitId;

    public interface BackgroundCallback {
        void onEvent(String jsonData);
    }
    public PbUnityAdManager() {
        // All view work is posted to the main looper, so safeAreaBackground stays null until this
        // task has run. Methods that touch it must not run earlier.
        new Handler( Looper.getMainLooper() ).post( () -> {
            safeAreaBackground = new View( Utils.getCurrentActivity() );
            safeAreaBackground.setBackgroundColor( Color.TRANSPARENT );
            safeAreaBackground.setVisibility( View.GONE );
            // prevent safe area background to receive clicks -> pass to the layer below
            safeAreaBackground.setClickable( false );

            FrameLayout backgroundLayout = new FrameLayout( Utils.getCurrentActivity() );
            // Starts at zero size. positionAdView gives it width and height only for top_center
            // and bottom_center, and only when a publisher colour is set.
            backgroundLayout.addView( safeAreaBackground, new FrameLayout.LayoutParams( 0, 0 ) );
            Utils.getCurrentActivity().addContentView( backgroundLayout, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

            ViewParent backgroundLayoutParent = backgroundLayout.getParent();
            if ( backgroundLayoutParent instanceof View ) {
                ((View) backgroundLayoutParent).addOnLayoutChangeListener( (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    Log.d( TAG, "addOnLayoutChangeListener" );
                    if ( bannerView != null ) {
                        ViewParent parent = bannerView.getParent();
                        if ( parent instanceof View ) {
                            ((View) parent).bringToFront();
                        }
                    }
                    for ( KnxBannerView adView : adViews.values() ) {
                        if ( adView == null ) {
                            continue;
                        }
                        ViewParent parent = adView.getParent();
                        if ( parent instanceof View ) {
                            ((View) parent).bringToFront();
                        }
                    }
                } );
            }

            // detect layout changes at root view and reposition the ad views
            Utils.getCurrentActivity().getWindow().getDecorView().getRootView().addOnLayoutChangeListener( (view, newLeft, newTop, newRight, newBottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // Layout listeners fire on every layout pass, including passes requested by the
                // setLayoutParams call inside positionAdViewV2. Only a real change of root bounds,
                // such as rotation or a window resize, leads to repositioning.
                if (newLeft == oldLeft && newRight == oldRight && newBottom == oldBottom && newTop == oldTop) {
                    return;
                }
                Log.d( TAG, "getRootView OnLayoutChangeListener" );

                // Only ad views created through createAdViewV2 are repositioned here; the single
                // bannerView of the older API is placed once, in createAdView. The four adView*
                // maps must share keys, because position and offset are read by key and a missing
                // position would fail at position.contains.
                for ( Map.Entry<String, PbUnityAdFormat> entry : adViewFormats.entrySet() ) {
                    String adUnitId = entry.getKey();
                    positionAdViewV2( adUnitId, entry.getValue(), adViewPositions.get( adUnitId ), adViewOffsets.get( adUnitId  ) );
                }
            } );
        } );
    }

    /**
     * Set the background callback to the ASXUnityAdManager.
     * The callback would be in the ASXUnityAds to reflect the information back to client side.
     *
     * @param callback
     */
    public static void setBackgroundCallback(BackgroundCallback callback) {
        backgroundCallback = callback;
    }

    /**
     * Set the publisher banner ad background color.
     *
     * @param hexColor The publisher banner ad background color.
     */
    public void setBannerBackgroundColor(final String hexColor) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            if ( bannerView == null ) {
                Log.e( TAG, "banner does not exist" );
                return;
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The
            // colour is stored only when a banner exists, so a call before createAdView drops it.
            // The strip's size and gravity are set in positionAdView, which reads
            // publisherBannerBackgroundColor.
            int intColor = Color.parseColor( hexColor );
            PbUnityAdManager.this.publisherBannerBackgroundColor = intColor;
            safeAreaBackground.setBackgroundColor( intColor );
            bannerView.setBackgroundColor( intColor );
        });
    }


    // <editor-fold desc="Ad manager (KEEP THE PUBLIC METHODS IN THIS SECTION CONSISTENCE BETWEEN SDKs)">
    // ---------------------------------------------------------------------------------------------

    /**
     * Initialize ASX SDK with completion handler
     *
     * @param listener listener for sdk initialization completion event
     */
    public void initializeSdkWithCompletionHandler(final Listener listener) {
        // Debug logging is turned on for the whole Prebid SDK on every call.
        PrebidMobile.setLogLevel( PrebidMobile.LogLevel.DEBUG );

        PrebidMobile.initializeSdk( Utils.getCurrentActivity(), PrebidMobile.getCustomServerUrlOrDefault(), status -> {
            Log.d( TAG, "ASX SDK initialized with status: " + status );

            // listener must be non-null. It is called before the Unity event is queued, on
            // whichever thread PrebidMobile uses for this callback.
            listener.onSdkInitializationComplete();

            // report sdk initialization status back to ASX Unity
            threadPoolExecutor.execute( () -> {
                JSONObject unityData = new JSONObject();
                JsonUtils.putOpt( unityData, "name", "OnSdkInitializedEvent" );
                // Any status other than SUCCEEDED is reported as false.
                JsonUtils.putOpt( unityData, "isSuccessfullyInitialized", status == InitializationStatus.SUCCEEDED );

                forwardUnityEvent( unityData );
            } );
        } );
    }

    /**
     * Create top-left banner ad with offset
     *
     * @param adUnitName Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     * @param size       This property indicates the ad size to load.
     * @param marginX    This property represents the amount of padding you want to apply over your x-axis
     * @param marginY    This property represents the amount of padding you want to apply over your y-axis
     */
    public void createBanner(String adUnitName, int size, float marginX, float marginY) {
        PbUnityAdFormat adFormat = getAdFormatFromLabel( size );

        // convert Dp's to Pixels
        Point offset = getOffsetPixels( marginX, marginY, Utils.getCurrentActivity() );

        createAdView( adUnitName, adFormat, "top_left", offset );
    }

    /**
     * Create banner ad with a predefined position
     *
     * @param adUnitName Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     * @param size       This property indicates the ad size to load.
     * @param position   This property represents the predefined position of Ad
     */
    public void createBanner(String adUnitName, int size, String position) {
        PbUnityAdFormat adFormat = getAdFormatFromLabel( size );

        int xOffset = 0;
        // Centred positions are turned into a left-anchored position plus a horizontal offset in
        // dp. Example: a 411 dp wide screen and a 320 dp wide format give (411 - 320) / 2 = 45 dp,
        // which is converted to pixels below.
        if ( position.contains( "center" ) ) { // "bottom_center", "top_center"
            int screenWidth = getScreenWidth( Utils.getCurrentActivity() );

            // convert Pixels to Dp's
            int screenWidthDp = Utils.pxToDp( Utils.getCurrentActivity(), screenWidth );

            // If the screen width reads as 0, for example with no activity, the position keeps its
            // "center" form and the offset stays 0.
            if ( screenWidthDp != 0 ) {
                xOffset = (screenWidthDp - adFormat.getSize().getWidth()) / 2;

                // "top_center" becomes "top_left". Any other position containing "center",
                // "centered" included, becomes "bottom_left".
                position = position.contains( "top" ) ? "top_left" : "bottom_left";
            }
            // A format wider than the screen gives a negative offset. It is clamped to 0 so the
            // banner starts at the left edge.
            xOffset = Math.max( xOffset, 0 );
        }

        // convert Dp's to Pixels
        Point offset = getOffsetPixels( xOffset, 0, Utils.getCurrentActivity() );

        createAdView( adUnitName, adFormat, position, offset );
    }

    /**
     * Create banner ad over a custom size and given a predefined position
     *
     * @param adUnitName Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     * @param adFormat   Determines the ad format for the banner. It is recommended to provide size so the banner can scale to different size ad slots.
     * @param position   This property represents the predefined position of Ad
     * @param offset     This property represents the position offset of Ad
     */
    public void createAdView(String adUnitName, PbUnityAdFormat adFormat, String position, Point offset) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            if ( bannerView == null ) {
                // Only one bannerView exists for this API. Later calls with another ad unit or
                // format reuse the first view unchanged.
                bannerView = new KnxBannerView( Utils.getCurrentActivity(), adUnitName, adFormat.getSize().getWidth(), adFormat.getSize().getHeight() );
                bannerView.setAdRequestListener( this );

                bannerView.setAdListener( this );
            }

            // Creating always leaves the banner and the strip hidden; showBanner makes them
            // visible.
            safeAreaBackground.setVisibility( View.GONE );
            bannerView.setVisibility( View.GONE );

            // Layout and positioning happen only on first attach. A second createAdView call only
            // hides the banner and keeps its old position.
            if ( bannerView.getParent() == null ) {
                Activity currentActivity = Utils.getCurrentActivity();
                RelativeLayout adLayout = new RelativeLayout( currentActivity );
                currentActivity.addContentView( adLayout, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
                adLayout.addView( bannerView );

                positionAdView( adFormat, adUnitName, position, offset );
            }
        });
    }

    /**
     * Load banner ad
     */
    public void loadBanner() {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            if ( bannerView == null ) {
                Log.e( TAG, "load ad failed, banner does not exist" );
                return;
            }
            bannerView.loadAd();
        });
    }

    /**
     * Show banner ad
     */
    public void showBanner() {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            if ( bannerView == null ) {
                Log.e( TAG, "show ad failed, banner does not exist" );
                return;
            }

            // show banner ad
            safeAreaBackground.setVisibility( View.VISIBLE );
            bannerView.setVisibility( View.VISIBLE );
            bannerView.showAd();
        });
    }

    /**
     * Hide banner ad
     */
    public void hideBanner() {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            if ( bannerView == null ) {
                return;
            }

            // hide banner ad
            safeAreaBackground.setVisibility( View.GONE );
            bannerView.setVisibility( View.GONE );
        } );
    }

    /**
     * Destroy banner ad
     */
    public void destroyBanner() {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            if ( bannerView == null ) {
                Log.e( TAG, "destroy ad failed, banner does not exist" );
                return;
            }

            ViewParent bannerViewParent = bannerView.getParent();
            if ( bannerViewParent instanceof ViewGroup ) {
                ((ViewGroup) bannerViewParent).removeView( bannerView );
            }
            safeAreaBackground.setVisibility( View.GONE );

            bannerView.setAdRequestListener( null );
            bannerView.setAdListener( null );
            bannerView.destroy();
            // Cleared so that a later createAdView builds a new view. Calls made in between log
            // "banner does not exist".
            bannerView = null;
        } );
    }

    /**
     * Set impression extra parameter
     */
    public void setBannerImpExtraParameter(String key, Object value) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            if ( bannerView == null ) {
                Log.e( TAG, "set impression extra parameter failed, banner does not exist" );
                return;
            }

            bannerView.setImpExtraParams( key, value );
        } );
    }

    /**
     * Create an ad view at the position specified by {@code position} and of format {@code adFormat}.
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     * @param adFormat The ad format for the ad view. It is recommended to provide size so the banner can scale to different size ad slots.
     * @param position Determines the position of the ad view.
     * @param offset This property represents the position offset of Ad.
     */
    public void createAdViewV2(String adUnitId, PbUnityAdFormat adFormat, String position, Point offset) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            Log.d( TAG, "Creating " + adFormat.getLabel() + " with ad unit id \"" + adUnitId + "\" and position: \"" + position + "\"" );
            // A repeat call returns the existing view with its stored position, offset and format.
            // Because it already has a parent, it is only hidden, not moved.
            if ( adViews.get( adUnitId ) != null ) {
                Log.w( TAG, "Trying to create a " + adFormat.getLabel() + " that was already created. This will cause the current ad to be hidden." );
            }

            // Non-null position and offset let retrieveAdView create and register the view; the
            // two-argument overload never creates one.
            KnxBannerView adView = retrieveAdView( adUnitId, adFormat, position, offset );

            if ( adView == null ) {
                Log.e( TAG, adFormat.getLabel() + " does not exist" );
                return;
            }

            adView.setVisibility( View.GONE );

            if ( adView.getParent() == null ) {
                Activity currentActivity = Utils.getCurrentActivity();
                RelativeLayout adLayout = new RelativeLayout( currentActivity );
                currentActivity.addContentView( adLayout, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
                adLayout.addView( adView );

                positionAdViewV2( adUnitId, adFormat, position, offset );
            }
        } );
    }

    /**
     * Create ad view at the top-left position with the given offset
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     * @param adFormat The ad format for the ad view. It is recommended to provide size so the banner can scale to different size ad slots.
     * @param offsetX The x-axis offset of Ad in dp.
     * @param offsetY The y-axis offset of Ad in dp.
     */
    public void createBannerAd(String adUnitId, PbUnityAdFormat adFormat, float offsetX, float offsetY) {
        // load "top_left" banner by default when position is not given
        createAdViewV2( adUnitId, adFormat, "top_left", getOffsetPixels( offsetX, offsetY, Utils.getCurrentActivity() ) );
    }

    /**
     * Create ad view at the position specified by {@code position}
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     * @param adFormat The ad format for the ad view. It is recommended to provide size so the banner can scale to different size ad slots.
     * @param position Determines the position of the ad view.
     */
    public void createBannerAd(String adUnitId, PbUnityAdFormat adFormat, String position) {
        // A non-null offset is required, because with null retrieveAdView would not create the
        // view.
        createAdViewV2( adUnitId, adFormat, position, new Point( 0, 0 ) );
    }

    /**
     * Load ad for a given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void loadBannerAd(String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            // For an unknown id the BANNER default only supplies a format. retrieveAdView with no
            // position returns null, so nothing is created here.
            KnxBannerView adView = retrieveAdView( adUnitId, getAdViewAdFormat( adUnitId ) );
            if ( adView == null ) {
                String errorMessage = "load ad failed, ad view does not exist for ad unit id: " + adUnitId;
                forwardUnityErrorEvent( "OnRequestFailedEvent", adUnitId, errorMessage );
                return;
            }

            adView.loadAd();
        } );
    }

    /**
     * Show ad for a given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void showBannerAd(String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            PbUnityAdFormat adFormat = getAdViewAdFormat( adUnitId );
            KnxBannerView adView = retrieveAdView( adUnitId, adFormat );
            if ( adView == null ) {
                // Unknown ids default to the BANNER format and so report the banner event name.
                String eventName = adFormat == PbUnityAdFormat.MREC ? "OnMRECAdLoadFailedEvent" : "OnBannerAdLoadFailedEvent";
                String errorMessage = "show ad failed, ad view does not exist for ad unit id: " + adUnitId;
                forwardUnityErrorEvent( eventName, adUnitId, errorMessage );
                return;
            }

            // show banner ad
            adView.setVisibility( View.VISIBLE );
            adView.showAd();
        });
    }

    /**
     * Hide ad for a given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void hideBannerAd(String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxBannerView adView = retrieveAdView( adUnitId, getAdViewAdFormat( adUnitId ) );
            if ( adView == null ) {
                return;
            }

            // hide banner ad
            adView.setVisibility( View.GONE );
        } );
    }

    /**
     * Destroy ad for a given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void destroyBannerAd(String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxBannerView adView = retrieveAdView( adUnitId, getAdViewAdFormat( adUnitId ) );
            if ( adView == null ) {
                Log.e( TAG, "destroy ad failed, ad view does not exist for ad unit id: " + adUnitId );
                return;
            }

            ViewParent bannerViewParent = adView.getParent();
            if ( bannerViewParent instanceof ViewGroup ) {
                ((ViewGroup) bannerViewParent).removeView( adView );
            }

            adView.setAdRequestListener( null );
            adView.setAdListener( null );
            adView.destroy();

            // All four maps lose the key together, so the root layout listener never finds a
            // format without its position.
            adViews.remove( adUnitId );
            adViewFormats.remove( adUnitId );
            adViewOffsets.remove( adUnitId );
            adViewPositions.remove( adUnitId );
        } );
    }

    /**
     * Set impression extra parameter
     */
    public void setBannerAdImpExtraParameter(String adUnitId, String key, Object value) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxBannerView adView = retrieveAdView( adUnitId, getAdViewAdFormat( adUnitId ) );
            if ( adView == null ) {
                Log.e( TAG, "set impression extra parameter failed, ad view does not exist for ad unit id: " + adUnitId );
                return;
            }

            adView.setImpExtraParams( key, value );
        } );
    }

    /**
     * Notify demand loss for a given {@code adUnitId}
     */
    public void notifyDemandLossBannerAd(String adUnitId, double otherPrice) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxBannerView adView = retrieveAdView( adUnitId, getAdViewAdFormat( adUnitId ) );
            if ( adView == null ) {
                Log.e( TAG, "on demand loss failed, ad view does not exist for ad unit id: " + adUnitId );
                return;
            }

            adView.notifyDemandLoss( otherPrice );
        } );
    }

    /**
     * Notify demand win for a given {@code adUnitId}
     */
    public void notifyDemandWinBannerAd(String adUnitId, double ownPrice) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxBannerView adView = retrieveAdView( adUnitId, getAdViewAdFormat( adUnitId ) );
            if ( adView == null ) {
                Log.e( TAG, "on demand win failed, ad view does not exist for ad unit id: " + adUnitId );
                return;
            }

            adView.notifyDemandWin( ownPrice );
        } );
    }

    // endregion Ad manager

    // region Utils

    private PbUnityAdFormat getAdFormatFromLabel(int label) {
        PbUnityAdFormat adFormat;
        switch ( label ) {
            case 1:
                adFormat = PbUnityAdFormat.MREC;
                break;

            case 2:
                adFormat = PbUnityAdFormat.LEADER;
                break;

            case 0:
            default:
                adFormat = PbUnityAdFormat.BANNER;
                break;
        }
        return adFormat;
    }

    /**
     * Places the single bannerView inside its RelativeLayout from the format, the position name
     * and an offset in pixels, and sizes the safe-area strip. bannerView must already be attached.
     */
    private void positionAdView(PbUnityAdFormat adFormat, String adUnitName, String position, Point offset) {
        Utils.getCurrentActivity().runOnUiThread( () -> {
            if ( bannerView == null ) {
                Log.e( TAG, "" );
                return;
            }

            // This cast holds because createAdView always attaches the view to a RelativeLayout.
            // Any other parent makes it throw.
            RelativeLayout adLayout = (RelativeLayout) bannerView.getParent();
            if ( adLayout == null ) {
                Log.e( TAG, adUnitName + "'s parent does not exist" );
                return;
            }

            Rect screenBounds = new Rect();
            // The visible frame excludes the system bars, so the sizes below describe the visible
            // window area, not the physical display.
            adLayout.getWindowVisibleDisplayFrame( screenBounds );

            // content bounds within safe area
            Insets insets = getSafeInsets();

            // width in dp
            int adViewWidthDp = adFormat.getSize().getWidth();
            if ( "top_center".equalsIgnoreCase( position ) || "bottom_center".equalsIgnoreCase( position ) ) {
                // For top_center and bottom_center the width becomes the whole visible width.
                // Non-MREC formats use MATCH_PARENT anyway, so this only changes the MREC width.
                adViewWidthDp = Utils.pxToDp( Utils.getCurrentActivity(), screenBounds.width() );
            }
            int adViewHeightDp = adFormat.getSize().getHeight();

            int adViewWidthPx = Utils.dpToPx( Utils.getCurrentActivity(), adViewWidthDp ); // width in pixel
            int adViewHeightPx = Utils.dpToPx( Utils.getCurrentActivity(), adViewHeightDp); // height in pixel

            Log.d( TAG, "positionAdView: widthPx= " + adViewWidthPx + ", heightPx= " + adViewHeightPx );
            RelativeLayout.LayoutParams adViewLayoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
            adViewLayoutParams.height = adViewHeightPx; // set explicit height
            bannerView.setLayoutParams( adViewLayoutParams );

            // reset rotation and translation X
            bannerView.setRotation( 0 );
            bannerView.setTranslationX( 0 );

            adViewLayoutParams.setMargins( 0, 0, 0, 0 );

            // Cutout insets keep the ad out of the unsafe area. The caller's offset is added only
            // to the left and top margins.
            int marginLeft = insets.left + offset.x;
            int marginTop = insets.top + offset.y;
            int marginRight = insets.right;
            int marginBottom = insets.bottom;

            // set position
            int gravity;
            // Only "centered" is matched without regard to case. The other checks use contains and
            // need lowercase names.
            if ( "centered".equalsIgnoreCase( position ) ) {
                if ( PbUnityAdFormat.MREC != adFormat ) {
                    adViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                } else {
                    adViewLayoutParams.width = adViewWidthPx; // set explicit width
                }
                gravity = Gravity.CENTER;
            } else {
                gravity = 0;
                // When a position contains both "top" and "bottom", top wins. With neither, no
                // vertical gravity is set.
                gravity |= position.contains( "top" ) ? Gravity.TOP : position.contains( "bottom" ) ? Gravity.BOTTOM : 0;
                if ( position.contains( "center" ) ) { // "bottom_center", "top_center"
                    gravity |= Gravity.CENTER_HORIZONTAL;

                    if ( PbUnityAdFormat.MREC != adFormat ) {
                        adViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    } else {
                        adViewLayoutParams.width = adViewWidthPx; // set explicit width
                    }

                    boolean isLeft = position.contains( "left" );
                    boolean isRight = position.contains( "right" );
                    // Reached for positions holding "center" plus "left" or "right". An MREC keeps
                    // its orientation and is pinned to that side; other formats are turned 90
                    // degrees.
                    if ( isLeft || isRight ) {
                        gravity |= Gravity.CENTER;

                        if ( PbUnityAdFormat.MREC == adFormat ) {
                            gravity |= position.contains( "left" ) ? Gravity.LEFT : Gravity.RIGHT;
                        } else { // left/right CENTER rotating 90deg for non-MREC formats
                            int bannerWidth = screenBounds.width() - insets.left - insets.right;
                            int remainingHeight = screenBounds.height() - insets.top - insets.bottom; // remaining height after rotation
                            boolean isHorizontalContent = remainingHeight > bannerWidth;

                            int biggerEdge = Math.max( bannerWidth, remainingHeight );
                            int smallerEdge = Math.min( bannerWidth, remainingHeight );
                            // Signed half of the gap between usable width and usable height, added
                            // to both side margins so the box matches the length the banner will
                            // have once turned 90 degrees. Example: usable width 1080 px and
                            // height 2000 px give isHorizontalContent true and (-1) * 920 / 2 =
                            // -460, so each side margin drops by 460 and a MATCH_PARENT width
                            // grows from 1080 to 2000 px. Integer division truncates, so an odd
                            // gap loses one pixel overall.
                            int edgeDifference = (isHorizontalContent ? -1 : 1) * (biggerEdge - smallerEdge ) / 2;

                            marginLeft += edgeDifference;
                            marginRight += edgeDifference;

                            // required translation of adView to be rotated properly
                            int value = (bannerWidth / 2) - (adViewHeightPx / 2);
                            int translation = isLeft ? -value : value;
                            bannerView.setTranslationX( translation );
                            bannerView.setRotation( 90 );
                        }

                        adLayout.setBackgroundColor( Color.TRANSPARENT ); // remove background from banner view
                    }
                } else {
                    adViewLayoutParams.width = adViewWidthPx; // set explicit width

                    if ( position.contains( "left" ) ) { // "bottom_left", "top_left"
                        gravity |= Gravity.LEFT;
                    }
                    else if ( position.contains( "right" ) ) {
                        gravity |= Gravity.RIGHT;
                    }
                }
            }

            // show the background view
            if ( PbUnityAdFormat.BANNER == adFormat || PbUnityAdFormat.LEADER == adFormat ) {
                if ( publisherBannerBackgroundColor != null ) {
                    FrameLayout.LayoutParams backgroundViewLayoutParams = (FrameLayout.LayoutParams) safeAreaBackground.getLayoutParams();

                    int backgroundViewGravity;

                    // Exact, case-sensitive match, unlike the equalsIgnoreCase check used for the
                    // width above.
                    if ( "top_center".equals( position ) ) {
                        // The strip fills the top cutout inset with the publisher colour. The
                        // banner's side margins drop the side insets so it spans edge to edge
                        // beneath the strip.
                        backgroundViewLayoutParams.height = insets.top;
                        backgroundViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        // The strip follows the banner's visibility, so it stays hidden until
                        // showBanner.
                        safeAreaBackground.setVisibility( bannerView.getVisibility() );
                        backgroundViewGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                        marginLeft -= insets.left;
                        marginRight -= insets.right;
                    } else if ( "bottom_center".equals( position ) ) {
                        backgroundViewLayoutParams.height = insets.bottom;
                        backgroundViewLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        safeAreaBackground.setVisibility( bannerView.getVisibility() );
                        backgroundViewGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                        marginLeft -= insets.left;
                        marginRight -= insets.right;
                    } else {
                        safeAreaBackground.setVisibility( View.GONE );
                        backgroundViewGravity = Gravity.CENTER_HORIZONTAL;
                    }

                    backgroundViewLayoutParams.gravity = backgroundViewGravity;
                    safeAreaBackground.requestLayout();
                } else {
                    safeAreaBackground.setVisibility( View.GONE );
                }
            }

            // These margins go on the same params object that was already applied. The layout pass
            // requested by the earlier setLayoutParams call picks them up.
            adViewLayoutParams.setMargins( marginLeft, marginTop, marginRight, marginBottom );
            adLayout.setGravity( gravity );
        } );
    }

    /**
     * Same placement as positionAdView, applied to the ad view of adUnitId and without the
     * safe-area strip. The view must already have a parent.
     */
    private void positionAdViewV2(String adUnitId, PbUnityAdFormat adFormat, String position, Point offset) {
        Utils.getCurrentActivity().runOnUiThread( () -> {
            KnxBannerView adView = retrieveAdView( adUnitId, adFormat );
            if ( adView == null ) {
                Log.e( TAG, "positionAdViewV2 failed, ad view does not exist for ad unit id: " + adUnitId );
                return;
            }

            RelativeLayout adLayout = (RelativeLayout) adView.getParent();
            if ( adLayout == null ) {
                Log.e( TAG, adUnitId + "'s parent does not exist" );
                return;
            }

            Rect screenBounds = new Rect();
            adLayout.getWindowVisibleDisplayFrame( screenBounds );

            // content bounds within safe area
            Insets insets = getSafeInsets();

            // width in dp
            int adViewWidthDp = adFormat.getSize().getWidth();
            int adViewHeightDp = adFormat.getSize().getHeight();

            Log.d( TAG, "positionAdViewV2: adViewWidthDp= " + adViewWidthDp + ", adViewHeightDp= " + adViewHeightDp );

            int adViewWidthPx = Utils.dpToPx( Utils.getCurrentActivity(), adViewWidthDp ); // width in pixel
            int adViewHeightPx = Utils.dpToPx( Utils.getCurrentActivity(), adViewHeightDp); // height in pixel

            Log.d( TAG, "positionAdViewV2: widthPx= " + adViewWidthPx + ", heightPx= " + adViewHeightPx );
            RelativeLayout.LayoutParams adViewLayoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            adViewLayoutParams.height = adViewHeightPx; // set explicit height
            // Unlike positionAdView, the width is always the format's explicit width, whatever the
            // position.
            adViewLayoutParams.width = adViewWidthPx;
            adView.setLayoutParams( adViewLayoutParams );

            // reset rotation and translation X
            adView.setRotation( 0 );
            adView.setTranslationX( 0 );

            adViewLayoutParams.setMargins( 0, 0, 0, 0 );

            int marginLeft = insets.left + offset.x;
            int marginTop = insets.top + offset.y;
            int marginRight = insets.right;
            int marginBottom = insets.bottom;

            // set position
            int gravity;
            // "centered" is matched without regard to case; the other names need lowercase.
            if ( "centered".equalsIgnoreCase( position ) ) {
                gravity = Gravity.CENTER;
            } else {
                gravity = 0;
                gravity |= position.contains( "top" ) ? Gravity.TOP : position.contains( "bottom" ) ? Gravity.BOTTOM : 0;

                if ( position.contains( "center" ) ) { // "bottom_center", "top_center"
                    gravity |= Gravity.CENTER_HORIZONTAL;
                    boolean isLeft = position.contains( "left" );
                    boolean isRight = position.contains( "right" );
                    if ( isLeft || isRight ) {
                        gravity |= Gravity.CENTER;

                        if ( PbUnityAdFormat.MREC == adFormat ) {
                            gravity |= position.contains( "left" ) ? Gravity.LEFT : Gravity.RIGHT;
                        } else { // left/right CENTER rotating 90deg for non-MREC formats
                            int bannerWidth = screenBounds.width() - insets.left - insets.right;
                            int remainingHeight = screenBounds.height() - insets.top - insets.bottom; // remaining height after rotation
                            boolean isHorizontalContent = remainingHeight > bannerWidth;

                            int biggerEdge = Math.max( bannerWidth, remainingHeight );
                            int smallerEdge = Math.min( bannerWidth, remainingHeight );
                            // Same margin rule as in positionAdView. Here the width was set
                            // explicitly above, so the amount moves the box rather than stretching
                            // it; see the example there.
                            int edgeDifference = (isHorizontalContent ? -1 : 1) * (biggerEdge - smallerEdge ) / 2;

                            marginLeft += edgeDifference;
                            marginRight += edgeDifference;

                            // required translation of adView to be rotated properly
                            int value = (bannerWidth / 2) - (adViewHeightPx / 2);
                            int translation = isLeft ? -value : value;
                            adView.setTranslationX( translation );
                            adView.setRotation( 90 );
                        }

                        adLayout.setBackgroundColor( Color.TRANSPARENT ); // remove background from banner view
                    }
                } else if ( position.contains( "left" ) ) { // "bottom_left", "top_left"
                    gravity |= Gravity.LEFT;
                }
                else if ( position.contains( "right" ) ) {
                    gravity |= Gravity.RIGHT;
                }
            }

            adViewLayoutParams.setMargins( marginLeft, marginTop, marginRight, marginBottom );

            Log.i( TAG, "gravity: " + gravity + ", margins: left=" + marginLeft + ", top=" + marginTop + ", right=" + marginRight + ", bottom=" + marginBottom );
            adLayout.setGravity( gravity );
        } );
    }

    protected Insets getSafeInsets() {
        Insets insets = new Insets();
        // DisplayCutout exists from API 28. On older versions, before the view has window insets,
        // or when there is no cutout, all insets stay 0.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            Window window = Utils.getCurrentActivity().getWindow();
            if ( window != null ) {
                View decorView = window.getDecorView();
                WindowInsets decorViewInsets = decorView.getRootWindowInsets();
                if ( decorViewInsets != null ) {
                    DisplayCutout displayCutout = decorViewInsets.getDisplayCutout();
                    if ( displayCutout != null ) {
                        insets.left = displayCutout.getSafeInsetLeft();
                        insets.top = displayCutout.getSafeInsetTop();
                        insets.right = displayCutout.getSafeInsetRight();
                        insets.bottom = displayCutout.getSafeInsetBottom();
                    }
                }
            }
        }
        return insets;
    }

    private PbUnityAdFormat getAdViewAdFormat(String adUnitId) {
        // create default Banner Ad in case ad view with given {@code adUnitId} is yet to be created.
        return adViewFormats.containsKey( adUnitId ) ? adViewFormats.get( adUnitId ) : PbUnityAdFormat.BANNER;
    }

    private KnxBannerView retrieveAdView(String adUnitId, PbUnityAdFormat adFormat) {
        return retrieveAdView( adUnitId, adFormat, null, null );
    }

    private KnxBannerView retrieveAdView(String adUnitId, PbUnityAdFormat adFormat, String position, Point offset) {
        KnxBannerView adView = adViews.get( adUnitId );
        // Creation needs both a position and an offset. The view, position, offset and format are
        // registered together, so every map holds the key.
        if ( adView == null && position != null && offset != null ) {
            adView = new KnxBannerView( Utils.getCurrentActivity(), adUnitId, adFormat.getSize().getWidth(), adFormat.getSize().getHeight() );
            adView.setAdRequestListener( this );
            adView.setAdListener( this );
            adViews.put( adUnitId, adView );
            adViewPositions.put( adUnitId, position );
            adViewOffsets.put( adUnitId, offset );
            adViewFormats.put( adUnitId, adFormat );
        }
        return adView;
    }

    /**
     * Converts the given offsets in dp to a {@link Point} in pixels.
     */
    private static Point getOffsetPixels(float xOffsetDp, float yOffsetDp, Context context) {
        // Fractions of a dp are dropped before conversion, so 10.7 dp is treated as 10 dp.
        return new Point( Utils.dpToPx( context, (int) xOffsetDp ), Utils.dpToPx( context, (int) yOffsetDp ) );
    }

    private int getScreenWidth(Context context) {
        if ( context == null ) {
            // A result of 0 makes createBanner skip centring.
            return 0;
        }

        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        return org.prebid.mobile.rendering.utils.helpers.Utils.getScreenWidth( wm );
    }

    // endregion Utils

    // region Interstitial
    /**
     * Create interstitial ad
     */
    public void createInterstitial(String adUnitName) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            // for interstitial fetch demand and fetch ad functions in ASX Unity SDK to work
            this.interstitialAdUnitId = adUnitName;

            retrieveInterstitial( adUnitName );
        });
    }

    /**
     * Fetch interstitial demand
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void fetchInterstitialDemand() {
        fetchInterstitialDemand( interstitialAdUnitId );
    }

    /**
     * Fetch interstitial ad
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void fetchInterstitialAd() {
        fetchInterstitialAd( interstitialAdUnitId );
    }

    /**
     * Load interstitial ad
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void loadInterstitial() {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxInterstitialManager interstitialManager = retrieveInterstitial( interstitialAdUnitId );
            // Uses the last created id. If none exists yet, a manager with a null id is created
            // and stored under the normalized key.
            interstitialManager.loadAd();
        } );
    }

    /**
     * Check if interstitial ad is ready
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public boolean isInterstitialReady() {
        return isInterstitialReady(interstitialAdUnitId);
    }

    /**
     * Show interstitial ad
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void showInterstitial() {
        showInterstitial(interstitialAdUnitId);
    }

    /**
     * Set impression extra parameter
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void setInterstitialImpExtraParameter(String key, Object value) {
        setInterstitialImpExtraParameter(interstitialAdUnitId, key, value);
    }

    /**
     * Notify demand loss for the last created interstitial
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void notifyDemandLossInterstitial(double otherPrice) {
        notifyDemandLossInterstitial(interstitialAdUnitId, otherPrice);
    }

    /**
     * Notify demand win for the last created interstitial
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void notifyDemandWinInterstitial(double ownPrice) {
        notifyDemandWinInterstitial(interstitialAdUnitId, ownPrice);
    }

    /**
     * Fetch interstitial demand with given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void fetchInterstitialDemand(String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxInterstitialManager interstitialManager = retrieveInterstitial( adUnitId );

            interstitialManager.fetchDemand();
        } );
    }

    /**
     * Fetch interstitial ad with given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void fetchInterstitialAd(String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxInterstitialManager interstitialManager = retrieveInterstitial( adUnitId );

            interstitialManager.fetchAd();
        } );
    }

    /**
     * Check whether an interstitial ad is ready
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public boolean isInterstitialReady(String adUnitId) {
        // Reads without creating, on the caller's thread. An id that was never created gives
        // false.
        KnxInterstitialManager interstitialAdManager = interstitialAds.get( adUnitId );
        return interstitialAdManager != null && interstitialAdManager.isInterstitialReady();
    }

    /**
     * Show interstitial ad
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void showInterstitial(String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxInterstitialManager interstitialManager = retrieveInterstitial( adUnitId );

            // Showing an ad that is not ready only logs; no failure event reaches Unity.
            if ( !interstitialManager.isInterstitialReady() ) {
                Log.e( TAG, "show ad failed, interstitial ad is not ready" );
                return;
            }

            interstitialManager.showAd();
        } );
    }

    /**
     * Set impression extra parameter
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void setInterstitialImpExtraParameter(String adUnitId, String key, Object value) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxInterstitialManager interstitialManager = retrieveInterstitial( adUnitId );
            interstitialManager.setImpExtraParameter( key, value );
        } );
    }

    /**
     * Notify demand loss for a given {@code adUnitId}
     */
    public void notifyDemandLossInterstitial(String adUnitId, double otherPrice) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxInterstitialManager interstitialManager = retrieveInterstitial( adUnitId );
            interstitialManager.notifyDemandLoss( otherPrice );
        } );
    }

    /**
     * Notify demand win for a given {@code adUnitId}
     */
    public void notifyDemandWinInterstitial(String adUnitId, double ownPrice) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxInterstitialManager interstitialManager = retrieveInterstitial( adUnitId );
            interstitialManager.notifyDemandWin( ownPrice );
        } );
    }

    /**
     * Creates and registers a manager on first use. Any public call with a new id, even a notify
     * or parameter call, therefore creates one.
     */
    private KnxInterstitialManager retrieveInterstitial(String adUnitId) {
        KnxInterstitialManager interstitialManager = interstitialAds.get( adUnitId );

        if ( interstitialManager == null ) {
            Log.d( TAG, "Creating interstitial with ad unit id \"" + adUnitId + "\"" );
            interstitialManager = new KnxInterstitialManager( Utils.getCurrentActivity(), adUnitId );
            interstitialManager.setAdRequestListener( this );
            interstitialManager.setAdListener( this );

            interstitialAds.put( adUnitId, interstitialManager );
        }

        return interstitialManager;
    }

    // endregion Interstitial

    // region Rewarded Ad (rewarded video)

    /**
     * Create rewarded ad
     */
    public void createRewardedAd(String adUnitName) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            // for rewarded ad fetch demand and fetch ad functions in ASX Unity SDK to work
            this.rewardedAdUnitId = adUnitName;

            retrieveRewardedAd( adUnitName );
        });
    }

    /**
     * Fetch rewarded ad demand
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void fetchRewardedDemand() {
        fetchRewardedDemand(rewardedAdUnitId);
    }

    /**
     * Fetch rewarded ad
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void fetchRewardedAd() {
        fetchRewardedAd(rewardedAdUnitId);
    }

    /**
     * Load rewarded ad
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void loadRewardedAd() {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxRewardedAdManager rewardedAdManager = retrieveRewardedAd( rewardedAdUnitId );

            rewardedAdManager.loadAd();
        } );
    }

    /**
     * Check if rewarded ad is ready
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public boolean isRewardedAdReady() {
        return isRewardedAdReady(rewardedAdUnitId);
    }

    /**
     * Show rewarded ad
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void showRewardedAd() {
        showRewardedAd(rewardedAdUnitId);
    }

    /**
     * Set rewarded ad impression extra parameter
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void setRewardedAdImpExtraParameter(String key, Object value) {
        setRewardedAdImpExtraParameter(rewardedAdUnitId, key, value);
    }

    /**
     * Notify demand loss for the last created rewarded ad
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void notifyDemandLossRewardedAd(double otherPrice) {
        notifyDemandLossRewardedAd(rewardedAdUnitId, otherPrice);
    }

    /**
     * Notify demand win for the last created rewarded ad
     * @deprecated In v2, we need to pass ad unit id with this method
     */
    @Deprecated
    public void notifyDemandWinRewardedAd(double ownPrice) {
        notifyDemandWinRewardedAd(rewardedAdUnitId, ownPrice);
    }

    /**
     * Fetch rewarded ad demand with a given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void fetchRewardedDemand(String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxRewardedAdManager rewardedAdManager = retrieveRewardedAd( adUnitId );

            rewardedAdManager.fetchDemand();
        } );
    }

    /**
     * Fetch rewarded ad with a given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void fetchRewardedAd(String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxRewardedAdManager rewardedAdManager = retrieveRewardedAd( adUnitId );

            rewardedAdManager.fetchAd();
        } );
    }

    /**
     * Check if rewarded ad is ready with a given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public boolean isRewardedAdReady(String adUnitId) {
        // Reads without creating, on the caller's thread. An id that was never created gives
        // false.
        KnxRewardedAdManager rewardedAdManager = rewardedAds.get( adUnitId );
        return rewardedAdManager != null && rewardedAdManager.isRewardedAdReady();
    }

    /**
     * Show rewarded ad with a given {@code adUnitId}
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void showRewardedAd( String adUnitId) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxRewardedAdManager rewardedAdManager = retrieveRewardedAd( adUnitId );

            // Showing an ad that is not ready only logs; no failure event reaches Unity.
            if ( !rewardedAdManager.isRewardedAdReady() ) {
                Log.e( TAG, "show ad failed, rewarded ad is not ready" );
                return;
            }

            rewardedAdManager.showAd();
        } );
    }

    /**
     * Set rewarded ad impression extra parameter
     *
     * @param adUnitId Put the ad unit id here. It should be in the format of "PUBLISHER_ACCOUNT_ID/PLACEMENT_GROUP_ID/PLACEMENT_ID".
     */
    public void setRewardedAdImpExtraParameter( String adUnitId, String key, Object value) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxRewardedAdManager rewardedAdManager = retrieveRewardedAd( adUnitId );

            rewardedAdManager.setImpExtraParameter( key, value );
        } );
    }

    /**
     * Notify demand loss for a given {@code adUnitId}
     */
    public void notifyDemandLossRewardedAd(String adUnitId, double otherPrice) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxRewardedAdManager rewardedAdManager = retrieveRewardedAd( adUnitId );

            rewardedAdManager.notifyDemandLoss( otherPrice );
        } );
    }

    /**
     * Notify demand win for a given {@code adUnitId}
     */
    public void notifyDemandWinRewardedAd(String adUnitId, double ownPrice) {
        Utils.runSafelyOnUiThread( Utils.getCurrentActivity(), () -> {
            KnxRewardedAdManager rewardedAdManager = retrieveRewardedAd( adUnitId );
            rewardedAdManager.notifyDemandWin( ownPrice );
        } );
    }

    /**
     * Creates and registers a manager on first use, so any public call with a new id creates one.
     */
    private KnxRewardedAdManager retrieveRewardedAd(String adUnitId) {
        KnxRewardedAdManager rewardedAdManager = rewardedAds.get( adUnitId );

        if ( rewardedAdManager == null ) {
            Log.d( TAG, "Creating rewarded ad with ad unit id \"" + adUnitId + "\"" );
            rewardedAdManager = new KnxRewardedAdManager( Utils.getCurrentActivity(), adUnitId );
            rewardedAdManager.setAdRequestListener( this );
            rewardedAdManager.setAdListener( this );

            rewardedAds.put( adUnitId, rewardedAdManager );
        }

        return rewardedAdManager;
    }

    // endregion Rewarded Video

    // <editor-fold desc="Ad request listener callbacks">

    @Override
    public void onRequestSuccess(final AuctionResult result) {
        threadPoolExecutor.execute( () -> {
            JSONObject unityData = result.getJsonObject();
            JsonUtils.putOpt( unityData, "name", "OnRequestSuccessEvent" );
            forwardUnityEvent( unityData );

            Log.d( TAG, "received ad response for " + result.getAdUnitId() );
        });
    }

    @Override
    public void onRequestFailed(final String adUnitId, final ErrorInfo errorInfo) {
        threadPoolExecutor.execute( () -> {
            JSONObject unityData = errorInfo.getJsonObject();
            JsonUtils.putOpt( unityData, "adUnitId", adUnitId );
            JsonUtils.putOpt( unityData, "name", "OnRequestFailedEvent" );
            forwardUnityEvent( unityData );

            Log.e( TAG, "failed to request ad for adUnit " + adUnitId + ", err= " + errorInfo.errorMessage );
        });
    }

    // endregion Ad request listener callbacks

    // <editor-fold desc="Ad listener callbacks">

    @Override
    public void onAdLoaded(final AdInfo adInfo) {
        threadPoolExecutor.execute( () -> {
            JSONObject unityData = adInfo.getJsonObject();

            String eventName;
            // The first matching check wins, so this order decides the event name if an ad answers
            // true to more than one check.
            if ( adInfo.isAdView() ) {
                eventName = "OnBannerAdLoadedEvent";
            } else if ( adInfo.isMREC() ) {
                eventName = "OnMRECAdLoadedEvent";
            } else if ( adInfo.isRewardedAd() ) {
                eventName = "OnRewardedAdLoadedEvent";
            } else if ( adInfo.isInterstitialAd() ) {
                eventName = "OnInterstitialLoadedEvent";
            } else {
                logInvalidAdFormat( adInfo.getAdFormat() );
                return;
            }
            JsonUtils.putOpt( unityData, "name", eventName );
            forwardUnityEvent( unityData );
        });
    }

    @Override
    public void onAdFailed(final AdInfo adInfo, final AdException exception) {
        threadPoolExecutor.execute( () -> {
            JSONObject unityData = adInfo.getJsonObject();
            JsonUtils.putOpt( unityData, "errMsg", exception.getMessage() );

            String eventName;
            if ( adInfo.isAdView() ) {
                eventName = "OnBannerAdLoadFailedEvent";
            } else if ( adInfo.isMREC() ) {
                eventName = "OnMRECAdLoadFailedEvent";
            } else if ( adInfo.isRewardedAd() ) {
                eventName = "OnRewardedAdLoadFailedEvent";
            } else if ( adInfo.isInterstitialAd() ) {
                eventName = "OnInterstitialLoadFailedEvent";
            } else {
                logInvalidAdFormat( adInfo.getAdFormat() );
                return;
            }
            JsonUtils.putOpt( unityData, "name", eventName );
            forwardUnityEvent( unityData );
        });
    }

    @Override
    public void onAdClicked(final AdInfo adInfo) {
        threadPoolExecutor.execute( () -> {
            JSONObject unityData = adInfo.getJsonObject();

            String eventName;
            if ( adInfo.isAdView() ) {
                eventName = "OnBannerAdClickedEvent";
            } else if ( adInfo.isMREC() ) {
                eventName = "OnMRECAdClickedEvent";
            } else if ( adInfo.isRewardedAd() ) {
                eventName = "OnRewardedAdClickedEvent";
            } else if ( adInfo.isInterstitialAd() ) {
                eventName = "OnInterstitialClickedEvent";
            } else {
                logInvalidAdFormat( adInfo.getAdFormat() );
                return;
            }
            JsonUtils.putOpt( unityData, "name", eventName );
            forwardUnityEvent( unityData );
        });
    }

    @Override
    public void onAdDisplayed(final AdInfo adInfo) {
        threadPoolExecutor.execute( () -> {
            JSONObject unityData = adInfo.getJsonObject();

            String eventName;
            if ( adInfo.isAdView() ) {
                eventName = "OnBannerAdDisplayedEvent";
            } else if ( adInfo.isMREC() ) {
                eventName = "OnMRECAdDisplayedEvent";
            } else if ( adInfo.isRewardedAd() ) {
                eventName = "OnRewardedAdDisplayedEvent";
            } else if ( adInfo.isInterstitialAd() ) {
                eventName = "OnInterstitialDisplayedEvent";
            } else {
                logInvalidAdFormat( adInfo.getAdFormat() );
                return;
            }
            JsonUtils.putOpt( unityData, "name", eventName );
            forwardUnityEvent( unityData );
        });
    }

    @Override
    public void onAdImpression(final AdInfo adInfo) {
        threadPoolExecutor.execute( () -> {
            JSONObject unityData = adInfo.getJsonObject();

            String eventName;
            if ( adInfo.isAdView() ) {
                eventName = "OnBannerAdImpressionEvent";
            } else if ( adInfo.isMREC() ) {
                eventName = "OnMRECAdImpressionEvent";
            } else if ( adInfo.isRewardedAd() ) {
                eventName = "OnRewardedAdImpressionEvent";
            } else if ( adInfo.isInterstitialAd() ) {
                eventName = "OnInterstitialImpressionEvent";
            } else {
                logInvalidAdFormat( adInfo.getAdFormat() );
                return;
            }

            JsonUtils.putOpt( unityData, "name", eventName );
            forwardUnityEvent( unityData );
        });
    }

    @Override
    public void onAdDisplayFailed(final AdInfo adInfo, final AdException e) {
        threadPoolExecutor.execute( () -> {
            JSONObject unityData = adInfo.getJsonObject();
            JsonUtils.putOpt( unityData, "errMsg", e.getMessage() );

            String eventName;
            // Only fullscreen formats have a display-failure event. Banner and MREC display
            // failures are logged, not forwarded.
            if ( adInfo.isRewardedAd() ) {
                eventName = "OnRewardedAdDisplayFailedEvent";
            } else if ( adInfo.isInterstitialAd() ) {
                eventName = "OnInterstitialDisplayFailedEvent";
            } else {
                logInvalidAdFormat( adInfo.getAdFormat() );
                return;
            }

            JsonUtils.putOpt( unityData, "name", eventName );
            forwardUnityEvent( unityData );
        });
    }

    @Override
    public void onAdClosed(final AdInfo adInfo) {
        threadPoolExecutor.execute( () -> {
            // Closing a banner or MREC sends nothing. Any fullscreen ad that is not rewarded is
            // reported as an interstitial.
            if ( !adInfo.isFullscreenAd() ) {
                return;
            }

            JSONObject unityData = adInfo.getJsonObject();
            JsonUtils.putOpt( unityData, "name", adInfo.isRewardedAd() ? "OnRewardedAdClosedEvent" : "OnInterstitialClosedEvent" );
            forwardUnityEvent( unityData );
        });
    }

    private void logInvalidAdFormat(String adFormat) {
        logStackTrace( new IllegalStateException( "invalid ad format: " + adFormat ) );
    }

    private void logStackTrace(Exception e) {
        String err = Log.getStackTraceString( e );
        Log.e( TAG, err );
    }

    @Override
    public void onUserEarnedReward(final AdInfo adInfo, final Reward reward) {
        threadPoolExecutor.execute( () -> {
            // Reward events for other formats are logged and dropped.
            if ( !adInfo.isRewardedAd() ) {
                logInvalidAdFormat( adInfo.getAdFormat() );
                return;
            }

            JSONObject unityData = adInfo.getJsonObject();
            JsonUtils.putOpt( unityData, "name", "OnRewardedAdReceivedRewardEvent" );
            // Without a reward the event is still sent, just without a type or amount.
            if ( reward != null ) {
                JsonUtils.putOpt( unityData, "RewardedType", reward.getType() );
                JsonUtils.putOpt( unityData, "RewardedAmount", reward.getCount() );
            }
            forwardUnityEvent( unityData );
        });
    }

    // endregion Ad listener callbacks;

    // <editor-fold desc="Private utils">
    // ---------------------------------------------------------------------------------------------

    public static class Insets {
        /**
         * Pixel amounts taken from the display cutout; all are 0 when there is none.
         */
        int left;
        int top;
        int right;
        int bottom;

        protected Insets() {
        }
    }

    private static void forwardUnityEvent(JSONObject unityData) {
        Runnable unityEventTask = () -> {
            final String jsonMessage = unityData.toString();

            backgroundCallback.onEvent( jsonMessage );
        };

        // Events never reach Unity on the main thread. Calls from the main thread are moved to the
        // executor, and calls already on a background thread, which includes every listener
        // callback here, run inline to avoid a second hop.
        if ( Utils.isMainThread() ) {
            threadPoolExecutor.execute( unityEventTask );
        } else {
            unityEventTask.run();
        }
    }

    private void forwardUnityErrorEvent(String eventName, String adUnitId, String errorMessage) {
        // The event is built on a worker thread, so forwardUnityEvent runs the callback inline
        // there.
        threadPoolExecutor.execute( () -> {
            // create unity error for ad load fail
            JSONObject unityData = new JSONObject();
            JsonUtils.putOpt( unityData, "name", eventName );
            JsonUtils.putOpt( unityData, "adUnitId", adUnitId );
            JsonUtils.putOpt( unityData, "errMsg", errorMessage );

            forwardUnityEvent( unityData );
            Log.e( TAG, errorMessage );
        });
    }
    // endregion Private utils

    // </editor-fold>

    private static class AdUnitConcurrentHashMap<V> extends ConcurrentHashMap<String, V> {

        /**
         * ConcurrentHashMap rejects null keys, so a null ad unit id is mapped to a fixed key
         * instead. This happens when the deprecated no-argument calls run before any create call.
         * Only get and put normalize: containsKey, remove and the other methods still throw on
         * null, and a non-String key makes the cast fail.
         */
        private static String normalizeKey(Object adUnitId) {
            return adUnitId == null ? "" : (String) adUnitId;
        }

        @Override
        public V get(Object key) { return super.get( normalizeKey( key ) ); }

        @Override
        public V put(String key, V value) { return super.put( normalizeKey( key ), value ); }
    }

    public static class SdkThreadFactory implements ThreadFactory {
        /**
         * Private, so only code in this file can create the factory.
         */
        private SdkThreadFactory() {
        }

        @Override
        public Thread newThread( Runnable r ) {
            // Every worker gets the same name, so thread dumps cannot tell them apart.
            Thread t = new Thread( r, "PrebidSdk:Lanrinex-Unity-Plugin:shared" );
            // Daemon threads do not keep the VM running on their own.
            t.setDaemon( true );
            t.setPriority( Thread.NORM_PRIORITY );
            // ScheduledThreadPoolExecutor.execute wraps each task in a future. An exception thrown
            // inside a task given to threadPoolExecutor is stored in that future and does not
            // reach this handler.
            t.setUncaughtExceptionHandler( (t1, e) -> Log.e( TAG, "Caught unhandled exception", e ) );
            return t;
        }
    }

    public interface Listener {
        void onSdkInitializationComplete();
    }
}
