/*
 * Shows a MAX MREC view as an interstitial. When nothing is ready, loadAndShow starts MAX init
 * through MaxMrecInitListener. MaxMrecAdListener and PrebidMrecCallback feed load results and bid
 * responses back into this object, and show hands the held view to FullScreenAdActivity. When the
 * Prebid config selects the MAX method, readiness and show permission also require a load under
 * one hour old. fetchPrebidDemand races a Prebid fetch against a main-thread timer of timeDelay
 * ms.
 */
package ads.max

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.ads.MaxAdView
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.FullScreenAdActivity
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.SdkInitializer
import io.weldero.mobile.core.utils.Utils
import app.ads.config.PrebidBidder
import admodel.PrebidMethod
import org.prebid.mobile.api.mediation.MediationBannerAdUnit
import java.util.concurrent.Executors

/**
 * Full-screen format backed by a MAX MREC view, shown through FullScreenAdActivity.
 */
class MaxMrecInterstitialAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val prebidConfig: PrebidConfig?
) : BaseInterstitialAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {
    /**
     * The ad listener destroys and nulls this after a load or display failure, as destroy() does.
     * isReady on either path needs it non-null.
     */
    var maxAdView: MaxAdView? = null

    override fun show(request: AdRequest) {
        this.adShowedListener = request.adShowedListener
        if (this.isAllowShow() && this.isReady()) {
            val context: Context = request.context
            // isReady already required a view, so this normally starts the activity.
            this.maxAdView?.let {
                FullScreenAdActivity.startFullAd(
                    context, AdFormat.Interstitial, it, MaxMrecFullScreenListener(
                        this, request, context
                    )
                )
            }
            // The cache listener gets null once the ad is handed off to show.
            this.cacheListener?.onCacheChange(null)
        } else {
            // SHOW_ERROR is used when the frequency still allows a show, so the failure came from
            // readiness or allowance; otherwise the frequency cap is given as the reason.
            this.callWhenError(
                this.adShowedListener, if (this.checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
        }
    }

    override fun loadAndShow(showOnLoad: Boolean, request: AdRequest) {
        // Frequency is checked before anything else, so a capped ad never initializes MAX or
        // reports readiness.
        if (this.checkIndexShow()) {
            // Not ready means init and load. Ready means the readiness is reported, with the last
            // flag true only for non-prebid.
            if (!this.isReady()) {
                val context: Context = request.context
                // The init listener carries showOnLoad and request, so the load it leads to
                // reports against this call.
                SdkInitializer.initialize(
                    context,
                    NetType.MAX,
                    this.appKeyId,
                    MaxMrecInitListener(this, context, showOnLoad, request)
                )
            } else {
                this.updateWhenAdReady(showOnLoad, request, !this.isPrebid())
            }
        } else {
            this.updateWhenAdRejectFrequency(request, false)
        }
    }

    override fun isAllowShow(): Boolean {
        if (!this.isPrebid()) {
            return if (this.maxAdView != null && super.isAllowShow()) true else false
        } else {
            // Prebid: the frequency check must pass, the ad must not have been shown, and the load
            // must be under 1 hour old.
            if (this.checkIndexShow() && !isAdShowed() && wasLoadTimeLessThanNHoursAgo(1)) {
                return true
            }
            return false
        }
    }

    override fun isReady(): Boolean {
        if (!this.isPrebid()) {
            return if (this.maxAdView != null && super.isReady()) true else false
        } else {
            // Prebid readiness needs a view, the loaded flag, and a load under 1 hour old.
            if (this.maxAdView != null && this.isLoaded() && wasLoadTimeLessThanNHoursAgo(1)) {
                return true
            }
            return false
        }
    }

    /**
     * Reports the code of the same bidder that load events and bid responses are written to.
     */
    override fun getPartnerId(): String = partnerInfo.bidderCode

    override fun isPrebid(): Boolean {
        return if (this.prebidConfig?.prebidMethod == PrebidMethod.MAX) true else false
    }

    override fun destroy() {
        // Base cleanup runs first, then the held view is destroyed and dropped, so isReady is
        // false afterwards.
        super.destroy()
        this.maxAdView?.destroy()
        this.maxAdView = null
    }

    override fun getCurrentClassFullName(): String = Utils.changeClass("MAXBannerFullScreen")

    /**
     * One bidder per ad, built from id and the possibly null config. MaxMrecAdListener and
     * PrebidMrecCallback write to this same instance.
     */
    val partnerInfo: PrebidBidder = PrebidBidder(id, prebidConfig)

    /**
     * Set by whichever of the fetch callback and the delay timer runs first. The later one then
     * does nothing.
     */
    var fetchFinished = false

    /**
     * Loads maxAdView when the fetch result arrives within timeDelay ms; otherwise it reports a
     * load failure. With timeDelay 1500, a result at 900 ms loads the view, and the later timer
     * finds fetchFinished already set. No result by 1500 ms fails the load and stops the executor.
     */
    fun fetchPrebidDemand(request: AdRequest, unit: MediationBannerAdUnit) {
        // A new single-thread executor is created per fetch.
        val executorService = Executors.newSingleThreadExecutor()
        // Taken before the task is queued, so any wait for the worker thread counts toward the
        // delay.
        val callStart = System.currentTimeMillis()

        fetchFinished = false
        executorService.execute {
            // The callback shuts the executor down, and the timer also checks isShutdown, so once
            // a result has come the timer does nothing.
            unit.fetchDemand { result ->
                executorService.shutdown()
                val elapsed = System.currentTimeMillis() - callStart
                LogUtils.d("call elapsed :$elapsed")

                if (!fetchFinished) {
                    fetchFinished = true
                    // A late result fails even if the timer has not fired. With timeDelay 1500, an
                    // elapsed 1800 fails. A zero or negative delay never fails on time.
                    if (elapsed > timeDelay && timeDelay > 0) {
                        updateWhenAdLoadFailed(request)
                        return@fetchDemand
                    }

                    // The view's load starts only after an in-time fetch result.
                    maxAdView?.loadAd()
                }
            }
        }

        // No timer for a zero or negative delay.
        if (timeDelay > 0) {
            // Give up on the prebid fetch once the delay has passed without a result
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                if (!fetchFinished && !executorService.isShutdown) {
                    fetchFinished = true
                    // fetchFinished is set first, so a callback arriving after the shutdown is
                    // ignored.
                    executorService.shutdownNow()

                    updateWhenAdLoadFailed(request)
                }
            }, timeDelay)
        }
    }

    companion object {
        var instanceCount: Int = 0
    }
}
