/*
 * Loads and shows an AppLovin MAX rewarded ad, optionally preceded by a Prebid demand fetch when
 * prebidConfig selects PrebidMethod.MAX. loadAndShow checks frequency and readiness, then
 * initializes the MAX SDK with a MaxRewardInitListener. loadWithPrebid runs fetchDemand on a
 * single-thread executor and races it against a main-thread timeout of timeDelay ms. The shared
 * fetchDone flag lets only the first of onDemandFetched and onFetchTimeout act.
 */
package ads.max

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.applovin.mediation.ads.MaxRewardedAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.base.BaseReward
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.SdkInitializer
import io.weldero.mobile.core.utils.Utils
import admodel.PrebidMethod
import app.ads.config.PrebidBidder
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationRewardedVideoAdUnit
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MaxRewardAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val prebidConfig: PrebidConfig?
) : BaseReward(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    /**
     * show, isReady and onDemandFetched act on it only when non-null; destroy calls its destroy
     * and then clears it.
     */
    var rewardedAd: MaxRewardedAd? = null
    /**
     * Whichever of onDemandFetched and onFetchTimeout runs first sets this, and the other then
     * does nothing; loadWithPrebid resets it to false for each fetch.
     */
    var fetchDone = false
    val bidder = PrebidBidder(id, prebidConfig)

    override fun show(request: AdRequest) {
        val activity = request.context
        adShowedListener = request.adShowedListener
        if (isAllowShow() && isReady() && activity is Activity) {
            rewardedAd?.showAd()
                ?: run {
                    callWhenError(
                        adShowedListener,
                        ErrorCode.SHOW_ERROR
                    )
                }
        } else {
            // The error is REJECT_BY_FREQUENCY when the frequency check fails, otherwise
            // SHOW_ERROR, including when the context is not an Activity.
            callWhenError(
                adShowedListener,
                if (!checkIndexShow()) ErrorCode.REJECT_BY_FREQUENCY else ErrorCode.SHOW_ERROR
            )
        }
    }

    override fun loadAndShow(
        autoShow: Boolean,
        request: AdRequest
    ) {
        val activity = request.context
        val adLoaderListener = request.adLoaderListener
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(request, false)
            return
        }
        if (isReady()) {
            updateWhenAdReady(autoShow, request,!isPrebid())
            return
        }
        // Only an Activity is passed to the MAX SDK; any other context fails the load with
        // LOADED_ERROR.
        if (activity is Activity) {
            SdkInitializer.initialize(
                activity, NetType.MAX,
                appKeyId,
                MaxRewardInitListener(
                    activity, this@MaxRewardAd,
                    request,
                    autoShow
                )
            )
        } else {
            callWhenError(
                adLoaderListener,
                ErrorCode.LOADED_ERROR
            )
        }
    }


    override fun isAllowShow(): Boolean {
        // Non-prebid ads need isLoaded and the base rules; prebid ads instead need the frequency
        // check, no interstitial marked shown by BaseInterstitialAd.isAdShowed, and
        // wasLoadTimeLessThanNHoursAgo(1L).
        return if(!isPrebid()) isLoaded() && super.isAllowShow() else checkIndexShow() && !BaseInterstitialAd.isAdShowed() && wasLoadTimeLessThanNHoursAgo(1L)
    }

    override fun getPartnerId(): String {
        return bidder.bidderCode
    }

    override fun isReady(): Boolean {
        return if(!isPrebid()) rewardedAd != null && super.isReady() else rewardedAd != null && isLoaded() && wasLoadTimeLessThanNHoursAgo(1L)
    }

    override fun isPrebid(): Boolean {
       return  prebidConfig?.prebidMethod == PrebidMethod.MAX
    }

    override fun destroy() {
        super.destroy()
        rewardedAd?.destroy()
        rewardedAd = null
    }

    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("MAXReward")
    }

    fun loadWithPrebid(
        request: AdRequest,
        rewardAdUnit: MediationRewardedVideoAdUnit
    ) {
        // A new executor is made on each call; the fetch callback shuts it down, and
        // onFetchTimeout stops it if the fetch is still pending.
        val executor = Executors.newSingleThreadExecutor()
        fetchDone = false
        val startTime = System.currentTimeMillis()

        executor.execute {
            rewardAdUnit.fetchDemand { result ->
                executor.shutdown()
                onDemandFetched(startTime, this, request, result)
            }
        }

        // Fail the load if the demand fetch has not finished within timeDelay
        if (timeDelay>0) {
            val handler = Handler(Looper.getMainLooper())
            // Runs after timeDelay ms on the main thread; if the fetch was already handled,
            // fetchDone is true and nothing happens.
            handler.postDelayed({
                onFetchTimeout(this, executor, request)
            }, timeDelay)
        }
    }

    companion object {

        fun onDemandFetched(
            startTime: Long,
            rewardAd: MaxRewardAd,
            request: AdRequest,
            result: FetchDemandResult
        ) {
            val timeElapsedMs = System.currentTimeMillis() - startTime
            LogUtils.d("call elapsed :$timeElapsedMs")
            if (!rewardAd.fetchDone) {
                rewardAd.fetchDone = true
                // A result that arrives late still fails the load. For example, with timeDelay
                // 2000 a result after 2500 ms fails, while one after 1500 ms loads the ad. A
                // timeDelay of zero or less never counts as late.
                if (timeElapsedMs > rewardAd.timeDelay && rewardAd.timeDelay > 0L) {
                    rewardAd.updateWhenAdLoadFailed(
                        request
                    )
                } else {
                    // A timely result starts the MAX load, provided rewardedAd has been assigned.
                    rewardAd.rewardedAd?.loadAd()
                }
            }
        }

        fun onFetchTimeout(
            rewardAd: MaxRewardAd,
            executor: ExecutorService,
            request: AdRequest
        ) {
            // Acts only when no result has been handled and the callback has not shut the executor
            // down; for example, with timeDelay 2000 a fetch still running at 2000 ms fails the
            // load here.
            if (!rewardAd.fetchDone && !executor.isShutdown) {
                rewardAd.fetchDone = true
                executor.shutdownNow()
                rewardAd.updateWhenAdLoadFailed(
                    request
                )
            }
        }
    }
}
