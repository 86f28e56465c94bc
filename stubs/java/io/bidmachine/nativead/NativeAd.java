// Stand-in for BidMachine's native ad: it holds the loaded ad object, if any.
package io.bidmachine.nativead;

public class NativeAd {
    private NativeAdObject loadedAdObject;

    public void setLoadedAdObject(NativeAdObject loadedAdObject) {
        this.loadedAdObject = loadedAdObject;
    }

    public NativeAdObject getLoadedAdObject() { return loadedAdObject; }
}
