/*
 * Receives playback callbacks from the activity's media view and turns them into countdown,
 * skip/close control, reward and reporting updates on the owning TaxVideoActivity. The listener
 * keeps no state of its own and reads and writes the activity's shared fields. onProgress runs on
 * each tick and drives the countdown, control visibility and reward verification from the current
 * position. onPlayStart, onQuartile and onPlayEnd each build a JSON object with the total
 * duration, report a named event, and pass a progress percentage of 0, the quartile, or 100.
 * onPlayEnd releases the media view after reporting.
 */
package com.tornerel.tax.widget;

import android.util.Log;
import android.view.View;

import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.ui.TaxMediaView;
import com.tornerel.tax.ui.TaxVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxVideoListener implements TaxMediaView.MediaViewListener {
    public final TaxVideoActivity activity;

    public TaxVideoListener(TaxVideoActivity taxVideoActivity) {
        this.activity = taxVideoActivity;
    }

    @Override
    public void onProgress(int position, int duration) {
        // Position and length are in milliseconds, and integer division truncates to whole
        // seconds. For a 30000 ms video, position 28500 gives 1, but position 29500 gives 0, so
        // the else branch runs with 500 ms still left.
        int timeLeft = (activity.mediaView.getVideoLength() - position)/1000;
        if (timeLeft > 0) {
            activity.countdownText.setText(timeLeft + "");
            // videoMode 1 selects the mode-specific skip time and close delay, and any other mode
            // uses the defaults. skipTime is compared in seconds, while closeButtonDelay is
            // compared with the unscaled position.
            int skipTime = activity.videoMode == 1
                    ? activity.videoModeSkipTime : activity.defaultSkipTime;
            long closeButtonDelay = activity.videoMode == 1
                    ? activity.adInfo.creative.videoConfig.videoModeCloseDelay : activity.adInfo.creative.videoConfig.closeDelay;
            // The controls are managed only when the video is longer than the skip time in whole
            // seconds. With skipTime 5, a 5000 ms video gives 5 > 5, which is false, so this block
            // never runs for it.
            if (activity.mediaView.getVideoLength() / 1000 > skipTime) {
                // The reward is granted only in mode 1, and the rewardVerified check keeps it from
                // being set again on later ticks.
                if (activity.videoMode == 1 && position / 1000 > skipTime && !activity.rewardVerified) {
                    TaxVideoActivity.setRewardVerified(activity, true);
                }
                // This fires on every tick past the skip time, not just the first.
                if (position / 1000 > skipTime) {
                    TaxVideoActivity.onSkipTimeReached(activity);
                }
                // Skip controls appear once the skip time has passed, close controls after the close delay
                if (position / 1000 > skipTime && !activity.skipHidden) {
                    activity.skipView.setVisibility(View.VISIBLE);
                    activity.skipLabel.setVisibility(View.VISIBLE);
                    activity.closeView.setVisibility(View.GONE);
                    activity.closeLabel.setVisibility(View.GONE);
                }
                // This runs after the skip block, so when both conditions hold in the same tick,
                // the close controls are the ones left visible.
                if (position > closeButtonDelay) {
                    activity.skipView.setVisibility(View.GONE);
                    activity.skipLabel.setVisibility(View.GONE);
                    activity.closeView.setVisibility(View.VISIBLE);
                    activity.closeLabel.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Under one second left, the reward and skip-time callback fire whatever the video
            // length. This also covers videos too short for the block above.
            if (activity.videoMode == 1 && !activity.rewardVerified) {
                TaxVideoActivity.setRewardVerified(activity, true);
            }
            TaxVideoActivity.onSkipTimeReached(activity);
        }
    }

    @Override
    public void onMute() {
        Log.v("TaxVideoActivity", "onMute");
    }

    @Override
    public void onPlayStart() {
        if (activity.videoListener != null) {
            activity.videoListener.onAdVideoStart();
        }
        activity.loadingView.setVisibility(View.GONE);

        JSONObject jsonObject = new JSONObject();
        try {
            int videoLength = activity.mediaView.getVideoLength();
            jsonObject.put("totalDuration", videoLength);
            // spendTime is the milliseconds between loadStartTime and the first frame, and it is
            // added only when the creative's config asks for it.
            if (activity.adInfo != null && activity.adInfo.creative != null && activity.adInfo.creative.videoConfig != null 
                    && activity.adInfo.creative.videoConfig.reportSpendTime) {
                long spendTime = System.currentTimeMillis() - activity.loadStartTime;
                jsonObject.put("spendTime", spendTime);
            }
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so the PLAY_START report and the steps after
            // it do not run.
            throw new RuntimeException(e);
        }
        EventReporter.reportEventWithExtras(activity, activity.adConfig.adUnitId, "PLAY_START", 0L, activity.adInfo, jsonObject, null);
        TaxVideoActivity.reportProgress(activity, 0);
        activity.countdownText.setVisibility(View.VISIBLE);
        activity.progressView.setVisibility(View.VISIBLE);
        activity.onPlaybackStarted();
        if (activity.mediaEvents != null) {
            activity.mediaEvents.bufferStart();
        }
    }

    @Override
    public void onPlayError() {
        // Reports error code "405" and stops playback; no PLAY_COMPLETE event or progress of 100
        // is sent.
        TaxVideoActivity.reportError(activity, "405");
        activity.onPlaybackStopped();
    }

    @Override
    public void onPlayEnd() {
        Log.v("TaxVideoActivity", "onPlayEnd");

        activity.mediaEvents.update(1);

        activity.onPlaybackStopped();

        if (activity.videoListener != null) {
            activity.videoListener.onAdVideoEnd();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            int videoLength = activity.mediaView.getVideoLength();
            // The duration is read before the media view is released at the end of this method.
            jsonObject.put("totalDuration", videoLength);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        EventReporter.reportEventWithExtras(activity, activity.adConfig.adUnitId, "PLAY_COMPLETE", 0L, activity.adInfo, jsonObject, null);
        TaxVideoActivity.reportProgress(activity, 100);
        if (activity.mediaView != null) {
            activity.mediaView.release();
        }
        if (activity.mediaEvents != null) {
            activity.mediaEvents.bufferFinish();
        }
    }

    @Override
    public void onQuartile(int quartile) {
        int videoLength = activity.mediaView.getVideoLength();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("totalDuration", videoLength);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Only 25, 50 and 75 map to named events, but any quartile value is still forwarded as
        // progress below.
        if (quartile == 25) {
            EventReporter.reportEventWithExtras(activity, activity.adConfig.adUnitId, "PLAY_25", 0L, activity.adInfo, jsonObject, null);
        } else if (quartile == 50) {
            EventReporter.reportEventWithExtras(activity, activity.adConfig.adUnitId, "PLAY_50", 0L, activity.adInfo, jsonObject, null);
        } else if (quartile == 75) {
            EventReporter.reportEventWithExtras(activity, activity.adConfig.adUnitId, "PLAY_75", 0L, activity.adInfo, jsonObject, null);
        }
        TaxVideoActivity.reportProgress(activity, quartile);
    }

    @Override
    public void onReady() {
        Log.v("TaxVideoActivity", "");
    }
}
