/*
 * Turns the HTTP result of a reward verification request into a reward success or failure on the
 * rewarded ad's listener. A status from 200 to 399 means the request got through, and the response
 * body decides the reward. After that, the cache manager is asked to schedule a retry. Any other
 * status fails the reward and passes the request's extras, with the URL added, to the cache
 * manager to be saved.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.net.HttpClient.AdRewardListener;
import com.tornerel.tax.rewarded.RewardResultCallback;
import com.tornerel.tax.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 如果onResult返回的状态码不在[200, 400)区间，会将url等信息写入extras并缓存
 */
public class RewardVerifier implements AdRewardListener {
    private final String logPrefix;
    private final RewardVerification.RewardCallback callback;
    private final Context context;
    private final String url;
    private final JSONObject extras;

    /**
     * When callback is not null it must be a RewardResultCallback, since onResult casts it. Extras
     * is changed in place on failure, and context may be null.
     */
    public RewardVerifier(String logPrefix, RewardVerification.RewardCallback callback,
                          Context context, String url, JSONObject extras) {
        this.logPrefix = logPrefix;
        this.callback = callback;
        this.context = context;
        this.url = url;
        this.extras = extras;
    }

    @Override
    public void onResult(int statusCode, String message, String response) {
        if (statusCode >= 200 && statusCode < 400) {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}),
                    logPrefix + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + statusCode + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + message);
            if (callback != null) {
                // The cast throws ClassCastException if some other RewardCallback implementation
                // was passed in.
                RewardResultCallback resultCallback = (RewardResultCallback) callback;
                // A null or empty body is treated as a refusal, as is malformed JSON. A missing
                // is_valid key also refuses, because optBoolean then returns false.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // the server reports whether the reward is granted
                        if (new JSONObject(response).optBoolean("is_valid")) {
                            resultCallback.rewardedAd.listener.onAdReward();
                        } else {
                            resultCallback.rewardedAd.listener.onAdRewardFailed();
                        }
                    } catch (JSONException e) {
                        resultCallback.rewardedAd.listener.onAdRewardFailed();
                        e.printStackTrace();
                    }
                } else {
                    resultCallback.rewardedAd.listener.onAdRewardFailed();
                }
            }
            // This runs even when the reward was refused, because the request itself reached the
            // server.
            CacheManager.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-8, 24}),
                    logPrefix + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + statusCode + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-107, -80}) + message + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + url);
            if (callback != null) {
                ((RewardResultCallback) callback).rewardedAd.listener.onAdRewardFailed();
            }
            // A failed put is only printed, so the record is still saved with whatever extras
            // holds.
            try {
                extras.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), url);
                extras.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{35, 55}));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Without a constructor context, the SDK-wide context is used instead.
            if (context != null) {
                CacheManager.getInstance(context).saveRecordAsync(extras.toString());
            } else {
                CacheManager.getInstance(TorneRelAds.getContext()).saveRecordAsync(extras.toString());
            }
        }
    }
}
