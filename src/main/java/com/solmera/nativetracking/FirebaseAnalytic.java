/*
 * Sends analytics events through Firebase Analytics once the default FirebaseApp exists. The
 * constructor calls initialize, which stores the context and fetches the FirebaseAnalytics
 * instance only when FirebaseApp.getInstance succeeds; otherwise the field stays null. Each
 * logEvent retries that setup through GetFirebaseAnalytics with the stored context. Events sent
 * after Firebase comes up therefore still go through, while earlier ones are only logged as not
 * sent.
 */
package com.solmera.nativetracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalytic extends BaseAnalytic {
    private FirebaseAnalytics firebaseAnalytics;
    private Context currentContext;
    public FirebaseAnalytic(Context context) {
        initialize(context);
    }

    /**
     * Lazy getter: while the instance is still null and Firebase now reports itself initialized,
     * it reruns initialize with the stored context; it can still return null.
     */
    private FirebaseAnalytics GetFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            if (isFirebaseInitialized()) {
                initialize(currentContext);
            }
        }
        return firebaseAnalytics;
    }

    /**
     * Relies on FirebaseApp.getInstance throwing IllegalStateException when no default app has
     * been set up; each call also writes a debug log line.
     */
    public boolean isFirebaseInitialized() {
        try {
            FirebaseApp app = FirebaseApp.getInstance();
            if (app != null) {
                NativeEventTrackingUtilities.Log("✅ Firebase is initialized!");
                return true;
            }
        } catch (IllegalStateException e) {
            // IllegalStateException means Firebase is NOT initialized
            NativeEventTrackingUtilities.Log("❌ Firebase is NOT initialized!", e);
        }
        return false;
    }

    /**
     * Replaces the stored context on every call, but never replaces an existing analytics
     * instance.
     */
    public void initialize(Context context) {
        currentContext = context;
        if(isFirebaseInitialized()){
            if(firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                NativeEventTrackingUtilities.Log("Firebase analytic initialized successfully!");
            }
        }
    }

    /**
     * A null params is passed to Firebase as null rather than as an empty Bundle; without an
     * analytics instance the event is dropped after a log line.
     */
    public void logEvent(String eventName, Bundle params) {
        if (GetFirebaseAnalytics() != null) {
            if(params == null) {
                GetFirebaseAnalytics().logEvent(eventName, null);
                NativeEventTrackingUtilities.Log("Logged event: " + eventName);
            } else {
                GetFirebaseAnalytics().logEvent(eventName, params);
                NativeEventTrackingUtilities.Log("Logged event: " + eventName + " - " + bundleToString(params));
            }
        } else {
            NativeEventTrackingUtilities.Log("Firebase analytic is not initialized!");
        }
    }

    /**
     * Debug-only text that lists each entry as key: value (SimpleClassName). The builder starts
     * with "Bundle { ", which is 9 characters, so any longer length means at least one entry and a
     * trailing ", " to cut; for example, one int entry a=1 gives "Bundle { a: 1 (Integer) }", and
     * an empty bundle gives "Bundle {  }".
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "Bundle is null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Bundle { ");

        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            sb.append(key).append(": ")
                    .append(value != null ? value.toString() : "null")
                    .append(" (")
                    .append(value != null ? value.getClass().getSimpleName() : "null")
                    .append("), ");
        }

        // Remove trailing ", "
        if (sb.length() > 9) {
            sb.setLength(sb.length() - 2);
        }

        sb.append(" }");
        return sb.toString();
    }
}
