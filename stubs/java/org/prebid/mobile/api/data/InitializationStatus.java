// Stand-in for Prebid Mobile's init outcome.
package org.prebid.mobile.api.data;

/**
 * Prebid Mobile also has SERVER_STATUS_WARNING, which this stub lacks.
 */
public enum InitializationStatus { SUCCEEDED, FAILED }
