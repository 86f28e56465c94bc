// Stand-in for Prebid Mobile's logger: each level goes to Logcat under the caller's tag.
package org.prebid.mobile;

import android.util.Log;

public class LogUtil {
    public static void debug(String tag, String msg) { Log.d(tag, msg); }

    public static void info(String tag, String msg) { Log.i(tag, msg); }

    public static void warning(String tag, String msg) { Log.w(tag, msg); }

    public static void error(String tag, String msg) { Log.e(tag, msg); }
}
