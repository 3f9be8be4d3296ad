/*
 * Runs an ORTB interstitial through PrebidInterstitialAd with a null last argument. It turns off
 * GAM prebid rendering and builds the impression config from jsonBody, which may be null.
 */
package ortb

import io.weldero.mobile.core.utils.BidRequestNormalizer
import io.weldero.mobile.core.utils.Utils
import org.json.JSONObject
import ads.PrebidInterstitialAd

internal class OrtbInterstitialAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val jsonBody: JSONObject?
) : PrebidInterstitialAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow, null) {
    override fun isGamPrebidRendering() = false
    /**
     * BidRequestNormalizer combines the stored body with adUnit and adConfigId.
     */
    override fun getImpOrtbConfig(): String {
        return BidRequestNormalizer.normalize(jsonBody, adUnit, adConfigId)
    }

    override fun getCurrentClassFullName(): String = Utils.changeClass("ORTBInterstitial")

    /**
     * Always false for this type.
     */
    override fun isAllowUpdateReportWhenAdLoaded(): Boolean {
        return false
    }
}
