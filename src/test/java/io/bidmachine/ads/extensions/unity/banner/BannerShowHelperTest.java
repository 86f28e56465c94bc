/*
 * Robolectric tests for BannerShowHelper, which puts a BannerView inside a container it adds to
 * the activity's content frame. They cover default placement, gravity pairs, pixel offsets with
 * clamping, replacing and moving banners, null arguments and safe-area padding from window insets.
 * Each test lays the container out in a fixed 1000 by 2000 px box so banner edges can be compared
 * with exact numbers. The safe-area flag is static and is restored after every test. The last two
 * tests cover NativeAdDispatcher forwarding fill, show and click to a native ad's loaded object.
 */
package io.bidmachine.ads.extensions.unity.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.bidmachine.NativeAdDispatcher;
import io.bidmachine.ImageData;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;
import io.bidmachine.nativead.NativeAd;
import io.bidmachine.nativead.NativeAdObject;

@RunWith(RobolectricTestRunner.class)
public class BannerShowHelperTest {
    private Activity activity;
    /**
     * The activity's android.R.id.content frame, where the helper's container is expected to be
     * added.
     */
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void restoreSafeArea() {
        // setUseSafeArea is static, so a test that turns it off must not leak into later tests.
        BannerShowHelper.setUseSafeArea(true);
    }

    /**
     * Shows a 320x50 banner with gravity and x/y offsets, fails the test if the helper refuses it,
     * then lays it out.
     */
    private BannerView showAndLayout(int horizontal, int vertical, int offsetX, int offsetY) {
        BannerView banner = new BannerView(activity);
        assertTrue(BannerShowHelper.get().show(activity, banner, BannerSize.Size_320x50,
                horizontal, vertical, offsetX, offsetY));
        return layout(banner);
    }

    /**
     * The banner's parent is the helper's container. Its padding is cleared first, since safe-area
     * insets may have set some. It is then measured and laid out at exactly 1000 by 2000 px, so
     * banner edges are plain pixel values inside that box.
     */
    private static BannerView layout(BannerView banner) {
        // Idles first so anything the show posted to the main looper has run before layout.
        shadowOf(Looper.getMainLooper()).idle();
        View container = (View) banner.getParent();
        container.setPadding(0, 0, 0, 0);
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 2000);
        return banner;
    }

    @Test
    public void showsAtTheBottomCentreByDefault() {
        BannerView banner = new BannerView(activity);
        assertTrue(BannerShowHelper.get().show(activity, banner, BannerSize.Size_320x50));
        layout(banner);
        // Size_320x50 is in dp. At density 1 the banner is 320 by 50, so left = (1000 - 320) / 2 =
        // 340 and top = 2000 - 50 = 1950.
        float density = activity.getResources().getDisplayMetrics().density;
        int width = Math.round(320 * density);
        int height = Math.round(50 * density);
        assertEquals((1000 - width) / 2, banner.getLeft());
        assertEquals(2000 - height, banner.getTop());
    }

    @Test
    public void gravityPairsPlaceTheBanner() {
        // Right and top put the right edge at 1000 and the top at 0.
        BannerView banner = showAndLayout(BannerShowHelper.HORIZONTAL_RIGHT, BannerShowHelper.VERTICAL_TOP, 0, 0);
        assertEquals(1000, banner.getRight());
        assertEquals(0, banner.getTop());
        banner = showAndLayout(BannerShowHelper.HORIZONTAL_LEFT, BannerShowHelper.VERTICAL_CENTER, 0, 0);
        assertEquals(0, banner.getLeft());
        // For the vertical centre, the top is half the free height.
        assertEquals((2000 - banner.getHeight()) / 2, banner.getTop());
    }

    @Test
    public void offsetsReplaceTheGravityAndStayInsideTheBounds() {
        // Non-zero offsets override gravity. Right/bottom with (30, 40) still puts the top-left
        // corner at 30, 40.
        BannerView banner = showAndLayout(BannerShowHelper.HORIZONTAL_RIGHT, BannerShowHelper.VERTICAL_BOTTOM, 30, 40);
        assertEquals(30, banner.getLeft());
        assertEquals(40, banner.getTop());
        // An x offset of 5000 would push the banner past the 1000 px box, so it is clamped until
        // its right edge sits at 1000.
        banner = showAndLayout(BannerShowHelper.HORIZONTAL_LEFT, BannerShowHelper.VERTICAL_TOP, 5000, 0);
        assertEquals(1000, banner.getRight());
        assertEquals(0, banner.getTop());
    }

    @Test
    public void aSecondShowReplacesTheFirstBanner() {
        // Child counts show that the helper keeps a single container in content across shows.
        int before = content.getChildCount();
        BannerView first = showAndLayout(BannerShowHelper.HORIZONTAL_CENTER, BannerShowHelper.VERTICAL_BOTTOM, 0, 0);
        BannerView second = showAndLayout(BannerShowHelper.HORIZONTAL_CENTER, BannerShowHelper.VERTICAL_TOP, 0, 0);
        assertEquals(before + 1, content.getChildCount());
        // The first banner stays in its container, but that container is detached from content,
        // while the second banner's container is attached.
        assertNull(first.getParent().getParent());
        assertEquals(content, second.getParent().getParent());
    }

    @Test
    public void theSameBannerShownAgainMoves() {
        int before = content.getChildCount();
        BannerView banner = showAndLayout(BannerShowHelper.HORIZONTAL_LEFT, BannerShowHelper.VERTICAL_TOP, 0, 0);
        // This overload takes gravity alone, with no offsets.
        assertTrue(BannerShowHelper.get().show(activity, banner, BannerSize.Size_320x50,
                BannerShowHelper.HORIZONTAL_RIGHT, BannerShowHelper.VERTICAL_BOTTOM));
        layout(banner);
        // Still only one container was added, and the same banner now sits bottom-right: right
        // edge 1000, bottom edge 2000.
        assertEquals(before + 1, content.getChildCount());
        assertEquals(content, banner.getParent().getParent());
        assertEquals(1000, banner.getRight());
        assertEquals(2000, banner.getBottom());
    }

    @Test
    public void missingArgumentsAreRefused() {
        BannerView banner = new BannerView(activity);
        // Each null argument makes show return false rather than throw.
        assertFalse(BannerShowHelper.get().show(null, banner, BannerSize.Size_320x50));
        assertFalse(BannerShowHelper.get().show(activity, null, BannerSize.Size_320x50));
        assertFalse(BannerShowHelper.get().show(activity, banner, null));
    }

    @Test
    public void safeAreaPadsFromInsetsAndCutoutOnlyWhenEnabled() {
        BannerView banner = showAndLayout(BannerShowHelper.HORIZONTAL_CENTER, BannerShowHelper.VERTICAL_BOTTOM, 0, 0);
        View container = (View) banner.getParent();
        // System bars give top 24 and bottom 48, and the cutout gives top 60 and right 10. The
        // expected padding is the larger value per side: top 60, right 10, bottom 48, left 0.
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setInsets(WindowInsets.Type.displayCutout(), Insets.of(0, 60, 10, 0))
                .build();
        // The view's inset hook is called directly, so no real window is needed.
        container.onApplyWindowInsets(insets);
        assertEquals(60, container.getPaddingTop());
        assertEquals(10, container.getPaddingRight());
        assertEquals(48, container.getPaddingBottom());

        // With the flag off, padding cleared to 0 stays 0 after the same insets.
        BannerShowHelper.setUseSafeArea(false);
        container.setPadding(0, 0, 0, 0);
        container.onApplyWindowInsets(insets);
        assertEquals(0, container.getPaddingTop());
    }

    @Test
    public void nativeDispatchReachesTheLoadedAdObject() {
        // events is the list the native ad object records each dispatched call in.
        NativeAd ad = new NativeAd();
        NativeAdObject object = new NativeAdObject(new ImageData("https://img/main.png"), null);
        ad.setLoadedAdObject(object);
        NativeAdDispatcher.dispatchFillAd(ad);
        NativeAdDispatcher.dispatchShow(ad);
        NativeAdDispatcher.dispatchClick(ad);
        // Show produces two entries, shown then impression, so there are four in all.
        assertEquals(java.util.List.of("fill", "shown", "impression", "click"), object.events);
        assertEquals("https://img/main.png", NativeAdDispatcher.getImageUrl(ad));
        // The object was built with only main image data and a null second argument, so getIconUrl
        // returns null.
        assertNull(NativeAdDispatcher.getIconUrl(ad));
    }

    @Test
    public void nativeDispatchDoesNothingWithoutAnAdObject() {
        // With no loaded ad object, dispatch does nothing, and both URL getters return null
        // instead of throwing.
        NativeAd ad = new NativeAd();
        NativeAdDispatcher.dispatchShow(ad);
        assertNull(NativeAdDispatcher.getImageUrl(ad));
        assertNull(NativeAdDispatcher.getIconUrl(ad));
    }
}
