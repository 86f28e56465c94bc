// Stand-in for Prebid Mobile's server pass-through rendering controls (here: the mute flag).
package org.prebid.mobile.rendering.models.openrtb.bidRequests;

import org.json.JSONObject;
import org.prebid.mobile.configuration.AdUnitConfiguration;

public class MobileSdkPassThrough {
    private final JSONObject controls;

    public MobileSdkPassThrough(JSONObject controls) {
        this.controls = controls;
    }

    /**
     * Applies only ismuted; the SDK applies further controls too.
     */
    public void modifyAdUnitConfiguration(AdUnitConfiguration config) {
        if (controls.has("ismuted")) {
            config.setIsMuted(controls.optBoolean("ismuted"));
        }
    }
}
