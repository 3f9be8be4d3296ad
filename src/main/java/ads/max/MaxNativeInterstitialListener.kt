/*
 * Handles the native loader's results for MaxNativeInterstitialAd. It keeps the single current
 * MaxAd on the owner and passes the load outcome to partnerInfo as a Prebid ad event. It then runs
 * the owner's load or failure update with the autoShow flag and request it was built with.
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

class MaxNativeInterstitialListener(private val owner: MaxNativeInterstitialAd,
                       private val autoShow: Boolean,
                       private val adRequest: AdRequest
) : MaxNativeAdListener() {
    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        // The previous ad is destroyed through the loader before being replaced, so at most one
        // loaded native ad is held.
        owner.ad?.let { owner.nativeLoader?.destroy(it) }
        owner.ad = ad
        // An ad won through prebid is signalled to the bidder tracker as an app event rather than
        // a plain load.
        if (Utils.isPrebid(ad)) {
            owner.partnerInfo.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            owner.partnerInfo.onAdEvent(AdEvent.LOADED)
        }
        owner.updateWhenAdLoaded(
            autoShow,
            adRequest
        )
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        // Destroying and clearing ad makes isReady false until a later load succeeds.
        owner.ad?.let { owner.nativeLoader?.destroy(it) }
        owner.ad = null
        owner.partnerInfo.onAdEvent(AdEvent.FAILED)
        // The bidder is told FAILED before the owner's failure update, the same order used on a
        // successful load.
        owner.updateWhenAdLoadFailed(adRequest)
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        // Each click is reported; no ad state changes.
        owner.updateReportNet(Metrics.Click)
    }
}
