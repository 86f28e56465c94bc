/*
 * Handles the reply of a configuration request by storing a non-empty response body, encrypted and
 * encoded, in the cache file named by ConfigManager, then reloading the configuration from it. Any
 * non-empty reply also leads to a new ConfigManager initialization and an installed-apps sync. The
 * encryption key, the cache path and the loader are shared static state in ConfigManager. A
 * failure while encrypting or writing is only logged.
 */
package com.tornerel.tax.cache.save;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.AdData2;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.CacheCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.network.ConfigRequest;
import com.tornerel.tax.tracking.EventReporter;

import java.io.FileOutputStream;

/**
 * 将返回的数据处理后写入缓存文件, 并重新加载配置
 */
public class CacheSaveCallback implements ConfigRequest.Callback {
    /**
     * Kept only so they can be passed to ConfigManager.initialize after a non-empty reply.
     */
    public final Context context;
    public final EventReporter reporter;

    public CacheSaveCallback(Context context, EventReporter reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public void onResult(int responseCode, String responseMessage, String responseData) {
        // A null or empty body does nothing, not even the initialization and sync at the end.
        if (!TextUtils.isEmpty(responseData)) {
            if (TextUtils.isEmpty(responseData)) {
                LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-41, -30}),
                                AdData2.Cipher.decrypt(new byte[]{}, new byte[]{}));
            } else {
                Context sdkContext = TorneRelAds.getContext();
                // The SDK-wide context is only checked for null here; the path and key below come
                // from ConfigManager statics.
                if (sdkContext == null) {
                    LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{53, 107}),
                                    AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-3, 74}));
                } else {
                    String cacheFilePath = ConfigManager.getCacheFilePath();
                    if (TextUtils.isEmpty(cacheFilePath)) {
                        LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-83, -6}),
                                        AdData2.Cipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        try {
                            // The key string is turned into bytes with the platform default
                            // charset, so the same key must give the same bytes wherever the cache
                            // is decrypted.
                            String cryptoKey = ConfigManager.cryptoKey;
                            // 处理失败时抛出的异常由下方记录, 缓存文件不会被打开, 已有缓存保持不变
                            String processedData = CacheCipher.encode(CacheCipher.encrypt(
                                            CacheCipher.createKey(cryptoKey.getBytes()), responseData.getBytes()));
                            // Without the append flag, FileOutputStream truncates the file, so
                            // each reply replaces the whole cache. Try-with-resources closes the
                            // stream even when the write throws.
                            try (FileOutputStream fos = new FileOutputStream(cacheFilePath)) {
                                fos.write(processedData.getBytes());
                            }

                            // The stream is already closed here, so the reload reads the complete
                            // new file.
                            ConfigManager.loadConfig(true);
                            LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{}),
                                            AdData2.Cipher.decrypt(new byte[]{}, new byte[]{}));
                        } catch (Exception e) {
                            LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-111, -109}),
                                            AdData2.Cipher.decrypt(new byte[]{}, new byte[]{}) +
                                                            e);
                        }
                    }
                }
            }
            // These calls run for every non-empty reply, including when a log branch was taken or
            // the write failed, so initialization then uses whatever cache is already on disk.
            ConfigManager.initialize(context, reporter);
            ConfigManager.syncInstalledApps(context);
        }
    }
}
