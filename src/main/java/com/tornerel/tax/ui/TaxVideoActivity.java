/*
 * Full-screen video ad activity. start passes the ad as JSON extras and hands the listener over
 * through a static slot. onCreate parses the ad, builds the view tree in code and starts playback
 * with a TaxVideoListener bound to this activity. Valid-play counting runs as a ValidCountChecker
 * posted one second ahead on the main handler, flagged as paused with the activity or playback,
 * and ended by onValidPlay. onDestroy clears all handler work and releases the player.
 */
package com.tornerel.tax.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerel.tax.core.config.AdConfig;
import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.widget.TaxVideoListener;
import com.tornerel.tax.widget.ValidCountChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏视频广告: 播放素材视频, 显示倒计时, 跳过和关闭按钮, 统计有效播放
 */
public class TaxVideoActivity extends Activity {
    public static final String EXTRA_AD_UNIT_ID = "adUnitId";
    public static final String EXTRA_AD = "ad";
    public static final String EXTRA_VIDEO_MODE = "videoMode";
    public static final String EXTRA_VIDEO_MODE_SKIP_TIME = "videoModeSkipTime";
    public static final String EXTRA_DEFAULT_SKIP_TIME = "defaultSkipTime";
    static final long VALID_CHECK_INTERVAL = 1000;

    /**
     * 调用方的视频监听器
     */
    public interface VideoListener {
        void onAdVideoStart();

        void onAdVideoEnd();
    }

    /**
     * 播放状态: 缓冲开始/结束, 播放完成
     */
    public static class PlaybackEvents {
        public boolean buffering;
        /**
         * Holds whatever state the last update call passed in.
         */
        public int completed;

        public void bufferStart() {
            buffering = true;
        }

        public void bufferFinish() {
            buffering = false;
        }

        public void update(int state) {
            completed = state;
        }
    }

    /**
     * Static handoff slot. start sets it and the next onCreate takes and clears it, so a second
     * start before the first activity opens replaces the listener.
     */
    private static VideoListener pendingVideoListener;

    public TaxMediaView mediaView;
    public TextView countdownText;
    public int videoMode;
    public int videoModeSkipTime;
    public int defaultSkipTime;
    /**
     * Ad parsed from the EXTRA_AD JSON; it stays null only if parsing failed, and the activity
     * then finishes.
     */
    public AdConfig adInfo;
    /**
     * Separate model type that is used here only to carry the ad unit id.
     */
    public com.tornerel.tax.core.model.AdConfig adConfig;
    public boolean rewardVerified;
    public boolean skipTimeReached;
    public boolean skipHidden;
    public View skipView;
    public View skipLabel;
    public View closeView;
    public View closeLabel;
    public VideoListener videoListener;
    public View loadingView;
    public long loadStartTime;
    public ProgressBar progressView;
    public PlaybackEvents mediaEvents = new PlaybackEvents();
    /**
     * True while a valid-check chain is scheduled, so onPlaybackStarted never starts a second one.
     */
    public boolean validCheckActive;
    /**
     * Set while the activity or playback is stopped; scheduled checks stay queued.
     */
    public boolean validCheckPaused;
    public int validCount;
    /**
     * Latches true in onValidPlay and then blocks any new check chain.
     */
    public boolean validPlay;
    /**
     * Main-looper handler shared by all delayed checks, so onDestroy can cancel them in one call.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 打开视频广告; 监听器交给下一个打开的广告
     */
    public static void start(Context context, String adUnitId, AdConfig ad, int videoMode, int videoModeSkipTime,
                             int defaultSkipTime, VideoListener listener) throws Exception {
        // Stored before launching so onCreate can pick it up. If ad.toJson throws, the listener
        // stays in the slot and nothing is launched.
        pendingVideoListener = listener;
        Intent intent = new Intent(context, TaxVideoActivity.class)
                .putExtra(EXTRA_AD_UNIT_ID, adUnitId)
                .putExtra(EXTRA_AD, ad.toJson().toString())
                .putExtra(EXTRA_VIDEO_MODE, videoMode)
                .putExtra(EXTRA_VIDEO_MODE_SKIP_TIME, videoModeSkipTime)
                .putExtra(EXTRA_DEFAULT_SKIP_TIME, defaultSkipTime);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadStartTime = System.currentTimeMillis();
        Intent intent = getIntent();
        adConfig = new com.tornerel.tax.core.model.AdConfig();
        adConfig.adUnitId = intent.getStringExtra(EXTRA_AD_UNIT_ID);
        try {
            // A missing extra reaches the parser as null and is caught together with parse errors,
            // which closes the activity.
            adInfo = AdConfig.fromJson(new JSONObject(intent.getStringExtra(EXTRA_AD)));
        } catch (JSONException | NullPointerException e) {
            Log.e("TaxVideoActivity", "no ad to play: " + e);
            finish();
            return;
        }
        // Missing int extras default to 0.
        videoMode = intent.getIntExtra(EXTRA_VIDEO_MODE, 0);
        videoModeSkipTime = intent.getIntExtra(EXTRA_VIDEO_MODE_SKIP_TIME, 0);
        defaultSkipTime = intent.getIntExtra(EXTRA_DEFAULT_SKIP_TIME, 0);
        // Taking and clearing the slot keeps a later activity from reusing this listener.
        videoListener = pendingVideoListener;
        pendingVideoListener = null;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mediaView = new TaxMediaView(this);
        root.addView(mediaView, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        loadingView = new ProgressBar(this);
        root.addView(loadingView, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        countdownText = label("");
        countdownText.setVisibility(View.GONE);
        root.addView(countdownText, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.START));

        LinearLayout controls = new LinearLayout(this);
        skipLabel = label("You can skip now");
        skipView = button("Skip");
        closeLabel = label("Ad finished");
        closeView = button("Close");
        // All four controls start hidden in one top-end row.
        for (View view : new View[]{skipLabel, skipView, closeLabel, closeView}) {
            view.setVisibility(View.GONE);
            controls.addView(view);
        }
        root.addView(controls, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.END));

        progressView = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The range 0 to 100 matches the percent passed to reportProgress.
        progressView.setMax(100);
        progressView.setVisibility(View.GONE);
        root.addView(progressView, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        // A missing creative or video config passes a null URL to play.
        String videoUrl = adInfo.creative != null && adInfo.creative.videoConfig != null
                ? adInfo.creative.videoConfig.videoUrl : null;
        mediaView.play(videoUrl, new TaxVideoListener(this));
    }

    private TextView label(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        return view;
    }

    private Button button(String text) {
        Button button = new Button(this);
        button.setText(text);
        // Every button simply finishes the activity, so skip and close behave the same here.
        button.setOnClickListener(v -> finish());
        return button;
    }

    public static void setRewardVerified(TaxVideoActivity activity, boolean verified) {
        activity.rewardVerified = verified;
    }

    public static void onSkipTimeReached(TaxVideoActivity activity) {
        activity.skipTimeReached = true;
    }

    /**
     * setProgress clamps values outside 0 to 100 onto the bar's range.
     */
    public static void reportProgress(TaxVideoActivity activity, int percent) {
        activity.progressView.setProgress(percent);
    }

    public static void reportError(TaxVideoActivity activity, String code) {
        JSONObject extras = new JSONObject();
        try {
            extras.put("errorCode", code);
        } catch (JSONException e) {
            // With a constant key and a string value, put does not throw, so this path is not
            // expected to run.
            throw new RuntimeException(e);
        }
        // Relies on adConfig and adInfo set in onCreate; adConfig is created before parsing, so it
        // is non-null even if onCreate finished early.
        EventReporter.reportEventWithExtras(activity, activity.adConfig.adUnitId, "PLAY_ERROR", 0L, activity.adInfo, extras, null);
    }

    public static void scheduleValidCheck(TaxVideoActivity activity) {
        // Posts one check a second later on the activity's handler, so onDestroy removes it if it
        // has not run.
        activity.handler.postDelayed(new ValidCountChecker(activity), VALID_CHECK_INTERVAL);
    }

    /**
     * Clears the pause flag. A new chain starts only if none is running and valid play is not yet
     * reached, which stops two chains from counting twice as fast.
     */
    public void onPlaybackStarted() {
        validCheckPaused = false;
        if (!validPlay && !validCheckActive) {
            validCheckActive = true;
            scheduleValidCheck(this);
        }
    }

    public void onPlaybackStopped() {
        // Leaves any scheduled check in place and only raises the pause flag.
        validCheckPaused = true;
    }

    public void onValidPlay() {
        // Ends counting for good: validPlay stops onPlaybackStarted from scheduling again.
        validCheckActive = false;
        validPlay = true;
        Log.d("TaxVideoActivity", "valid play after " + validCount + " checks");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks counting paused before pausing the video, so time in the background is flagged.
        validCheckPaused = true;
        if (mediaView != null) {
            mediaView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getVideoLength is 0 until the player is prepared, so before that, resume is skipped and
        // the pause flag stays as onPause left it.
        if (mediaView != null && mediaView.getVideoLength() > 0) {
            mediaView.resume();
            validCheckPaused = false;
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including queued valid checks,
        // before the player is released.
        handler.removeCallbacksAndMessages(null);
        if (mediaView != null) {
            mediaView.release();
        }
        super.onDestroy();
    }
}
