/*
 * Forwards MAX rewarded-ad callbacks to a MaxRewardAd owner. Load outcomes go both to the owner's
 * bidder as AdEvents and to the owner's lifecycle updates. The reward is stored on the owner when
 * MAX grants it.
 */
package ads.max

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.models.RewardModel
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class MaxRewardedListener(
    private val activity: Activity,
    private val owner: MaxRewardAd,
    private val request: AdRequest,
    private val showOnLoad: Boolean,
) : MaxRewardedAdListener {
    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        LogUtils.d("label ${reward.label}")
        LogUtils.d("amount ${reward.amount}")
        // Each grant replaces any earlier rewardModel.
        owner.rewardModel = RewardModel(reward.label, reward.amount)
    }

    override fun onAdLoaded(ad: MaxAd) {
        // An ad flagged by Utils.isPrebid reports APP_EVENT_RECEIVED to the bidder; any other
        // loaded ad reports LOADED.
        if (Utils.isPrebid(ad)) {
            owner.bidder.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            owner.bidder.onAdEvent(AdEvent.LOADED)
        }
        // The third argument is true only when the owner is not in prebid mode.
        owner.updateWhenAdLoaded(showOnLoad, request, !owner.isPrebid())
    }

    override fun onAdDisplayed(ad: MaxAd) {
        owner.updateWhenAdShowed(request)
        owner.showLogForAdmin(activity)
    }

    override fun onAdHidden(ad: MaxAd) {
        owner.rewardedAd = null
        owner.updateWhenAdHide(request)
    }

    override fun onAdClicked(ad: MaxAd) {
        owner.updateReportNet(Metrics.Click)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        owner.rewardedAd = null
        owner.bidder.onAdEvent(AdEvent.FAILED)
        owner.updateWhenAdLoadFailed(request)
    }

    /**
     * Unlike the hidden and load-failed callbacks, a display failure keeps rewardedAd set.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        owner.updateWhenAdShowError(request)
    }
}
