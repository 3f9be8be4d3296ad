/*
 * Relays full-screen events of a shown AdmobInterstitialAd back to it. Dismissal and a failed show
 * both clear its interstitialAd, a successful show reports updateWhenAdShowed and the admin log
 * for the activity, and clicks are counted as Click.
 */
package admob

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

class AdmobFullScreenCallback(
    private val ad: AdmobInterstitialAd,
    private val adRequest: AdRequest,
    private val startTimeReal: Long,
    private val activity : Activity
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        // Clearing the ad makes isReady false, so the next loadAndShow fetches a new ad.
        ad.interstitialAd = null
        ad.updateWhenAdHide(adRequest)

    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        // A failed show drops the ad, as dismissal does, and it leaves the cache.
        ad.interstitialAd = null
        // Reports through the listener that show stored on the ad.
        ad.callWhenError(ad.adShowedListener, ErrorCode.SHOW_ERROR)
        ad.cacheListener?.onCacheChange(null)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        LogUtils.d("[Perf] AdmobInterstitial onAdShowedFullScreenContent in " + (System.currentTimeMillis() - startTimeReal) + " ms")
        ad.updateWhenAdShowed(adRequest)
        ad.showLogForAdmin(activity)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        ad.updateReportNet(Metrics.Click)
    }
}
