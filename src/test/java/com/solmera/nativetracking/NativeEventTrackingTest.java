/*
 * Checks that ad lifecycle events reach Firebase Analytics only once both Firebase and
 * NativeEventTracking are initialized, which parameters each kind of ad info contributes, and how
 * UnityBridge stores and requests values. Firebase events are read back from Robolectric's
 * captured log under the FirebaseAnalytics tag, so each test starts with a cleared log and with
 * both singletons set to null.
 */
package com.solmera.nativetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;
import com.google.firebase.FirebaseApp;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.unity3d.mediation.LevelPlayAdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeEventTrackingTest {

    /**
     * Robolectric keeps static fields between tests in one run, so both singletons are set back to
     * null by reflection. Without this, a FirebaseApp or tracker created by one test would make
     * another test's "not initialized" case pass or fail depending on test order.
     */
    @Before
    public void reset() throws Exception {
        for (Field field : new Field[] {
                FirebaseApp.class.getDeclaredField("defaultApp"),
                NativeEventTracking.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        ShadowLog.clear();
    }

    /**
     * Returns the message of each log entry under the FirebaseAnalytics tag, in logging order;
     * each entry starts with "event " followed by the event name.
     */
    private static List<String> firebaseEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void eventsBeforeFirebaseAreDroppedAndLaterOnesGoThrough() {
        NativeEventTracking.initialize(RuntimeEnvironment.getApplication());
        // Firebase has no default app yet, so this event is dropped rather than held back; the
        // later assertion of exactly one event shows it is never sent afterwards.
        NativeEventTracking.logEventAdStart(new AdInfo("i1", "a1", "net"), AdType.banner);
        assertTrue(firebaseEvents().isEmpty());

        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        NativeEventTracking.logEventAdEnd(new AdInfo("i1", "a1", "net"), AdType.banner);
        assertEquals(1, firebaseEvents().size());
        assertTrue(firebaseEvents().get(0).startsWith("event ad_end"));
    }

    @Test
    public void nothingIsLoggedBeforeInitialize() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // The tracker instance is still null here, so the call logs nothing even though Firebase
        // is ready.
        NativeEventTracking.logEventAdClick(new AdInfo("i", "a", "n"), AdType.banner);
        assertTrue(firebaseEvents().isEmpty());
    }

    @Test
    public void theThreeEventsCarryTheParametersOfEachAdInfoKind() {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        NativeEventTracking.initialize(RuntimeEnvironment.getApplication());
        // Stores "shop" under the LastLocationShowAds key; the first event later carries it as
        // location=shop.
        UnityBridge.receiveValueFromUnity("LastLocationShowAds|shop");

        NativeEventTracking.logEventAdStart(new AdInfo("inst", "auc", "unity"), AdType.interstitial);
        // The ad_format comes from the LevelPlayAdInfo's own format string, REWARDED, not from the
        // AdType.banner passed alongside it.
        NativeEventTracking.logEventAdClick(
                new LevelPlayAdInfo("lp", "cr", "au", "REWARDED", "applovin"), AdType.banner);
        // For a ResponseInfo, instance_id comes from the adapter response and ad_network from the
        // adapter class name, and no auction_id is added.
        NativeEventTracking.logEventAdEnd(
                new ResponseInfo(new AdapterResponseInfo("src"), "AdMobAdapter"), AdType.rewarded_video);

        List<String> events = firebaseEvents();
        assertEquals(3, events.size());
        assertTrue(events.get(0).startsWith("event ad_start"));
        assertTrue(events.get(0).contains("auction_id=auc"));
        assertTrue(events.get(0).contains("ad_format=interstitial"));
        assertTrue(events.get(0).contains("location=shop"));
        assertTrue(events.get(1).startsWith("event user_ad_click"));
        assertTrue(events.get(1).contains("creative_id=cr"));
        assertTrue(events.get(1).contains("ad_format=REWARDED"));
        assertTrue(events.get(2).startsWith("event ad_end"));
        assertTrue(events.get(2).contains("instance_id=src"));
        assertTrue(events.get(2).contains("ad_network=AdMobAdapter"));
        assertFalse(events.get(2).contains("auction_id"));
    }

    @Test
    public void anyOtherObjectGivesNoParameters() {
        // An object of an unrecognized type, and null, both give an empty parameter bundle instead
        // of an error.
        assertTrue(NativeEventTracking.createParameters("not an ad", AdType.banner).isEmpty());
        assertTrue(NativeEventTracking.createParameters(null, AdType.banner).isEmpty());
    }

    @Test
    public void unityValuesAreStoredOnlyFromTwoParts() {
        // Only a value split into exactly two parts by "|" is stored: the three-part line leaves
        // "high" in place, and the line without a separator stores nothing.
        UnityBridge.receiveValueFromUnity("volume|high");
        UnityBridge.receiveValueFromUnity("volume|low|extra");
        UnityBridge.receiveValueFromUnity("noSeparator");
        assertEquals("high", UnityBridge.getRequestedValue("volume"));
        assertNull(UnityBridge.getRequestedValue("noSeparator"));
    }

    @Test
    public void requestingAStaticValueSendsKeyAndDefaultToUnity() {
        // The request goes to Unity as a message, captured under the Unity log tag, that names the
        // receiving method and takes "key|default" as its argument.
        UnityBridge.requestStaticValueFromUnity("LastLocationShowAds", "none");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        assertEquals("NativeEventTrackingAndroidBridge.GetStaticValueForJava(LastLocationShowAds|none)",
                logs.get(logs.size() - 1).msg);
    }

    @Test
    public void bundleToStringListsEachEntryWithItsType() {
        // Each entry is written as "key: value (Type)"; an empty bundle leaves two spaces between
        // the braces, and null gets its own fixed text.
        Bundle bundle = new Bundle();
        bundle.putInt("a", 1);
        assertEquals("Bundle { a: 1 (Integer) }", FirebaseAnalytic.bundleToString(bundle));
        assertEquals("Bundle {  }", FirebaseAnalytic.bundleToString(new Bundle()));
        assertEquals("Bundle is null", FirebaseAnalytic.bundleToString(null));
    }
}
