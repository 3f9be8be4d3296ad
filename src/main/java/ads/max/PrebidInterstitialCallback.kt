/*
 * Hooks the Prebid MAX interstitial utils so that each bid response is also copied to the
 * MaxInterstitial's demandHolder. The MaxInterstitialAd passed in is handed unchanged to the base
 * utils.
 */
package ads.max

import com.applovin.mediation.ads.MaxInterstitialAd
import io.weldero.mobile.core.utils.LogUtils
import org.prebid.mobile.max.MaxMediationInterstitialUtils
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

/**
 * Keeps the latest bid response on the MAX interstitial while Prebid sets the ad's local extras.
 */
class PrebidInterstitialCallback(
    val interstitial: MaxInterstitial,
    ad: MaxInterstitialAd?
) : MaxMediationInterstitialUtils(ad) {

    override fun setResponseToLocalExtras(response: BidResponse?) {
        // Store the bid response on the demand holder before handing it to Prebid
        LogUtils.d("updateBidResponse")
        // Each call overwrites the previously held response, so the holder reflects only the
        // latest one.
        interstitial.demandHolder.bidResponse = response
        // The holder copy is written first, so a null response also clears the stored one.
        super.setResponseToLocalExtras(response)
    }
}
