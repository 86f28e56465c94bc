/*
 * Keeps report payloads that could not be sent as files in a subfolder of the app's files
 * directory, and later sends them again. ReportCallback saves a payload through saveRecordAsync on
 * a failed report and calls scheduleRetry on a successful one. scheduleRetry starts at most one
 * single-thread scheduler; its UploadTask reads every prefixed file, sends it according to its
 * type field, and deletes the file once the server answers 2xx or 3xx. The shared flags uploading,
 * lastRetryTime and retryScheduler keep uploads throttled and stop two from running at once.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.AdData2;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpClient;
import com.tornerel.tax.net.HttpClient.AdRewardListener;
import com.tornerel.tax.util.FileUtil;
import com.tornerel.tax.util.NetworkUtil;
import com.tornerel.tax.util.thread.ThreadPools;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {
    // 缓存文件夹名
    public final String CACHE_DIR_NAME;
    // 缓存文件前缀
    public final String KEY_PREFIX;
    /**
     * Created in the constructor if missing; the result of mkdirs is not checked.
     */
    public File cacheDir;
    public Context context;
    /**
     * Set by UploadTask while it runs and cleared in its finally block. scheduleRetry reads it to
     * refuse a new upload.
     */
    public boolean uploading;
    /**
     * Not null only between scheduleRetry and the end of the UploadTask it scheduled. This makes
     * it a second guard against running two uploads.
     */
    public ScheduledExecutorService retryScheduler;
    public static volatile CacheManager instance;
    /**
     * Start time of the last UploadTask run in milliseconds, used for the 15-second throttle.
     */
    public long lastRetryTime;
    public ExecutorService executor;

    public CacheManager(Context context) {
        AdData2.build(new byte[]{}, new byte[]{});
        CACHE_DIR_NAME = AdData2.build(new byte[]{}, new byte[]{});
        KEY_PREFIX = AdData2.build(new byte[]{}, new byte[]{});
        this.context = context;
        String cacheDirPath = getCacheDirPath();
        cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        executor = ThreadPools.getExecutor();
    }

    public static ScheduledExecutorService getRetryScheduler(CacheManager manager) {
        return manager.retryScheduler;
    }

    /**
     * Always sets the field to null and returns null; the scheduler argument is not used.
     */
    public static ScheduledExecutorService clearRetryScheduler(CacheManager manager, ScheduledExecutorService scheduler) {
        manager.retryScheduler = null;
        return null;
    }

    /**
     * Double-checked locking on a volatile field builds one instance per process. The application
     * context is stored so that an Activity passed in is not held. If the context is null, the
     * SDK's global context is used instead.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    Context ctxApp = context != null ? context.getApplicationContext() : TorneRelAds.getContext();
                    instance = new CacheManager(ctxApp);
                }
            }
        }
        return instance;
    }

    public final String getCacheDirPath() {
        String basePath = context.getFilesDir().getAbsolutePath();
        return basePath.concat(File.separator).concat(CACHE_DIR_NAME);
    }

    /**
     * The name is the prefix, then the content's hashCode (which can be negative, for example
     * "-1234"), then a separator, then the current time in milliseconds. The same content saved in
     * different milliseconds therefore gets different files.
     */
    public static String buildRecordName(CacheManager manager, String content) {
        // 生成唯一的文件名
        return manager.KEY_PREFIX
                        .concat(String.valueOf(content.hashCode()))
                        .concat(AdData2.Cipher.decrypt(new byte[]{-39}, new byte[]{}))
                        .concat(String.valueOf(System.currentTimeMillis()));
    }

    public void saveRecordAsync(String content) {
        // Null or empty content is dropped and never written.
        if (TextUtils.isEmpty(content)) return;
        // 提交到线程池异步执行
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String recordName = buildRecordName(CacheManager.this, content);
                    LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-57, 22}),
                                    AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-80, -45}) +
                                                    recordName);
                    // Runs on the shared pool thread, so the caller does not wait for disk I/O.
                    // Failures are printed and the record is lost.
                    FileUtil.writeToFile(content, cacheDir, recordName, false);
                } catch (Exception | Error throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public synchronized void scheduleRetry() {
        // 距上次重试至少15秒且没有正在进行的任务时, 1秒后执行上传
        if (!uploading && System.currentTimeMillis() - lastRetryTime >= 15000 && retryScheduler == null) {
            retryScheduler = Executors.newSingleThreadScheduledExecutor();
            retryScheduler.schedule(new UploadTask(context), 1, TimeUnit.SECONDS);
        }
    }

    public class UploadTask implements Runnable {
        /**
         * A weak reference lets the task end quietly if the context has been collected before it
         * runs.
         */
        public WeakReference<Context> contextRef;

        public UploadTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            if (uploading) {
                return;
            }
            // Stamped before the early returns, so even a run that sends nothing restarts the
            // 15-second window.
            lastRetryTime = System.currentTimeMillis();
            try {
                WeakReference<Context> ref = contextRef;
                if (ref == null) {
                    // Returns inside try still reach the finally block, which resets the flag and
                    // shuts down the scheduler.
                    return;
                }

                Context context = ref.get();
                if (context == null) {
                    return;
                }

                uploading = true;
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    LogUtil.iv(AdData2.build(new byte[]{}, new byte[]{}),
                                    AdData2.build(new byte[]{}, new byte[]{}));
                    // With no network every record stays on disk for a later retry.
                    return;
                }
                // Records are read through the singleton, so cacheDir is the same folder
                // saveRecordAsync writes to.
                List<CacheRecord> cacheRecords = CacheManager.getInstance(context).loadRecords();
                if (cacheRecords.isEmpty()) {
                    LogUtil.iv(AdData2.build(new byte[]{}, new byte[]{}),
                                    AdData2.build(new byte[]{}, new byte[]{}));
                    return;
                }
                for (CacheRecord record : cacheRecords) {
                    // Records without content or a name are skipped and stay on disk.
                    if (record != null && !TextUtils.isEmpty(record.content) && !TextUtils.isEmpty(record.recordName)) {
                        LogUtil.iv(AdData2.build(new byte[]{},
                                                        new byte[]{}),
                                        record.content + AdData2.build(new byte[]{}, new byte[]{}) + record.recordName);
                        JSONObject repData;
                        try {
                            repData = new JSONObject(record.content);
                        } catch (JSONException e) {
                            // 无法解析的记录无法重传: 删除它, 继续处理其余记录
                            CacheManager cacheManager = CacheManager.getInstance(context);
                            cacheManager.executor.execute(new RecordCleanupTask(cacheManager, record));
                            continue;
                        }
                        // The record carries its own target URL, type, end time and creative id.
                        // Two fields are removed before the remaining JSON is sent as the body in
                        // the second branch.
                        String repUrl = repData.optString(AdData2.build(new byte[]{}, new byte[]{}));
                        String type = repData.optString(AdData2.build(new byte[]{}, new byte[]{}));
                        long endTime = repData.optLong(AdData2.build(new byte[]{}, new byte[]{}));
                        String creativeId = repData.optString(AdData2.build(new byte[]{}, new byte[]{}));
                        repData.remove(AdData2.build(new byte[]{}, new byte[]{}));
                        repData.remove(AdData2.build(new byte[]{}, new byte[]{}));

                        if (AdData2.build(new byte[]{}, new byte[]{}).equals(type)) {
                            // Sent with no body. On any code from 200 to 399 the file is deleted
                            // on the executor; otherwise it stays for the next run. EventReporter2
                            // gets the result whatever the code.
                            HttpClient.send(repUrl, 2, null, new AdRewardListener() {
                                @Override
                                public void onResult(int responseCode, String message, String returnDataStr) {
                                    LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-73, -5}),
                                                    AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-94, -24}) + responseCode + AdData2.Cipher.decrypt(new byte[]{},
                                                                    new byte[]{}) + message + AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-90, 59}) + record.content);
                                    if (responseCode >= 200 && responseCode < 400) {
										CacheManager cacheManager = CacheManager.getInstance(context);
															cacheManager.executor.execute(new RecordCleanupTask(cacheManager, record));
									}
                                    new EventReporter2().reportDetailed(repUrl, responseCode, message, returnDataStr, endTime,
                                                                        creativeId);
                                }
                            });
                        } else if (AdData2.build(new byte[]{}, new byte[]{}).equals(type)) {
                            // Sends the rest of the record's JSON as the body. Only codes from 200
                            // to 399 delete the file. Records whose type matches neither branch
                            // are never sent or deleted.
                            HttpClient.send(repUrl, 2,
                                            null, repData.toString(), new AdRewardListener() {
                                                @Override
                                                public void onResult(int responseCode, String message, String returnDataStr) {
                                                    LogUtil.iv(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-30, -9}),
                                                                    AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-100, -4}) + responseCode +
                                                                                    AdData2.Cipher.decrypt(new byte[]{}, new byte[]{}) + message +
                                                                                    AdData2.Cipher.decrypt(new byte[]{}, new byte[]{}) + record.content);
                                                    if (responseCode >= 200 && responseCode < 400) {
														CacheManager cacheManager = CacheManager.getInstance(context);
															cacheManager.executor.execute(new RecordCleanupTask(cacheManager, record));
													}
                                                }
                                            });
                        }
                    }
                }
            } catch (Exception | Error throwable) {
                throwable.printStackTrace();
            } finally {
                // Runs on every path, so uploading is never left true and a later scheduleRetry
                // can start again. The scheduler's own thread calls shutdown, which ends it once
                // this task returns, and the field is cleared.
                uploading = false;
                getRetryScheduler(CacheManager.this).shutdown();
                clearRetryScheduler(CacheManager.this, null);
            }
        }
    }

    public List<CacheRecord> loadRecords() {
        // Only names with the expected prefix are read, so other files in the folder are ignored.
        File[] allFiles = cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // 只读取以约定前缀为开头的文件
                return name.startsWith(AdData2.Cipher.decrypt(new byte[]{}, new byte[]{-33, 36}));
            }
        });
        List<CacheRecord> cacheRecords = new ArrayList<>();
        for (File recordFile : allFiles) {
            String readContent = FileUtil.readFile(recordFile);
            // Files that read back empty are left out of the list but are not deleted.
            if (!TextUtils.isEmpty(readContent)) {
                CacheRecord cache = new CacheRecord();
                cache.recordName = recordFile.getName();
                cache.content = readContent;
                cacheRecords.add(cache);
            }
        }
        return cacheRecords;
    }

    /**
     * Pairs a file name, used later to delete it, with the JSON text read from it.
     */
    public static class CacheRecord {
        public String recordName;
        public String content;
    }

}
