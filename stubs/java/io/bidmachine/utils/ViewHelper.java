// Stand-in for BidMachine's view helper.
package io.bidmachine.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewHelper {
    public static void removeViewFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
