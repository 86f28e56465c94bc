package com.tornerel.tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.save.CacheSaveCallback;
import com.tornerel.tax.cache.save.ConfigManager;
import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.server.TaxServerStub;
import com.tornerel.tax.tracking.EventReporter;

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

        EventReporter reporter = ReportManager.getInstance().reporter;
        new CacheSaveCallback(app, reporter).onResult(0, "ok", "{\"timeout\": 5000}");
        settle();
        System.out.println("config read back: " + ConfigManager.configJson);
        System.out.println("timeout " + ConfigManager.getTimeout() + " ms, retry times " + ConfigManager.getRetryTimes()
                + ", base url '" + ConfigManager.getBaseUrl() + "'");
        System.out.println("event url " + reporter.eventUrl + ", stored events " + reporter.eventStore.eventCount.get());
        System.out.println("server after config: " + server.requests());
        server.stop();
    }
}
