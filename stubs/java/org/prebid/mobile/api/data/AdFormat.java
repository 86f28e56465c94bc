// Stand-in for Prebid Mobile's ad formats.
package org.prebid.mobile.api.data;

/**
 * Prebid Mobile's enum also has NATIVE, which this stub lacks.
 */
public enum AdFormat { BANNER, INTERSTITIAL, VAST }
