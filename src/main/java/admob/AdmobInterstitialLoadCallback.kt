/*
 * Receives the InterstitialAd load result for an AdmobInterstitialAd. On success it stores the ad,
 * tells partnerInfo whether the Prebid adapter served it, sends paid events to earnings reporting
 * and calls updateWhenAdLoaded. On failure it clears the ad, reports FAILED to partnerInfo and
 * calls updateWhenAdLoadFailed.
 */
package admob

import android.os.Bundle
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class AdmobInterstitialLoadCallback(
    private val startTimeReal: Long,
    private val ad: AdmobInterstitialAd,
    private val canShow: Boolean,
    private val adRequest: AdRequest
) : InterstitialAdLoadCallback() {


    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        super.onAdLoaded(interstitialAd)
        LogUtils.d("[Perf] AdmobInterstitial onAdLoaded in " + (System.currentTimeMillis() - startTimeReal) + " ms")

        ad.interstitialAd = interstitialAd
        // A Prebid win is recognised by the mediation adapter class name and signalled as
        // APP_EVENT_RECEIVED. Any other adapter, or missing response info, is signalled as LOADED.
        if (interstitialAd.responseInfo?.mediationAdapterClassName?.contains("CustomPrebidInterstitialAdapter") == true) {
            ad.partnerInfo.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            ad.partnerInfo.onAdEvent(AdEvent.LOADED)
        }
        interstitialAd.onPaidEventListener =
            OnPaidEventListener { adValue -> reportAdValue(ad, adValue) }
        ad.updateWhenAdLoaded(canShow, adRequest, ! ad.isPrebid())
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        LogUtils.d("[Perf] AdmobInterstitial onAdFailedToLoad in " + (System.currentTimeMillis() - startTimeReal) + " ms")
        LogUtils.d("loadAdError ${loadAdError.responseInfo}")
        super.onAdFailedToLoad(loadAdError)
        // Clearing the ad keeps isReady false after a failed load.
        ad.interstitialAd = null
        ad.partnerInfo.onAdEvent(AdEvent.FAILED)
        ad.updateWhenAdLoadFailed(adRequest)
    }

    private companion object {
        /**
         * Each paid event reports Utils.toUnit of valueMicros divided by 1000000 as Est_Earning.
         * It also sends an ad impression event with a new Bundle that has nothing put into it.
         */
        private fun reportAdValue(ad: AdmobInterstitialAd, adValue: AdValue) {
            val value = Utils.toUnit(adValue.valueMicros) / 1000000
            val bundle = Bundle()
            val currency = adValue.currencyCode
            val data = Earning(value, currency)
            ad.updateReportNet(Metrics.Est_Earning, data)
            Utils.sendEventAdImpression(bundle)
        }
    }
}
