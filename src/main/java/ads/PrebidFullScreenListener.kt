/*
 * Bridges full-screen activity callbacks to a PrebidBannerInterstitialAd's hide, show and destroy
 * bookkeeping for one request.
 */
package ads

import android.content.Context
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.FullScreenAdActivity
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

class PrebidFullScreenListener(
    private val prebidInterstitialAd: PrebidBannerInterstitialAd,
    private val request: AdRequest,
    private val context: Context
) : FullScreenAdActivity.FullScreenAdActivityListener {
    override fun onAdHide() {
        prebidInterstitialAd.updateWhenAdHide(request)
    }

    /**
     * After the show is recorded, a no-ad-server bidder's winning price is reported as USD
     * estimated earning, since no paid event arrives in that mode.
     */
    override fun onAdShowed() {
        prebidInterstitialAd.updateWhenAdShowed(request)
        prebidInterstitialAd.showLogForAdmin(context)
        prebidInterstitialAd.partnerInfo.run {
            if (this.noAdServer) {
                prebidInterstitialAd.updateReportNet(
                    Metrics.Est_Earning,
                    Earning(this.winBidPrice, "USD")
                )
            }
        }
    }

    override fun onDestroy() {
        prebidInterstitialAd.updateWhenAdDestroy(request)
    }
}
