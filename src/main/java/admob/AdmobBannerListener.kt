/*
 * Forwards the AdMob callbacks for one AdmobBanner load to the banner and its Prebid helper.
 * loadAndShow creates a new instance for each load, carrying that load's start time, refresh flag
 * and request. It reads and writes the banner's adView and adLoaded fields, which loadAndShow
 * resets before each load.
 */
package admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class AdmobBannerListener(
    val banner: AdmobBanner,
    val startTime: Long,
    val refresh: Boolean,
    val adRequest: AdRequest,
) :
    AdListener() {

    override fun onAdLoaded() {
        super.onAdLoaded()
        //ggads onAdLoaded can be callback more than once (refresh/duplicate)
        if (banner.adLoaded) {
            LogUtils.d("[Perf]", "AdmobBanner onAdLoaded ignored (refresh/duplicate) id=${banner.id}")
            return
        }
        banner.adLoaded = true
        val duration = System.currentTimeMillis() - startTime
        LogUtils.d("[Perf] AdmobBanner onAdLoaded in $duration ms")
        val mediationName = banner.adView?.responseInfo?.mediationAdapterClassName
        LogUtils.d("mediationAdapterClassName : $mediationName ")
        // A Prebid adapter in the response sends APP_EVENT_RECEIVED to the helper; any other
        // adapter, or missing response info, sends LOADED.
        if (mediationName != null && mediationName.contains("PrebidBannerAdapter")) {
            banner.partnerHelper.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            banner.partnerHelper.onAdEvent(AdEvent.LOADED)
        }
        banner.updateWhenAdLoaded(refresh, adRequest)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        val duration = System.currentTimeMillis() - startTime
        LogUtils.d("[Perf] AdmobBanner onAdFailedToLoad in $duration ms")
        LogUtils.d("admob banner loadAdError : ${loadAdError.responseInfo} ")
        banner.partnerHelper.onAdEvent(AdEvent.FAILED)
        super.onAdFailedToLoad(loadAdError)
        // Clearing adView makes isAllowShow false, so a later show reports an error instead of
        // attaching this view; resetting adLoaded lets the next load be handled.
        banner.adView = null
        banner.adLoaded = false
        banner.updateWhenAdLoadFailed(adRequest)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        banner.updateReportNet(Metrics.Click)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Closing tears down the whole banner, not just its view.
        banner.destroy()
    }

}
