/*
 * Places a BannerView in a full-screen transparent overlay added to an Activity's content,
 * positioned by gravity or by fixed pixel offsets. The singleton keeps one container reference;
 * each show asks for the previous container to be removed and builds a new one on the UI thread.
 * When the global safe-area flag is on, the container pads itself by the larger of the system-bar
 * and display-cutout insets, so the banner's gravity and offsets are measured inside that padded
 * area. Offsets override gravity per axis and are clamped so the banner stays within the padded
 * bounds.
 */
package io.bidmachine.ads.extensions.unity.banner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;
import io.bidmachine.core.Logger;
import io.bidmachine.core.Utils;
import io.bidmachine.utils.ViewHelper;

public class BannerShowHelper {

    private static final String TAG = "BannerShowHelper";

    /**
     * The vertical and horizontal constants are Gravity flags that show() ORs together into the
     * banner's layout gravity.
     */
    public static final int VERTICAL_TOP = Gravity.TOP;
    public static final int VERTICAL_CENTER = Gravity.CENTER_VERTICAL;
    public static final int VERTICAL_BOTTOM = Gravity.BOTTOM;

    public static final int HORIZONTAL_LEFT = Gravity.LEFT;
    public static final int HORIZONTAL_CENTER = Gravity.CENTER_HORIZONTAL;
    public static final int HORIZONTAL_RIGHT = Gravity.RIGHT;

    /**
     * Global flag read by every container when insets are applied; turning it off leaves padding
     * that was already set as it is.
     */
    private static boolean useSafeArea = true;
    /**
     * Volatile so that the double-checked locking in get() sees a fully built instance.
     */
    private static volatile BannerShowHelper instance;

    /**
     * The overlay currently attached, or null; written from the runnables in show() and hide().
     */
    private UnityBannerContainerLayout container;

    /**
     * Reads the field once outside the lock and again inside it, so only callers racing on the
     * first call contend and at most one instance is created.
     */
    public static BannerShowHelper get() {
        BannerShowHelper localInstance = instance;
        if (localInstance == null) {
            synchronized (BannerShowHelper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new BannerShowHelper();
                }
            }
        }
        return localInstance;
    }

    public static boolean isUseSafeArea() {
        return useSafeArea;
    }

    public static void setUseSafeArea(boolean useSafeArea) {
        BannerShowHelper.useSafeArea = useSafeArea;
    }

    private BannerShowHelper() {
    }

    /**
     * Show BannerView at the bottom center of the Activity.
     *
     * @param activity   activity for showing BannerView.
     * @param bannerView BannerView ad for showing.
     * @param bannerSize size of BannerView.
     * @return Success of showing ad.
     */
    public boolean show(final Activity activity,
                        final BannerView bannerView,
                        final BannerSize bannerSize) {
        // Defaults to bottom center with no offsets.
        return show(activity, bannerView, bannerSize, HORIZONTAL_CENTER, VERTICAL_BOTTOM);
    }

    /**
     * Show BannerView at the given position of the Activity.
     * Positions use Android {@link Gravity} constants.
     *
     * @param activity           activity for showing BannerView.
     * @param bannerView         BannerView ad for showing.
     * @param bannerSize         size of BannerView.
     * @param horizontalPosition horizontal gravity of the banner.
     * @param verticalPosition   vertical gravity of the banner.
     * @return Success of showing ad.
     */
    public boolean show(final Activity activity,
                        final BannerView bannerView,
                        final BannerSize bannerSize,
                        final int horizontalPosition,
                        final int verticalPosition) {
        return show(activity, bannerView, bannerSize, horizontalPosition, verticalPosition, 0, 0);
    }

    /**
     * Show BannerView at the given position of the Activity, shifted by the given offsets.
     * Positions use Android {@link Gravity} constants; a non-zero offset replaces the gravity on its axis.
     *
     * @param activity           activity for showing BannerView.
     * @param bannerView         BannerView ad for showing.
     * @param bannerSize         size of BannerView.
     * @param horizontalPosition horizontal gravity of the banner.
     * @param verticalPosition   vertical gravity of the banner.
     * @param offsetX            x axis offset of banner.
     * @param offsetY            y axis offset of banner.
     * @return Success of showing an ad.
     */
    public boolean show(final Activity activity,
                        final BannerView bannerView,
                        final BannerSize bannerSize,
                        final int horizontalPosition,
                        final int verticalPosition,
                        final int offsetX,
                        final int offsetY) {
        // Null arguments are rejected with false before anything is scheduled; true only means the
        // UI work was posted, not that the banner is already visible.
        if (activity == null) {
            Logger.e(TAG, "Unable to show an ad: activity is null");
            return false;
        }
        if (bannerView == null) {
            Logger.e(TAG, "Unable to show an ad: bannerView is null");
            return false;
        }
        if (bannerSize == null) {
            Logger.e(TAG, "Unable to show an ad: bannerSize is null");
            return false;
        }

        // Banner size is in density-independent units and is converted to pixels here, e.g. 320x50
        // at density 2.75 gives 880 by 137.5, rounded to 880x138.
        final float screenDensity = Utils.getScreenDensity(activity);
        final int width = Math.round(bannerSize.width * screenDensity);
        final int height = Math.round(bannerSize.height * screenDensity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asks for the container from an earlier show to be removed before a new one is
                // built.
                hide();
                // The two gravity values are combined into one, e.g. CENTER_HORIZONTAL | BOTTOM
                // for the default call.
                FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(width, height, horizontalPosition | verticalPosition);
                container = new UnityBannerContainerLayout(activity);
                container.setOffsets(offsetX, offsetY);
                container.setBackgroundColor(Color.TRANSPARENT);
                // The banner is detached from any earlier parent first, because a View can have
                // only one parent and addView throws otherwise.
                ViewHelper.removeViewFromParent(bannerView);
                container.addView(bannerView, bannerLayoutParams);
                // The container fills the whole content area, so gravity and offsets are relative
                // to the full window minus the safe-area padding.
                activity.addContentView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        return true;
    }

    private void hide() {
        Utils.onUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no container is set; otherwise the container, with the banner
                // inside it, is detached and forgotten.
                if (container != null) {
                    ViewHelper.removeViewFromParent(container);
                    container = null;
                }
            }
        });
    }

    // Frame layout that places its children at fixed offsets when any offset is set.
    private static class UnityBannerContainerLayout extends SafeInsetsFrameLayout {

        private int xOffset = 0;
        private int yOffset = 0;

        public UnityBannerContainerLayout(Context context) {
            super(context);
        }

        /**
         * With both offsets zero the normal FrameLayout gravity layout from the parent class runs;
         * any non-zero offset switches to the custom layout. The parent's inset re-request only
         * happens on the gravity branch.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (xOffset != 0 || yOffset != 0) {
                layoutChildren(left, top, right, bottom);
            } else {
                super.onLayout(changed, left, top, right, bottom);
            }
        }

        @SuppressWarnings("SameParameterValue")
        void setOffsets(int xOffset, int yOffset) {
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            requestLayout();
            invalidate();
        }

        /**
         * Lays out children by their gravity like FrameLayout, except that a non-zero
         * offset places the child at that offset on its axis, kept inside the padded bounds.
         *
         * @param left   Left position, same as in onLayout().
         * @param top    Top position, same as in onLayout().
         * @param right  Right position, same as in onLayout().
         * @param bottom Bottom position, same as in onLayout().
         */
        void layoutChildren(int left, int top, int right, int bottom) {
            final int count = getChildCount();

            // The usable area is in the container's own coordinates, shrunk by the padding, which
            // holds the safe-area insets.
            final int parentLeft = getPaddingLeft();
            final int parentRight = right - left - getPaddingRight();
            final int parentTop = getPaddingTop();
            final int parentBottom = bottom - top - getPaddingBottom();

            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                    final int width = child.getMeasuredWidth();
                    final int height = child.getMeasuredHeight();

                    int childLeft;
                    int childTop;
                    int gravity = lp.gravity;
                    // Children without gravity default to top-start, as in FrameLayout.
                    if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
                        gravity = Gravity.TOP | Gravity.START;
                    }

                    final int layoutDirection = getLayoutDirection();
                    // START and END are resolved to LEFT and RIGHT for the current layout
                    // direction before the horizontal switch.
                    final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
                    final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                    if (xOffset != 0) {
                        // A horizontal offset is measured from the padded left edge and ignores
                        // the child's margins.
                        childLeft = parentLeft + xOffset;

                        // If the child ends up going out of the right edge, cap at maximum width
                        int offsetOverflow = childLeft + width - parentRight;
                        // Shifts the child back so its right edge meets the padded right edge,
                        // then never lets it start left of the padded left edge; e.g. parentLeft
                        // 0, parentRight 1080, width 880, offset 500 gives 500, overflow 300,
                        // final left 200.
                        if (offsetOverflow > 0) childLeft -= offsetOverflow;
                        if (childLeft < parentLeft) childLeft = parentLeft;
                    } else {
                        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                            case Gravity.CENTER_HORIZONTAL:
                                // Centers in the padded width, then shifts by the margin
                                // difference, e.g. (1080 - 0 - 880) / 2 = 100, plus leftMargin
                                // minus rightMargin.
                                childLeft = (parentRight - parentLeft - width) / 2 + parentLeft + lp.leftMargin - lp.rightMargin;
                                break;
                            case Gravity.RIGHT:
                                childLeft = parentRight - width - lp.rightMargin;
                                break;
                            case Gravity.LEFT:
                            default:
                                childLeft = parentLeft + lp.leftMargin;
                        }
                    }

                    if (yOffset != 0) {
                        // A vertical offset is measured from the padded top and, unlike the
                        // horizontal one, includes the top margin.
                        childTop = parentTop + yOffset + lp.topMargin;

                        // If the child ends up going out of the bottom edge, cap at maximum height
                        int offsetOverflow = childTop + height - parentBottom;
                        // Same clamp as horizontally: pulled up to end at the padded bottom, but
                        // never above the padded top when the child is taller than the area.
                        if (offsetOverflow > 0) childTop -= offsetOverflow;
                        if (childTop < parentTop) childTop = parentTop;
                    } else {
                        switch (verticalGravity) {
                            case Gravity.CENTER_VERTICAL:
                                childTop = (parentBottom - parentTop - height) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
                                break;
                            case Gravity.BOTTOM:
                                childTop = parentBottom - height - lp.bottomMargin;
                                break;
                            case Gravity.TOP:
                            default:
                                childTop = parentTop + lp.topMargin;
                        }
                    }

                    // Children keep their measured size; only their position is decided here.
                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }
            }
        }
    }

    /**
     * Frame layout that, when the safe-area flag is set, pads itself by window insets to keep its
     * children clear of system bars and display cutouts.
     */
    private static class SafeInsetsFrameLayout extends FrameLayout {

        @SuppressLint("WrongConstant")
        public SafeInsetsFrameLayout(Context context) {
            super(context);
            setFitsSystemWindows(true);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (changed) {
                // Changed bounds ask for insets again, so the padding is recomputed for the new
                // bounds.
                requestApplyInsets();
            }
        }

        @Override
        public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
            // With the flag off the insets pass through and the current padding is left as is.
            if (!isUseSafeArea()) {
                return windowInsets;
            }

            Rect windowInsetsRect = obtainSystemWindowInsets(windowInsets);
            Rect displayCutoutRect = obtainDisplayCutoutInsets(windowInsets);

            // Each side takes the larger of the two insets, e.g. status bar top 63 and cutout top
            // 80 give top padding 80.
            Rect adjustedRect = fuseInsets(windowInsetsRect, displayCutoutRect);
            // Insets are returned unconsumed either way, so other views still receive them.
            setPadding(adjustedRect.left, adjustedRect.top, adjustedRect.right, adjustedRect.bottom);
            return windowInsets;
        }

        @TargetApi(Build.VERSION_CODES.R)
        private Rect obtainSystemWindowInsets(WindowInsets windowInsets) {
            // API 30 and up reads system-bar insets through the Insets API; older versions use the
            // deprecated per-side getters.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return toRect(windowInsets.getInsets(WindowInsets.Type.systemBars()));
            } else {
                return new Rect(windowInsets.getSystemWindowInsetLeft(),
                        windowInsets.getSystemWindowInsetTop(),
                        windowInsets.getSystemWindowInsetRight(),
                        windowInsets.getSystemWindowInsetBottom());
            }
        }

        @TargetApi(Build.VERSION_CODES.P)
        private Rect obtainDisplayCutoutInsets(WindowInsets windowInsets) {
            // Returns null below API 28 and when no cutout is reported, and fuseInsets skips null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return null;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return toRect(windowInsets.getInsets(WindowInsets.Type.displayCutout()));
            } else {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout == null) {
                    return null;
                }

                return new Rect(displayCutout.getSafeInsetLeft(),
                        displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetRight(),
                        displayCutout.getSafeInsetBottom());
            }
        }

        @TargetApi(Build.VERSION_CODES.R)
        private Rect toRect(Insets insets) {
            // A null Insets becomes an all-zero rectangle, so this path never returns null.
            if (insets == null) {
                return new Rect(0, 0, 0, 0);
            } else {
                return new Rect(insets.left, insets.top, insets.right, insets.bottom);
            }
        }

        private Rect fuseInsets(Rect... rects) {
            // Starts from zero and, per side, keeps only the largest positive value seen; null
            // rectangles and non-positive sides add nothing, so the result is never negative.
            Rect fusionInsets = new Rect(0, 0, 0, 0);
            for (Rect rect : rects) {
                if (rect == null) {
                    continue;
                }

                if (rect.left > 0 && fusionInsets.left < rect.left) {
                    fusionInsets.left = rect.left;
                }

                if (rect.top > 0 && fusionInsets.top < rect.top) {
                    fusionInsets.top = rect.top;
                }

                if (rect.right > 0 && fusionInsets.right < rect.right) {
                    fusionInsets.right = rect.right;
                }

                if (rect.bottom > 0 && fusionInsets.bottom < rect.bottom) {
                    fusionInsets.bottom = rect.bottom;
                }
            }
            return fusionInsets;
        }
    }
}
