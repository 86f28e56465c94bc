/*
 * Wraps an error message for request failures and turns it into a JSON object with the message
 * under the key errMsg.
 */
package com.lanrinex.mobile.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;
import org.prebid.mobile.LogUtil;

public class ErrorInfo {

    @NonNull
    public String errorMessage;

    private static final String TAG = "ErrorInfo";

    public ErrorInfo(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NonNull
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errMsg", this.errorMessage);
        } catch (Exception ex) {
            LogUtil.error(TAG, ex.toString());
        }
        return jsonObject;
    }
}
