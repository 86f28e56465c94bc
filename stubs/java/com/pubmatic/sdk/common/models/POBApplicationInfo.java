// Stand-in for PubMatic OpenWrap's application info.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    public URL storeURL;

    public void setStoreURL(URL storeURL) {
        this.storeURL = storeURL;
    }
}
