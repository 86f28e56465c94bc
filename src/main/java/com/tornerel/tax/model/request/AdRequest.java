/*
 * Outer holder for RequestInfo, the app-level fields that are serialized into request JSON.
 */
package com.tornerel.tax.model.request;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {
    /**
     * 上报请求的内容: 应用信息和 extra
     */
    public static class RequestInfo {
        public String appKey;
        public String appId;
        public String packageName;
        public JSONObject extra;

        /**
         * putOpt skips null values, so unset fields are simply absent. Note that the JSON key for
         * packageName is "package".
         */
        public JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .putOpt("appKey", appKey)
                    .putOpt("appId", appId)
                    .putOpt("package", packageName)
                    .putOpt("extra", extra);
        }

        @Override
        public String toString() {
            // A JSONException from toJson is turned into "{}", so toString never throws.
            try {
                return toJson().toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
    }
}
