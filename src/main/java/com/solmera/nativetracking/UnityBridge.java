/*
 * Two-way string exchange with Unity. requestStaticValueFromUnity sends "key|default" to the
 * GetStaticValueForJava method of the NativeEventTrackingAndroidBridge object.
 * receiveValueFromUnity takes a "key|value" reply and stores it in a static Bundle that
 * getRequestedValue reads.
 */
package com.solmera.nativetracking;

import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityBridge {
    private static Bundle bundle = new Bundle();

    public static void requestStaticValueFromUnity(String key, String defaultValue) {
        try {
            String message = key + "|" + defaultValue;
            UnityPlayer.UnitySendMessage("NativeEventTrackingAndroidBridge", "GetStaticValueForJava", message);
        } catch (Exception e) {
            NativeEventTrackingUtilities.Log("Error calling Unity method", e);
        }
    }

    public static void receiveValueFromUnity(String value) {
        NativeEventTrackingUtilities.Log("Received static value from Unity: Raw response: " + value);
        // split takes a regex, so the pipe is escaped. For example, "LastLocationShowAds|menu"
        // gives two parts and is stored. "a|b|c" gives three parts, and "key|" gives one because
        // trailing empty strings are removed; both are dropped.
        String[]  responseValue = value.split("\\|");
        if(responseValue.length != 2) return;

        String key = responseValue[0];
        String unityValue = responseValue[1];

        NativeEventTrackingUtilities.Log("Received static value from Unity: key: " + key + " value: " + unityValue);

        if(bundle == null) bundle = new Bundle();

        bundle.putString(key, unityValue);
    }

    /**
     * Returns null for a key that has never been received.
     */
    public static String getRequestedValue(String key) {
        if(bundle == null) return "";
        return bundle.getString(key);
    }

}
