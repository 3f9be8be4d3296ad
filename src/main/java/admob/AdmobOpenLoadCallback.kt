/*
 * Receives the result of an app-open ad load for AdmobOpenAd. On success it stores the ad in
 * appOpenAd and attaches a paid-event listener that reports estimated earning and sends an
 * impression event. It then reports the load with showOnLoad. On failure it clears appOpenAd and
 * fails the request.
 */
package admob

import android.os.Bundle

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

class AdmobOpenLoadCallback(
    private val startTimeMillis: Long,
    private val ownerAd: AdmobOpenAd,
    private val adRequest: AdRequest,
    private val showOnLoad: Boolean
) : AppOpenAdLoadCallback() {
    companion object {
        private fun reportAppOpenAdValue(ownerAd: AdmobOpenAd, adValue: AdValue) {
            // The value from Utils.toUnit on the micros amount is divided by one million, so a
            // result of 250000 gives a price of 0.25 in adValue's currency code.
            val price = Utils.toUnit(adValue.valueMicros) / 1000000.0
            LogUtils.d("adValue open: $price")
            val bundle = Bundle()
            ownerAd.updateReportNet(
                Metrics.Est_Earning,
                Earning(price, adValue.currencyCode)
            )
            Utils.sendEventAdImpression(bundle)
        }
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        LogUtils.d("[Perf] AdmobOpen onAdFailedToLoad in ${System.currentTimeMillis() - startTimeMillis} ms")
        // Cleared so that an ad from an earlier load is not kept once this load fails.
        ownerAd.appOpenAd = null
        ownerAd.updateWhenAdLoadFailed(adRequest)
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        super.onAdLoaded(ad)
        LogUtils.d("[Perf] AdmobOpen onAdLoaded in ${System.currentTimeMillis() - startTimeMillis} ms")
        // Stored before updateWhenAdLoaded runs, so anything that call starts can already reach
        // the ad.
        ownerAd.appOpenAd = ad
        ad?.let { it.setOnPaidEventListener { reportAppOpenAdValue(ownerAd, it) } }
        ownerAd.updateWhenAdLoaded(showOnLoad, adRequest, true)
    }
}
