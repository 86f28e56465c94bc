package com.tornerel.tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.save.CacheSaveCallback;
import com.tornerel.tax.cache.save.ConfigManager;
import com.tornerel.tax.callback.ResultWrapper;
import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.core.config.AdConfig;
import com.tornerel.tax.report.CacheManager;
import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.rewarded.RewardResultCallback;
import com.tornerel.tax.rewarded.RewardedAd;
import com.tornerel.tax.server.TaxServerStub;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host app's part (and the SDK's ad code's): start the SDK, hand it a config, report. */
@RunWith(RobolectricTestRunner.class)
public class TaxSdkExample {

    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        TaxServerStub server = new TaxServerStub();
        server.setConfigResponse("{\"code\":0,\"msg\":\"ok\",\"data\":\"{}\"}");
        Application app = RuntimeEnvironment.getApplication();

        TorneRelAds.init(app, "example-app", server.baseUrl());
        settle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("IllegalArgumentException")) {
                System.out.println("config request: " + item.msg);
            }
        }
        System.out.println("server after start: " + server.requests());

        com.tornerel.tax.tracking.EventReporter reporter = ReportManager.getInstance().reporter;
        new CacheSaveCallback(app, reporter).onResult(0, "ok", "{\"timeout\": 5000}");
        settle();
        System.out.println("config read back: " + ConfigManager.configJson);
        System.out.println("timeout " + ConfigManager.getTimeout() + " ms, retry times " + ConfigManager.getRetryTimes()
                + ", base url '" + ConfigManager.getBaseUrl() + "'");
        System.out.println("event url " + reporter.eventUrl + ", stored events " + reporter.eventStore.eventCount.get());
        System.out.println("server after config: " + server.requests());

        // The SDK's ad code reports.
        server.fail("/track/refused", 500);
        server.rewardValid("/reward/ok", true);
        server.rewardValid("/reward/no", false);
        ResultWrapper listener = new ResultWrapper(new ResultWrapper.Callback() {
            @Override public void onSuccess(String result) { System.out.println("tracking listener: success"); }

            @Override public void onFailure(int code, String message) { System.out.println("tracking listener: failure"); }
        });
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
        EventReporter.reportEventWithExtras(app, server.baseUrl() + "/reward/ok", "ad-7", 0, ad, extras,
                new RewardResultCallback(rewardedAd));
        settle();
        EventReporter.reportEventWithExtras(app, server.baseUrl() + "/reward/no", "ad-7", 0, ad, extras,
                new RewardResultCallback(rewardedAd));
        settle();
        Thread.sleep(1500);
        CacheManager cache = CacheManager.getInstance(app);
        for (CacheManager.CacheRecord record : cache.loadRecords()) {
            System.out.println("cached record " + record.recordName + ": " + record.content);
        }
        System.out.println("retry ran at " + cache.lastRetryTime);
        for (TaxServerStub.Request request : server.requests()) {
            System.out.println("server: " + request);
        }
        server.stop();
    }
}
