/*
 * Rewarded ads use the same checks as interstitials, with a one-hour argument, and also refuse to
 * show while an interstitial is marked showing. They carry an optional rewardModel, which is
 * cleared after hide handling and on destroy. Like the other formats, they register an
 * app-deactivation listener when shown.
 */
package io.weldero.mobile.core.base

import androidx.annotation.Keep

import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.models.RewardModel

import kotlinx.coroutines.launch

import listeners.RewardAppDeActiveListener

@Keep
abstract class BaseReward(
    id: String, adCode: String, appKeyId: String, timeDelay: Long, timeOut: Long, maxShow: Long
) : BaseAdTimeOutAndMaxShow(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    var rewardModel: RewardModel? = null

    override fun isReady(): Boolean {
        return isLoaded() && wasLoadTimeLessThanNHoursAgo(1) && wasLoadTimeLess(timeDelay)
    }

    override fun isAllowShow(): Boolean {
        return checkIndexShow() && !BaseInterstitialAd.isAdShowed() && wasLoadTimeLess(timeDelay) && wasLoadTimeLessThanNHoursAgo(
            1
        )
    }

    override fun updateWhenAdShowed(request: AdRequest) {
        super.updateWhenAdShowed(request)
        appDeActiveListener =RewardAppDeActiveListener(this, request)
        WeldeRoAd.addAppDeActiveListener(appDeActiveListener ?: return)
    }

    /**
     * This method returns before the hide work finishes. Callers cannot assume super has run or
     * that rewardModel is already null.
     */
    override fun updateWhenAdHide(request: AdRequest) {
        // The hide handling of the base class runs on the background scope
        WeldeRoAd.scopeBackground.launch {
            super.updateWhenAdHide(request)
            // Delivered with this hide; a later show starts without a reward.
            rewardModel = null
        }
    }

    override fun destroy() {
        rewardModel = null
        super.destroy()
    }
}
