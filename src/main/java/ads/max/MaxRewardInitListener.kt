/*
 * Turns a finished MAX init into a loading rewarded ad. onDone fetches the ad for the owner's
 * adCode and attaches MaxRewardedListener and a revenue listener. It then loads through Prebid
 * when a bidder code exists, or loads MAX directly otherwise. Revenue callbacks send an empty
 * impression event and record estimated earning in USD on the owner.
 */
package ads.max

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.api.mediation.MediationRewardedVideoAdUnit

/**
 * Initialization callback for the MAX SDK. onDone creates, wires and loads the rewarded ad, and
 * onError reports the load as failed.
 */
class MaxRewardInitListener(
    val activity: Activity,
    val rewardAd: MaxRewardAd,
    val request: AdRequest,
    val autoShow: Boolean
) : InitAdListener {

    override  fun onDone() {
        // A new instance is fetched for adCode on every onDone, replacing any previous rewardedAd.
        rewardAd.rewardedAd = MaxRewardedAd.getInstance(rewardAd.adCode, activity)
        // The listener gets the same activity, request and autoShow flag, so load results report
        // against the request that started init.
        rewardAd.rewardedAd?.run {
            setListener(
                MaxRewardedListener(
                    activity, rewardAd, request, autoShow
                )
            )
        }
        // The revenue listener is attached before any load starts, so every impression reports its
        // estimated earning.
        rewardAd.rewardedAd?.setRevenueListener { impressionData ->
            reportImpressionRevenue(rewardAd, impressionData)
        }
         val bidder = rewardAd.prebidConfig?.partnerUnitIdBidderCode
        // The Prebid path needs both a Prebid config and a bidder code. If either is missing, the
        // ad is loaded directly.
        if(rewardAd.isPrebid() && bidder != null)  {

            // PrebidRewardCallback is given the rewardedAd just fetched, so bid responses reach
            // both the Prebid utils for this instance and the owner's bidder.
            val rewardAdUnit = MediationRewardedVideoAdUnit(
                activity,
                bidder,
                PrebidRewardCallback(
                    rewardAd,
                    rewardAd.rewardedAd
                )
            )

            // On this path the unit goes to loadWithPrebid, and no loadAd call is made here.
            rewardAd.loadWithPrebid(
                request,
                rewardAdUnit
            )
        }else
            rewardAd.rewardedAd?.loadAd()

        // Only configs without Prebid count a request here, even when the direct load above ran as
        // a fallback.
        if(!rewardAd.isPrebid()) {
            rewardAd.updateReportNet(
                Metrics.Pa_Requests
            )
        }
    }

    override  fun onError(code: ErrorCode) {
        // Init failure creates no rewarded ad and reports only a failed load.
        rewardAd.updateWhenAdLoadFailed(request)
    }

    companion object {
        fun reportImpressionRevenue(
            rewardAd: MaxRewardAd,
            impressionData: MaxAd
        ) {
            Utils.sendEventAdImpression(Bundle())
            // The revenue from impressionData is reported in USD as it comes.
            rewardAd.updateReportNet(
                Metrics.Est_Earning,
                Earning(impressionData.revenue, "USD")
            )
        }
    }
}
