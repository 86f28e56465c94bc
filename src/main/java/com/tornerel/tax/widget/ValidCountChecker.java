/*
 * Counts ticks of valid playback and reschedules itself through
 * TaxVideoActivity.scheduleValidCheck. While the check is paused it reschedules without counting.
 * Once validCheckActive is false, it stops.
 */
package com.tornerel.tax.widget;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.util.ValidityCalculator;

public class ValidCountChecker implements Runnable {
    public final TaxVideoActivity activity;

    public ValidCountChecker(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.validCheckActive) {
            if (!activity.validCheckPaused) {
                activity.validCount += 1;
                LogUtil.iv("TaxVideoActivity",
                        "valid number  = " + ValidityCalculator.getRequiredValidCount(activity.adInfo));
                // If the required count is 3, the first two runs reschedule and the third calls
                // onValidPlay without rescheduling.
                if (activity.validCount >= ValidityCalculator.getRequiredValidCount(activity.adInfo)) {
                    activity.onValidPlay();
                } else {
                    TaxVideoActivity.scheduleValidCheck(activity);
                }
            } else {
                TaxVideoActivity.scheduleValidCheck(activity);
            }
        }
    }
}
