/*
 * Describes an ad and its creative, and round-trips through JSON. toJson writes the nested
 * id/name/url, creative and videoConfig objects, and fromJson reads the same keys back. A nested
 * object that is missing stays null on both sides.
 */
package com.tornerel.tax.core.config;

import org.json.JSONObject;

/**
 * 上报所用的广告及其素材
 */
public class AdConfig {
    public String id;
    public String name;
    public String url;
    public Creative creative;

    public static class Creative {
        public String creativeId;
        public VideoConfig videoConfig;
    }

    /**
     * 视频素材: 地址, 关闭按钮的延迟 (毫秒), 是否上报加载耗时, 有效播放所需的秒数
     */
    public static class VideoConfig {
        public String videoUrl;
        public int closeDelay;
        public int videoModeCloseDelay;
        public boolean reportSpendTime;
        public int validSeconds;
    }

    /**
     * org.json's put drops a key whose value is null instead of writing JSON null. creative and
     * videoConfig appear only when they are set.
     */
    public JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject().put("id", id).put("name", name).put("url", url);
        if (creative != null) {
            JSONObject creativeJson = new JSONObject().put("creativeId", creative.creativeId);
            if (creative.videoConfig != null) {
                VideoConfig video = creative.videoConfig;
                creativeJson.put("videoConfig", new JSONObject().put("videoUrl", video.videoUrl)
                        .put("closeDelay", video.closeDelay).put("videoModeCloseDelay", video.videoModeCloseDelay)
                        .put("reportSpendTime", video.reportSpendTime).put("validSeconds", video.validSeconds));
            }
            json.put("creative", creativeJson);
        }
        return json;
    }

    /**
     * Uses opt getters so missing fields never throw: absent strings become null, absent numbers 0
     * and absent booleans false.
     */
    public static AdConfig fromJson(JSONObject json) {
        AdConfig ad = new AdConfig();
        ad.id = json.optString("id", null);
        ad.name = json.optString("name", null);
        ad.url = json.optString("url", null);
        JSONObject creativeJson = json.optJSONObject("creative");
        if (creativeJson != null) {
            ad.creative = new Creative();
            ad.creative.creativeId = creativeJson.optString("creativeId", null);
            JSONObject videoJson = creativeJson.optJSONObject("videoConfig");
            if (videoJson != null) {
                VideoConfig video = new VideoConfig();
                video.videoUrl = videoJson.optString("videoUrl", null);
                // optInt also coerces numeric strings and doubles, so "1500" and 1500.7 both give
                // 1500.
                video.closeDelay = videoJson.optInt("closeDelay");
                video.videoModeCloseDelay = videoJson.optInt("videoModeCloseDelay");
                // optBoolean accepts true/false or the strings "true"/"false" in any case;
                // anything else yields false.
                video.reportSpendTime = videoJson.optBoolean("reportSpendTime");
                video.validSeconds = videoJson.optInt("validSeconds");
                ad.creative.videoConfig = video;
            }
        }
        return ad;
    }
}
