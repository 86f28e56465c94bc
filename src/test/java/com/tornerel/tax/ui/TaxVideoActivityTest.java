/*
 * Plays ads in TaxVideoActivity with Robolectric's media player and checks the controls,
 * countdown, skip and close buttons, reward verification, the valid-play count and the reports
 * posted to /video. Time advances on the paused main looper, so every timer in the activity moves
 * only when a test calls advance or idles the looper.
 */
package com.tornerel.tax.ui;

import static com.tornerel.tax.TaxTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.config.AdConfig;
import com.tornerel.tax.report.CacheManager;
import com.tornerel.tax.server.TaxServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaxVideoActivityTest {
    private static final String VIDEO = "https://cdn.example.org/ad.mp4";
    private TaxServerStub server;
    private Application app;
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = new TaxServerStub();
        app = RuntimeEnvironment.getApplication();
        CacheManager.instance = null;
        TorneRelAds.init(app, "app-1", server.baseUrl());
        // Registers VIDEO as a 6000 ms clip that is ready without delay; any other URL has no
        // media info, so the player fails on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * closeDelay is written to both close delay fields, so both video modes see the same delay.
     */
    private static AdConfig ad(String videoUrl, int closeDelay, int validSeconds) {
        AdConfig ad = new AdConfig();
        ad.id = "ad-1";
        ad.creative = new AdConfig.Creative();
        ad.creative.creativeId = "creative-1";
        ad.creative.videoConfig = new AdConfig.VideoConfig();
        ad.creative.videoConfig.videoUrl = videoUrl;
        ad.creative.videoConfig.closeDelay = closeDelay;
        ad.creative.videoConfig.videoModeCloseDelay = closeDelay;
        ad.creative.videoConfig.validSeconds = validSeconds;
        return ad;
    }

    /** Starts the ad as the SDK does and brings up the activity the start asked for. */
    private TaxVideoActivity play(AdConfig ad, int videoMode) throws Exception {
        // start only asks the host to launch the activity; the intent is read back from the host
        // and used to build TaxVideoActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TaxVideoActivity.start(host, server.baseUrl() + "/video", ad, videoMode, 1, 1, new TaxVideoActivity.VideoListener() {
            @Override public void onAdVideoStart() { heard.add("start"); }

            @Override public void onAdVideoEnd() { heard.add("end"); }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TaxVideoActivity.class, intent).setup().get();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private long videoReports() {
        return server.requests().stream().filter(r -> r.line.equals("POST /video")).count();
    }

    @Test
    public void aVideoAdPlaysThroughItsControlsAndReports() throws Exception {
        // Uses a 3500 ms close delay in mode 0; the first report carries the 6000 ms total
        // duration.
        TaxVideoActivity activity = play(ad(VIDEO, 3500, 100), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start"), heard);
        assertEquals(View.GONE, activity.loadingView.getVisibility());
        assertEquals(View.VISIBLE, activity.countdownText.getVisibility());
        assertEquals(View.VISIBLE, activity.progressView.getVisibility());
        assertEquals(6000, activity.mediaView.getVideoLength());
        await(() -> videoReports() == 1);
        assertTrue(server.requests().get(0).body.contains("\"totalDuration\":6000"));

        // At 1100 ms the progress is still 0 and there is no skip button. By 2300 ms the progress
        // reads 25, the countdown shows 3 and the skip button has appeared.
        advance(1100);
        assertEquals(0, activity.progressView.getProgress());
        assertEquals(View.GONE, activity.skipView.getVisibility());
        advance(1200);
        assertEquals(25, activity.progressView.getProgress());
        assertEquals("3", activity.countdownText.getText().toString());
        assertEquals(View.VISIBLE, activity.skipView.getVisibility());
        assertEquals(View.GONE, activity.closeView.getVisibility());
        assertTrue(activity.skipTimeReached);
        // By 4300 ms, past the 3500 ms close delay, close has replaced skip; in mode 0 the reward
        // is not verified.
        advance(2000);
        assertEquals(50, activity.progressView.getProgress());
        assertEquals(View.VISIBLE, activity.closeView.getVisibility());
        assertEquals(View.GONE, activity.skipView.getVisibility());
        assertFalse(activity.rewardVerified);

        // At 6300 ms the clip has ended. The end callback has fired once, the progress is full,
        // the player has reported completion and no longer has a length, and five reports have
        // been posted in all.
        advance(2000);
        assertEquals(List.of("start", "end"), heard);
        assertEquals(100, activity.progressView.getProgress());
        assertEquals(1, activity.mediaEvents.completed);
        assertEquals(0, activity.mediaView.getVideoLength());
        await(() -> videoReports() == 5);

        activity.closeView.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRewardIsVerifiedInVideoMode1AfterTheSkipTime() throws Exception {
        // In mode 1 with a 3000 ms close delay, the reward is verified once the skip time is
        // reached, which happens between 1100 and 2300 ms.
        TaxVideoActivity activity = play(ad(VIDEO, 3000, 100), 1);
        shadowOf(Looper.getMainLooper()).idle();
        advance(1100);
        assertFalse(activity.rewardVerified);
        advance(1200);
        assertTrue(activity.rewardVerified);
    }

    @Test
    public void validPlayCountsOnlyUnpausedChecks() throws Exception {
        // validSeconds is 2, so two counted checks make a valid play.
        TaxVideoActivity activity = play(ad(VIDEO, 3000, 2), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // While paused, 1500 ms of checks add nothing but keep the check running. After unpausing,
        // each 1000 ms adds one, and the second count sets validPlay and stops the checks.
        activity.validCheckPaused = true;
        advance(1500);
        assertEquals(0, activity.validCount);
        assertTrue(activity.validCheckActive);
        activity.validCheckPaused = false;
        advance(1000);
        assertEquals(1, activity.validCount);
        assertFalse(activity.validPlay);
        advance(1000);
        assertTrue(activity.validPlay);
        assertFalse(activity.validCheckActive);
        assertEquals(2, activity.validCount);
    }

    @Test
    public void aVideoThatCannotPlayReportsError405AndStops() throws Exception {
        // The missing URL has no media info, so playback fails. The valid check is paused, no
        // start is heard, one report with errorCode 405 is sent and the countdown is hidden.
        TaxVideoActivity activity = play(ad("https://cdn.example.org/missing.mp4", 3000, 2), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.validCheckPaused);
        assertTrue(heard.isEmpty());
        await(() -> videoReports() == 1);
        assertTrue(server.requests().get(0).body.contains("\"errorCode\":\"405\""));
        assertEquals(View.GONE, activity.countdownText.getVisibility());
    }
}
