/*
 * Wraps JSONObject.putOpt so that a JSONException is logged under the class name instead of
 * thrown; putOpt does nothing when the key or value is null.
 */
package com.lanrinex.mobile.unity.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    public static void putOpt(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.putOpt(key, value);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }
}
