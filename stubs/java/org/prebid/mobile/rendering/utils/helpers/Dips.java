// Stand-in for Prebid Mobile's dp conversion.
package org.prebid.mobile.rendering.utils.helpers;

import android.content.Context;

public class Dips {
    public static int dipsToIntPixels(float dips, Context context) {
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }
}
