/*
 * Attached through withAdListener to the AdLoader in the GAM rendering path of
 * PrebidNativeInterstitialAd. Each callback runs the base AdListener behaviour first, then
 * forwards to the owner with the request captured at load time.
 */
package ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

/**
 * GAM ad listener for [PrebidNativeInterstitialAd] that reports load failures and clicks.
 */
internal class GamAdListener(
    private val owner: PrebidNativeInterstitialAd,
    private val request: AdRequest,
) : AdListener() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        super.onAdFailedToLoad(loadAdError)
        LogUtils.d("onAdFailedToLoad Prebid native : ${loadAdError.responseInfo}")
        owner.updateWhenAdLoadFailed(request)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        owner.updateReportNet(Metrics.Click)
    }
}
