/*
 * Device facts written by a loader and read when uploads are built. The volatile fields let
 * another thread see the written values.
 */
package com.tornerel.tax.tracking.profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备资料, 由 DeviceProfileLoader 填写
 */
public class DeviceProfile {
    public volatile String manufacturer;
    public volatile String model;
    public volatile int osVersion;
    public volatile String locale;
    public volatile int screenWidth;
    public volatile int screenHeight;

    /**
     * putOpt leaves out string fields that are still null, while the int fields are always written
     * and read as 0 before loading.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .putOpt("manufacturer", manufacturer)
                .putOpt("model", model)
                .put("osVersion", osVersion)
                .putOpt("locale", locale)
                .put("screenWidth", screenWidth)
                .put("screenHeight", screenHeight);
    }
}
