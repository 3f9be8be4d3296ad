/*
 * Forwards the AdMob callbacks for one AdmobBannerAd load to the ad and its partnerInfo helper,
 * timing each load from the start time it is given. Unlike AdmobBannerListener it has no
 * duplicate-load guard, so every onAdLoaded reaches updateWhenAdLoaded.
 */
package admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class AdmobFullScreenListener(
    val startTime: Long,
    val ad: AdmobBannerAd,
    val refresh: Boolean,
    val adRequest: AdRequest,
) :
    AdListener() {

    override fun onAdLoaded() {
        super.onAdLoaded()
        LogUtils.d("[Perf] AdmobBannerFullScreen onAdLoaded in ${System.currentTimeMillis() - startTime} ms")
        val adView = ad.adView
        val mediationName = adView?.responseInfo?.mediationAdapterClassName
        // A Prebid adapter in the response sends APP_EVENT_RECEIVED; any other adapter, or missing
        // response info, sends LOADED.
        if (mediationName != null && mediationName.contains("PrebidBannerAdapter")) {
            ad.partnerInfo.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            ad.partnerInfo.onAdEvent(AdEvent.LOADED)
        }
        ad.updateWhenAdLoaded(refresh, adRequest)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        LogUtils.d("[Perf] AdmobBannerFullScreen onAdFailedToLoad in ${System.currentTimeMillis() - startTime} ms")
        // Clearing adView leaves the ad with nothing to show after a failure.
        ad.adView = null
        ad.partnerInfo.onAdEvent(AdEvent.FAILED)
        ad.updateWhenAdLoadFailed(adRequest)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        ad.updateReportNet(Metrics.Click)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Closing tears down the whole ad.
        ad.destroy()
    }
}
