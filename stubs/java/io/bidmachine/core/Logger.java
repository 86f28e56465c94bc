// Stand-in for BidMachine's logger: errors go to Logcat.
package io.bidmachine.core;

import android.util.Log;

public class Logger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
