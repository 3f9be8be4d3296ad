// Stand-in for Prebid Mobile (customised build: BannerViewCustomMuteListener): a banner's events.
package org.prebid.mobile.api.rendering;

import org.prebid.mobile.api.exceptions.AdException;

public interface BannerViewCustomMuteListener {

    /** The banner loaded (it holds the winning creative or the ad server's ad). */
    void a(BannerViewCustomMute bannerView);

    void onAdFailed(AdException exception);

    void onAdClicked();

    void onAdClosed();
}
