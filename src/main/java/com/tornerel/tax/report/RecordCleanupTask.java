/*
 * Runnable that deletes one cached record file, named by the record, from the cache manager's
 * directory.
 */
package com.tornerel.tax.report;

import java.io.File;

/**
 * 重新上传成功后删除缓存记录文件
 */
public class RecordCleanupTask implements Runnable {
    private final CacheManager manager;
    private final CacheManager.CacheRecord record;

    public RecordCleanupTask(CacheManager manager, CacheManager.CacheRecord record) {
        this.manager = manager;
        this.record = record;
    }

    @Override
    public void run() {
        // The boolean result of delete is ignored, so a missing or undeletable file fails
        // silently.
        new File(manager.cacheDir, record.recordName).delete();
    }
}
