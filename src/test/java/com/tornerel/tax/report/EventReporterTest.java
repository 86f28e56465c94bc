/*
 * Tests the report package's EventReporter, CacheManager and EventReporter2 against a local HTTP
 * server, covering tracking URL pings, event posts, reward checks and the retry of cached records.
 * The tracking reporter is started through ConfigManager while /event answers 503, so uploads fail
 * and events stay counted in its store. records() counts the files CacheManager keeps in its cache
 * directory.
 */
package com.tornerel.tax.report;

import static com.tornerel.tax.TaxTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.save.ConfigManager;
import com.tornerel.tax.callback.ResultWrapper;
import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.core.config.AdConfig;
import com.tornerel.tax.rewarded.RewardResultCallback;
import com.tornerel.tax.rewarded.RewardedAd;
import com.tornerel.tax.server.TaxServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    private TaxServerStub server;
    private Application app;
    private com.tornerel.tax.tracking.EventReporter reporter;
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new TaxServerStub();
        app = RuntimeEnvironment.getApplication();
        // CacheManager is a static singleton; clearing it gives every test a fresh manager and
        // fresh retry state.
        CacheManager.instance = null;
        TorneRelAds.init(app, "app-1", server.baseUrl());
        reporter = ReportManager.getInstance().reporter;
        // The failing /event is set before initialize so that no event is uploaded and removed;
        // the await then waits for the first stored event.
        server.fail("/event", 503);
        ConfigManager.initialize(app, reporter);
        await(() -> reporter.eventStore.eventCount.get() == 1);
    }

    @After
    public void tearDown() {
        // A retry scheduled here would otherwise upload during the next test.
        await(() -> CacheManager.getInstance(app).retryScheduler == null);
        server.stop();
    }


    /**
     * Counts only regular files, and a null listing counts as zero.
     */
    private int records() {
        File[] files = CacheManager.getInstance(app).cacheDir.listFiles(File::isFile);
        return files == null ? 0 : files.length;
    }

    /**
     * The callback records "success" or "failure" in heard, a synchronized list because callbacks
     * may arrive on other threads.
     */
    private ResultWrapper listener() {
        return new ResultWrapper(new ResultWrapper.Callback() {
            @Override public void onSuccess(String result) { heard.add("success"); }

            @Override public void onFailure(int code, String message) { heard.add("failure"); }
        });
    }

    /**
     * Wraps a RewardedAd whose listener records "reward" or "rewardFailed".
     */
    private RewardResultCallback rewardCallback() {
        RewardedAd ad = new RewardedAd();
        ad.listener = new RewardedAd.Listener() {
            @Override public void onAdReward() { heard.add("reward"); }

            @Override public void onAdRewardFailed() { heard.add("rewardFailed"); }
        };
        return new RewardResultCallback(ad);
    }

    private static AdConfig ad() {
        AdConfig ad = new AdConfig();
        ad.id = "ad-7";
        ad.name = "Summer sale";
        ad.url = "https://example.org/landing";
        return ad;
    }

    @Test
    public void aTrackingUrlTheServerAcceptsIsReportedAndDetailed() {
        int stored = reporter.eventStore.eventCount.get();
        // A successful ping calls onSuccess, adds one event to the store, caches nothing and
        // schedules a retry.
        EventReporter.reportUrl(app, server.baseUrl() + "/track?e=imp", "creative-1", listener());
        await(() -> heard.contains("success"));
        assertTrue(server.requests().stream().anyMatch(r -> r.line.equals("GET /track?e=imp")));
        await(() -> reporter.eventStore.eventCount.get() == stored + 1);
        assertEquals(0, records());
        assertNotNull(CacheManager.getInstance(app).retryScheduler);
    }

    @Test
    public void aTrackingUrlTheServerRefusesIsCachedForRetry() {
        server.fail("/track", 500);
        // A refused ping calls onFailure and is saved as one cached record, and no retry is
        // scheduled.
        EventReporter.reportUrl(app, server.baseUrl() + "/track", "creative-1", listener());
        await(() -> heard.contains("failure"));
        await(() -> records() == 1);
        assertNull(CacheManager.getInstance(app).retryScheduler);
    }

    @Test
    public void eachUrlOfAListIsReportedAndEmptyOnesSkipped() {
        // The empty string and the null entry are skipped, so exactly two GET requests arrive.
        EventReporter.reportUrls(app, Arrays.asList(server.baseUrl() + "/a", "", null, server.baseUrl() + "/b"), "c");
        await(() -> server.requests().stream().filter(r -> r.line.startsWith("GET")).count() == 2);
    }

    @Test
    public void anEventIsPostedAndAFailedOneSaved() throws Exception {
        ReportManager.getInstance().userId = "user-9";
        // The posted JSON carries the ad id, the ad name and the user id set above, under the keys
        // read below.
        EventReporter.reportEvent(app, server.baseUrl() + "/ev", "ad-7", 30, ad());
        await(() -> server.requests().stream().anyMatch(r -> r.line.equals("POST /ev")));
        JSONObject body = new JSONObject(server.requests().stream()
                .filter(r -> r.line.equals("POST /ev")).findFirst().get().body);
        assertEquals("ad-7", body.getString("U"));
        assertEquals("Summer sale", body.getString("\u0016"));
        assertEquals("user-9", body.getString(""));

        server.fail("/ev", 502);
        // A refused post is saved as one record; a call without an ad sends nothing, which leaves
        // two posts in all.
        EventReporter.reportEvent(app, server.baseUrl() + "/ev", "ad-7", 0, ad());
        await(() -> records() == 1);
        EventReporter.reportEvent(app, server.baseUrl() + "/ev", "ad-7", 0, null);
        assertEquals(2, server.requests().stream().filter(r -> r.line.equals("POST /ev")).count());
    }

    @Test
    public void theRewardFollowsTheServersVerdict() throws Exception {
        // The server answers these paths with a valid or invalid reward verdict; any other path,
        // such as /other, gets none.
        server.rewardValid("/reward-ok", true);
        server.rewardValid("/reward-no", false);
        JSONObject extras = new JSONObject().put("reward_token", "t-1");
        EventReporter.reportEventWithExtras(app, server.baseUrl() + "/reward-ok", "ad-7", 0, ad(), extras, rewardCallback());
        await(() -> heard.size() == 1);
        EventReporter.reportEventWithExtras(app, server.baseUrl() + "/reward-no", "ad-7", 0, ad(), extras, rewardCallback());
        await(() -> heard.size() == 2);
        // A path without a verdict fails the reward just as an explicit false does.
        EventReporter.reportEventWithExtras(app, server.baseUrl() + "/other", "ad-7", 0, ad(), extras, rewardCallback());
        await(() -> heard.size() == 3);
        server.fail("/reward-ok", 500);
        // A 500 also fails the reward and, unlike a refused verdict, saves the request as a cached
        // record. The request body carried the extras, including reward_token.
        EventReporter.reportEventWithExtras(app, server.baseUrl() + "/reward-ok", "ad-7", 0, ad(), extras, rewardCallback());
        await(() -> heard.size() == 4);
        assertEquals(List.of("reward", "rewardFailed", "rewardFailed", "rewardFailed"), heard);
        await(() -> records() == 1);
        assertTrue(server.requests().stream().anyMatch(r -> r.line.equals("POST /reward-ok")
                && r.body.contains("\"reward_token\":\"t-1\"")));
    }

    @Test
    public void aRewardAnswerThatIsNotJsonFailsTheRewardAndStillSchedulesTheRetry() throws Exception {
        // The config path answers with text that is not JSON. This must fail the reward, and a
        // retry must either be scheduled or have already run, which lastRetryTime shows.
        server.setConfigResponse("not json");
        EventReporter.reportEventWithExtras(app, server.baseUrl() + "/config", "ad-7", 0, ad(), new JSONObject(), rewardCallback());
        await(() -> heard.contains("rewardFailed"));
        CacheManager manager = CacheManager.getInstance(app);
        await(() -> manager.retryScheduler != null || manager.lastRetryTime > 0);
    }

    @Test
    public void postEventGoesToTheBaseUrlWhichIsHidden() throws Exception {
        // After 100 ms no POST other than /event has reached the local server, so postEvent's
        // request does not arrive there.
        EventReporter.postEvent(app, "banner", "ad-7", "shown", "1", "key", "app-1");
        Thread.sleep(100);
        assertTrue(server.requests().stream().noneMatch(r -> r.line.startsWith("POST /")
                && !r.line.equals("POST /event")));
    }

    @Test
    public void retriesAreScheduledAtMostOncePer15SecondsAndNeverWhileUploading() throws Exception {
        CacheManager manager = CacheManager.getInstance(app);
        manager.saveRecordAsync("{\"\":\"\"}");
        await(() -> records() == 1);
        // While uploading is set, scheduleRetry does nothing; once it is cleared, one retry is
        // scheduled.
        manager.uploading = true;
        manager.scheduleRetry();
        assertNull(manager.retryScheduler);
        manager.uploading = false;
        manager.scheduleRetry();
        assertNotNull(manager.retryScheduler);
        await(() -> manager.retryScheduler == null && manager.lastRetryTime > 0);
        // Right after a retry has run, another request is refused; the record is still on disk and
        // can be loaded afterwards.
        manager.scheduleRetry();
        assertNull(manager.retryScheduler);
        assertEquals(1, records());
        assertFalse(manager.loadRecords().isEmpty());
    }

    @Test
    public void aMalformedRecordIsDroppedAndTheOthersStillRetried() throws Exception {
        CacheManager manager = CacheManager.getInstance(app);
        File broken = new File(manager.cacheDir, "broken-record");
        // A truncated JSON record sits next to a valid one. The retry deletes the broken file,
        // turns the valid record into one stored event and leaves that record on disk.
        Files.writeString(broken.toPath(), "{\"cut off");
        manager.saveRecordAsync("{\"\":\"\"}");
        await(() -> records() == 2);
        int stored = reporter.eventStore.eventCount.get();
        manager.scheduleRetry();
        await(() -> !broken.exists() && reporter.eventStore.eventCount.get() == stored + 1);
        assertEquals(1, records());
    }

    @Test
    public void detailedAndOtherEventsReachTheEventStore() {
        com.tornerel.tax.core.model.AdConfig config = new com.tornerel.tax.core.model.AdConfig();
        config.sourceId = "source-1";
        config.extraInfo = "extra";
        // create copies sourceId from the config, and each of the four report calls adds one event
        // to the store. isBlocked is false for an arbitrary key.
        EventReporter2 events = EventReporter2.create(config);
        assertEquals("source-1", events.sourceId);
        int stored = reporter.eventStore.eventCount.get();
        events.reportDetailed("url", 200, "OK", "", 1L, "creative");
        events.reportCode(3);
        events.reportFlag("muted", true);
        events.reportRequest(new AdData(), new AdLoadResult());
        await(() -> reporter.eventStore.eventCount.get() == stored + 4);
        assertFalse(events.isBlocked("anything"));
    }
}
