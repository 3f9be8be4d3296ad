/*
 * Loads and shows an AdMob rewarded ad, optionally after fetching Prebid demand through a
 * MediationRewardedVideoAdUnit. loadAndShow checks the show frequency, reuses a ready ad or builds
 * an AdMob request, and loads it directly or through loadPrebid. loadPrebid runs the demand fetch
 * on a single-thread executor and races it against a main-thread timeout; both paths share
 * hasLoaded, and the companion's synchronized functions let only the first to finish act. show
 * attaches an AdmobRewardCallback and runs RewardShowRunner on the main scope.
 */
package admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.base.AdRequest as BaseAdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.base.BaseReward
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Metrics
import app.ads.config.PrebidBidder
import admodel.PrebidMethod
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.prebid.mobile.admob.CustomPrebidRewardedAdapter
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationRewardedVideoAdUnit

class AdmobRewardAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    private val prebidConfig: PrebidConfig?
) : BaseReward(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {
    /**
     * Built from the same id and prebidConfig; getPartnerId reports its bidderCode.
     */
    @JvmField
    val partnerHelper: PrebidBidder = PrebidBidder(id, prebidConfig)

    /**
     * Shown by RewardShowRunner; cleared when the ad is dismissed and on destroy.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * One-shot flag for a single Prebid load: loadPrebid clears it, then whichever of the demand
     * answer or the timeout runs first sets it, and the other then does nothing.
     */
    private var hasLoaded: Boolean = false

    companion object {
        /**
         * Both synchronized functions here belong to the companion object and so lock the same
         * monitor, shared by every AdmobRewardAd, which makes the check and set of hasLoaded
         * atomic against abortOnTimeout.
         */
        @Synchronized
        private fun AdmobRewardAd.onDemandFetched(
            start: Long,
            ad: AdmobRewardAd,
            baseAdRequest: BaseAdRequest,
            context: Context,
            adsId: String,
            adManagerRequest: AdRequest,
            callback: RewardedAdLoadCallback,
            result: FetchDemandResult
        ) {
            // Time since loadPrebid started, so it covers only the demand fetch.
            val loadTime = System.currentTimeMillis() - start
            if (!hasLoaded) {
                hasLoaded = true
                // The load counts as late when timeDelay is between 1 and loadTime, not including
                // loadTime. Example: timeDelay 3000 with loadTime 3500 fails, while timeDelay 3000
                // with loadTime 2000 loads. A timeDelay of 0 or below never fails here.
                if (timeDelay in 1 until loadTime) {
                    ad.updateWhenAdLoadFailed(baseAdRequest)
                } else {
                    // RewardedAd.load is posted to the main looper instead of being called on the
                    // demand callback's thread.
                    Handler(Looper.getMainLooper()).post {
                        RewardedAd.load(
                            context,
                            adsId,
                            adManagerRequest,
                            callback
                        )
                    }
                }
            }
        }

        private fun AdmobRewardAd.fetchDemandThenLoad(
            adUnit: MediationRewardedVideoAdUnit,
            start: Long,
            context: Context,
            adsId: String,
            adManagerRequest: AdRequest,
            callback: RewardedAdLoadCallback,
            baseAdRequest: BaseAdRequest,
            executorService: ExecutorService
        ) {
            adUnit.fetchDemand { result ->
                // Demand has answered, so this load's worker is done and its timeout no longer acts.
                executorService.shutdown()
                onDemandFetched(
                    start,
                    this,
                    baseAdRequest,
                    context,
                    adsId,
                    adManagerRequest,
                    callback,
                    result
                )
            }
        }

        /**
         * Runs on the main thread after timeDelay. An executor already shut down means demand
         * answered first, so nothing happens. Example: timeDelay 3000 with no answer by then marks
         * the load done, interrupts the worker and reports failure; an answer at 3200 then finds
         * hasLoaded set and is dropped.
         */
        @Synchronized
        private fun abortOnTimeout(
            ad: AdmobRewardAd, executorService: ExecutorService, baseAdRequest: BaseAdRequest
        ) {
            if (!ad.hasLoaded && !executorService.isShutdown) {
                ad.hasLoaded = true
                executorService.shutdownNow()
                ad.updateWhenAdLoadFailed(baseAdRequest)
            }
        }

        /**
         * Plain AdMob load with no Prebid step and no timeout.
         */
        private fun loadRewarded(
            context: Context,
            adsId: String,
            adManagerRequest: AdRequest,
            callback: RewardedAdLoadCallback
        ) {
            RewardedAd.load(context, adsId, adManagerRequest, callback)
        }
    }

    override fun isPrebid(): Boolean {
        // False when prebidConfig is null, so a missing config means a plain AdMob ad.
        return prebidConfig?.prebidMethod == PrebidMethod.ADMOB
    }

    override fun show(request: BaseAdRequest) {
        val startTime = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobReward show start")
        val activity = request.context
        this.adShowedListener = request.adShowedListener
        // Showing needs an Activity; any other context, an ad that is not ready or a frequency
        // block all end in the error branch.
        if (isAllowShow() && isReady() && activity is Activity) {
            // Set before the show so its events report against this request; with rewardedAd null
            // the assignment is skipped and RewardShowRunner reports the error.
            rewardedAd?.fullScreenContentCallback =
                AdmobRewardCallback(
                    this,
                    request,
                    startTime,
                    activity
                )
            WeldeRoAdManager.getScopeMain().launch {
                RewardShowRunner(this@AdmobRewardAd, activity).run()
            }
        } else {
            // SHOW_ERROR when the frequency limit still allows a show, REJECT_BY_FREQUENCY when it
            // does not; a ready ad shown from a non-Activity context, for example, gets
            // SHOW_ERROR.
            val errCode = if (checkIndexShow()) {
                ErrorCode.SHOW_ERROR
            } else {
                ErrorCode.REJECT_BY_FREQUENCY
            }
            callWhenError(adShowedListener, errCode)
        }
    }

    override fun loadAndShow(showWhenLoaded: Boolean, request: BaseAdRequest) {
        val startTime = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobReward loadAndShow start")
        val context: Context = request.context
        if (checkIndexShow()) {
            if (isReady()) {
                // An ad already loaded is reused; the last argument is true only for non-Prebid
                // ads.
                updateWhenAdReady(showWhenLoaded, request, !isPrebid())
            } else {
                // The same bundle instance goes into the request's Prebid network extras and to
                // PrebidExtrasListener.
                val bundle = Bundle()
                val adManagerRequest: AdRequest = if (isPrebid()) {
                    AdRequest.Builder().addNetworkExtrasBundle(
                        CustomPrebidRewardedAdapter::class.java, bundle
                    ).build()
                } else {
                    AdRequest.Builder().build()
                }
                val callback =
                    AdmobRewardLoadCallback(startTime, this, request, showWhenLoaded)
                val adUnitConfigId = prebidConfig?.partnerUnitIdBidderCode
                // The Prebid path also needs partnerUnitIdBidderCode; without it the ad loads
                // directly, still with the extras request when isPrebid is true.
                if (isPrebid() && adUnitConfigId != null) {
                    loadPrebid(
                        context,
                        request,
                        MediationRewardedVideoAdUnit(
                            context, adUnitConfigId, PrebidExtrasListener(bundle, this)
                        ),
                        adCode,
                        adManagerRequest,
                        callback
                    )
                } else {
                    loadRewarded(context, adCode, adManagerRequest, callback)
                }
                // Pa_Requests is counted only for non-Prebid loads.
                if (!isPrebid()) {
                    updateReportNet(Metrics.Pa_Requests)
                }
            }
        } else {
            updateWhenAdRejectFrequency(request, false)
        }
    }

    private fun loadPrebid(
        context: Context,
        baseAdRequest: BaseAdRequest,
        adUnit: MediationRewardedVideoAdUnit,
        adsId: String,
        adManagerRequest: AdRequest,
        callback: AdmobRewardLoadCallback
    ) {
        // A fresh executor is created for each load; the demand answer or abortOnTimeout shuts it
        // down.
        val executorService = Executors.newSingleThreadExecutor()
        // Cleared before the fetch starts so that this load's demand answer and timeout can each
        // try to claim it.
        this.hasLoaded = false
        val start = System.currentTimeMillis()
        executorService.execute {
            fetchDemandThenLoad(
                adUnit,
                start,
                context,
                adsId,
                adManagerRequest,
                callback,
                baseAdRequest,
                executorService
            )
        }
        // The timeout is armed only for a positive timeDelay. With 0 or less, neither it nor the
        // check in onDemandFetched applies.
        if (timeDelay > 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                abortOnTimeout(this, executorService, baseAdRequest)
            }, timeDelay)
        }
    }

    /**
     * Prebid ads must be loaded, and loaded less than one hour ago.
     */
    override fun isReady(): Boolean {
        return if (!isPrebid()) {
            super.isReady()
        } else isLoaded() && wasLoadTimeLessThanNHoursAgo(1)
    }

    /**
     * For Prebid this checks the frequency index, that no interstitial is showing and the one-hour
     * age, but not isLoaded, which show covers through isReady.
     */
    override fun isAllowShow(): Boolean {
        return if (!isPrebid()) {
            isLoaded() && super.isAllowShow()
        } else {
            checkIndexShow() && !BaseInterstitialAd.isAdShowed() && wasLoadTimeLessThanNHoursAgo(1)
        }
    }

    override fun getCurrentClassFullName(): String {
        return Utils.changeClass("AdmobReward")
    }

    override fun getPartnerId(): String {
        return partnerHelper.bidderCode
    }

    override fun destroy() {
        // Base cleanup runs first, then the held rewarded ad is dropped.
        super.destroy()
        rewardedAd = null
    }
}
