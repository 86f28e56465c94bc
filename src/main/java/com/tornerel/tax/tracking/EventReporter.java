/*
 * Entry point of the local event pipeline. report serializes an event, then on the database worker
 * thread stores it and pokes the collector's handler to start an upload. The public identity and
 * endpoint fields are what the collector copies into each upload.
 */
package com.tornerel.tax.tracking;

import android.content.Context;
import android.util.Log;

import com.tornerel.tax.tracking.collector.DeviceInfoCollector;
import com.tornerel.tax.tracking.profile.DeviceProfile;
import com.tornerel.tax.tracking.store.EventStore;

import org.json.JSONObject;

/**
 * 本地事件管道: 事件先存入 SQLite 表, 再由 collector 上传到 eventUrl.
 * 由 ConfigManager.initialize 初始化
 */
public class EventReporter {
    public static final String TAG = "TaxEventReporter";

    public String channel;
    public String appId;
    public String deviceId;
    public int sdkVersionCode;
    public String sdkVersionName;
    public String eventUrl;
    public String configUrl;
    public boolean initialized;
    public Context appContext;
    public DeviceProfile deviceProfile;
    public EventStore eventStore;
    public DeviceInfoCollector collector;

    /**
     * 存入事件并触发上传; 初始化之前的事件被丢弃
     */
    public void report(JSONObject event) {
        // Reads the field once, so the null check and the queued task use the same store.
        EventStore store = eventStore;
        if (store == null) {
            Log.w(TAG, "event store not initialized, event dropped: " + event);
            return;
        }
        // Serialized on the calling thread, so later changes to the JSONObject do not alter the
        // stored text.
        String body = event.toString();
        store.dbManager.worker.execute(() -> {
            store.add(body);
            // collector is read only when the task runs, so it must be set by then.
            collector.handler.sendEmptyMessage(DeviceInfoCollector.MSG_UPLOAD);
        });
    }
}
