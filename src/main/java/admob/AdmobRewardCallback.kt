/*
 * Forwards the full-screen events of one rewarded show to the AdmobRewardAd that started it, each
 * tied to that show's request.
 */
package admob

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

// ─── AdmobRewardCallback ──────────────────────────────────────────────────────

class AdmobRewardCallback(
    private val ad: AdmobRewardAd,
    private val request: AdRequest,
    private val startTime: Long,
    private val activity: Activity,
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        // Dropping the shown ad means a later show reports SHOW_ERROR until another ad is stored.
        ad.rewardedAd = null
        ad.updateWhenAdHide(request)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        ad.updateWhenAdShowError(request)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        // Time from the start of show to the ad appearing on screen.
        val totalDuration = System.currentTimeMillis() - startTime
        LogUtils.d("[Perf] AdmobReward onAdShowedFullScreenContent in $totalDuration ms")

        ad.updateWhenAdShowed(request)
        ad.showLogForAdmin(activity)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        // Each click is reported as the Click metric.
        ad.updateReportNet(Metrics.Click)
    }
}
