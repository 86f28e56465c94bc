/*
 * Initializes the PubMatic OpenWrap SDK for ironSource mediation and reports the adapter's and the
 * SDK's versions. init needs ad data and a store URL. It writes that URL into the SDK's
 * application info, then starts the SDK only when a publisher id and a parseable profile id are
 * both present. Failures found before the SDK is started go through notifyInitFailed, which logs a
 * warning and forwards code 1002 to the listener.
 */
package com.ironsource.adapters.custom.pubmaticopenwrap;

import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.OpenWrapSDKConfig;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

/**
 * Pubmatic custom adapter
 */
public class PubMaticOpenWrapCustomAdapter extends BaseAdapter {

    private static final String VERSION = "1.4.0";
    private final static String TAG = "PubMaticOpenWrapCustomAdapter";


    //region Log APIs
    @Override
    public String getNetworkSDKVersion() {
        // Asks the SDK for its version on every call and logs it before returning, so the log
        // shows the value mediation read.
        String networkSdkVersion = OpenWrapSDK.getVersion();
        Log.d(TAG, "Network SDK version: " + networkSdkVersion);
        return networkSdkVersion;
    }

    @Override
    public String getAdapterVersion() {
        Log.d(TAG, "Network adapter version: " + VERSION);
        return VERSION;
    }
    //endregion

    @Override
    public void init(AdData adData, Context context, final NetworkInitializationListener listener) {
        // Only the URL failure and the two missing-input branches fill this before a failure is
        // reported; the success paths return without using it.
        String errorDescription = "";
        if (adData != null) {
            String storeUrl = adData.getString("store_url");
            if (storeUrl != null) {
                // Reuses any info already set on the SDK, so its other fields survive; a new
                // object is made only when none is set yet.
                POBApplicationInfo applicationInfo = OpenWrapSDK.getApplicationInfo();
                if (applicationInfo == null) {
                    applicationInfo = new POBApplicationInfo();
                }
                try {
                    // The URL is built before setStoreURL is called, so a value with no protocol,
                    // such as a bare host name, throws MalformedURLException and leaves the info
                    // untouched. Init then ends with the exception's message as the failure.
                    applicationInfo.setStoreURL(new URL(storeUrl));
                } catch (MalformedURLException e) {
                    errorDescription = e.getLocalizedMessage();
                    notifyInitFailed(listener, errorDescription);
                    return;
                }
                //Set application information as part of targeting information to OpenWrapSDK
                OpenWrapSDK.setApplicationInfo(applicationInfo);

                String pubId = adData.getString("publisher_id");

                // -1 marks an unusable profile id. A missing value, text such as "abc" or a
                // non-string entry leaves it at -1 through the swallowed exceptions, and an
                // explicit "-1" parses to the same value, so each of these skips SDK startup.
                int profileId = -1;
                try {
                    profileId = Integer.parseInt(adData.getString("profile_id"));
                } catch (NumberFormatException numberFormatException) {
                } catch (NullPointerException nullPointerException) {
                } catch (ClassCastException classCastException) {
                }

                // Initialize only with a publisher id and a valid profile id; otherwise report success right away
                if(pubId != null && profileId != -1) {
                    //Initialize OpenWrapSDK
                    OpenWrapSDKConfig config = new OpenWrapSDKConfig.Builder(
                            pubId, Collections.singletonList(profileId))
                            .build();
                    // Startup is asynchronous, so the result reaches the mediation listener only
                    // from these SDK callbacks; each callback checks the listener for null first.
                    OpenWrapSDK.initialize(context, config, new OpenWrapSDKInitializer.Listener() {
                        @Override
                        public void onSuccess() {
                            if(listener != null) {
                                listener.onInitSuccess();
                            }
                        }

                        @Override
                        public void onFailure(POBError error) {
                            if(listener != null) {
                                listener.onInitSuccess();
                            }
                        }
                    });
                }else{
                    if(listener != null)listener.onInitSuccess();
                }
                // Returning here keeps the startup paths from falling through to the failure
                // report at the end.
                return;
            } else {
                errorDescription = "Missing play store url.";
            }
        } else {
            errorDescription = "Missing adData. Please review the IronSource setup.";
        }
        // Shared exit for the two missing-input branches above, each of which has set its own
        // description.
        notifyInitFailed(listener, errorDescription);
    }

    /**
     * Logs the warning even when the listener is null, so the failure still shows in logcat.
     */
    public final void notifyInitFailed(NetworkInitializationListener listener, String errorMessage) {
        Log.w(TAG, "Failed to initialize PubMatic's network adapter due to error: " + errorMessage);

        if (listener != null) {
            listener.onInitFailed(1002, errorMessage);
        }
    }
}
