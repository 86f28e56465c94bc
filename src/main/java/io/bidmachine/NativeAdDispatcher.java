/*
 * Static bridge that looks up the loaded ad object of a NativeAd and forwards fill, show and click
 * events to it, or reads its main image and icon URLs. Every method does nothing, or returns null,
 * when no ad object is loaded.
 */
package io.bidmachine;

import io.bidmachine.nativead.NativeAd;
import io.bidmachine.nativead.NativeAdObject;

public class NativeAdDispatcher {

    public static void dispatchFillAd(NativeAd nativeAd) {
        NativeAdObject nativeAdObject = nativeAd.getLoadedAdObject();
        if (nativeAdObject != null) {
            nativeAdObject.dispatchFillAd();
        }
    }

    /**
     * A single show call reports both the shown event and an impression, in that order.
     */
    public static void dispatchShow(NativeAd nativeAd) {
        NativeAdObject nativeAdObject = nativeAd.getLoadedAdObject();
        if (nativeAdObject != null) {
            nativeAdObject.dispatchShown();
            nativeAdObject.dispatchImpression();
        }
    }

    public static void dispatchClick(NativeAd nativeAd) {
        NativeAdObject nativeAdObject = nativeAd.getLoadedAdObject();
        if (nativeAdObject != null) {
            nativeAdObject.dispatchClick();
        }
    }

    /**
     * Returns null when either the loaded ad object or its main image is absent.
     */
    public static String getImageUrl(NativeAd nativeAd) {
        NativeAdObject nativeAdObject = nativeAd.getLoadedAdObject();
        if (nativeAdObject == null) {
            return null;
        }
        ImageData mainImage = nativeAdObject.getMainImage();
        if (mainImage == null) {
            return null;
        }
        return mainImage.getRemoteUrl();
    }

    public static String getIconUrl(NativeAd nativeAd) {
        NativeAdObject nativeAdObject = nativeAd.getLoadedAdObject();
        if (nativeAdObject == null) {
            return null;
        }
        ImageData iconImage = nativeAdObject.getIcon();
        if (iconImage == null) {
            return null;
        }
        return iconImage.getRemoteUrl();
    }

}
