/*
 * Handles the result of a rewarded-ad load for an AdmobRewardAd and writes it back into that
 * owner. On failure it clears the owner's ad, reports FAILED to partnerHelper and calls
 * updateWhenAdLoadFailed. On success it stores the ad, reports an event picked from the mediation
 * adapter, adds a paid-event listener for earnings and calls updateWhenAdLoaded. startTime is used
 * only in the elapsed-time log lines.
 */
package admob

import android.os.Bundle
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics
import org.prebid.mobile.eventhandlers.AdEvent

class AdmobRewardLoadCallback(
    private val startTime: Long,
    private val owner: AdmobRewardAd,
    private val request: AdRequest,
    private val showWhenLoaded: Boolean

) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        LogUtils.d("[Perf] AdmobReward onAdFailedToLoad in ${System.currentTimeMillis() - startTime} ms")
        // The ad held before is dropped before the failure is reported.
        owner.rewardedAd = null
        owner.partnerHelper.onAdEvent(AdEvent.FAILED)
        owner.updateWhenAdLoadFailed(request)
    }

    override fun onAdLoaded(ad: RewardedAd) {
       LogUtils.d("[Perf] AdmobReward onAdLoaded in ${System.currentTimeMillis() - startTime} ms")
        owner.rewardedAd = ad
        // Ads served through the CustomPrebidRewardedAdapter report APP_EVENT_RECEIVED. A null
        // response info, a null name or any other adapter reports LOADED.
        val mediationClassName: String? = ad.getResponseInfo()?.getMediationAdapterClassName()
        if (
            mediationClassName != null &&
            mediationClassName.contains("CustomPrebidRewardedAdapter")
        ) {
            owner.partnerHelper.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
        } else {
            owner.partnerHelper.onAdEvent(AdEvent.LOADED)
        }
        ad.setOnPaidEventListener { adValue: AdValue ->
            val revenue = Utils.toUnit(adValue.valueMicros) / 1000000.0
            LogUtils.d("adValue reward: $revenue")
            val estEarning = Earning(revenue, adValue.currencyCode)
            val bundle = Bundle()
            owner.updateReportNet(Metrics.Est_Earning, estEarning)
            Utils.sendEventAdImpression(bundle)
        }
        // The last argument is the negation of owner.isPrebid().
        owner.updateWhenAdLoaded(showWhenLoaded,request,!owner.isPrebid())
    }
}
