// Stand-in for PubMatic OpenWrap's initializer callbacks.
package com.pubmatic.sdk.common;

public interface OpenWrapSDKInitializer {
    interface Listener {
        void onSuccess();

        void onFailure(POBError error);
    }
}
