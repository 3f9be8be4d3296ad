/*
 * Handles the full-screen events of a shown app-open ad for AdmobOpenAd. Dismissal clears the
 * stored ad and reports the hide. Showing reports the show and logs to the activity for admins. A
 * show failure sends SHOW_ERROR to the show listener and a null cache change, and a click adds a
 * Click metric.
 */
package admob

import android.app.Activity

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics

class AdmobOpenContentCallback(
    private val ownerAd: AdmobOpenAd,
    private val adRequest: AdRequest,
    private val startTimeMillis: Long,
    private val activity: Activity
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        // With appOpenAd null, showAppOpenAd does nothing until a new load stores another ad.
        ownerAd.appOpenAd = null
        ownerAd.updateWhenAdHide(adRequest)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        LogUtils.d("[Perf] AdmobOpen onAdShowedFullScreenContent in ${System.currentTimeMillis() - startTimeMillis} ms")
        ownerAd.updateWhenAdShowed(adRequest)
        ownerAd.showLogForAdmin(activity)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        ownerAd.callWhenError(ownerAd.adShowedListener, ErrorCode.SHOW_ERROR)
        // cacheListener may be null, in which case no cache change is sent.
        ownerAd.cacheListener?.onCacheChange(null)
    }

    override fun onAdClicked() {
        super.onAdClicked()
        ownerAd.updateReportNet(Metrics.Click)
    }
}
