/*
 * Reports each click on the wrapped Prebid native ad as Metrics.Click; impression and expiry
 * callbacks do nothing.
 */
package ads

import io.weldero.mobile.report.Metrics
import org.prebid.mobile.PrebidNativeAdEventListener

class PrebidNativeClickListener(private val ad: PrebidInlineNativeAd) : PrebidNativeAdEventListener {

    override fun onAdClicked() {
        ad.updateReportNet(Metrics.Click)
    }

    override fun onAdImpression() {
    }

    override fun onAdExpired() {
    }
}
