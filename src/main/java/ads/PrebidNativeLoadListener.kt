/*
 * Handles Prebid native load results for the owning ad. On success, the ad is stored in the
 * holder, an APP_EVENT_RECEIVED event is recorded, and the view is inflated. The owner is then
 * told the load finished, along with showOnLoad. Both not-found and not-valid report a failure
 * with the original request and record no event.
 */
package ads

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import org.prebid.mobile.PrebidNativeAd
import org.prebid.mobile.PrebidNativeAdListener
import org.prebid.mobile.eventhandlers.AdEvent

class PrebidNativeLoadListener(
    val owner: PrebidInlineNativeAd,
    val request: AdRequest,
    val showOnLoad: Boolean
    ) : PrebidNativeAdListener {

    override fun onPrebidNativeLoaded(ad: PrebidNativeAd) {
        LogUtils.d("onPrebidNativeLoaded call")
        // nativeAd must be set before inflateAd, because populateViews reads it. If adHolder is
        // null, both steps are skipped, yet updateWhenAdLoaded still runs.
        owner.adHolder?.nativeAd = ad
        owner.eventTracker.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        owner.adHolder?.inflateAd(request)
        owner.updateWhenAdLoaded(showOnLoad, request)
    }

    override fun onPrebidNativeNotFound() {
        LogUtils.d("onPrebidNativeNotFound call")
        owner.updateWhenAdLoadFailed(request)
    }

    override fun onPrebidNativeNotValid() {
        LogUtils.d("onPrebidNativeNotValid call")
        owner.updateWhenAdLoadFailed(request)
    }
}
