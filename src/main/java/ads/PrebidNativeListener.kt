/*
 * Completes the custom-format branch of a PrebidNativeInterstitialAd GAM load once
 * AdViewUtils.findNative has searched the GAM ad. A found ad is stored in the owner's existing
 * renderer, signalled, rendered and reported as loaded. The not-found and not-valid results both
 * fail the load for the request.
 */
package ads

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils

import org.prebid.mobile.PrebidNativeAd
import org.prebid.mobile.PrebidNativeAdListener
import org.prebid.mobile.eventhandlers.AdEvent

internal class PrebidNativeListener(
    private val owner: PrebidNativeInterstitialAd,
    private val request: AdRequest,
    private val showOnLoad: Boolean,
) : PrebidNativeAdListener {

    override fun onPrebidNativeLoaded(ad: PrebidNativeAd) {
        LogUtils.d("onPrebidNativeLoaded call")
        owner.nativeHolder?.nativeAd = ad
        owner.prebidHelper.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        owner.nativeHolder?.render(request)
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
