// Stand-in for Prebid Mobile (customised build: CustomPrebidRenderer): the build's own renderer plugin.
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.api.rendering.pluginrenderer.PrebidMobilePluginRenderer;

/**
 * Gives only a name and version. The library's PrebidMobilePluginRenderer also builds the banner
 * view and the interstitial controller for a bid, and this stub has none of that.
 */
public class CustomPrebidRenderer implements PrebidMobilePluginRenderer {

    public static final String NAME = "CustomPrebidRenderer";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }
}
