/*
 * Android helpers for the Unity bridge: finding Unity's current activity, posting work to its UI
 * thread with exceptions contained, converting between dp and px by display density, and checking
 * for the main thread.
 */
package com.lanrinex.mobile.unity.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * The activity Unity is running in; null before Unity has set one.
     */
    public static Activity getCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Runs the runnable on the activity's UI thread. What it throws is logged, not rethrown; a null
     * activity is logged and the runnable skipped.
     */
    public static void runSafelyOnUiThread(final Activity activity, final Runnable runnable) {
        if ( activity == null ) {
            Log.e( TAG, "runSafelyOnUiThread: no current activity, call skipped" );
            return;
        }
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise. Callers therefore cannot assume the work has finished when this method
        // returns.
        activity.runOnUiThread( () -> {
            try {
                runnable.run();
            } catch ( Exception e ) {
                Log.e( TAG, "runSafelyOnUiThread: " + e, e );
            }
        } );
    }

    /**
     * The result is rounded to the nearest value. At density 2.75, 50 dp gives 137.5, which rounds
     * to 138 px; pxToDp(138) gives 50.18, which rounds back to 50.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round( dp * context.getResources().getDisplayMetrics().density );
    }

    public static int pxToDp(Context context, int px) {
        return Math.round( px / context.getResources().getDisplayMetrics().density );
    }

    /**
     * True only on the thread that owns the main looper. A worker thread without a looper gets
     * null, which never equals the main looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
