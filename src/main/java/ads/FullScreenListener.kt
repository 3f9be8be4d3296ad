/*
 * Forwards hide, show and destroy events from the full-screen activity that shows a
 * PrebidNativeInterstitialAd to that owner, along with the original request. When the ad is shown
 * it also writes the admin log.
 */
package ads

import android.content.Context

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.FullScreenAdActivity
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

internal class FullScreenListener(
    private val owner: PrebidNativeInterstitialAd,
    private val request: AdRequest,
    private val context: Context,
) : FullScreenAdActivity.FullScreenAdActivityListener {
    override fun onAdHide() {
        owner.updateWhenAdHide(request)
    }

    override fun onAdShowed() {
        // With no ad server, the winning bid price is reported here as estimated earning in USD;
        // otherwise no earning is reported by this callback.
        if (owner.prebidHelper.noAdServer) {
            owner.updateReportNet(
                Metrics.Est_Earning, Earning(
                    owner.prebidHelper.winBidPrice, "USD"
                )
            )
        }
        owner.updateWhenAdShowed(request)
        owner.showLogForAdmin(context)
    }

    override fun onDestroy() {
        owner.updateWhenAdDestroy(request)
    }
}
