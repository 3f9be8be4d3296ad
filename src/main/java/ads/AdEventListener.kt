/*
 * Passes Google ad callbacks on to the owning PrebidInlineNativeAd. A load failure is recorded as
 * a FAILED event and then reported with the original request. A click is reported as a Click
 * metric.
 */
package ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class AdEventListener(val owner: PrebidInlineNativeAd, val request: AdRequest) : AdListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        owner.eventTracker.onAdEvent(AdEvent.FAILED)
        owner.updateWhenAdLoadFailed(request)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        owner.updateReportNet(Metrics.Click)
    }
}
