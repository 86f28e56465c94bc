/*
 * Translates a PubMatic POBError code into the numeric code and the AdapterErrorType that the
 * adapter reports to mediation. The two mappings are independent switches over the same input, so
 * a caller usually asks both for one error. The numeric mapping keeps eight cases apart, while the
 * type mapping folds everything except no fill and expiry into internal.
 */
package com.ironsource.adapters.custom.pubmaticopenwrap;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.pubmatic.sdk.common.POBError;

/**
 * Converts PubMatic error codes, among them the invalid request that the adapter reports for missing
 * mandatory parameters, into the error codes and types reported to mediation.
 */
public class PubMaticOpenWrapAdapterUtil {
    /**
     * Adapter codes fill the contiguous range 1000 to 1008. 1000 is the fallback for any PubMatic
     * code not listed below.
     */
    public static final int ERROR_INTERNAL = 1000;
    public static final int ERROR_MISSING_PARAMS = 1001;
    public static final int ERROR_NO_FILL = 1002;
    public static final int ERROR_NETWORK = 1003;
    public static final int ERROR_TIMEOUT = 1004;
    public static final int ERROR_AD_EXPIRED = 1005;
    public static final int ERROR_AD_NOT_READY = 1006;
    public static final int ERROR_AD_ALREADY_SHOWN = 1007;
    public static final int ERROR_RENDER = 1008;

    /**
     * Example: POBError.TIMEOUT_ERROR yields 1004, and any code without a case falls through to
     * ERROR_INTERNAL (1000).
     */
    public static int adapterErrorsCodeForPOBErrorCode(int pobErrorCode) {
        switch (pobErrorCode) {
            case POBError.INVALID_REQUEST:
                return ERROR_MISSING_PARAMS;
            case POBError.NO_ADS_AVAILABLE:
                return ERROR_NO_FILL;
            case POBError.NETWORK_ERROR:
                return ERROR_NETWORK;
            case POBError.TIMEOUT_ERROR:
                return ERROR_TIMEOUT;
            case POBError.AD_EXPIRED:
                return ERROR_AD_EXPIRED;
            case POBError.AD_NOT_READY:
                return ERROR_AD_NOT_READY;
            case POBError.AD_ALREADY_SHOWN:
                return ERROR_AD_ALREADY_SHOWN;
            case POBError.RENDER_ERROR:
                return ERROR_RENDER;
            default:
                return ERROR_INTERNAL;
        }
    }

    /**
     * This mapping is coarser than the numeric one: a timeout gives ERROR_TIMEOUT as its code but
     * ADAPTER_ERROR_TYPE_INTERNAL as its type.
     */
    public static AdapterErrorType adapterErrorTypeForPOBErrorCode(int pobErrorCode) {
        switch (pobErrorCode) {
            case POBError.NO_ADS_AVAILABLE:
                return AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL;
            case POBError.AD_EXPIRED:
                return AdapterErrorType.ADAPTER_ERROR_TYPE_AD_EXPIRED;
            default:
                return AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL;
        }
    }
}
