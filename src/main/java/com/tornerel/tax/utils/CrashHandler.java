/*
 * Logs every uncaught exception with the failing thread's name, then passes it on to whatever
 * default handler existed when this object was built.
 */
package com.tornerel.tax.utils;

import android.util.Log;

/**
 * SDK 的默认异常处理: 记录后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance;

    /**
     * Read once at construction, so a default handler installed later is never seen here.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), throwable);
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
