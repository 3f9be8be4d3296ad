// Stand-in for Prebid Mobile (PrebidMobilePluginRenderer): a renderer plugged into the SDK.
package org.prebid.mobile.api.rendering.pluginrenderer;

/**
 * Only a name and a version are declared in this stub, unlike the SDK's interface, which also has
 * methods that create the renderer's views and say which ad units it supports.
 */
public interface PrebidMobilePluginRenderer {

    String getName();

    String getVersion();
}
