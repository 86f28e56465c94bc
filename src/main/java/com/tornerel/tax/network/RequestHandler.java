package com.tornerel.tax.network;

import android.text.TextUtils;

import com.tornerel.tax.AdData2.Decryptor;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.CachedConfig;
import com.tornerel.tax.cache.save.ConfigManager;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.model.request.RequestBody;
import com.tornerel.tax.util.AppUtil;
import com.tornerel.tax.identity.serviceid.IdInfo;
import com.tornerel.tax.identity.serviceid.IdProvider;
import com.tornerel.tax.util.state.StateUtil;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RequestHandler implements RequestClient.RequestSource {
    public final RequestInfo request;
    public final Callback.Listener callback;

    public RequestHandler(RequestInfo request, Callback.Listener callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        String url = request.url;
        LogUtil.iv(Decryptor.decrypt(new byte[]{}, new byte[]{-5, 127}), Decryptor.decrypt(new byte[]{}, new byte[]{}) + url);
        return url;
    }

    @Override
    public int getConnectTimeout() {
        return ConfigManager.getTimeoutLimit();
    }

    @Override
    public RequestClient.RequestSource.RequestData getRequestData() {
        RequestClient.RequestSource.RequestData requestData = request.requestData;
        LogUtil.iv(Decryptor.decrypt(new byte[]{}, new byte[]{2, 122}), Decryptor.decrypt(new byte[]{}, new byte[]{}) + requestData);
        return requestData;
    }

    @Override
    public int getReadTimeout() {
        return ConfigManager.getTimeoutLimit();
    }

    @Override
    public String getBody() {
        RequestBody.Builder builder = this.request.builder;

        try {
            builder.state = StateUtil.getState(TorneRelAds.getContext());
            builder.appInfo = AppUtil.getAppInfo(TorneRelAds.getContext());
            builder.cachedValue = CachedConfig.getCachedValue(TorneRelAds.getContext());
            builder.enabledFlag = StateUtil.isEnabled(TorneRelAds.getContext())
                    ? Decryptor.decrypt(new byte[]{40}, new byte[]{25, 118})
                    : Decryptor.decrypt(new byte[]{-59}, new byte[]{-11, 105});

            IdInfo info = IdProvider.getIdInfo(TorneRelAds.getContext());
            if (info != null && !TextUtils.isEmpty(info.id)) {
                builder.id = info.id;
                builder.idFlag = info.enabled
                        ? Decryptor.decrypt(new byte[]{-58}, new byte[]{-9, 44})
                        : Decryptor.decrypt(new byte[]{65}, new byte[]{});
            }

            if (getUrl().equals(CachedConfig.getCachedUrl(TorneRelAds.getContext()))) {
                builder.deviceInfo = DeviceInfo.getCachedJsonArray(TorneRelAds.getContext());
            }
        } catch (Exception ignored) {
        }

        String body = null;
        try {
            body = new RequestBody(builder).toJson().toString();
        } catch (Exception ignored) {
        }

        return body;
    }

    @Override
    public Map<String, String> getHeaders() {
        return request.headers;
    }

    @Override
    public void onResponse(int status, byte[] bytes, Map<String, List<String>> headers, String error) {
        if (callback instanceof Callback.ResultCallback) {
            String label = request.label;
            Callback.ResultCallback resultCallback = (Callback.ResultCallback) callback;

            LogUtil.iv(Decryptor.decrypt(new byte[]{}, new byte[]{}), Decryptor.decrypt(new byte[]{}, new byte[]{61, 88}) + status);

            int code = status;
            String msg = error;
            String data = null;

            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT) {
                String response = null;
                if (bytes != null && bytes.length > 0) {
                    try {
                        response = new String(bytes, StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        msg = e.getLocalizedMessage();
                    }
                }
                if (!TextUtils.isEmpty(response)) {
                    code = -1;
                    msg = null;
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        if (resultJson.has(Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
                            code = resultJson.getInt(Decryptor.decrypt(new byte[]{}, new byte[]{}));
                        }
                        if (resultJson.has(Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
                            msg = resultJson.getString(Decryptor.decrypt(new byte[]{}, new byte[]{}));
                        }
                        if (resultJson.has(Decryptor.decrypt(new byte[]{}, new byte[]{31, 126}))) {
                            data = resultJson.getString(Decryptor.decrypt(new byte[]{}, new byte[]{-64, 9}));
                        }
                    } catch (Exception e) {
                        msg = e.getLocalizedMessage();
                    }
                } else {
                    // a successful status without a body
                    code = 7;
                }
            }

            LogUtil.iv(Decryptor.decrypt(new byte[]{}, new byte[]{105, 127}), Decryptor.decrypt(new byte[]{}, new byte[]{}) + code + Decryptor.decrypt(new byte[]{}, new byte[]{-57, -22}) + label + Decryptor.decrypt(new byte[]{}, new byte[]{}) + msg);

            resultCallback.onResult(code, msg, data);
        } else if (callback instanceof Callback.ErrorCallback) {
            Callback.ErrorCallback errorCallback = (Callback.ErrorCallback) callback;

            if (errorCallback != null) {
                errorCallback.onError(status, error);
            }
        }
    }
}
