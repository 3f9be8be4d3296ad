// Stand-in for Prebid Mobile (InterstitialManager): the layout side of an interstitial (display properties, close).
package org.prebid.mobile.rendering.views.interstitial;

import android.view.View;
import android.view.ViewGroup;

import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.interstitial.InterstitialLayoutConfigurator;
import org.prebid.mobile.rendering.models.InterstitialDisplayPropertiesInternal;

/** Subclasses (the project's CustomInterstitialManager) add the display and delegate members. */
public class InterstitialManager {

    private final InterstitialDisplayPropertiesInternal displayProperties = new InterstitialDisplayPropertiesInternal();

    public InterstitialManager() {
    }

    public void configureInterstitialProperties(AdUnitConfiguration adConfiguration) {
        InterstitialLayoutConfigurator.configureDisplayProperties(adConfiguration, getInterstitialDisplayProperties());
    }

    public InterstitialDisplayPropertiesInternal getInterstitialDisplayProperties() {
        return displayProperties;
    }

    /**
     * Close, dialog-shown and show do nothing in this stub. Prebid Mobile's InterstitialManager
     * shows or dismisses the interstitial and tells its delegates.
     */
    public void interstitialAdClosed() {
    }

    public void interstitialClosed(View adBaseView) {
    }

    public void interstitialDialogShown(ViewGroup dialogContainer) {
    }

    public void show() {
    }
}
