// Stand-in for BidMachine's loaded native ad object: dispatched events are recorded and logged.
package io.bidmachine.nativead;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.bidmachine.ImageData;

public class NativeAdObject {
    public final List<String> events = new ArrayList<>();
    private final ImageData mainImage;
    private final ImageData icon;

    public NativeAdObject(ImageData mainImage, ImageData icon) {
        this.mainImage = mainImage;
        this.icon = icon;
    }

    /**
     * Dispatch methods only record and log here; BidMachine's send the event to its tracking.
     */
    private void record(String event) {
        events.add(event);
        Log.i("NativeAdObject", event);
    }

    public void dispatchFillAd() { record("fill"); }

    public void dispatchShown() { record("shown"); }

    public void dispatchImpression() { record("impression"); }

    public void dispatchClick() { record("click"); }

    public ImageData getMainImage() { return mainImage; }

    public ImageData getIcon() { return icon; }
}
