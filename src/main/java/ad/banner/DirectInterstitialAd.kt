/*
 * Shows an AdContent as a full-screen interstitial through DirectAdRenderer, relying on
 * BaseInterstitialAd for frequency and readiness checks. loadAndShow builds and renders the
 * renderer and reports the result, and show hands that same renderer to FullScreenAdLauncher, so a
 * load must come first. destroy clears the renderer.
 */
package ad.banner

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.Utils

internal class DirectInterstitialAd(
    id: String,
    adCode: String,
    appKeyId: String,
    delay: Long,
    window: Long,
    limit: Long,
    val adContent: AdContent?
) : BaseInterstitialAd(id, adCode, appKeyId, delay, window, limit) {

    /**
     * Null until loadAndShow builds it and again after destroy; isReady requires it to be set.
     */
    var loadedAd: DirectAdRenderer? = null

    override fun show(request: AdRequest) {
        adShowedListener = request.adShowedListener
        if (isLoaded() && isAllowShow()) {
            val activity = request.context
            // The hide callback is set before launch so that closing the ad reaches this request's
            // listener.
            loadedAd?.hideCallback = InterstitialAdHideListener(this, request)
            FullScreenAdLauncher.launch(
                activity,
                loadedAd!!,
                AdFormatType.Interstitial,
                adUnit
            )
            updateWhenAdShowed(request)
        } else {
            callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
        }
    }

    override fun loadAndShow(
        autoShow: Boolean,
        request: AdRequest
    ) {
        // Frequency rejection is checked before readiness, so a blocked ad is never reported
        // ready.
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(request, false)
            return
        }

        if (isReady()) {
            updateWhenAdReady(autoShow, request)
            return
        }
        val activity = request.context
        if (adContent == null) {
            updateWhenAdLoadFailed(request)
            return
        }
        loadedAd = DirectAdRenderer(adContent)
        // A null renderer or a false render result both count as a failed load.
        val isLoaded = loadedAd?.render(activity, adContent.data.isTestAd) == true
        if (isLoaded) updateWhenAdLoaded(autoShow, request)
        else updateWhenAdLoadFailed(request)
    }

    override fun isReady(): Boolean {
        return super.isReady() && loadedAd != null
    }

    override fun destroy() {
        super.destroy()
        loadedAd = null
    }

    override fun isDisableAllowUpdateReport(): Boolean {
        // The content's isTestAd flag decides; the base class answers only when that chain yields
        // null.
        return adContent?.data?.isTestAd ?: super.isDisableAllowUpdateReport()
    }

    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("DirectAdInterstitial")
    }

}
