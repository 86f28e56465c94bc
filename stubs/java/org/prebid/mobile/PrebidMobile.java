// Stand-in for Prebid Mobile's settings and init: init asks the server's status endpoint once.
package org.prebid.mobile;

import android.content.Context;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRegister;
import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;
import org.prebid.mobile.rendering.networking.Http;

import java.util.concurrent.CompletableFuture;

public class PrebidMobile {
    public enum LogLevel { DEBUG, INFO, WARN, ERROR, NONE }

    private static Host host = Host.createCustomHost("");
    private static String accountId = "";
    private static String customStatusEndpoint;
    private static int abTestFlag;
    private static LogLevel logLevel = LogLevel.NONE;
    private static Context applicationContext;
    private static CompletableFuture<InitializationStatus> initialization;

    public static synchronized void initializeSdk(Context context, SdkInitializationListener listener) {
        if (initialization == null) {
            initializeSdk(context, getCustomServerUrlOrDefault(), listener);
        } else if (listener != null) {
            initialization.thenAccept(listener::onInitializationComplete);
        }
    }

    public static synchronized void initializeSdk(Context context, String serverUrl, SdkInitializationListener listener) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
        String statusUrl = customStatusEndpoint != null ? customStatusEndpoint
                : serverUrl.replaceFirst("/openrtb2/auction$", "") + "/status";
        initialization = CompletableFuture.supplyAsync(() -> {
            int code = Http.get(statusUrl);
            return code >= 200 && code < 300 ? InitializationStatus.SUCCEEDED : InitializationStatus.FAILED;
        }, Http.EXECUTOR);
        if (listener != null) {
            initialization.thenAccept(listener::onInitializationComplete);
        }
    }

    public static Context getApplicationContext() { return applicationContext; }

    public static String getCustomServerUrlOrDefault() { return host.getHostUrl(); }

    /**
     * Only stores the level, and the stub's LogUtil ignores it and writes every message, unlike
     * Prebid Mobile, where this level filters log output.
     */
    public static void setLogLevel(LogLevel level) { logLevel = level; }

    public static void registerPluginRenderer(PrebidMobilePluginRenderer renderer) {
        PrebidMobilePluginRegister.getInstance().registerPlugin(renderer);
    }

    public static void setCustomStatusEndpoint(String url) { customStatusEndpoint = url; }

    public static void setPrebidServerHost(Host newHost) { host = newHost; }

    public static void setPrebidServerAccountId(String id) { accountId = id; }

    public static String getPrebidServerAccountId() { return accountId; }

    public static void setAbTestFlag(int flag) { abTestFlag = flag; }

    public static int getAbTestFlag() { return abTestFlag; }
}
