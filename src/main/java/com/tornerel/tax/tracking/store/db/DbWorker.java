/*
 * Process-wide single background thread for database work; tasks run one at a time, in submission
 * order.
 */
package com.tornerel.tax.tracking.store.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据库读写的单一后台线程
 */
public class DbWorker {
    private static final DbWorker INSTANCE = new DbWorker();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "TaxSdk:db");
        // Daemon, so this thread never keeps the process's JVM alive on its own.
        thread.setDaemon(true);
        return thread;
    });

    public static DbWorker getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
