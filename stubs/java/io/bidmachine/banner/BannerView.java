// Stand-in for BidMachine's banner view (an ad SDK's view); it shows nothing of its own.
package io.bidmachine.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
    }
}
