/*
 * Hooks the Prebid MAX banner utils for the MREC interstitial so that every bid response also
 * reaches the owner's partnerInfo, the bidder whose code getPartnerId returns. The view goes
 * unchanged to the base utils.
 */
package ads.max

import com.applovin.mediation.ads.MaxAdView
import io.weldero.mobile.core.utils.LogUtils
import org.prebid.mobile.max.MaxMediationBannerUtils
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

/**
 * Keeps the latest bid response on the MREC owner while Prebid sets the view's local extras.
 */
class PrebidMrecCallback(
    val owner: MaxMrecInterstitialAd,
    view: MaxAdView?
) : MaxMediationBannerUtils(view) {

    override fun setResponseToLocalExtras(response: BidResponse?) {
        // Store the bid response on the partner info before handing it to Prebid
        LogUtils.d("updateBidResponse")
        // Overwrites any earlier response.
        owner.partnerInfo.bidResponse = response
        // The owner copy is written first, so a null response also clears the stored one.
        super.setResponseToLocalExtras(response)
    }
}
