// Stand-in for Prebid Mobile (customised build: CustomInterstitialAdUnit): an interstitial ad unit.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;
import org.prebid.mobile.rendering.bidding.interfaces.StandaloneInterstitialEventHandler;

import java.util.EnumSet;

/**
 * Formats VIDEO alone ask a video bid (shown by InterstitialVideoActivity), otherwise an HTML one (InterstitialAdActivity).
 * No event handler: the bid is the ad. Events go to the listener k.
 */
public class CustomInterstitialAdUnit extends BaseInterstitialAdUnit {

    public CustomInterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> adUnitFormats,
                                    InterstitialEventHandler eventHandler) {
        super(context, configId, eventHandler != null ? eventHandler : new StandaloneInterstitialEventHandler());
        b.setAdFormats(adUnitFormats == null || adUnitFormats.isEmpty() ? EnumSet.of(AdUnitFormat.BANNER) : adUnitFormats);
    }

    /** The listener of this unit's events. */
    public InterstitialAdUnitListener k;

    @Override
    protected void notifyLoaded() {
        InterstitialAdUnitListener l = k;
        if (l != null) {
            l.onAdLoaded(this);
        }
    }

    @Override
    protected void notifyFailed(AdException exception) {
        InterstitialAdUnitListener l = k;
        if (l != null) {
            l.onAdFailed(this, exception);
        }
    }

    @Override
    protected void notifyDisplayed() {
        InterstitialAdUnitListener l = k;
        if (l != null) {
            l.onAdDisplayed(this);
        }
    }

    @Override
    protected void notifyClicked() {
        InterstitialAdUnitListener l = k;
        if (l != null) {
            l.onAdClicked(this);
        }
    }

    @Override
    protected void notifyClosed() {
        InterstitialAdUnitListener l = k;
        if (l != null) {
            l.onAdClosed(this);
        }
    }
}
