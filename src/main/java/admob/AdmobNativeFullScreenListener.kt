/*
 * Turns AdMob load callbacks for the native full-screen ad into updates on the owning
 * AdmobNativeFullScreenAd. Clicks add a Click metric, a failure reports FAILED to the bidder and
 * fails the request, and a load is reported with showOnLoad. A close destroys the owner's native
 * ad. The ad object itself arrives separately, through the AdLoader's forNativeAd callback.
 */
package admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

import org.prebid.mobile.eventhandlers.AdEvent

class AdmobNativeFullScreenListener(
    private val ownerAd: AdmobNativeFullScreenAd,
    private val startTimeMillis: Long,
    private val adRequest: AdRequest,
    private val showOnLoad: Boolean
) : AdListener() {
    override fun onAdClicked() {
        super.onAdClicked()
        ownerAd.updateReportNet(Metrics.Click)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        LogUtils.d("[Perf] AdmobNativeFullScreen onAdFailedToLoad in ${System.currentTimeMillis() - startTimeMillis} ms")
        ownerAd.prebidAdHelper.onAdEvent(AdEvent.FAILED)
        ownerAd.updateWhenAdLoadFailed(adRequest)
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        LogUtils.d("[Perf] AdmobNativeFullScreen onAdLoaded in ${System.currentTimeMillis() - startTimeMillis} ms")
        // showOnLoad is the loadAfterShow flag that loadAndShow passed in, telling
        // updateWhenAdLoaded whether to show right after loading.
        ownerAd.updateWhenAdLoaded(showOnLoad, adRequest)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        ownerAd.destroy()
    }
}
