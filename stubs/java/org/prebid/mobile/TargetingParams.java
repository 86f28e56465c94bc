// Stand-in for Prebid Mobile's targeting: the user ext and the external user ids of later requests.
package org.prebid.mobile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TargetingParams {
    private static JSONObject userExt;
    private static List<ExternalUserId> externalUserIds = new ArrayList<>();

    public static synchronized List<ExternalUserId> getExternalUserIds() {
        return externalUserIds;
    }

    public static synchronized void setExternalUserIds(List<ExternalUserId> ids) {
        externalUserIds = ids == null ? new ArrayList<>() : ids;
    }

    public static synchronized JSONObject getUserExt() {
        return userExt;
    }

    public static synchronized void setUserExt(JSONObject ext) {
        userExt = ext;
    }
}
