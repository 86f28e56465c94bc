/*
 * Robolectric tests for the web-ad dialog that WebAdLauncher.show opens. They check the URL loaded
 * into the dialog's web view and count the events that showing and closing it add to the
 * reporter's store. setUp makes a local server stub answer /event with 503 and points TorneRelAds
 * at it. It then hands ConfigManager the SDK's reporter, builds an activity and an EventReporter2
 * for a config with a source id, and waits for the first stored event. Each test counts on from
 * there through awaitCount, which drains the main looper until the count matches.
 */
package com.tornerel.tax.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.save.ConfigManager;
import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.core.model.AdConfig;
import com.tornerel.tax.report.EventReporter2;
import com.tornerel.tax.server.TaxServerStub;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.widget.AdWebViewPanel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {
    private TaxServerStub server;
    private Activity activity;
    private EventReporter reporter;
    /**
     * Ad state passed to every dialog, built from a config whose only set field is sourceId.
     */
    private EventReporter2 adState;

    @Before
    public void setUp() throws Exception {
        server = new TaxServerStub();
        // The failure is registered before TorneRelAds gets the base URL, so it is in place before
        // init runs.
        server.fail("/event", 503);
        Application app = RuntimeEnvironment.getApplication();
        TorneRelAds.init(app, "app-1", server.baseUrl());
        // Read back from ReportManager after init, so the store awaited below is the one the SDK
        // writes to.
        reporter = ReportManager.getInstance().reporter;
        ConfigManager.initialize(app, reporter);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfig config = new AdConfig();
        config.sourceId = "source-1";
        adState = EventReporter2.create(config);
        // Setup is complete only once exactly one event is stored, and the tests count up from 1.
        awaitCount(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls with a 10 second deadline, idling the main looper each pass so posted work runs. The
     * check is for an exact match, so an overshoot (say 3 when 2 is wanted) also loops until it
     * times out, and the message shows the last count seen.
     */
    private void awaitCount(int count) {
        long end = System.currentTimeMillis() + 10_000;
        while (reporter.eventStore.eventCount.get() != count) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out at " + reporter.eventStore.eventCount.get(), System.currentTimeMillis() < end);
        }
    }

    /**
     * Assumes the panel is the container's first child; Robolectric's WebView shadow returns the
     * URL last passed to loadUrl.
     */
    private static String loadedUrl(AdWebView dialog) {
        AdWebViewPanel panel = (AdWebViewPanel) dialog.container.getChildAt(0);
        return shadowOf(panel.webView).getLastLoadedUrl();
    }

    @Test
    public void theDialogLoadsTheUrlWithDeviceInfoAndReportsAttachAndDetach() throws Exception {
        AdWebView dialog = WebAdLauncher.show(activity, "https://ads.example.org/page", adState);
        shadowOf(Looper.getMainLooper()).idle();
        String url = loadedUrl(dialog);
        // The base URL has no query, so device_info is appended after '?'.
        assertTrue(url, url.startsWith("https://ads.example.org/page?device_info="));
        // Uri decodes the parameter, which must parse as a JSON object carrying the appId given to
        // init.
        JSONObject deviceInfo = new JSONObject(Uri.parse(url).getQueryParameter("device_info"));
        assertEquals("app-1", deviceInfo.getString("appId"));
        // Showing adds one event, taking the count from 1 to 2.
        awaitCount(2);

        dialog.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing adds a third.
        awaitCount(3);
    }

    @Test
    public void skipClosesAndAQueryIsContinuedWithAnAmpersand() {
        AdWebView dialog = WebAdLauncher.show(activity, "https://ads.example.org/page?slot=2", adState);
        shadowOf(Looper.getMainLooper()).idle();
        // With an existing query, ?slot=2, the device_info parameter follows '&'.
        assertTrue(loadedUrl(dialog).startsWith("https://ads.example.org/page?slot=2&device_info="));
        dialog.skipButton.performClick();
        // Checked without idling the looper, so the click must close the dialog before
        // performClick returns.
        assertFalse(dialog.isShowing());
    }
}
