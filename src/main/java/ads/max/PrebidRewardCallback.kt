/*
 * Hooks the Prebid MAX rewarded utils so that each bid response also reaches the MaxRewardAd's
 * bidder. MaxRewardInitListener builds it with the freshly fetched MaxRewardedAd, which goes to
 * the base utils.
 */
package ads.max

import com.applovin.mediation.ads.MaxRewardedAd
import io.weldero.mobile.core.utils.LogUtils
import org.prebid.mobile.max.MaxMediationRewardedUtils
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

/**
 * Keeps the latest bid response on the MAX rewarded ad while Prebid sets the ad's local extras.
 */
class PrebidRewardCallback(
    val rewardAd: MaxRewardAd,
    ad: MaxRewardedAd?
) : MaxMediationRewardedUtils(ad) {

    override fun setResponseToLocalExtras(response: BidResponse?) {
        // Store the bid response on the bidder before handing it to Prebid
        LogUtils.d("updateBidResponse")
        // Replaces any earlier response on the bidder.
        rewardAd.bidder.bidResponse = response
        // The bidder copy is written first, so a null response also clears the stored one.
        super.setResponseToLocalExtras(response)
    }
}
