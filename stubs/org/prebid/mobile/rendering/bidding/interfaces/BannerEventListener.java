// Stand-in for Prebid Mobile (BannerEventListener): what a banner's ad server event handler tells the banner.
package org.prebid.mobile.rendering.bidding.interfaces;

import android.view.View;

import com.google.android.gms.ads.AdValue;

import org.prebid.mobile.api.exceptions.AdException;

public interface BannerEventListener {

    /** The Prebid bid is to be shown (the ad server chose it, or had nothing). */
    void onPrebidSdkWin();

    /** The ad server's own ad won; it is this view. */
    void onAdServerWin(View adView);

    void onAdFailed(AdException exception);

    void onAdClicked();

    void onAdClosed();

    void onPaidEvent(AdValue adValue);
}
