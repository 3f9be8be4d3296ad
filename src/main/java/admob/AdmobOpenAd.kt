/*
 * Loads and shows an AdMob app-open ad on top of the frequency, readiness and reporting logic of
 * BaseOpenAd. loadAndShow first checks show frequency. It then reuses an ad that is already held,
 * or starts AppOpenAd.load with an AdmobOpenLoadCallback that gets this instance, the request and
 * the start time. show sets an AdmobOpenContentCallback and presents the ad on the main scope. The
 * appOpenAd field links the two paths: isReady needs it to be non-null, and destroy clears it.
 */
package admob

import android.app.Activity
import com.google.android.gms.ads.appopen.AppOpenAd
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseOpenAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Metrics
import kotlinx.coroutines.launch
import com.google.android.gms.ads.AdRequest as GAMAdRequest

class AdmobOpenAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long
) : BaseOpenAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {
    /**
     * Null means no ad is held, so isReady returns false whatever the base class says.
     */
    var appOpenAd: AppOpenAd? = null

    override fun getCurrentClassFullName() = Utils.changeClass("AdmobOpen")

    override fun isReady(): Boolean {
        return appOpenAd != null && super.isReady()
    }

    override fun loadAndShow(showWhenLoaded: Boolean, adRequest: AdRequest) {
        val startTime = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobOpen loadAndShow start")
        val context = adRequest.context
        // The frequency check runs before the ready check, so a capped placement is rejected even
        // when an ad is already loaded.
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(adRequest, false)
            return
        }
        // A held ad goes straight to updateWhenAdReady, and no new request is sent.
        if (isReady()) {
            updateWhenAdReady(showWhenLoaded,adRequest)
            return
        }
        // In debug builds a fixed ad unit is loaded in place of adCode.
        val adUnit = if (LogUtils.isDebug()) {
            "ca-app-pub-3940256099942544/9257395921"
        } else adCode
        AppOpenAd.load(
            context, adUnit, GAMAdRequest.Builder().build(), AdmobOpenLoadCallback(startTime, this@AdmobOpenAd, adRequest, showWhenLoaded)
        )
        // The request metric is reported as soon as the load starts, before any callback arrives.
        updateReportNet(Metrics.Pa_Requests)
    }

    override fun show(adRequest: AdRequest) {
        val startTime = System.currentTimeMillis();
        LogUtils.d("[Perf] AdmobOpen show start")
        val context = adRequest.context
        // The listener is stored before the allow check, so callWhenError reaches the caller's
        // listener on rejection as well.
        adShowedListener = adRequest.adShowedListener
        if (!isAllowShow()) {
            // When showing is refused, a fresh load may start with a new request built from the
            // same context, and the cache listener is told about it.
            if (adRequest.isAllowLoadNext) {
                load(AdRequest(AdRequest.Builder(adRequest.context)))
                cacheListener?.onCacheChange(null, true)
            }
            // If checkIndexShow still passes, the refusal came from some other condition and is
            // reported as SHOW_ERROR; otherwise it is REJECT_BY_FREQUENCY.
            val error = if (checkIndexShow()) {
                ErrorCode.SHOW_ERROR
            } else ErrorCode.REJECT_BY_FREQUENCY
            callWhenError(adShowedListener, error)
            return
        }
        // Showing needs an Activity, and any other context reports SHOW_ERROR. The content
        // callback is set before show is launched.
        if (context is Activity) {
            appOpenAd?.fullScreenContentCallback = AdmobOpenContentCallback(this@AdmobOpenAd, adRequest, startTime, context)
            WeldeRoAdManager.getScopeMain().launch {
                appOpenAd?.show(context)
            }
        } else callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
    }

    override fun destroy() {
        super.destroy()
        appOpenAd = null
    }
}
