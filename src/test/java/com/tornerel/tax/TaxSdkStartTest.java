/*
 * Drives the SDK's startup path against a local HTTP server. It covers the config request, the URL
 * checks in SafeConnectionFactory, the device id lookup through two bound services, the JSON
 * request body, response handling in RequestHandler, the config callback that starts event
 * reporting, the cache cipher and ConfigManager's value lookup. Each test begins with
 * TorneRelAds.init pointed at the server and with ConfigManager.configJson cleared, and tearDown
 * stops the server.
 */
package com.tornerel.tax;

import static com.tornerel.tax.TaxTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.tornerel.tax.identity.serviceid.IdInfo;
import com.tornerel.tax.identity.serviceid.IdProvider;
import com.tornerel.tax.serviceid.aidl.AidlIdProvider;
import com.tornerel.tax.serviceid.aidl.OpenIdService;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.CacheCipher;
import com.tornerel.tax.cache.CachedConfig;
import com.tornerel.tax.cache.CryptoUtil;
import com.tornerel.tax.cache.save.CacheSaveCallback;
import com.tornerel.tax.cache.save.ConfigManager;
import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.crypt.StringCipher;
import com.tornerel.tax.model.request.RequestBody;
import com.tornerel.tax.network.Callback;
import com.tornerel.tax.network.ConfigRequest;
import com.tornerel.tax.network.RequestClient;
import com.tornerel.tax.network.RequestHandler;
import com.tornerel.tax.network.RequestInfo;
import com.tornerel.tax.network.SafeConnectionFactory;
import com.tornerel.tax.server.TaxServerStub;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.utils.CrashHandler;
import com.tornerel.tax.utils.SpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class TaxSdkStartTest {
    private TaxServerStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new TaxServerStub();
        app = RuntimeEnvironment.getApplication();
        // init gets the server's base URL, which later tests compare against the event URL the
        // config callback derives from it.
        TorneRelAds.init(app, "app-1", server.baseUrl());
        // configJson is static, so it is cleared here; the getters then fall back to their
        // defaults unless a test sets it.
        ConfigManager.configJson = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the RequestInfo of a POST config request with an empty body builder; tests pass it
     * straight to RequestHandler instead of going through ConfigRequest.
     */
    private static RequestInfo configInfo(String url) {
        RequestInfo info = new RequestInfo();
        info.url = url;
        info.requestData = RequestClient.RequestSource.RequestData.POST;
        info.builder = new RequestBody.Builder();
        info.label = "config";
        return info;
    }

    /** Runs the task on a worker thread, as RequestClient does, while the main looper delivers service connections. */
    static <T> T offMain(Callable<T> task) throws Exception {
        // The task runs on its own thread while this thread keeps idling the main looper through
        // await. Blocking on future.get alone would leave the looper idle, and the service
        // connections the task waits for could not be delivered.
        Future<T> future = Executors.newSingleThreadExecutor().submit(task);
        await(future::isDone);
        return future.get();
    }

    @Test
    public void theConfigRequestIsRefusedByTheHiddenCharsetBeforeItLeaves() {
        List<String> results = new ArrayList<>();
        // The callback gets code -1, the exception text as message and null data. No request ever
        // reaches the server, so the refusal happens before any connection is opened.
        ConfigRequest.send(server.baseUrl() + "/config", (code, msg, data) -> results.add(code + " " + msg + " " + data));
        await(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("-1 java.lang.IllegalArgumentException: http://127.0.0.1:"));
        assertTrue(results.get(0).endsWith(" null"));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void safeConnectionFactoryRefusesEveryUrlAndNonHttpSchemes() throws Exception {
        // Each refusal has its own exception type: a space in the path gives
        // UnsupportedEncodingException, the server's own http URL gives IllegalArgumentException
        // and an ftp URL gives MalformedURLException.
        assertTrue(SafeConnectionFactory.isMalformedUrl(server.baseUrl()));
        try {
            SafeConnectionFactory.normalizeUrl(server.baseUrl() + "/a b");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
        try {
            SafeConnectionFactory.open(server.baseUrl());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            SafeConnectionFactory.open("ftp://127.0.0.1/file");
            fail();
        } catch (MalformedURLException expected) {
        }
    }

    /**
     * A binder that answers every transaction with the no-exception header followed by a string:
     * the given id for transaction code 1 and null for any other code, so a null id stands for a
     * service that has no id.
     */
    static Binder idService(String id) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString(code == 1 ? id : null);
                return true;
            }
        };
    }

    /** The bind intents as the two providers build them from their hidden names. */
    static void bindIdServices(Application app, IBinder aidl, IBinder binder) {
        Intent aidlIntent = new Intent();
        aidlIntent.setComponent(new ComponentName("", ""));
        aidlIntent.setAction("");
        // Robolectric hands out the given binder only when bindService receives an intent equal to
        // this one, so these intents must match the ones the providers build exactly.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(aidlIntent, new ComponentName("", ""), aidl);
        Intent binderIntent = new Intent();
        binderIntent.setClassName("", "");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(binderIntent, new ComponentName("", ""), binder);
    }

    @Test
    public void theIdComesFromTheAidlServiceThenFromTheBinderService() throws Exception {
        bindIdServices(app, idService("aidl-id"), idService(null));
        // Called directly on the test thread, the AIDL provider yields null even though its
        // service returns an id; the lookups below run through offMain.
        assertNull(new AidlIdProvider(app).fetchIdInfo());
        bindIdServices(app, idService(null), idService("binder-id"));
        // The AIDL service answers null, so getIdInfo falls back to the binder service's id.
        assertEquals("binder-id", offMain(() -> IdProvider.getIdInfo(app)).id);
        bindIdServices(app, idService("aidl-id"), idService("binder-id"));
        // With both services answering, the AIDL id wins and the info is marked as not enabled.
        IdInfo info = offMain(() -> IdProvider.getIdInfo(app));
        assertEquals("aidl-id", info.id);
        assertFalse(info.enabled);
        // A binder from another object is not a local OpenIdService, so asInterface wraps it in
        // the Proxy.
        assertTrue(OpenIdService.Stub.asInterface(idService("x")) instanceof OpenIdService.Stub.Proxy);
    }

    @Test
    public void theBodyCarriesStateAppInfoAndDeviceInfoOnlyForTheCachedUrl() throws Exception {
        bindIdServices(app, idService("aidl-id"), idService(null));
        String url = server.baseUrl() + "/config";
        // Without a cached URL, the body carries the state flags, the app info, the id and its
        // flags, but no deviceInfo.
        JSONObject body = new JSONObject(offMain(() -> new RequestHandler(configInfo(url), null).getBody()));
        JSONObject state = body.getJSONObject("state");
        assertFalse(state.getBoolean("rooted"));
        assertFalse(state.getBoolean("multipleMounts"));
        assertFalse(state.getBoolean("positiveEntry"));
        assertEquals(app.getPackageName(), body.getJSONObject("appInfo").getString("package"));
        // The expected flag strings are produced with the same StringCipher the SDK uses rather
        // than written out literally.
        assertEquals(StringCipher.decrypt(new byte[]{-59}, new byte[]{}), body.getString("enabledFlag"));
        assertFalse(body.has("deviceInfo"));
        assertEquals("aidl-id", body.getString("id"));
        assertEquals(StringCipher.decrypt(new byte[]{65}, new byte[]{}), body.getString("idFlag"));

        // Once the cached URL equals the request URL, the body gains a five-entry deviceInfo array
        // and the cached value.
        SpUtil.getInstance().putString(app, CachedConfig.KEY_URL, url);
        SpUtil.getInstance().putString(app, CachedConfig.KEY_VALUE, "1234");
        body = new JSONObject(offMain(() -> new RequestHandler(configInfo(url), null).getBody()));
        assertEquals(5, body.getJSONArray("deviceInfo").length());
        assertEquals("1234", body.getString("cachedValue"));
    }

    @Test
    public void responsesAreParsedForTheResultCallbackAndPassedRawToTheErrorCallback() {
        List<String> results = new ArrayList<>();
        Callback.ResultCallback result = (code, msg, data) -> results.add(code + "|" + msg + "|" + data);
        RequestInfo info = configInfo("http://127.0.0.1/config");
        // A 200 body is parsed as JSON, and its single value, 3, is reported as code, message and
        // data alike. Text that is not JSON gives -1 with the parser's message and null data.
        new RequestHandler(info, result).onResponse(200, "{\"\": 3}".getBytes(StandardCharsets.UTF_8), null, null);
        new RequestHandler(info, result).onResponse(200, "not json".getBytes(StandardCharsets.UTF_8), null, null);
        // An empty 204 body maps to code 7 with null message and data; a 500 passes its status and
        // reason phrase through with null data.
        new RequestHandler(info, result).onResponse(204, new byte[0], null, null);
        new RequestHandler(info, result).onResponse(500, null, null, "Server Error");
        Callback.ErrorCallback error = (status, message) -> results.add("error " + status + "|" + message);
        // The ErrorCallback form skips parsing and receives the raw status and reason phrase.
        new RequestHandler(info, error).onResponse(404, null, null, "Not Found");
        assertEquals(List.of("3|3|3", "-1|Value not of type java.lang.String cannot be converted to JSONObject|null",
                "7|null|null", "500|Server Error|null", "error 404|Not Found"), results);
    }

    @Test
    public void theConfigCallbackStartsTheEventStoreAndReportsTheInitEvent() {
        EventReporter reporter = ReportManager.getInstance().reporter;
        // Non-empty config data starts the event reporter with the server's /event URL, the SDK
        // version code and the app id. It also installs CrashHandler as the default uncaught
        // exception handler, and it leaves ConfigManager.configJson null.
        new CacheSaveCallback(app, reporter).onResult(0, "ok", "{\"enabled\": true}");
        assertNull(ConfigManager.configJson);
        assertTrue(reporter.initialized);
        assertEquals(server.baseUrl() + "/event", reporter.eventUrl);
        assertEquals(119, reporter.sdkVersionCode);
        assertEquals("app-1", reporter.appId);
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        // Stored events are posted as one "events" array, and the store's count drops to zero once
        // the server accepts them.
        await(() -> server.requests().stream().anyMatch(r -> r.line.equals("POST /event")));
        await(() -> reporter.eventStore.eventCount.get() == 0);
        assertTrue(server.requests().get(0).body.contains("\"events\":[{"));
    }

    @Test
    public void emptyConfigDataDoesNothing() {
        EventReporter reporter = new EventReporter();
        // Empty data leaves the reporter uninitialized and without an event URL.
        new CacheSaveCallback(app, reporter).onResult(0, "ok", "");
        assertFalse(reporter.initialized);
        assertNull(reporter.eventUrl);
    }

    @Test
    public void eventsStayStoredWhileTheServerRefusesThem() throws Exception {
        // /event answers 503, so every upload fails and the stored count can be watched.
        server.fail("/event", 503);
        EventReporter reporter = new EventReporter();
        ConfigManager.initialize(app, reporter);
        int before = reporter.eventStore.eventCount.get();
        reporter.report(new JSONObject().put("name", "kept"));
        await(() -> reporter.eventStore.eventCount.get() == before + 1);
        await(() -> server.requests().stream().anyMatch(r -> r.body.contains("kept")));
        // The short sleep gives the failed upload time to finish. The count is still one higher
        // afterwards, so a refused upload does not remove its events.
        Thread.sleep(50);
        assertEquals(before + 1, reporter.eventStore.eventCount.get());
    }

    @Test
    public void theCacheCipherRoundTrips() throws Exception {
        String text = "{\"a\": \"b\"}";
        // The text is sealed with a key made from "k"; CryptoUtil.decrypt with the same key string
        // gives the text back.
        String sealed = CacheCipher.encode(CacheCipher.encrypt(CacheCipher.createKey("k".getBytes()), text.getBytes()));
        assertEquals(text, CryptoUtil.decrypt("k", sealed));
        String withOtherKey;
        // A wrong key may either throw or produce different text. Both count as failure here, so
        // the exception is caught and turned into null.
        try {
            withOtherKey = CryptoUtil.decrypt("other", sealed);
        } catch (Exception expected) {
            withOtherKey = null;
        }
        assertFalse(text.equals(withOtherKey));
    }

    @Test
    public void gettersGiveDefaultsAndTheKeyWalkStopsAtAMissingKey() throws Exception {
        // With configJson null, both getters return their declared defaults.
        assertEquals(ConfigManager.defaultTimeoutLimit, ConfigManager.getTimeoutLimit());
        assertEquals(ConfigManager.defaultRetryTimes, ConfigManager.getRetryTimes());
        ConfigManager.configJson = new JSONObject("{\"a\": {\"b\": 5, \"c\": \"x\"}, \"b\": 7, \"flag\": true}");
        // Nested keys are joined with the separator this decrypt call returns. So "a", the
        // separator and "b" reads the b inside a (5), while a plain "b" reads the top-level 7.
        String sep = StringCipher.decrypt(new byte[]{-58, 61}, new byte[]{-102, 19});
        assertEquals(Integer.valueOf(5), ConfigManager.getValue("a" + sep + "b", 0));
        assertEquals(Integer.valueOf(7), ConfigManager.getValue("b", 0));
        assertEquals("x", ConfigManager.getValue("a" + sep + "c", ""));
        assertEquals(Boolean.TRUE, ConfigManager.getValue("flag", false));
        // The walk stops at the first missing key and returns the default; an empty key also gives
        // the default.
        assertEquals(Integer.valueOf(-1), ConfigManager.getValue("missing" + sep + "b", -1));
        assertEquals(Integer.valueOf(-1), ConfigManager.getValue("", -1));
    }
}
