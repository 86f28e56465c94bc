/*
 * Lays out BidMachine banners through its Unity plug-in's BannerShowHelper and prints where each
 * lands. Three 320x50 banners are shown: at the default position, at top right, and at top left
 * with offsets of 40 and 120. Each banner's parent container is laid out at 1080x1920 before the
 * bounds are read. Each placement uses a new BannerView, since the previous one is already
 * attached to a parent.
 */
package io.bidmachine.ads.extensions.unity.banner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;

/** BidMachine's Unity plug-in's part: shows a banner at two positions and at an offset. */
@RunWith(RobolectricTestRunner.class)
public class BidMachineBannerExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = new BannerView(activity);
        // The call without position arguments is the one the "bottom centre" label reports.
        BannerShowHelper.get().show(activity, banner, BannerSize.Size_320x50);
        print("bottom centre", banner);
        banner = new BannerView(activity);
        BannerShowHelper.get().show(activity, banner, BannerSize.Size_320x50,
                BannerShowHelper.HORIZONTAL_RIGHT, BannerShowHelper.VERTICAL_TOP);
        print("top right", banner);
        banner = new BannerView(activity);
        BannerShowHelper.get().show(activity, banner, BannerSize.Size_320x50,
                BannerShowHelper.HORIZONTAL_LEFT, BannerShowHelper.VERTICAL_TOP, 40, 120);
        print("offset 40,120", banner);
    }

    /**
     * Idles the looper first so that posted view additions have run. It then measures the banner's
     * parent at exactly 1080x1920 and lays it out at the origin, so getLeft and getTop are offsets
     * in that frame. The cast to View assumes the banner already has a parent.
     */
    private static void print(String label, View banner) {
        shadowOf(Looper.getMainLooper()).idle();
        View container = (View) banner.getParent();
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1080, 1920);
        System.out.println(label + ": banner at (" + banner.getLeft() + ", " + banner.getTop()
                + ") to (" + banner.getRight() + ", " + banner.getBottom() + ") in a 1080x1920 screen");
    }
}
