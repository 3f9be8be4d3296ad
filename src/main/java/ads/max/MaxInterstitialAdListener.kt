/*
 * Turns MAX interstitial callbacks into state changes on one MaxInterstitial and events for its
 * Prebid bidder. MaxInterstitialInitListener creates it for a single request and showOnLoad flag,
 * and every callback reports back through that request.
 */
package ads.max

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class MaxInterstitialAdListener(
    private val activity: Activity,
    private val interstitial: MaxInterstitial,
    private val request: AdRequest,
    private val showOnLoad: Boolean
) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        LogUtils.d("MAX onAdLoaded : ${ad.networkName}")
        // Ads for which Utils.isPrebid holds are reported to the bidder as APP_EVENT_RECEIVED
        // rather than LOADED.
        if (Utils.isPrebid(ad)) {
            interstitial.demandHolder.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            interstitial.demandHolder.onAdEvent(AdEvent.LOADED)
        }
        LogUtils.d("updateWhenAdLoaded ....")
        // As in loadAndShow, the third argument is false in Prebid mode.
        interstitial.updateWhenAdLoaded(showOnLoad, request, !interstitial.isPrebid())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        interstitial.showLogForAdmin(activity)
        interstitial.updateWhenAdShowed(request)
        // Dropping the shown ad keeps it from being shown again; isReady is false until the next
        // load.
        interstitial.maxInterstitialAd = null
    }

    override fun onAdHidden(ad: MaxAd) {
        interstitial.updateWhenAdHide(request)
    }

    override fun onAdClicked(ad: MaxAd) {
        interstitial.updateReportNet(Metrics.Click)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        LogUtils.d("MAX onAdLoadFailed $adUnitId and error : ${error.message}")
        // The bidder learns of the failure before the base class reports it to the request.
        interstitial.demandHolder.onAdEvent(AdEvent.FAILED)
        LogUtils.d("call AdLoadFailed 3")
        interstitial.updateWhenAdLoadFailed(request)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Cleared before reporting, so a retry from the error callback cannot reuse the failed ad.
        interstitial.maxInterstitialAd = null
        interstitial.updateWhenAdShowError(request)
    }
}
