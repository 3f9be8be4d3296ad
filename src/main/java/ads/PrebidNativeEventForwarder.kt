/*
 * Relays Prebid native ad events to the given ad; only clicks get reported, as a Click metric.
 */
package ads

import io.weldero.mobile.report.Metrics
import org.prebid.mobile.PrebidNativeAdEventListener

internal class PrebidNativeEventForwarder(private val adSource: PrebidNativeInterstitialAd?) :
    PrebidNativeAdEventListener {

    override fun onAdClicked() {
        // A null adSource drops the click unreported.
        adSource?.updateReportNet(Metrics.Click)
    }

    override fun onAdImpression() {
    }

    override fun onAdExpired() {
    }
}
