// Stand-in for BidMachine's core helpers: the screen density and running on the UI thread.
package io.bidmachine.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static void onUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
