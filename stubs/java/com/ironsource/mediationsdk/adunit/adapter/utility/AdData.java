// Stand-in for ironSource mediation's ad data: the network's key/value settings.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

public class AdData {
    private final Map<String, Object> configuration;

    public AdData(Map<String, Object> configuration) {
        this.configuration = configuration;
    }

    public String getString(String key) {
        return (String) configuration.get(key);
    }
}
