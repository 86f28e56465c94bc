/*
 * A mutable Builder collects the fields, and RequestBody serializes them on demand. The builder is
 * held by reference, so changes made after construction still show up in later toJson calls.
 */
package com.tornerel.tax.model.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestClient 请求的 JSON 内容
 */
public class RequestBody {
    private final Builder builder;

    public RequestBody(Builder builder) {
        this.builder = builder;
    }

    /**
     * putOpt drops any null field, so an empty Builder serializes to {}. These key names are what
     * the server receives, so renaming one changes the request format.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("state", builder.state)
                .putOpt("appInfo", builder.appInfo)
                .putOpt("cachedValue", builder.cachedValue)
                .putOpt("enabledFlag", builder.enabledFlag)
                .putOpt("id", builder.id)
                .putOpt("idFlag", builder.idFlag)
                .putOpt("deviceInfo", builder.deviceInfo);
    }

    public static class Builder {
        public JSONObject state;
        public JSONObject appInfo;
        public String cachedValue;
        public String enabledFlag;
        public String id;
        public String idFlag;
        public JSONArray deviceInfo;
    }
}
