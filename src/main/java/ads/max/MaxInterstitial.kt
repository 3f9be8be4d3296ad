/*
 * Wraps an AppLovin MAX interstitial as a BaseInterstitialAd and can fetch Prebid demand before
 * the MAX load. loadAndShow checks show frequency, reuses a ready ad, or initializes the MAX SDK
 * with a MaxInterstitialInitListener, which creates maxInterstitialAd and either loads it at once
 * or goes through loadWithPrebid. When prebidConfig selects PrebidMethod.MAX, isReady and
 * isAllowShow skip the base checks and require wasLoadTimeLessThanNHoursAgo(1) instead. The
 * listener classes write back into maxInterstitialAd and drive the base update methods, so the
 * shared state here is that ad, loadFinished and demandHolder.
 */
package ads.max

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.ads.MaxInterstitialAd
import app.ads.config.PrebidBidder
import admodel.PrebidMethod
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.SdkInitializer
import io.weldero.mobile.core.utils.Utils
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit
import java.util.concurrent.Executors

class MaxInterstitial(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val prebidConfig: PrebidConfig?
) : BaseInterstitialAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    /**
     * Set by MaxInterstitialInitListener.onDone; cleared on display, on display failure and in
     * destroy, so isReady stays false until a fresh load replaces it.
     */
    var maxInterstitialAd: MaxInterstitialAd? = null
    /**
     * Lets exactly one of the demand-fetch callback and the timeout handler in loadWithPrebid act
     * on a load attempt.
     */
    private var loadFinished = false
    /**
     * Receives load events from the listeners and supplies the partner id and ad formats for the
     * Prebid unit.
     */
    val demandHolder = PrebidBidder(id, prebidConfig)

    override fun show(request: AdRequest) {
        // The listener is stored before the check, so the error path below reports to this
        // request's listener too.
        adShowedListener = request.adShowedListener
        if (isAllowShow()) {
            maxInterstitialAd?.showAd()
        } else {
            // If frequency still allows a show, the ad itself was not usable, so SHOW_ERROR;
            // otherwise the cap caused the refusal.
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
        }
    }

    override fun isReady(): Boolean {
        return if (!isPrebid()) {
            maxInterstitialAd != null && super.isReady()
        } else {
            // In Prebid mode a loaded ad counts only while wasLoadTimeLessThanNHoursAgo(1) holds.
            maxInterstitialAd != null && isLoaded() && wasLoadTimeLessThanNHoursAgo(1)
        }
    }

    override fun loadAndShow(autoShow: Boolean, request: AdRequest) {
        val adLoaderListener = request.adLoaderListener
        val context = request.context
        if (checkIndexShow()) {
            // A ready ad is reused without a new load; the third argument is false in Prebid mode.
            if (isReady()) {
                updateWhenAdReady(autoShow, request, !isPrebid())
            } else {
                // MaxInterstitialAd is built from an Activity, so any other context ends as
                // LOADED_ERROR before SDK init.
                if (context is Activity) {
                    SdkInitializer.initialize(
                        context, NetType.MAX, appKeyId,
                        MaxInterstitialInitListener(context, this, request, autoShow)
                    )
                } else {
                    callWhenError(adLoaderListener, ErrorCode.LOADED_ERROR)
                }
            }
        } else {
            updateWhenAdRejectFrequency(request, false)
        }
    }

    override fun isAllowShow(): Boolean {
        return if (!isPrebid()) {
            isLoaded() && super.isAllowShow()
        } else {
            checkIndexShow() && !isAdShowed() && wasLoadTimeLessThanNHoursAgo(1)
        }
    }

    override fun getPartnerId(): String {
        return demandHolder.bidderCode
    }

    /**
     * A null prebidConfig gives false, so the plain MAX path applies.
     */
    override fun isPrebid() = prebidConfig?.prebidMethod == PrebidMethod.MAX

    override fun destroy() {
        super.destroy()
        // Base cleanup runs first, then the MAX ad is released and dropped.
        maxInterstitialAd?.destroy()
        maxInterstitialAd = null
    }

    override fun getCurrentClassFullName(): String = Utils.changeClass("MAXInterstitial")

    /**
     * Fetches Prebid demand on a one-off single-thread executor, then loads the MAX ad, while a
     * main-thread timer races it. With timeDelay 3000 and no result by 3000 ms, the timer marks
     * the load finished, stops the executor and reports failure; a result arriving later sees
     * loadFinished and does nothing.
     */
    fun loadWithPrebid(request: AdRequest, unit: MediationInterstitialAdUnit) {
        val executor = Executors.newSingleThreadExecutor()
        val startTime = System.currentTimeMillis()
        // Reset per attempt so a previous attempt's flag does not block this one.
        loadFinished = false
        executor.execute {
            unit.fetchDemand { result ->
                executor.shutdown()
                // Measured from before the fetch was queued, so executor startup counts toward
                // timeDelay.
                val elapsed = System.currentTimeMillis() - startTime
                LogUtils.d("call elapsed :$elapsed")
                if (!loadFinished) {
                    loadFinished = true
                    // A late result still counts as a failure. With timeDelay 3000 and a result at
                    // 3500 ms, no ad is loaded. A timeDelay of zero or less disables this cutoff.
                    if (elapsed > timeDelay && timeDelay > 0) {
                        updateWhenAdLoadFailed(request)
                        return@fetchDemand
                    } else {
                        maxInterstitialAd?.loadAd()
                    }
                }
            }
        }
        // Gives up on the demand fetch once timeDelay has passed without a result
        if (timeDelay > 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                // A shut-down executor means the callback has already run and decided, so the
                // timer stays out.
                if (!loadFinished && !executor.isShutdown) {
                    loadFinished = true
                    executor.shutdownNow()
                    LogUtils.d("updateWhenAdLoadFailed timeout ....")
                    updateWhenAdLoadFailed(request)
                }
            }, timeDelay)
        }
    }

    companion object {
        var requestCount = 0
    }

}
