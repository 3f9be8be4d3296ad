/*
 * Shows the stored rewarded ad on the given activity and keeps the earned reward as the ad's
 * RewardModel, or reports SHOW_ERROR when no ad is stored.
 */
package admob

import android.app.Activity
import com.google.android.gms.ads.rewarded.RewardItem
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.RewardModel

class RewardShowRunner(private val ad: AdmobRewardAd, private val activity: Activity) {

    companion object {
        private fun RewardShowRunner.applyReward(rewardItem: RewardItem) {
            ad.rewardModel = RewardModel(rewardItem.type, rewardItem.amount)
        }
    }

    fun run() {
        if (ad.rewardedAd != null) {
            ad.rewardedAd?.show(activity) { rewardItem ->
                applyReward(rewardItem)
            }
        } else {
            ad.callWhenError(ad.adShowedListener, ErrorCode.SHOW_ERROR)
        }
        // Runs after either path, passing null to the cache listener.
        ad.cacheListener?.onCacheChange(null)
    }
}
