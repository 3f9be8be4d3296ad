// Stand-in for Prebid Mobile (InterstitialDisplayPropertiesInternal): how an interstitial is laid out.
package org.prebid.mobile.rendering.models;

public class InterstitialDisplayPropertiesInternal {

    public boolean isVideo;
    public boolean isRewarded;
    public int expandWidth;
    public int expandHeight;

    public void resetExpandValues() {
        expandWidth = 0;
        expandHeight = 0;
    }
}
