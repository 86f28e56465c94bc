/*
 * Ad formats; NativeEventTracking maps each constant to its ad_format string.
 */
package com.solmera.nativetracking;

public enum AdType {
   banner,
   interstitial,
   rewarded_video,
}
