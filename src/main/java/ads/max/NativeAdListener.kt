package ads.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Metrics

import org.prebid.mobile.eventhandlers.AdEvent

class NativeAdListener(private val d: MaxNativeInterstitialAd,
                       private val autoShow: Boolean,
                       private val adRequest: AdRequest
) : MaxNativeAdListener() {
    override fun onNativeAdLoaded(bannerAdView: MaxNativeAdView?, ad: MaxAd) {
        // The previous ad is destroyed through the loader before being replaced, so at most one
        // loaded native ad is held.
        d.ad?.let { d.nativeLoader?.destroy(it) }
        d.ad = ad
        // An ad won through prebid is signalled to the bidder tracker as an app event rather than
        // a plain load.
        if (Utils.isPrebid(ad)) {
            d.partnerInfo.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            d.partnerInfo.onAdEvent(AdEvent.LOADED)
        }
        d.updateWhenAdLoaded(
            autoShow,
            adRequest
        )
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        // Destroying and clearing ad makes isReady false until a later load succeeds.
        d.ad?.let { d.nativeLoader?.destroy(it) }
        d.ad = null
        d.partnerInfo.onAdEvent(AdEvent.FAILED)
        d.updateWhenAdLoadFailed(adRequest)
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        d.updateReportNet(Metrics.Click)
    }
}
