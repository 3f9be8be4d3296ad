/*
 * Handles native loader callbacks for one MaxNativeAdSlot. The slot holds at most one MaxAd: each
 * new load destroys the one it replaces, and a failed load clears it. Load results also go to the
 * slot's Prebid bidder before the slot's own update methods run.
 */
package ads.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class MaxNativeListener(private val nativeAd: MaxNativeAdSlot, private val showOnLoad: Boolean, private val request: AdRequest) : MaxNativeAdListener() {
    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        // The old ad is destroyed through the loader that made it, and only when both exist,
        // before the new ad takes its place.
        val previousAd = nativeAd.maxAd
        val loader = nativeAd.nativeLoader
        if (previousAd != null && loader != null) {
            loader.destroy(previousAd)
        }
        nativeAd.maxAd = ad
        // Ads for which Utils.isPrebid holds are reported as APP_EVENT_RECEIVED, others as LOADED.
        if (Utils.isPrebid(ad)) {
            nativeAd.prebidBidder.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            nativeAd.prebidBidder.onAdEvent(AdEvent.LOADED)
        }
        // Runs after maxAd is set, so the update sees the new ad.
        nativeAd.updateWhenAdLoaded(showOnLoad, request)
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        // Destroying and clearing the ad keeps a stale one from being used after a failed reload.
        nativeAd.maxAd?.let { nativeAd.nativeLoader?.destroy(it) }
        nativeAd.maxAd = null
        nativeAd.prebidBidder.onAdEvent(AdEvent.FAILED)
        nativeAd.updateWhenAdLoadFailed(request)
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        nativeAd.updateReportNet(Metrics.Click)
    }
}
