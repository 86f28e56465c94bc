/*
 * Holds the fields of one error report as public, mutable values and turns them into a JSONObject
 * with one key per field.
 */
package org.prebid.mobile.logging;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLog {

    /**
     * Set when the object is built, in epoch milliseconds, not when it is serialized.
     */
    public long timestamp = System.currentTimeMillis();
    public String adUnitId;
    public String errorMessage;
    public String bidId;
    public String accountId;
    public String demandSource;
    public String adomain;
    public String sdkVersion = "2.16.1";
    public String deviceOS = "Android";
    public ErrorStage errorStage;

    /**
     * With org.json, putting a null value removes the key, so fields left unset are absent from
     * the result rather than present as null.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("adUnitId", adUnitId);
        jsonObject.put("bidId", bidId);
        jsonObject.put("accountId", accountId);
        jsonObject.put("demandSource", demandSource);
        jsonObject.put("errorMessage", errorMessage);
        jsonObject.put("errorStage", errorStage);
        jsonObject.put("deviceOS", deviceOS);
        jsonObject.put("sdkVersion", sdkVersion);
        jsonObject.put("adomain", adomain);
        return jsonObject;
    }


    public enum ErrorStage {
        INIT,
        LOAD,
        SHOW;
    }
}
