// Stand-in for Prebid Mobile's init listener.
package org.prebid.mobile;

import org.prebid.mobile.api.data.InitializationStatus;

public interface SdkInitializationListener {
    void onInitializationComplete(InitializationStatus status);
}
