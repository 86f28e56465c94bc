/*
 * Reads a JSON configuration from an encrypted file in the app's private files directory, caches
 * it in a static field, and serves typed settings with fallback defaults. Every getter goes
 * through getValue, which first calls loadConfig(false), so the file is read only while no parsed
 * object is cached, unless loadConfig(true) forces a reload. initialize wires an EventReporter
 * with identifiers, a device profile filled on a background thread, a SQLite-backed event store
 * and a device info collector. It then reports an init event and installs a crash handler unless
 * the package matches an excluded list. syncInstalledApps records in shared preferences which
 * configured packages are installed.
 */
package com.tornerel.tax.cache.save;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.cache.CryptoUtil;
import com.tornerel.tax.core.ReportManager;
import com.tornerel.tax.report.EventReporter2;
import com.tornerel.tax.crypt.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.tracking.collector.DeviceInfoCollector;
import com.tornerel.tax.tracking.profile.DeviceProfile;
import com.tornerel.tax.tracking.profile.DeviceProfileLoader;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.tracking.store.EventStore;
import com.tornerel.tax.tracking.store.db.DbManager;
import com.tornerel.tax.tracking.store.db.DbStorage;
import com.tornerel.tax.tracking.store.db.DbWorker;
import com.tornerel.tax.tracking.store.db.EventDbHelper;
import com.tornerel.tax.tracking.store.db.EventTable;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.utils.CrashHandler;
import com.tornerel.tax.utils.DeviceUtil;
import com.tornerel.tax.utils.SpUtil;
import com.tornerel.tax.utils.UrlUtil;
import com.tornerel.tax.util.FileUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * Parsed config shared by all getters; null means it is not loaded yet or the last load
     * failed, and getValue then returns each caller's default.
     */
    public static JSONObject configJson;
    public static final String baseKey;
    public static final String cacheFileName;
    public static final String cacheDirName;
    public static final String cryptoKey;
    public static final String URL_CONFIG;
    public static final String defaultBaseUrl;
    public static final String defaultAppId;

    static {
        // The string constants below come from StringCipher.decrypt during class initialisation,
        // so they are fixed before any getter or loadConfig runs.
        baseKey = StringCipher.decrypt(new byte[]{}, new byte[]{8, 111});
        StringCipher.decrypt(new byte[]{}, new byte[]{-72, 40});
        StringCipher.decrypt(new byte[]{}, new byte[]{46, 110});
        StringCipher.decrypt(new byte[]{}, new byte[]{23, 68});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{107, 118});
        cacheFileName = StringCipher.decrypt(new byte[]{}, new byte[]{-3, 119});
        cacheDirName = StringCipher.decrypt(new byte[]{}, new byte[]{-53, 48});
        cryptoKey = StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{70, 112});
        URL_CONFIG = StringCipher.decrypt(new byte[]{}, new byte[]{});
        defaultBaseUrl = StringCipher.decrypt(new byte[]{}, new byte[]{-1, 113});
        defaultAppId = StringCipher.decrypt(new byte[]{}, new byte[]{-128, 60});
        StringCipher.decrypt(new byte[]{}, new byte[]{35, 42});
    }

    /**
     * Fallbacks used when a key is absent from the config; the TimeUnit ones are milliseconds,
     * e.g. 1800 s becomes 1,800,000 and 300 s becomes 300,000.
     */
    public static final int defaultTimeoutLimit = 10000;
    public static final int defaultRequestTimeout = 5000;
    public static final int defaultConnectTimeout = 3000;
    public static final int defaultReadTimeout = 10000;
    public static final int defaultSocketTimeout = 5000;
    public static final int defaultKeepAliveTimeout = 30000;
    public static final long defaultCacheTimeout = TimeUnit.SECONDS.toMillis(1800);
    public static final long defaultRetryInterval = TimeUnit.SECONDS.toMillis(3);
    public static final long defaultDelay = TimeUnit.SECONDS.toMillis(1);
    public static final long defaultRefreshInterval = TimeUnit.SECONDS.toMillis(300);
    public static final int defaultMinVersion = 0;
    public static final float defaultRatio = 1;
    public static final float defaultSampleRate = 0.5f;
    public static final float defaultLoadRatio = 1;
    public static final int defaultRetryCount = 60;
    public static final int defaultRetryTimes = 2;
    public static final boolean defaultPreloadEnabled = true;
    public static final int defaultEnable = 1;

    public static boolean isActive() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), true);
    }

    public static boolean isSwitchOn() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), false);
    }

    public static JSONArray getExcludedPackages() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{-115, -30}), new JSONArray());
    }

    public static boolean isAdEnabled() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), true);
    }

    /**
     * The default is defaultEnable, so a missing key yields 1, not 0.
     */
    public static int getInt() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}),defaultEnable);
    }

    public static boolean isFlagOn() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), false);
    }

    public static boolean isFeatureOn() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), false);
    }

    public static long getCacheTimeout() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultCacheTimeout);
    }

    /**
     * The default is an int, so T is inferred as Integer and getValue reads the key with optInt;
     * the Integer is then widened to long. The same holds for the other long getters below whose
     * defaults are ints.
     */
    public static long getRequestTimeout() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultRequestTimeout);
    }

    public static long getConnectTimeout() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultConnectTimeout);
    }

    public static long getReadTimeout() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{-31, 60}), defaultReadTimeout);
    }

    public static long getSocketTimeout() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultSocketTimeout);
    }

    public static long getKeepAliveTimeout() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{-116, -51}), defaultKeepAliveTimeout);
    }

    /**
     * The literal default of 70000 goes through the same Integer path as the timeouts above.
     */
    public static long getLongTimeout() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), 70000);
    }

    public static int getTimeoutLimit() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{-23, 13}), defaultTimeoutLimit);
    }

    public static long getRetryInterval() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{-118, 49}), defaultRetryInterval);
    }

    public static long getDelay() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultDelay);
    }

    public static int getRetryCount() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultRetryCount);
    }

    public static int getRetryTimes() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultRetryTimes);
    }

    public static boolean isPreloadEnabled() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultPreloadEnabled);
    }

    /**
     * Float defaults make getValue read the key with optDouble and narrow the result to float; a
     * present but non-numeric value gives NaN rather than the default.
     */
    public static float getRatio() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultRatio);
    }

    public static float getSampleRate() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultSampleRate);
    }

    public static float getLoadRatio() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultLoadRatio);
    }

    public static long getRefreshInterval() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultRefreshInterval);
    }

    public static long getMinVersion() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultMinVersion);
    }

    /**
     * An empty string stored under this key is returned as is, unlike getBaseUrl below.
     */
    public static String getConfigUrl() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{-108, 35}), URL_CONFIG);

    }

    /**
     * Falls back to defaultBaseUrl both when the key is absent and when the config holds an empty
     * string, e.g. a stored "" returns defaultBaseUrl.
     */
    public static String getBaseUrl() {
        String baseUrl = getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), defaultBaseUrl);
        return TextUtils.isEmpty(baseUrl) ? defaultBaseUrl : baseUrl;
    }

    public static String getStringValue() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{76, 78}), "");
    }


    /**
     * Skips all work when a config is cached and no update is asked for. Otherwise it reads the
     * cache file, decrypts it with cryptoKey and parses the JSON. While configJson stays null,
     * every getValue call repeats this read.
     */
    public static void loadConfig(boolean needUpdate) {
        if (configJson == null || needUpdate) {
            Context context = TorneRelAds.getContext();
            // Without an application context there is no files directory, so the cache is cleared
            // and nothing is read.
            if (context == null) {
                LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-89, 43}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
                configJson = null;
                return;
            }
            // getCacheFilePath also creates the cache directory as a side effect.
            String cacheFile = getCacheFilePath();
            if (TextUtils.isEmpty(cacheFile)) {
                LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-27, 57}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
                configJson = null;
                return;
            }

            String encryptInfo = FileUtil.readFile(new File(cacheFile));
            JSONObject jsonObject = null;
            try {
                // An empty or missing file skips parsing and leaves jsonObject null.
                if (!TextUtils.isEmpty(encryptInfo)) {
                    String jsonStr = CryptoUtil.decrypt(cryptoKey, encryptInfo);
                    jsonObject = new JSONObject(jsonStr);
                }
            } catch (Exception e) {
                // Decryption or parse failures are logged and swallowed, so the null jsonObject is
                // stored below.
                LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-39, 61}), StringCipher.decrypt(new byte[]{}, new byte[]{-77, -63}) + e);
            }

            // Assigned even after a failure, so a forced reload that fails drops the previously
            // cached config.
            configJson = jsonObject;
        }
    }

    /**
     * Builds filesDir/cacheDirName/cacheFileName, or returns null when no context is available.
     */
    public static String getCacheFilePath() {
        Context context = TorneRelAds.getContext();
        if (context == null) {
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-123, -42}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
        File cacheDir = new File(context.getFilesDir(), cacheDirName);
        // The mkdirs result is ignored; an existing directory is fine, and a failure only shows up
        // later when the file is read.
        cacheDir.mkdirs();
        return new File(cacheDir, cacheFileName).getAbsolutePath();
    }

    /**
     * Compares the time since a stored timestamp with the refresh interval. Any exception counts
     * as not expired.
     */
    public static boolean isCacheExpired(Context context) {
        try {
            long beginDay = SpUtil.getInstance().getLong(context, StringCipher.decrypt(new byte[]{}, new byte[]{}));
            long interval = getRefreshInterval();
            // The interval is clamped to at least defaultRefreshInterval, e.g. a configured 60,000
            // ms becomes 300,000 ms, while 600,000 ms is kept.
            interval = interval > defaultRefreshInterval ? interval : defaultRefreshInterval;
            boolean out = (System.currentTimeMillis() - beginDay) > interval;
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{55, 72}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + out);
            return out;
        } catch (Exception e) {
            return false;
        }
    }


    public static void initialize(Context context, EventReporter reporter) {
        // These fields are overwritten on every call, before and regardless of the one-time setup
        // guarded below.
        reporter.channel = getValue(StringCipher.decrypt(new byte[]{}, new byte[]{-73, -17}), ConfigManager.defaultAppId);
        ReportManager reportManager = ReportManager.getInstance();
        reporter.appId = !TextUtils.isEmpty(reportManager.appId) ? reportManager.appId : "";
        reporter.deviceId = DeviceUtil.getDeviceId(TorneRelAds.getContext());
        // The SDK version code is a fixed literal here, not taken from configuration.
        reporter.sdkVersionCode = 119;
        reporter.sdkVersionName = StringCipher.decrypt(new byte[]{}, new byte[]{});
        // Both URLs are built from UrlUtil.BASE_URL, not from getBaseUrl().
        reporter.eventUrl = UrlUtil.join(UrlUtil.BASE_URL, UrlUtil.EVENT_PATH);
        reporter.configUrl = UrlUtil.join(UrlUtil.BASE_URL, UrlUtil.CONFIG_PATH);
        // Locking on the reporter makes concurrent callers run the setup once; initialized is set
        // only at the end of the success path, so a call with a null context leaves it false and a
        // later call can retry.
        synchronized (reporter) {
            if (!reporter.initialized) {
                if (context == null) {
                    Log.e(EventReporter.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                } else {
                    Log.d(EventReporter.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{-90, -69}));
                    // The application context is kept so the reporter does not hold an activity or
                    // service context.
                    reporter.appContext = context.getApplicationContext();
                    DeviceProfile deviceProfile = new DeviceProfile();
                    reporter.deviceProfile = deviceProfile;
                    // The profile object is placed on the reporter before the loader thread starts
                    // filling it in.
                    new Thread(new DeviceProfileLoader(deviceProfile, reporter.appContext)).start();
                    EventStore eventStore = new EventStore();
                    reporter.eventStore = eventStore;
                    Context appContext = reporter.appContext;
                    DbManager dbManager = eventStore.dbManager;
                    // The helper, storage, table name and worker must all be set before the row
                    // count below, which uses dbHelper and tableName.
                    dbManager.dbHelper = new EventDbHelper(appContext, EventDbHelper.getDbName());
                    dbManager.storage = new DbStorage(appContext, StringCipher.decrypt(new byte[]{}, new byte[]{43, 96}));
                    dbManager.tableName = EventTable.getName();
                    dbManager.worker = DbWorker.getInstance();

                    // count the events already stored
                    SQLiteDatabase readableDatabase = dbManager.dbHelper.getReadableDatabase();
                    Cursor cursor = null;
                    int count;
                    try {
                        // A full-table query whose cursor size is the number of events already
                        // stored; any Exception or Error counts as 0, and the cursor is closed in
                        // finally either way.
                        cursor = readableDatabase.query(dbManager.tableName, null, null, null, null, null, null);
                        count = cursor.getCount();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        count = 0;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Seeds the store's counter with the rows persisted by earlier runs.
                    eventStore.eventCount = new AtomicInteger(count);

                    DeviceInfoCollector collector = new DeviceInfoCollector(reporter, reporter.eventStore);
                    reporter.collector = collector;
                    // The collector's own started flag, checked under its lock, keeps the first
                    // upload message from being queued twice.
                    synchronized (collector) {
                        if (collector.started) {
                            Log.d(DeviceInfoCollector.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{12, 60}));
                        } else {
                            Log.d(DeviceInfoCollector.TAG, StringCipher.decrypt(new byte[]{}, new byte[]{}));
                            collector.started = true;
                            collector.context = appContext.getApplicationContext();
                            // Queues MSG_UPLOAD on the collector's handler, which starts its work
                            // once the context above is set.
                            collector.handler.sendEmptyMessage(DeviceInfoCollector.MSG_UPLOAD);
                        }
                    }
                    reporter.initialized = true;
                }
            }
        }

        // Runs on every call, not only the first, unless EventReporter2 blocks the init event; the
        // payload holds the event name and the current time in milliseconds.
        if (!new EventReporter2().isBlocked(EventReporter2.INIT_EVENT)) {
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put(StringCipher.decrypt(new byte[]{}, new byte[]{-63, 86}), EventReporter2.INIT_EVENT);
                dataJson.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
                ReportManager.getInstance().reporter.report(dataJson);

            } catch (JSONException e) {
                // A JSONException from put is rethrown unchecked and aborts the rest of
                // initialize, including the crash handler setup.
                throw new RuntimeException(e);
            }

        }
        //Blacklisted
        boolean isBlack = false;
        // The name compared against the excluded list is a fixed string from StringCipher, not
        // read from the context.
        String packageName = StringCipher.decrypt(new byte[]{}, new byte[]{44, 75});


        String blackPkg;
        // With no config or no such key the list is empty, so the loop does nothing and isBlack
        // stays false.
        JSONArray blacklist = getExcludedPackages();
        for (int i = 0; i < blacklist.length(); i++) {
            try {
                blackPkg = blacklist.getString(i);
                // The match ignores case and stops at the first hit.
                if (packageName.equalsIgnoreCase(blackPkg)) {
                    isBlack = true;
                    break;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        if (!isBlack) {
            // Double-checked creation under the class lock, so concurrent callers share one
            // CrashHandler.
            if (CrashHandler.instance == null) {
                synchronized (CrashHandler.class) {
                    if (CrashHandler.instance == null) {
                        CrashHandler.instance = new CrashHandler();
                    }
                }
            }
            // Set on every non-excluded call, replacing whatever default handler was installed
            // before.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance);
        }
    }


    public static long getLongValue() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{108, 118}), 30000L);
    }


    public static String getString() {
        return getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
    }


    /**
     * Does nothing when the configured list is empty or absent. Otherwise it rescans which listed
     * packages are installed whenever the list has changed or the last scan is older than a day.
     */
    public static void syncInstalledApps(Context context) {
        try {
            JSONArray packageNames = getValue(StringCipher.decrypt(new byte[]{}, new byte[]{}), new JSONArray());
            if (packageNames != null && packageNames.length() > 0) {
                String installedPackages = "";
                String packageList = "";
                boolean changed = false;

                for (int i = 0; i < packageNames.length(); i++) {
                    // A separator from StringCipher is appended after every name, the last one
                    // included, so the joined string is compared and stored as built.
                    packageList = packageList + packageNames.getString(i) + StringCipher.decrypt(new byte[]{3}, new byte[]{});
                }
                if (!TextUtils.isEmpty(packageList)) {
                    // Compares the joined list with the stored copy and stores the new one if they
                    // differ; the change flag forces a rescan below.
                    if (!packageList.equals(SpUtil.getInstance().getString(context, StringCipher.decrypt(new byte[]{}, new byte[]{})))) {
                        SpUtil.getInstance().putString(context, StringCipher.decrypt(new byte[]{}, new byte[]{10, 11}), packageList);
                        changed = true;
                    }
                }
                long lastChangeTime = SpUtil.getInstance().getLong(context, StringCipher.decrypt(new byte[]{}, new byte[]{-103, -70}));
                // 86,400,000 ms is 24 hours, e.g. a scan made 25 hours ago counts as expired.
                boolean expired = System.currentTimeMillis() - lastChangeTime > 86400000;

                if (changed || expired) {
                    for (int i = 0; i < packageNames.length(); i++) {
                        String pkg = packageNames.getString(i);
                        // Only packages reported installed are appended, so the stored result can
                        // be an empty string.
                        if (DeviceInfo.isPackageInstalled(context, pkg)) {
                            installedPackages = installedPackages + pkg + StringCipher.decrypt(new byte[]{65}, new byte[]{});
                        }
                    }
                    // The scan time is stored together with the result, which restarts the 24-hour
                    // window.
                    SpUtil.getInstance().putLong(context, StringCipher.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
                    SpUtil.getInstance().putString(context, StringCipher.decrypt(new byte[]{}, new byte[]{}), installedPackages);
                }
            }
        } catch (JSONException e) {
            // Any JSONException, such as a non-string list entry that getString rejects, is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up a possibly nested key and converts it to the runtime type of defaultValue,
     * returning defaultValue whenever nothing usable is found.
     */
    public static <T> T getValue(final String key, T defaultValue) {
        loadConfig(false);
        JSONObject config = configJson;
        T value = null;
        // An empty key or an absent config logs the calling class and method, then returns the
        // default.
        if (TextUtils.isEmpty(key) || config == null) {
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-120, 40}), StringCipher.decrypt(new byte[]{}, new byte[]{-122, 123}) + LogUtil.getCallClassAndMethod());
        } else {
            // The key is split into path segments; every segment except the last must name a
            // nested JSON object.
            String[] keys = key.split(StringCipher.decrypt(new byte[]{-58, 61}, new byte[]{-102, 19}));
            if (keys != null && keys.length > 0) {
                try {
                    for (int i = 0; i < keys.length; i++) {
                        // A missing segment ends the walk with value still null, so the default is
                        // returned.
                        if (config.has(keys[i])) {
                            if (i == keys.length - 1) {
                                // The default's runtime type picks the converter: Boolean, Long,
                                // Float, Integer or String, and any other type gets the raw object
                                // from opt. Once the key exists, these opt calls return their own
                                // fallback, not defaultValue, e.g. a Boolean read of the string
                                // "yes" gives false.
                                if (defaultValue instanceof Boolean) {
                                    value = (T) (Boolean) (config.optBoolean(keys[i]));
                                } else if (defaultValue instanceof Long) {
                                    value = (T) (Long) (config.optLong(keys[i]));
                                } else if (defaultValue instanceof Float) {
                                    final Double ret = config.optDouble(keys[i]);
                                    if (ret != null) {
                                        value = (T) (Float) (ret.floatValue());
                                    }
                                } else if (defaultValue instanceof Integer) {
                                    value = (T) (Integer) (config.optInt(keys[i]));
                                } else if (defaultValue instanceof String) {
                                    value = (T) config.optString(keys[i]);
                                } else if (defaultValue instanceof Boolean) {
                                    value = (T) (Boolean) (config.optBoolean(keys[i]));
                                } else {
                                    value = (T) config.opt(keys[i]);
                                }
                            } else {
                                // getJSONObject throws when an intermediate segment holds a
                                // non-object; the catch below logs the error and the default is
                                // returned.
                                config = config.getJSONObject(keys[i]);
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{-63, 64}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + e);
                }
            }
        }
        // A found key yields a non-null value even when it is JSON null, because opt returns
        // JSONObject.NULL rather than null.
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

}
