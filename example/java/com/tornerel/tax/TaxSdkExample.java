/*
 * Starts the SDK against a local TaxServerStub, hands it a config through CacheSaveCallback, and
 * then runs the reporting, video and web-dialog code that the SDK's ad code uses, printing state
 * after each stage. The stub is told in advance which paths fail and how reward checks answer.
 * Most steps are followed by settle(), but the video part advances the looper clock second by
 * second, so that countdowns move on simulated time. The reporter taken from ReportManager is
 * kept, so its stored-event count can be printed after the config and again at the end.
 */
package com.tornerel.tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.save.CacheSaveCallback;
import com.tornerel.tax.cache.save.ConfigManager;
import com.tornerel.tax.callback.ResultWrapper;
import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.core.config.AdConfig;
import com.tornerel.tax.report.CacheManager;
import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.report.EventReporter2;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.widget.AdWebViewPanel;
import com.tornerel.tax.widget.dialog.AdWebView;
import com.tornerel.tax.widget.dialog.WebAdLauncher;
import com.tornerel.tax.rewarded.RewardResultCallback;
import com.tornerel.tax.rewarded.RewardedAd;
import com.tornerel.tax.server.TaxServerStub;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The host app's part (and the SDK's ad code's): start the SDK, hand it a config, report. */
@RunWith(RobolectricTestRunner.class)
public class TaxSdkExample {

    /**
     * Idles the main looper 50 times with 10 ms sleeps, about 500 ms in all, so work from other
     * threads can post back and run.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        TaxServerStub server = new TaxServerStub();
        // The config reply has code 0 and "ok", and its data field is a string holding an empty
        // JSON object.
        server.setConfigResponse("{\"code\":0,\"msg\":\"ok\",\"data\":\"{}\"}");
        Application app = RuntimeEnvironment.getApplication();

        TorneRelAds.init(app, "example-app", server.baseUrl());
        settle();
        // After start, only log messages mentioning IllegalArgumentException are printed, as the
        // outcome of the config request.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("IllegalArgumentException")) {
                System.out.println("config request: " + item.msg);
            }
        }
        System.out.println("server after start: " + server.requests());

        // The full name is needed because the imported EventReporter is the report package's
        // class, not this tracking one.
        com.tornerel.tax.tracking.EventReporter reporter = ReportManager.getInstance().reporter;
        // Feeds the callback a result as the server would (code 0, "ok", a data string with
        // timeout 5000), then reads ConfigManager's static values back to show what was stored.
        new CacheSaveCallback(app, reporter).onResult(0, "ok", "{\"timeout\": 5000}");
        settle();
        System.out.println("config read back: " + ConfigManager.configJson);
        System.out.println("timeout " + ConfigManager.getTimeoutLimit() + " ms, retry times " + ConfigManager.getRetryTimes()
                + ", base url '" + ConfigManager.getBaseUrl() + "'");
        System.out.println("event url " + reporter.eventUrl + ", stored events " + reporter.eventStore.eventCount.get());
        System.out.println("server after config: " + server.requests());

        // The SDK's ad code reports.
        server.fail("/track/refused", 500);
        // The two reward paths are set up to answer valid and not valid, one each.
        server.rewardValid("/reward/ok", true);
        server.rewardValid("/reward/no", false);
        // One ResultWrapper is shared by both reportUrl calls, so the two printed outcomes appear
        // in call order, accepted first.
        ResultWrapper listener = new ResultWrapper(new ResultWrapper.Callback() {
            @Override public void onSuccess(String result) { System.out.println("tracking listener: success"); }

            @Override public void onFailure(int code, String message) { System.out.println("tracking listener: failure"); }
        });
        // Both URLs name the same creative; only the path, and with it the stub's answer, differs.
        EventReporter.reportUrl(app, server.baseUrl() + "/track/accepted", "creative-1", listener);
        EventReporter.reportUrl(app, server.baseUrl() + "/track/refused", "creative-1", listener);
        AdConfig ad = new AdConfig();
        ad.id = "ad-7";
        ad.name = "Summer sale";
        ad.url = "https://example.org/landing";
        EventReporter.reportEvent(app, server.baseUrl() + "/event/click", "ad-7", 0, ad);
        RewardedAd rewardedAd = new RewardedAd();
        rewardedAd.listener = new RewardedAd.Listener() {
            @Override public void onAdReward() { System.out.println("rewarded listener: reward"); }

            @Override public void onAdRewardFailed() { System.out.println("rewarded listener: reward failed"); }
        };
        JSONObject extras = new JSONObject().put("reward_token", "t-1");
        // RewardResultCallback wraps rewardedAd, whose listener prints either reward or reward
        // failed. Each report is settled before the next, so the two results print in order.
        EventReporter.reportEventWithExtras(app, server.baseUrl() + "/reward/ok", "ad-7", 0, ad, extras,
                new RewardResultCallback(rewardedAd));
        settle();
        EventReporter.reportEventWithExtras(app, server.baseUrl() + "/reward/no", "ad-7", 0, ad, extras,
                new RewardResultCallback(rewardedAd));
        settle();
        // Adds 1.5 s of real time before the cache records and lastRetryTime are read.
        Thread.sleep(1500);
        CacheManager cache = CacheManager.getInstance(app);
        for (CacheManager.CacheRecord record : cache.loadRecords()) {
            System.out.println("cached record " + record.recordName + ": " + record.content);
        }
        System.out.println("retry ran at " + cache.lastRetryTime);

        // The SDK's ad code shows a video ad and the web ad dialog. The device's media player is
        // Robolectric's: it is told the video's duration.
        String video = "https://cdn.example.org/ad.mp4";
        // Robolectric's media player plays only sources that have registered info. This one gets a
        // 6000 ms duration and no preparation delay, and the broken URL below has nothing
        // registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(6000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        for (String url : new String[]{video, "https://cdn.example.org/broken.mp4"}) {
            AdConfig videoAd = new AdConfig();
            videoAd.id = "video-ad";
            videoAd.creative = new AdConfig.Creative();
            videoAd.creative.videoConfig = new AdConfig.VideoConfig();
            videoAd.creative.videoConfig.videoUrl = url;
            videoAd.creative.videoConfig.closeDelay = 3500;
            videoAd.creative.videoConfig.validSeconds = 2;
            // Under Robolectric, start only records the intent; the activity runs when it is built
            // from that intent below.
            TaxVideoActivity.start(host, server.baseUrl() + "/video", videoAd, 0, 1, 1, new TaxVideoActivity.VideoListener() {
                @Override public void onAdVideoStart() { System.out.println("video listener: start"); }

                @Override public void onAdVideoEnd() { System.out.println("video listener: end"); }
            });
            // getNextStartedActivity takes the intent that start recorded, and setup() takes the
            // activity through its start-up calls.
            TaxVideoActivity player = Robolectric.buildActivity(TaxVideoActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            // Each pass advances the looper clock by 1 s before printing, so the row labelled 0 s
            // is printed after 1 s and the last row after 8 s, past the 6000 ms duration.
            for (int second = 0; second <= 7; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                System.out.println(url + " at " + second + " s: countdown '" + player.countdownText.getText()
                        + "', skip " + (player.skipView.getVisibility() == View.VISIBLE)
                        + ", close " + (player.closeView.getVisibility() == View.VISIBLE)
                        + ", progress " + player.progressView.getProgress() + "%, valid play " + player.validPlay);
            }
        }
        // The same page is opened twice, the second time with a query parameter.
        for (String url : new String[]{"https://ads.example.org/page", "https://ads.example.org/page?slot=2"}) {
            AdWebView dialog = WebAdLauncher.show(host, url, EventReporter2.create(null));
            settle();
            // The dialog's container holds the AdWebViewPanel as its first child; the cast throws
            // otherwise.
            AdWebViewPanel panel = (AdWebViewPanel) dialog.container.getChildAt(0);
            System.out.println("web dialog loads " + shadowOf(panel.webView).getLastLoadedUrl());
            // The close click comes before isShowing is read, so the print shows whether the click
            // dismissed the dialog.
            dialog.closeButton.performClick();
            System.out.println("web dialog showing after close: " + dialog.isShowing());
        }
        settle();
        // Printed again so it can be compared with the count printed after the config.
        System.out.println("stored events " + reporter.eventStore.eventCount.get());
        for (TaxServerStub.Request request : server.requests()) {
            System.out.println("server: " + request);
        }
        server.stop();
    }
}
