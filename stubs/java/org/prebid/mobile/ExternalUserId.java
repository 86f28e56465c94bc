// Stand-in for Prebid Mobile's external user id; it goes into the request's user.ext.eids.
package org.prebid.mobile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ExternalUserId {
    private final String source;
    private final List<UniqueId> ids;

    public ExternalUserId(String source, List<UniqueId> ids) {
        this.source = source;
        this.ids = ids;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray uids = new JSONArray();
        for (UniqueId id : ids) {
            uids.put(new JSONObject().put("id", id.id).put("atype", id.atype));
        }
        return new JSONObject().put("source", source).put("uids", uids);
    }

    public static class UniqueId {
        private final String id;
        private final Integer atype;

        public UniqueId(String id, Integer atype) {
            this.id = id;
            this.atype = atype;
        }
    }
}
