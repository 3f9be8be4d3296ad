/*
 * Runs after MAX SDK initialization for an interstitial: creates the MaxInterstitialAd, attaches
 * revenue and ad listeners, then starts the load. The Prebid route via loadWithPrebid is taken
 * only when isPrebid holds and partnerUnitIdBidderCode is set; otherwise loadAd is called
 * directly. Pa_Requests is counted here only outside Prebid mode.
 */
package ads.max

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit

class MaxInterstitialInitListener(
    private val activity: Activity,
    private val interstitial: MaxInterstitial,
    private val request: AdRequest,
    private val showOnLoad: Boolean
) : InitAdListener {
    override fun onDone() {
        LogUtils.d("onDone init code : ${interstitial.adCode}")
        AppLovinSdk.getInstance(activity).settings.setVerboseLogging(true)
        // The revenue listener is attached at creation, before any load can produce an impression.
        interstitial.maxInterstitialAd = MaxInterstitialAd(interstitial.adCode, activity).apply {
            setRevenueListener { reportRevenue(interstitial, it) }
        }
        val listener = MaxInterstitialAdListener(activity, interstitial, request, showOnLoad)

        // Set before either load path starts, so load results always reach
        // MaxInterstitialAdListener.
        interstitial.maxInterstitialAd?.setListener(listener)
        val prebidUnitAds = interstitial.prebidConfig?.partnerUnitIdBidderCode
        // Prebid mode without a partner unit code falls back to a plain MAX load.
        if (interstitial.isPrebid() && prebidUnitAds != null) {
            // The callback gets the same ad instance that loadWithPrebid later loads.
            val prebidCallback = PrebidInterstitialCallback(interstitial, interstitial.maxInterstitialAd)
            interstitial.loadWithPrebid(
                request,
                MediationInterstitialAdUnit(
                    activity,
                    prebidUnitAds,
                    interstitial.demandHolder.getAdFormats(),
                    prebidCallback
                )
            )
        } else {
            interstitial.maxInterstitialAd?.loadAd()
        }
        if (!interstitial.isPrebid()) {
            interstitial.updateReportNet(Metrics.Pa_Requests)
        }
    }

    override fun onError(code: ErrorCode) {
        LogUtils.d("load code $code")
        // An SDK init failure is reported as a load failure for this request.
        interstitial.updateWhenAdLoadFailed(request)
    }

    companion object {
        /**
         * Reports each impression's revenue as Est_Earning in USD, then sends an impression event
         * with a new Bundle that has no extras.
         */
        private fun reportRevenue(interstitial: MaxInterstitial, impressionData: MaxAd) {
            val bundle = Bundle()
            interstitial.updateReportNet(
                Metrics.Est_Earning,
                Earning(
                    impressionData.revenue, "USD"
                )
            )
            Utils.sendEventAdImpression(bundle)
        }
    }
}
