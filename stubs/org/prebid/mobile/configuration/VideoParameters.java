// Stand-in for Prebid Mobile (VideoParameters): the video part of an ad unit's request.
package org.prebid.mobile.configuration;

import org.prebid.mobile.AdSize;

public class VideoParameters {

    private AdSize adSize;

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }
}
