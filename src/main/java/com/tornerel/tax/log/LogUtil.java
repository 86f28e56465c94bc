/*
 * Thin wrappers over android.util.Log, plus a stack-based lookup of the calling method's name.
 */
package com.tornerel.tax.log;

import android.util.Log;

/**
 * SDK 日志
 */
public class LogUtil {
    /**
     * Despite the name iv, this logs at info level.
     */
    public static void iv(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * 调用者的 "类.方法"
     */
    public static String getCallClassAndMethod() {
        // Index 0 is this method and index 1 its direct caller, so index 2 is whoever called that
        // caller. For example, class com.x.Foo$Inner and method run give "Foo$Inner.run".
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Returns an empty string when the stack is too shallow to have a frame at index 2.
        if (stack.length < 3) {
            return "";
        }
        StackTraceElement caller = stack[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName();
    }
}
