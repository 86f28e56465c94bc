// Stand-in for Prebid Mobile's plug-in register: renderers by name, event listeners by config
// fingerprint (handed on to every renderer).
package org.prebid.mobile.api.rendering.pluginrenderer;

import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrebidMobilePluginRegister {
    public static final String PREBID_MOBILE_RENDERER_NAME = "PrebidRenderer";
    private static final PrebidMobilePluginRegister INSTANCE = new PrebidMobilePluginRegister();

    private final Map<String, PrebidMobilePluginRenderer> renderers = new ConcurrentHashMap<>();
    private final Map<String, PluginEventListener> listeners = new ConcurrentHashMap<>();

    public static PrebidMobilePluginRegister getInstance() {
        return INSTANCE;
    }

    public void registerPlugin(PrebidMobilePluginRenderer renderer) {
        renderers.put(renderer.getName(), renderer);
    }

    public List<PrebidMobilePluginRenderer> getRegisteredRenderers() {
        return new ArrayList<>(renderers.values());
    }

    /** The plug-in renderer the response prefers, or null for the built-in renderer. */
    public PrebidMobilePluginRenderer getPluginForPreferredRenderer(BidResponse bidResponse, AdUnitConfiguration config) {
        // An unknown or unsupported renderer name gives null in this stub. Prebid Mobile's
        // register already holds its built-in renderer under PREBID_MOBILE_RENDERER_NAME and falls
        // back to that one.
        PrebidMobilePluginRenderer renderer = renderers.get(bidResponse.getPreferredPluginRendererName());
        return renderer != null && renderer.isSupportRenderingFor(config) ? renderer : null;
    }

    public void registerEventListener(PluginEventListener listener, String fingerprint) {
        listeners.put(fingerprint, listener);
        for (PrebidMobilePluginRenderer renderer : renderers.values()) {
            renderer.registerEventListener(listener, fingerprint);
        }
    }

    public void unregisterEventListener(String fingerprint) {
        if (listeners.remove(fingerprint) != null) {
            for (PrebidMobilePluginRenderer renderer : renderers.values()) {
                renderer.unregisterEventListener(fingerprint);
            }
        }
    }
}
