/*
 * Shows an AdContent as a full-screen rewarded ad through DirectAdRenderer, relying on BaseReward
 * for frequency and readiness checks. loadAndShow creates and renders the renderer, and show
 * launches it with the Rewarded format and a RewardAdHideListener bound to the request. A show
 * succeeds only after a load has set loadedAd, and destroy clears it.
 */
package ad.banner

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseReward
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.Utils

internal class DirectRewardAd(
    id: String,
    adCode: String,
    appKeyId: String,
    delay: Long,
    window: Long,
    limit: Long,
    val adContent: AdContent?
) : BaseReward(id, adCode, appKeyId, delay, window, limit) {

    /**
     * Non-null only between a load and destroy; isReady and show both depend on it.
     */
    var loadedAd: DirectAdRenderer? = null

    override fun show(request: AdRequest) {
        adShowedListener = request.adShowedListener
        // Both checks must pass; otherwise the request's listener receives SHOW_ERROR and nothing
        // is launched.
        if (isLoaded() && isAllowShow()) {
            val activity = request.context
            // The hide callback is set before launch so that closing the ad reaches this request's
            // listener.
            loadedAd?.hideCallback = RewardAdHideListener(this, request)
            FullScreenAdLauncher.launch(
                activity,
                loadedAd!!,
                AdFormatType.Rewarded,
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
        if (checkIndexShow()) {
            // A ready ad skips rendering and goes straight to updateWhenAdReady.
            if (!isReady()) {
                val activity = request.context
                if (adContent == null) {
                    updateWhenAdLoadFailed(request)
                    return
                }
                loadedAd = DirectAdRenderer(adContent)
                loadedAd?.render(activity, adContent.data.isTestAd)
                updateWhenAdLoaded(autoShow, request)
            } else {
                updateWhenAdReady(autoShow, request)
            }
        } else {
            updateWhenAdRejectFrequency(request, false)
        }
    }

    override fun isReady(): Boolean {
        return super.isReady() && loadedAd != null
    }

    override fun destroy() {
        super.destroy()
        loadedAd = null
    }

    override fun isDisableAllowUpdateReport(): Boolean {
        // Content flagged as a test ad decides the result; the base class is consulted only when
        // the flag chain is null.
        return adContent?.data?.isTestAd ?: super.isDisableAllowUpdateReport()
    }

    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("DirectAdReward")
    }

}
