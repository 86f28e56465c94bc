// Stand-in for Unity's player (the game engine hosts the plug-ins): the host sets the current
// Activity, and messages to C# objects are written to Logcat.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs; Unity invokes the GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
