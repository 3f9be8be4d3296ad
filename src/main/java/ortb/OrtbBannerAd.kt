/*
 * Runs an ORTB banner through PrebidBannerAd with a null last argument. It turns off GAM prebid
 * rendering, builds the impression config by normalizing jsonBody with adUnit and adConfigId, and
 * sets the video flag from adType.
 */
package ortb

import io.weldero.mobile.core.models.ORTBImpType
import io.weldero.mobile.core.utils.BidRequestNormalizer
import io.weldero.mobile.core.utils.Utils
import org.json.JSONObject
import ads.PrebidBannerAd

class OrtbBannerAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val adType: ORTBImpType?,
    val jsonBody: JSONObject?
) : PrebidBannerAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow, null) {
    override fun isGamPrebidRendering() = false
    override fun buildImpOrtbConfig(): String {
        return BidRequestNormalizer.normalize(jsonBody, adUnit, adConfigId)
    }

    override fun isVideoPrebid(): Boolean {
        // Video and All count as video; null or any other type does not.
        return adType == ORTBImpType.Video || adType == ORTBImpType.All
    }

    override fun getCurrentClassFullName(): String = Utils.changeClass("ORTBBanner")

    /**
     * Always false for this type.
     */
    override fun isAllowUpdateReportWhenAdLoaded(): Boolean {
        return false
    }
}
