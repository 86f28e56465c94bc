// Stand-in for Prebid Mobile's plug-in event listener (no member is called).
package org.prebid.mobile.api.rendering.pluginrenderer;

public interface PluginEventListener {
}
