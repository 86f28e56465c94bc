/*
 * Holds one shared cached thread pool whose threads are created on demand, reused while idle, and
 * all named TaxSdk:worker.
 */
package com.tornerel.tax.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaxSdk:worker");
        // Daemon threads never keep the process alive on their own.
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
