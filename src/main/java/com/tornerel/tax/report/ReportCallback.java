/*
 * Handles the result of sending one report. On a 2xx or 3xx response it only logs and asks
 * CacheManager to retry earlier cached reports. On any other code it adds the URL and one more
 * field to the payload, then stores it through CacheManager so a later UploadTask can send it
 * again.
 */
package com.tornerel.tax.report;

import android.content.Context;

import com.tornerel.tax.AdData2;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpClient.AdRewardListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCallback implements AdRewardListener {
    public final String logPrefix;
    public final Context context;
    public final String url;
    public final JSONObject payload;


    public ReportCallback(String logPrefix, Context context, String url, JSONObject payload) {
        this.logPrefix = logPrefix;
        this.context = context;
        this.url = url;
        this.payload = payload;
    }

    @Override
    public void onResult(int responseCode, String message, String returnDataStr) {
        // A successful send is used as the trigger to flush cached reports; scheduleRetry itself
        // enforces the 15-second and one-upload-at-a-time limits.
        if (responseCode >= 200 && responseCode < 400) {
            LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{}), logPrefix +
                            AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-11, 33}) + responseCode + AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-4, 122}) +
                            message);
            CacheManager.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{21, 31}), logPrefix +
                            AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-18, 35}) + responseCode + AdData2.Cipher.decrypt(new byte[]{},
                            new byte[]{-114, -97}) + message + AdData2.Cipher.decrypt(new byte[]{}, new byte[]{}) + url);
            // The same JSONObject given to the constructor is changed in place. A JSONException
            // only prints and the payload is still saved, possibly without these fields.
            try {
                payload.put(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-96, 104}), url);

                payload.put(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-51, 14}), AdData2.Cipher.decrypt(new byte[]{},
                                new byte[]{}));
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            // A null context falls back to the SDK's global context; getInstance ignores the
            // argument once the singleton exists.
            if (context != null) {
                CacheManager.getInstance(context).saveRecordAsync(payload.toString());
            } else {
                CacheManager.getInstance(TorneRelAds.getContext()).saveRecordAsync(payload.toString());
            }
        }
    }
}
