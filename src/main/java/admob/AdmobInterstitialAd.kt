/*
 * Loads and shows an AdMob InterstitialAd, either directly or after a Prebid demand fetch.
 * loadAndShow builds the AdRequest and one AdmobInterstitialLoadCallback, then loads directly or
 * through loadWithPrebid. That path runs the fetch on a single-thread executor raced by a
 * main-looper timeout, and the synchronized companion handlers share loadHandled so only the first
 * acts. The load callback stores the InterstitialAd, and show attaches AdmobFullScreenCallback and
 * shows it on the main scope.
 */
package admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import io.weldero.mobile.core.api.WeldeRoAdManager
import io.weldero.mobile.core.base.AdRequest as WeldeRoAdRequest
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Metrics
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.prebid.mobile.admob.CustomPrebidInterstitialAdapter
import org.prebid.mobile.api.data.FetchDemandResult
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit
import app.ads.config.PrebidBidder
import admodel.PrebidMethod

class AdmobInterstitialAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    val prebidConfig: PrebidConfig?
) : BaseInterstitialAd(id, adCode, appKeyId, timeDelay, timeOut, maxShow) {

    /**
     * Set by AdmobInterstitialLoadCallback when a load succeeds. It is cleared on load failure,
     * show failure, dismissal and destroy, and isReady needs it to be non-null.
     */
    var interstitialAd: InterstitialAd? = null
    @JvmField
    val partnerInfo = PrebidBidder(id, prebidConfig)

    // Set once either the demand fetch result or the load timeout has been handled
    var loadHandled = false
    companion object {
        private fun loadInterstitial(
            context: Context,
            adCode: String,
            adRequest: AdRequest,
            callback: InterstitialAdLoadCallback
        ) {
            // The result arrives in the callback, not as a return value.
            InterstitialAd.load(context, adCode, adRequest, callback)
        }

        /**
         * Synchronized on the companion together with onLoadTimeout, so loadHandled is read and
         * set by one handler at a time. Unlike the banner version, demand that arrives late
         * reports a failed load.
         */
        @Synchronized
        private fun onDemandFetched(
            startTime: Long,
            ad: AdmobInterstitialAd,
            adRequest: WeldeRoAdRequest,
            context: Context,
            adCode: String,
            adRequestPreBid: AdRequest,
            admobInterstitialLoadCallback: AdmobInterstitialLoadCallback,
            result: FetchDemandResult
        ) {
            val elapsed = System.currentTimeMillis() - startTime
            LogUtils.d("call elapsed :$elapsed")
            // Whichever of this and onLoadTimeout runs first wins, and the other returns without
            // acting.
            if (ad.loadHandled) return
            ad.loadHandled = true
            // True when 0 < timeDelay < elapsed. With timeDelay 3000, elapsed 3500 fails the load
            // while 2900 continues. A timeDelay of 0 or below never fails here.
            if (ad.timeDelay in 1..< elapsed) {
                ad.updateWhenAdLoadFailed(adRequest)
                return
            }
            // The load is posted to the main looper rather than called on the thread that
            // delivered the fetch result.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                loadInterstitial(context, adCode, adRequestPreBid, admobInterstitialLoadCallback)
            }
        }

        /**
         * Runs on the executor's single worker thread, started from loadWithPrebid.
         */
        private fun fetchDemandAndLoad(
            adUnit: MediationInterstitialAdUnit,
            startTime: Long,
            ad: AdmobInterstitialAd,
            adRequest: WeldeRoAdRequest,
            context: Context,
            adCode: String,
            adRequestPreBid: AdRequest,
            admobInterstitialLoadCallback: AdmobInterstitialLoadCallback,
            executor: ExecutorService
        ) {
            adUnit.fetchDemand { result ->
                // Demand has answered, so this load's worker is done and its timeout no longer acts.
                executor.shutdown()
                onDemandFetched(
                    startTime = startTime,
                    ad = ad,
                    adRequest = adRequest,
                    context = context,
                    adCode = adCode,
                    adRequestPreBid = adRequestPreBid,
                    admobInterstitialLoadCallback = admobInterstitialLoadCallback,
                    result = result
                )
            }
        }

        /**
         * Posted on the main looper timeDelay ms after the fetch starts. It stands down if
         * loadHandled is set, or if the fetch callback has already shut the executor down.
         * Otherwise it interrupts the worker and reports a failed load, and a later fetch answer
         * is ignored.
         */
        @Synchronized
        private fun onLoadTimeout(
            ad: AdmobInterstitialAd,
            executor: ExecutorService,
            adRequest: WeldeRoAdRequest
        ) {
            if (ad.loadHandled || executor.isShutdown) return
            ad.loadHandled = true
            executor.shutdownNow()
            ad.updateWhenAdLoadFailed(adRequest)
        }
    }

    override fun show(adRequest: WeldeRoAdRequest) {
        val startTimeReal = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobInterstitial show start")
        val context = adRequest.context
        adShowedListener = adRequest.adShowedListener
        if (!isAllowShow()) {
            // When checkIndexShow passes but isAllowShow fails, the error is SHOW_ERROR. When
            // checkIndexShow fails, it is REJECT_BY_FREQUENCY.
            val errCode = if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            callWhenError(adShowedListener, errCode)
            return
        }

        (context as? Activity)?.let {
            // The callback is attached before show is launched, so it receives this show's events.
            interstitialAd?.fullScreenContentCallback =
                AdmobFullScreenCallback(this, adRequest, startTimeReal,it)
            val scopeMain = WeldeRoAdManager.getScopeMain()
            // show runs in a coroutine on the manager's main scope.
            scopeMain.launch {
                interstitialAd?.show(it)
            }
        } ?: callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
    }

    /**
     * Under Prebid, a loaded ad older than one hour counts as not ready, so loadAndShow loads a
     * new one.
     */
    override fun isReady(): Boolean {
        if (!isPrebid()) {
            return interstitialAd != null && super.isReady()
        }

        if (interstitialAd != null && isLoaded() && wasLoadTimeLessThanNHoursAgo(1)) {
            return true
        }
        return false
    }

    override fun loadAndShow(canShow: Boolean, adRequest: WeldeRoAdRequest) {
        val startTimeReal = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobInterstitial loadAndShow start")
        // The frequency check comes first, so even a ready ad is rejected once the show limit is
        // reached.
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(adRequest, false)
            return
        }
        if (isReady()) {
            updateWhenAdReady(canShow, adRequest, !isPrebid())
            return
        }
        val context = adRequest.context
        val extras = Bundle()
        // Prebid requests carry the extras bundle for CustomPrebidInterstitialAdapter; the same
        // bundle is handed to AdMobInterstitialBidUtils. Direct requests carry no extras.
        val adRequestPreBid: AdRequest = if (isPrebid()) {
            AdRequest.Builder().addNetworkExtrasBundle(
                CustomPrebidInterstitialAdapter::class.java,
                extras
            ).build()
        } else {
            AdRequest.Builder().build()
        }

        // The same callback serves both the direct and the Prebid path.
        val admobInterstitialLoadCallback = AdmobInterstitialLoadCallback(startTimeReal, this, canShow, adRequest)


        val adCodeReal: String
            // Debug builds swap in a fixed unit id in place of adCode.
            adCodeReal = if (LogUtils.isDebug()) {
            "ca-app-pub-3940256099942544/1033173712"
        } else { adCode }

        LogUtils.d("adCode : $adCodeReal")
        val partnerUnitCode = prebidConfig?.partnerUnitIdBidderCode
        // The Prebid flow needs both prebidMethod ADMOB and a partner unit code. Without a code,
        // the request is loaded directly but still carries the Prebid adapter extras.
        if (isPrebid() && partnerUnitCode != null) {
            LogUtils.d("partnerUnitIdBidderCode : $partnerUnitCode")
            val adUnit = MediationInterstitialAdUnit(
                context,
                partnerUnitCode,
                partnerInfo.getAdFormats(),
                AdMobInterstitialBidUtils(extras, this)
            )
            loadWithPrebid(
                context,
                adRequest,
                adUnit,
                adCodeReal,
                adRequestPreBid,
                admobInterstitialLoadCallback
            )
        } else {
            LogUtils.d("call load")
            loadInterstitial(context, adCodeReal, adRequestPreBid, admobInterstitialLoadCallback)
        }
        // Pa_Requests is counted here only for direct, non-Prebid loads.
        if (!isPrebid()) updateReportNet(Metrics.Pa_Requests)
    }

    override fun isAllowShow(): Boolean {
        if (!isPrebid()) {
            // Outside Prebid this checks isLoaded rather than interstitialAd. Under Prebid it
            // needs frequency room, no prior show and a load less than one hour old.
            return isLoaded() && super.isAllowShow()
        }
        if (checkIndexShow() && !isAdShowed() && wasLoadTimeLessThanNHoursAgo(1)) {
            return true
        }
        return false
    }

    override fun getPartnerId() = partnerInfo.bidderCode

    /**
     * False when prebidConfig is null.
     */
    override fun isPrebid() = prebidConfig?.prebidMethod == PrebidMethod.ADMOB
    override fun destroy() {
        super.destroy()
        // Without the ad, isReady fails until a new load completes.
        interstitialAd = null
    }

    override fun getCurrentClassFullName(): String {
        return Utils.changeClass(
            "AdmobInterstitial"
        )
    }

    /**
     * loadHandled is reset before the worker starts, so an earlier load's outcome does not block
     * this one. Each load gets its own executor, so each timeout is tied to its own fetch through
     * isShutdown.
     */
    private fun loadWithPrebid(
        context: Context,
        adRequest: WeldeRoAdRequest,
        adUnit: MediationInterstitialAdUnit,
        adCodeReal: String,
        adRequestPreBid: AdRequest,
        admobInterstitialLoadCallback: AdmobInterstitialLoadCallback
    ) {
        val executor = Executors.newSingleThreadExecutor()
        loadHandled = false
        val startTime = System.currentTimeMillis()
        executor.execute {
            fetchDemandAndLoad(
                adUnit = adUnit,
                startTime = startTime,
                ad = this,
                adRequest = adRequest,
                context = context,
                adCode = adCodeReal,
                adRequestPreBid = adRequestPreBid,
                admobInterstitialLoadCallback = admobInterstitialLoadCallback,
                executor = executor
            )
        }
        // A timeDelay of 0 or below disables both the timeout and the elapsed check in
        // onDemandFetched.
        if (timeDelay > 0L) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                onLoadTimeout(this, executor, adRequest)
            }, timeDelay)
        }
    }
}
