/*
 * Batches stored events into one POST to eventUrl. Every MSG_UPLOAD runs upload on the main
 * looper, which reschedules itself a minute later and, unless an upload is in flight, reads up to
 * 50 events on the database worker. A 2xx reply deletes the sent rows and, if any rows remain,
 * triggers another upload at once. Any other reply or a build error leaves the rows for the next
 * tick. The uploading flag, guarded by this object's lock, keeps at most one batch in flight.
 */
package com.tornerel.tax.tracking.collector;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tornerel.tax.net.HttpClient;
import com.tornerel.tax.tracking.EventReporter;
import com.tornerel.tax.tracking.store.EventStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 消息 1 启动一次上传: 把存储的事件连同设备资料 POST 到 eventUrl, 服务器接受后删除; 之后每分钟再上传一次
 */
public class DeviceInfoCollector {
    public static final String TAG = "TaxDeviceInfoCollector";
    public static final int MSG_UPLOAD = 1;
    static final long UPLOAD_INTERVAL = 60_000;
    static final int BATCH_SIZE = 50;

    private final EventReporter reporter;
    private final EventStore eventStore;
    public boolean started;
    public Context context;
    /**
     * True from claiming a batch until finished runs; it is read and written only under this
     * object's lock.
     */
    private boolean uploading;

    /**
     * Every message is consumed, but only MSG_UPLOAD does work.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == MSG_UPLOAD) {
            upload();
        }
        return true;
    });

    public DeviceInfoCollector(EventReporter reporter, EventStore eventStore) {
        this.reporter = reporter;
        this.eventStore = eventStore;
    }

    /**
     * 设备信息: 应用, 渠道, 设备 id, 设备资料和宿主 Activity 的窗口大小
     */
    public void collect(Activity activity, JSONObject out) throws JSONException {
        // putOpt skips null values, so a missing id or profile leaves its key out. The window size
        // comes from the decor view and is 0 before layout.
        out.putOpt("appId", reporter.appId)
                .putOpt("channel", reporter.channel)
                .putOpt("deviceId", reporter.deviceId)
                .putOpt("profile", reporter.deviceProfile == null ? null : reporter.deviceProfile.toJson())
                .put("windowWidth", activity.getWindow().getDecorView().getWidth())
                .put("windowHeight", activity.getWindow().getDecorView().getHeight());
    }

    private void upload() {
        // Removing pending messages before posting the next one keeps a single periodic tick, so
        // repeated triggers do not multiply the timer.
        handler.removeMessages(MSG_UPLOAD);
        handler.sendEmptyMessageDelayed(MSG_UPLOAD, UPLOAD_INTERVAL);
        // The in-flight check runs after rescheduling, so a skipped call still keeps the
        // one-minute timer alive.
        synchronized (this) {
            if (uploading) {
                return;
            }
            uploading = true;
        }
        eventStore.dbManager.worker.execute(() -> {
            // Events come oldest id first, and the map keys are reused later to delete exactly the
            // rows that were sent.
            Map<Long, String> events = eventStore.loadBatch(BATCH_SIZE);
            if (events.isEmpty()) {
                finished();
                return;
            }
            String body;
            try {
                JSONArray array = new JSONArray();
                for (String event : events.values()) {
                    // If any stored text is not a JSON object, the catch below ends the attempt
                    // without deleting anything.
                    array.put(new JSONObject(event));
                }
                body = new JSONObject()
                        .putOpt("appId", reporter.appId)
                        .putOpt("channel", reporter.channel)
                        .putOpt("deviceId", reporter.deviceId)
                        .put("sdkVersionCode", reporter.sdkVersionCode)
                        .putOpt("profile", reporter.deviceProfile == null ? null : reporter.deviceProfile.toJson())
                        .put("events", array)
                        .toString();
            } catch (Exception e) {
                Log.e(TAG, "cannot build upload: " + e);
                finished();
                return;
            }
            // The reply callback may arrive on another thread, so deletion is sent back to the
            // database worker to keep store access on that single thread.
            HttpClient.send(reporter.eventUrl, 2, null, body, (code, msg, result) -> {
                Log.d(TAG, "upload of " + events.size() + " events: " + code);
                // Only 2xx deletes. For example, a 302 or 500 keeps the same 50 rows for the next
                // minute's tick.
                if (code >= 200 && code < 300) {
                    eventStore.dbManager.worker.execute(() -> {
                        eventStore.remove(events.keySet());
                        // finished runs before the follow-up message, so the next upload is not
                        // rejected as still in flight.
                        finished();
                        // When more than one batch is stored, for example 120 events, batches of
                        // 50, 50 and 20 go out back to back instead of a minute apart.
                        if (eventStore.eventCount.get() > 0) {
                            handler.sendEmptyMessage(MSG_UPLOAD);
                        }
                    });
                } else {
                    finished();
                }
            });
        });
    }

    /**
     * Synchronized like the check in upload, so the flag is seen consistently across the main and
     * worker threads.
     */
    private synchronized void finished() {
        uploading = false;
    }
}
