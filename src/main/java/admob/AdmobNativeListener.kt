/*
 * Relays AdMob click, load and close events to the AdmobNativeAd that created it, carrying the
 * request, showOnLoad and start time from loadAndShow.
 */
package admob

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class AdmobNativeListener(
    val nativeAd: AdmobNativeAd, val startTime: Long, val request: AdRequest,
    val showOnLoad: Boolean
) : AdListener() {
    override fun onAdClicked() {
        super.onAdClicked()
        nativeAd.updateReportNet(Metrics.Click)
    }

    /**
     * The tracker is marked FAILED before the base failure handling receives the original request.
     */
    override fun onAdFailedToLoad(error: LoadAdError) {
        super.onAdFailedToLoad(error)
        LogUtils.d("[Perf] AdmobNative onAdFailedToLoad in ${System.currentTimeMillis() - startTime} ms")
        nativeAd.tracker.onAdEvent(AdEvent.FAILED)
        nativeAd.updateWhenAdLoadFailed(request)
    }

    /**
     * Only the base state is updated here, because the ad object was already stored by the
     * forNativeAd callback.
     */
    override fun onAdLoaded() {
        super.onAdLoaded()
        LogUtils.d("[Perf] AdmobNative onAdLoaded in ${System.currentTimeMillis() - startTime} ms")
        nativeAd.updateWhenAdLoaded(showOnLoad, request)
    }

    override fun onAdClosed() {
        super.onAdClosed()
        // Closing destroys the ad, so isReady stays false until another load.
        nativeAd.destroy()
    }
}
