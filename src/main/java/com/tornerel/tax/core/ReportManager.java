/*
 * Eagerly created, process-wide singleton. Its volatile fields are written by init and read by
 * reporting code on other threads.
 */
package com.tornerel.tax.core;

import com.tornerel.tax.tracking.EventReporter;

/**
 * 全局上报上下文: 应用 id, 用户 id 和事件上报器
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public volatile String appId;
    public volatile String userId;
    /**
     * Starts with its own EventReporter, so reporter is non-null even before init replaces it.
     */
    public volatile EventReporter reporter = new EventReporter();

    public static ReportManager getInstance() {
        return INSTANCE;
    }
}
