// Stand-in for Prebid Mobile (InterstitialLayoutConfigurator): copies an ad unit's settings into display properties.
package org.prebid.mobile.rendering.interstitial;

import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.models.InterstitialDisplayPropertiesInternal;

public final class InterstitialLayoutConfigurator {

    private InterstitialLayoutConfigurator() {
    }

    public static void configureDisplayProperties(AdUnitConfiguration configuration,
                                                  InterstitialDisplayPropertiesInternal properties) {
        if (configuration == null || properties == null) {
            return;
        }
        // Only these two flags are set here. Prebid Mobile's configurator also copies close-button
        // and skip settings from the unit.
        properties.isVideo = configuration.isAdType(AdUnitFormat.VIDEO) && !configuration.isAdType(AdUnitFormat.BANNER);
        properties.isRewarded = configuration.isRewarded();
    }
}
