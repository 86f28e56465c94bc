/*
 * Video view that plays a URL through MediaPlayer onto a SurfaceView it owns. play creates the
 * player and prepares it asynchronously. Once prepared, it starts playback and posts progressTick,
 * which reports the position every 250 ms and fires each passed quartile once. pause, resume and
 * release stop or restart that tick, and getVideoLength reports 0 until the player is prepared.
 * All tick work runs on the main looper.
 */
package com.tornerel.tax.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * 用系统的 MediaPlayer 播放视频地址, 并把进度 (毫秒), 25/50/75 分位, 开始, 结束, 错误和就绪告诉监听器
 */
public class TaxMediaView extends FrameLayout {
    static final long PROGRESS_INTERVAL = 250;

    public interface MediaViewListener {
        void onProgress(int position, int duration);

        void onMute();

        void onPlayStart();

        void onPlayError();

        void onPlayEnd();

        void onQuartile(int quartile);

        void onReady();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MediaViewListener listener;
    private boolean prepared;
    /**
     * Next quartile to report; it moves through 25, 50 and 75, then stops at 100.
     */
    private int nextQuartile = 25;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Ends the loop when the player is released or not playing; onPrepared or resume posts
            // it again.
            if (player == null || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            int length = getVideoLength();
            listener.onProgress(position, length);
            // Fires every quartile already passed, so a jump still reports each one once. For
            // example, position 5200 of 10000 ms with nextQuartile 25 reports 25 and 50, leaving
            // 75. Long math avoids int overflow on long videos.
            while (nextQuartile < 100 && length > 0 && position * 100L >= (long) length * nextQuartile) {
                listener.onQuartile(nextQuartile);
                nextQuartile += 25;
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public TaxMediaView(Context context) {
        super(context);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Attaches the surface only when a player already exists at the time the surface
                // is created.
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void play(String videoUrl, MediaViewListener listener) {
        this.listener = listener;
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            // prepared gates pause, resume and getVideoLength, which must not touch an unprepared
            // player.
            prepared = true;
            listener.onReady();
            mp.start();
            listener.onPlayStart();
            // Posts the first tick at once; the tick then reposts itself.
            handler.post(progressTick);
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressTick);
            listener.onPlayEnd();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(progressTick);
            listener.onPlayError();
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterward.
            return true;
        });
        try {
            player.setDataSource(videoUrl);
            player.prepareAsync();
        } catch (Exception e) {
            listener.onPlayError();
        }
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTick);
        }
    }

    public void resume() {
        // Restarts only a prepared player that is paused; repeated calls while playing do nothing.
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            handler.post(progressTick);
        }
    }

    /**
     * 视频时长 (毫秒), 就绪前为 0
     */
    public int getVideoLength() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public void release() {
        // Removes the tick first so it cannot run against the released player.
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            // Clearing the reference makes later pause and resume do nothing and getVideoLength
            // return 0.
            player = null;
            prepared = false;
        }
    }
}
